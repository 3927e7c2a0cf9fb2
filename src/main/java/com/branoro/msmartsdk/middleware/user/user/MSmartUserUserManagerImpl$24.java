/*
 * Performs a third-party login in the background and reports to an MSmartMapListener.
 * doInBackground posts the login with a $24$2 handler, which fills error on failure or
 * thirdLoginResult on success. Devices are synced only when no error was set. On success
 * onPostExecute initializes the sub-managers and passes onComplete a map built from the open id,
 * the third-party token and the stored result; otherwise it calls onError.
 */
package com.branoro.msmartsdk.middleware.user.user;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginAppInfoResult;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.Map;

final class MSmartUserUserManagerImpl$24
        extends AsyncTask {
    final MSmartUserUserManagerImpl manager;
    final String openId;
    final String thirdAccessToken;
    final String appId;
    final String thirdLoginKey;
    final Map extraParams;
    final MSmartMapListener listener;
    MSmartError error = null;
    /**
     * Written by the handler's onSuccess. onPostExecute reads it when building the completion map.
     */
    ThirdLoginAppInfoResult thirdLoginResult = null;

    MSmartUserUserManagerImpl$24(MSmartUserUserManagerImpl manager, String openId, String thirdAccessToken, String appId, String thirdLoginKey, Map extraParams, MSmartMapListener listener) {
        this.manager = manager;
        this.openId = openId;
        this.thirdAccessToken = thirdAccessToken;
        this.appId = appId;
        this.thirdLoginKey = thirdLoginKey;
        this.extraParams = extraParams;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The constant 4 is passed as the login type argument, together with the open id, the
        // third-party token, the app id, the login key and the extra parameters.
        SyncClient.post(Urls.command_user_third_login, this.manager.userRequest.thirdLoginWithAppInfo(this.openId, this.thirdAccessToken, this.appId, 4, this.thirdLoginKey, this.extraParams), new MSmartUserUserManagerImpl$24$2(this, new MSmartUserUserManagerImpl$24$1(this).getType()));
        if (this.error == null) {
            // Device sync runs only after the login succeeded, and any error it returns replaces
            // the null.
            this.error = this.manager.syncDevices();
        }
        return this.error;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MSmartError taskError = (MSmartError) result;
        if (taskError == null) {
            this.manager.initializeManagers();
            // Both the inputs and the server result go into the map, so the caller receives the
            // token it supplied alongside the new session data.
            this.listener.onComplete(Util.convertThirdLoginAppInfoToMap(this.openId, this.thirdAccessToken, this.thirdLoginResult));
            return;
        }
        this.listener.onError(taskError.getErrorCode(), taskError.getErrorMsg());
    }
}
