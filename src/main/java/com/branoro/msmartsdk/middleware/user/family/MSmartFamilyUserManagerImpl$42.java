/*
 * Runs phone-number login with a push token and push type off the main thread. The background step
 * posts the login-id request, then a login request built with the push token and type, then calls
 * updateData if no handler recorded an error. The error field shared with the response handlers is
 * the task result. onPostExecute runs on the main thread. A null result calls initManagers and
 * then onComplete; otherwise the code and a message go to onError.
 */
package com.branoro.msmartsdk.middleware.user.family;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartListener;

import org.json.JSONObject;

/**
 * 手机号登录
 */
final class MSmartFamilyUserManagerImpl$42 extends AsyncTask
{

    final String account;
    MSmartError error;
    final MSmartFamilyUserManagerImpl manager;
    final MSmartListener listener;
    final String password;
    /**
     * Passed only into the login request body, together with pushType.
     */
    final String pushToken;
    final String pushType;

    MSmartFamilyUserManagerImpl$42(MSmartFamilyUserManagerImpl manager, String account, String password, String token, String type,  MSmartListener listener)
    {
        super();
        this.manager = manager;
        this.account = account;
        this.password = password;
        pushToken = token;
        pushType = type;
        this.listener = listener;
        error = null;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        SyncClient.post(Urls.command_get_login_id, manager.userRequest.getLoginId(account), new MSmartFamilyUserManagerImpl$42$2(this, (new MSmartFamilyUserManagerImpl$42$1(this)).getType()));
        // The login post runs even after a failed login-id post. Both handlers write error, so it
        // is read only once both calls return.
        SyncClient.post(Urls.command_login, manager.userRequest.getUserLoginWithPushToken(account, password,pushToken,pushType), new MSmartFamilyUserManagerImpl$42$4(this, (new MSmartFamilyUserManagerImpl$42$3(this)).getType()), error);
        // updateData is reached only when both handlers left error null, and its return replaces
        // error.
        if(error == null)
            error = manager.updateData();
        return error;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        MSmartError result = (MSmartError)obj;
        if(result == null)
        {
            manager.initManagers();
            listener.onComplete();
        } else
        {
            // 错误码3007时，将返回结果中的leftCount作为错误信息
            if(result.getErrorCode() == 3007)
            {
                try
                {
                    String jsonStr = result.getJsonStr();
                    // Code 3007 reports leftCount instead of the message: a JSON body of
                    // {"result":{"leftCount":5}} gives onError(3007, "5"). Any parse failure is
                    // swallowed, and control falls through to the normal message.
                    int i = (new JSONObject(jsonStr)).getJSONObject("result").getInt("leftCount");
                    listener.onError(result.getErrorCode(), String.valueOf(i));
                    return;
                } catch(Exception exception) { }
            }
            listener.onError(result.getErrorCode(), result.getErrorMsg());
        }
    }  
    
}
