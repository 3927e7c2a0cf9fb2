/*
 * Handles the app-info login reply. Unlike the other login handlers, it keeps the parsed
 * UserLoginAppInfoResult on the task, whose onPostExecute converts it into the map passed to
 * onComplete. From that result it decrypts the access token with the SDK app key into a data key.
 * It saves session id, user id, data key and nickname to shared preferences, sets the static
 * session id, and inserts user and account rows. A failure is stored in the task's error field.
 */
package com.branoro.msmartsdk.middleware.user.family;

import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataAccount;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginAppInfoResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;

final class MSmartFamilyUserManagerImpl$43$4 extends BaseJsonHttpResponseHandler<UserLoginAppInfoResult>
{
    final MSmartFamilyUserManagerImpl$43 task;

    MSmartFamilyUserManagerImpl$43$4(MSmartFamilyUserManagerImpl$43 task, Type type)
    {
        super(type);
        this.task = task;
    }

    @Override
    public final void onSuccess(String s, BaseResult<UserLoginAppInfoResult> baseresult)
    {
        // Kept on the task rather than a local variable so onPostExecute can hand it to the
        // listener after login succeeds. Every later step reads it from there.
        task.loginAppInfo = baseresult.getResult();
        // 解密获取到的数据密钥
        String dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(task.loginAppInfo.getAccessToken(), task.manager.sdk.getAppKey());

        //将用户信息缓存
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_SESSION_ID, task.loginAppInfo.getSessionId());
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_USER_ID, task.loginAppInfo.getUserId());
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_DATA_KEY, dataKey);
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_USER_NICK_NAME, task.loginAppInfo.getNickname());

        // The session id is held in the manager's static state as well as in preferences.
        MSmartFamilyUserManagerImpl.setSstSessionId(task.loginAppInfo.getSessionId());
        //登录成功后将用户信息保存到数据库

        DataUser dataUser = new DataUser(task.loginAppInfo.getUserId(), task.account, task.loginAppInfo.getNickname());
        // The insert result is only logged. The row combines the reply's user id and nickname with
        // the caller's account.
        LogUtils.d("MSmartFamilyUserManagerImpl", "美居手机号登录成功，更新数据库:" + MSmartFamilyUserManagerImpl.getUserDb().insertUser(dataUser.getUserEntity()));

        //存储账号信息
        DataAccount dataAccount = new DataAccount(task.loginAppInfo.getUserId().longValue(), task.account, task.password);
        // The account row uses the task's account and password with the reply's user id as a long.
        DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);
    }

    @Override
    public final void onFailure(MSmartError mSmartError)
    {
        // A non-null error makes the task skip updateData and report this error instead of the
        // login map.
        task.error = mSmartError;
    }
}
