/*
 * Captures BaseResult<UserLoginAppInfoResult> as a Gson TypeToken, so the app-info login handler
 * parses the login response into that richer type.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginAppInfoResult;

final class MSmartUserUserManagerImpl$40$3 extends TypeToken<BaseResult<UserLoginAppInfoResult>> {
   final MSmartUserUserManagerImpl$40 task;

   MSmartUserUserManagerImpl$40$3(MSmartUserUserManagerImpl$40 task) {
      this.task = task;
   }
}
