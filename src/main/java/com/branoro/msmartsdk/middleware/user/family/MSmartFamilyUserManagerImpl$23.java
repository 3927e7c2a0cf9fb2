/*
 * Logs a user in with account and pwd on a background thread. Only if the login post reported no
 * error does it then refresh data through manager.updateData. On the main thread, a null result
 * runs initManagers before listener.onComplete, so the managers are set up only after the session
 * and data are in place. Otherwise onError receives the error's code and message.
 */
package com.branoro.msmartsdk.middleware.user.family;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartListener;

final class MSmartFamilyUserManagerImpl$23 extends AsyncTask<Void, Void, MSmartError> {
    final String account;
    final String pwd;
    /**
     * Unlike pwd, which is sent in the login request, password is used only by the handler when it
     * writes the local account row.
     */
    final String password;
    final MSmartListener listener;
    final MSmartFamilyUserManagerImpl manager;
    MSmartError error;

    MSmartFamilyUserManagerImpl$23(MSmartFamilyUserManagerImpl mSmartFamilyUserManagerImpl, String account, String pwd, String password, MSmartListener listener) {
        super();
        this.manager = mSmartFamilyUserManagerImpl;
        this.error = null;
        this.account = account;
        this.pwd = pwd;
        this.password = password;
        this.listener = listener;
    }

    protected final MSmartError doInBackground(Void[] params) {
        SyncClient.post(Urls.command_login_midea, manager.userRequest.getUserLoginMidea(this.account, this.pwd), new MSmartFamilyUserManagerImpl$23$2(this, (new MSmartFamilyUserManagerImpl$23$1(this)).getType()));
        if (this.error == null) {
            this.error = manager.updateData();
        }

        return this.error;
    }

    protected final void onPostExecute(MSmartError error) {
        if (error == null) {
            manager.initManagers();
            this.listener.onComplete();
        } else {
            this.listener.onError(error.getErrorCode(), error.getErrorMsg());
        }

    }
}
