/*
 * Performs a third-party login that also sends app info, on a background thread. It posts account,
 * openId, accessToken, the constant 41, loginType and appInfo, and its handler saves the session
 * and fills appInfoResult. If the post leaves error null, manager.updateData runs and its result
 * becomes the task's outcome. On the main thread, success calls initManagers and then passes the
 * listener a map built by Util.convertThirdLoginAppInfoToMap from account, openId and
 * appInfoResult. Failure passes the error code and message to onError.
 */
package com.branoro.msmartsdk.middleware.user.family;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginAppInfoResult;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.Map;

final class MSmartFamilyUserManagerImpl$32 extends AsyncTask<Void, Void, MSmartError> {
    final String account;
    final String openId;
    final String accessToken;
    final String loginType;
    /**
     * Forwarded as it is to thirdLoginWithAppInfo. This task does not read it otherwise.
     */
    final Map appInfo;
    final MSmartMapListener mapListener;
    final MSmartFamilyUserManagerImpl manager;
    MSmartError error;
    /**
     * Filled by the handler during doInBackground and read only in onPostExecute, once the
     * background work is done.
     */
    ThirdLoginAppInfoResult appInfoResult;

    MSmartFamilyUserManagerImpl$32(MSmartFamilyUserManagerImpl mSmartFamilyUserManagerImpl, String account, String openId, String accessToken, String loginType, Map appInfo, MSmartMapListener mapListener) {
        super();
        this.manager = mSmartFamilyUserManagerImpl;
        this.error = null;
        this.appInfoResult = null;
        this.account = account;
        this.openId = openId;
        this.accessToken = accessToken;
        this.loginType = loginType;
        this.appInfo = appInfo;
        this.mapListener = mapListener;
    }

    protected final MSmartError doInBackground(Void[] params) {
        SyncClient.post(Urls.command_user_third_login, manager.userRequest.thirdLoginWithAppInfo(this.account, this.openId, this.accessToken, 41, this.loginType, this.appInfo), new MSmartFamilyUserManagerImpl$32$2(this, (new MSmartFamilyUserManagerImpl$32$1(this)).getType()));
        if (this.error == null) {
            this.error = manager.updateData();
        }

        return this.error;
    }

    protected final void onPostExecute(MSmartError error) {
        if (error == null) {
            manager.initManagers();
            this.mapListener.onComplete(Util.convertThirdLoginAppInfoToMap(this.account, this.openId, this.appInfoResult));
        } else {
            this.mapListener.onError(error.getErrorCode(), error.getErrorMsg());
        }

    }
}
