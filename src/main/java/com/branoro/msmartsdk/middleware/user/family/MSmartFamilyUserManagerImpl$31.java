/*
 * Performs a third-party login on a background thread by posting account, openId, accessToken, the
 * constant 41 and loginType. Its handler saves the session and fills loginResult. If that post
 * leaves error null, manager.updateData runs next and its result becomes the task's outcome. On
 * the main thread, success calls initManagers and then gives the listener a map built by
 * Util.convertThirdLoginToMap from account, openId and loginResult. Failure gives the listener the
 * error code and message.
 */
package com.branoro.msmartsdk.middleware.user.family;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginResult;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

final class MSmartFamilyUserManagerImpl$31 extends AsyncTask<Void, Void, MSmartError> {
    final String account;
    final String openId;
    final String accessToken;
    final String loginType;
    final MSmartMapListener mapListener;
    final MSmartFamilyUserManagerImpl manager;
    MSmartError error;
    /**
     * Set by the handler during doInBackground and read only in onPostExecute, after the
     * background work has finished.
     */
    ThirdLoginResult loginResult;

    MSmartFamilyUserManagerImpl$31(MSmartFamilyUserManagerImpl mSmartFamilyUserManagerImpl, String account, String openId, String accessToken, String loginType, MSmartMapListener mapListener) {
        super();
        this.manager = mSmartFamilyUserManagerImpl;
        this.error = null;
        this.loginResult = null;
        this.account = account;
        this.openId = openId;
        this.accessToken = accessToken;
        this.loginType = loginType;
        this.mapListener = mapListener;
    }

    protected final MSmartError doInBackground(Void[] params) {
        SyncClient.post(Urls.command_user_third_login, manager.userRequest.thirdLogin(this.account, this.openId, this.accessToken, 41, this.loginType), new MSmartFamilyUserManagerImpl$31$2(this, (new MSmartFamilyUserManagerImpl$31$1(this)).getType()));
        if (this.error == null) {
            this.error = manager.updateData();
        }

        return this.error;
    }

    protected final void onPostExecute(MSmartError error) {
        if (error == null) {
            manager.initManagers();
            this.mapListener.onComplete(Util.convertThirdLoginToMap(this.account, this.openId, this.loginResult));
        } else {
            this.mapListener.onError(error.getErrorCode(), error.getErrorMsg());
        }

    }
}
