/*
 * Resets an account's password with a mobile verification code, using two HTTP posts run one after
 * the other on a background thread. The verify post yields a resetId through its handler, and the
 * reset post then sends the account, that resetId and the new password. The handlers write their
 * outcomes into the error and resetId fields, which doInBackground reads after each post returns.
 * On the main thread, onPostExecute reports a null error as completion and any other error through
 * onError.
 */
package com.branoro.msmartsdk.middleware.user.family;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartListener;

final class MSmartFamilyUserManagerImpl$21 extends AsyncTask<Void, Void, MSmartError> {
    final String account;
    final String verifyCode;
    final String newPassword;
    final MSmartListener listener;
    final MSmartFamilyUserManagerImpl manager;
    /**
     * Null means success so far. Either handler's onFailure sets it, and a later failure
     * overwrites an earlier one.
     */
    MSmartError error;
    String resetId;

    MSmartFamilyUserManagerImpl$21(MSmartFamilyUserManagerImpl mSmartFamilyUserManagerImpl, String account, String verifyCode, String newPassword, MSmartListener listener) {
        super();
        this.manager = mSmartFamilyUserManagerImpl;
        this.error = null;
        this.resetId = null;
        this.account = account;
        this.verifyCode = verifyCode;
        this.newPassword = newPassword;
        this.listener = listener;
    }

    protected final MSmartError doInBackground(Void[] params) {
        SyncClient.post(Urls.command_reset_mobile_verify, manager.userRequest.getMobileVerify(this.account, this.verifyCode), new MSmartFamilyUserManagerImpl$21$2(this, (new MSmartFamilyUserManagerImpl$21$1(this)).getType()));
        // the error from the verify step is handed on to the second request
        SyncClient.post(Urls.command_reset_mobile_pwd, manager.userRequest.getResetMobilePwd(this.account, this.resetId, this.newPassword), new MSmartFamilyUserManagerImpl$21$4(this, (new MSmartFamilyUserManagerImpl$21$3(this)).getType()), this.error);
        return this.error;
    }

    protected final void onPostExecute(MSmartError error) {
        if (error == null) {
            this.listener.onComplete();
        } else {
            this.listener.onError(error.getErrorCode(), error.getErrorMsg());
        }

    }
}
