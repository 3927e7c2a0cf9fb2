/*
 * Runs phone-number login with push token, push type and an app-info map off the main thread, and
 * returns the login details to a map listener. doInBackground posts the login-id request, then the
 * login request carrying all of those values, then calls updateData if no handler set error. The
 * login handler fills loginAppInfo as well as error. onPostExecute uses the null or non-null
 * result to choose between initManagers plus onComplete with the converted map, and onError.
 */
package com.branoro.msmartsdk.middleware.user.family;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.UserLoginAppInfoResult;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 手机号登录
 */
final class MSmartFamilyUserManagerImpl$43 extends AsyncTask
{

    final String account;
    /**
     * Raw Map passed unchanged into the login request body.
     */
    final Map appInfo;
    MSmartError error;
    final MSmartFamilyUserManagerImpl manager;
    final MSmartMapListener listener;
    /**
     * Stays null until the login handler succeeds, and is read only on the success path of
     * onPostExecute.
     */
    UserLoginAppInfoResult loginAppInfo;
    final String password;
    final String pushToken;
    final String pushType;

    MSmartFamilyUserManagerImpl$43(MSmartFamilyUserManagerImpl manager, String account, String password, String pushToken, String pushType, Map appInfo,  MSmartMapListener listener)
    {
        super();
        this.manager = manager;
        error = null;
        loginAppInfo = null;
        this.account = account;
        this.password = password;
        this.pushToken = pushToken;
        this.pushType = pushType;
        this.appInfo = appInfo;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        SyncClient.post(Urls.command_get_login_id, manager.userRequest.getLoginId(account), new MSmartFamilyUserManagerImpl$43$2(this, (new MSmartFamilyUserManagerImpl$43$1(this)).getType()));
        // The login post runs whatever the login-id post returned. error is read only after both
        // calls, because either handler may set it.
        SyncClient.post(Urls.command_login, manager.userRequest.getUserLoginWithAppInfo(account, password, pushToken, pushType, appInfo), new MSmartFamilyUserManagerImpl$43$4(this, (new MSmartFamilyUserManagerImpl$43$3(this)).getType()), error);
        // updateData is called only when both handlers left error null, and its return value
        // becomes the result.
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
            // Reaching this branch means error stayed null through the login handler, so
            // loginAppInfo was set there before being converted into the map.
            listener.onComplete(Util.convertLoginAppInfoToMap(loginAppInfo));
        } else
        {
            // 错误码3007时，将返回结果中的leftCount作为错误信息
            if(result.getErrorCode() == 3007)
            {
                try
                {
                    String jsonStr = result.getJsonStr();
                    // For code 3007 the listener receives leftCount as the message:
                    // {"result":{"leftCount":1}} yields onError(3007, "1"). A missing key or bad
                    // JSON is caught here and silently ignored, so the plain error message is sent
                    // instead.
                    int i = (new JSONObject(jsonStr)).getJSONObject("result").getInt("leftCount");
                    listener.onError(result.getErrorCode(), String.valueOf(i));
                    return;
                } catch(Exception exception) { }
            }
            listener.onError(result.getErrorCode(), result.getErrorMsg());
        }
    }   
}
