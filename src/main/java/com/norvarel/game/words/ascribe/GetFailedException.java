/*
 * Checked exception with no message or extra state; its type alone identifies the failure.
 */
package com.norvarel.game.words.ascribe;

public class GetFailedException extends Exception {
}
