package com.branoro.msmartsdk.openapi.device;

import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

import java.util.List;

/**
 * 设备相关服务
 *
 */
public interface MSmartDeviceManager {

    /**
     * 添加设备
     *
     * @param deviceId device_identity
     * @param handler  请求回调
     */
    void bindUserDevice(String deviceId, MSmartListener handler);

    /**
     * 添加设备
     *
     * @param sn         sn
     * @param deviceName name
     * @param notes      note
     * @param handler    请求回调
     */
    void bindUserDeviceBySn(String sn, String deviceName, String notes, MSmartListener handler);

    /**
     * 添加设备
     *
     * @param sn         sn
     * @param deviceName name
     * @param notes      note
     * @param subCode    子版本号
     * @param handler    请求回调
     */
    void bindUserDeviceBySnWithSubType(String sn, String deviceName, String notes, short subCode, MSmartListener handler);

    /**
     * 解绑设备
     *
     * @param deviceId device_identity
     * @param handler  请求回调
     */
    void unbindUserDevice(String deviceId, MSmartListener handler);

    /**
     * 删除设备
     *
     * @param deviceId device_identity
     * @param handler  请求回调
     */
    void deleteDevice(String deviceId, MSmartListener handler);

    /**
     * 修改设备名称和图标
     *
     * @param deviceId   device_identity
     * @param deviceName name
     * @param icon       icon
     * @param handler    请求回调
     */
    void modifyDeviceInfo(String deviceId, String deviceName, String icon, MSmartListener handler);

    /**
     * 修改设备名称和图标
     *
     * @param sn         sn
     * @param deviceName name
     * @param icon       icon
     * @param handler    请求回调
     */
    void modifyDeviceInfoBySn(String sn, String deviceName, String icon, MSmartListener handler);

    /**
     * 批量获取设备绑定信息
     *
     * @param handler 请求回调
     */
    void getDeviceBindInfoForLife(MSmartListListener handler);

    /**
     * 获取单个设备绑定信息
     *
     * @param deviceId deviceId
     * @param handler  请求回调
     */
    void getDeviceBindInfo(String deviceId, MSmartMapListener handler);

    /**
     * 获取所有设备列表
     *
     * @param handler 请求回调
     */
    void getAllDeviceList(MSmartListListener handler);

    /**
     * 获取所有设备列表
     *
     * @param handler 请求回调
     */
    void getAllDeviceListFromLocal(MSmartListListener handler);

    /**
     * 将设备分享给其他用户
     *
     * @param loginId  loginId
     * @param deviceId deviceId
     * @param handler  请求回调
     */
    void shareDevice(String loginId, String deviceId, MSmartListener handler);

    /**
     * 请求分享设备
     *
     * @param loginId  loginId
     * @param deviceId deviceId
     * @param handler  请求回调
     */
    void requestShareDevice(String loginId, String deviceId, MSmartListener handler);

    /**
     * 主人确认分享接口
     *
     * @param deviceId deviceId
     * @param userId   userId
     * @param allow    allow
     * @param handler  请求回调
     */
    void responseOwnerShareDevice(String deviceId, String userId, boolean allow, MSmartListener handler);

    /**
     * 用户收到分享请求后的回复
     * 接受：allow：true；拒绝：allow：false
     */
    void responseShareDevice(String deviceId, String userId, boolean allow, MSmartListener handler);

    /**
     * 批量获取设备的分享用户列表
     *
     * @param deviceIds deviceIds
     * @param handler   请求回调
     */
    void getShareUserListByDeviceIds(List<String> deviceIds, MSmartListListener handler);

    /**
     * 取消分享
     *
     * @param loginId  loginId
     * @param deviceId deviceId
     * @param handler  请求回调
     */
    void cancelShareDevice(String loginId, String deviceId, MSmartListener handler);

    /**
     * 获取指定设备类型的名称
     *
     * @param deviceType 设备类型
     * @param handler    请求回调
     */
    void getDeviceTypeName(String deviceType, MSmartListListener handler);

    /**
     * 获取设备在线状态
     *
     * @param deviceId deviceId
     * @param handler  请求回调
     */
    void getDeviceOnlineStatus(String deviceId, MSmartMapListener handler);

    /**
     * 设备识别
     *
     * @param type     0表示2.4G模块(默认),1表示5G模块
     * @param deviceId deviceId
     * @param handler  请求回调
     * @param listener 状态通知
     */
    void identifyByDevice(int type, String deviceId, MSmartMapListener handler, MSmartStatusNotifyListener listener);

    /**
     * 离线报文识别
     *
     * @param deviceId deviceId
     * @param handler  请求回调
     */
    void identifyBySDK(String deviceId, MSmartMapListener handler);

    /**
     * 开始AP扫描,一键配置
     *
     * @param ssid      ssid
     * @param password  password
     * @param encryType encryType
     * @param did       did
     * @param handler   请求回调
     */
    void startConfigureDeviceByManualSwitch(String ssid, String password, String encryType, String did, MSmartMapListener handler);

    /**
     * 停止AP扫描,一键配置
     */
    void stopConfigureDeviceByManualSwitch();

    /**
     * 恢复一键配置
     *
     * @param handler 请求回调
     */
    void resumeConfigureDeviceByManualSwitch(MSmartListener handler);

    /**
     * 扫描
     *
     * @param handler 请求回调
     */
    void startScanWifiList(MSmartListListener handler);

    /**
     * 停止扫描
     */
    void stopScanWifiList();

    /**
     * 扫描可用wifi列表
     *
     * @param handler 请求回调
     */
    @Deprecated
    void getWifiList(MSmartListListener handler);

    /**
     * 扫描可配置的设备
     *
     * @param handler  请求回调
     */
    void startScanDeviceInWifi(MSmartListListener handler);

    /**
     * 停止扫描可配置的设备
     */
    void stopScanDeviceInWifi();

    /**
     * 根据ssid获取配置好的设备
     *
     * @param ssid    ssid
     * @param handler 请求回调
     */
    void getConfiguredDeviceBySSID(String ssid, MSmartMapListener handler);

    /**
     * 获取已经配置好的设备
     *
     * @param handler 请求回调
     */
    void getConfiguredDeviceList(MSmartListListener handler);

    /**
     * 通过AP接入
     *
     * @param ssid     ssid
     * @param password password
     * @param token    token
     * @param did      did
     * @param handler  请求回调
     */
    void startConfigureDeviceToDirectAP(String ssid, String password, String token, String did, MSmartMapListener handler, MSmartStatusNotifyListener listener);

    /**
     * Overload of the method above that has no did argument. This interface leaves open which
     * device is targeted without it.
     */
    void startConfigureDeviceToDirectAP(String ssid, String password, String token, MSmartMapListener handler, MSmartStatusNotifyListener listener);

    /**
     * 退出配网
     */
    void stopConfigureDeviceToDirectAP(MSmartListener handler);

    /**
     * MSC模式
     *
     * @param ssid     ssid
     * @param password password
     * @param token    token
     */
    void startMscPacket(String ssid, String password, String token);

    /**
     * 停止发送
     */
    void stopMscPacket();

    /**
     * msc MSmartSDK 配置AP
     *
     * @param did      did
     * @param apName   apName
     * @param password password
     * @param handler  请求回调
     */
    void configureMSCDeviceToWifi(String did, String apName, String password, String token, MSmartMapListener handler);

    /**
     * 开始发送
     *
     * @param ssid     ssid
     * @param password password
     * @param token    token
     * @param handler  请求回调
     */
    void configureDeviceToWifi(String ssid, String password, String token, String deviceId, MSmartMapListener handler, MSmartStatusNotifyListener listener);

    /**
     * 配置SoftAP设备
     *
     * @param ssid     ssid
     * @param password password
     * @param token    token
     * @param deviceId deviceId
     * @param key      key
     * @param handler  请求回调
     * @param listener 状态通知
     */
    void configureSoftApDevice(String ssid, String password, String token, String deviceId, String key, MSmartMapListener handler, MSmartStatusNotifyListener listener);

    /**
     * 声浪模式
     *
     * @param ssid     ssid
     * @param password password
     * @param token    token
     * @param handler  请求回调
     */
    void startSendSoundWave(String ssid, String password, String token, MSmartMapListener handler, MSmartStatusNotifyListener listener);

    /**
     * 连接AP
     */
    void connectAPBySSID(String ssid, String password, MSmartMapListener handler);

    /**
     * Overload of connectAPBySSID that also takes a key. The two-argument form gives no key, so
     * choose this one when a key must be passed.
     */
    void connectAPBySSID(String ssid, String password, String key, MSmartMapListener handler);

    /**
     * MSC模式,0xd1, 0xd2 获取ui界面
     *
     * @param did      did
     * @param ssid     ssid
     * @param password password
     * @param hander   请求回调
     */
    void startSendMSC(String did, String ssid, String password, String token, MSmartMapListener hander);

    /**
     * Overload of startSendMSC that also takes a key; the remaining parameters match the overload
     * above.
     */
    void startSendMSC(String did, String ssid, String password, String token, String key, MSmartMapListener hander);

    /**
     * 停止MSC模式
     */
    void stopSendMSC(MSmartListener handler);

    /**
     * 添加设备
     */
    void addDeviceBySSID(String deviceId, boolean security, MSmartMapListener handler);

    /**
     * 添加设备
     */
    void addDeviceBySSID(String deviceId, MSmartMapListener handler);

    /**
     * 添加2G设备
     */
    void add2GDeviceByQRCode(String qrCode, MSmartMapListener handler);

    /**
     * 设备是否为待配网AP
     */
    boolean isDeviceAP(String ssid);

    /**
     * 给服务端反馈添加设备结束消息
     */
    void stopAddDeviceBySSID(MSmartListener handler);

    /**
     * 根据SSID判断设备类型
     */
    String getDeviceTypeFromSSID(String ssid);

    /**
     * 根据SSID获取设备名称
     */
    String getDeviceNameBySSID(String ssid);

    /**
     * 从二维码获取SSID
     */
    String getSSIDFromQRCode(final String qrCode);

    /**
     * 从二维码获取SN
     */
    String getSNFromQRCode(final String qrCode);

    /**
     * 判断二维码是否有效
     */
    boolean isQRCodeValid(final String code);

    /**
     * 根据二维码判断配置方式
     */
    int getConfigureTypeByQRCode(String qrCode);

    /**
     * 延时激活
     *
     * @param sn      sn
     * @param handler 请求回调
     */
    void activeDeviceBySN(String sn, MSmartListener handler);

    /**
     * 延时激活
     *
     * @param qrCode  qrCode
     * @param handler 请求回调
     */
    void activeDeviceByQRCode(String qrCode, MSmartListener handler);

    /**
     * 获取当前连接的wifi名称
     *
     * @return wifi名称
     */
    String getCurrentSSID();

    /**
     * 是否是5G波段的wifi
     *
     * @param freq 频段大小
     * @return true表示属于相应频段,false 表示频段非法
     */
    boolean is5GHzBand(int freq);

}
