/*
 * Runs InternalRequest tasks on an executor and tracks a handle for each one, grouped by Context,
 * so requests tied to a Context can be cancelled together. execute submits the request, wraps it
 * in an InternalHandle and adds it to that Context's list, pruning handles whose
 * shouldBeGarbageCollected returns true. cancelRequests detaches one Context's list and cancels
 * its handles, while cancelAllRequests cancels every list. release shuts both executors down, so
 * execute must not be called after it.
 */
package com.branoro.msmartsdk.common.configure;

import android.content.Context;
import android.os.Looper;

import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Internal Client
 * @note 保存执行队列和每个Context对应的请求handle
 */
public class InternalClient implements IRelease {
	/**
	 * Per instance, so cancelRequests follows the mode this client was created with.
	 */
	private boolean singleThreadMode = false;
	/**
	 * In single-thread mode requests run one at a time, in submission order.
	 */
	private ExecutorService executor;
	/**
	 * Exists only in single-thread mode, where cancellation queued behind a running request on the
	 * single executor would wait for it to end.
	 */
	private ExecutorService backgroundExecutor;
	/**
	 * Context keys are held weakly, so an entry vanishes once its Context is otherwise
	 * unreachable. The map is synchronized per call, and compound steps lock it explicitly.
	 */
	private final Map<Context, List<InternalHandle>> contextHandles;
	
	public InternalClient(boolean singleThread) {
		singleThreadMode = singleThread;
		// 单线程模式下请求串行执行，取消操作在后台线程池中执行
		executor = singleThreadMode ? Executors.newSingleThreadExecutor() : Executors.newCachedThreadPool(); 
		backgroundExecutor = singleThreadMode ? Executors.newCachedThreadPool() : null;
		
		contextHandles = Collections.synchronizedMap(new WeakHashMap<Context, List<InternalHandle>>());
	}
	
	public void cancelRequests(final Context context){
        if (context == null) {
        	LogUtils.e("InternalClient", "Passed null Context to cancelRequests");
            return;
        }
        // The list is read before the entry is removed; a later execute for the same Context
        // starts a fresh list.
        final List<InternalHandle> handles = contextHandles.get(context);
        synchronized (contextHandles) {
        	contextHandles.remove(context);   
		}
        
        if(singleThreadMode){
        	if (backgroundExecutor != null) {
				backgroundExecutor.execute(new Runnable() {
					@Override
					public final void run() {
						cancelHandles(handles);
					}
				});
			}
        } else { 
            // On the main thread the cancel loop is handed to the executor, keeping it off that
            // thread; from any other thread it runs inline.
            if (Looper.myLooper() == Looper.getMainLooper()) {
            	Runnable r=new Runnable() {
					@Override
					public final void run() {
						cancelHandles(handles);
					}
				};
				this.executor.submit(r);
			}
            else cancelHandles(handles);
        }
	}
	/**
	 * 取消列表中的所有请求
	 * @param handles
	 */
	private static void cancelHandles(List<InternalHandle> handles) {
        if (handles != null) {
        	for (InternalHandle _handle : handles) {
        		_handle.cancel();
			}
        }
	}
	
	public void cancelAllRequests(){
        // 取消所有Context的请求
		synchronized (contextHandles) {
			for (List<InternalHandle> handles : contextHandles.values()) {
			if (handles != null) {
				for (InternalHandle _handle : handles) {
					_handle.cancel();
					}
				}
			}
		}
        contextHandles.clear();
	}
	
	public InternalHandle execute(Context context, InternalRequest request) {
		if (request == null) {
			throw new IllegalArgumentException("request must not be null");
		}
		// 提交请求到线程池
		executor.submit(request);
		InternalHandle handle = new InternalHandle(request);
		synchronized (this) {
			// With a null Context the handle is returned but not tracked, so only that handle can
			// cancel the request.
			if (context != null) {
				List<InternalHandle> requestList;
                synchronized (contextHandles) {
                	// Context以弱引用保存
                	requestList = contextHandles.get(context);
				
                	if (requestList == null) {
						requestList = Collections.synchronizedList(new ArrayList<InternalHandle>());
						contextHandles.put(context, requestList);
					}
				}
                // 加入新的handle，并移除可回收的handle
				synchronized (requestList) {
					requestList.add(handle);
					for (Iterator<InternalHandle> i = requestList.iterator(); i.hasNext();) {                     
						final InternalHandle h = i.next();
						// Stale handles are pruned only here, on each new execute for the same
						// Context.
						if (h.shouldBeGarbageCollected()){
							i.remove();
						}
					}
				}
			}
			return handle;
		}

	}
	@Override
	public void release() {
		if (backgroundExecutor != null) {
			// shutdown stops new submissions but lets already submitted tasks run to completion.
			backgroundExecutor.shutdown();
		}
		executor.shutdown();
		LogUtils.v("release");
	}
}
