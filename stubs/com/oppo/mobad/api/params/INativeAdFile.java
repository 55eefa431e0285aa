// Stand-in for the ad network SDK: an image file of a native ad.
package com.oppo.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
