/*
 * Finds devices on the local network by UDP broadcast. A lazily created singleton ties scanning to
 * Wi-Fi state: connecting starts a scan and disconnecting stops it. startScan cancels any running
 * round, opens collection in the observer manager and submits SendBroadcastTask. That task
 * initialises three broadcast channels and sends one discovery frame four times. When a round
 * completes, collection stops and mHandler calls startScan again, so rounds repeat until they are
 * cancelled. Each packet received on any channel passes through an async task into dispatchData,
 * which feeds the observers added by registerListenerByPeriod or findDeviceImmediately.
 */
package com.branoro.msmartsdk.common.configure;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastRequest;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.network.NetworkMonitor;
import com.branoro.msmartsdk.common.net.network.WifiNetworkEventListener;
import com.branoro.msmartsdk.common.net.socket.Channel;
import com.branoro.msmartsdk.common.net.socket.ChannelBroadCast;
import com.branoro.msmartsdk.common.net.socket.IReceiver;
import com.branoro.msmartsdk.common.task.AsyncTaskCallback;
import com.branoro.msmartsdk.common.task.AsyncTaskHelper;
import com.branoro.msmartsdk.common.task.AsyncTaskResult;
import com.branoro.msmartsdk.common.task.AsyncTaskSession;
import com.branoro.msmartsdk.common.task.CallableTask;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.Set;

/**
 * SDK广播发现管理类。初始化之后需要手动启动
 */
public class BroadcastManager implements IBroadcastManager {
    /**
     * broadcastChannel sends to the configured host and port and receives replies. passiveChannel
     * and newChannel are built with 7083 and 15000; nothing is ever sent on them here, so they
     * only feed their receivers.
     */
    private Channel broadcastChannel;
    private Channel newChannel;
    private Channel passiveChannel;
    /**
     * Runs both the send task and the pass-through task for each received packet, and delivers
     * their results to the callbacks.
     */
    private AsyncTaskHelper taskHelper = new AsyncTaskHelper(false);
    /**
     * Holds the registered observers. Each send round is bracketed by startCollect and
     * stopCollect.
     */
    private BroadcastObserverManager observerManager = new BroadcastObserverManager();

    private static BroadcastManager instance;

    /**
     * Where discovery is sent. A setting, so that runs and tests point it at this machine.
     */
    private static volatile String broadcastHost = "255.255.255.255";
    /**
     * The host and port are read when broadcastChannel is initialised in every round, so a change
     * applies from the next round on.
     */
    private static volatile int broadcastPort = 6445;

    /**
     * The two fields are written one after another. Setting them before a scan starts keeps a
     * round from pairing a new host with an old port.
     */
    public static void setBroadcastAddress(String host, int port) {
        broadcastHost = host;
        broadcastPort = port;
    }

    /**
     * Requires MSmartSDK's app context to be available, because monitoring starts here. It runs
     * once per process, when the singleton is first created.
     */
    private BroadcastManager() {
        NetworkMonitor.getInstance().startMonitoring(MSmartSDK.getInstance().getAppContext());
        NetworkMonitor.getInstance().registerWifiNetworkEventListener(new WifiNetworkEventListener() {
            @Override
            public void onWifiDisconnected(WifiInfo wifiInfo) {
                LogUtils.w("BroadcastManager", "wifi disconnected!  stop send broadcast");
                stopScan();
            }

            @Override
            public void onWifiConnected(WifiInfo wifiInfo) {
                LogUtils.i("BroadcastManager", "wifi connected!  start send broadcast");
                startScan();
            }
        });
    }

    /**
     * Double-checked locking: only the first caller builds the instance and so starts Wi-Fi
     * monitoring.
     */
    public static BroadcastManager getInstance() {
        if (instance == null) {
            synchronized (BroadcastManager.class) {
                if (instance == null) {
                    instance = new BroadcastManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized, so packets from the three channels reach the observer manager one at a time.
     * The return value is always 0.
     */
    private synchronized int dispatchData(byte[] data) {
        observerManager.updateSingleData(data);
        return 0;
    }

    /**
     * Each receiver hands the bytes to a task that returns them unchanged, so dispatch happens in
     * the task callback rather than inside onReceive. All three receivers behave the same.
     */
    private IReceiver broadcastReceiver = new IReceiver() {
        @Override
        public int onReceive(final byte[] data) {
            taskHelper.submitTask(new ReceivedBytesTask(data), new AsyncTaskCallback<Void, byte[]>() {
                @Override
                protected void onComplete(byte[] bytes) {
                    dispatchData(bytes);
                }
            });
            return 0;
        }
    };
    private IReceiver passiveReceiver = new IReceiver() {
        @Override
        public int onReceive(final byte[] data) {
            taskHelper.submitTask(new ReceivedBytesTask(data), new AsyncTaskCallback<Void, byte[]>() {
                @Override
                protected void onComplete(byte[] bytes) {
                    dispatchData(bytes);
                }
            });
            return 0;
        }
    };
    private IReceiver newReceiver = new IReceiver() {
        @Override
        public int onReceive(final byte[] data) {
            taskHelper.submitTask(new ReceivedBytesTask(data), new AsyncTaskCallback<Void, byte[]>() {
                @Override
                protected void onComplete(byte[] bytes) {
                    dispatchData(bytes);
                }
            });
            return 0;
        }
    };

    /**
     * Wraps the received array as a success result, without copying it.
     */
    final class ReceivedBytesTask extends CallableTask<Void, byte[]> {
        private byte[] data;

        public ReceivedBytesTask(byte[] data) {
            this.data = data;
        }

        @Override
        public AsyncTaskResult<byte[]> call() {
            return getSuccessTaskResult(this.data, null);
        }
    }

    /**
     * Built without an explicit looper, so it uses the looper of the thread that first creates the
     * singleton. Any message restarts the scan, whatever its contents.
     */
    public Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            startScan();
        }
    };

    /*****************************
     * <<<<<<<<<<<<<<< 消息处理 >>>>>>>>>>>>>>
     *****************************/
    @Override
    public void registerListenerByPeriod(int frequency, final RequestCallback<Bundle> callback, BroadcastFilter filter) {
        // A null callback is rejected by Util.notNull. Without a network, error 4048 is reported
        // at once and no observer is added.
        Util.notNull(callback, "registerListenerByPeriod");
        if (!WifiConnectivityManager.isNetAvailable(MSmartSDK.getInstance().getAppContext())) {
            callback.onError(new MSmartError(4048));
        } else {
            LogUtils.d("BroadcastManager", "register listener by frequency : callback = " + callback.toString() + " | remaintimes = " +
                    frequency);
            observerManager.addObserver(new PeriodBroadcastObserver(frequency, callback, filter));
        }
    }

    /**
     * No observer is added, so callbacks passed here are never invoked.
     */
    @Override
    public void registerListenerByTimeout(int timeout, final RequestCallback<Bundle> callback, BroadcastFilter filter) {

    }

    @Override
    public void unregisterListener(RequestCallback<Bundle> callback) {
        // A null callback is only logged. Nothing is removed.
        if (callback != null) {
            LogUtils.d("BroadcastManager", "unregister listener : callback = " + callback.toString());
            observerManager.deleteObserver(callback);
        } else {
            LogUtils.w("BroadcastManager", "unregister listener failed : callBack is null");
        }
    }

    @Override
    public void findDeviceImmediately(RequestCallback<Bundle> callback, BroadcastFilter filter) {
        Util.notNull(callback, "findDeviceImmediately");
        // A null filter, or a filter whose keys include "ALL" or an empty key, fails with 1002 and
        // adds no observer.
        if (filter == null) {
            LogUtils.e("BroadcastManager", "findDeviceImmediately failed : filter is null");
            Util.callOnFailure(callback, 1002);
        } else {
            Set<String> keys = filter.getFilterMap().keySet();
            if (keys.contains("ALL") || keys.contains("")) {
                LogUtils.e("BroadcastManager", "findDeviceImmediately failed : filter is invalid");
                Util.callOnFailure(callback, 1002);
            } else {
                LogUtils.d("BroadcastManager", "find device immediately : callback = " + callback.toString());
                observerManager.addObserver(new SingleBroadcastObserver(callback, filter));
            }
        }
    }

    @Override
    public void startScan() {
        LogUtils.d("BroadcastManager", "start send udp to scan device ");
        // Cancelling first keeps at most one round started by this method in flight. The cancelled
        // round's onTaskCancelled stops collection and drops any queued restart.
        stopScan();
        observerManager.startCollect();
        // LAN discovery broadcast frame
        DataBodyNetLanBroadcastRequest request = new DataBodyNetLanBroadcastRequest();
        DataMessageAppliances appliances = new DataMessageAppliances();
        appliances.mMessageType = 146;
        appliances.mDeviceID = Util.getDeviceId(null, null);
        appliances.mDataBody = request;
        // The frame is serialised once per round, and the same bytes are sent on each repetition.
        byte[] broadcastBody = Util.parcel(appliances, true);
        // Completion closes collection and posts to mHandler, which calls startScan again. Rounds
        // therefore loop until stopScan cancels or Wi-Fi disconnects.
        scanSession = taskHelper.submitTask(new SendBroadcastTask(broadcastBody), new AsyncTaskCallback() {
                @Override
                protected void onComplete(Object o) {
                    observerManager.stopCollect();
                    mHandler.sendEmptyMessage(0);
                }

                @Override
                protected void onTaskCancelled() {
                    super.onTaskCancelled();
                    observerManager.stopCollect();
                    // Removing queued messages discards a restart already posted, so cancelling
                    // really ends the loop.
                    mHandler.removeCallbacksAndMessages(null);
                    LogUtils.w("BroadcastManager", "send udp task is cancelled");
                }

                @Override
                protected void onError(int errorCode, String errorMsg, Bundle extraData) {
                    super.onError(errorCode, errorMsg, extraData);
                }
        });

    }
    /**
     * Only the most recent round's session is kept, and it is the one stopScan cancels.
     */
    private AsyncTaskSession scanSession;

    @Override
    public void stopScan() {
        if (scanSession != null) {
            scanSession.cancelTask();
        }
    }


    final class SendBroadcastTask extends CallableTask<Integer, Bundle> {
        private byte[] data;

        public SendBroadcastTask(byte[] data) {
            this.data = data;
        }

        @Override
        public AsyncTaskResult<Bundle> call() {
            try {
                // Channels are created once and reused, but init is called again in every round.
                if (passiveChannel == null) {
                    passiveChannel = new ChannelBroadCast(7083);
                    passiveChannel.setReceiver(passiveReceiver);
                }
                // A failed init of the passive or new channel is only logged. The broadcast still
                // goes ahead.
                int passiveCode = passiveChannel.init("", 0);
                if (passiveCode != 0) {
                    LogUtils.e("create passive channel failed : " + Code.getCodeMessage(4031));
                }

                //newChannel
                if (null == newChannel) {
                    newChannel = new ChannelBroadCast(15000);
                    newChannel.setReceiver(newReceiver);
                }

                if (0 != newChannel.init("", 0)) {
                    LogUtils.e("create new channel failed : " + Code.getCodeMessage(4031));
                }
                if (broadcastChannel == null) {
                    broadcastChannel = new ChannelBroadCast();
                    broadcastChannel.setReceiver(broadcastReceiver);
                }
                // If this init fails, nothing is sent, yet the task still returns a result.
                int code = broadcastChannel.init(broadcastHost, broadcastPort);
                if (code != 0) {
                    LogUtils.e("create send channel failed : " + Code.getCodeMessage(4031));
                } else {
                    // send the discovery broadcast four times at varying intervals
                    if (broadcastChannel != null) {
                        // Sends go out at 0, 400, 1000 and 1800 ms, and a final 400 ms pause
                        // follows. A round therefore lasts about 2200 ms plus init time.
                        broadcastChannel.send(data);
                    }
                    Thread.sleep(400);
                    if (broadcastChannel != null) {
                        broadcastChannel.send(data);
                    }
                    Thread.sleep(600);
                    if (broadcastChannel != null) {
                        broadcastChannel.send(data);
                    }
                    Thread.sleep(800);
                    if (broadcastChannel != null) {
                        broadcastChannel.send(data);
                    }
                    Thread.sleep(400);
                }
                return new AsyncTaskResult<>();
            } catch (InterruptedException e) {
            }
            // An interrupt during a pause ends the round early, with the same empty result as a
            // normal finish.
            return new AsyncTaskResult<>();
        }
    }

}
