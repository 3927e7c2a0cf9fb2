package com.branoro.msmartsdk.middleware.device;

/**
 * Timeouts and intervals are in milliseconds, so 5000 * 3 means a 15 second Wi-Fi scan. A
 * broadcast loop lasts about its count times its interval: base information takes 5 × 2000 ms,
 * about 10 s, and finding the device under the router takes 10 × 2000 ms, about 20 s.
 */
public class BindDeviceBuildParams {

    //设备热点密码
    public static final String MIDEA_AP_PASSWORD = "12345678";

    //扫描wifi超时时间
    public static final int SCAN_WIFI_TIME_OUT = 5000 * 3;

    //默认查询设备的超时时间
    public static final int DEFAULT_SCAN_INTERNAL = 5000 * 1;

    //连接AP 超时时间
    public static final int CONNECT_AP_TIME_OUT = 5000 * 6;

    //唤醒wifi超时时间
    public static final int ENABLE_WIFI_TIME_OUT = 5000 * 6;

    //获取设备基本信息超时时间
    public static final int GET_AO_INFORMATION_TIMEOUT = 5000;

    //发送 msc 及 标识超时时间
    public static final int SEND_MSC_IDENTIFICATION = 5000;

    //获取设备基本信息 广播次数
    public static final int BROADCAST_GET_BASE_INFORMATION_TIMES  = 5;

    //获取设备基本信息 广播间隔 (毫秒)
    public static final int BROADCAST_GET_BASE_INFORMATION_INTERVAL = 2000;

    //切换至sta模式的超时时间
    public static final int SWIFT_AP_TO_STA_TIMEOUT = 5000;

    //在路由器下 查找设备的广播次数
    public static final int BROADCAST_FIND_DEVICE_IN_ROUTER_TIMES = 10;

    //在路由器下 查找设备的广播间隔(毫秒)
    public static final int BROADCAST_FIND_DEVICE_IN_ROUTER_INTERVAL =  2000;

    //检查服务器端口
    public static final int CHECK_SERVER_PORT = 28870;

    //检查服务器 查询超时
    public static final int CHECK_SERVER_TIME_OUT =  1000 * 3;

    //检查服务器 查询次数
    public static final int CHECK_SERVER_RETRY = 3;

    //连接热点 重试次数
    public static final int CONNECT_AP_RETRY = 2;

    //配置新设备的重试次数
    public static final int CONFIGURE_RETRY_TIMES = 3;

    //写设备ID的超时时间
    public static final int WRITE_DEVICE_ID_TIMEOUT = 5000;

    //写配置信息的超时时间
    public static final int WRITE_WIFI_CONFIGURE_TIMEOUT = 5000;

    //HTTP请求返回格式为XML
    public static final String HTTP_RESPONSE_FORMAT_XML = "1";

    //HTTP请求返回格式为JSON
    public static final String HTTP_RESPONSE_FORMAT_JSON = "2";

    //http 请求超时时间
    public static final int HTTP_RESPONSE_TIME_OUT = 10000;

    //http 网络连接的超时时间
    public static final int HTTP_CONNECT_TIME_OUT = 3000;

    //http 请求重试次数
    public static final int HTTP_RETRY_TIMES = 3;

    //添加设备绑定请求，服务器地址
    public static String getMCloudMideaHost(){
        return "http://cloud.example:10050/v1";
    }

    //添加设备绑定请求 host
    public static String getMideaBindRequestHost(){
        // The bind host is the cloud host, so changing the cloud host also changes the bind URL.
        return getMCloudMideaHost();
    }

    //添加设备绑定请求 uri
    public static String getMideaBindRequestURI(){
        return "appliance/active";
    }

    //添加设备绑定请求 url
    public static String getMideaBindRequestURL(){
        // The host and URI are joined with a single slash, so the host must not end with one and
        // the URI must not start with one.
        return getMideaBindRequestHost() + "/" +getMideaBindRequestURI();
    }

}
