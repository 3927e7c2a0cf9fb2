/*
 * Handles a successful third-party login that carried app info. The parsed ThirdLoginAppInfoResult
 * is kept on the task for the listener's result map. The session id, user id, data key and
 * nickname are written to shared preferences, and setSstSessionId receives the session id. User
 * and account rows are then inserted into the local databases. A failure only records the error on
 * the task, so the follow-up data update is skipped.
 */
package com.branoro.msmartsdk.middleware.user.family;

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

final class MSmartFamilyUserManagerImpl$32$2 extends BaseJsonHttpResponseHandler<ThirdLoginAppInfoResult> {
    final MSmartFamilyUserManagerImpl$32 task;

    MSmartFamilyUserManagerImpl$32$2(MSmartFamilyUserManagerImpl$32 task, Type t) {
        super(t);
        this.task = task;
    }

    public final void onSuccess(String rawJsonResponse, BaseResult<ThirdLoginAppInfoResult> errInfo) {
        // This is assigned before the other steps so that onPostExecute can convert it into the
        // listener's map. It stays null when the request fails.
        this.task.appInfoResult = errInfo.getResult();
        // The access token is not saved directly. daesWithKey combines it with the SDK app key,
        // and that output is stored under the data key.
        String encodedDataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(this.task.appInfoResult.getAccessToken(), this.task.manager.sdk.getAppKey());
        SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_SESSION_ID, this.task.appInfoResult.getSessionId());
        SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_USER_ID, this.task.appInfoResult.getUserId());
        SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_DATA_KEY, encodedDataKey);
        SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_USER_NICK_NAME, this.task.appInfoResult.getNickName());
        MSmartFamilyUserManagerImpl.setSstSessionId(this.task.appInfoResult.getSessionId());
        // Both local rows are keyed by the server's user id. They take the email from the response
        // as the account, not the account argument given to the task.
        DataUser dataUser = new DataUser(this.task.appInfoResult.getUserId(), this.task.appInfoResult.getEmail(), this.task.appInfoResult.getNickName());
        LogUtils.d("MSmartFamilyUserManagerImpl", "第三方手机号登录成功，更新数据库:" + MSmartFamilyUserManagerImpl.getUserDb().insertUser(dataUser.getUserEntity()));
        DataAccount dataAccount = new DataAccount(this.task.appInfoResult.getUserId(), this.task.appInfoResult.getEmail(), "123456");
        DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);
    }

    public final void onFailure(MSmartError error) {
        this.task.error = error;
    }
}
