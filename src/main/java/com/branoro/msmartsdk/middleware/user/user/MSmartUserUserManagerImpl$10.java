/*
 * Runs a two-step mobile password reset off the main thread. A verify request yields a reset id,
 * then a reset request sends that id with the new password. Both response handlers write into
 * resetId and error on this task. doInBackground returns error; onPostExecute, on the main thread,
 * calls listener.onComplete when it is null and listener.onError otherwise.
 */
package com.branoro.msmartsdk.middleware.user.user;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartListener;

final class MSmartUserUserManagerImpl$10 extends AsyncTask {

    final MSmartUserUserManagerImpl manager;

    final String val$account;

    final String val$mobile;

    final String val$password;

    final MSmartListener val$listener;

    /**
     * Set by either response handler on failure. A null value at the end of doInBackground means
     * neither handler recorded a failure.
     */
    MSmartError error = null;

    /**
     * Filled by the verify handler and read when the reset request is built. It stays null if the
     * verify handler never stored one.
     */
    String resetId = null;

    MSmartUserUserManagerImpl$10(MSmartUserUserManagerImpl manager, String val$account, String val$mobile,
            String val$password, MSmartListener val$listener) {
        this.manager = manager;
        this.val$account = val$account;
        this.val$mobile = val$mobile;
        this.val$password = val$password;
        this.val$listener = val$listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        SyncClient.post(Urls.command_reset_mobile_verify, manager.userRequest.getMobileVerify(val$account, val$mobile),
                new MSmartUserUserManagerImpl$10$2(this, new MSmartUserUserManagerImpl$10$1(this).getType()));
        // resetId here holds whatever the verify handler stored by the time this call runs. The
        // error field is also passed as a fourth argument.
        SyncClient.post(Urls.command_reset_mobile_pwd,
                manager.userRequest.getResetMobilePwd(val$account, resetId, val$password),
                new MSmartUserUserManagerImpl$10$4(this, new MSmartUserUserManagerImpl$10$3(this).getType()), error);
        return error;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // This local shadows the error field and holds the value that doInBackground returned.
        MSmartError error = (MSmartError) result;
        if (error == null) {
            val$listener.onComplete();
        } else {
            val$listener.onError(error.getErrorCode(), error.getErrorMsg());
        }
    }

}
