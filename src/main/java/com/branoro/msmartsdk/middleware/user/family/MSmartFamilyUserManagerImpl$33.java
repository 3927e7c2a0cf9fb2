/*
 * Performs a third-party login off the UI thread and reports the outcome to a map listener.
 * doInBackground posts the openId, access token, nickname, the literal 4 and appId to the
 * third-login endpoint. On success the response handler persists the session to shared preferences
 * and writes the user and account databases; on failure it records the error in the shared field.
 * Only when login succeeded is the manager's data refreshed. onPostExecute then either initializes
 * the sub-managers and hands the listener a map built from the result, or forwards the error code
 * and message.
 */
package com.branoro.msmartsdk.middleware.user.family;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataAccount;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

final class MSmartFamilyUserManagerImpl$33 extends AsyncTask<Object, Object, Object> {
    final MSmartFamilyUserManagerImpl manager;
    /**
     * Written by the handler's onFailure and by updateData. Null at the end of doInBackground
     * means every step succeeded, and this value becomes onPostExecute's argument.
     */
    MSmartError error = null;
    final String openId;
    final String accessToken;
    final String nickName;
    final String appId;
    final MSmartMapListener listener;
    /**
     * Set only by a successful response and read on the UI thread to build the listener's map, so
     * it stays null whenever login failed.
     */
    ThirdLoginResult thirdLoginResult = null;

    MSmartFamilyUserManagerImpl$33(MSmartFamilyUserManagerImpl manager, String openId, String accessToken, String nickName, String appId, MSmartMapListener listener)
    {
        this.manager = manager;
        this.openId = openId;
        this.accessToken = accessToken;
        this.nickName = nickName;
        this.appId = appId;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        SyncClient.post(Urls.command_user_third_login, this.manager.userRequest.thirdLogin(this.openId, this.accessToken, this.nickName, 4, this.appId), new BaseJsonHttpResponseHandler<ThirdLoginResult>(new TypeToken<BaseResult<ThirdLoginResult>>() {

        }.getType()) {
            @Override
            public final void onSuccess(String rawJsonResponse, BaseResult<ThirdLoginResult> response) {
                MSmartFamilyUserManagerImpl$33.this.thirdLoginResult = response.getResult();

                /**由accessToken和appKey得到dataKey**/
                String dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(MSmartFamilyUserManagerImpl$33.this.thirdLoginResult.getAccessToken(), manager.sdk.getAppKey());
                // Session id, user id, derived data key and nickname go to shared preferences so
                // they outlive this task.
                SharedPreferencesUtils.setParam(manager.context, Const.SP_KEY_SESSION_ID, MSmartFamilyUserManagerImpl$33.this.thirdLoginResult.getSessionId());
                SharedPreferencesUtils.setParam(manager.context, Const.SP_KEY_USER_ID, MSmartFamilyUserManagerImpl$33.this.thirdLoginResult.getUserId());
                SharedPreferencesUtils.setParam(manager.context, Const.SP_KEY_DATA_KEY, dataKey);
                SharedPreferencesUtils.setParam(manager.context, Const.SP_KEY_USER_NICK_NAME, MSmartFamilyUserManagerImpl$33.this.thirdLoginResult.getNickName());
                // The session id is also stored through the manager's static setter, so it is held
                // in memory as well as in preferences.
                MSmartFamilyUserManagerImpl.setSstSessionId(MSmartFamilyUserManagerImpl$33.this.thirdLoginResult.getSessionId());

                DataUser user = new DataUser(MSmartFamilyUserManagerImpl$33.this.thirdLoginResult.getUserId(), MSmartFamilyUserManagerImpl$33.this.thirdLoginResult.getEmail(), MSmartFamilyUserManagerImpl$33.this.thirdLoginResult.getNickName());
                // insertUser's boolean is only logged; a false value does not turn the login into
                // a failure.
                boolean updateUser = MSmartFamilyUserManagerImpl.getUserDb().insertUser(user.getUserEntity());
                LogUtils.d("MSmartFamilyUserManagerImpl", "第三方手机号登录成功，更新数据库:" + updateUser);
                // The account row gets the response's email and a fixed literal, not a password
                // supplied by the caller.
                DataAccount account = new DataAccount(MSmartFamilyUserManagerImpl$33.this.thirdLoginResult.getUserId().longValue(), MSmartFamilyUserManagerImpl$33.this.thirdLoginResult.getEmail(), "123456");
                DBManager.getInstance().getAccountDB().insertDataAccount(account);
            }

            @Override
            public final void onFailure(MSmartError error) {
                MSmartFamilyUserManagerImpl$33.this.error = error;
            }
        });
        // This check relies on the handler having run before SyncClient.post returns. updateData
        // runs only when login left no error, and its own error, or null, becomes the task result.
        if (this.error == null) {
            this.error = this.manager.updateData();
        }

        return this.error;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        MSmartError error = (MSmartError)result;
        if (error == null) {
            // Runs on the UI thread before onComplete, so the sub-managers are initialized by the
            // time the listener is told of success.
            this.manager.initManagers();
            this.listener.onComplete(Util.convertThirdLoginToMap(this.openId, this.accessToken, this.thirdLoginResult));
        } else {
            this.listener.onError(error.getErrorCode(), error.getErrorMsg());
        }
    }
}
