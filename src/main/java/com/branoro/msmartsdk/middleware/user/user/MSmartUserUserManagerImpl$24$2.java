/*
 * Handles the third-party login response for MSmartUserUserManagerImpl$24. A failure is stored in
 * the task's error. A success keeps the parsed result on the task, stores the session id, user id,
 * a derived data key and the nickname in shared preferences, and sets the static session id. It
 * then saves a user and an account row, both built from the response's e-mail rather than from any
 * task input.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataAccount;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginAppInfoResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;

final class MSmartUserUserManagerImpl$24$2
        extends BaseJsonHttpResponseHandler<ThirdLoginAppInfoResult> {
    final MSmartUserUserManagerImpl$24 task;

    MSmartUserUserManagerImpl$24$2(MSmartUserUserManagerImpl$24 task, Type type) {
        super(type);
        this.task = task;
    }

    @Override
    public final void onFailure(MSmartError error) {
        this.task.error = error;
    }

    @Override
    public final void onSuccess(String response, BaseResult<ThirdLoginAppInfoResult> result) {
        // The result is stored on the task before anything else, because onPostExecute converts it
        // into the map given to onComplete.
        this.task.thirdLoginResult = result.getResult();
        EncodeAndDecodeUtils encodeUtils = EncodeAndDecodeUtils.getInstance();
        String accessToken = this.task.thirdLoginResult.getAccessToken();
        String appKey = this.task.manager.sdk.getAppKey();
        // The data key is the access token run through daesWithKey with the SDK app key, the same
        // derivation the phone logins use.
        String dataKey = encodeUtils.daesWithKey(accessToken, appKey);
        SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_SESSION_ID, this.task.thirdLoginResult.getSessionId());
        SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_USER_ID, this.task.thirdLoginResult.getUserId());
        SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_DATA_KEY, dataKey);
        // Unlike the phone-login handlers, this one also writes the nickname to shared
        // preferences.
        SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_USER_NICK_NAME, this.task.thirdLoginResult.getNickName());
        MSmartUserUserManagerImpl.setSstSessionId(this.task.thirdLoginResult.getSessionId());
        // The e-mail from the response becomes the user's account name, because this task has no
        // account string of its own.
        DataUser user = new DataUser(this.task.thirdLoginResult.getUserId(), this.task.thirdLoginResult.getEmail(), this.task.thirdLoginResult.getNickName());
        StringBuilder message = new StringBuilder();
        message.append("第三方手机号登录成功，更新数据库:");
        message.append(MSmartUserUserManagerImpl.getUserDb().insertUser(user.getUserEntity()));
        LogUtils.d("MSmartUserUserManagerImpl", message.toString());
        // The account row's password is a fixed literal, because this task holds no user password.
        DataAccount account = new DataAccount(this.task.thirdLoginResult.getUserId().longValue(), this.task.thirdLoginResult.getEmail(), "123456");
        DBManager.getInstance().getAccountDB().insertDataAccount(account);
    }
}
