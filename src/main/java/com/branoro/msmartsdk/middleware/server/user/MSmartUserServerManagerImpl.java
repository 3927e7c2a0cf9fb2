/*
 * Sends user and device requests to the SDK's server endpoints and reports each outcome through a
 * caller-supplied listener. Each working method checks its arguments and builds a request body
 * with UserRequest or DeviceRequest. It then posts the body with AsyncClient and hands the
 * response to a BaseJsonHttpResponseHandler, which parses the JSON into a BaseResult through a
 * Gson TypeToken. Argument errors reach the listener at once, before any network call, while
 * success and server errors arrive later through the handler's onSuccess or onFailure.
 * Construction runs initialize, which needs the SDK singleton to already have an application
 * context.
 */
package com.branoro.msmartsdk.middleware.server.user;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.UserRequest;
import com.branoro.msmartsdk.common.net.http.models.AvatorUpdateResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.CheckElectronicBookByTypeResult;
import com.branoro.msmartsdk.common.net.http.models.CheckWifiUpdateResult;
import com.branoro.msmartsdk.common.net.http.models.GetRegionsResult;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.server.MSmartServerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MSmartUserServerManagerImpl implements MSmartServerManager {

    /**
     * Set by the field initializer, which runs before the constructor body, so initialize can read
     * the singleton's context.
     */
    private MSmartSDK msmartSdk = MSmartSDK.getInstance();
    /**
     * In this class it is only read by the null check in initialize, which makes a missing SDK
     * context fail at construction rather than at the first request.
     */
    private Context appContext;

    /**
     * Both request builders are created in initialize; every posting method uses one of them, so
     * they are non-null only after initialize succeeds.
     */
    private UserRequest userRequest;
    private DeviceRequest deviceRequest;

    /**
     * 200 * 1024 = 204800 bytes. The upload check uses >=, so 204800 bytes is rejected and 204799
     * is the largest accepted size.
     */
    private final long maxAvatarSize = 200 * 1024; //200k

    /**
     * Because initialize runs here, constructing this class before the SDK has an application
     * context throws NullPointerException.
     */
    public MSmartUserServerManagerImpl() {
        initialize();
    }
    
    /**
     * Public and repeatable: each call rereads the context and replaces both request builders with
     * fresh instances.
     */
    public void initialize() {
        appContext = msmartSdk.getAppContext();
        if (appContext == null) {
            throw  new NullPointerException("SDK is not initialized!");
        }
        userRequest = new UserRequest();
        deviceRequest = new DeviceRequest();
    }

    /**
     * No argument checks: every value goes straight into userRequest.modifyUserInfo, and success
     * reports only completion, with no data.
     */
    @Override
    public void modifyUserInfo(String userNickName, boolean sex, String phoneNumber, String email, String address, String birthday, final MSmartListener msmartListener) {

        String url = Urls.command_user_info_modify;

        // A raw BaseResult token with a Void handler, since the caller only needs to know whether
        // the call succeeded.
        TypeToken<BaseResult> type = new TypeToken<BaseResult>(){};
        // post returns at once; the listener fires later from one of the handler callbacks below.
        AsyncClient.post(url, userRequest.modifyUserInfo(userNickName, sex, phoneNumber, email, address, birthday), new BaseJsonHttpResponseHandler<Void>(type.getType()) {
            @Override
            public final void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                // success
                msmartListener.onComplete();
            }

            @Override
            public final void onFailure(MSmartError error) {
                LogUtils.e("MSmartUserServerManagerImpl", "modifyUserInfo failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                // The server's error code and message are logged, then forwarded to the caller
                // unchanged.
                msmartListener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * Checks run in order: empty path, missing file, size range. Each failure calls onError
     * synchronously and returns before any upload starts.
     */
    @Override
    public void uploadUserAvatar(String imgPath, final MSmartMapListener msmartListener) {

        if (TextUtils.isEmpty(imgPath)) {
            msmartListener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        File file = new File(imgPath);
        if (!file.exists()) {
            // file does not exist.
            msmartListener.onError(3109, Code.getCodeMessage(3109));
            return;
        }

        // File.length() gives 0 when the size cannot be read, and the range check below rejects
        // that as well.
        final long filePathSize = file.length();

        // Examples: a 0-byte file fails, a 204800-byte file fails, and a 150000-byte file passes
        // on to the upload.
        if (filePathSize >= maxAvatarSize || filePathSize <= 0) {
            // file is empty or too large.
            msmartListener.onError(3108, Code.getCodeMessage(3108));
            return;
        }

        String url = Urls.command_user_profile_pic_upload;

        // The anonymous TypeToken subclass keeps the AvatorUpdateResult type argument at runtime,
        // so the handler can deserialize the nested result field.
        TypeToken<BaseResult<AvatorUpdateResult>> type = new TypeToken<BaseResult<AvatorUpdateResult>>(){};
        AsyncClient.post(url, userRequest.uploadUserAvatar(file), new BaseJsonHttpResponseHandler<AvatorUpdateResult>(type.getType()) {
            @Override
            public final void onSuccess(String rawJsonResponse, BaseResult<AvatorUpdateResult> response) {
                //success
                LogUtils.i("MSmartUserServerManagerImpl", "uploadUserAvatar success! ");
                // The caller gets a map built by Util from the parsed result model, not the model
                // itself.
                msmartListener.onComplete(Util.convertAvatorUpLoadToMap(response.getResult()));
            }

            @Override
            public final void onFailure(MSmartError error) {
                LogUtils.e("MSmartUserServerManagerImpl", "uploadUserAvatar failed : code = " + error.getErrorCode() + " | msg= " + error.getErrorMsg());
                msmartListener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void uploadProductCode(String deviceId, String productCode, final MSmartListener msmartListener) {

        // Both identifiers are required; if either is null or empty the call fails with the same
        // code used by the other empty-argument checks.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(productCode)) {
            msmartListener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        String url = Urls.command_productcode_upload;

        TypeToken<BaseResult> type = new TypeToken<BaseResult>(){};
        AsyncClient.post(url, deviceRequest.uploadProductCode(deviceId, productCode), new BaseJsonHttpResponseHandler<Void>(type.getType()) {
            @Override
            public final void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                // success
                LogUtils.d("MSmartUserServerManagerImpl", "upload productCode success");
                msmartListener.onComplete();
            }

            @Override
            public final void onFailure(MSmartError error) {
                LogUtils.e("MSmartUserServerManagerImpl", "update productCode failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                msmartListener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void updatePushToken(String token, final MSmartListener msmartListener) {

        // An empty or null token is rejected locally, so no request is sent.
        if (TextUtils.isEmpty(token)) {
            msmartListener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        String url = Urls.command_user_push_token_update;

        TypeToken<BaseResult> type = new TypeToken<BaseResult>(){};
        AsyncClient.post(url, userRequest.updatePushToken(token), new BaseJsonHttpResponseHandler<Void>(type.getType()) {
            @Override
            public final void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                //success
                LogUtils.d("MSmartUserServerManagerImpl", "update push token success");
                msmartListener.onComplete();
            }

            @Override
            public final void onFailure(MSmartError error) {
                LogUtils.e("MSmartUserServerManagerImpl", "update push tokern failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                msmartListener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void checkWifiUpdate(String deviceId, final MSmartMapListener msmartListener) {

        // The device id is required. On success the parsed update-check result is turned into a
        // map for the caller.
        if (TextUtils.isEmpty(deviceId)) {
            msmartListener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        String url = Urls.command_appliance_wifi_update_check;

        TypeToken<BaseResult<CheckWifiUpdateResult>> type = new TypeToken<BaseResult<CheckWifiUpdateResult>>(){};
        AsyncClient.post(url, deviceRequest.checkWifiUpdate(deviceId), new BaseJsonHttpResponseHandler<CheckWifiUpdateResult>(type.getType()) {
            @Override
            public final void onSuccess(String rawJsonResponse, BaseResult<CheckWifiUpdateResult> response) {
                //success
                LogUtils.d("MSmartUserServerManagerImpl", "checkWifiUpdate success");
                msmartListener.onComplete(Util.convertCheckWifiUpdateInfoToMap(response.getResult()));
            }

            @Override
            public final void onFailure(MSmartError error) {
                LogUtils.e("MSmartUserServerManagerImpl", "checkWifiUpdate failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                msmartListener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void getRegions(String regionId, int areaType, final MSmartListListener msmartListener) {

        // regionId is required only when areaType is 3 or 4. For example, areaType 3 with regionId
        // "" fails here, while areaType 1 with a null regionId is passed on to
        // deviceRequest.getRegions unchanged.
        if (areaType == 3 || areaType == 4) {
            if (TextUtils.isEmpty(regionId)) {
                msmartListener.onError(1002, Code.getCodeMessage(1002));
                return;
            }
        }

        String url = Urls.command_css_get_regions;

        TypeToken<BaseResult<GetRegionsResult>> type = new TypeToken<BaseResult<GetRegionsResult>>(){};
        AsyncClient.post(url, deviceRequest.getRegions(regionId, areaType), new BaseJsonHttpResponseHandler<GetRegionsResult>(type.getType()) {
            @Override
            public final void onSuccess(String rawJsonResponse, BaseResult<GetRegionsResult> response) {
                // success
                LogUtils.d("MSmartUserServerManagerImpl", "getRegions success");
                // Builds a new list with one map per region container, in the order the server
                // returned them. An empty server list gives an empty list to onComplete.
                List<Map<String, Object>> responseList = new ArrayList<>();
                List<GetRegionsResult.Container> regionList = response.getResult().getList();
                for (GetRegionsResult.Container regions: regionList ) {
                    responseList.add(Util.convertRegionsToMap(regions));
                }
                msmartListener.onComplete(responseList);
            }

            @Override
            public final void onFailure(MSmartError error) {
                LogUtils.e("MSmartUserServerManagerImpl", "getRegions failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                msmartListener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void checkElectronicBookByDeviceType(String deviceType, final MSmartListListener msmartListener) {

        // deviceType is the only input. An empty value ends the call locally with the shared
        // empty-argument code.
        if (TextUtils.isEmpty(deviceType)) {
            msmartListener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        String url = Urls.command_sale_electronicbook_list;

        TypeToken<BaseResult<CheckElectronicBookByTypeResult>> type = new TypeToken<BaseResult<CheckElectronicBookByTypeResult>>(){};
        AsyncClient.post(url, deviceRequest.checkElectronicBookByType(deviceType), new BaseJsonHttpResponseHandler<CheckElectronicBookByTypeResult>(type.getType()) {
            @Override
            public final void onSuccess(String rawJsonResponse, BaseResult<CheckElectronicBookByTypeResult> response) {
                // success
                LogUtils.d("MSmartUserServerManagerImpl", "checkElectronicBookByDeviceType success");
                // Same flattening as for regions: each book container becomes one map through
                // Util.convertCheckBookByTypeToMap, in server order.
                List<Map<String, Object>> responseList = new ArrayList<>();
                List<CheckElectronicBookByTypeResult.Container> bookList = response.getResult().getList();
                for (CheckElectronicBookByTypeResult.Container book: bookList ) {
                    responseList.add(Util.convertCheckBookByTypeToMap(book));
                }
                msmartListener.onComplete(responseList);
            }

            @Override
            public final void onFailure(MSmartError error) {
                LogUtils.e("MSmartUserServerManagerImpl", "checkElectronicBookByDeviceType failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                msmartListener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * Takes no arguments, so there is nothing to validate and the request is always posted.
     */
    @Override
    public void getDeviceTypePullRefreshBoxList(final MSmartListListener msmartListener) {

        String url = Urls.command_sale_device_type_list;

        // The response is parsed into the same model as the electronic-book lookup. Only the
        // per-entry converter differs.
        TypeToken<BaseResult<CheckElectronicBookByTypeResult>> type = new TypeToken<BaseResult<CheckElectronicBookByTypeResult>>(){};
        AsyncClient.post(url, deviceRequest.getDeviceTypeByPullRefreshBoxList(), new BaseJsonHttpResponseHandler<CheckElectronicBookByTypeResult>(type.getType()) {
            @Override
            public final void onSuccess(String rawJsonResponse, BaseResult<CheckElectronicBookByTypeResult> response) {
                // success
                LogUtils.d("MSmartUserServerManagerImpl", "getDeviceTypePullRefreshBoxList success");
                List<Map<String, Object>> responseList = new ArrayList<>();
                List<CheckElectronicBookByTypeResult.Container> bookList = response.getResult().getList();
                for (CheckElectronicBookByTypeResult.Container book: bookList ) {
                    // Each container is mapped with the device-type converter rather than the book
                    // converter, so the resulting map keys follow that converter.
                    responseList.add(Util.convertDeviceTypePullRefreshListToMap(book));
                }
                msmartListener.onComplete(responseList);
            }

            @Override
            public final void onFailure(MSmartError error) {
                LogUtils.e("MSmartUserServerManagerImpl", "getDeviceTypePullRefreshBoxList failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                msmartListener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void getServiceItems(String path, MSmartListListener msmartListener) {
        // No-op.
    }

    @Override
    public void addServiceInfo(String userCode, String modelNumber, String serviceType, String userAddress, String userPhone, String applianceBarcode, String userName, String purchasingTime, String sn, String longitude, String latitude, MSmartMapListener msmartListener) {
        // No-op.
    }

    @Override
    public void getServiceInfoList(String deviceId, String pageIndex, String pageSize, String userCode, MSmartMapListener msmartListener) {
        // No-op.
    }

    @Override
    public void getServiceInfoDetail(String serviceId, MSmartMapListener msmartListener) {
        // No-op.
    }

    @Override
    public void getServiceInfoByPushId(String stage, String pushId, MSmartMapListener msmartListener) {
        // No-op.
    }

    @Override
    public void getToken(MSmartMapListener msmartListener) {

        // No-op.

    }

    @Override
    public void getGDToken(MSmartMapListener msmartListener) {

        // No-op.

    }

    @Override
    public void getLeaseRequest(String phoneNumber, String smsCode, String sn, Map<String, String> hGwData, MSmartMapListener msmartListener) {

        // No-op.

    }

    @Override
    public void loginByMideaWallet(MSmartMapListener msmartListener) {

        // No-op.

    }

    @Override
    public void getSignByMideaWallet(String url, MSmartMapListener msmartListener) {

        // No-op.

    }

    @Override
    public void getProductTypes(String filePath, MSmartListListener msmartListener) {

        // No-op.

    }

    @Override
    public void applianceUpdateConfirm(String url, String phoneNumber, boolean isAllow, MSmartListener msmartListener) {

        // No-op.

    }

    @Override
    public void getCode(String jsonString, String signature, MSmartMapListener msmartListener) {

        // No-op.

    }

    @Override
    public void uploadGPSInfoWithDeviceId(String deviceId, Map<String, String> map, final MSmartListener msmartListener) {

        // Only deviceId is checked; the position map is passed to
        // deviceRequest.updateDevicePosition without inspection, whether empty or null.
        if (TextUtils.isEmpty(deviceId)) {
            msmartListener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        String url = Urls.command_appliance_position_info;

        TypeToken<BaseResult> type = new TypeToken<BaseResult>(){};
        // On success the listener gets a bare onComplete, because the Void handler carries no
        // result payload.
        AsyncClient.post(url, deviceRequest.updateDevicePosition(deviceId, map), new BaseJsonHttpResponseHandler<Void>(type.getType()) {
            @Override
            public final void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                // success
                msmartListener.onComplete();
            }

            @Override
            public final void onFailure(MSmartError error) {
                // As in the other methods, the failure is logged under this class's tag before the
                // code and message reach the listener.
                LogUtils.e("MSmartUserServerManagerImpl", "uploadGPSInfoWithDeviceId failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());
                msmartListener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    @Override
    public void enableSSIDFormatWithFormartArray(String[] array) {

        // No-op.

    }
}
