/*
 * Runs the account-and-password login off the main thread: it requests a login id, posts the
 * login, and syncs devices only if no step set error. It then reports the outcome to the listener
 * on the main thread.
 */
package com.branoro.msmartsdk.middleware.user.user;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartListener;

final class MSmartUserUserManagerImpl$38 extends AsyncTask {
   /**
    * The response handlers set this on failure, and it stays null while every step succeeds.
    */
   MSmartError error;
   MSmartUserUserManagerImpl manager;
   String account;
   String password;
   MSmartListener listener;

   MSmartUserUserManagerImpl$38(MSmartUserUserManagerImpl manager, String account, String password, MSmartListener listener) {
      this.manager = manager;
      this.account = account;
      this.password = password;
      this.listener = listener;
      this.error = null;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      SyncClient.post(Urls.command_get_login_id, this.manager.userRequest.getLoginId(this.account), new MSmartUserUserManagerImpl$38$2(this, (new MSmartUserUserManagerImpl$38$1(this)).getType()));
      // This runs even when the login-id request failed. Because error is read right after, the
      // code relies on the handlers having finished by the time post returns.
      SyncClient.post(Urls.command_login, this.manager.userRequest.getUserLogin(this.account, this.password), new MSmartUserUserManagerImpl$38$4(this, (new MSmartUserUserManagerImpl$38$3(this)).getType()), this.error);
      if (this.error == null) {
         MSmartUserUserManagerImpl impl = this.manager;
         this.error = impl.syncDevices();
      }

      return this.error;
   }

   @Override
   protected final void onPostExecute(Object result) {
      MSmartError error = (MSmartError)result;
      // initializeManagers runs before onComplete, and only when every step, including
      // syncDevices, succeeded.
      if (error == null) {
         this.manager.initializeManagers();
         this.listener.onComplete();
      } else {
         this.listener.onError(error.getErrorCode(), error.getErrorMsg());
      }

   }
}
