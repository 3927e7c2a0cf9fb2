/*
 * Same login-then-sync flow as MSmartUserUserManagerImpl$20, except that the request also carries
 * the caller's appInfo map and the reply is parsed as ThirdLoginAppInfoResult. The handler fills
 * thirdLoginAppInfoResult or error on this task. doInBackground runs syncDevices only after a
 * clean login and returns the resulting error. onPostExecute either initializes managers and sends
 * onComplete a converted map, or sends onError the error code and message.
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

final class MSmartUserUserManagerImpl$21 extends AsyncTask {

    final MSmartUserUserManagerImpl manager;

    final String val$account;

    final String val$thirdPartyId;

    final String val$thirdPartyType;

    final String val$token;

    /**
     * Forwarded unchanged to thirdLoginWithAppInfo as the last request argument.
     */
    final Map val$appInfo;

    final MSmartMapListener val$listener;

    /**
     * Null after doInBackground only when the login handler recorded no failure and syncDevices
     * also returned null.
     */
    MSmartError error = null;

    /**
     * Set by the reply handler on success; onPostExecute reads it only when the result is null.
     */
    ThirdLoginAppInfoResult thirdLoginAppInfoResult = null;

    MSmartUserUserManagerImpl$21(MSmartUserUserManagerImpl manager, String val$account, String val$thirdPartyId,
            String val$thirdPartyType, String val$token, Map val$appInfo, MSmartMapListener val$listener) {
        this.manager = manager;
        this.val$account = val$account;
        this.val$thirdPartyId = val$thirdPartyId;
        this.val$thirdPartyType = val$thirdPartyType;
        this.val$token = val$token;
        this.val$appInfo = val$appInfo;
        this.val$listener = val$listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Uses the same URL as the plain third-party login, with 41 in the same argument position
        // as in MSmartUserUserManagerImpl$20.
        SyncClient.post(Urls.command_user_third_login,
                manager.userRequest.thirdLoginWithAppInfo(val$account, val$thirdPartyId, val$thirdPartyType,
                        41, val$token, val$appInfo),
                new MSmartUserUserManagerImpl$21$2(this,
                        (new MSmartUserUserManagerImpl$21$1(this)).getType()));
        // The login must succeed before devices are synced. A sync error still fails the task even
        // though the login state was already persisted.
        if (error == null) {
            error = manager.syncDevices();
        }
        return error;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MSmartError error = (MSmartError) result;
        if (error == null) {
            // Managers are initialized before the map is built and onComplete is called.
            manager.initializeManagers();
            Map info = Util.convertThirdLoginAppInfoToMap(val$account, val$thirdPartyId, thirdLoginAppInfoResult);
            val$listener.onComplete(info);
        } else {
            val$listener.onError(error.getErrorCode(), error.getErrorMsg());
        }
    }

}
