/*
 * Checks how AsyncTaskHelper delivers results. A submitted CallableTask runs off the test thread,
 * and its AsyncTaskResult reaches the AsyncTaskCallback through the main looper: onComplete for a
 * success result, onError for a failure. The AsyncTaskSession returned by submitTask cancels the
 * task. Cancelling a finished task reports nothing more. Cancelling a running one calls the task's
 * onCancel, interrupts it, and reports only onTaskCancelled.
 */
package com.branoro.msmartsdk.common.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskHelperTest {
	/**
	 * The callbacks append here while this thread idles the looper, so a plain list is read and
	 * written on one thread.
	 */
	private final List<String> events = new ArrayList<String>();

	private AsyncTaskCallback<Void, String> callback() {
		return new AsyncTaskCallback<Void, String>() {
			@Override
			protected void onComplete(String data) {
				events.add("complete:" + data);
			}

			@Override
			protected void onError(int errorCode, String errorMsg, Bundle extraData) {
				events.add("error:" + errorCode);
			}

			@Override
			protected void onTaskCancelled() {
				events.add("cancelled");
			}
		};
	}

	private void awaitEvents(int n) throws InterruptedException {
		// Waits up to about 60 s, idling the main looper so the posted callbacks run.
		for (int i = 0; i < 6000 && events.size() < n; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void resultsReachTheCallbackOnTheMainThread() throws Exception {
		AsyncTaskHelper helper = new AsyncTaskHelper(false);
		AsyncTaskSession done = helper.submitTask(new CallableTask<Void, String>() {
			@Override
			public AsyncTaskResult<String> call() {
				return getSuccessTaskResult("ok", null);
			}
		}, callback());
		// Waiting for the first event before the second submit keeps the order of the two events
		// fixed.
		awaitEvents(1);
		helper.submitTask(new CallableTask<Void, String>() {
			@Override
			public AsyncTaskResult<String> call() {
				return getFailureTaskResult(4089, "encode error", null);
			}
		}, callback());
		awaitEvents(2);
		done.cancelTask(); // BroadcastManager cancels each finished round again: no second report
		assertEquals("[complete:ok, error:4089]", events.toString());
	}

	/** BroadcastManager.stopScan: a cancelled round interrupts the task and never reports completion. */
	@Test
	public void cancelInterruptsTheTaskAndSuppressesItsResult() throws Exception {
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch interrupted = new CountDownLatch(1);
		final boolean[] onCancel = new boolean[1];
		AsyncTaskSession session = new AsyncTaskHelper(false).submitTask(new CallableTask<Void, String>() {
			@Override
			public AsyncTaskResult<String> call() {
				started.countDown();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					interrupted.countDown();
				}
				// This result is returned after the interrupt; the event list below shows it never
				// reaches onComplete.
				return new AsyncTaskResult<String>();
			}

			@Override
			protected void onCancel() {
				onCancel[0] = true;
			}
		}, callback());
		assertTrue(started.await(60, TimeUnit.SECONDS));
		session.cancelTask();
		// A second cancel must not report a second cancellation.
		session.cancelTask();
		// onCancel has already run by the time cancelTask returns.
		assertTrue(onCancel[0]);
		assertTrue(interrupted.await(60, TimeUnit.SECONDS));
		// Gives the interrupted task time to return and post anything before the looper is idled.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[cancelled]", events.toString());
	}
}
