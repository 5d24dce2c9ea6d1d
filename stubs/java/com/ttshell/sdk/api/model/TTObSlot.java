package com.ttshell.sdk.api.model;

/**
 * Stand-in for the ad SDK's ad request: which ad and what size.
 */
public class TTObSlot {

  public String codeId;
  public boolean supportDeepLink;
  public int width;
  public int height;

  public static class Builder {

    private final TTObSlot slot = new TTObSlot();

    public Builder setCodeId(String codeId) {
      slot.codeId = codeId;
      return this;
    }

    public Builder setSupportDeepLink(boolean support) {
      slot.supportDeepLink = support;
      return this;
    }

    public Builder setImageAcceptedSize(int width, int height) {
      slot.width = width;
      slot.height = height;
      return this;
    }

    public TTObSlot build() {
      return slot;
    }
  }
}
