// Stand-in for the ad network SDK: options of the splash ad (fetch timeout, app title and description).
package com.oppo.mobad.api.params;

public class SplashAdParams {
    private final String title;
    private final String desc;

    private SplashAdParams(Builder builder) {
        this.title = builder.title;
        this.desc = builder.desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public static class Builder {
        private String title;
        private String desc;

        // Accepted and ignored: the stand-in answers without a network fetch.
        public Builder setFetchTimeout(long fetchTimeout) {
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public SplashAdParams build() {
            return new SplashAdParams(this);
        }
    }
}
