/*
 * Wraps Android Wi-Fi control for SDK callers: switching Wi-Fi on or off, scanning, connecting to
 * an access point and holding a multicast lock. Each asynchronous operation builds a request that
 * runs on the internal client, then waits on an AtomicBoolean flag that the single wifiReceiver,
 * registered in the constructor, sets from system broadcasts. Parameters, callbacks and flags live
 * in shared fields written by request constructors and read by the receiver and the handles, so
 * only one operation of each kind is tracked at a time. Connect retries work by cancelling: the
 * receiver marks retryPending and cancels requests, and a handle's onCancel starts the connect
 * again. release unregisters the receiver and the EventBus subscription.
 */
package com.branoro.msmartsdk.common.configure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.branoro.msmartsdk.common.event.WifiConnectivityChangeEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import de.greenrobot.event.EventBus;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.network.NetworkMonitor;
import com.branoro.msmartsdk.common.net.network.WifiMonitor;
import com.branoro.msmartsdk.common.net.network.WifiNetworkEventListener;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.common.utils.WifiSecurityType;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 外部使用的WIFI连接操作类。
 * 
 */
public class WifiConnectivity implements IWifiConnectivity {

	private Context appContext;
	private WifiManager wifiManager;
	private ConnectivityManager connectivityManager;
	private WifiManager.MulticastLock multicastLock;
	private boolean hidden;

	private InternalClient client;
	/**
	 * Target state for the pending SetWifiEnabledRequest. The receiver sets wifiStateChanged only
	 * when the final Wi-Fi state equals this value.
	 */
	private boolean wifiEnableTarget;
	/**
	 * Connect attempts restarted so far for the current SSID. Both retry paths in the receiver
	 * stop at 2, and every end of a connect resets it to 0.
	 */
	private int retryCount;
	/**
	 * Connect parameters shared by the running ConnectApRequest, the receiver's SSID check and the
	 * onCancel restart. They are written when a ConnectApRequest is constructed and set back to
	 * null when a connect ends.
	 */
	String ssid;
	String password;
	String capabilities;
	/**
	 * Caller callbacks saved by the request constructors. The handles and the receiver report
	 * through these fields, not through the callback passed to the method, so a newer request of
	 * the same kind replaces the earlier one.
	 */
	RequestCallback<List<ScanResult>> scanCallback;
	RequestCallback<Bundle> connectCallback;
	RequestCallback<Void> setEnabledCallback;

	/**
	 * Filled by the receiver from WifiManager.getScanResults while a scan is running, and sent to
	 * the caller when ScanRequest sees scanDone.
	 */
	private ArrayList<ScanResult> scanResults = new ArrayList<ScanResult>();
	/**
	 * scanning marks a scan in progress so the receiver only collects results that were asked for.
	 * scanDone is the flag ScanRequest waits on.
	 */
	AtomicBoolean scanning = new AtomicBoolean();
	AtomicBoolean scanDone = new AtomicBoolean();
	/**
	 * connecting is true from the start of ConnectApRequest.runRequest until the connect ends.
	 * connected is the flag that request waits on, and the receiver sets it once the joined SSID
	 * matches.
	 */
	private AtomicBoolean connecting = new AtomicBoolean();
	private AtomicBoolean connected = new AtomicBoolean();
	/**
	 * wifiSwitching marks a pending SetWifiEnabledRequest. wifiStateChanged is the flag it waits
	 * on.
	 */
	AtomicBoolean wifiSwitching = new AtomicBoolean();
	AtomicBoolean wifiStateChanged = new AtomicBoolean();
	/**
	 * Set by the receiver just before it cancels requests to force a reconnect. Whichever handle's
	 * onCancel sees it clears it and calls startConnect again.
	 */
	AtomicBoolean retryPending = new AtomicBoolean();

	public WifiConnectivity() {
		// An app context is required. Without it the constructor throws before registering
		// anything, so the instance is never partly wired.
		this.appContext = MSmartSDK.getInstance().getAppContext();

		if (this.appContext == null) {
			throw new NullPointerException("MSmartSDK is not initialize");
		} else {
			// Greenrobot EventBus 2 only accepts a subscriber that has an onEvent method, which
			// the empty onEventMainThread handler provides.
			EventBus.getDefault().register(this);

			this.connectivityManager = (ConnectivityManager) this.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			this.client = new InternalClient(true);
			this.wifiManager = (WifiManager) this.appContext.getSystemService(Context.WIFI_SERVICE);

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			// Field initializers run before this body, so setting this after the false initializer
			// takes effect. The first connectivity broadcast after registering is then swallowed
			// instead of being posted as a change event.
			this.connectivityPending = true;
			// wifiReceiver is a field initializer, so it already exists here. From now on all five
			// broadcast actions reach it until release unregisters it.
			this.appContext.registerReceiver(this.wifiReceiver, intentFilter);
		}
	}

	public boolean isWifiEnabled() {
		return this.wifiManager.isWifiEnabled();
	}

	/**
	 * Returns null unless Wi-Fi is both enabled and the active network is a connected Wi-Fi
	 * network.
	 */
	public WifiInfo getConnectInfo() {
		boolean isEnable = isWifiEnabled();
		if (isEnable && isWifiConnected()) {
			return this.wifiManager.getConnectionInfo();
		}
		return null;
	}

	/**
	 * Empty subscriber. It only gives the EventBus registration in the constructor a method for
	 * the event this class posts.
	 */
	@Deprecated
	public void onEventMainThread(WifiConnectivityChangeEvent event) {

	}

	/**
	 * Checks preconditions on the caller's thread. A null ssid or password fails with 4050, and
	 * Wi-Fi being off fails with 4041. Only then is a request queued.
	 */
	public void connectAP(String ssid, String password, String capabilities, boolean hiddenSSID, RequestCallback<Bundle> callback) {
		Util.notNull(callback, "getScanResult: callBack");

		if (ssid != null && password != null) {
			boolean isEnable = isWifiEnabled();
			if (!isEnable) {
				LogUtils.e("connect ap failed : " + Code.getCodeMessage(4041));
				Util.callOnFailure(callback, 4041);
				return;
			}

			startConnect(ssid, password, capabilities, hiddenSSID, callback);
		} else {
			LogUtils.e("connect ap failed : " + Code.getCodeMessage(4050));
			Util.callOnFailure(callback, 4050);
			return;
		}
	}

	/**
	 * Also reached from onCancel when a retry is pending. In that case the stored ssid, password,
	 * capabilities and hidden values are passed back in, and a new ConnectApRequest writes them to
	 * the shared fields again.
	 */
	void startConnect(String ssid, String password, String capabilities, boolean hiddenSSID, RequestCallback<Bundle> callback) {
		LogUtils.i("");
		InternalAsyncHandle handle = new InternalAsyncHandle() {

			@Override
			public void onCancel() {
				super.onCancel();
				LogUtils.w("connect ap task cancelled ");
				// A cancel caused by the receiver's retry path restarts the connect instead of
				// ending it. Any other cancel, such as from reset or after the retry limit, clears
				// the connect state so the next connectAP starts with retryCount 0.
				if (retryPending.get()) {
					retryPending.set(false);
					LogUtils.i("WifiConnectivity", "isRetryConnect is true");
					startConnect(WifiConnectivity.this.ssid, WifiConnectivity.this.password, WifiConnectivity.this.capabilities, hidden, connectCallback);
				} else {
					connecting.set(false);
					connected.set(false);
					retryCount = 0;
					WifiConnectivity.this.ssid = null;
					WifiConnectivity.this.capabilities = null;
					WifiConnectivity.this.password = null;
					LogUtils.d("clean connect ap info");
				}
			}

			@Override
			public void onSuccess(Bundle data) {
				LogUtils.v("connect ap task success ");
				Util.callOnSuccess(connectCallback, data);
			}

			@Override
			public void onFailure(Bundle data) {
				// ConnectApRequest stores an MSmartError under Code.BUNDLE_KEY_ERROR before
				// calling callOnFailed; the handle reads it back from there.
				MSmartError error = (MSmartError) data.getSerializable(Code.BUNDLE_KEY_ERROR);
				LogUtils.e("connect ap task failed :  " + error.toString());
				Util.callOnFailure(connectCallback, error);
			}

		};

		ConnectApRequest connectApRequest = new ConnectApRequest(handle, ssid, password, capabilities, hiddenSSID, callback);
		this.client.execute(this.appContext, connectApRequest);
	}

	/**
	 * Fails at once with 4041 if Wi-Fi is off. Otherwise ScanRequest stores the callback in
	 * scanCallback and runs the scan.
	 */
	public void getScanResult(RequestCallback<List<ScanResult>> callback) {
		Util.notNull(callback, "getScanResult: callBack");

		boolean isEnable = isWifiEnabled();
		if (!isEnable) {
			LogUtils.e("connect ap failed : " + Code.getCodeMessage(4041));
			Util.callOnFailure(callback, 4041);
			return;
		}

		InternalAsyncHandle handle = new InternalAsyncHandle() {

			@Override
			public void onCancel() {
				super.onCancel();
				LogUtils.w("get scan result task cancelled ");
				// A connect retry can be pending while a scan is being cancelled. The stored
				// parameters are then used to restart the connect, with hidden passed as false,
				// before the scan flags are cleared.
				if (retryPending.get() && ssid != null) {
					retryPending.set(false);
					LogUtils.i("WifiConnectivity", "isRetryConnect is true");
					startConnect(ssid, password, capabilities, false, connectCallback);
				}
				scanning.set(false);
				scanDone.set(false);
				LogUtils.d("clean get scan info");
			}

			@Override
			public void onSuccess(Bundle data) {
				LogUtils.v("get scan result success ");
				// The key "resultList" matches the one ScanRequest uses for both the fresh and the
				// fallback result lists.
				ArrayList<ScanResult> value = data.getParcelableArrayList("resultList");
				Util.callOnSuccess(scanCallback, value);
			}

			@Override
			public void onFailure(Bundle data) {
				MSmartError error = (MSmartError) data.getSerializable(Code.BUNDLE_KEY_ERROR);
				LogUtils.e("get scan result task failed :  " + error.toString());
				Util.callOnFailure(scanCallback, error);
			}

		};

		ScanRequest scanRequest = new ScanRequest(handle, callback);
		this.client.execute(this.appContext, scanRequest);
	}

	/**
	 * No request is made when Wi-Fi is already in the requested state. For example, enabled=true
	 * with Wi-Fi on succeeds at once.
	 */
	public void setWifiEnabled(boolean enabled, RequestCallback<Void> callback) {
		Util.notNull(callback, "set wifi enabled : callBack");

		boolean isEnable = enabled == isWifiEnabled();
		if (isEnable) {
			Util.callOnSuccess(callback, null);
			return;
		}

		InternalAsyncHandle handle = new InternalAsyncHandle() {

			@Override
			public void onCancel() {
				super.onCancel();
				LogUtils.w("set wifi enable task cancelled ");
				// As with the scan handle, a pending connect retry is restarted here with hidden
				// false. Then the switching flags are cleared, whether or not a retry started.
				if (retryPending.get() && ssid != null) {
					retryPending.set(false);
					LogUtils.i("WifiConnectivity", "isRetryConnect is true");
					startConnect(ssid, password, capabilities, false, connectCallback);
				}
				wifiSwitching.set(false);
				wifiStateChanged.set(false);
				LogUtils.d("clean change wifi state info");
			}

			@Override
			public void onSuccess(Bundle data) {
				LogUtils.v("set wifi enable success ");
				Util.callOnSuccess(setEnabledCallback, null);
			}

			@Override
			public void onFailure(Bundle data) {
				MSmartError error = (MSmartError) data.getSerializable(Code.BUNDLE_KEY_ERROR);
				LogUtils.e("set wifi enable task failed :  " + error.toString());
				Util.callOnFailure(setEnabledCallback, error);
			}

		};

		SetWifiEnabledRequest setWifiEnabledRequest = new SetWifiEnabledRequest(handle, callback, enabled);
		this.client.execute(this.appContext, setWifiEnabledRequest);
	}

	/**
	 * Only WPA and WEP count as encrypted. A null scan result or any other security type gives
	 * false.
	 */
	public boolean isScanResultEncrypt(ScanResult scanResult) {
		boolean isEncrypt = false;
		if (scanResult != null) {
			WifiSecurityType type = WifiSecurityType.getScanResultSecurity(scanResult);
			if (type.equals(WifiSecurityType.WPA) || type.equals(WifiSecurityType.WEP)) {
				isEncrypt = true;
			}
		}
		return isEncrypt;
	}

	/**
	 * Returns false for a null argument. WPA needs at least 8 characters, so "abc12345" passes and
	 * "abc1234" fails.
	 */
	public boolean isPasswordConformToTheFormat(ScanResult scanResult, String password) {
		if (scanResult == null || password == null) {
			return false;
		}

		boolean isCorrect = true;
		WifiSecurityType type = WifiSecurityType.getScanResultSecurity(scanResult);
		switch (type) {
		case WPA:
			if (password.length() < 8) {
				isCorrect = false;
			}
			break;
		case WEP:
			// Because && binds tighter than ||, length 5 needs alphanumerics and length 10 needs
			// hex digits. Lengths 13 and 26 pass on length alone.
			if (password.matches("^[0-9a-zA-Z]+$") && password.length() == 5 || password.length() == 13 ||
					password.matches("^[0-9A-Fa-f]+$") && password.length() == 10 || password.length() == 26) {
			} else {
				isCorrect = false;
			}
			break;
		default:
			isCorrect = password.equalsIgnoreCase("");
			break;
		}
		return isCorrect;
	}

	/**
	 * True only when Wi-Fi is enabled and the active network is of type Wi-Fi and connected.
	 * Mobile data being active gives false.
	 */
	public boolean isWifiConnected() {
		boolean isConnected = false;
		boolean isEnable = isWifiEnabled();
		if (isEnable) {
			NetworkInfo info = this.connectivityManager.getActiveNetworkInfo();
			if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				if (info.isConnected()) {
					isConnected = true;
				}
			}
		}
		return isConnected;
	}

	public void requestMulticastLock() {
		// The lock is created once and reused. MulticastLock is reference counted by default, so
		// releasing before acquiring again keeps a single hold however often this is called.
		if (multicastLock == null) {
			multicastLock = wifiManager.createMulticastLock("WifiConnectivity_Lock");
		} else {
			try {
				// release throws a RuntimeException when the lock is not held, for example after
				// releaseMulticastLock. It is logged and ignored so the acquire below still runs.
				multicastLock.release();
			} catch (RuntimeException e) {
				LogUtils.e("WifiConnectivity", "request multicast lock");
			}
		}
		multicastLock.acquire();
	}

	public void releaseMulticastLock() {
		if (multicastLock != null) {
			try {
				multicastLock.release();
			} catch (RuntimeException e) {
				LogUtils.e("WifiConnectivity", "release multicast lock");
			}
		}
	}

	/**
	 * Ends the instance: the receiver is unregistered, all queued requests are cancelled through
	 * reset, the EventBus subscription is removed and the client is released. The object should
	 * not be used afterwards.
	 */
	public void release() {
		if (this.wifiReceiver != null) {
			this.appContext.unregisterReceiver(this.wifiReceiver);
		}
		reset(null);
		EventBus.getDefault().unregister(this);
		this.connectivityManager = null;
		this.client.release();
		LogUtils.d(" release onSuccess");
	}

	public void reset(RequestCallback<Void> callback) {
		// Cancelling runs each request handle's onCancel, so a pending connect retry can still
		// restart from there.
		this.client.cancelAllRequests();
		Util.callOnSuccess(callback, null);
	}

	// ***********************************************系统广播*****************************************//
	private boolean connectivityPending = false;
	/**
	 * The one receiver that turns system broadcasts into the flags and failures the requests wait
	 * on. Each branch checks the matching in-progress flag first, so broadcasts outside an
	 * operation have no effect beyond logging and the connectivity event.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// Results are only taken while a ScanRequest is running. Setting scanDone ends
				// that request's wait, even when getScanResults returned null.
				if (WifiConnectivity.this.scanning.get()) {
					LogUtils.d(" start handle scan result ");
					WifiConnectivity.this.scanResults = (ArrayList<ScanResult>) WifiConnectivity.this.wifiManager.getScanResults();
					if (WifiConnectivity.this.scanResults != null) {
						for (ScanResult scanResult : scanResults) {
							LogUtils.d("get scan result : "+Util.covertScanResultToString(scanResult));
						}
					} else {
						LogUtils.e("Scan result is null!");
					}
					WifiConnectivity.this.scanDone.set(true);
				}
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Skips the first delivery after registration, set up in the constructor. Every
				// later broadcast posts a change event whose value is the inverse of the
				// noConnectivity extra.
				if (connectivityPending) {
					connectivityPending = false;
				} else {
					boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
					EventBus.getDefault().post(new WifiConnectivityChangeEvent(!noConnectivity));
				}

				boolean isWifiConnected = isWifiConnected();
				if (isWifiConnected) {
					LogUtils.i("WIFI connected");
					if (WifiConnectivity.this.connecting.get()) {

						WifiInfo info = WifiConnectivity.this.getConnectInfo();

						LogUtils.d("is connect to :" + (info == null ? "invalid!" : info.getSSID()));

						// During a connect, joining any other network or getting no connection
						// info counts as a miss. With retryCount at 0 and then 1, two misses each
						// trigger a retry; the third miss, at count 2, fails with 4047 and cancels
						// without a retry pending.
						if (info == null || !Util.getSSIDFromWifiInfo(info).equals(WifiConnectivity.this.ssid)) {
							if (WifiConnectivity.this.retryCount >= 2) {
								LogUtils.e("connect ap retry but failed : " + Code.getCodeMessage(4047));
								retryPending.set(false);
								client.cancelRequests(appContext);
								Util.callOnFailure(connectCallback, 4047);
							} else {
								retryPending.set(true);
								retryCount++;
								LogUtils.d("start retry to connect :" + (ssid == null ? "null" : ssid)
										+ "\npassword = " + (password == null ? "null" : "******")
										+ "\ntimes = " + retryCount);
								// Cancelling with retryPending set hands control to the handle's
								// onCancel, which restarts the connect with the stored parameters.
								client.cancelRequests(appContext);
							}
						} else {
							LogUtils.d("connect ap success ssid = " + WifiConnectivity.this.ssid);
							WifiConnectivity.this.connecting.set(false);
							// Setting connected ends ConnectApRequest's wait, and that request
							// then reports success.
							WifiConnectivity.this.connected.set(true);
						}
					}
				}
			} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// A missing extra defaults to a transitional state, which the check below ignores,
				// as it does ENABLING. Only final states such as ENABLED or DISABLED are acted on.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
				LogUtils.d("WifiConnectivity", "WIFI_STATE_CHANGED_ACTION : " + intent.getExtras().toString());
				if (wifiState != WifiManager.WIFI_STATE_DISABLING && wifiState != WifiManager.WIFI_STATE_ENABLING) {
					boolean isEnable = wifiState == WifiManager.WIFI_STATE_ENABLED;
					LogUtils.d("wifi state changed : isWifiEnable = " + isEnable);
					if (WifiConnectivity.this.wifiSwitching.get() && WifiConnectivity.this.wifiEnableTarget == isEnable) {
						WifiConnectivity.this.wifiStateChanged.set(true);
					}
					// Wi-Fi being turned off fails any running scan or connect with 4041 and
					// cancels requests. retryPending is not set here, so the connect handle clears
					// its state instead of retrying.
					if (!isEnable) {
						if (WifiConnectivity.this.scanning.get()) {
							LogUtils.e("scan interrupt by wifi disabled");
							Util.callOnFailure(WifiConnectivity.this.scanCallback, 4041);
							client.cancelRequests(appContext);
						}
						if (WifiConnectivity.this.connecting.get()) {
							LogUtils.e("connect ap interrupt by wifi disabled");
							Util.callOnFailure(WifiConnectivity.this.connectCallback, 4041);
							client.cancelRequests(appContext);
						}
					}
				}
			} else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				LogUtils.i("WifiConnectivity", "connect get warming : SUPPLICANT_STATE_CHANGED_ACTION : " + state.toString());
				// Only supplicant errors that happen during a connect are handled. The state
				// decides whether the attempt is retried or treated as final.
				if (SupplicantState.isValidState(state) && intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR) && connecting.get()) {
					LogUtils.w("WifiConnectivity", "connect get warming : EXTRA_SUPPLICANT_ERROR");
					boolean isCanRetry = false;
					switch (state) {
					case DISCONNECTED:
					case INTERFACE_DISABLED:
					case INACTIVE:
					case SCANNING:
					case DORMANT:
					case COMPLETED:
						isCanRetry = false;
						break;

					// Errors during handshake, authentication or association are treated as
					// temporary. They share retryCount and the limit of 2 with the SSID-mismatch
					// path above.
					case FOUR_WAY_HANDSHAKE:
					case GROUP_HANDSHAKE:
					case AUTHENTICATING:
					case ASSOCIATING:
					case ASSOCIATED:
						isCanRetry = true;
						break;
					default:
						LogUtils.e("WifiConnectivity", "Unknown supplicant state");
						break;
					}

					if (isCanRetry) {
						LogUtils.e("WifiConnectivity", "SUPPLICANT_ERROR: " + state.toString() + " failed ,reconnect");
						if (retryCount >= 2) {
							LogUtils.e("connect ap retry but failed : " + Code.getCodeMessage(4047));
							retryPending.set(false);
							client.cancelRequests(appContext);
							Util.callOnFailure(connectCallback, 4047);
						} else {
							retryPending.set(true);
							retryCount++;
							LogUtils.d("start retry to connect :" + (ssid == null ? "null" : ssid)
									+ "\npassword = " + (password == null ? "null" : "******")
									+ "\ntimes = " + retryCount);
							client.cancelRequests(appContext);
						}
					} else {
						LogUtils.e("WifiConnectivity", "SUPPLICANT_ERROR: other situation: " + state.name() + "   bundle : " + intent.getExtras().toString());
						// In a non-retry state, an authentication error, or an error extra with no
						// value, is taken as a wrong password. The caller gets 4044, the callback
						// is cleared right after, and requests are cancelled.
						boolean isWrongPassword = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING) == WifiManager.ERROR_AUTHENTICATING;
						if (isWrongPassword) {
							LogUtils.e("SUPPLICANT_ERROR: connect password is invalid ! :" + intent.toString());
							Util.callOnFailure(connectCallback, 4044);
							connectCallback = null;
							client.cancelRequests(appContext);
						}
					}

				}
			}
		}
	};

	// ***********************************************子线程运行对象*****************************************//
	/* 连接AP线程 */
	final class ConnectApRequest extends InternalRequest {

		/**
		 * Runs when the request is created, not when it runs, so the shared connect fields are
		 * overwritten at once. This happens both for a new connectAP and for each retry.
		 */
		public ConnectApRequest(InternalHandleInterface handleInterface, String ssid, String password, String capabilities, boolean hiddenSSID, RequestCallback<Bundle> callback) {
			super(handleInterface);
			WifiConnectivity.this.connected.set(false);
			WifiConnectivity.this.ssid = ssid;
			WifiConnectivity.this.password = password;
			WifiConnectivity.this.capabilities = capabilities;
			WifiConnectivity.this.hidden = hiddenSSID;
			WifiConnectivity.this.connectCallback = callback;

			LogUtils.i("create connect ap task : scanResult = " + ssid + "\npassword=" + (password == null ? "null" : "******"));
		}

		@Override
		protected void runRequest() throws Throwable {

			// connecting is set before anything else so the receiver's SSID and supplicant checks
			// apply from the start of the attempt.
			WifiConnectivity.this.connecting.set(true);
			whetherCancelRequest();

			WifiMonitor.SecurityType securityType = null;
			NetworkMonitor.getInstance().startMonitoring(appContext);
			// The security type comes from the capabilities string. The password is handed to the
			// monitor under the key "password" in extras.
			securityType = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(capabilities);

			NetworkMonitor.getInstance().registerWifiNetworkEventListener(networkListener);

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			appContext.registerReceiver(supplicantReceiver, intentFilter);

			Bundle extras = new Bundle();
			extras.putString("password", password);

			LogUtils.i("------>mPrepareToConnectSSID=" + ssid + ",mPrepareToConnectPassword=" + (password == null ? "null" : "******"));

			int connectWifiAccessPoint;

			connectWifiAccessPoint = NetworkMonitor.getInstance().getWifiMonitor().connectWifiAccessPoint(ssid, securityType, extras);

			whetherCancelRequest();
			// A return of -1 from connectWifiAccessPoint fails at once with 4043, without waiting,
			// and clears the shared connect state.
			if (connectWifiAccessPoint == -1) {
				LogUtils.e("connect ap failed : " + Code.getCodeMessage(4043));
				Bundle bundle = new Bundle();
				bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4043));
				this.callOnFailed(bundle);
				WifiConnectivity.this.connecting.set(false);
				WifiConnectivity.this.connected.set(false);
				WifiConnectivity.this.retryCount = 0;
				WifiConnectivity.this.ssid = null;
				WifiConnectivity.this.capabilities = null;
				WifiConnectivity.this.password = null;
				LogUtils.d("clean connect ap info");
			} else {

				whetherCancelRequest();
				// Waits up to 30000 ms for the receiver to set connected. The flag is then read to
				// choose between success and a 4047 timeout failure.
				waitForNextMove(WifiConnectivity.this.connected, 30000);
				try {
					// supplicantReceiver may already have unregistered itself after a DISCONNECTED
					// error. The IllegalArgumentException from a second unregister is therefore
					// expected and only logged.
					appContext.unregisterReceiver(supplicantReceiver);
				} catch (IllegalArgumentException e) {
					LogUtils.d("supplicant receiver already unregistered");
				}
				NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(networkListener);

				if (WifiConnectivity.this.connected.get()) {
					LogUtils.i("connect success : " + WifiConnectivity.this.ssid);
					// The bundle is built before the fields are cleared, so the caller receives
					// the SSID and capabilities that were joined.
					Bundle bundle = new Bundle();
					bundle.putString("ssid", WifiConnectivity.this.ssid);
					bundle.putString("capabilities", WifiConnectivity.this.capabilities);
					this.callOnSuccess(bundle);
					WifiConnectivity.this.connecting.set(false);
					WifiConnectivity.this.connected.set(false);
					WifiConnectivity.this.retryCount = 0;
					WifiConnectivity.this.ssid = null;
					WifiConnectivity.this.capabilities = null;
					WifiConnectivity.this.password = null;
					LogUtils.d("clean connect ap info");
				} else {
					LogUtils.e("connect ap timeout: " + WifiConnectivity.this.ssid);
					Bundle bundle = new Bundle();
					bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4047));
					this.callOnFailed(bundle);
					WifiConnectivity.this.connecting.set(false);
					WifiConnectivity.this.connected.set(false);
					WifiConnectivity.this.retryCount = 0;
					WifiConnectivity.this.ssid = null;
					WifiConnectivity.this.capabilities = null;
					WifiConnectivity.this.password = null;
					LogUtils.d("clean connect ap info");
				}
			}
		}

		/**
		 * Only ends this request's own listeners after a DISCONNECTED state with an error extra.
		 * Failure reporting and retries are left to wifiReceiver.
		 */
		BroadcastReceiver supplicantReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
					SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
					if (SupplicantState.DISCONNECTED == state && intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR)) {
						int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
						if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
							appContext.unregisterReceiver(supplicantReceiver);
							NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(networkListener);
							LogUtils.i("Wrong password.........................");
						} else {
							appContext.unregisterReceiver(supplicantReceiver);
							NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(networkListener);
							LogUtils.i("Connect failed........................." + supplicantError);
						}
					}
				}
			}
		};

		/**
		 * Logs connect and disconnect events from NetworkMonitor while the request waits. The
		 * connect result itself comes from wifiReceiver.
		 */
		private WifiNetworkEventListener networkListener = new WifiNetworkEventListener() {

			@Override
			public void onWifiDisconnected(WifiInfo wifiInfo) {
				LogUtils.i("Wifi disconnected........");
			}

			@Override
			public void onWifiConnected(WifiInfo wifiInfo) {
				if (wifiInfo != null) {
					LogUtils.i("Wifi connected: " + wifiInfo.getSSID());
				}
			}
		};

	}

	/* 扫描线程 */
	final class ScanRequest extends InternalRequest {

		/**
		 * Clears results left from an earlier scan and stores the callback that the handle reports
		 * through.
		 */
		public ScanRequest(InternalHandleInterface handleInterface, RequestCallback<List<ScanResult>> callback) {
			super(handleInterface);
			WifiConnectivity.this.scanResults = new ArrayList<ScanResult>();
			WifiConnectivity.this.scanCallback = callback;
		}

		@Override
		protected void runRequest() throws Throwable {
			// scanning must be true before startScan, or the receiver would ignore the results
			// broadcast.
			WifiConnectivity.this.scanning.set(true);
			whetherCancelRequest();
			WifiConnectivity.this.wifiManager.startScan();
			whetherCancelRequest();
			LogUtils.d("start scan");
			// Waits up to 15000 ms for the receiver to set scanDone after collecting results.
			waitForNextMove(WifiConnectivity.this.scanDone, 15000);
			if (WifiConnectivity.this.scanDone.get()) {
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("resultList", WifiConnectivity.this.scanResults);
				this.callOnSuccess(bundle);
				WifiConnectivity.this.scanning.set(false);
				WifiConnectivity.this.scanDone.set(false);
				LogUtils.d("clean get scan info");
			} else {
				// If the broadcast did not arrive in time, the scan results WifiManager already
				// holds are used. They count as success when the list is not empty.
				List<ScanResult> value = WifiConnectivity.this.wifiManager.getScanResults();
				if (value != null && !value.isEmpty()) {
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("resultList", new ArrayList<ScanResult>(value));
					this.callOnSuccess(bundle);
					WifiConnectivity.this.scanning.set(false);
					WifiConnectivity.this.scanDone.set(false);
					LogUtils.d("clean get scan info");
				} else {
					// Both branches fail the same way with 4046. On API 23 and later the log names
					// a missing permission as the likely cause of the empty list.
					if (Build.VERSION.SDK_INT >= 23) {
						LogUtils.i("Android 6.0,no permission to get scan result!");
						Bundle bundle = new Bundle();
						bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4046));
						this.callOnFailed(bundle);
						WifiConnectivity.this.scanning.set(false);
						WifiConnectivity.this.scanDone.set(false);
						LogUtils.d("clean get scan info");
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4046));
						this.callOnFailed(bundle);
						WifiConnectivity.this.scanning.set(false);
						WifiConnectivity.this.scanDone.set(false);
						LogUtils.d("clean get scan info");
					}

				}
			}
		}

	}

	/* 设置WIFI状态 */
	final class SetWifiEnabledRequest extends InternalRequest {

		/**
		 * The target is stored at construction, so the receiver compares against the newest
		 * request's value.
		 */
		public SetWifiEnabledRequest(InternalHandleInterface handleInterface, RequestCallback<Void> callback, boolean enabled) {
			super(handleInterface);
			WifiConnectivity.this.setEnabledCallback = callback;
			WifiConnectivity.this.wifiEnableTarget = enabled;
		}

		@Override
		protected void runRequest() throws Throwable {
			WifiConnectivity.this.wifiSwitching.set(true);
			whetherCancelRequest();
			// Asks the system to switch and then waits up to 30000 ms for the receiver to see the
			// target state. If it is not reached, the request fails with 4049.
			WifiConnectivity.this.wifiManager.setWifiEnabled(WifiConnectivity.this.wifiEnableTarget);
			LogUtils.d("start set wifi enabled:" + WifiConnectivity.this.wifiEnableTarget);
			whetherCancelRequest();
			waitForNextMove(WifiConnectivity.this.wifiStateChanged, 30000);
			if (WifiConnectivity.this.wifiStateChanged.get()) {
				this.callOnSuccess(null);
				WifiConnectivity.this.wifiSwitching.set(false);
				WifiConnectivity.this.wifiStateChanged.set(false);
				LogUtils.d("clean change wifi state info");
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(4049));
				this.callOnFailed(bundle);
				WifiConnectivity.this.wifiSwitching.set(false);
				WifiConnectivity.this.wifiStateChanged.set(false);
				LogUtils.d("clean change wifi state info");
			}
		}
	}
}
