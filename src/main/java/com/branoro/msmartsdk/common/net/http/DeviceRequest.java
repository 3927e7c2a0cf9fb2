/*
 * Builds the request parameters for the cloud API's device, sharing, app-update and
 * service-information endpoints. Nearly every builder follows the same path. generateCommand turns
 * a command constant into a "/v1/" path, and getBaseParamsIn seeds the common fields (the
 * app-update, app-info and lease calls use getBaseParams instead). The method then adds its own
 * fields, and getRequestParams copies them into a RequestParams. getRequestUrl is the exception:
 * it assembles and signs a query string by hand so that a list of udpids can travel as one
 * comma-joined value. The methods from activeDeviceByQRCode on reuse these builders, post through
 * postSync, and return either the decoded result or an MSmartError.
 */
package com.branoro.msmartsdk.common.net.http;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.Appliance2GBind;
import com.branoro.msmartsdk.common.net.http.models.ApplianceActiveResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceHomeListGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 设备相关
 * 
 */
public class DeviceRequest extends MSmartAPI {
	
	/**
	 * 批量请求设备token
	 * @param udpids 设备udpid列表
	 * @return 批量请求token的url拼接格式
	 */
	public String getRequestUrl(List<String> udpids) {

		// This path starts the text that gets signed and is cut off again before returning, so the
		// returned string holds only the query.
		String mUri = generateCommand(Urls.command_appliance_get_token);
		
		
		MSmartParameters parameters = getBaseParamsIn(mUri);
		
		// Only this map's keys drive the loop below. The udpid list is never stored in it: the
		// placeholder value put under "udpid" only makes that key sort into place, and the loop
		// writes the real list in its stead.
		Map<String, String> paramsMap = parameters.getParamsWithoutSign();
		
		//添加数组类型参数（udpid参数为数组，值以逗号拼接）
		paramsMap.put("udpid", "udpid");
		
		// The builder starts with the path itself, and the first pair follows it with no "?" in
		// between, so the signed text has the shape "/v1/<command>format=...&...".
		StringBuilder sb = new StringBuilder(mUri);
		
		//按照参数的字母顺序，生成sign  
		   Object[] objectArray = paramsMap.keySet().toArray();  
		   
		   // Keys are written in ascending String order, and the signature depends on that order.
		   // With only the four base keys from getBaseParamsIn plus udpid, the order would be
		   // format, sessionId, src, stamp, udpid. Writing them in any other order changes the
		   // text that is hashed.
		   Arrays.sort(objectArray);  
		   
		   // first keeps the "&" separator off the front of the first pair only.
		   boolean first = true;  
		   for(Object a:objectArray)  
		   {
			   // udpid is the one key whose value comes from the method argument rather than from
			   // the map.
			   if("udpid".equals(a.toString())){

				   if(first){
					   first = false;
				   }else{
					   sb.append("&");
				   }
				   sb.append("udpid=");
				   
				   
					boolean startflag = true;
					// Joins the ids with commas and no trailing separator; for example
					// ["a","b","c"] gives "udpid=a,b,c". An empty list leaves just "udpid=".
					for(String udpid:udpids){
						
						if (startflag) {

							sb.append(udpid);

							startflag = false;
						} else {
							
							sb.append(",").append(udpid);
						}
					} 
					
			   }else{

				   if(first){
					   first = false;
				   }else{
					   sb.append("&");
				   }
				   // String.valueOf turns a missing map value into the text "null", which is not
				   // empty, so such a key is still written. Only an empty string is left out, and
				   // by then its "&" has already been appended.
				   String value= String.valueOf(paramsMap.get(a));
				   
				   if(!TextUtils.isEmpty(value)){
					   sb.append(a+"="+value);
				   }

			   }
		   }  
		   
		   //生成sign 
		   StringBuilder signSb = new StringBuilder(sb.toString());
		   // The sign input is the path and query built so far, with the app key appended directly
		   // and no separator. The key itself never appears in the returned string.
		   signSb.append(MSmartSDK.getInstance().getAppKey());     
		   String sign = signSb.toString();	    	   
		    
		    LogUtils.d("begin generateSign :: " + sb.toString());
			// The Util.encodeSHA256 output is logged and then sent as the sign pair.
			sign = Util.encodeSHA256(sign);
		    LogUtils.d("end generateSign :: " + sign);
		    
		    parameters.put("sign", sign);
		    //添加sign参数
		    sb.append("&sign=").append(sign);
			
			
			
			// Removes the leading path, which is exactly mUri.length() characters because sb was
			// seeded with mUri. That leaves "format=...&udpid=...&sign=...", and the caller
			// receives it prefixed with "?" so it can be appended to a URL.
			sb.replace(0, mUri.length(), "");
			
			LogUtils.d("Batch Request Token: " + sb.toString());
			
			return "?"+sb.toString();
		
	}
	
	
	
	/**
	 * 
	 * @Title: getToken @Description: 获取设备token
	 * @param udpid
	 *            设备udpid
	 */
	public RequestParams getToken(String udpid) {
		// Single-device form of the token request. It uses the same command as getRequestUrl, but
		// the udpid goes in as an ordinary parameter and the result is a RequestParams rather than
		// a query string.
		String mUri = generateCommand(Urls.command_appliance_get_token);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("udpid", udpid);

		return getRequestParams(parameters);
	}
	
	

	/**
	 * 
	 * @Title: mideaActivateDevice @Description: 设备绑定(SN激活)
	 * @param homegroupId
	 *            家庭组Id
	 * @param sn
	 *            设备SN
	 * @param dataDevice
	 *            设备对象
	 * @return RequestParams
	 */
	public RequestParams mideaActivateDevice(String homegroupId, String sn, DataDevice dataDevice) {
		String mUri = generateCommand(Urls.command_appliance_active);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		// referSn comes from the device object, while applianceSn comes from the sn argument; both
		// pass through Util.encodeAES128 before being sent.
		parameters.put("referSn", Util.encodeAES128(dataDevice.getSN()));
		parameters.put("applianceSn", Util.encodeAES128(sn));
		parameters.put("homegroupId", homegroupId);
		
		parameters.put("applianceName", dataDevice.getName());
		
		// The device's numeric type goes through convertDeviceTypeToString. The sub-type goes
		// through shortToInt and is then sent as decimal text in modelNumber.
		parameters.put("applianceType", Util.convertDeviceTypeToString(dataDevice.getType()));
		parameters.put("modelNumber", String.valueOf(Util.shortToInt(dataDevice.getSubType())));

		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: getApplianceListByHomeId @Description:
	 *         通过家庭组获取绑定设备列表
	 * @param homegroupId
	 *            家庭组ID
	 * @return RequestParams
	 */
	public RequestParams getApplianceListByHomeId(String homegroupId) {
		String mUri = generateCommand(Urls.command_appliance_list_get);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("homegroupId", homegroupId);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: getAllApplianceList @Description:
	 *         获取绑定的所有设备列表
	 * @return RequestParams
	 */
	public RequestParams getAllApplianceList() {
		// Sends no fields beyond the base parameters; getAllDeviceList posts what this returns.
		String mUri = generateCommand(Urls.command_appliance_home_list_get);

		return getRequestParams(getBaseParamsIn(mUri));
	}

	public RequestParams deleteAppliance(String applianceId) {
		String mUri = generateCommand(Urls.command_appliance_delete);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("applianceId", applianceId);

		return getRequestParams(parameters);
	}

	public RequestParams modifyApplianceInfo(String applianceId, String applianceName, String applianceDes) {
		String mUri = generateCommand(Urls.command_appliance_info_modify);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("applianceId", applianceId);
		parameters.put("applianceName", applianceName);
		// applianceDes is sent only when it is non-empty, so a null or "" description leaves the
		// field out of the request.
		if (!TextUtils.isEmpty(applianceDes)) {
			parameters.put("applianceDes", applianceDes);
		}
		return getRequestParams(parameters);
	}

	/**
	 * 修改用户设备昵称
	 * 
	 * @param applianceId
	 * @param userApplicanceMark
	 * @return
	 */
	public RequestParams modifyUserDeviceName(String applianceId, String userApplicanceMark) {
		// The server key keeps the spelling userApplicanceMark, matching the argument name.
		String mUri = generateCommand(Urls.command_user_modify_device_name);
		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("applianceId", applianceId);
		parameters.put("userApplicanceMark", userApplicanceMark);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: getAllApplianceType @Description: 家庭组设备种类列表获取
	 * @return RequestParams
	 */
	public RequestParams getAllApplianceType() {
		String mUri = generateCommand(Urls.command_appliance_manager_group_get);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		// applianceType is a fixed literal, the same one getDeviceTypeList sends.
		parameters.put("applianceType", "0xFF");
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: applianceTransparentSend @Description:
	 *         命令透传（只需设备ID和订单即可）
	 * @param order
	 *            订单
	 * @param applianceId
	 *            设备ID
	 * @return RequestParams
	 */
	public RequestParams applianceTransparentSend(String order, String applianceId) {
		String mUri = generateCommand(Urls.command_appliance_transparent_send);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("applianceId", applianceId);
		// funId is always the fixed "0000"; callers supply only the order text and the device id.
		parameters.put("funId", "0000");
		parameters.put("order", order);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: applianceRegister @Description: 二维码设备绑定
	 * @param qrcode
	 *            设备二维码
	 * @return RequestParams
	 */
	public RequestParams applianceRegister(String qrcode) {
		String mUri = generateCommand(Urls.command_appliance_register);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		// Util.getSNFromQRCode extracts the SN from the QR code text, and the SN is then encoded;
		// activeDeviceByQRCode uses the same chain.
		parameters.put("applianceSn", Util.encodeAES128(Util.getSNFromQRCode(qrcode)));
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: appliancesInfoGet @Description: 设备基本信息查询
	 * @param applianceId
	 *            设备id
	 * @return RequestParams
	 */
	public RequestParams appliancesInfoGet(String applianceId) {
		String mUri = generateCommand(Urls.command_appliance_info_bind_get);
		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("applianceId", applianceId);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: appliancesBatchInfoGet @Description: 设备批量查询
	 * @param applianceIds
	 *            批量查询设备列表
	 * @return RequestParams
	 */
	public RequestParams appliancesBatchInfoGet(List<String> applianceIds) {
		String mUri = generateCommand(Urls.command_appliance_batch_info_bind_get);
		StringBuilder sb = new StringBuilder();

		for (String applianceId : applianceIds) {
			sb.append(applianceId);
			sb.append("-");
		}
		// Joins with "-" and drops the final separator; for example ["11","22"] gives "11-22". An
		// empty list makes sb.length() - 1 equal -1, so substring throws
		// StringIndexOutOfBoundsException before any request is built.
		String newParam = sb.substring(0, sb.length() - 1);
		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("applianceIds", newParam);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: appToBaseDataTransmit @Description: app透传数据接口
	 * @param proType
	 *            透传类型
	 * @param applianceId$protocol
	 *            设备id或SN加密的$协议版本
	 * @param data
	 *            透传数据数据
	 * @return RequestParams
	 */
	public RequestParams appToBaseDataTransmit(String proType, String applianceId$protocol, String data) {
		String mUri = generateCommand(Urls.command_app_to_base);
		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("proType", proType);

		// Only data is encoded here. applianceId$protocol is not put into parameters; it is handed
		// to getRequestParamsForAppToBase, which builds the map through getParamsForAppToBase.
		parameters.put("data", Util.encodeAES128(data));

		return getRequestParamsForAppToBase(parameters, applianceId$protocol);
	}

	/**
	 * 
	 * @Title: activateDeviceWithoutSN @Description: 设备绑定(SN激活)
	 * @param homegroupId
	 *            家庭组Id
	 * @param dataDevice
	 *            设备对象
	 * @return RequestParams
	 */
	public RequestParams activateDeviceWithoutSN(String homegroupId, DataDevice dataDevice) {
		// Sends the same fields as mideaActivateDevice minus applianceSn, but posts to the
		// home-bind command instead of the activate command.
		String mUri = generateCommand(Urls.command_appliance_home_bind);

		MSmartParameters parameters = getBaseParamsIn(mUri);

		parameters.put("referSn", Util.encodeAES128(dataDevice.getSN()));
		parameters.put("homegroupId", homegroupId);

		parameters.put("applianceName", dataDevice.getName());
		parameters.put("applianceType", Util.convertDeviceTypeToString(dataDevice.getType()));

		parameters.put("modelNumber", String.valueOf(Util.shortToInt(dataDevice.getSubType())));

		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: getDeviceTypeList @Description: 设备类型列表查询
	 * @return RequestParams
	 */
	public RequestParams getDeviceTypeList() {
		String mUri = generateCommand(Urls.command_appliance_type_list_get);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("applianceType", "0xFF");
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: getDeviceListByCurrentUser @Description:
	 *         通过当前用户获取绑定设备列表
	 * @return RequestParams
	 */
	public RequestParams getDeviceListByCurrentUser() {
		String mUri = generateCommand(Urls.command_appliance_user_list_get);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: getDeviceBindStatus @Description:
	 *         设备是否已被当前用户绑定查询
	 * @param sn
	 *            设备SN
	 * @param type
	 *            设备类型
	 * @return RequestParams
	 */
	public RequestParams getDeviceBindStatus(String sn, String type) {
		String mUri = generateCommand(Urls.command_appliance_user_bind_status_get);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		// Unlike the other SN calls here, this sn is sent as given and does not pass through
		// encodeAES128.
		parameters.put("applianceType", type);
		parameters.put("applianceSn", sn);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: begShareDevice @Description: 请求被分享设备
	 * @param applianceId
	 *            设备ID
	 * @param userID
	 *            当前用户ID
	 * @return RequestParams
	 */
	public RequestParams begShareDevice(String applianceId, String userID) {
		String mUri = generateCommand(Urls.command_appliance_share_beg);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("applianceId", applianceId);
		parameters.put("userId", userID);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: responeseShareDevice @Description: 请求共享应答
	 * @param applianceId
	 *            设备ID
	 * @param userID
	 *            目标用户ID
	 * @param isAccept
	 *            状态（接受，拒绝）
	 * @return RequestParams
	 */
	public RequestParams responeseShareDevice(String applianceId, String userID, boolean isAccept) {
		String mUri = generateCommand(Urls.command_appliance_share_answer);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("applianceId", applianceId);
		parameters.put("userId", userID);
		// status is first set to "2" and is put again as "1" only when isAccept is true.
		parameters.put("status", "2");
		if (isAccept) {
			parameters.put("status", "1");
		}
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: unbindUserDevice @Description: 用户解绑定设备
	 * @param uuid
	 *            设备ID
	 * @return RequestParams
	 */
	public RequestParams unbindUserDevice(String uuid) {
		String mUri = generateCommand(Urls.command_appliance_user_unbind);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("applianceId", uuid);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: cancelShareDevice @Description: 取消分享当前设备给被分享人
	 * @param userID
	 *            用户ID
	 * @param applianceId
	 *            设备ID
	 * @return RequestParams
	 */
	public RequestParams cancelShareDevice(String userID, String applianceId) {
		String mUri = generateCommand(Urls.command_appliance_user_share_cancel);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		// appId is added explicitly here, on top of the session-based base fields.
		parameters.put("appId", sdk.getAppId());
		parameters.put("applianceId", applianceId);
		parameters.put("userId", userID);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: shareDevice @Description: 分享当前设备给确定用户
	 * @param userID
	 *            用户ID
	 * @param applianceId
	 *            设备ID
	 * @return RequestParams
	 */
	public RequestParams shareDevice(String userID, String applianceId) {
		String mUri = generateCommand(Urls.command_appliance_user_share_send);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("applianceId", applianceId);
		parameters.put("userId", userID);
		return getRequestParams(parameters);
	}

	/**
	 * 用户设备绑定
	 */
	public RequestParams bindAppliance(DataDevice dataDevice) {
		String mUri = generateCommand(Urls.command_appliance_user_bind);

		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("referSn", Util.encodeAES128(dataDevice.getSN()));
		parameters.put("applianceName", dataDevice.getName());
		parameters.put("applianceType", Util.convertDeviceTypeToString(dataDevice.getType()));

		// String.valueOf of an int is never empty, so modelNumber is always sent.
		if (!TextUtils.isEmpty(String.valueOf(Util.shortToInt(dataDevice.getSubType())))) {
			parameters.put("modelNumber", String.valueOf(Util.shortToInt(dataDevice.getSubType())));
		}

		// String.valueOf turns a null description into the text "null", so this test passes for
		// null too; only an empty description is left out.
		if (!TextUtils.isEmpty(String.valueOf(dataDevice.getDescription()))) {
			parameters.put("applianceDes", dataDevice.getDescription());
		}
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: appCheckUpdate @Description:
	 *         检查APP是否是最新的
	 * @param appType
	 *            APP应用类型
	 * @param mainVersion
	 *            APP主版本号
	 * @return RequestParams
	 */
	public RequestParams appCheckUpdate(String appType, String mainVersion) {
		String mUri = generateCommand(Urls.command_app_update_check);
		// The update and info checks use getBaseParams, which adds language but no src or
		// sessionId. They identify the app through appId and clientType instead.
		MSmartParameters parameters = getBaseParams(mUri);
		parameters.put("appId", sdk.getAppId());
		parameters.put("clientType", sdk.getClientType());
		parameters.put("appType", appType);
		// appMainVersion is omitted when it is null or empty.
		if (!TextUtils.isEmpty(mainVersion))
			parameters.put("appMainVersion", mainVersion);

		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: thirdPluginUpdateCheck @Description:
	 *         第三方APP升级检查
	 * @param mainVersion
	 *            版本号
	 * @return RequestParams
	 */
	public RequestParams thirdPluginUpdateCheck(String mainVersion) {
		String mUri = generateCommand(Urls.command_third_plugin_update_check);
		MSmartParameters parameters = getBaseParams(mUri);
		parameters.put("appId", sdk.getAppId());
		parameters.put("clientType", sdk.getClientType());
		if (!TextUtils.isEmpty(mainVersion))
			parameters.put("appMainVersion", mainVersion);

		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: uploadProductCode @Description:上传productCode
	 * @param sn
	 *            设备序列号
	 * @param productCode
	 *            产品编码
	 * @return RequestParams
	 */
	public RequestParams uploadProductCode(String sn, String productCode) {
		String mUri = generateCommand(Urls.command_productcode_upload);
		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("appId", sdk.getAppId());
		parameters.put("applianceSn", Util.encodeAES128(sn));
		parameters.put("productCode", productCode);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: appInfoGet @Description: 获取APP产品信息
	 * @param appType
	 *            APP应用类型
	 * @param versionCode
	 *            APP版本码
	 * @param mainVersion
	 *            APP主版本号
	 * @param appEnterprise
	 *            APP生产企业
	 * @param appModel
	 *            APP机型型号
	 * @return RequestParams
	 */
	public RequestParams appInfoGet(String appType, String versionCode, String mainVersion, String appEnterprise,
			String appModel) {
		String mUri = generateCommand(Urls.command_app_info_get);
		MSmartParameters parameters = getBaseParams(mUri);
		parameters.put("appId", sdk.getAppId());
		parameters.put("clientType", sdk.getClientType());
		parameters.put("appType", appType);

		parameters.put("versionCode", versionCode);
		// Each of the three optional fields is omitted when null or empty, while versionCode is
		// always put.
		if (!TextUtils.isEmpty(appEnterprise))
			parameters.put("appEnterprise", appEnterprise);
		if (!TextUtils.isEmpty(appModel))
			parameters.put("appModel", appModel);
		if (!TextUtils.isEmpty(mainVersion))
			parameters.put("appMainVersion", mainVersion);

		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: bind2GDevice @Description: 2G设备绑定
	 * @param applianceSn
	 *            设备SN
	 * @param homegroupId
	 *            家庭组ID
	 * @return RequestParams
	 */
	public RequestParams bind2GDevice(String applianceSn, String homegroupId) {
		// The SN is encoded here, so add2GDeviceByQRCode passes the plain SN it extracts from the
		// QR code.
		String mUri = generateCommand(Urls.command_appliance_2g_bind);
		MSmartParameters parameters = getBaseParamsIn(mUri);

		parameters.put("applianceSn", Util.encodeAES128(applianceSn));
		parameters.put("homegroupId", homegroupId);

		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: bindUser2GDevice @Description: 用户2G设备绑定
	 * @return RequestParams
	 */
	public RequestParams bindUser2GDevice(String applianceSn) {
		String mUri = generateCommand(Urls.command_appliance_user_2g_bind);
		MSmartParameters parameters = getBaseParamsIn(mUri);

		parameters.put("applianceSn", Util.encodeAES128(applianceSn));

		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: getProductTypes @Description: 获取产品类型 @param serviceType
	 *         服务类型 @return RequestParams
	 */
	public RequestParams getProductTypes(String serviceType) {
		String mUri = generateCommand(Urls.command_css_get_product_type);
		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("serviceType", serviceType);
		return getRequestParams(parameters);

	}

	/**
	 * 
	 * @Title: getServiceItems @Description: 根据产品标识获取服务项目 @param
	 *         prodId 产品标识 @return RequestParams
	 */
	public RequestParams getServiceItems(String prodId) {
		String mUri = generateCommand(Urls.command_css_get_service_items);
		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("prodId", prodId);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: checkWifiUpdate @Description: 检查是否需要升级wifi模块 @param
	 *         wifiVersion wifi版本 @return RequestParams
	 */
	public RequestParams checkWifiUpdate(String wifiVersion) {
		String mUri = generateCommand(Urls.command_appliance_wifi_update_check);
		MSmartParameters parameters = getBaseParamsIn(mUri);

		parameters.put("wifiVersion", wifiVersion);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: getRegions @Description: 获取省市区 @param preRegionId
	 *         上级行政区域ID @param classifyCode 行政区域级别
	 *         @return RequestParams
	 */
	public RequestParams getRegions(String preRegionId, int classifyCode) {
		String mUri = generateCommand(Urls.command_css_get_regions);
		MSmartParameters parameters = getBaseParamsIn(mUri);
		// classifyCode is passed to put as an int, not converted to text here. sparentRegId is
		// omitted when preRegionId is null or empty.
		parameters.put("sclassifyCode", classifyCode);
		if (!TextUtils.isEmpty(preRegionId))
			parameters.put("sparentRegId", preRegionId);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: checkElectronicBookByType @Description: 获取可售检索表信息
	 * @return RequestParams
	 */
	public RequestParams checkElectronicBookByType(String type) {
		String mUri = generateCommand(Urls.command_sale_electronicbook_list);
		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("applianceType", type);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: getDeviceTypeByPullRefreshBoxList @Description:获取控制页面设备类型列表
	 * @return RequestParams
	 */
	public RequestParams getDeviceTypeByPullRefreshBoxList() {
		String mUri = generateCommand(Urls.command_sale_device_type_list);
		MSmartParameters parameters = getBaseParamsIn(mUri);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: addServiceInfo @Description: 新增CSS服务信息 @param
	 *         customerName,phone，areaNum，region，
	 *         regionStr，address，serviceType，prodId，serviceItem，
	 *         infoDesc，pushId @return RequestParams
	 */
	public RequestParams addServiceInfo(String customerName, String phone, String areaNum, String region,
			String regionStr, String address, String serviceType, String prodId, String serviceItem, String infoDesc,
			String pushId) {
		String mUri = generateCommand(Urls.command_css_add);
		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("customerName", customerName);
		parameters.put("phone", phone);
		parameters.put("areaNum", areaNum);
		parameters.put("region", region);
		parameters.put("regionStr", regionStr);
		parameters.put("address", address);
		parameters.put("serviceType", serviceType);
		parameters.put("prodId", prodId);
		parameters.put("serviceItem", serviceItem);
		parameters.put("infoDesc", infoDesc);
		parameters.put("pushId", pushId);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: getServiceInfoList @Description: 获取服务信息列表
	 * @param pushId
	 *            联系电话
	 * @param serviceType
	 *            状态
	 * @param pagenum
	 *            页码
	 * @param pagesize
	 *            每页数量
	 * @return RequestParams
	 */
	public RequestParams getServiceInfoList(String pushId, String serviceType, String pagenum, String pagesize) {
		String mUri = generateCommand(Urls.command_css_list);
		MSmartParameters parameters = getBaseParamsIn(mUri);
		// The server field names differ from the argument names: pushId goes out as stelephone1
		// and serviceType as cstatus.
		parameters.put("stelephone1", pushId);
		parameters.put("cstatus", serviceType);
		parameters.put("pageNumber", pagenum);
		parameters.put("pageSize", pagesize);

		return getRequestParams(parameters);

	}

	/**
	 * 
	 * @Title: getServiceInfoDetail @Description:CSS服务信息详情 @param
	 *         recordId 信息记录ID @return RequestParams
	 */
	public RequestParams getServiceInfoDetail(String recordId) {
		String mUri = generateCommand(Urls.command_css_detail);
		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("sinfoRecordId", recordId);
		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: getServiceInfoByPushId @Description:
	 *         根据pushId和口令返回对应订单信息（详情） @param pushId 推送标识 @param token 移动设备的口令
	 * @return RequestParams
	 */
	public RequestParams getServiceInfoByPushId(String pushId, String token) {
		String mUri = generateCommand(Urls.command_css_get_push_info);
		MSmartParameters parameters = getBaseParamsIn(mUri);
		parameters.put("pushId", pushId);
		parameters.put("token", token);
		return getRequestParams(parameters);
	}

	/**
	 * This overload takes no udpid. It uses the access-token command rather than the appliance one
	 * and sends only the base parameters.
	 */
	public RequestParams getToken() {
		String mUri = generateCommand(Urls.command_access_get_token);
		MSmartParameters parameters = getBaseParamsIn(mUri);

		return getRequestParams(parameters);
	}

	/**
	 * 
	 * @Title: getGDToken @Description: 使用用户token换取第三方用户token
	 * @return RequestParams
	 */
	public RequestParams getGDToken() {
		String mUri = generateCommand(Urls.command_gd_token_get);
		MSmartParameters parameters = getBaseParamsIn(mUri);

		return getRequestParams(parameters);
	}

	/**
	 * 使用用户token换取钱包用户token
	 */
	public RequestParams getLoginMideaWallet() {
		String mUri = generateCommand(Urls.command_login_midea_wallet);
		MSmartParameters parameters = getBaseParamsIn(mUri);

		return getRequestParams(parameters);
	}

	/**
	 * 获取钱包签名
	 * 
	 * @param md5
	 *            当前MD5
	 * @return
	 */
	public RequestParams getSignMideaWallet(String md5) {
		String mUri = generateCommand(Urls.command_get_sign_midea_wallet);
		MSmartParameters parameters = getBaseParamsIn(mUri);

		parameters.put("md5", md5);

		return getRequestParams(parameters);
	}

	/**
	 * 按公共请求参数加上给定参数生成请求
	 * 
	 * @return
	 */
	public RequestParams getLeaseRequest(String url, Map<String, String> m) {
		String mUri = generateCommand(url);
		// Lease requests start from getBaseParams, so they carry no session fields. The entries of
		// m are copied as given, so m must not be null; a key the base already set, such as stamp,
		// is put a second time with the caller's value.
		MSmartParameters parameters = getBaseParams(mUri);

		for (Map.Entry<String, String> e : m.entrySet()) {
			parameters.put(e.getKey(), e.getValue());
		}

		return getRequestParams(parameters);
	}

	/**
	 * 固件包更新确认
	 * 
	 * @param applianceId
	 * @param newPackVersion
	 * @param confirm
	 * @return
	 */
	public RequestParams getAppliancePackUpdateConfirm(String applianceId, String newPackVersion, boolean confirm) {

		String mUri = generateCommand(Urls.command_appliance_pack_update_confirm);

		MSmartParameters parameters = getBaseParamsIn(mUri);

		parameters.put("applianceId", applianceId);
		parameters.put("newPackVersion", newPackVersion);
		// confirm goes out as the text "true" or "false".
		parameters.put("confirm", String.valueOf(confirm));

		return getRequestParams(parameters);
	}



	/**
	 * 设备位置信息编辑
	 * 
	 * @param applianceId
	 *            设备Id
	 * @param map
	 *            位置参数，值为空的项不上传
	 * @return
	 */
	public RequestParams updateDevicePosition(String applianceId,Map<String,String> map) {
		
		String mUri = generateCommand(Urls.command_appliance_position_info);
		MSmartParameters parameters = getBaseParamsIn(mUri);

		parameters.put("applianceId", applianceId);

		// A null or empty map adds nothing. Entries with null or empty values are skipped, so only
		// filled-in position fields are sent.
		if(map!=null && map.size()>0){
			for(Map.Entry<String,String> e : map.entrySet()){
				if(!TextUtils.isEmpty(e.getValue())){
					parameters.put(e.getKey(),e.getValue());
				}
			}
		}
		
		return getRequestParams(parameters);
	}

	/**
	 * 	ap模式下查询设备是否存在
	 * @param sn 设备sn
	 * @param randomCode 发送给设备的随机码
	 * @return
	 */
	public RequestParams getDeviceApExists(String sn, String randomCode) {
		
		String mUri = generateCommand(Urls.command_appliance_ap_exists);
        MSmartParameters parameters = getBaseParamsIn(mUri);
		
		parameters.put("appId",sdk.getAppId());
		// The SN is encoded, while randomCode is sent as given.
		parameters.put("sn",Util.encodeAES128(sn));
		parameters.put("randomCode",randomCode);
		
		return getRequestParams(parameters);
	}

	/*
	 * The family device manager's calls below post on the calling worker thread and return the
	 * MSmartError on failure, else the reply's result (the reply itself when it has none).
	 */

	public Object activeDeviceByQRCode(String qrcode, Long familyId) {
		// Builds the activate request directly instead of through mideaActivateDevice, with only
		// applianceSn and homegroupId; a null familyId becomes the text "null". The parameters are
		// built from the "/v1/" path, but postSync receives the bare command constant.
		MSmartParameters parameters = getBaseParamsIn(generateCommand(Urls.command_appliance_active));
		parameters.put("applianceSn", Util.encodeAES128(Util.getSNFromQRCode(qrcode)));
		parameters.put("homegroupId", String.valueOf(familyId));
		return postSync(Urls.command_appliance_active, getRequestParams(parameters),
				new TypeToken<BaseResult<ApplianceActiveResult>>(){}.getType());
	}

	/**
	 * Same command as activeDeviceByQRCode, without homegroupId, and with the SN taken as given
	 * rather than from a QR code.
	 */
	public Object activeDeviceBySN(String sn) {
		MSmartParameters parameters = getBaseParamsIn(generateCommand(Urls.command_appliance_active));
		parameters.put("applianceSn", Util.encodeAES128(sn));
		return postSync(Urls.command_appliance_active, getRequestParams(parameters),
				new TypeToken<BaseResult<ApplianceActiveResult>>(){}.getType());
	}

	/**
	 * Reuses bind2GDevice, so the extracted SN is encoded once, there. On success the decoded
	 * Appliance2GBind is unwrapped to its DataDevice, which is tagged with familyId before it is
	 * returned. An MSmartError, or the whole BaseResult when the reply had no result, passes
	 * through unchanged.
	 */
	public Object add2GDeviceByQRCode(String qrcode, Long familyId) {
		Object result = postSync(Urls.command_appliance_2g_bind,
				bind2GDevice(Util.getSNFromQRCode(qrcode), String.valueOf(familyId)),
				new TypeToken<BaseResult<Appliance2GBind>>(){}.getType());
		if (result instanceof Appliance2GBind) {
			DataDevice device = ((Appliance2GBind) result).getDevice();
			device.setFamilyId(familyId);
			return device;
		}
		return result;
	}

	/** All devices of the user's families, as DataDevice. */
	public Object getAllDeviceList(Long userId) {
		// Flattens the per-home device lists into one list, in reply order. A reply whose home
		// list is null yields an empty list.
		Object result = postSync(Urls.command_appliance_home_list_get, getAllApplianceList(),
				new TypeToken<BaseResult<ApplianceHomeListGetResult>>(){}.getType());
		if (result instanceof ApplianceHomeListGetResult) {
			List<DataDevice> devices = new ArrayList<>();
			List<ApplianceHomeListGetResult.HomeContainer> homes = ((ApplianceHomeListGetResult) result).getList();
			if (homes != null) {
				for (ApplianceHomeListGetResult.HomeContainer home : homes) {
					devices.addAll(home.getDeviceList());
				}
			}
			return devices;
		}
		return result;
	}

	/**
	 * Both wrappers decode to the raw BaseResult type. On success they return the reply's result
	 * field if it is set, and otherwise the BaseResult itself.
	 */
	public Object appliancesInfoUnbind(String applianceId) {
		return postSync(Urls.command_appliance_user_unbind, unbindUserDevice(applianceId),
				new TypeToken<BaseResult>(){}.getType());
	}

	public Object appliancesInfoModify(String applianceId, String applianceName, String applianceDes) {
		return postSync(Urls.command_appliance_info_modify, modifyApplianceInfo(applianceId, applianceName, applianceDes),
				new TypeToken<BaseResult>(){}.getType());
	}

	/**
	 * The one-element array lets the anonymous handler store the outcome that this method returns.
	 * outcome[0] is read as soon as SyncClient.post returns, so the method relies on post running
	 * a handler callback before it returns; if neither callback ran, null is returned.
	 */
	private Object postSync(String url, RequestParams params, Type type) {
		final Object[] outcome = new Object[1];
		SyncClient.post(url, params, new BaseJsonHttpResponseHandler<Object>(type) {
			@Override
			public void onSuccess(String rawJsonResponse, BaseResult<Object> response) {
				// A reply with a null result yields the BaseResult itself, so callers check for
				// their expected result type with instanceof and pass anything else through.
				outcome[0] = response.getResult() != null ? response.getResult() : response;
			}

			@Override
			public void onFailure(MSmartError error) {
				// Failures are returned as the MSmartError object rather than thrown.
				outcome[0] = error;
			}
		});
		return outcome[0];
	}
}
