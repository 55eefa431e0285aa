// Stand-in for the game-center SDK: the answer to one pay.
package com.nearme.game.sdk.callback;

import com.nearme.game.sdk.common.model.biz.PayInfo;

public interface SinglePayCallback {
    void onSuccess(String result);

    void onFailure(String message, int code);

    void onCallCarrierPay(PayInfo payInfo, boolean flag);
}
