package com.vivo.push;

/**
 * Stand-in for the vivo push SDK's IPushActionListener: the result state of a push action (0: done).
 */
public interface IPushActionListener {

  void onStateChanged(int state);
}
