package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.msmartsdk.common.utils.LogUtils;

public abstract class InternalAsyncHandle implements InternalHandleInterface {

    /**
     * These are the Message.what codes that handleMessage switches on; any other code reaches no
     * case and is ignored.
     */
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int START_MESSAGE = 2;
    protected static final int FINISH_MESSAGE = 3;
    protected static final int CANCEL_MESSAGE = 6;
    private Handler handler;

    public InternalAsyncHandle() {
    	// The handler is always bound to the main looper, whichever thread builds this object, so
    	// every callback below runs on the main thread.
    	handler = new MainThreadHandler(this, Looper.getMainLooper());
    }

    public abstract void onSuccess(Bundle object);

    public abstract void onFailure(Bundle object);

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onCancel() {
        LogUtils.d("InternalAsyncHandle", "Request got cancelled");
    }

    public void onUserException(Throwable error) {
        LogUtils.e("User-space exception detected: "
                        + error.toString());
        // By default a throwing callback is rethrown wrapped in a RuntimeException, which
        // propagates out of the main-thread message dispatch unless a subclass overrides this
        // method.
        throw new RuntimeException(error);
    }

    /**
     * 发送请求成功消息，回调在主线程执行
     * @param data
     */
    @Override
    public final void sendSuccessMessage(Bundle data) {
        // The Bundle is wrapped in a one-element array; handleMessage unwraps element 0 after
        // checking the array is non-null and non-empty.
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{data}));
    }

    /**
     * 发送请求失败消息，回调在主线程执行
     * @param error
     */
    @Override
    public final void sendFailureMessage(Bundle error) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{error}));
    }

    /**
     * 发送请求开始消息
     */
    @Override
    public final void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    /**
     * 发送请求结束消息
     */
    @Override
    public final void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }

    /**
     * 发送请求取消消息
     */
    @Override
    public final void sendCancelMessage() {
        sendMessage(obtainMessage(CANCEL_MESSAGE, null));
    }

    protected void handleMessage(Message message) {
        Object[] response;

        try {
            switch(message.what) {
                case SUCCESS_MESSAGE:
                    response = (Object[])message.obj;
                    // A null or empty payload is only logged, and onSuccess is not called at all.
                    if (response != null && response.length > 0) {
                        onSuccess((Bundle)response[0]);
                    } else {
                        LogUtils.e("SUCCESS_MESSAGE didn\'t got enough params");
                    }
                    break;
                case FAILURE_MESSAGE:
                    response = (Object[])message.obj;
                    if (response != null && response.length > 0) {
                        onFailure((Bundle)response[0]);
                    } else {
                        LogUtils.e("FAILURE_MESSAGE didn\'t got enough params");
                    }
                    break;
                case START_MESSAGE:
                    onStart();
                    break;
                case FINISH_MESSAGE:
                    onFinish();
                    break;
                case CANCEL_MESSAGE:
                    onCancel();
                    break;
            }
        } catch (Throwable e){
            // Exceptions thrown by any on... callback, including a failed cast, end up here.
            onUserException(e);
        }
    }

    protected void sendMessage(Message msg) {
    	// If the sending thread is interrupted, the message is dropped silently, and the caller
    	// gets no callback for it.
    	if(!Thread.currentThread().isInterrupted()) {
	    	if( !(handler != null) ) {
	            throw new AssertionError("handler should not be null!");
	        }
	    	handler.sendMessage(msg);
    	}
	}

    protected Message obtainMessage(int responseMessage, Object response) {
        // The message targets this handler, so after sendMessage it is dispatched through
        // MainThreadHandler back to this object.
        return Message.obtain(handler, responseMessage, response);
    }

    /**
     * Static, with an explicit owner field, so the handler holds only the reference passed in
     * rather than an implicit outer instance.
     */
    static final class MainThreadHandler extends Handler {
        private final InternalAsyncHandle owner;

        MainThreadHandler(InternalAsyncHandle owner, Looper looper) {
            super(looper);
			this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
			this.owner.handleMessage(msg);
        }
    }
}
