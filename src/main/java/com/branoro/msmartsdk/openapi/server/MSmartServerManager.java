package com.branoro.msmartsdk.openapi.server;

import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.Map;

/**
 * 服务相关服务
 *
 */
public interface MSmartServerManager {

    /**
     * 上传用户提交评论信息
     *
     * @param token 令牌,可选字段
     * @param store 门店id必填字段
     * @param point 评分必填字段
     * @param type  评价类型,choose
     *              [1,2,3,4]
     *              1->非常好
     *              2->好
     *              3->一般
     *              4->差
     *              必填字段
     * @param user  用户id
     * @param orderNO 工单号
     * @param content 评价信息
     * @param handler 请求回调
     */
    void addServiceInfo(String token, String store, String point, String type, String user, String orderNO, String content, String mobile, String address, String images, String remark, MSmartMapListener handler);

    /**
     * 获取服务条目详细信息
     *
     * @param id 服务id
     * @param handler 请求回调
     */
    void getServiceItems(String id, MSmartListListener handler);

    /**
     * 获取服务条目
     *
     * @param token 令牌,可选字段
     * @param page 页码,可选字段
     * @param size 每页记录数,可选字段
     * @param status  status
     * @param handler 请求回调
     */
    void getServiceInfoList(String token, String page, String size, String status, MSmartMapListener handler);

    /**
     * 获取服务条目
     *
     * @param token 门店id,可选字段
     * @param handler 请求回调
     */
    void getServiceInfoDetail(String token, MSmartMapListener handler);

    /**
     * 获取服务条目
     *
     * @param pushId 推送id,可选字段
     * @param type  消息类型,可选字段
     * @param handler 请求回调
     */
    void getServiceInfoByPushId(String pushId, String type, MSmartMapListener handler);

    /**
     * 请求租凭
     *
     * @param type 配置文件类型,必填字段
     * @param userId  用户id,必填字段
     * @param sn  设备序列号,必填字段
     * @param params param
     * @param handler 请求回调
     */
    void getLeaseRequest(String type, String userId, String sn, Map<String, String> params, MSmartMapListener handler);

    /**
     * 固件升级检测接口
     *
     * @param sn 设备序列号,必填字段
     * @param handler 请求回调
     */
    void checkWifiUpdate(String sn, MSmartMapListener handler);

    /**
     * 确认升级
     *
     * @param sn 设备序列号,必填字段
     * @param token  令牌,必填字段
     * @param flag  标志,必填字段
     * @param handler 请求回调
     */
    void applianceUpdateConfirm(String sn, String token, boolean flag, MSmartListener handler);

    /**
     * 设置SSID格式数组
     *
     * @param response SSID格式
     */
    void enableSSIDFormatWithFormartArray(final String[] response);

    /**
     * 获取地区信息，国家，省份，区
     *
     * @param parentId parentId
     * @param level    国家(1)/省份(2)/区(3)
     * @param handler  请求回调
     */
    void getRegions(String parentId, int level, MSmartListListener handler);

    /**
     * 获取错误电气书信息
     *
     * @param type 设备subType
     * @param handler    请求回调
     */
    void checkElectronicBookByDeviceType(String type, MSmartListListener handler);

    /**
     * 获取服务的token
     */
    void getToken(MSmartMapListener handler);

    /**
     * 上传设备GPS信息
     *
     * @param deviceId deviceId
     * @param infos     GPS信息
     * @param handler   请求回调
     */
    void uploadGPSInfoWithDeviceId(String deviceId, Map<String, String> infos, MSmartListener handler);

    /**
     * 获取GDToken
     *
     * @param handler   请求回调
     */
    void getGDToken(MSmartMapListener handler);

    /**
     * 更新服务端推送的RegId
     *
     * @param pushToken RegId
     * @param handler   请求回调
     */
    void updatePushToken(String pushToken, MSmartListener handler);

    /**
     * 验证码通知
     *
     * @param mobileNo 手机号码
     * @param sign     验证码类型
     *                 1: 注册校验码
     *                 2: 重置密码验证码
     * @param handler   请求回调
     */
    void getCode(String mobileNo, String sign, MSmartMapListener handler);

    /**
     * 修改用户信息
     *
     * @param userId   App用户ID或token
     * @param address  住址(可选)
     * @param birthday 生日
     * @param mobileNo 手机号码
     * @param handler   请求回调
     */
    void modifyUserInfo(String userId, boolean gender, String userName, String address, String birthday, String mobileNo, MSmartListener handler);

    /**
     * 获取电气书信息
     *
     * @param handler   请求回调
     */
    void getDeviceTypePullRefreshBoxList(MSmartListListener handler);

    /**
     * 钱包登录
     *
     * @param handler   请求回调
     */
    void loginByMideaWallet(MSmartMapListener handler);

    /**
     * 获取商品类型
     *
     * @param id       id
     * @param handler   请求回调
     */
    void getProductTypes(String id, MSmartListListener handler);

    /**
     * 获取钱包签名
     *
     * @param message message
     * @param handler   请求回调
     */
    void getSignByMideaWallet(String message, MSmartMapListener handler);

    /**
     * 回传产品码
     *
     * @param deviceId    deviceId
     * @param code         产品码
     * @param handler      请求回调
     */
    void uploadProductCode(String deviceId, String code, MSmartListener handler);

    /**
     * 上传用户头像
     *
     * @param filePath    图片路径
     * @param handler      请求回调
     */
    void uploadUserAvatar(String filePath, MSmartMapListener handler);

}
