package com.norvarel.framework.http.napi;

/**
 * Per-call settings of the request layer.
 */
public interface Configure {

  /**
   * Whether the call carries a "sign" parameter over its other parameters.
   */
  boolean needSign();

  int timeoutMillis();

  class CommonConfigure implements Configure {

    @Override
    public boolean needSign() {
      return true;
    }

    @Override
    public int timeoutMillis() {
      return 15000;
    }
  }
}
