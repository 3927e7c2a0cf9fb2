/*
 * Performs a third-party login that also sends an app-info map, off the UI thread, and reports a
 * map of the result to the listener. The request carries openId, access token, nickname, the
 * literal 4, appId and appInfo. On success the handler keeps the result, persists session, user
 * id, derived data key and nickname, sets the static session id and writes the user and account
 * rows. Failures go into the shared error field; when there is none, updateData runs and
 * onPostExecute initializes the sub-managers and converts the result with the app-info converter.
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
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginAppInfoResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.Map;

final class MSmartFamilyUserManagerImpl$35 extends AsyncTask<Object, Object, Object> {
    final MSmartFamilyUserManagerImpl manager;
    MSmartError error = null;
    final String openId;
    final String accessToken;
    final String nickName;
    final String appId;
    final Map appInfo;
    final MSmartMapListener listener;
    /**
     * Non-null only after a successful response; onPostExecute passes it to
     * convertThirdLoginAppInfoToMap.
     */
    ThirdLoginAppInfoResult appInfoResult = null;

    MSmartFamilyUserManagerImpl$35(MSmartFamilyUserManagerImpl manager, String openId, String accessToken, String nickName, String appId, Map appInfo, MSmartMapListener listener)
    {
        this.manager = manager;
        this.openId = openId;
        this.accessToken = accessToken;
        this.nickName = nickName;
        this.appId = appId;
        this.appInfo = appInfo;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // The appInfo map is handed to the request builder as given; this task never reads it
        // itself.
        SyncClient.post(Urls.command_user_third_login, this.manager.userRequest.thirdLoginWithAppInfo(this.openId, this.accessToken, this.nickName, 4, this.appId, this.appInfo), new BaseJsonHttpResponseHandler<ThirdLoginAppInfoResult>(new TypeToken<BaseResult<ThirdLoginAppInfoResult>>() {

        }.getType()) {
            @Override
            public final void onSuccess(String rawJsonResponse, BaseResult<ThirdLoginAppInfoResult> response) {
                MSmartFamilyUserManagerImpl$35.this.appInfoResult = response.getResult();

                /**由accessToken和appKey得到dataKey**/
                String dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(MSmartFamilyUserManagerImpl$35.this.appInfoResult.getAccessToken(), manager.sdk.getAppKey());
                SharedPreferencesUtils.setParam(manager.context, Const.SP_KEY_SESSION_ID, MSmartFamilyUserManagerImpl$35.this.appInfoResult.getSessionId());
                SharedPreferencesUtils.setParam(manager.context, Const.SP_KEY_USER_ID, MSmartFamilyUserManagerImpl$35.this.appInfoResult.getUserId());
                SharedPreferencesUtils.setParam(manager.context, Const.SP_KEY_DATA_KEY, dataKey);
                SharedPreferencesUtils.setParam(manager.context, Const.SP_KEY_USER_NICK_NAME, MSmartFamilyUserManagerImpl$35.this.appInfoResult.getNickName());
                MSmartFamilyUserManagerImpl.setSstSessionId(MSmartFamilyUserManagerImpl$35.this.appInfoResult.getSessionId());

                DataUser user = new DataUser(MSmartFamilyUserManagerImpl$35.this.appInfoResult.getUserId(), MSmartFamilyUserManagerImpl$35.this.appInfoResult.getEmail(), MSmartFamilyUserManagerImpl$35.this.appInfoResult.getNickName());
                // The insert result is only logged and never affects whether the task reports
                // success.
                boolean updateUser = MSmartFamilyUserManagerImpl.getUserDb().insertUser(user.getUserEntity());
                LogUtils.d("MSmartFamilyUserManagerImpl", "第三方手机号登录成功，更新数据库:" + updateUser);
                // The account row uses the response's email and a fixed literal, not any value
                // passed to this task.
                DataAccount account = new DataAccount(MSmartFamilyUserManagerImpl$35.this.appInfoResult.getUserId().longValue(), MSmartFamilyUserManagerImpl$35.this.appInfoResult.getEmail(), "123456");
                DBManager.getInstance().getAccountDB().insertDataAccount(account);
            }

            @Override
            public final void onFailure(MSmartError error) {
                MSmartFamilyUserManagerImpl$35.this.error = error;
            }
        });
        // Depends on the handler having run by the time post returns. The result is the login
        // error if there is one, otherwise updateData's error, or null.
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
            this.manager.initManagers();
            this.listener.onComplete(Util.convertThirdLoginAppInfoToMap(this.openId, this.accessToken, this.appInfoResult));
        } else {
            // Here no error code gets special treatment; every failure passes on its code and
            // message unchanged.
            this.listener.onError(error.getErrorCode(), error.getErrorMsg());
        }
    }
}
