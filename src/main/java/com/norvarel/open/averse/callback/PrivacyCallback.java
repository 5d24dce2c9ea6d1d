/*
 * Receives the privacy dialog's outcome: onAgree with a state, or onRefuse.
 */
package com.norvarel.open.averse.callback;

public interface PrivacyCallback {

  void onAgree(int currentState);

  void onRefuse();
}
