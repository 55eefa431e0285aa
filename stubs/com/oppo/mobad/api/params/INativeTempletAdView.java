// Stand-in for the ad network SDK: a native template ad ready to be attached and rendered.
package com.oppo.mobad.api.params;

import android.view.View;

public interface INativeTempletAdView {
    View getAdView();

    void render();
}
