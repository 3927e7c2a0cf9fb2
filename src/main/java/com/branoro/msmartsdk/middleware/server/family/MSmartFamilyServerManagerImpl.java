/*
 * Connects the SDK's public server API to HTTP calls. Most methods first check their string
 * arguments. They then build a request body through a UserRequest or DeviceRequest helper and post
 * it with AsyncClient to a path taken from Urls or written inline. Each reply goes to an anonymous
 * BaseJsonHttpResponseHandler whose TypeToken sets the shape Gson parses into. On success, Util
 * converters turn the parsed result into maps or lists of maps for the caller's listener; on
 * failure, the MSmartError code and message are forwarded. Construction requires MSmartSDK to
 * already hold an application context, and several calls go to a fixed host and port instead of
 * the default endpoint.
 */
package com.branoro.msmartsdk.middleware.server.family;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.UserRequest;
import com.branoro.msmartsdk.common.net.http.models.AddServiceInfoResult;
import com.branoro.msmartsdk.common.net.http.models.AvatorUpdateResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.CheckElectronicBookByTypeResult;
import com.branoro.msmartsdk.common.net.http.models.CheckWifiUpdateResult;
import com.branoro.msmartsdk.common.net.http.models.GetCode;
import com.branoro.msmartsdk.common.net.http.models.GetLoginMideaWalletResult;
import com.branoro.msmartsdk.common.net.http.models.GetProductTypeResult;
import com.branoro.msmartsdk.common.net.http.models.GetRegionsResult;
import com.branoro.msmartsdk.common.net.http.models.GetServiceInfoByPushId;
import com.branoro.msmartsdk.common.net.http.models.GetServiceInfoDetailResult;
import com.branoro.msmartsdk.common.net.http.models.GetServiceInfoListResult;
import com.branoro.msmartsdk.common.net.http.models.GetSignMideaWalletResult;
import com.branoro.msmartsdk.common.net.http.models.GetTokenResult;
import com.branoro.msmartsdk.common.net.http.models.ServiceItemGetResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.server.MSmartServerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements MSmartServerManager. The only state is the application context and the two request
 * builders, all set in initialize and shared by every call. Each call is asynchronous and finishes
 * through the listener it was given. Argument checks that fail call listener.onError at once, on
 * the caller's thread, and send no request.
 */
public class MSmartFamilyServerManagerImpl implements MSmartServerManager {

    /**
     * Prefix for every LogUtils line written by this class, so its success and failure logs can be
     * filtered together.
     */
    private final String TAG = "MSmartFamilyServerManagerImpl";

    private Context context;

    /**
     * Field initializers run before the constructor body, so sdk is already set when the
     * constructor calls initialize and reads the context from it.
     */
    private MSmartSDK sdk = MSmartSDK.getInstance();
    /**
     * Builds the request bodies for device, service, token and wallet calls.
     */
    private DeviceRequest deviceRequest;
    /**
     * Builds the request bodies for profile, avatar, push-token and verification-code calls.
     */
    private UserRequest userRequest;

    /**
     * 200 * 1024 = 204800 bytes. The avatar check uses >=, so the largest accepted file is 204799
     * bytes.
     */
    private final long avatarSizeLimit = 200 * 1024;

    /**
     * Delegates to initialize, so constructing this class before the SDK holds an application
     * context throws instead of returning a half-built object.
     */
    public MSmartFamilyServerManagerImpl() {
        initialize();
    }

    /**
     * Public and repeatable: a second call reads the context again and replaces both request
     * builders with new instances.
     */
    public void initialize() {
        this.context = sdk.getAppContext();

        // The check comes before the builders are created, so on failure neither builder exists
        // and the NullPointerException reaches the caller of the constructor.
        if (null == context) {
            throw new NullPointerException("SDK is not initialized!");
        }

        // Both builders are created only after the context is known to be present.
        userRequest = new UserRequest();
        deviceRequest = new DeviceRequest();

    }

    @Override
    public void modifyUserInfo(String nickName, boolean isMale, String headerUrl, String eMail, String phone, String address, final MSmartListener listener) {

        // No argument is checked here, so null or empty fields go into the request as they are.
        // The TypeToken names the raw BaseResult because the reply carries no payload, and
        // onSuccess ignores the parsed response.
        AsyncClient.post(Urls.command_user_info_modify, userRequest.modifyUserInfo(nickName, isMale, headerUrl, eMail, phone, address), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                // A plain completion callback: the caller learns only that the server accepted the
                // change.
                listener.onComplete();
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "modifyUserInfo failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                // The server's code and message are forwarded as they are, after logging.
                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }


    @Override
    public void uploadUserAvatar(String filePath, final MSmartMapListener listener) {
        // A null or empty path is rejected with 1002 before any file access, so new File never
        // sees a null argument.
        if (TextUtils.isEmpty(filePath)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        File avatar = new File(filePath);

        // Existence is checked before size, so a missing file reports 3109 and never reaches the
        // 3108 size check.
        if (!avatar.exists()) {
            listener.onError(3109, Code.getCodeMessage(3109));
            return;
        }

        // Avatar must be non-empty and smaller than the size limit
        if (avatar.length() >= avatarSizeLimit || avatar.length() <= 0) {
            // Examples: a 204800-byte file fails because 204800 >= 204800; a 0-byte file fails the
            // <= 0 test; a 150000-byte file passes both tests.
            listener.onError(3108, Code.getCodeMessage(3108));
            return;
        }

        // The File object itself is handed to the request builder. The reply is parsed as
        // AvatorUpdateResult and turned into a map by Util.convertAvatorUpLoadToMap before it
        // reaches the listener.
        AsyncClient.post(Urls.command_user_profile_pic_upload, userRequest.uploadUserAvatar(avatar), new BaseJsonHttpResponseHandler<AvatorUpdateResult>(new TypeToken<BaseResult<AvatorUpdateResult>>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<AvatorUpdateResult> response) {
                LogUtils.i(TAG, "uploadUserAvatar success! ");
                Map<String, Object> dataMapper = Util.convertAvatorUpLoadToMap(response.getResult());
                listener.onComplete(dataMapper);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "uploadUserAvatar failed : code = " + error.getErrorCode() + " | msg= " + error.getErrorMsg());
                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }


    @Override
    public void uploadProductCode(String deviceId, String productCode, final MSmartListener listener) {

        // Both identifiers are required; if either is null or empty the call ends with 1002 and
        // nothing is posted.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(productCode)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        // Posts the pair to the product-code upload path. The success reply has no payload, so
        // only onComplete is signalled.
        AsyncClient.post(Urls.command_productcode_upload, deviceRequest.uploadProductCode(deviceId, productCode), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                LogUtils.d(TAG, "upload productCode success");

                listener.onComplete();
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "update productCode failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void updatePushToken(String pushToken, final MSmartListener listener) {
        // A null or empty token is rejected with 1002, so the server never stores a blank token
        // for this user.
        if (TextUtils.isEmpty(pushToken)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        // The token goes through the user request builder, unlike the device calls around it.
        AsyncClient.post(Urls.command_user_push_token_update, userRequest.updatePushToken(pushToken), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                LogUtils.d(TAG, "update push token success");
                listener.onComplete();
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "update push tokern failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void checkWifiUpdate(String deviceId, final MSmartMapListener listener) {
        // The device id is the only input and must be non-empty, or the call ends with 1002.
        if (TextUtils.isEmpty(deviceId)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        // The reply is parsed as CheckWifiUpdateResult, and the listener receives the map from
        // Util.convertCheckWifiUpdateInfoToMap.
        AsyncClient.post(Urls.command_appliance_wifi_update_check, deviceRequest.checkWifiUpdate(deviceId), new BaseJsonHttpResponseHandler<CheckWifiUpdateResult>(new TypeToken<BaseResult<CheckWifiUpdateResult>>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<CheckWifiUpdateResult> response) {
                LogUtils.d(TAG, "checkWifiUpdate success");

                Map<String, Object> dataMapper = Util.convertCheckWifiUpdateInfoToMap(response.getResult());
                listener.onComplete(dataMapper);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "checkWifiUpdate failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void getProductTypes(String parentCode, final MSmartListListener listener) {

        // parentCode is not checked, so null or empty values are passed to the request builder as
        // they are.
        AsyncClient.post(Urls.command_css_get_product_type, deviceRequest.getProductTypes(parentCode), new BaseJsonHttpResponseHandler<GetProductTypeResult>(new TypeToken<BaseResult<GetProductTypeResult>>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<GetProductTypeResult> response) {
                // One map is built per container in the server's order, so the list keeps that
                // order and is empty when the server's list is empty.
                List<Map<String, Object>> toReturn = new ArrayList<Map<String, Object>>();
                LogUtils.d(TAG, "get product type success");
                GetProductTypeResult getProductTypeResult = response.getResult();
                List<GetProductTypeResult.Container> list = getProductTypeResult.getList();

                // Iterates getList() on the parsed result; each entry is converted separately by
                // Util.convertProductTypeToMap.
                for (GetProductTypeResult.Container container : list) {
                    Map<String, Object> show = Util.convertProductTypeToMap(container);
                    toReturn.add(show);
                }

                // The listener gets the whole list in one call, not one call per item.
                listener.onComplete(toReturn);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "cget product type failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void getRegions(String regionsCode, int regionsType, final MSmartListListener listener) {

        // 若类型为三四，则需要判断传入的参数
        if ((3 == regionsType || 4 == regionsType) && TextUtils.isEmpty(regionsCode)) {
            // Examples: regionsType 3 with an empty code ends here with 1002; regionsType 1 with a
            // null code continues and posts, because only types 3 and 4 require the code.
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        // Both the code and the numeric type go to the request builder unchanged.
        AsyncClient.post(Urls.command_css_get_regions, deviceRequest.getRegions(regionsCode, regionsType), new BaseJsonHttpResponseHandler<GetRegionsResult>(new TypeToken<BaseResult<GetRegionsResult>>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<GetRegionsResult> response) {
                LogUtils.d(TAG, "getRegions success");

                GetRegionsResult getRegionsResult = response.getResult();
                List<Map<String, Object>> toReturn = new ArrayList<Map<String, Object>>();
                // Each region container becomes one map from Util.convertRegionsToMap, in the
                // server's order.
                for (GetRegionsResult.Container container : getRegionsResult.getList()) {
                    Map<String, Object> show = Util.convertRegionsToMap(container);
                    toReturn.add(show);
                }

                listener.onComplete(toReturn);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "getRegions failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }


    @Override
    public void checkElectronicBookByDeviceType(String deviceType, final MSmartListListener listener) {
        // deviceType must be non-empty; otherwise the call ends with 1002 before any request.
        if (TextUtils.isEmpty(deviceType)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        // The reply is parsed as CheckElectronicBookByTypeResult, and its list is converted entry
        // by entry.
        AsyncClient.post(Urls.command_sale_electronicbook_list, deviceRequest.checkElectronicBookByType(deviceType), new BaseJsonHttpResponseHandler<CheckElectronicBookByTypeResult>(new TypeToken<BaseResult<CheckElectronicBookByTypeResult>>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<CheckElectronicBookByTypeResult> response) {
                LogUtils.d(TAG, "checkElectronicBookByDeviceType success");
                // Declared outside the loop and reassigned on each pass; only the list built from
                // these maps is delivered.
                Map<String, Object> toReturnSingle = null;

                List<Map<String, Object>> toReturnList = new ArrayList<Map<String, Object>>();
                CheckElectronicBookByTypeResult checkBookByTypeResult = response.getResult();
                for (CheckElectronicBookByTypeResult.Container container : checkBookByTypeResult.getList()) {
                    toReturnSingle = Util.convertCheckBookByTypeToMap(container);
                    toReturnList.add(toReturnSingle);
                }

                listener.onComplete(toReturnList);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "checkElectronicBookByDeviceType failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void getDeviceTypePullRefreshBoxList(final MSmartListListener listener) {
        // Takes no arguments. The reply is parsed into CheckElectronicBookByTypeResult, the same
        // model as checkElectronicBookByDeviceType, but each container goes through
        // Util.convertDeviceTypePullRefreshListToMap instead.
        AsyncClient.post(Urls.command_sale_device_type_list, deviceRequest.getDeviceTypeByPullRefreshBoxList(), new BaseJsonHttpResponseHandler<CheckElectronicBookByTypeResult>(new TypeToken<BaseResult<CheckElectronicBookByTypeResult>>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<CheckElectronicBookByTypeResult> response) {
                LogUtils.d(TAG, "getDeviceTypePullRefreshBoxList success");
                Map<String, Object> toReturnSingle = null;
                List<Map<String, Object>> toReturnList = new ArrayList<Map<String, Object>>();
                CheckElectronicBookByTypeResult checkElectronicBookByTypeResult = response.getResult();
                for (CheckElectronicBookByTypeResult.Container container : checkElectronicBookByTypeResult.getList()) {
                    // The conversion differs from the electronic-book call even though the
                    // container type is the same.
                    toReturnSingle = Util.convertDeviceTypePullRefreshListToMap(container);
                    toReturnList.add(toReturnSingle);
                }
                listener.onComplete(toReturnList);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "getDeviceTypePullRefreshBoxList failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void getServiceItems(String deviceType, final MSmartListListener listener) {
        // deviceType must be non-empty; otherwise the call ends with 1002.
        if (TextUtils.isEmpty(deviceType)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        // The reply is parsed as ServiceItemGetResult, and each container becomes one map in the
        // listener's list.
        AsyncClient.post(Urls.command_css_get_service_items, deviceRequest.getServiceItems(deviceType), new BaseJsonHttpResponseHandler<ServiceItemGetResult>(new TypeToken<BaseResult<ServiceItemGetResult>>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<ServiceItemGetResult> response) {

                LogUtils.d(TAG, "get service items success");
                List<Map<String, Object>> toReturnList = new ArrayList<Map<String, Object>>();
                ServiceItemGetResult serviceItemGetResult = response.getResult();
                for (ServiceItemGetResult.Container container : serviceItemGetResult.getList()) {
                    Map<String, Object> toReturnSingle = Util.convertServiceItemToMap(container);
                    toReturnList.add(toReturnSingle);
                }

                listener.onComplete(toReturnList);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "get service items failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void addServiceInfo(String deviceType, String serviceTypeId, String nickName, String mobile, String address, String appointment, String email, String description, String snCode, String longtitude, String latitude, final MSmartMapListener listener) {
        // latitude is not required
        if (TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(serviceTypeId) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(address) || TextUtils.isEmpty(appointment) || TextUtils.isEmpty(email) || TextUtils.isEmpty(description) || TextUtils.isEmpty(snCode) || TextUtils.isEmpty(longtitude)) {
            // Any one of the ten checked fields being null or empty triggers 1002. An empty
            // latitude passes the check and is still forwarded.
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        // All eleven values, latitude included, are passed positionally to
        // DeviceRequest.addServiceInfo, so their order here must match that builder.
        AsyncClient.post(Urls.command_css_add, deviceRequest.addServiceInfo(deviceType, serviceTypeId, nickName, mobile, address, appointment, email, description, snCode, longtitude, latitude), new BaseJsonHttpResponseHandler<AddServiceInfoResult>(new TypeToken<BaseResult<AddServiceInfoResult>>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<AddServiceInfoResult> response) {
                LogUtils.d(TAG, "add service info success");
                AddServiceInfoResult result = response.getResult();
                // The single AddServiceInfoResult becomes one map, not a list.
                Map<String, Object> toReturn = Util.convertAddServiceInfoToMap(result);
                listener.onComplete(toReturn);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "add service info failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void getServiceInfoList(String status, String signature, String pageIndex, String pageSize, final MSmartMapListener listener) {
        // Paging values arrive as strings and are only checked for emptiness here; they are not
        // parsed as numbers, so "abc" is still posted.
        if (TextUtils.isEmpty(status) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(pageIndex) || TextUtils.isEmpty(pageSize)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        AsyncClient.post(Urls.command_css_list, deviceRequest.getServiceInfoList(status, signature, pageIndex, pageSize), new BaseJsonHttpResponseHandler<GetServiceInfoListResult>(new TypeToken<BaseResult<GetServiceInfoListResult>>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<GetServiceInfoListResult> response) {
                // The whole list result, not each entry, is converted into one map by
                // Util.convertServiceInfoListToMap.
                GetServiceInfoListResult result = response.getResult();
                Map<String, Object> toReturn = Util.convertServiceInfoListToMap(result);
                listener.onComplete(toReturn);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "get service info list failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void getServiceInfoDetail(String serviceId, final MSmartMapListener listener) {
        // serviceId must be non-empty; otherwise the call ends with 1002.
        if (TextUtils.isEmpty(serviceId)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        // The reply is parsed as GetServiceInfoDetailResult and delivered as a single map.
        AsyncClient.post(Urls.command_css_detail, deviceRequest.getServiceInfoDetail(serviceId), new BaseJsonHttpResponseHandler<GetServiceInfoDetailResult>(new TypeToken<BaseResult<GetServiceInfoDetailResult>>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<GetServiceInfoDetailResult> response) {
                GetServiceInfoDetailResult result = response.getResult();
                Map<String, Object> toReturn = Util.convertServiceInfoDetailToMap(result);
                listener.onComplete(toReturn);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "get service info detail failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void getServiceInfoByPushId(String pushId, String signature, final MSmartMapListener listener) {
        // Both the push id and the signature are required; if either is empty the call ends with
        // 1002.
        if (TextUtils.isEmpty(pushId) || TextUtils.isEmpty(signature)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        // The reply is parsed as GetServiceInfoByPushId, and Util.convertServiceInfoByPushIdToMap
        // turns it into a map.
        AsyncClient.post(Urls.command_css_get_push_info, deviceRequest.getServiceInfoByPushId(pushId, signature), new BaseJsonHttpResponseHandler<GetServiceInfoByPushId>(new TypeToken<BaseResult<GetServiceInfoByPushId>>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<GetServiceInfoByPushId> response) {
                GetServiceInfoByPushId result = response.getResult();
                Map<String, Object> toReturn = Util.convertServiceInfoByPushIdToMap(result);
                listener.onComplete(toReturn);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "get service info by pushId failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void getToken(final MSmartMapListener listener) {

        // This call uses a fixed host and port passed to the longer AsyncClient.post overload, not
        // the default endpoint of the shorter overload.
        final String IP = "smart.service.example";
        final String Port = "8090";

        // The TypeToken names the raw BaseResult, so the payload is not typed here.
        AsyncClient.post(context, false, IP, Port, "v1", Urls.command_access_get_token, deviceRequest.getToken(), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                LogUtils.i(TAG, "get token success!");
                // Unlike getGDToken, the whole BaseResult is passed to
                // Util.convertGetTokenResultToMap, not response.getResult().
                Map<String, Object> res = Util.convertGetTokenResultToMap(response);
                listener.onComplete(res);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "get token failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }


    @Override
    public void getGDToken(final MSmartMapListener listener) {

        // Same host as getToken but a different port.
        final String IP = "smart.service.example";
        final String Port = "10051";

        // The path is written inline rather than taken from Urls, and the reply is parsed as
        // GetTokenResult.
        AsyncClient.post(context, false, IP, Port, "v1", "auth/token/get", deviceRequest.getGDToken(), new BaseJsonHttpResponseHandler<GetTokenResult>(new TypeToken<BaseResult<GetTokenResult>>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<GetTokenResult> response) {
                LogUtils.i(TAG, "get token success!");
                // Only the parsed GetTokenResult payload is converted, so a different
                // convertGetTokenResultToMap overload is used than in getToken.
                Map<String, Object> res = Util.convertGetTokenResultToMap(response.getResult());
                listener.onComplete(res);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "get token failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }


    @Override
    public void getLeaseRequest(String url, final String IP, final String Port, Map<String, String> parameters, final MSmartMapListener listener) {

        // url, IP and Port are required; the parameters map is not checked here.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(IP) || TextUtils.isEmpty(Port)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        // For two specific paths, the session id stored in shared preferences is added to the
        // caller's map, which is changed in place. If none is stored, "" is written, and the
        // request still goes out.
        if (Urls.command_intellease_token_get.equals(url)) {
            parameters.put("code", (String) SharedPreferencesUtils.getParam(context, Const.SP_KEY_SESSION_ID, ""));
        } else if (Urls.command_merchant_meiju_relation.equals(url)) {
            // The same stored value is sent under the key "sessionId" here, but under "code" for
            // the token path above.
            parameters.put("sessionId", (String) SharedPreferencesUtils.getParam(context, Const.SP_KEY_SESSION_ID, ""));
        }

        // The raw JSON is handed back on success and on failure alike
        AsyncClient.post(context, false, IP, Port, "v1", url, deviceRequest.getLeaseRequest(url, parameters), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                // The listener always receives a map with one key, "jsonResult", holding the
                // unparsed body.
                HashMap<String, Object> res = new HashMap<>();
                res.put("jsonResult", rawJsonResponse);
                listener.onComplete(res);
            }

            @Override
            public void onFailure(MSmartError error) {
                // A failed request is reported through onComplete, not onError, with the error's
                // JSON string under the same key. For this method onError is reached only through
                // the argument check.
                HashMap<String, Object> res = new HashMap<>();
                res.put("jsonResult", error.getJsonStr());
                listener.onComplete(res);
            }
        });

    }


    @Override
    public void loginByMideaWallet(final MSmartMapListener listener) {
        // Takes no arguments; the request body comes entirely from
        // DeviceRequest.getLoginMideaWallet and is posted to a fixed host and port.
        final String IP = "smart.service.example";
        final String Port = "10050";

        AsyncClient.post(context, false, IP, Port, "v1", Urls.command_login_midea_wallet, deviceRequest.getLoginMideaWallet(), new BaseJsonHttpResponseHandler<GetLoginMideaWalletResult>(new TypeToken<BaseResult<GetLoginMideaWalletResult>>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<GetLoginMideaWalletResult> response) {
                LogUtils.i(TAG, "get token success!");
                // The parsed GetLoginMideaWalletResult is converted into a map for the listener.
                Map<String, Object> res = Util.convertLoginMideaWalletResultToMap(response.getResult());
                listener.onComplete(res);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "get token failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void getSignByMideaWallet(final String tradeSerial, final MSmartMapListener listener) {

        // tradeSerial must be non-empty; otherwise the call ends with 1002 before any request.
        if (TextUtils.isEmpty(tradeSerial)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        // Unlike the other fixed-host calls, this one targets a literal numeric address with its
        // own port.
        final String IP = "203.0.113.25";
        final String Port = "8096";

        // The trade serial is the only input to the request builder, and the reply is parsed as
        // GetSignMideaWalletResult.
        AsyncClient.post(context, false, IP, Port, "v1", Urls.command_get_sign_midea_wallet, deviceRequest.getSignMideaWallet(tradeSerial), new BaseJsonHttpResponseHandler<GetSignMideaWalletResult>(new TypeToken<BaseResult<GetSignMideaWalletResult>>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<GetSignMideaWalletResult> response) {
                LogUtils.i(TAG, "get sign vendor wallet success!");
                Map<String, Object> res = Util.convertSignMideaWalletResultToMap(response.getResult());
                listener.onComplete(res);
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "get sign vendor wallet failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void applianceUpdateConfirm(String packUrl, String movingPhone, boolean realUpdate, final MSmartListener listener) {
        // No argument is checked; packUrl, movingPhone and realUpdate go straight to the request
        // builder, and the reply carries no payload.
        AsyncClient.post(Urls.command_appliance_pack_update_confirm, deviceRequest.getAppliancePackUpdateConfirm(packUrl, movingPhone, realUpdate), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                // The raw success body is logged at error level before the listener is told the
                // call completed.
                LogUtils.e(TAG, "applianceUpdateConfirm : success = " + rawJsonResponse);
                listener.onComplete();
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "applianceUpdateConfirm : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void getCode(String mobile, String type, final MSmartMapListener listener) {

        // Uses the same fixed host and port as getToken.
        final String IP = "smart.service.example";
        final String Port = "8090";

        // mobile and type are not checked here and go to the user request builder as they are. The
        // reply is parsed as GetCode.
        AsyncClient.post(context, false, IP, Port, "v1", Urls.command_user_get_code, userRequest.getCode(mobile, type), new BaseJsonHttpResponseHandler<GetCode>(new TypeToken<BaseResult<GetCode>>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<GetCode> response) {
                LogUtils.e(TAG, "applianceUpdateConfirm : success = " + rawJsonResponse);
                // The parsed GetCode result is converted into a map and delivered in the same
                // statement.
                listener.onComplete(Util.convertGetCodeResultToMap(response.getResult()));
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "get token failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }


    @Override
    public void uploadGPSInfoWithDeviceId(String deviceId, Map<String, String> map, final MSmartListener listener) {

        // Only the device id is required; the position map is passed on unchecked.
        if (TextUtils.isEmpty(deviceId)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        // The caller's map goes into DeviceRequest.updateDevicePosition together with the id, and
        // the reply carries no payload.
        AsyncClient.post(Urls.command_appliance_position_info, deviceRequest.updateDevicePosition(deviceId, map), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                listener.onComplete();
            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "uploadGPSInfoWithDeviceId failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void enableSSIDFormatWithFormartArray(String[] ssidArr) {
        // Nothing is sent and no listener is involved; the array is only stored through
        // Util.setFormatSsidArr.
        Util.setFormatSsidArr(ssidArr);
    }


}
