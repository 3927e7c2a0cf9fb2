/*
 * Logs in one account in the background and reports the outcome to an MSmartListener.
 * doInBackground posts the login with a $23$2 handler, and that handler writes any failure into
 * error. Devices are synced only while error is still null. onPostExecute then initializes the
 * manager's sub-managers and calls onComplete on success, or passes the error's code and message
 * to onError.
 */
package com.branoro.msmartsdk.middleware.user.user;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartListener;

final class MSmartUserUserManagerImpl$23
        extends AsyncTask {
    final MSmartUserUserManagerImpl manager;
    final String account;
    final String loginPassword;
    final String password;
    final MSmartListener listener;
    /**
     * Shared with the response handler. It stays null unless the login or the device sync fails,
     * and it is what doInBackground returns.
     */
    MSmartError error = null;

    MSmartUserUserManagerImpl$23(MSmartUserUserManagerImpl manager, String account, String loginPassword, String password, MSmartListener listener) {
        this.manager = manager;
        this.account = account;
        this.loginPassword = loginPassword;
        this.password = password;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        SyncClient.post(Urls.command_login_midea, this.manager.userRequest.getUserLoginMidea(this.account, this.loginPassword), new MSmartUserUserManagerImpl$23$2(this, new MSmartUserUserManagerImpl$23$1(this).getType()));
        // This check relies on the handler's callbacks having run before post returns.
        if (this.error == null) {
            this.error = this.manager.syncDevices();
        }
        return this.error;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MSmartError taskError = (MSmartError) result;
        if (taskError == null) {
            // Sub-managers are initialized only after a successful login and sync, and before the
            // listener hears of completion.
            this.manager.initializeManagers();
            this.listener.onComplete();
            return;
        }
        this.listener.onError(taskError.getErrorCode(), taskError.getErrorMsg());
    }
}
