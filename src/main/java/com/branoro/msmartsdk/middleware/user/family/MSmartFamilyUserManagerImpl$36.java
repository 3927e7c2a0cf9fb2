/*
 * Asks the server to refresh the current user session in the background and tells the listener
 * whether it worked. The response carries no payload, so success is only logged. A failure is
 * logged with its code and message and stored in the error field, which doInBackground returns and
 * onPostExecute turns into onComplete or onError. No preferences, database or manager state are
 * touched.
 */
package com.branoro.msmartsdk.middleware.user.family;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartListener;

final class MSmartFamilyUserManagerImpl$36 extends AsyncTask<Object, Object, Object> {
    final MSmartFamilyUserManagerImpl manager;
    MSmartError error = null;
    final MSmartListener listener;

    MSmartFamilyUserManagerImpl$36(MSmartFamilyUserManagerImpl manager, MSmartListener listener)
    {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // The raw BaseResult type is used because no result body is read; the request body comes
        // from userRequest and takes no arguments from this task.
        SyncClient.post(Urls.command_user_session_update, this.manager.userRequest.updateUserSession(), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {

        }.getType()) {
            @Override
            public final void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                LogUtils.d("MSmartFamilyUserManagerImpl", "updateUserSession success");
            }

            @Override
            public final void onFailure(MSmartError error) {
                MSmartFamilyUserManagerImpl$36.this.error = error;
                LogUtils.d("MSmartFamilyUserManagerImpl", "updateUserSession faild , errorCode = " + error.getErrorCode() + ", errorMessage = " + error.getErrorMsg());
            }
        });
        return this.error;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        MSmartError error = (MSmartError)result;
        // Success here neither runs updateData nor initializes managers.
        if (error == null) {
            this.listener.onComplete();
        } else {
            this.listener.onError(error.getErrorCode(), error.getErrorMsg());
        }
    }
}
