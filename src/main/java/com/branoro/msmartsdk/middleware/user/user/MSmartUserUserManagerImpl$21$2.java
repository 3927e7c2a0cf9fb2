/*
 * Turns a successful third-party login reply, sent with app info, into local session state. It
 * saves preferences, the static session id, a user row and an account row. The parsed
 * ThirdLoginAppInfoResult is kept on the task for onPostExecute's map. A failure only sets the
 * task's error.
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

final class MSmartUserUserManagerImpl$21$2 extends BaseJsonHttpResponseHandler<ThirdLoginAppInfoResult> {

    final MSmartUserUserManagerImpl$21 task;

    MSmartUserUserManagerImpl$21$2(MSmartUserUserManagerImpl$21 task, Type type) {
        super(type);
        this.task = task;
    }

    @Override
    public final void onSuccess(String rawJsonData, BaseResult<ThirdLoginAppInfoResult> response) {
        // Stored on the task because onPostExecute hands it to Util.convertThirdLoginAppInfoToMap.
        task.thirdLoginAppInfoResult = response.getResult();
        String s = task.thirdLoginAppInfoResult.getAccessToken();
        // The stored data key is the daesWithKey output for the access token and the SDK app key,
        // not the token itself.
        String as = EncodeAndDecodeUtils.getInstance().daesWithKey(s, task.manager.sdk.getAppKey());
        // The four preference writes run in order through the manager's context: session id, user
        // id, derived key and nickname.
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_SESSION_ID, task.thirdLoginAppInfoResult.getSessionId());
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_USER_ID, task.thirdLoginAppInfoResult.getUserId());
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_DATA_KEY, as);
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_USER_NICK_NAME, task.thirdLoginAppInfoResult.getNickName());
        // The session id persisted above is the one passed to setSstSessionId.
        String sessionId = task.thirdLoginAppInfoResult.getSessionId();
        MSmartUserUserManagerImpl.setSstSessionId(sessionId);
        DataUser user = new DataUser(task.thirdLoginAppInfoResult.getUserId(), task.thirdLoginAppInfoResult.getEmail(),
                task.thirdLoginAppInfoResult.getNickName());
        // The user database insert happens inside this log call's string building, so the log line
        // cannot be dropped without losing the insert.
        LogUtils.d("MSmartUserUserManagerImpl", (new StringBuilder()).append("\u7b2c\u4e09\u65b9\u624b\u673a\u53f7\u767b\u5f55\u6210\u529f\uff0c\u66f4\u65b0\u6570\u636e\u5e93:").append(MSmartUserUserManagerImpl.getUserDb().insertUser(user.getUserEntity())).toString());
        // Unboxing the user id with longValue() throws on a null id, after the earlier writes in
        // this method have already run.
        DataAccount account = new DataAccount(task.thirdLoginAppInfoResult.getUserId().longValue(), task.thirdLoginAppInfoResult.getEmail(), "123456");
        DBManager.getInstance().getAccountDB().insertDataAccount(account);
    }

    @Override
    public final void onFailure(MSmartError msmartError) {
        // The error left here makes doInBackground skip syncDevices and return it.
        task.error = msmartError;
    }

}
