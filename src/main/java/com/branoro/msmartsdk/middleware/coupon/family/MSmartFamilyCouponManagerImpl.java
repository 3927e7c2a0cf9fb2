/*
 * Wraps three coupon calls for the family module, each posting a request body built by the shared
 * CouponRequest through AsyncClient to a URL from Urls. Results arrive asynchronously in handler
 * callbacks, which pass them to the caller's listener. On failure the MSmartError code and message
 * are passed on unchanged. The SDK must be initialized before construction, since the app context
 * is read when the instance is created.
 */
package com.branoro.msmartsdk.middleware.coupon.family;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.CouponRequest;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.GetCouponResult;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.coupon.MSmartCouponManager;

public class MSmartFamilyCouponManagerImpl implements MSmartCouponManager {

    private MSmartSDK sdk = MSmartSDK.getInstance();
    /**
     * Field initializers run before the constructor body, so this value is read from the SDK
     * singleton at construction time, ready for the null check below.
     */
    private Context context = MSmartSDK.getInstance().getAppContext();
    private CouponRequest couponRequest ;

    /**
     * Throws rather than building a half-usable manager when MSmartSDK has no app context yet.
     */
    public MSmartFamilyCouponManagerImpl(){
        if (context == null) {
            throw new NullPointerException("MSmartSDK is not initialized!");
        }
        couponRequest = new CouponRequest();
    }

    @Override
    public void getCouponQualification(String couponCode, final MSmartListener listener) {
        // A null or empty code fails at once with error 1002, and no request is sent; listener
        // must not be null or this line throws.
        if(TextUtils.isEmpty(couponCode)){
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }
        // The response is parsed using the GetCouponResult type, but success carries no data here;
        // only onComplete is called.
        AsyncClient.post(Urls.command_activity_coupon_status_get, couponRequest.getCouponQualification(couponCode), new BaseJsonHttpResponseHandler<Void>(new TypeToken<GetCouponResult>(){}.getType()){
            @Override public final void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                listener.onComplete();
            }
            @Override public final void onFailure(MSmartError error) {
                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void getCoupon(String couponCode, final MSmartMapListener listener) {
        if(TextUtils.isEmpty(couponCode)){
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }
        AsyncClient.post(Urls.command_activity_coupon_get, couponRequest.getCoupon(couponCode), new BaseJsonHttpResponseHandler<Void>(new TypeToken<GetCouponResult>(){}.getType()){
            @Override public final void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                // The cast relies on the handler having deserialized into GetCouponResult via the
                // TypeToken type passed in the constructor.
                GetCouponResult result = (GetCouponResult) response;
                listener.onComplete(Util.convertGetCouponResultToMap(result));
            }
            @Override public final void onFailure(MSmartError error) {
                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void getCouponInfo(final MSmartMapListener listener) {
        // Takes no coupon code, so there is no input check; errors come only from the request.
        AsyncClient.post(Urls.command_activity_coupon_info_get, couponRequest.getCouponInfo(), new BaseJsonHttpResponseHandler<Void>(new TypeToken<GetCouponResult>(){}.getType()){
            @Override public final void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                GetCouponResult result = (GetCouponResult) response;
                listener.onComplete(Util.convertGetCouponResultToMap(result));
            }
            @Override public final void onFailure(MSmartError error) {
                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }
}
