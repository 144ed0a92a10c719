/* Stand-in for RxPay (com.cuieney.sdk.rxpay, not served): payment is not rebuilt, every request answers unpaid (false). */
package com.cuieney.sdk.rxpay;

import android.app.Activity;

import org.json.JSONObject;

import io.reactivex.Flowable;

public class RxPay {
    public RxPay(Activity activity) {}

    public Flowable<Boolean> requestAlipay(String orderInfo) { return Flowable.just(false); }

    public Flowable<Boolean> requestWXpay(JSONObject order) { return Flowable.just(false); }
}
