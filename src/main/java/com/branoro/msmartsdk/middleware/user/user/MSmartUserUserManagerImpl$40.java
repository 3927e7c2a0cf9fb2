/*
 * Runs the login that reports device id, app version and an app-info map. It requests a login id,
 * posts the login, and syncs devices only if no error was recorded. On the main thread it then
 * hands the listener either an error or a map built from the login result. The handlers share
 * error and loginAppInfo with this task, and error alone decides the outcome.
 */
package com.branoro.msmartsdk.middleware.user.user;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.UserLoginAppInfoResult;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.Map;

final class MSmartUserUserManagerImpl$40 extends AsyncTask {
   MSmartError error;
   MSmartUserUserManagerImpl manager;
   String account;
   String password;
   String appVersion;
   String deviceId;
   Map appInfo;
   MSmartMapListener listener;
   /**
    * The login handler fills this on success, and onPostExecute reads it to build the result map.
    */
   UserLoginAppInfoResult loginAppInfo = null;

   MSmartUserUserManagerImpl$40(MSmartUserUserManagerImpl manager, String account, String password, String deviceId, String appVersion, Map appInfo, MSmartMapListener listener) {
      this.manager = manager;
      this.account = account;
      this.password = password;
      this.deviceId = deviceId;
      this.appVersion = appVersion;
      this.appInfo = appInfo;
      this.listener = listener;
      this.error = null;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      SyncClient.post(Urls.command_get_login_id, this.manager.userRequest.getLoginId(this.account), new MSmartUserUserManagerImpl$40$2(this, (new MSmartUserUserManagerImpl$40$1(this)).getType()));
      // Device id, app version and app info are passed to the request builder for this call only,
      // while the login-id request uses just the account.
      SyncClient.post(Urls.command_login, this.manager.userRequest.getUserLoginWithAppInfo(this.account, this.password, this.deviceId, this.appVersion, this.appInfo), new MSmartUserUserManagerImpl$40$4(this, (new MSmartUserUserManagerImpl$40$3(this)).getType()), this.error);
      if (this.error == null) {
         MSmartUserUserManagerImpl impl = this.manager;
         this.error = impl.syncDevices();
      }

      return this.error;
   }

   @Override
   protected final void onPostExecute(Object result) {
      MSmartError error = (MSmartError)result;
      if (error == null) {
         this.manager.initializeManagers();
         // The map is built after initializeManagers, from the result the login handler stored on
         // this task.
         Map resultMap = Util.convertLoginAppInfoToMap(this.loginAppInfo);
         this.listener.onComplete(resultMap);
      } else {
         this.listener.onError(error.getErrorCode(), error.getErrorMsg());
      }

   }
}
