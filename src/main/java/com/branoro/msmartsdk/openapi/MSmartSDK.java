/*
 * A process-wide singleton that holds the app's credentials and the entry points to its service
 * managers. A caller must first run either initSDKWithAppID overload. That call checks the
 * arguments, stores the application context, the client type and the three credential strings,
 * then creates one proxy per manager interface and starts network monitoring. Until that call,
 * every manager getter returns null and the credential getters return empty strings.
 * setServerAddress points both the async and the sync HTTP client at the same host, and at the
 * same port when one is given. Logging switches are passed straight to LogUtils.
 */
package com.branoro.msmartsdk.openapi;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.network.NetworkMonitor;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.middleware.proxy.MSmartCouponManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartDeviceManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartPluginManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartServerManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.coupon.MSmartCouponManager;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.family.MSmartFamilyManager;
import com.branoro.msmartsdk.openapi.plugin.MSmartPluginManager;
import com.branoro.msmartsdk.openapi.server.MSmartServerManager;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;
import com.branoro.msmartsdk.openapi.user.MSmartUserManager;

/**
 * 入口类
 *
 */
public final class MSmartSDK {

    /**
     * {@link MSmartSDK#mClientType} 的取值
     */
    private static final String CLIENT_TYPE = "1";

    private static final String TAG = "MSmartSDK";

    /**
     * Holds the application context taken from whatever was passed in, never the caller's own
     * Context object. It is null until init runs.
     */
    private Context mContext;

    /**
     * Only the Application overload of initSDKWithAppID sets this field. After the Context
     * overload it stays null, so getApplication returns null in that case.
     */
    private Application mApplication;

    /**
     * 单例
     */
    private volatile static MSmartSDK mInstance = null;

    /**
     * 用户服务入口
     */
    private MSmartUserManager userManager;

    /**
     * 家庭服务入口
     */
    private MSmartFamilyManager familyManager;

    /**
     * 参数
     */
    private String mClientType = "";
    /**
     * These start as empty strings rather than null, so their getters return "" before init.
     */
    private String appSrc = "";
    private String appKey = "";
    private String appId = "";

    /**
     * 设备服务入口
     */
    private MSmartDeviceManager deviceManager;

    /**
     * 通道服务入口
     */
    private MSmartTransportManager transportManager;

    /**
     * 插件服务入口
     */
    private MSmartPluginManager pluginManager;

    /**
     * 服务入口
     */
    private MSmartServerManager serverManager;

    /**
     * 优惠券服务入口
     */
    private MSmartCouponManager couponManager;

    /**
     * The constructor is private, so getInstance is the only way to get an instance.
     */
    private MSmartSDK() {
    }

    /**
     * Uses double-checked locking. Because mInstance is volatile, a thread that sees it non-null
     * also sees a fully constructed object. Only the first call takes the lock.
     */
    public static MSmartSDK getInstance() {
        if (null == mInstance) {
            synchronized (MSmartSDK.class) {
                // This second check matters when two threads both pass the outer check. The first
                // one creates the instance; the second reaches this point after the lock is
                // released, finds it non-null and does not create another.
                if (null == mInstance) {
                    mInstance = new MSmartSDK();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化SDK
     *
     * @param context      上下文
     * @param smartApiAppId app_id
     * @param smartApiKey   app_key
     * @param appSrc        app_src
     */
    public final void initSDKWithAppID(Context context, String smartApiAppId, String smartApiKey, String appSrc) {
        // TextUtils.isEmpty treats null and "" the same way. Any bad argument throws before a
        // field is written, so an earlier successful init stays intact.
        if (null == context || TextUtils.isEmpty(smartApiAppId) || TextUtils.isEmpty(smartApiKey) || TextUtils.isEmpty(appSrc)) {
            throw new IllegalArgumentException("Initializing SDK failed,params should not be null!");
        }
        LogUtils.i("Smart living kit lib init,version:2.68_Optimize115");
        // Storing the application context lets the singleton outlive any Activity that was passed
        // in.
        this.mContext = context.getApplicationContext();
        // Both overloads set the client type to the constant "1".
        this.mClientType = CLIENT_TYPE;
        this.appId = smartApiAppId;
        this.appKey = smartApiKey;
        this.appSrc = appSrc;

        /**
         * 初始化数据库管理类
         */
        DBManager.getInstance();

        /**
         * 初始化用户管理类
         */
        userManager = new MSmartUserManagerProxy();

        /**
         * 初始化设备管理类
         */
        deviceManager = new MSmartDeviceManagerProxy();

        /**
         * 初始化家庭管理类
         */
        familyManager = new MSmartFamilyManagerProxy();

        /**
         * 初始化通道管理类
         */
        transportManager = new MSmartTransportManagerProxy();

        /**
         * 初始化插件管理类
         */
        pluginManager = new MSmartPluginManagerProxy();

        /**
         * 初始化服务管理类
         */
        serverManager = new MSmartServerManagerProxy();

        /**
         * 初始化优惠券服务类
         */
        couponManager = new MSmartCouponManagerProxy();

        /**
         * 启动网络监控
         */
        NetworkMonitor.getInstance().startMonitoring(mContext);

        // Each call to init builds new proxies. A manager reference taken before a second init is
        // therefore a different object from what the getters return afterwards.
        LogUtils.v(TAG, String.format("Initializing SDK success:{appID:%s,appSrc:%s}", smartApiAppId, appSrc));
    }

    /**
     * 初始化SDK
     *
     * @param application  安卓Application基类
     * @param smartApiAppId app_id
     * @param smartApiKey   app_key
     * @param appSrc        app_src
     */
    public final void initSDKWithAppID(Application application, String smartApiAppId, String smartApiKey, String appSrc) {
        // Runs the same checks as the Context overload, and throws before any state changes.
        if (null == application || TextUtils.isEmpty(smartApiAppId) || TextUtils.isEmpty(smartApiKey) || TextUtils.isEmpty(appSrc)) {
            throw new IllegalArgumentException("Initializing SDK failed,params should not be null!");
        }
        LogUtils.i("Smart living kit lib init,version:-1");
        // This is the only place mApplication gets a value.
        this.mApplication = application;
        this.mContext = application.getApplicationContext();
        this.mClientType = CLIENT_TYPE;
        this.appId = smartApiAppId;
        this.appKey = smartApiKey;
        this.appSrc = appSrc;

        /**
         * 初始化数据库管理类
         */
        DBManager.getInstance();

        /**
         * 初始化用户管理类
         */
        userManager = new MSmartUserManagerProxy();

        /**
         * 初始化设备管理类
         */
        deviceManager = new MSmartDeviceManagerProxy();

        /**
         * 初始化家庭管理类
         */
        familyManager = new MSmartFamilyManagerProxy();

        /**
         * 初始化通道管理类
         */
        transportManager = new MSmartTransportManagerProxy();

        /**
         * 初始化插件管理类
         */
        pluginManager = new MSmartPluginManagerProxy();

        /**
         * 初始化服务管理类
         */
        serverManager = new MSmartServerManagerProxy();

        /**
         * 初始化优惠券服务类
         */
        couponManager = new MSmartCouponManagerProxy();

        /**
         * 启动网络监控
         */
        NetworkMonitor.getInstance().startMonitoring(mContext);

        LogUtils.v(TAG, String.format("Initializing SDK success:{appID:%s,appSrc:%s}", smartApiAppId, appSrc));
    }

    /**
     * 切换环境
     *
     * @param host 根服务器主机地址
     * @param port 根服务器端口
     */
    public final void setServerAddress(String host, int port) {
        // An empty or null host throws before either client is changed, so the two clients never
        // end up pointing at different hosts.
        if (TextUtils.isEmpty(host)) {
            throw new IllegalArgumentException("Server address illegal!");
        }
        AsyncClient.setServerHost(host);
        SyncClient.setServerHost(host);
        // A port of zero or less leaves each client's port as it was. For example,
        // setServerAddress("h", 0) changes only the host, while port 8080 is passed on as the
        // string "8080".
        if (port > 0) {
            AsyncClient.setServerPort(Integer.toString(port));
            SyncClient.setServerPort(Integer.toString(port));
        }
    }


    /**
     * 是否打开日志
     *
     * @param enable 日志开关
     */
    public final void enableLog(boolean enable) {
        // The switch is passed straight to LogUtils; the SDK keeps no flag of its own.
        LogUtils.enableLog(enable);
    }

    /**
     * 启动文件日志输出
     */
    private boolean startSaveLogs() {
        // Returns true only when the SD card check passes; otherwise no file logging starts. It
        // passes mContext to LogUtils.create, so that value is null before init.
        boolean isSD = false;

        /**
         * 如果SD卡可用
         */
        if (LogUtils.isSDCardAvailable()) {
            LogUtils.create(mContext);
            LogUtils.startSaveLogs();
            isSD = true;
        }
        return isSD;
    }

    /**
     * 关闭文件日志输出
     */
    private void stopSaveLogs() {
        // Hands off to LogUtils without checking whether file logging was ever started.
        LogUtils.stopSaveLogs();
    }

    /**
     * Returns null until an initSDKWithAppID call succeeds.
     */
    public final Context getAppContext() {
        return mContext;
    }

    public final Application getApplication() {
        return mApplication;
    }

    /**
     * Returns "" before init and "1" after it.
     */
    public final String getClientType() {
        return mClientType;
    }

    public final String getAppSrc() {
        return appSrc;
    }

    public final String getAppKey() {
        return appKey;
    }

    public final String getAppId() {
        return appId;
    }

    /**
     * 家庭管理入口
     */
    public final MSmartFamilyManager getFamilyManager() {
        // This getter and the other manager getters below return null until init has created the
        // proxies.
        return familyManager;
    }

    /**
     * 设备管理入口
     */
    public final MSmartDeviceManager getDeviceManager() {
        return deviceManager;
    }

    /**
     * 通道管理入口
     */
    public final MSmartTransportManager getTransportManager() {
        return transportManager;
    }

    /**
     * 用户管理入口
     */
    public final MSmartUserManager getUserManager() {
        return userManager;
    }

    /**
     * 获取插件管理入口
     */
    public final MSmartPluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * 服务管理入口
     */
    public final MSmartServerManager getServerManager() {
        return serverManager;
    }

    /**
     * 优惠券管理入口
     */
    public final MSmartCouponManager getCouponManager() {
        return couponManager;
    }
}
