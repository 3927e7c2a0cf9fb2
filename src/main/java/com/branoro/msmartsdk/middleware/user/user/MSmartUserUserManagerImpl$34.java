/*
 * Logs in with an account, a password and a push token in the background, then reports to an
 * MSmartListener. doInBackground sends two requests in order: a login-id request, whose handler
 * saves the id, and then the login, whose handler persists the session and the account. Either
 * handler can set error. Devices are synced only when error is still null. onPostExecute
 * initializes the sub-managers and calls onComplete on success, or passes the error to onError.
 */
package com.branoro.msmartsdk.middleware.user.user;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartListener;

final class MSmartUserUserManagerImpl$34
        extends AsyncTask {
    final MSmartUserUserManagerImpl manager;
    final String account;
    final String password;
    final String pushToken;
    final MSmartListener listener;
    /**
     * Shared by both response handlers and the device sync. The first failure to set it determines
     * the result, unless a later failing request overwrites it.
     */
    MSmartError error = null;

    MSmartUserUserManagerImpl$34(MSmartUserUserManagerImpl manager, String account, String password, String pushToken, MSmartListener listener) {
        this.manager = manager;
        this.account = account;
        this.password = password;
        this.pushToken = pushToken;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The login-id request goes first, so SP_KEY_LOGIN_ID is written before the login request
        // is built.
        SyncClient.post(Urls.command_get_login_id, this.manager.userRequest.getLoginId(this.account), new MSmartUserUserManagerImpl$34$2(this, new MSmartUserUserManagerImpl$34$1(this).getType()));
        // The current error, possibly set by the login-id handler, is passed as an extra argument.
        // The login request is sent whether or not that error is set.
        SyncClient.post(Urls.command_login, this.manager.userRequest.getUserLoginWithPush(this.account, this.password, this.pushToken), new MSmartUserUserManagerImpl$34$4(this, new MSmartUserUserManagerImpl$34$3(this).getType()), this.error);
        if (this.error == null) {
            this.error = this.manager.syncDevices();
        }
        return this.error;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MSmartError taskError = (MSmartError) result;
        if (taskError == null) {
            this.manager.initializeManagers();
            this.listener.onComplete();
            return;
        }
        this.listener.onError(taskError.getErrorCode(), taskError.getErrorMsg());
    }
}
