package com.ttshell.sdk.api.model;

/**
 * Stand-in for the ttshell ad SDK's ad request: which ad position (code id) and what size (kept;
 * the stand-in's placeholder fills whatever it is given).
 */
public class TTObSlot {
    private final String codeId;
    private final int width;
    private final int height;

    private TTObSlot(Builder builder) {
        codeId = builder.codeId;
        width = builder.width;
        height = builder.height;
    }

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;
        private int width;
        private int height;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public TTObSlot build() {
            return new TTObSlot(this);
        }
    }
}
