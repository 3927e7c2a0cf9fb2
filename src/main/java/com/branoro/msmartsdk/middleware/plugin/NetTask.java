/*
 * go starts the task, which an AsyncTask allows only once. callback.doInBackground runs on a
 * worker thread, and its result comes back on the main thread. A result goes to onSuccess with the
 * stored index, and null goes to onError.
 */
package com.branoro.msmartsdk.middleware.plugin;

import android.app.Activity;
import android.os.AsyncTask;

import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

/**
 * Runs one plugin request off the main thread and hands its result back with the command id
 * the page gave it.
 */
public class NetTask extends AsyncTask<Object, Void, BaseResult> {

    public interface CallNetTaskInterface {

        BaseResult doInBackground();

        void onSuccess(BaseResult result, String index);

        void onError();
    }

    private final String index;

    private final CallNetTaskInterface callback;

    public NetTask(Activity activity, String index, CallNetTaskInterface callback) {
        this.index = index;
        this.callback = callback;
    }

    public void go(Object param) {
        execute(param);
    }

    /**
     * cancel(true) may interrupt the worker; a cancelled AsyncTask skips onPostExecute, so neither
     * onSuccess nor onError is called.
     */
    public void cancelNetTask() {
        cancel(true);
    }

    @Override
    protected BaseResult doInBackground(Object... params) {
        // A RuntimeException from the request is logged and becomes null, which onPostExecute
        // reports through onError.
        try {
            return callback.doInBackground();
        } catch (RuntimeException e) {
            LogUtils.e("NetTask", "request failed : " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(BaseResult result) {
        if (result == null) {
            callback.onError();
        } else {
            callback.onSuccess(result, index);
        }
    }
}
