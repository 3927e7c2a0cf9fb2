/*
 * Collects devices announced in LAN broadcast replies, keyed by serial number, and passes them to
 * registered observers. updateSingleData parses each reply and records a device the first time its
 * serial number appears. When the reply carries a MAC, it registers the device's id, MAC, IP and
 * serial with SstInitFactory, then notifies single-broadcast observers at once. stopCollect hands
 * the whole collected list to period observers, sends null to single observers and empties the
 * map; startCollect also empties it, so one collection round runs between those two calls. Both
 * collections are concurrent, so observers can register while broadcasts are being processed.
 */
package com.branoro.msmartsdk.common.configure;

import com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastResponse;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstInitFactory;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class BroadcastObserverManager {
	
	/**
	 * Keyed by device serial number, so a repeated reply from the same device is ignored until the
	 * map is cleared by startCollect, stopCollect or clearGarbage.
	 */
	private ConcurrentHashMap<String, DataDevice> devices = new ConcurrentHashMap<String, DataDevice>();
	/**
	 * Copy-on-write, so the notify loops iterate a snapshot and an observer added or removed
	 * during a notification does not disturb them.
	 */
	private CopyOnWriteArraySet<IObserve> observers = new CopyOnWriteArraySet<IObserve>();
	
	public void addObserver(IObserve observe) {
		if (observe == null) {
            throw new NullPointerException("observer == null");
		}
		if (!observers.contains(observe)) {
			observers.add(observe);
		}
	}

	public int getObserversSize() {
		return observers.size();
	}
	
	public void deleteObserver(IObserve observe) {
		observers.remove(observe);
	}
	
	/**
	 * Removes only the first observer whose getCallBack() equals the given callback; removing
	 * inside the loop works because iteration runs over a snapshot, and break leaves any other
	 * observer holding the same callback in place.
	 */
	public void deleteObserver(RequestCallback callBack) {
		for (IObserve observe : observers) {
			if (observe.getCallBack().equals(callBack)) {
				observers.remove(observe);
				break;
			}
		}
	}

	public void deleteObservers() {
		observers.clear();
	}

	/**
	 * 开始采集：清空之前采集到的设备
	 */
	public void startCollect() {
		clearGarbage();
	}
	/**
	 * 解析广播数据，发现新设备时立即通知SingleBroadcastObserver
	 * @param data
	 */
	public void updateSingleData(byte[] data){
		DataMessageAppliances dataMessageRoot = Util.parse(data);
		// The parsed body is cast to a broadcast response, so any other body type fails here with
		// a ClassCastException before the device map is touched.
		DataBodyNetLanBroadcastResponse dataCmdAppliances = (DataBodyNetLanBroadcastResponse) dataMessageRoot.mDataBody;
		// 发现新设备，就添加到map中,而且立即通知给观察者
		if (!devices.containsKey(dataCmdAppliances.getDeviceSN())) {
			LogUtils.d("BroadcastObserverManager", "find broadcast device : "+dataCmdAppliances.toString());
			DataDevice device = new DataDevice();
			device.setSSID(dataCmdAppliances.getSSID());
			device.setDeviceId(dataMessageRoot.mDeviceID);
			// 根据ssid来识别设备类型
			device.setType(Util.getDeviceTypeFromSSID(dataCmdAppliances.getSSID()));
			// 设备子类型
			device.setSubType(Util.intToShort(dataCmdAppliances.getSubType()));
			// 设备协议版本
			device.setProtocolVersion(Util.StringToByte(dataCmdAppliances.getProtocolVersion()));
			// 设备IP
			device.setIP(dataCmdAppliances.getDeviceIP());
			// 设备序列号
			device.setSN(dataCmdAppliances.getDeviceSN());
			// 端口
			device.setPort(dataCmdAppliances.getDevicePort());
			// 根据SSID获取设备名称
			device.setName(MSmartSDK.getInstance().getDeviceManager().getDeviceNameBySSID(dataCmdAppliances.getSSID()));
			// 发送识别包请求间隔
			device.setIdentificationTimeOut(dataCmdAppliances.getIdentificationTimeOut());
			// 识别类型
			device.setIdentificationType(dataCmdAppliances.getIdentificationType());
			// MAC地址
			device.setMAC(dataCmdAppliances.getMAC());
			
			device.setConfigureType(dataCmdAppliances.getUdpVersion());
			
			device.setRandomCode(dataCmdAppliances.getRandomCode());
			
			// The device is stored before SST registration and notification, so a duplicate reply
			// arriving during that work is already filtered out.
			devices.put(dataCmdAppliances.getDeviceSN(), device);
			// Without a MAC the SST registration is skipped; an SstException is only logged, and
			// the device is still stored and announced.
			if (dataCmdAppliances.getMAC() != null) {
				try {
					SstInitFactory.INSTANCE.setDeviceIdMacIpSn(
							device.getDecDeviceId(),
							Util.bytesToHexString(dataCmdAppliances.getMAC()),
							device.getIP(),
							device.getSN()
					);
				} catch (SstException e) {
					LogUtils.e("BroadcastObserverManager", "sst exception : "+e.getMessage());
				}
			}
			// Only SingleBroadcastObserver instances get per-device updates; period observers
			// receive everything at once in stopCollect.
			for (IObserve observe : observers) {
				if (observe instanceof SingleBroadcastObserver) {
					observe.update(this, device);
				}
			}
		}
	}
	
	public void stopCollect() {
		// The values are copied into a new list because the map is cleared right after
		// notification, and period observers keep the list.
		List<DataDevice> devs = new ArrayList<DataDevice>();
		for (DataDevice device : devices.values()) {
			LogUtils.i("BroadcastObserverManager", "stopCollect--->" + device.toString());
			devs.add(device);
		}
		for (IObserve observer : observers) {
			if (observer instanceof PeriodBroadcastObserver)
				observer.update(this, devs);
			// Single observers receive null here instead of a device.
			if (observer instanceof SingleBroadcastObserver)
				observer.update(this, null);
		}
		clearGarbage();
	}

	public void clearGarbage() {
		devices.clear();
	}
	
	 /**
     * Observer type value list.
     */
    public enum ObserverType {
        PERIOD,
        TIMING,
        SINGLE;
    }
}
