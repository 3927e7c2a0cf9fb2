/*
 * Drives a firmware upgrade of a device's Wi-Fi module over the local network, reporting each step
 * to a MSmartStatusNotifyListener as a numeric code plus a status string under MAP_KEY. connectAP
 * joins the module's access point and stores ssid. isDesignatedVersion then scans broadcasts for
 * the device with that SSID, keeps it in device and fills firmwareVersion from a TCP version
 * query. startUpdate reads device and firmwareVersion, so it must come last. It serves the
 * firmware through TftpServer on a background thread while sending the upgrade command over TCP.
 */
package com.branoro.msmartsdk.middleware.device.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.datas.DataBodyNetLanWifiFirmwareUpgradeRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetLanWifiFirmwareUpgradeResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareVersionRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareVersionResponse;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UpdateManager {
	/**
	 * Sixty seconds, used both as the UDP receive timeout while waiting for the module's first
	 * TFTP packet and as the TCP timeout for the upgrade command.
	 */
	public static final int UPGRADE_FIRMWARE_TIMEOUT = 60*1000;
	public static final String INTENT_TFTP_INFO = "tftp_info";
	public static final String INTENT_VERSIONID = "versionInfo";
	public static final String TAG = "TFTP.UpdateManager";
	public static final String MAP_KEY = "status";
	/**
	 * Passphrase that connectAP passes, with "WPA", on every attempt to join the module's access
	 * point.
	 */
	public static final String DEFAULT_MIDEA_PASSWORD = "12345678";

	/**
	 * Asset layout: two firmware slots, 0/ and 1/, each holding ota_appliances.bin;
	 * copyFirmwareFiles writes the same layout under the SD card directory.
	 */
	private final String  assetDir = "update/";

	private final String firstFirmwareDir = "0/";

	private final String secondFirmwareDir = "1/";

	private final String firmwareFileName = "ota_appliances.bin";
	private WifiManager wifiManager = null;
    /**
     * Set by the scan callback in isDesignatedVersion and read by startUpdate for the IP, port and
     * message header fields.
     */
    DataDevice device;
	String ssid;
	DataDeviceWifiFirmwareVersion firmwareVersion = new DataDeviceWifiFirmwareVersion();
	private DataDeviceWifiFirmwareVersion cachedFirmwareVersion = null;
	/**
	 * Local UDP port that startUpdate binds; if the bind fails, the listener gets 4094 and no
	 * upgrade command is sent.
	 */
	public static final int TFTP_SERVER_PORT = 6999;

	//发送数据的超时时间
	final int sendTimeoutMs =5000;

	private ConnectivityManager connectivityManager;

	/**
	 * Kept so that a repeated isDesignatedVersion call can unregister the earlier scan listener
	 * before registering a new one.
	 */
	RequestCallback<Bundle> scanCallback;

	/**
	 * Fetches the Wi-Fi and connectivity services from the MSmartSDK application context, so that
	 * context has to be available when this object is built.
	 */
	public UpdateManager(){
		wifiManager = (WifiManager) MSmartSDK.getInstance().getAppContext().getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager)MSmartSDK.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public void connectAP(final String s, final MSmartStatusNotifyListener listener){
		// Stored for isDesignatedVersion, which matches scanned devices against this SSID.
		this.ssid = s;
		LogUtils.i(TAG, "isWifiConnected :  " + s);
		NetworkInfo.State netState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		int wifi_state = wifiManager.getWifiState();
		boolean isConnected = false;
		if(netState == NetworkInfo.State.CONNECTED) {
			LogUtils.i(TAG, "netState equals CONNECTED");
		}
		// Quotes are stripped on both sides because Android reports SSIDs wrapped in double
		// quotes. For example, "\"AC_01\"" and AC_01 both become AC_01 and compare equal.
		if(netState == NetworkInfo.State.CONNECTED && wifi_state == WifiManager.WIFI_STATE_ENABLED
				&& s.replace("\"", "").equals(wifiManager.getConnectionInfo().getSSID().replace("\"", ""))){
			isConnected = true;
			LogUtils.i(TAG, "Wifi enabled: " + wifiManager.getConnectionInfo().getSSID());
		}else{
			LogUtils.i(TAG, "current wifi: " + wifiManager.getConnectionInfo().getSSID() + " network state: "+ netState +" wifi state: " + wifi_state);
		}		
		// Already on the module's network: 4096 is reported immediately without reconnecting.
		if (isConnected) {
			LogUtils.d(TAG, "isWifiConnected");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(MAP_KEY, "模块wifi已经连接");
			listener.onNotify(4096, map);
		} else {
			LogUtils.d(TAG, "connectAP");

			// Connects asynchronously. 4096 is reported on success and 4097 on failure.
			WifiConnectivityManager.getInstance().connect(ssid, DEFAULT_MIDEA_PASSWORD, "WPA", true, new RequestCallback<Bundle>() {
				@Override
				public void onComplete(Bundle data) {
					LogUtils.d(TAG, "connect router ap success : " + data.getString("ssid"));

					Map<String, Object> map = new HashMap<String, Object>();
					map.put(MAP_KEY, "模块wifi连接成功");
					listener.onNotify(4096, map);
				}

				@Override
				public void onError(MSmartError error) {
					LogUtils.e(TAG, "connect router ap failed :"+error.toString());

					Map<String, Object> map = new HashMap<String, Object>();
					map.put(MAP_KEY, "模块wifi连接失败");
					listener.onNotify(4097, map);
				}
			});
		}
	}

	/**
	 * Starts a broadcast scan. When the scan returns, each device whose SSID equals ssid gets a
	 * firmware version request over TCP. Requires connectAP to have set ssid first.
	 */
	public void isDesignatedVersion(final String mdeviceVersion, final MSmartStatusNotifyListener listener){
		LogUtils.i(TAG, "start scan");
		// Prevents two scan listeners from reporting to different callers at once.
		if(scanCallback != null){
			BroadcastManager.getInstance().unregisterListener(scanCallback);
		}

		scanCallback = new RequestCallback<Bundle>() {

			@Override
			public void onComplete(Bundle data) {
				LogUtils.i(TAG, "scan success : " + data.toString());
				ArrayList<DataDevice> dataDevices = (ArrayList<DataDevice>)data.getSerializable("result_list");
				if(dataDevices!=null) {
					for (DataDevice dataDevice : dataDevices) {
						LogUtils.i(TAG, "get device : " + dataDevice.toString());
						// Each matching device triggers its own request, and a later match
						// replaces device.
						if (ssid.equals(dataDevice.getSSID())) {

							LogUtils.i(TAG, "get device mSsid:" + ssid);

							device = dataDevice;

							//请求设备版本信息
							LogUtils.i(TAG, "start get getWifiFirmwareVersion " + device.getIP() + " " + device.getPort());
							TcpManager mTcpManager = TcpManager.getInstance();

							String ip = device.getIP();
							int port = device.getPort();

							// Message type 135 is the version query. The decimal device id is
							// converted to a hex string, and twelve zeros stand in when the id
							// comes back null.
							DataMessageAppliances send = new DataMessageAppliances(device.getType(), Util.decToHexString(device.getDecDeviceId()), device.getProtocolVersion(), device.getSubType(), (short) 135);
							send.mDataBody = new DataBodyNetWifiFirmwareVersionRequest();
							if (send.mDeviceID == null) {
								send.mDeviceID = "000000000000";
							}
							LogUtils.i(TAG, "getWifiFirmwareVersion information data = " + "deviceType:" + send.mDeviceType + " deviceId:" + send.mDeviceID + " protocol:" + send.mDeviceProtocol + " deviceSubType:" + send.mDeviceSubType + " messageType:" + send.mMessageType);

							mTcpManager.send(ip, port, sendTimeoutMs, send, new RequestCallback<Bundle>() {
								@Override
								public void onComplete(Bundle data) {
									DataMessageAppliances response = (DataMessageAppliances) data.getSerializable("data");
									LogUtils.i(TAG, "getWifiFirmwareVersion information success : response = " + response.toString());

									DataBodyNetWifiFirmwareVersionResponse body = (DataBodyNetWifiFirmwareVersionResponse) response.mDataBody;
									// These fields decide later, in startUpdate, which upgrade
									// request body is built. Success is reported as 4090 and
									// failure as 4091.
									firmwareVersion.functionCode = body.getFunctionCode();
									firmwareVersion.hardwareAndProtocol = body.getHardwareAndProtocol();
									firmwareVersion.release_weeks = body.getWeeks();
									firmwareVersion.release_year = body.getYear();
									firmwareVersion.version =  body.getVersion();

									LogUtils.d(TAG, "setVersionInfo:" + firmwareVersion);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put(MAP_KEY, "获取设备信息成功");
									listener.onNotify(4090, map);

								}

								@Override
								public void onError(MSmartError error) {
									LogUtils.e(TAG, "getWifiFirmwareVersion information error : response = " + error.getErrorCode() + " " + error.getErrorMsg());

									Map<String, Object> map = new HashMap<String, Object>();
									map.put(MAP_KEY, "获取设备信息失败");
									listener.onNotify(4091, map);
								}
							});
						}
					}
				}
				// Unregistered after the first scan result whether or not a device matched. When
				// none matches, the listener hears nothing.
				BroadcastManager.getInstance().unregisterListener(scanCallback);
			}

			@Override
			public void onError(MSmartError error) {
				// A scan error uses the same code, 4091, as a failed version query.
				BroadcastManager.getInstance().unregisterListener(scanCallback);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(MAP_KEY, "扫描设备失败");
				listener.onNotify(4091, map);
			}
		};

		BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE, scanCallback, null);
	}

	/**
	 * The socket is bound on the caller's thread before the TCP upgrade command is sent, so the
	 * module's first TFTP packet has a listener. A bind failure returns early with 4094.
	 */
	public void startUpdate(final MSmartStatusNotifyListener listener) {

			LogUtils.i(TAG, "tfpt is opened ,notify the module");
			final DatagramSocket server;
			try {
				server = new DatagramSocket(TFTP_SERVER_PORT);
			} catch (SocketException e) {
				LogUtils.e(TAG, Log.getStackTraceString(e));
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put(MAP_KEY, "模块wifi升级失败");
				listener.onNotify(4094, maps);
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					//先将assets中的bin文件拷贝至SDcard
					copyFirmwareFiles();
					String firmwarePath = HttpDownLoader.createSDCardDir() + "/" + 0;
					LogUtils.i(TAG, "开始固件升级doInBackground:" + firmwarePath);
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put(MAP_KEY, "模块wifi升级开始");
					listener.onNotify(4092, maps);
					TftpServer instance = null;
					try {
						server.setSoTimeout(UPGRADE_FIRMWARE_TIMEOUT);
						// 516 bytes is a 512-byte TFTP data block plus its 4-byte header.
						byte[] in = new byte[512 + 4];
						DatagramPacket packet = new DatagramPacket(in,in.length);
						// Blocks up to UPGRADE_FIRMWARE_TIMEOUT until the module sends its first TFTP packet;
						// that packet is handed to TftpServer as the opening request.
						server.receive(packet);
						packet.getData();
						// The first received packet becomes TftpServer's opening request, and
						// progress and errors come back through onTftpStatus.
						instance = new TftpServer(packet, firmwarePath, new TftpServer.TftpListener() {
							@Override
							public void onTftpStatus(int mode, int data) {
								LogUtils.i(TAG, "onTftpStatus status:" + mode + " data:" + data);
								Map<String, Object> maps = new HashMap<String, Object>();
								// 1: sending file progress, 2: wrong mode, 3: file not found, 5: send timeout
								switch (mode) {
									case 2:
										maps.put(MAP_KEY, "错误的TFTP模式");
										listener.onNotify(4094, maps);
										break;
									case 3:
										maps.put(MAP_KEY, "升级文件未找到");
										listener.onNotify(4094, maps);
										break;
									case 5:
										maps.put(MAP_KEY, "发送数据超时");
										listener.onNotify(4094, maps);
										break;
									case 1:
										// For mode 1 the integer progress value replaces the
										// status string and is sent as 4093.
										maps.put(MAP_KEY, data);
										listener.onNotify(4093, maps);
									default:
										break;
								}
							}
						});
						// Runs on this background thread and returns once the transfer ends.
						instance.run();
						// Broadcast scanning resumes after the transfer.
						BroadcastManager.getInstance().startScan();
						server.close();
					} catch (Exception e) {
						LogUtils.e(TAG, Log.getStackTraceString(e));
					} finally {
						// Closing a DatagramSocket twice has no effect, so the earlier close on
						// the success path does no harm.
						server.close();
					}

				}
			}).start();
			TcpManager mTcpManager = TcpManager.getInstance();

			String ip = device.getIP();
			int port = device.getPort();

			// Message type 136 is the upgrade command, sent to the device found by the scan.
			DataMessageAppliances send = new DataMessageAppliances(device.getType(),Util.decToHexString(device.getDecDeviceId()),device.getProtocolVersion(), device.getSubType(), (short) 136);
			boolean isLAN = firmwareVersion.functionCode == 5 && firmwareVersion.hardwareAndProtocol == 5901 ? true : false;
			send.mDataBody = isLAN ? new DataBodyNetLanWifiFirmwareUpgradeRequest() : new DataBodyNetLanWifiFirmwareUpgradeRequest();
			if (send.mDeviceID == null) {
				send.mDeviceID = "000000000000";
			}

			// Waits up to sixty seconds for the module's reply, while the TFTP transfer runs in
			// parallel.
			mTcpManager.send(ip, port, UPGRADE_FIRMWARE_TIMEOUT, send, new RequestCallback<Bundle>() {
				@Override
				public void onComplete(Bundle data) {
					DataMessageAppliances response = (DataMessageAppliances) data.getSerializable("data");
					LogUtils.i(TAG, " send Firmware to module success : response = " + response.toString());
					try {
						DataBodyNetLanWifiFirmwareUpgradeResponse body = (DataBodyNetLanWifiFirmwareUpgradeResponse) response.mDataBody;
						LogUtils.i(TAG, "send Firmware = " + body.getResult());
						// A result of 0 means the module accepted the upgrade and is reported as
						// 4095. Any other value is reported as 4094.
						if (body.getResult() == 0) {
							Map<String, Object> maps = new HashMap<String, Object>();
							maps.put(MAP_KEY, "模块wifi升级成功");
							listener.onNotify(4095, maps);
						} else {
							LogUtils.e(TAG, "send Firmware result return fail message");
							Map<String, Object> maps = new HashMap<String, Object>();
							maps.put(MAP_KEY, "模块wifi升级失败，模块返回失败标志");
							listener.onNotify(4094, maps);
						}

					} catch (ClassCastException e) {
						LogUtils.e(TAG, "send Firmware exception : " + e.toString());
						Map<String, Object> maps = new HashMap<String, Object>();
						maps.put(MAP_KEY, "模块wifi升级失败");
						listener.onNotify(4094, maps);
					}
				}

				@Override
				public void onError(MSmartError error) {
					LogUtils.e(TAG, "send Firmware  failed : " + error.getErrorCode() + " " + error.getErrorMsg());
					Map<String, Object> maps = new HashMap<String, Object>();
					// The error message itself becomes the status string for 4094.
					maps.put(MAP_KEY, error.getErrorMsg());
					listener.onNotify(4094, maps);

				}
			});
	}

	/**
	 * Returns true only when the SD card directory exists and both slot files copy. Because of the
	 * short-circuit &&, slot 1 is not copied if slot 0 fails.
	 */
	static boolean copyFirmwareFiles() {
		boolean copyFlag = false;
		String tftpPath = HttpDownLoader.createSDCardDir();
		if (tftpPath != null) {
			String firstFirmwarePath = tftpPath + "/0/ota_appliances.bin";
			String secondFirmwarePath = tftpPath + "/1/ota_appliances.bin";
			if (copyAssetFile("update/0/ota_appliances.bin", firstFirmwarePath)
					&& copyAssetFile("update/1/ota_appliances.bin", secondFirmwarePath))
				copyFlag = true;
		}
		return copyFlag;
	}

	/**
	 * Copies one asset to an absolute path in 1 KB chunks, replacing any existing file and
	 * creating missing parent directories. Returns false on any IOException.
	 */
	static boolean copyAssetFile(String  in, String  out) {
		boolean status = false;
		Context context = MSmartSDK.getInstance().getAppContext();
		try {
			InputStream assetFile = context.getAssets().open(in);
			File destFile = new File(out);
			LogUtils.d(TAG, "copyAssetsFile destFile:" + destFile);
			LogUtils.d(TAG, "copyAssetsFile destFile.exists 0:" + destFile.exists());
			if (destFile.exists()) {
				destFile.delete();
			}
			LogUtils.d(TAG, "copyAssetsFile destFile.exists 1:" + destFile.exists());
			if (!destFile.getParentFile().exists()) {
				destFile.getParentFile().mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(destFile);
			int len = -1;
			byte buffer[] = new byte[1024];
			while ((len = assetFile.read(buffer)) != -1) {
				// A zero-length read falls back to reading a single byte, so the loop cannot spin
				// without progress. A negative result there ends the copy.
				if(len == 0){
					int i = assetFile.read();
					if(i < 0){
						break;
					}
					fos.write(i);
				}else{
					fos.write(buffer, 0, len);
				}
			}
			fos.close();
			status = true;
		}catch (IOException e){
			e.printStackTrace();
		}
		return status;
	}
}
