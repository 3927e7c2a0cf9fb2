/*
 * Captures the full generic type BaseResult<LoginIdResult> through a Gson TypeToken subclass, so
 * getType() gives the login-id handler a parameterized type for parsing.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.LoginIdResult;

final class MSmartUserUserManagerImpl$39$1 extends TypeToken<BaseResult<LoginIdResult>> {
   final MSmartUserUserManagerImpl$39 task;

   MSmartUserUserManagerImpl$39$1(MSmartUserUserManagerImpl$39 task) {
      this.task = task;
   }
}
