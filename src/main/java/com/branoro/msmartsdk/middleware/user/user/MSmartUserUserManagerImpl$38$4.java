package com.branoro.msmartsdk.middleware.user.user;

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

final class MSmartUserUserManagerImpl$38$4 extends BaseJsonHttpResponseHandler<UserLoginResult> {
   final MSmartUserUserManagerImpl$38 this$1;

   MSmartUserUserManagerImpl$38$4(MSmartUserUserManagerImpl$38 task, Type type) {
      super(type);
      this.this$1 = task;
   }

   @Override
   public final void onSuccess(String response, BaseResult<UserLoginResult> result) {
      UserLoginResult loginResult = result.getResult();
      String dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(loginResult.getAccessToken(), this.this$1.manager.sdk.getAppKey());
      SharedPreferencesUtils.setParam(this.this$1.manager.context, Const.SP_KEY_SESSION_ID, loginResult.getSessionId());
      SharedPreferencesUtils.setParam(this.this$1.manager.context, Const.SP_KEY_USER_ID, loginResult.getUserId());
      SharedPreferencesUtils.setParam(this.this$1.manager.context, Const.SP_KEY_DATA_KEY, dataKey);
      SharedPreferencesUtils.setParam(this.this$1.manager.context, Const.SP_KEY_ACCESS_TOKEN, loginResult.getAccessToken());
      MSmartUserUserManagerImpl.access$3200(loginResult.getSessionId());
      DataUser user = new DataUser(loginResult.getUserId(), this.this$1.account, loginResult.getNickname());
      LogUtils.d("MSmartUserUserManagerImpl", "美居手机号登录成功，更新数据库:" + MSmartUserUserManagerImpl.access$2900().insertUser(user.getUserEntity()));
      DataAccount dataAccount = new DataAccount(loginResult.getUserId(), this.this$1.account, this.this$1.password);
      DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);
   }

   @Override
   public final void onFailure(MSmartError error) {
      this.this$1.error = error;
   }
}
