/*
 * Base runnable for requests. run brackets the subclass's runRequest with start and finish
 * messages to its InternalHandleInterface, checking the cancel flag before and after each step.
 * cancel only sets an atomic flag, which takes effect at the next whetherCancelRequest check and
 * throws InterruptedException there. The first isCancelled call that sees the flag sends one
 * cancel message, unless the request has already finished. Any other Throwable, or an
 * InterruptedException while not cancelled, is reported as a failure carrying MSmartError 4040.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class InternalRequest implements Runnable {
    protected String TAG = getClass().getSimpleName();
    private final AtomicBoolean cancelled;
    private final InternalHandleInterface handleInterface;
    private volatile boolean finished;
    /**
     * Read and written only inside the synchronized sendCancelOnce, which keeps the cancel message
     * to at most one.
     */
    private boolean cancelSent;

    protected abstract void runRequest() throws Throwable;

    public InternalRequest(InternalHandleInterface handleInterface) {
        this.cancelled = new AtomicBoolean();
        this.handleInterface = handleInterface;
    }

    @Override
    public void run() {
        try {
			whetherCancelRequest();
            handleInterface.sendStartMessage();
            whetherCancelRequest();

            runRequest();
			whetherCancelRequest();
            handleInterface.sendFinishMessage();
			whetherCancelRequest();
            // Set only after the last check, so a cancel arriving after this point sends no cancel
            // message.
            this.finished = true;
        } catch (InterruptedException e) {
			// A real thread interrupt is reported as a failure; an interrupt caused by
			// cancellation is only logged.
			if (!isCancelled()) {
				Bundle bundle = new Bundle();
				bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4040));
				callOnFailed(bundle);
			}else{
				LogUtils.e("request cancelled by exception "+e.toString());
			}
        }catch (Throwable e) {
        	e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4040));
			callOnFailed(bundle);
		}
    }

    public InternalHandleInterface getInternalHandleInterface() {
        return this.handleInterface;
    }

    protected void whetherCancelRequest() throws InterruptedException {
        if (isCancelled())
            throw new InterruptedException("cancel request");
    }

    public boolean isCancelled() {
        boolean _cancelled = this.cancelled.get();
        // Querying has a side effect: the first call here or through isDone that sees the flag
        // sends the cancel message.
        if (_cancelled)
            this.sendCancelOnce();
        return _cancelled;
    }

    private synchronized void sendCancelOnce() {
        if (!finished && this.cancelled.get() && !cancelSent) {
            cancelSent = true;
            handleInterface.sendCancelMessage();
        }
    }

    public boolean isDone() {
        return isCancelled() || finished;
    }

    public void cancel() {
        cancelled.set(true);
    }
    
    protected void callOnSuccess(Bundle response){
    	handleInterface.sendSuccessMessage(response);
    }
    protected void callOnFailed(Bundle error){
    	handleInterface.sendFailureMessage(error);
    }
    
    /**
     * 每10ms检查一次，直到atomicBoolean为true或为null、超时或请求被取消
     * @param atomicBoolean
     * @param timeout 毫秒
     * @throws InterruptedException
     * @throws IllegalArgumentException
     */
    protected void waitForNextMove(AtomicBoolean atomicBoolean, int timeout) throws InterruptedException, IllegalArgumentException {
    	if (timeout <= 0) {
			throw new IllegalArgumentException("atomicBoolean must not null or timeout >0");
		}
    	// The poll count is timeout divided by 10: a timeout of 95 gives 9 polls of about 10 ms
    	// each. A timeout under 10 gives zero polls and returns at once, and the caller is not
    	// told whether the flag became true.
    	int implCount = timeout/10;
    	for (int i = 0; i < implCount; i++) {
    		whetherCancelRequest();
			// A null flag stops waiting at once, just like a flag that is already true.
			if (atomicBoolean == null || atomicBoolean.get() ) {
				break;
			}else{
    			whetherCancelRequest();
				Thread.sleep(10);
			}
		}
    }
}
