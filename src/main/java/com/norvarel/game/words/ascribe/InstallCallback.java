/*
 * Receives the outcome of watching a package install: success, or failure with its cause.
 */
package com.norvarel.game.words.ascribe;

public interface InstallCallback {

    void onInstalled(String packageName);

    void onFailed(String packageName, Throwable t);
}
