/*
 * Mirrors MSmartUserUserManagerImpl$20: a third-party login, then a device sync, reported on the
 * main thread. It differs in passing 4 rather than 41 to thirdLogin. The reply handler writes
 * thirdLoginResult or error here. onPostExecute treats a null result as success, so it initializes
 * managers and gives onComplete the converted map; otherwise it forwards the error code and
 * message to onError.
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

final class MSmartUserUserManagerImpl$22 extends AsyncTask {

    final MSmartUserUserManagerImpl manager;

    final String val$account;

    final String val$thirdPartyId;

    final String val$thirdPartyType;

    final String val$token;

    final MSmartMapListener val$listener;

    /**
     * Holds the login failure, or after a clean login the value syncDevices returned.
     */
    MSmartError error = null;

    ThirdLoginResult thirdLoginResult = null;

    MSmartUserUserManagerImpl$22(MSmartUserUserManagerImpl manager, String val$account, String val$thirdPartyId,
            String val$thirdPartyType, String val$token, MSmartMapListener val$listener) {
        this.manager = manager;
        this.val$account = val$account;
        this.val$thirdPartyId = val$thirdPartyId;
        this.val$thirdPartyType = val$thirdPartyType;
        this.val$token = val$token;
        this.val$listener = val$listener;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // The 4 in this call is the only request difference from MSmartUserUserManagerImpl$20,
        // which passes 41.
        SyncClient.post(Urls.command_user_third_login, manager.userRequest.thirdLogin(val$account,
                val$thirdPartyId, val$thirdPartyType, 4, val$token),
                new MSmartUserUserManagerImpl$22$2(this,
                        (new MSmartUserUserManagerImpl$22$1(this)).getType()));
        // The sync runs only when the login handler stored no error, so a login failure is never
        // overwritten by a sync result.
        if (error == null) {
            error = manager.syncDevices();
        }
        return error;
    }

    @Override
    protected final void onPostExecute(Object error) {
        // Casts the returned value back to MSmartError; a null result means the login and the sync
        // both returned no error.
        MSmartError error1= (MSmartError) error;
        if (error1 == null) {
            manager.initializeManagers();
            Map info = Util.convertThirdLoginToMap(val$account, val$thirdPartyId, thirdLoginResult);
            val$listener.onComplete(info);
        } else {
            val$listener.onError(error1.getErrorCode(), error1.getErrorMsg());
        }
    }

}
