// Stand-in for the Qiniu SDK's com.qiniu.android.storage.Configuration.
package com.qiniu.android.storage;

public final class Configuration {
    public final Recorder recorder;
    public final KeyGenerator keyGen;

    private Configuration(Builder builder) {
        recorder = builder.recorder;
        // A null keyGen stays null here, whereas the SDK puts a default generator in its place.
        keyGen = builder.keyGen;
    }

    public static class Builder {
        private Recorder recorder;
        private KeyGenerator keyGen;

        public Builder recorder(Recorder recorder, KeyGenerator keyGen) {
            this.recorder = recorder;
            this.keyGen = keyGen;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
