package com.norvarel.bridge.base.apimodel;

/**
 * Base of a JS API object: it runs against the container's HybridContext.
 */
public abstract class AbstractApiHandler {

  private HybridContext hybridContext;

  public HybridContext getHybridContext() {
    return hybridContext;
  }

  public void setHybridContext(HybridContext hybridContext) {
    this.hybridContext = hybridContext;
  }
}
