/*
 * Checked exception whose only content is the message passed to its constructor.
 */
package com.norvarel.game.words.ascribe;

public class InstalledException extends Exception {
    public InstalledException(String message) {
        super(message);
    }
}
