/*
 * Turns a successful third-party login reply into local session state. It writes to shared
 * preferences, to the manager's static session id, to the user database and to the account
 * database. The parsed result is also kept on the task, so onPostExecute can build the listener's
 * map from it. A failure only records the error on the task.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataAccount;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;

final class MSmartUserUserManagerImpl$20$2 extends BaseJsonHttpResponseHandler<ThirdLoginResult> {

    final MSmartUserUserManagerImpl$20 task;

    MSmartUserUserManagerImpl$20$2(MSmartUserUserManagerImpl$20 task, Type type) {
        super(type);
        this.task = task;
    }

    @Override
    public final void onSuccess(String rawJsonData, BaseResult<ThirdLoginResult> response) {
        // Kept on the task because onPostExecute passes it to Util.convertThirdLoginToMap.
        task.thirdLoginResult = response.getResult();
        String s = task.thirdLoginResult.getAccessToken();
        // The access token is run through daesWithKey with the SDK's app key. That output, not the
        // raw token, is what gets stored under SP_KEY_DATA_KEY.
        String as = EncodeAndDecodeUtils.getInstance().daesWithKey(s, task.manager.sdk.getAppKey());
        // Session id, user id, the derived key and the nickname are each written to shared
        // preferences through the manager's context.
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_SESSION_ID, task.thirdLoginResult.getSessionId());
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_USER_ID, task.thirdLoginResult.getUserId());
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_DATA_KEY, as);
        SharedPreferencesUtils.setParam(task.manager.context, Const.SP_KEY_USER_NICK_NAME, task.thirdLoginResult.getNickName());
        // The same session id stored above is then handed to setSstSessionId.
        String sessionId = task.thirdLoginResult.getSessionId();
        MSmartUserUserManagerImpl.setSstSessionId(sessionId);
        DataUser user = new DataUser(task.thirdLoginResult.getUserId(), task.thirdLoginResult.getEmail(),
                task.thirdLoginResult.getNickName());
        // insertUser is called while the log message is being built, so deleting or filtering this
        // log statement would also skip the user database insert.
        LogUtils.d("MSmartUserUserManagerImpl", (new StringBuilder()).append("\u7b2c\u4e09\u65b9\u624b\u673a\u53f7\u767b\u5f55\u6210\u529f\uff0c\u66f4\u65b0\u6570\u636e\u5e93:").append(MSmartUserUserManagerImpl.getUserDb().insertUser(user.getUserEntity())).toString());
        // longValue() unboxes the user id, so a null user id throws here, after the preferences
        // and the user table were already written.
        DataAccount account = new DataAccount(task.thirdLoginResult.getUserId().longValue(), task.thirdLoginResult.getEmail(), "123456");
        DBManager.getInstance().getAccountDB().insertDataAccount(account);
    }

    @Override
    public final void onFailure(MSmartError msmartError) {
        // Only the error is recorded; doInBackground checks it to decide whether to skip
        // syncDevices.
        task.error = msmartError;
    }

}
