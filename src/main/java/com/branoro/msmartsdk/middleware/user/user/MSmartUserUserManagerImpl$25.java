/*
 * Refreshes the user session in the background and reports to an MSmartListener. Unlike the login
 * tasks, it does no device sync and initializes no managers. The listener gets onComplete when the
 * handler left error null, and onError with the stored code and message otherwise.
 */
package com.branoro.msmartsdk.middleware.user.user;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartListener;

final class MSmartUserUserManagerImpl$25
        extends AsyncTask {
    final MSmartUserUserManagerImpl manager;
    final MSmartListener listener;
    MSmartError error = null;

    MSmartUserUserManagerImpl$25(MSmartUserUserManagerImpl manager, MSmartListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        SyncClient.post(Urls.command_user_session_update, this.manager.userRequest.updateUserSession(), new MSmartUserUserManagerImpl$25$2(this, new MSmartUserUserManagerImpl$25$1(this).getType()));
        // The error is returned straight after the single request, so only the session update can
        // fail this task.
        return this.error;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MSmartError taskError = (MSmartError) result;
        if (taskError == null) {
            this.listener.onComplete();
            return;
        }
        this.listener.onError(taskError.getErrorCode(), taskError.getErrorMsg());
    }
}
