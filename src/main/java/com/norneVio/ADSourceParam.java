package com.norneVio;

/**
 * Settings of one ad source, handed to an agent's loadAdSource.
 */
public class ADSourceParam {
    private final String mAppId;

    public ADSourceParam(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }
}
