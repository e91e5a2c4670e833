package com.qiniu.android.storage;

/**
 * Stand-in for the Qiniu SDK's Configuration (outside code). The replacement upload reads the
 * chunk size; the threshold and timeouts concern a network it does not use.
 */
public final class Configuration {
    final int chunkSize;

    private Configuration(Builder builder) {
        chunkSize = builder.chunkSize;
    }

    public static class Builder {
        private int chunkSize = 256 * 1024;

        public Builder chunkSize(int size) {
            chunkSize = size;
            return this;
        }

        /**
         * Ignored; the Qiniu SDK chunks only files above it.
         */
        public Builder putThreshhold(int size) {
            return this;
        }

        public Builder connectTimeout(int timeout) {
            return this;
        }

        public Builder responseTimeout(int timeout) {
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
