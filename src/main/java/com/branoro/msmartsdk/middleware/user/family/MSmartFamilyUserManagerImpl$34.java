/*
 * Logs in with an account, password and push token, then reports to a plain listener.
 * doInBackground makes two posts in order. The first fetches a login id for the account and saves
 * it to shared preferences. The second performs the login and, on success, persists session, user
 * id, data key and nickname, inserts the user and stores the account with the given password. Both
 * handlers write failures into one error field, which decides whether updateData runs and what
 * onPostExecute reports; error 3007 is reported with a count taken from the server's JSON.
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
import com.branoro.msmartsdk.common.net.http.models.LoginIdResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartListener;

import org.json.JSONObject;

final class MSmartFamilyUserManagerImpl$34 extends AsyncTask<Object, Object, Object> {
    final MSmartFamilyUserManagerImpl manager;
    /**
     * Shared by both handlers. A login-id failure is not reset by a later successful login, and a
     * login failure overwrites any earlier one, so the listener sees the last error recorded.
     */
    MSmartError error = null;
    final String account;
    final String password;
    final String pushToken;
    final MSmartListener listener;

    MSmartFamilyUserManagerImpl$34(MSmartFamilyUserManagerImpl manager, String account, String password, String pushToken, MSmartListener listener)
    {
        this.manager = manager;
        this.account = account;
        this.password = password;
        this.pushToken = pushToken;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Runs first; the login post below runs whether or not this request succeeded.
        SyncClient.post(Urls.command_get_login_id, this.manager.userRequest.getLoginId(this.account), new BaseJsonHttpResponseHandler<LoginIdResult>(new TypeToken<BaseResult<LoginIdResult>>() {

        }.getType()) {
            @Override
            public final void onSuccess(String rawJsonResponse, BaseResult<LoginIdResult> response) {
                // Only the login id is kept from this response.
                SharedPreferencesUtils.setParam(manager.context, Const.SP_KEY_LOGIN_ID, response.getResult().getLoginId());
            }

            @Override
            public final void onFailure(MSmartError error) {
                MSmartFamilyUserManagerImpl$34.this.error = error;
            }
        });
        SyncClient.post(Urls.command_login, this.manager.userRequest.getUserLoginWithPush(this.account, this.password, this.pushToken), new BaseJsonHttpResponseHandler<UserLoginResult>(new TypeToken<BaseResult<UserLoginResult>>() {

        }.getType()) {
            @Override
            public final void onSuccess(String rawJsonResponse, BaseResult<UserLoginResult> response) {
                UserLoginResult loginResult = response.getResult();

                /**由accessToken和appKey得到dataKey**/
                String dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(loginResult.getAccessToken(), manager.sdk.getAppKey());
                SharedPreferencesUtils.setParam(manager.context, Const.SP_KEY_SESSION_ID, loginResult.getSessionId());
                SharedPreferencesUtils.setParam(manager.context, Const.SP_KEY_USER_ID, loginResult.getUserId());
                SharedPreferencesUtils.setParam(manager.context, Const.SP_KEY_DATA_KEY, dataKey);
                SharedPreferencesUtils.setParam(manager.context, Const.SP_KEY_USER_NICK_NAME, loginResult.getNickname());
                MSmartFamilyUserManagerImpl.setSstSessionId(loginResult.getSessionId());

                // The user row is keyed by the server's user id but takes the account string the
                // caller passed, not a value from the response.
                DataUser user = new DataUser(loginResult.getUserId(), MSmartFamilyUserManagerImpl$34.this.account, loginResult.getNickname());
                boolean updateUser = MSmartFamilyUserManagerImpl.getUserDb().insertUser(user.getUserEntity());
                LogUtils.d("MSmartFamilyUserManagerImpl", "美居手机号登录成功，更新数据库:" + updateUser);

                /** 登录成功之后，保存用户账号以及密码**/
                DataAccount account = new DataAccount(loginResult.getUserId(), MSmartFamilyUserManagerImpl$34.this.account, MSmartFamilyUserManagerImpl$34.this.password);
                DBManager.getInstance().getAccountDB().insertDataAccount(account);
            }

            @Override
            public final void onFailure(MSmartError error) {
                MSmartFamilyUserManagerImpl$34.this.error = error;
            }
        }
                , error);
        // Reached after both posts; updateData runs only when neither of them recorded an error.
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
            // Initialized on the UI thread before onComplete, so the listener hears of success
            // only after the managers are set up.
            this.manager.initManagers();
            this.listener.onComplete();
        } else {
            // for error 3007 report leftCount from the server's result instead of the message
            if (error.getErrorCode() == 3007) {
                try {
                    String jsonStr = error.getJsonStr();
                    JSONObject json = new JSONObject(jsonStr);
                    json = json.getJSONObject("result");
                    int leftCount = json.getInt("leftCount");
                    // Returning here stops the generic onError below from firing a second time for
                    // the same error.
                    this.listener.onError(error.getErrorCode(), String.valueOf(leftCount));
                    return;
                }
                catch (Exception e)
                {
                    // fall back to the error message
                }
            }
            this.listener.onError(error.getErrorCode(), error.getErrorMsg());
        }
    }
}
