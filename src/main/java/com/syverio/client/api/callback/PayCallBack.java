package com.syverio.client.api.callback;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;

/** The game's callback for one payment's outcome. */
public interface PayCallBack {
    void onPaySuccess(PayInfo payInfo, PayResult payResult);

    void onPayFail(PayInfo payInfo, PayResult payResult);

    void onPayCancel(PayInfo payInfo, PayResult payResult);

    /** An outcome not known yet (still processing). */
    void onPayOthers(PayInfo payInfo, PayResult payResult);
}
