/*
 * Supplies the parameterized type BaseResult<UserLoginResult> through Gson's TypeToken, so the
 * push-token login handler can parse the login response.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginResult;

final class MSmartUserUserManagerImpl$39$3 extends TypeToken<BaseResult<UserLoginResult>> {
   final MSmartUserUserManagerImpl$39 task;

   MSmartUserUserManagerImpl$39$3(MSmartUserUserManagerImpl$39 task) {
      this.task = task;
   }
}
