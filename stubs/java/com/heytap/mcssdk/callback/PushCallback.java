package com.heytap.mcssdk.callback;

/**
 * Stand-in for the Heytap (OPPO) push SDK's register callback: the result of register, with the
 * registration id on success (code 0).
 */
public interface PushCallback {

  void onRegister(int code, String registerId);
}
