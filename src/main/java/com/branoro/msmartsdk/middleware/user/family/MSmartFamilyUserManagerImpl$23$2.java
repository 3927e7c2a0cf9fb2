/*
 * Handles a successful account login by saving the session. The session id, user id, data key and
 * nickname go to shared preferences, and the session id is also passed to setSstSessionId. The
 * user and account rows are then inserted into the local databases. On failure the handler only
 * stores the error on the task, which then skips its follow-up data update.
 */
package com.branoro.msmartsdk.middleware.user.family;

import android.text.TextUtils;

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

final class MSmartFamilyUserManagerImpl$23$2 extends BaseJsonHttpResponseHandler<UserLoginResult> {
    final MSmartFamilyUserManagerImpl$23 task;

    MSmartFamilyUserManagerImpl$23$2(MSmartFamilyUserManagerImpl$23 task, Type t) {
        super(t);
        this.task = task;
    }

    public final void onSuccess(String rawJsonResponse, BaseResult<UserLoginResult> errInfo) {
        UserLoginResult result = errInfo.getResult();
        // The access token is not stored as received. It is passed through daesWithKey with the
        // SDK app key, and the result is saved as the data key.
        String encodedDataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(result.getAccessToken(), this.task.manager.sdk.getAppKey());
        SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_SESSION_ID, result.getSessionId());
        SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_USER_ID, result.getUserId());
        SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_DATA_KEY, encodedDataKey);
        SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_USER_NICK_NAME, result.getNickname());
        MSmartFamilyUserManagerImpl.setSstSessionId(result.getSessionId());
        // The user row uses the account the caller passed in, not an email from the server, unlike
        // the third-party login handlers.
        DataUser dataUser = new DataUser(result.getUserId(), this.task.account, result.getNickname());
        LogUtils.d("MSmartFamilyUserManagerImpl", "第三方手机号登录成功，更新数据库:" + MSmartFamilyUserManagerImpl.getUserDb().insertUser(dataUser.getUserEntity()));
        // falls back to a default password when none was given
        DataAccount dataAccount = new DataAccount(result.getUserId(), this.task.account, TextUtils.isEmpty(this.task.password) ? "123456" : this.task.password);
        DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);
    }

    public final void onFailure(MSmartError error) {
        this.task.error = error;
    }
}
