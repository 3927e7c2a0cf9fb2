/*
 * Performs a third-party login in the background, then syncs devices, and reports the outcome on
 * the main thread. The login handler stores thirdLoginResult or error on this task. doInBackground
 * calls manager.syncDevices only when no error was recorded, and that call's result becomes the
 * task's result. onPostExecute calls manager.initializeManagers and sends a map built from the
 * login result to onComplete, or sends the error code and message to onError.
 */
package com.branoro.msmartsdk.middleware.user.user;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginResult;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.Map;

final class MSmartUserUserManagerImpl$20 extends AsyncTask {

    final MSmartUserUserManagerImpl manager;

    final String val$account;

    final String val$thirdPartyId;

    final String val$thirdPartyType;

    final String val$token;

    final MSmartMapListener val$listener;

    /**
     * Set by the login handler on failure, or replaced by the result of syncDevices after the
     * login succeeds.
     */
    MSmartError error = null;

    /**
     * Written by the login handler on success and read in onPostExecute to build the listener map.
     */
    ThirdLoginResult thirdLoginResult = null;

    MSmartUserUserManagerImpl$20(MSmartUserUserManagerImpl manager, String val$account, String val$thirdPartyId,
            String val$thirdPartyType, String val$token, MSmartMapListener val$listener) {
        this.manager = manager;
        this.val$account = val$account;
        this.val$thirdPartyId = val$thirdPartyId;
        this.val$thirdPartyType = val$thirdPartyType;
        this.val$token = val$token;
        this.val$listener = val$listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Passes 41 to thirdLogin, where MSmartUserUserManagerImpl$22 passes 4 in the same
        // position.
        SyncClient.post(Urls.command_user_third_login, manager.userRequest.thirdLogin(val$account,
                val$thirdPartyId, val$thirdPartyType, 41, val$token),
                new MSmartUserUserManagerImpl$20$2(this,
                        (new MSmartUserUserManagerImpl$20$1(this)).getType()));
        // A failed login skips the device sync, so the login error is the one reported. After a
        // clean login, a non-null syncDevices result still reports failure, even though the
        // session was already saved.
        if (error == null) {
            error = manager.syncDevices();
        }
        return error;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MSmartError error = (MSmartError) result;
        if (error == null) {
            // Runs only on full success, before the listener is told, so managers are set up when
            // onComplete fires.
            manager.initializeManagers();
            Map info = Util.convertThirdLoginToMap(val$account, val$thirdPartyId, thirdLoginResult);
            val$listener.onComplete(info);
        } else {
            val$listener.onError(error.getErrorCode(), error.getErrorMsg());
        }
    }

}
