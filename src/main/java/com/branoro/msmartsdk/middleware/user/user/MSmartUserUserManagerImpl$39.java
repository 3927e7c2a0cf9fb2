/*
 * Runs the login that also sends a push token and push type. It requests a login id, posts a login
 * carrying the token, then syncs devices only if error is still null. The handlers write error
 * during the posts, and doInBackground returns it as the result that onPostExecute turns into
 * onComplete or onError on the main thread.
 */
package com.branoro.msmartsdk.middleware.user.user;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartListener;

final class MSmartUserUserManagerImpl$39 extends AsyncTask {
   /**
    * This stays null until a handler or syncDevices reports a failure, and the last writer wins.
    */
   MSmartError error;
   MSmartUserUserManagerImpl manager;
   String pushType;
   String account;
   String password;
   String pushToken;
   MSmartListener listener;

   MSmartUserUserManagerImpl$39(MSmartUserUserManagerImpl manager, String account, String password, String pushToken, String pushType, MSmartListener listener) {
      this.manager = manager;
      this.account = account;
      this.password = password;
      this.pushToken = pushToken;
      this.pushType = pushType;
      this.listener = listener;
      this.error = null;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      SyncClient.post(Urls.command_get_login_id, this.manager.userRequest.getLoginId(this.account), new MSmartUserUserManagerImpl$39$2(this, (new MSmartUserUserManagerImpl$39$1(this)).getType()));
      // The push token and type go only into this login request, while the login-id request
      // carries just the account.
      SyncClient.post(Urls.command_login, this.manager.userRequest.getUserLoginWithPushToken(this.account, this.password, this.pushToken, this.pushType), new MSmartUserUserManagerImpl$39$4(this, (new MSmartUserUserManagerImpl$39$3(this)).getType()), this.error);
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
         this.listener.onComplete();
      } else {
         this.listener.onError(error.getErrorCode(), error.getErrorMsg());
      }

   }
}
