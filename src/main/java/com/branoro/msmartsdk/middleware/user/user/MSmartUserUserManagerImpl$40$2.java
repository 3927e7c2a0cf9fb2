/*
 * Handles the login-id response for the app-info login: on success it stores the returned login id
 * in shared preferences, and on failure it hands the error to the owning task.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.LoginIdResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;

final class MSmartUserUserManagerImpl$40$2 extends BaseJsonHttpResponseHandler<LoginIdResult> {
   final MSmartUserUserManagerImpl$40 task;

   MSmartUserUserManagerImpl$40$2(MSmartUserUserManagerImpl$40 task, Type type) {
      super(type);
      this.task = task;
   }

   @Override
   public final void onSuccess(String response, BaseResult<LoginIdResult> result) {
      LoginIdResult loginIdResult = result.getResult();
      String loginId = loginIdResult.getLoginId();
      SharedPreferencesUtils.setParam(this.task.manager.context, Const.SP_KEY_LOGIN_ID, loginId);
   }

   @Override
   public final void onFailure(MSmartError error) {
      // A failure here does not stop the login request, but it prevents device sync and makes the
      // task report onError even if the login itself succeeds.
      this.task.error = error;
   }
}
