// Stand-in for the ad network SDK: init options (none are used by the stand-in).
package com.oppo.mobad.api;

public class InitParams {

    private InitParams() {
    }

    public static class Builder {
        public InitParams build() {
            return new InitParams();
        }
    }
}
