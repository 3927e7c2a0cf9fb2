/*
 * Scans for Wi-Fi access points, caches the results and connects to a network, with the radio work
 * done by a WifiConnectivity object. startScan stores a callback, a filter and a retry count, then
 * posts MSG_GET_SCAN_RESULT to a main-looper handler. Each handled message refreshes
 * scanResultCache, decrements remainTimes, re-posts itself while attempts remain, and reports the
 * cached list to the callback. connect and getConnectedScanResult first look in the cache and
 * otherwise fall back to startScan with their own callbacks. Because startScan calls stopScan
 * first, a new scan replaces any running one and only one scan callback is active at a time.
 */
package com.branoro.msmartsdk.common.configure;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.CacheScanResult;
import com.branoro.msmartsdk.common.utils.CacheScanResultMap;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ScanResultFilter;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiConnectivityManager implements IWifiConnectivityManager {

	/**
	 * Set by create and cleared by release; getInstance returns null before create or after
	 * release.
	 */
	private static WifiConnectivityManager sInstance;
	private Context context;
	private WifiConnectivity wifi;
	private CacheScanResultMap scanResultCache;

	public static WifiConnectivityManager getInstance() {
		return sInstance;
	}

	public static boolean create(Context context) {
		if (context == null) {
			return false;
		}
		if (null == sInstance) {
			sInstance = new WifiConnectivityManager(context);
		}
		return true;
	}

	private WifiConnectivityManager(Context context) {
		LogUtils.d("create bind device manager!");
		this.context = context;

		// Built on the main looper, so handleMessage always runs on the main thread, whichever
		// thread posted the message.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_GET_SCAN_RESULT:

					// Removes any duplicate pending fetch. The scanning check ignores a message
					// handled after stopScan has cleared the flag.
					removeMessages(MSG_GET_SCAN_RESULT);
					if (!scanning) {
						break;
					}
					wifi.getScanResult(new RequestCallback<List<ScanResult>>() {

						@Override
						public final void onComplete(List<ScanResult> results) {

							LogUtils.d("start handle scanResult");
							// The cache holds only the latest scan, keyed by BSSID, so a repeated
							// BSSID keeps its last entry.
							scanResultCache.clear();

							if (scanFilter != null) {
								// The filter is applied before caching, so the cache then holds
								// only the matching results, and later cache lookups in connect
								// see only those.
								results = scanFilter.filterResults(results);
							}
							for (ScanResult result : results) {
								CacheScanResult r = new CacheScanResult(
										result);
								scanResultCache.put(result.BSSID, r);
							}

							// With retryTime 5, the first fetch leaves remainTimes at 4 and queues
							// another fetch 5000 ms later; the fifth leaves it at 0 and nothing
							// more is posted. A retryTime of 0 still gives one fetch and then
							// reports -1.
							remainTimes--;

							if (remainTimes > 0) {
								handler.sendEmptyMessageDelayed(
										MSG_GET_SCAN_RESULT,
										GET_SCAN_RESULT_INTERVAL);
							}

							// scanCallback is null once stopScan has run, so a fetch already under
							// way at that point only logs.
							if (scanCallback != null) {
								Bundle bundle = new Bundle();
								bundle.putParcelableArrayList("resultList",
										(ArrayList<ScanResult>) scanResultCache
												.getList());
								bundle.putInt("remainTimes", remainTimes);
								scanCallback.onComplete(bundle);
							} else {
								LogUtils.d("mGetScanResultCallBack is null");
							}

							return;
						}

						@Override
						public final void onError(MSmartError error) {
							// Nothing is re-posted here, so an error ends the polling even though
							// scanning stays true.
							Util.callOnFailure(scanCallback, error);
							return;
						}

					});

					break;
				default:
					break;
				}
			}
		};
		scanResultCache = new CacheScanResultMap();
		wifi = new WifiConnectivity();
	}

	public boolean isWifiEnabled() {

		return wifi.isWifiEnabled();
	}

	public void setWifiEnabled(boolean enabled,
			RequestCallback<Void> callback) {
		wifi.setWifiEnabled(enabled, callback);
	}

	@Override
	public boolean isScanResultEncrypt(ScanResult scanRes) {
		return wifi.isScanResultEncrypt(scanRes);
	}

	public boolean isPasswordConformToTheFormat(ScanResult sr, String pwd) {
		return wifi.isPasswordConformToTheFormat(sr, pwd);
	}

	@Override
	public void startScan(final RequestCallback<Bundle> cb, int retryTime,
			ScanResultFilter filterRules) {
		Util.notNull(cb, "getScanResult callBack");

		// Drops the previous scan's callback and pending fetch before the new settings are stored.
		stopScan();

		remainTimes = retryTime;
		scanFilter = filterRules;
		scanCallback = cb;

		// If Wi-Fi is off, it is switched on first and fetching starts only once that completes; a
		// failure to enable it goes to the scan callback.
		if (!isWifiEnabled()) {
			wifi.setWifiEnabled(true, new RequestCallback<Void>() {
				@Override
				public final void onComplete(Void aVoid) {
					scanning = true;
					handler.sendEmptyMessage(MSG_GET_SCAN_RESULT);
				}

				@Override
				public final void onError(MSmartError tError) {
					scanCallback.onError(tError);
				}
			});
		} else {
			scanning = true;
			handler.sendEmptyMessage(MSG_GET_SCAN_RESULT);
		}
	}

	public void stopScan() {
		LogUtils.d("start stop scan AP");
		clearScanState();
	}

	private void clearScanState() {
		handler.removeCallbacksAndMessages(null);
		scanning = false;
		scanCallback = null;
		remainTimes = 0;
		scanFilter = null;
		LogUtils.d("clean get scanResult info");
	}

	@Override
	public void connect(String ssid, String pwd, String capabilities,
			boolean hidden, RequestCallback<Bundle> callBack) {

		Util.notNull(callBack, "connectAP callBack");
		// A null ssid or pwd fails with 4050, and disabled Wi-Fi fails with 4041, before any scan
		// or connect is tried.
		if (ssid == null || pwd == null) {
			LogUtils.e("connectAP failed : " + Code.getCodeMessage(4050));
			Util.callOnFailure(callBack, 4050);
			return;
		}

		if (!isWifiEnabled()) {
			LogUtils.e("connectAP failed : " + Code.getCodeMessage(4041));
			Util.callOnFailure(callBack, 4041);
			return;
		}

		ScanResultFilter mFilter = new ScanResultFilter();
		mFilter.addRules("SSID", ssid);

		ScanResult priority = null;
		// Unless hidden is set, being already connected to ssid while the cache holds a match
		// returns that result's ssid and capabilities without reconnecting. The returned result is
		// the one Util.getMaxLevel picks.
		if (!hidden && isWifiConnected()) {
			LogUtils.d("no need to reconnect,start compare connectInfo");
			WifiInfo connectInfo = wifi.getConnectInfo();
			HashMap<String, List<String>> rules = mFilter.getRules();
			for (String ruleKey : rules.keySet()) {
				if (ruleKey.equals("BSSID")) {
					List<String> bssidList = rules.get(ruleKey);
					for (String bssid : bssidList) {
						if (bssid.equals(connectInfo.getBSSID())) {
							LogUtils.d("has already connected bssid : " + bssid);
							priority = Util.getMaxLevel(mFilter.filterResults(
									scanResultCache.getList()));
							if (priority != null) {
								Bundle bundle = new Bundle();
								bundle.putString("ssid", priority.SSID);
								bundle.putString("capabilities",
										priority.capabilities);
								callBack.onComplete(bundle);
								return;
							}
							break;
						}
					}
				} else if (ruleKey.equals("SSID")) {
					List<String> ssidList = rules.get(ruleKey);
					for (String s : ssidList) {
						if (s.equals(Util.getSSIDFromWifiInfo(connectInfo))) {
							LogUtils.d("has already connected ssid : " + s);
							priority = Util.getMaxLevel(mFilter.filterResults(
									scanResultCache.getList()));
							if (priority != null) {
								Bundle bundle = new Bundle();
								bundle.putString("ssid", priority.SSID);
								bundle.putString("capabilities",
										priority.capabilities);
								callBack.onComplete(bundle);
								return;
							}
							break;
						}
					}
				}
			}
		}

		// Next, if isWifiConnected fails or no match was found, a valid cache with an entry for
		// ssid connects directly to the entry picked by getMaxLevel.
		if (priority == null && scanResultCache.isCacheValid()) {
			LogUtils.d("connectAP : cache is valid");
			priority = Util.getMaxLevel(mFilter
					.filterResults(scanResultCache.getList()));
			if (priority != null) {
				LogUtils.d("connectAP : find scanResult in cache");
				connectApWithCallback(priority.SSID, pwd, priority.capabilities,
						false, callBack);
				return;
			}
		}

		LogUtils.d("start to find scanResult for connect");
		// Otherwise up to five scans filtered by ssid are run. The first scan with any match stops
		// scanning and connects. If all five find nothing, a non-empty capabilities string leads
		// to a hidden-network connect; otherwise the call fails with 4042.
		startScan(new RequestCallback<Bundle>() {

			@Override
			public final void onComplete(Bundle bundle) {
				List<ScanResult> results = bundle
						.getParcelableArrayList("resultList");
				int remainTimes = bundle.getInt("remainTimes");

				if (results.size() > 0) {
					LogUtils.d("find ap success  times= " + remainTimes);
					stopScan();

					ScanResult priority = Util.getMaxLevel(results);

					connectApWithCallback(priority.SSID, pwd,
							priority.capabilities, false, callBack);
				} else {
					LogUtils.d("find ap failed  times= " + remainTimes);
					if (remainTimes <= 0) {
						stopScan();
						if (!TextUtils.isEmpty(capabilities)) {
							LogUtils.d("start connect hidden AP");
							connectApWithCallback(ssid, pwd, capabilities,
									true, callBack);
						} else {
							Util.callOnFailure(callBack, 4042);
						}
					}
				}

				return;
			}

			@Override
			public final void onError(MSmartError error) {
				// A scan error, including a failure to enable Wi-Fi, still tries a direct
				// non-hidden connect with the caller's values.
				connectApWithCallback(ssid, pwd, capabilities, false, callBack);
			}

		}, 5, mFilter);

	}

	public WifiInfo getConnectWifiInfo() {
		return wifi.getConnectInfo();
	}

	public boolean isWifiConnected() {
		return wifi.isWifiConnected();
	}

	@Override
	public void getConnectedScanResult(final RequestCallback<ScanResult> callback) {
		Util.notNull(callback, "getConnectedScanResult callBack");

		// A null WifiInfo fails at once with 4048.
		WifiInfo wifiInfo = this.getConnectWifiInfo();
		if (wifiInfo == null) {
			LogUtils.e("get connected scanResult failed :"
					+ Code.getCodeMessage(4048));
			Util.callOnFailure(callback, 4048);
			return;
		} else {
			LogUtils.d("start get connected scanResult");
		}

		ScanResultFilter mFilter = new ScanResultFilter();
		mFilter.addRules("BSSID",
				wifiInfo.getBSSID());

		// A valid cache entry with the connected BSSID is returned without scanning.
		if (scanResultCache.isCacheValid()) {
			LogUtils.d("cache valid");
			List<ScanResult> results = mFilter.filterResults(
					scanResultCache.getList());
			if (results.size() > 0) {
				callback.onComplete(results.get(0));
				return;
			}
		}

		// Otherwise a single scan with the BSSID filter is run: empty or missing results fail with
		// 4048, and otherwise the first match is returned.
		startScan(new RequestCallback<Bundle>() {

			@Override
			public final void onComplete(Bundle bundle) {
				List<ScanResult> results = bundle
						.getParcelableArrayList("resultList");

				if (results == null || results.isEmpty()) {
					LogUtils.e("get connected scanResult failed :"
							+ Code.getCodeMessage(4048));
					Util.callOnFailure(callback, 4048);
					return;
				}

				LogUtils.d("get connected scanResult success : "
						+ Util.covertScanResultToString(results.get(0)));
				callback.onComplete(results.get(0));
				return;
			}

			@Override
			public final void onError(MSmartError error) {
				LogUtils.e("get connected scanResult failed :"
						+ error.toString());
				callback.onError(error);
				return;
			}

		}, 1, mFilter);
	}

	private void connectApWithCallback(String ssid, String pwd,
			String capabilities, boolean hidden,
			final RequestCallback<Bundle> callBack) {
		// Forwards both outcomes of wifi.connectAP unchanged to the caller's callback.
		wifi.connectAP(ssid, pwd, capabilities, hidden,
				new RequestCallback<Bundle>() {

					@Override
					public final void onComplete(Bundle data) {

						callBack.onComplete(data);
					}

					@Override
					public final void onError(MSmartError error) {

						callBack.onError(error);
					}

				});
	}

	public void requestMulticastLock() {
		wifi.requestMulticastLock();
	}

	public void releaseMulticastLock() {
		wifi.releaseMulticastLock();
	}

	@Override
	public void release() {
		// reset runs while wifi is still set, because it calls wifi.reset; only after that are
		// wifi and the singleton cleared.
		reset(null);
		wifi = null;
		sInstance = null;
		LogUtils.d("release");

	}

	@Override
	public void reset(RequestCallback<Void> callBack) {
		// clearScanState also drops scanCallback, so a scan under way at reset no longer reports
		// to its caller.
		wifi.reset(null);
		handler.removeCallbacksAndMessages(null);
		clearScanState();
		LogUtils.d("all info has been cleaned");
		Util.callOnSuccess(callBack, null);
		LogUtils.d("reset");
	}

	/**
	 * Returns true only when there is an active network and it reports itself available; a null
	 * context gives false.
	 */
	public static boolean isNetAvailable(Context ct) {
		if (ct == null) {
			return false;
		}
		ConnectivityManager m = (ConnectivityManager) ct
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo n = m.getActiveNetworkInfo();
		return n != null && n.isAvailable();
	}

	private static final int MSG_GET_SCAN_RESULT = 1;

	/**
	 * Delay in milliseconds between repeated scan-result fetches.
	 */
	private static final int GET_SCAN_RESULT_INTERVAL = 5000;

	/**
	 * Scan state shared by startScan, the handler and clearScanState; clearScanState resets all of
	 * it together.
	 */
	RequestCallback<Bundle> scanCallback;
	Handler handler;
	private boolean scanning;
	int remainTimes;
	ScanResultFilter scanFilter;
}
