/*
 * Turns a successful phone login reply into a stored session. The access token is decrypted with
 * the SDK app key into a data key. Session id, user id, data key and nickname go to shared
 * preferences, and the session id is also set on the manager class. User and account rows are then
 * inserted into the local databases. On failure the error goes into the owning task's error field,
 * which makes the task skip updateData and report that error to its listener.
 */
package com.branoro.msmartsdk.middleware.user.family;

import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataAccount;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;

/**
 * 登录回调
 */
final class MSmartFamilyUserManagerImpl$41$4 extends BaseJsonHttpResponseHandler<UserLoginResult>
{
    final MSmartFamilyUserManagerImpl$41 task;

    MSmartFamilyUserManagerImpl$41$4(MSmartFamilyUserManagerImpl$41 task, Type type)
    {
        super(type);
        this.task = task;
    }

    @Override
    public final void onSuccess(String s, BaseResult<UserLoginResult> baseresult)
    {
        // The result body is used without a null check, so every later step assumes a success
        // callback carries a populated UserLoginResult.
        UserLoginResult loginResult = baseresult.getResult();
        // 解密获取到的数据密钥
        String dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(loginResult.getAccessToken(), task.manager.sdk.getAppKey());

        //将用户信息缓存
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_SESSION_ID, loginResult.getSessionId());
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_USER_ID, loginResult.getUserId());
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_DATA_KEY, dataKey);
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_USER_NICK_NAME, loginResult.getNickname());
        // The session id is kept twice: in preferences above and in static state on the manager
        // class here.
        MSmartFamilyUserManagerImpl.setSstSessionId(loginResult.getSessionId());

        //登录成功后将用户信息保存到数据库

        DataUser dataUser = new DataUser(loginResult.getUserId(), task.account, loginResult.getNickname());
        // insertUser runs inside the log call, so its return value is only logged and never
        // checked. The user row combines the server's user id and nickname with the account the
        // caller passed in.
        LogUtils.d("MSmartFamilyUserManagerImpl", "美居手机号登录成功，更新数据库:" + MSmartFamilyUserManagerImpl.getUserDb().insertUser(dataUser.getUserEntity()));

        //存储账号信息
        DataAccount dataAccount = new DataAccount(loginResult.getUserId().longValue(), task.account, task.password);
        // The account row takes the account and password from the task fields rather than the
        // reply, with the user id converted to a long.
        DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);
    }

    @Override
    public final void onFailure(MSmartError mSmartError)
    {
        // A non-null error here stops doInBackground from calling updateData, and the task returns
        // this error to onPostExecute.
        task.error = mSmartError;
    }
}
