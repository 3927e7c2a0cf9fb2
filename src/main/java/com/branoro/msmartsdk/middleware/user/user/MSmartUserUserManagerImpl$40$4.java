/*
 * Handles the response of the login that sends device id, app version and app info. On success it
 * keeps the parsed result on the task for the listener, then saves the session id, user id and a
 * derived data key to shared preferences and publishes the session id statically. It also records
 * the user and the typed account and password in the local databases. On failure it records the
 * error on the task.
 */
package com.branoro.msmartsdk.middleware.user.user;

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

final class MSmartUserUserManagerImpl$40$4 extends BaseJsonHttpResponseHandler<UserLoginAppInfoResult> {
   final MSmartUserUserManagerImpl$40 task;

   MSmartUserUserManagerImpl$40$4(MSmartUserUserManagerImpl$40 task, Type type) {
      super(type);
      this.task = task;
   }

   @Override
   public final void onSuccess(String response, BaseResult<UserLoginAppInfoResult> result) {
      // The result is stored on the task first, because onPostExecute later converts this same
      // object into the map given to onComplete.
      this.task.loginAppInfo = result.getResult();
      // The data key is computed from the access token with the SDK's app key, and the token
      // itself is not saved.
      String dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(this.task.loginAppInfo.getAccessToken(), this.task.manager.sdk.getAppKey());
      SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_SESSION_ID, this.task.loginAppInfo.getSessionId());
      SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_USER_ID, this.task.loginAppInfo.getUserId());
      SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_DATA_KEY, dataKey);
      MSmartUserUserManagerImpl.setSstSessionId(this.task.loginAppInfo.getSessionId());
      DataUser user = new DataUser(this.task.loginAppInfo.getUserId(), this.task.account, this.task.loginAppInfo.getNickname());
      LogUtils.d("MSmartUserUserManagerImpl", "美居手机号登录成功，更新数据库:" + MSmartUserUserManagerImpl.getUserDb().insertUser(user.getUserEntity()));
      DataAccount dataAccount = new DataAccount(this.task.loginAppInfo.getUserId(), this.task.account, this.task.password);
      DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);
   }

   @Override
   public final void onFailure(MSmartError error) {
      // This replaces any earlier error, and loginAppInfo is not set on this path.
      this.task.error = error;
   }
}
