/*
 * Static helpers shared across the SDK. They cover little-endian conversion between bytes,
 * integers and hex or decimal strings, and recognising appliance access-point SSIDs and QR codes,
 * including pulling type, device ID, SN and SSID out of them. They also build Wi-Fi
 * configurations, hash and encrypt through EncodeAndDecodeUtils with keys read from shared
 * preferences, dispatch callbacks only when a listener is present, and flatten data models into
 * Map<String, Object> results. SSID parsing uses a fixed-position layout or a suffix-based layout,
 * chosen by BuildConfig.IS_USE_CUSTOM_SSID. The static ssidPrefixes array is shared state:
 * setFormatSsidArr grows it, and isMideaDeviceForOverSea and isQRCodeValid read it at call time.
 * Every convert...ToMap method returns an empty HashMap for null input rather than null.
 */
package com.branoro.msmartsdk.common.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.content.DeviceTypeName;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.models.AddServiceInfoResult;
import com.branoro.msmartsdk.common.net.http.models.AppInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.AppToBaseDataTransmitResult;
import com.branoro.msmartsdk.common.net.http.models.AppUpdateCheckResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.AvatorUpdateResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.CheckElectronicBookByTypeResult;
import com.branoro.msmartsdk.common.net.http.models.CheckWifiUpdateResult;
import com.branoro.msmartsdk.common.net.http.models.GetCode;
import com.branoro.msmartsdk.common.net.http.models.GetCouponResult;
import com.branoro.msmartsdk.common.net.http.models.GetLoginMideaWalletResult;
import com.branoro.msmartsdk.common.net.http.models.GetProductTypeResult;
import com.branoro.msmartsdk.common.net.http.models.GetRegionsResult;
import com.branoro.msmartsdk.common.net.http.models.GetServiceInfoByPushId;
import com.branoro.msmartsdk.common.net.http.models.GetServiceInfoDetailResult;
import com.branoro.msmartsdk.common.net.http.models.GetServiceInfoListResult;
import com.branoro.msmartsdk.common.net.http.models.GetSignMideaWalletResult;
import com.branoro.msmartsdk.common.net.http.models.GetTokenResult;
import com.branoro.msmartsdk.common.net.http.models.ServiceItemGetResult;
import com.branoro.msmartsdk.common.net.http.models.ShareUserListGetResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginAppInfoResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdPluginUpdateCheckResult;
import com.branoro.msmartsdk.common.net.http.models.UserInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginAppInfoResult;
import com.branoro.msmartsdk.openapi.MSmartErrorListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * ssidPrefixes is static mutable state read by the overseas SSID check and the QR-code check, so a
 * prefix added here changes every later check. setFormatSsidArr ignores null or empty input.
 * Otherwise it allocates a longer array with the caller's prefixes first, in their own order, and
 * the earlier entries filled in from the end backward. For example, {"a","b"} on the four defaults
 * gives [a, b, md0001, B+D, net, midea]. Each call grows the array again; nothing removes entries.
 */
public class Util {private static String[] ssidPrefixes =new String[]{"midea","net","B+D","md0001"}; public static final String MIDEA = "midea";public static void setFormatSsidArr(String preStr[])
   {if(preStr==null ||preStr.length<=0)return;String[] oldArr = ssidPrefixes;ssidPrefixes = new String[preStr.length+ssidPrefixes.length];for(int i=0;i<preStr.length;++i){
    // The first loop copies the new prefixes to the front. The second writes old index i to
    // position length-1-i, which reverses the old block. match compiles the regex on every call
    // and uses matches(), so the whole string must fit the pattern, not just a substring of it.
    ssidPrefixes[i]=preStr[i];}for(int i=0;i<oldArr.length;++i){ssidPrefixes[(ssidPrefixes.length-i-1)]=oldArr[i];}}public static boolean match(String regex, String str)
{Pattern pattern = Pattern.compile(regex);java.util.regex.Matcher matcher = pattern.matcher(str);return matcher.matches();}public static String getDeviceId(String ssid, String bssid)
{String deviceIdStr = "";if (!BuildConfig.IS_USE_CUSTOM_SSID){StringBuilder sb = new StringBuilder("");if ((ssid == null) || (ssid.length() != 13) || (bssid == null)){sb.append("000000000000");}else{sb.append(bytesToHexString(intToBytes(bssid.hashCode())));sb.append(ssid.substring(6, 8));sb.append("ff");}deviceIdStr = sb.toString();}else{deviceIdStr = getDeviceIdForOverSea(ssid, bssid);}return deviceIdStr;}public static String getDeviceIdForOverSea(String ssid, String bssid)
{StringBuilder sb = new StringBuilder("");if ((ssid == null) || (ssid.length() <= 7) || (!"_".equals(""+ssid.charAt(ssid.length() - 8))) || (!"_".equals(""+ssid.charAt(ssid.length() - 5))) || (bssid == null)){sb.append("000000000000");}else{sb.append(bytesToHexString(intToBytes(bssid.hashCode())));sb.append(ssid.substring(ssid.length() - 7, ssid.length() - 5));sb.append("ff");}String deviceIdStr = sb.toString();return deviceIdStr;}public static byte getDeviceTypeFromSSID(String ssid)
{byte deviceType = -1;if (!BuildConfig.IS_USE_CUSTOM_SSID.booleanValue())
    {if (!TextUtils.isEmpty(ssid) && ssid.startsWith("ms0001"))
      {deviceType = hexStringToBytes(ssid.substring(7, 9))[0];}else if ((ssid != null) && (ssid.length() > 7))
      {deviceType = hexStringToBytes(ssid.substring(6, 8))[0];}else
      {deviceType = -1;}}else{deviceType = getDeviceTypeFromSsidForOverSea(ssid);}return deviceType;}public static byte getDeviceTypeFromSsidForOverSea(String ssid)
{byte deviceType = -1;if ((ssid != null) && (ssid.length() > 7) && ("_".equals(""+ssid.charAt(ssid.length() - 8))) && ("_".equals(""+ssid.charAt(ssid.length() - 5)))){deviceType = hexStringToBytes(ssid.substring(ssid.length() - 7, ssid.length() - 5))[0];}return deviceType;}public static String convertDeviceTypeToString(byte deviceType)
{return "0x" + byteToHexString(deviceType).toUpperCase();}public static String convertStringToHexString(String deviceType)
  {return "0x" + deviceType.toUpperCase();}public static String byteToUcHexString(byte b)
{char[] digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8',  '9', 'A', 'B', 'C', 'D', 'E', 'F' };return new StringBuffer().append(digit[(b >> 4 & 0xF)]).append(digit[(b & 0xF)]).toString();}public static String byteToLcHexString(byte b)
{char[] digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8',  '9', 'a', 'b', 'c', 'd', 'e', 'f' };return new StringBuffer().append(digit[(b >> 4 & 0xF)]).append(digit[(b & 0xF)]).toString();}public static String bytesToUcHexString(byte[] bytes)
{String hexStr = null;if (bytes == null){hexStr = null;}else{StringBuffer sb = new StringBuffer(bytes.length * 2);for (int i = 0; i < bytes.length; ++i){sb.append(byteToUcHexString(bytes[i]));}hexStr = sb.toString();}return hexStr;}public static String bytesToLcHexString(byte[] bytes)
{String hexStr = null;if (bytes == null){hexStr = null;}else{StringBuffer sb = new StringBuffer(bytes.length * 2);for (int i = 0; i < bytes.length; ++i){sb.append(byteToLcHexString(bytes[i]));}hexStr = sb.toString();}return hexStr;}public static byte[] hexStringToBytes(String hex)
{int len = 0;if (TextUtils.isEmpty(hex))return new byte[0];len = hex.length() / 2;byte[] result = new byte[len];for (int i = 0; i < len; ++i){try{result[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();}catch (NumberFormatException e){e.printStackTrace();}}return result;}public static String bytesToHexString(byte[] inArray)
{StringBuilder stringBuilder = new StringBuilder("");if ((inArray == null) || (inArray.length <= 0)){return null;}int i = 0;String strTmp = null;for (int j = 0; j < inArray.length; ++j){i = inArray[j] & 0xFF;strTmp = Integer.toHexString(i);if (strTmp.length() < 2){stringBuilder.append(0);}stringBuilder.append(strTmp);}return stringBuilder.toString();}public static String bytesToHexString2(byte[] inArray)
{StringBuilder stringBuilder = new StringBuilder("");if ((inArray == null) || (inArray.length <= 0)){return null;}int i = 0;String strTmp = null;for (int j = 0; j < inArray.length; ++j){i = inArray[j] & 0xFF;strTmp = Integer.toHexString(i);stringBuilder.append("0x");if (strTmp.length() < 2){stringBuilder.append(0);}stringBuilder.append(strTmp);stringBuilder.append(",");}return stringBuilder.toString();}public static String byteToHexString(byte inArray)
{StringBuilder stringBuilder = new StringBuilder("");int i = inArray & 0xFF;String strTmp = Integer.toHexString(i);if (strTmp.length() < 2){stringBuilder.append(0);}stringBuilder.append(strTmp);return stringBuilder.toString();}public static String bytesToSpaceHexString(byte[] data)
{StringBuilder sb = new StringBuilder("");if ((data == null) || (data.length <= 0)){return null;}String strTemp = null;for (int i = 0; i < data.length; ++i){strTemp = byteToHexString(data[i]);if (strTemp.length() < 2){sb.append(0);}sb.append("[").append(String.valueOf(i)).append("]=").append(strTemp).append("  ");}return sb.toString();}public static byte charToByte(char c)
{return (byte)"0123456789ABCDEF".indexOf(c);}public static byte[] stringToBytes(String mId)
{byte[] idb = null;if (TextUtils.isEmpty(mId)){idb = null;}else if (mId.startsWith("0x")){mId = mId.substring(mId.indexOf("0x") + 2);char[] chars = new char[mId.length()];mId.getChars(0, mId.length(), chars, 0);byte[] bytes = new byte[mId.length()];for (int i = 0; i < bytes.length; ++i){bytes[i] = charToByte(chars[i]);}idb = bytes;}return idb;}public static String getRandomNumber()
{Random random = new Random();return Integer.toHexString(random.nextInt(65536));}public static byte[] longToBytes(long num)
  {byte[] byteNum = new byte[8];for (int ix = 0; ix < 8; ++ix){if (num == 0L){byte[] n1 = new byte[ix];System.arraycopy(byteNum, 0, n1, 0, n1.length);return n1;}byteNum[ix] = Long.valueOf(num & 0xFF).byteValue();num >>= 8;}return byteNum;}public static long bytesToLong(byte[] bytes)
{long value = 0L;if (bytes == null){return 0L;}long[] bytesInt = new long[8];for (int ix = 0; (ix < bytes.length) && (ix < 8); ++ix){bytesInt[ix] = (bytes[ix] & 0xFF);}for (int ix = 0; ix < 8; ++ix){int num = ix * 8;value |= bytesInt[ix] << num;}return value;}public static byte[] intToBytes(int num)
{byte[] byteNum = new byte[4];try{for (int ix = 0; ix < 4; ++ix){int offset = 8 * ix;byteNum[ix] = Integer.valueOf(num >> offset & 0xFF).byteValue();}}catch (NumberFormatException e){e.printStackTrace();}return byteNum;}public static byte hexStringToByte(String string)
  {byte byteNum = 0;if (string.length() == 4){byte[] s = hexStringToBytes(string.substring(2));byteNum = s[0];}return byteNum;}public static int bytesToInt(byte[] bytes)
{int value = 0;if (bytes == null){return 0;}int[] bytesInt = new int[4];for (int ix = 0; (ix < bytes.length) && (ix < 4); ++ix){bytesInt[ix] = (bytes[ix] & 0xFF);}for (int ix = 0; ix < 4; ++ix){int num = ix * 8;value |= bytesInt[ix] << num;}return value;}public static byte[] shortToByte(short num)
  {int t = num;byte[] byteNum = new byte[2];try{for (int ix = 0; ix < 2; ++ix){int offset = 8 * ix;byteNum[ix] = Integer.valueOf(t >> offset & 0xFF).byteValue();}}catch (NumberFormatException e){e.printStackTrace();}return byteNum;}public static short byteToShort(byte[] b)
  {short i = (short)(b[0] & 0xFF);i = (short)(i | (short)((b[1] & 0xFF) << 8));return i;}public static short intToShort(int data)
  {return (short)data;}public static int shortToInt(short data)
  {int num = 65535 & data;return num;}public static String timeFormat(int ts)
  {StringBuilder sb = new StringBuilder();String rev_h = String.valueOf((short)Math.abs(ts / 60));String rev_l = String.valueOf((short)Math.abs(ts % 60));if (rev_h.length() < 2){sb.append("0");sb.append(rev_h);}else{sb.append(rev_h);}sb.append(":");if (rev_l.length() < 2){sb.append("0");sb.append(rev_l);}else{sb.append(rev_l);}return sb.toString();}public static String hexToDecString(String hex)
{return String.valueOf(bytesToLong(hexStringToBytes(hex)));}public static String decToHexString(String dec)
{return bytesToHexString(longToBytes(Long.parseLong(dec)));}public static byte[] decStringToBytes(String decStr)
{byte[] result = null;if (decStr != null){String[] str = decStr.split(",");result = new byte[str.length];for (int i = 0; i <= str.length - 1; ++i){try{result[i] = ((byte)Integer.parseInt(str[i]));}catch (Exception e){
// A token that fails to parse is only logged, and its slot keeps the default 0, so the array
// length always equals the token count. For example, "1,x,-3" gives {1, 0, -3}. The int-to-byte
// cast keeps only the low eight bits, so "300" becomes 44. hexPushStringToBytes below parses each
// comma-separated token as decimal in the same way, and returns null for null input.
LogUtils.i("Util", "decStringToBytes()," + e.getMessage());}}}return result;}public static byte[] hexPushStringToBytes(String hex)
{byte[] result = null;if (hex == null){result = null;}else{String[] str = hex.split(",");result = new byte[str.length];for (int i = 0; i <= str.length - 1; ++i){try{result[i] = ((byte)Integer.parseInt(str[i]));}catch (Exception e){LogUtils.i(
"decStringToBytes", e.getMessage());}}}return result;}public static String bytesToDecString(byte[] bytes)
{String str = "";for (int i = 0; i <= bytes.length - 1; ++i){str = str + bytes[i];if (i != bytes.length - 1){str = str + ",";}}return str;}public static String convertBytesToDecString(byte[] bytes)
{String str = "";for (int i = 0; i <= bytes.length - 1; ++i){str = str + bytes[i];}return str;}public static String bytesToDecString(byte[] bytes, boolean is256)
{String str = "";for (int i = 0; i <= bytes.length - 1; ++i){if (is256){str = str + ((bytes[i] < 0) ? String.valueOf(bytes[i] + 256) : Byte.valueOf(bytes[i]));}else{str = str + bytes[i];}if (i != bytes.length - 1){str = str + ",";}}return str;}public static byte[] combine(byte[] o1, byte[] o2)
{byte[] result = null;if ((o1 == null) || (o2 == null)){
   // When either input is null, no new array is built. The other argument itself is returned,
   // which is null when both are null.
   if (o1 == null)
        {return o2;}
      // Otherwise the result is o1 followed by o2. StringToByte assumes a two-character prefix
      // such as "0x" and parses characters 2 and 3 as hex without checking the prefix. For
      // example, "0xAC" gives (byte)0xAC = -84. Strings shorter than four characters give 0;
      // non-hex digits throw NumberFormatException.
      return o1;}result = new byte[o1.length + o2.length];System.arraycopy(o1, 0, result, 0, o1.length);System.arraycopy(o2, 0, result, o1.length, o2.length);return result;}public static byte StringToByte(String string)
{if ((string == null) || (string.length() < 4)){return 0;}return (byte)Integer.parseInt(string.substring(2, 4), 16);}public static Boolean checkChineseLanguage(Context context)
{String language = context.getResources().getConfiguration().locale.getLanguage();if (language.startsWith("en")){return Boolean.valueOf(false);}return Boolean.valueOf(true);}public static boolean isContainChinese(String str)
{Pattern p = Pattern.compile("[一-龥]");java.util.regex.Matcher m = p.matcher(str);return m.find();}public static String parseJson(String json, String key)
{String result = null;try{JSONObject object = (JSONObject)new JSONTokener(json).nextValue();result = object.getString(key);}catch (Exception e){
// Any failure, such as bad JSON, a non-object value or a missing key, is logged, and the method
// returns null. timestamp2DateString formats the current time plus startTime milliseconds as
// yyyyMMddHHmmss in the default locale, so startTime acts as an offset from now rather than as an
// absolute time.
LogUtils.e("Util", "parseJson Exception:" + e.getMessage());}return result;}public static String timestamp2DateString(long startTime)
  {SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());String date = sdf.format(Long.valueOf(new Date().getTime() + startTime));return date;}public static int appTypeToInt(String type)
{int result = 0;if ((type == null) || (type.length() < 4)){return 0;}
// Inputs shorter than four characters return 0 before any parsing, so "0xA" and "AC" both give 0.
int ret = type.indexOf("0x");
// After the optional "0x"/"0X" prefix is removed, hex pairs become bytes that bytesToInt reads
// little-endian. For example, "0xAC" gives 172, and "0x0102" gives 0x0201 = 513. Only the first
// four bytes count. intToAppType keeps just the low byte, so 0x1AC gives "0xAC".
if ((ret == 0) || (type.indexOf("0X") == 0)){type = type.substring(2);}byte[] bytes = hexStringToBytes(type);result = bytesToInt(bytes);return result;}public static String intToAppType(int type)
{byte byteNum = intToBytes(type)[0];String hexString = byteToUcHexString(byteNum);return "0x" + hexString;}public static Long hexStringToLong(String type)
{long result = 0L;if ((type == null) || (type.length() < 4)){return Long.valueOf(0L);}
// Follows the same rules as appTypeToInt: fewer than four characters give 0, and a leading "0x" or
// "0X" is removed before the pairs are decoded.
int ret = type.indexOf("0x");
// bytesToLong reads up to eight bytes little-endian, so "0x0001" gives 256. notNull throws
// IllegalArgumentException with the given name followed by " should not be null!", and otherwise
// returns the reference so it can be used inline.
if ((ret == 0) || (type.indexOf("0X") == 0)){type = type.substring(2);}byte[] bytes = hexStringToBytes(type);result = bytesToLong(bytes);return Long.valueOf(result);}public static <T> T notNull(T reference, String message)
{if (reference == null){throw new IllegalArgumentException(message + " should not be null!");}return reference;}public static <T> void callOnSuccess(RequestCallback<T> callback, T data)
{if (callback != null)callback.onComplete(data);}public static <T> void callOnSuccess(MSmartMapListener callback, Map<String, Object> resMap)
{if (callback != null)callback.onComplete(resMap);}public static <T> void callOnFailure(RequestCallback<T> callback, int type)
{if (callback != null)callback.onError(new MSmartError(type));}public static <T> void callOnFailure(RequestCallback<T> callback, MSmartError e)
{if (callback != null)callback.onError(e);}public static void callOnFailure(MSmartErrorListener callback, int errorCode)
{if (callback != null)callback.onError(errorCode, Code.getCodeMessage(errorCode));}public static void callOnFailure(MSmartErrorListener callback, MSmartError error)
{if (callback != null)callback.onError(error.getErrorCode(), error.getErrorMsg());}public static void callOnFailureTransportData(MSmartTransportDataListener listener, Map<String, Object> resMap)
{LogUtils.i("callOnFailureTransportData: " + listener);if (listener != null)listener.onFailure(resMap);}public static Map<String, Object> getErrorMap(String deviceId, Short msgId, MSmartError error)
{Map resultMap = new HashMap();resultMap.put(Code.BUNDLE_KEY_DEVICE_ID, deviceId);resultMap.put(Code.BUNDLE_KEY_MESSAGE_ID, msgId);resultMap.put(Code.BUNDLE_KEY_ERROR_CODE, Integer.valueOf(error.getErrorCode()));resultMap.put(Code.BUNDLE_KEY_ERROR_MSG, error.getErrorMsg());return resultMap;}public static WifiConfiguration createWifiInfo(String ssid, String pwd, WifiSecurityType wifiSecurityType)
{WifiConfiguration wifiInfo = new WifiConfiguration();wifiInfo.allowedAuthAlgorithms.clear();wifiInfo.allowedGroupCiphers.clear();wifiInfo.allowedKeyManagement.clear();wifiInfo.allowedPairwiseCiphers.clear();wifiInfo.allowedProtocols.clear();wifiInfo.SSID = ("\"" + ssid + "\"");switch (wifiSecurityType)
    {case NONE:wifiInfo.allowedAuthAlgorithms.set(0);wifiInfo.allowedKeyManagement.set(0);break;case WEP:wifiInfo.wepKeys[0] = ("\"" + pwd + "\"");wifiInfo.hiddenSSID = true;wifiInfo.allowedAuthAlgorithms.set(1);wifiInfo.allowedGroupCiphers.set(3);wifiInfo.allowedGroupCiphers.set(2);wifiInfo.allowedGroupCiphers.set(0);wifiInfo.allowedGroupCiphers.set(1);wifiInfo.allowedKeyManagement.set(0);wifiInfo.wepTxKeyIndex = 0;break;case WPA:wifiInfo.preSharedKey = ("\"" + pwd + "\"");wifiInfo.hiddenSSID = false;
       // The bit indices follow the Android WifiConfiguration constants. Key management 1 is
       // WPA_PSK. Group ciphers 2 and 3 are TKIP and CCMP, pairwise ciphers 1 and 2 are TKIP and
       // CCMP, protocols 0 and 1 are WPA and RSN, and status 2 is ENABLED. An unlisted security
       // type returns null. The four-argument overload sets hiddenSSID from its parameter, but its
       // WEP branch overrides that with true. It stores a 10-, 26- or 58-character password
       // unquoted as a hex key, and quotes any other password as ASCII.
       wifiInfo.status = 2;wifiInfo.allowedAuthAlgorithms.set(0);wifiInfo.allowedGroupCiphers.set(2);wifiInfo.allowedGroupCiphers.set(3);wifiInfo.allowedKeyManagement.set(1);wifiInfo.allowedPairwiseCiphers.set(1);wifiInfo.allowedPairwiseCiphers.set(2);wifiInfo.allowedProtocols.set(1);wifiInfo.allowedProtocols.set(0);break;default:return null;}return wifiInfo;}public static WifiConfiguration createWifiInfo(String ssid, String pwd, boolean hiddenSSID, WifiSecurityType wifiSecurityType)
{WifiConfiguration wifiInfo = new WifiConfiguration();wifiInfo.allowedAuthAlgorithms.clear();wifiInfo.allowedGroupCiphers.clear();wifiInfo.allowedKeyManagement.clear();wifiInfo.allowedPairwiseCiphers.clear();wifiInfo.allowedProtocols.clear();wifiInfo.SSID = ("\"" + ssid + "\"");wifiInfo.hiddenSSID = hiddenSSID;switch (wifiSecurityType)
   {case NONE:wifiInfo.wepKeys[0] = "\"\"";wifiInfo.allowedAuthAlgorithms.set(0);wifiInfo.allowedKeyManagement.set(0);wifiInfo.wepTxKeyIndex = 0;break;case WEP:wifiInfo.hiddenSSID = true;if (isHexWepKey(pwd))
   {wifiInfo.wepKeys[0] = pwd;LogUtils.d("Util", "check passwd is a HEX key");}else{wifiInfo.wepKeys[0] = ("\"" + pwd + "\"");LogUtils.d("Util", "check passwd is a normal key");}wifiInfo.allowedAuthAlgorithms.set(0);wifiInfo.allowedAuthAlgorithms.set(2);wifiInfo.allowedAuthAlgorithms.set(1);wifiInfo.allowedGroupCiphers.set(3);wifiInfo.allowedGroupCiphers.set(2);wifiInfo.allowedGroupCiphers.set(0);wifiInfo.allowedGroupCiphers.set(1);wifiInfo.allowedKeyManagement.set(0);break;case WPA:wifiInfo.preSharedKey = ("\"" + pwd + "\"");wifiInfo.status = 2;wifiInfo.allowedAuthAlgorithms.set(0);wifiInfo.allowedGroupCiphers.set(2);wifiInfo.allowedGroupCiphers.set(3);wifiInfo.allowedKeyManagement.set(1);wifiInfo.allowedPairwiseCiphers.set(1);wifiInfo.allowedPairwiseCiphers.set(2);wifiInfo.allowedProtocols.set(1);wifiInfo.allowedProtocols.set(0);break;default:return null;}return wifiInfo;}public static boolean isHexWepKey(String wepKey)
{int len = wepKey.length();if ((len != 10) && (len != 26) && (len != 58)){return false;}return true;}public static String covertScanResultToString(ScanResult scanResult){if (scanResult == null) {    
// A null result yields the literal "null" plus a newline, so a log built from many results still
// has one line per entry.
return ("null\n"); }    
// The output has the form "SSID = x | BSSID = y | capabilities = z | level = n", ending with a
// newline.
StringBuffer sb = new StringBuffer();sb.append("SSID = ").append(scanResult.SSID).append(" | ").append("BSSID = ").append(scanResult.BSSID).append(" | ").append("capabilities = ").append(scanResult.capabilities).append(" | ").append("level = ").append(scanResult.level).append("\n");        
return sb.toString(); }    
/**
 * A null WifiInfo yields an empty string. From API 17 on, getSSID wraps names that decode as UTF-8
 * in double quotes. Those quotes are stripped here, so "\"home\"" becomes "home". On older
 * releases the value is returned unchanged.
 */
public static String getSSIDFromWifiInfo(WifiInfo wifiInfo){String ssid = "";if (wifiInfo == null) {    
// The empty string, not null, signals that no WifiInfo was available.
ssid = ""; }   
else{ssid = wifiInfo.getSSID();int sdk_int = Build.VERSION.SDK_INT;if(sdk_int >= 17){if (ssid.startsWith("\"") && ssid.endsWith("\"")){ssid = ssid.substring(1, ssid.length() - 1);}}}return ssid;}public static boolean isMideaDevice(String SSID)
{boolean isMideaDevice = false;if (!BuildConfig.IS_USE_CUSTOM_SSID){
// This is the fixed-position layout, used when IS_USE_CUSTOM_SSID is false. The name must be
// exactly 13 characters, start with the fixed six-character prefix whose last character is the
// underscore at index 5, and have another underscore at index 8. Indices 6 and 7 must be hex
// digits in either case. The last four characters are not checked. For example, prefix + "AC_12ab"
// passes, while prefix + "G1_1234" fails at index 6.
if ((SSID != null) && (SSID.length() == 13) && (SSID.charAt(5) == '_') && (SSID.charAt(8) == '_') && (SSID.startsWith("midea_")) && ((SSID.charAt(6) >= '0') && (SSID.charAt(6) <= '9') || (SSID.charAt(6) >= 'A') && (SSID.charAt(6) <= 'F') || (SSID.charAt(6) >= 'a') && (SSID.charAt(6) <= 'f')) && ((SSID.charAt(7) >= '0') && (SSID.charAt(7) <= '9') || (SSID.charAt(7) >= 'A') && (SSID.charAt(7) <= 'F') || (SSID.charAt(7) >= 'a') && (SSID.charAt(7) <= 'f'))){isMideaDevice = true;}}else{isMideaDevice = isMideaDeviceForOverSea(SSID);}return isMideaDevice;}public static boolean isMideaDeviceForOverSea(String SSID)
{boolean isMideaDevice = false;LogUtils.i("Util", SSID);if ((SSID == null) || (SSID.length() < 9)){LogUtils.i("Util", "ssid length wrong");return isMideaDevice;}String shortSSID = SSID.substring(SSID.length() - 8);if ((shortSSID.charAt(0) != '_') || (shortSSID.charAt(3) != '_')){
// In the suffix layout only the last eight characters have a fixed shape, "_TT_XXXX", with
// underscores at suffix positions 0 and 3. A name shorter than nine characters is rejected before
// substring is called, which also ensures the prefix is at least one character long.
LogUtils.i("Util", "ssid _ side is wrong");return isMideaDevice;}
// The two type characters between the underscores must each be a hex digit, 0-9, A-F or a-f. This
// is the same pair that getDeviceTypeFromSsidForOverSea later decodes.
if ((((shortSSID.charAt(1) < '0') || (shortSSID.charAt(1) > '9')) && ((shortSSID.charAt(1) < 'A') || (shortSSID.charAt(1) > 'F')) && ((shortSSID.charAt(1) < 'a') || (shortSSID.charAt(1) > 'f'))) || (((shortSSID.charAt(2) < '0') || (shortSSID.charAt(2) > '9')) && ((shortSSID.charAt(2) < 'A') || (shortSSID.charAt(2) > 'F')) && ((shortSSID.charAt(2) < 'a') || (shortSSID.charAt(2) > 'f')))){
// Everything before the eight-character suffix is compared, ignoring case, with each entry of
// ssidPrefixes in order. Null and empty entries are skipped, and the first match ends the loop.
// For example, "NET_AC_1234" matches the default "net".
return isMideaDevice;}int i = 0;while (true){if (i >= ssidPrefixes.length)
      {
// The loop has run past the last prefix with no match.
isMideaDevice = false;break;}else if ((ssidPrefixes[i] != null) && (ssidPrefixes[i].length() > 0) && (SSID.substring(0, SSID.length() - 8).equalsIgnoreCase(ssidPrefixes[i]))){isMideaDevice = true;break;}i++;}if (!isMideaDevice){
 // A prefix that matches no list entry is still accepted if it is exactly six characters and
 // starts with lowercase "ms". Unlike the list comparison, this test is case-sensitive, so
 // "ms1234_AC_5678" passes and "MS1234_AC_5678" does not.
 String ssidPre = SSID.substring(0, SSID.length() - 8);if ((ssidPre.length() == 6) && (ssidPre.startsWith("ms")))
      {isMideaDevice = true;}
 }return isMideaDevice;}public static ScanResult getMaxLevel(List<ScanResult> scanResults)
{ScanResult maxLevelResult = null;if ((scanResults == null) || (scanResults.size() == 0))
      {return null;}maxLevelResult = (ScanResult)scanResults.get(0);
// The search starts from the first element and replaces the best on ties because of >=, so the
// last of several equally strong results wins. ScanResult.level is in dBm, so values nearer zero
// are stronger. For example, levels -70, -50, -50 return the third result. A null or empty list
// returns null.
for (ScanResult sr:scanResults){if (sr.level >= maxLevelResult.level){maxLevelResult = sr;}}return maxLevelResult;}public static boolean isQRCodeValid(String qrcode)
{boolean result = false;if (!TextUtils.isEmpty(qrcode)){
// Checks run in order, and the first hit returns true. Any occurrence of "ms" anywhere passes;
// then the fixed host string; then any ssidPrefixes entry found as a substring, except an entry
// equal, ignoring case, to the first default prefix. Only codes that fail all three fall through
// to the length rules. An empty or null code is always false.
if (qrcode.contains("ms")){result = true;}else{if (qrcode.contains("jump.qrcode-host.example")){result = true;}else{for (int i = 0; i < Util.ssidPrefixes.length; ++i){if ((qrcode.contains(ssidPrefixes[i])) &&  (!ssidPrefixes[i].equalsIgnoreCase("midea"))){return true;}}
  // A trailing "&mode=1" is removed before the length is measured. Lengths outside the whitelist
  // fail. A whitelisted code containing "http:" (case-sensitive here) passes only if it also has
  // "cd=", "id=info" or "v=1". A whitelisted code without it passes only at length 22 or 69, so a
  // bare 64-character code is rejected.
  qrcode = getQRCodeWithoutMode(qrcode);if ((qrcode.length() == 22) || (qrcode.length() == 106) || (qrcode.length() == 61) || (qrcode.length() == 64) || (qrcode.length() == 65) || (qrcode.length() == 109) || (qrcode.length() == 70) || (qrcode.length() == 104) || (qrcode
            .length() == 69)){if (qrcode.contains("http:")){result = (qrcode.contains("cd=")) || (qrcode.contains("id=info")) || (qrcode.contains("v=1"));}                    
else{result = (qrcode.length() == 22) || (qrcode.length() == 69);}}}}}return result;}public static boolean is2GDeviceQRCodeValid(String qrcode){
// Only the raw length is checked here. No "&mode" suffix is removed, so just a 106-character
// string passes. getSNFromQRCode removes the "&mode=1" suffix before reading the SN.
boolean result = false;if (!TextUtils.isEmpty(qrcode)){result = qrcode.length() == 106;}return result;}public static String getSNFromQRCode(String qrcode){qrcode = getQRCodeWithoutMode(qrcode);String result = qrcode;
  try{if (qrcode.toLowerCase().contains("http:"))
      {if (qrcode.contains("cd=")){String[] cds = qrcode.split("cd=");if (cds.length > 1)
          {String[] str = cds[1].split("&");if (str.length > 1){result = str[0];}else{result = cds[1];}}
else{result = qrcode;}}else if (qrcode.contains("id=info"))
        {
// For "id=info" codes the last 22 characters are taken as the SN. A code shorter than 22 throws
// inside the try, so result keeps the whole code. Non-http codes are returned unchanged apart from
// the mode suffix.
result = qrcode.substring(qrcode.length() - 22, qrcode.length());}                        
else{result = qrcode;}}
}catch (Exception e){e.printStackTrace();}return result;}public static String getSSIDFromQRCode(String qrcode){String ssid = "";qrcode = getQRCodeWithoutMode(qrcode);if ((qrcode.length() == 22) || (qrcode.length() == 64) || (qrcode.length() == 65) || (qrcode.length() == 70) || (qrcode.length() == 69)){
// The SSID depends on the length after the mode suffix is removed. Lengths 22, 64, 65, 69 and 70
// give a fixed literal prefix plus the last four characters. Lengths 106 and 109 give the last 13
// characters, the same length the fixed-position SSID check requires. Length 107 with "ms" gives
// the last 14 characters. Any other length yields "".
ssid = "midea_ac_" + qrcode.substring(qrcode.length() - 4, qrcode.length());}else if ((qrcode.length() == 106) || (qrcode.length() == 109)){ssid = qrcode.substring(qrcode.length() - 13, qrcode.length());}else if ((qrcode.length() == 107) && (qrcode.contains("ms"))){ssid = qrcode.substring(qrcode.length() - 14, qrcode.length()); }          
else{ssid = "";}return ssid;}public static boolean ping(String ipAddress, int timeOutMillis)
{LogUtils.d("ping host timeout:" + ipAddress + timeOutMillis);long startTime = System.currentTimeMillis();boolean retValue = false;try{int retVal = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", String.valueOf(timeOutMillis), ipAddress}).waitFor();retValue = retVal == 0;LogUtils.d("ping  host status:" + ipAddress + retVal);}catch (IOException e){e.printStackTrace();}catch (InterruptedException e){e.printStackTrace();}catch (Exception ex){ex.printStackTrace();}long endTime = System.currentTimeMillis();
    // The call runs the system ping once and blocks the calling thread until the process exits;
    // exit code 0 counts as reachable. Any exception only prints a stack trace and leaves the
    // result false. The logged flag is 1 when elapsed milliseconds reach timeOutMillis * 1000, so
    // the parameter is compared as seconds, the unit of ping's -w deadline.
    LogUtils.d("ping  " + ((endTime - startTime >= timeOutMillis * 1000) ? 1 : 0) + "  host time:" + ipAddress + (endTime - startTime));return retValue;}                  
/**
 * No bytes are produced, and null is returned, unless the message exists, has a non-zero type and
 * carries a device ID. Both parcel and parse create a new MessageManager per call. parse returns
 * whatever fromBytes gives, even a message with no body, and only logs that case.
 */
public static byte[] parcel(DataMessageAppliances dataMessage, boolean isLanMsg)
{if ((dataMessage != null) && (dataMessage.mMessageType != 0) && (dataMessage.mDeviceID != null)){return new MessageManager().toBytes(dataMessage, isLanMsg);}return null;}public static DataMessageAppliances parse(byte[] data)
{DataMessageAppliances dataMessage = new MessageManager().fromBytes(data);if ((dataMessage == null) || (dataMessage.mDataBody == null))
    {LogUtils.e("parse dataMessage failed:" + dataMessage);}return dataMessage;}public static String encodeSHA256(String text)
{return EncodeAndDecodeUtils.getInstance().encodeSHA(text).toLowerCase(Locale.getDefault());}public static String encodeSHA256Ex(String text)
{String loginId = (String)SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_LOGIN_ID, "");String appKey = MSmartSDK.getInstance().getAppKey();return EncodeAndDecodeUtils.getInstance().esha(text, loginId, appKey);}public static String encodePasswordAfterSHA256(String password)
{
// The login ID is read from shared preferences on every call and is empty when none is stored. It
// is passed to EncodeAndDecodeUtils together with the SDK app key. Because the key is read fresh
// each time, the output changes once a different login ID is saved.
String loginId = (String)SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_LOGIN_ID, "");String appKey = MSmartSDK.getInstance().getAppKey();return EncodeAndDecodeUtils.getInstance().eshaWithoutEncode(password, loginId, appKey);}public static String decodeAES128(String data)
{String result = null;

// The data key is likewise reread from shared preferences on each call, so a newly saved key takes
// effect immediately without reinitialising anything.
String dataKey =(String)SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_DATA_KEY, "");
// Any exception from decryption is caught, and the method returns null, so callers must treat null
// as failure. encodeAES128 below follows the same pattern with encodeAES.
try{result = EncodeAndDecodeUtils.getInstance().decodeAES(data, dataKey);}catch (Exception e){e.printStackTrace();result = null;}return result;}public static String encodeAES128(String data)
{String result = null;String dataKey = (String)SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_DATA_KEY, "");try{result = EncodeAndDecodeUtils.getInstance().encodeAES(data, dataKey);}catch (Exception e){e.printStackTrace();result = null;}return result;}
/**
 * This variant hashes before encrypting. The plaintext never reaches AES directly; only its SHA
 * digest does.
 */
public static String encodeAES128Ex(String data){String result = null;String dataKey = (String)SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_DATA_KEY, "");
// The SHA digest is lowercased with the default locale before encryption, and the AES output is
// lowercased the same way. Changing either step changes the final string.
try{EncodeAndDecodeUtils encodeAndDecodeUtils = EncodeAndDecodeUtils.getInstance();data = encodeAndDecodeUtils.encodeSHA(data).toLowerCase(Locale.getDefault());result = encodeAndDecodeUtils.encodeAES(data, dataKey).toLowerCase(Locale.getDefault());}
catch (Exception e){e.printStackTrace();result = null;}
 // The result is null whenever hashing or encryption threw.
 return result;} 
/**
 * Each byte is written in hex without zero padding, so {0x0A, 0x1B} becomes "a:1b". The trailing
 * colon is then cut at lastIndexOf. An empty array has no colon, so substring(0, -1) throws
 * StringIndexOutOfBoundsException. The result is also printed to standard output.
 */
public static String convertMACToString(byte mac[]){String value = "";int j = mac.length;for (int i = 0; i < j; i++)
 { value += (Integer.toHexString(mac[i] & 0xFF)+":");}value = value.substring(0, value.lastIndexOf(":"));System.out.println("value=" + value);return value; }
/**
 * This and the DataDevice converters that follow return an empty HashMap for null input. For a
 * ScanResult the keys are SSID, BSSID, capabilities, frequency and level, with the numbers boxed
 * as Integer. The device converters write the decimal device ID and the type as "0x" plus two
 * uppercase hex digits, for example (byte)0xAC becomes "0xAC".
 */
public static Map<String, Object> convertScanResultToMap(ScanResult sr)
{Map resMap = null;if (sr == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("SSID", sr.SSID);resMap.put("BSSID", sr.BSSID);resMap.put("capabilities", sr.capabilities);resMap.put("frequency", Integer.valueOf(sr.frequency));resMap.put("level", Integer.valueOf(sr.level));}return resMap;}public static Map<String, Object> convertScanResultBundleToMap(Bundle scanbundle)
{Map resMap = null;if (scanbundle == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("SSID", scanbundle.getString("ssid"));resMap.put("capabilities", scanbundle.getString("capabilities"));}return resMap;}public static Map<String, Object> convertScanDeviceResultToMap(DataDevice d, boolean isAdded)
{Map resMap = null;if (d == null){resMap = new HashMap();}else{resMap = new ConvertDataDeviceToMap().put(ConvertDataDeviceToMap.DataDeviceFiled.SSID, d.getSSID()).put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_NAME, d.getName()).put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_ID, d.getDecDeviceId())
   .put(ConvertDataDeviceToMap.DataDeviceFiled.SN, d.getSN()).put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_TYPE, convertDeviceTypeToString(d.getType()))
   .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ADDED, Boolean.valueOf(isAdded))
   .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ACTIVATED, Boolean.valueOf(d.isActivated()))
   .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ONLINE, Boolean.valueOf(d.isOnline()))
   .put(ConvertDataDeviceToMap.DataDeviceFiled.TIME_OUT, Integer.valueOf(d.getIdentificationTimeOut()))
   .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_SUB_TYPE, Short.valueOf(d.getSubType()))
   .put(ConvertDataDeviceToMap.DataDeviceFiled.IDENTIFICATION_TYPE, Integer.valueOf(d.getIdentificationType())).build();}return resMap;}public static Map<String, Object> convertScanDeviceInWifiResultToMap(DataDevice d, boolean isAdded)
{Map resMap = null;if (d == null){resMap = new HashMap();}else{resMap = new ConvertDataDeviceToMap()
      .put(ConvertDataDeviceToMap.DataDeviceFiled.SSID, d.getSSID())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_NAME, d.getName())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_ID, d.getDecDeviceId())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.SN, d.getSN())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_TYPE, convertDeviceTypeToString(d.getType()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ADDED, Boolean.valueOf(isAdded))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ACTIVATED, Boolean.valueOf(d.isActivated()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ONLINE, Boolean.valueOf(d.isOnline()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.TIME_OUT, Integer.valueOf(d.getIdentificationTimeOut()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.IP, d.getIP())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.PORT, Integer.valueOf(d.getPort()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.PROTOCOL_VERSION, Byte.valueOf(d.getProtocolVersion()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_SUB_TYPE, Short.valueOf(d.getSubType()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.IDENTIFICATION_TYPE, Integer.valueOf(d.getIdentificationType()))
      .build();}return resMap;}public static Map<String, Object> convertUserScanDeviceResultToMap(DataDevice d, boolean isAdded)
{Map resMap = null;if (d == null){resMap = new HashMap();}else{resMap = new ConvertDataDeviceToMap()
      .put(ConvertDataDeviceToMap.DataDeviceFiled.SSID, d.getSSID())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_NAME, d.getName())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_ID, d.getDecDeviceId())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.SN, d.getSN())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_TYPE, convertDeviceTypeToString(d.getType()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ADDED, Boolean.valueOf(isAdded))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.BIND_USER_ID, d.getBindUserId())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ONLINE, Boolean.valueOf(d.isOnline()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.TIME_OUT, Integer.valueOf(d.getIdentificationTimeOut()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.IP, d.getIP())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.PORT, Integer.valueOf(d.getPort()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_SUB_TYPE, Short.valueOf(d.getSubType()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.PROTOCOL_VERSION, Byte.valueOf(d.getProtocolVersion()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.IDENTIFICATION_TYPE, Integer.valueOf(d.getIdentificationType()))
      .build();}return resMap;}public static Map<String, Object> convertDataDeviceToMap(DataDevice d, boolean isAdded)
{Map resMap = null;if (d == null){resMap = new HashMap();}else{resMap = new ConvertDataDeviceToMap().put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_NAME, d.getName()).put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_ID, d.getDecDeviceId()).put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_TYPE, convertDeviceTypeToString(d.getType()))
   .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_SUB_TYPE, Short.valueOf(d.getSubType()))
   .put(ConvertDataDeviceToMap.DataDeviceFiled.SSID, d.getSSID())
   .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ADDED, Boolean.valueOf(isAdded))
   .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ACTIVATED, Boolean.valueOf(d.isActivated()))
   .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ONLINE, Boolean.valueOf(d.isOnline())).put(ConvertDataDeviceToMap.DataDeviceFiled.SN, d.getSN()).build();}return resMap;}public static Map<String, Object> convertDataFamilyDeviceToMap(DataDevice d, boolean isAdded)
{Map resMap = null;if (d == null){resMap = new HashMap();}else{resMap = new ConvertDataDeviceToMap()
      .put(ConvertDataDeviceToMap.DataDeviceFiled.SSID, d.getSSID())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_NAME, d.getName())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_ID, d.getDecDeviceId())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_TYPE, convertDeviceTypeToString(d.getType()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_SUB_TYPE, Short.valueOf(d.getSubType()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ADDED, Boolean.valueOf(isAdded))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ACTIVATED, Boolean.valueOf(d.isActivated()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ONLINE, Boolean.valueOf(d.isOnline()))
      .put(ConvertDataDeviceToMap.DataDeviceFiled.SN, d.getSN())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.IP, d.getIP())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.MAC, d.getMAC())
      .put(ConvertDataDeviceToMap.DataDeviceFiled.FAMILY_ID, d.getFamilyId())
      .build();}return resMap;}public static Map<String, Object> convertDataUserDeviceToMap(DataDevice d, boolean isAdded)
{Map resMap = null;if (d == null){resMap = new HashMap();}else{resMap = new ConvertDataDeviceToMap().put(ConvertDataDeviceToMap.DataDeviceFiled.SSID, d.getSSID()).put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_NAME, d.getName()).put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_ID, d.getDecDeviceId()).put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_TYPE, convertDeviceTypeToString(d.getType()))
   .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_SUB_TYPE, Short.valueOf(d.getSubType()))
   .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ADDED, Boolean.valueOf(isAdded))
   .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ONLINE, Boolean.valueOf(d.isOnline())).put(ConvertDataDeviceToMap.DataDeviceFiled.SN, d.getSN()).put(ConvertDataDeviceToMap.DataDeviceFiled.BIND_USER_NICKNAME, d.getBindUserNickName()).put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_DESC, d.getDescription()) 
.put(ConvertDataDeviceToMap.DataDeviceFiled.BIND_USER_ID, d.getBindUserId()) .build();}return resMap;}public static Map<String, Object> convertGetSubTypeResultToMap(DataDevice d, boolean isAdded)
{Map resMap = null;if (d == null){resMap = new HashMap();}else{DeviceField[] params = { DeviceField.deviceSSID, DeviceField.deviceName, DeviceField.deviceID, DeviceField.SN, DeviceField.deviceType, DeviceField.deviceSubType };

// This map carries only identity fields: SSID, name, decimal device ID, SN, the isAdded flag, the
// type string from convertDeviceTypeToString and the subtype boxed as Short. It omits the online,
// activation, address and timeout fields that the scan converters above include.
resMap = new ConvertDataDeviceToMap().put(ConvertDataDeviceToMap.DataDeviceFiled.SSID, d.getSSID()).put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_NAME, d.getName())
  .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_ID, d.getDecDeviceId())
  .put(ConvertDataDeviceToMap.DataDeviceFiled.SN, d.getSN()).put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ADDED, Boolean.valueOf(isAdded))
  .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_TYPE, convertDeviceTypeToString(d.getType()))
  .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_SUB_TYPE, Short.valueOf(d.getSubType())).build();}return resMap;}public static Map<String, Object> convertDataFamilyToMap(DataFamily family)
{Map resMap = null;if (family == null){resMap = new HashMap();}else{resMap = new ConvertDataFamilyToMap().put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_ID, family.getFamilyId())
   .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_NUMBER, family.getFamilyNumber())
   .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_NAME, family.getFamilyName())
   .put(ConvertDataFamilyToMap.DataFamilyFiled.IS_DEFAULT, Boolean.valueOf(family.isDefaultFamily()))
   .put(ConvertDataFamilyToMap.DataFamilyFiled.IS_PARENT, Boolean.valueOf(family.isParent()))
   .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_DESCRIPTION, family.getDescription())
   .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_ADDRESS, family.getAddress())
   .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_COORDINATE, family.getCoordinate()).build();}return resMap;}public static Map<String, Object> convertDeviceBindInfoToMap(ApplianceInfoGetResult dataBind, boolean isBindUser)
{Map resMap = null;if (dataBind == null){resMap = new HashMap();}else{resMap = new HashMap();String bingStatus = dataBind.getBindStatus();if (isBindUser){if (("0".equals(bingStatus)) || ("2".equals(bingStatus))){resMap = new ConvertDataFamilyToMap().put(ConvertDataFamilyToMap.DataFamilyFiled.BIND_USER_ID, dataBind.getUserId()).put(ConvertDataFamilyToMap.DataFamilyFiled.BIND_USER_ACCOUNT, dataBind
        .getUserAccount()).put(ConvertDataFamilyToMap.DataFamilyFiled.BIND_USER_NAME, dataBind.getUserName()).build();}                        
}   else{if (("0".equals(bingStatus)) || ("1".equals(bingStatus))){resMap = new ConvertDataFamilyToMap().put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_ID, dataBind.getHomeId()).put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_NUMBER, dataBind
        .getHomeNumber()).put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_NAME, dataBind.getHomeName()).build();}}}return resMap;}public static Map<String, Object> convertDataFamilyBySearchNameToMap(DataFamily family)
{Map resMap = null;if (family == null){resMap = new HashMap();}else{resMap = new ConvertDataFamilyToMap()
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_ID, family.getFamilyId())
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_NUMBER, family.getFamilyNumber())
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_NAME, family.getFamilyName())
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_DESCRIPTION, family.getDescription())
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_ADDRESS, family.getAddress())
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_COORDINATE, family.getCoordinate())
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_CREATE_TIME, family.getCreateTime())
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_CREATE_USER_EMAIL, family.getCreateUserEmail())
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_CREATE_USER_MOBILE, family.getCreateUserMobile())
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_CREATE_USER_NICKNAME, family.getCreateUserNickName())
      .build();}return resMap;}public static Map<String, Object> convertDataFamilyBySearchIdToMap(DataFamily family)
{Map resMap = null;if (family == null){resMap = new HashMap();}else{resMap = new ConvertDataFamilyToMap()
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_ID, family.getFamilyId())
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_NUMBER, family.getFamilyNumber())
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_NAME, family.getFamilyName())
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_DESCRIPTION, family.getDescription())
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_ADDRESS, family.getAddress())
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_COORDINATE, family.getCoordinate())
      .put(ConvertDataFamilyToMap.DataFamilyFiled.FAMILY_CREATE_TIME, family.getCreateTime())
      .build();}return resMap;}public static Map<String, Object> convertDataUserToMap(DataUser dataUser, boolean isParent)
{Map resMap = null;if (dataUser == null){resMap = new HashMap();}else{resMap = new ConvertDataUserToMap().put(ConvertDataUserToMap.DataUserFiled.USER_EMAIL, dataUser.getMail()).put(ConvertDataUserToMap.DataUserFiled.USER_PHONE, dataUser.getMobilePhoneNumber()).put(ConvertDataUserToMap.DataUserFiled.USER_NICKNAME, dataUser.getNickName())
   .put(ConvertDataUserToMap.DataUserFiled.USER_ID, dataUser.getUserId()).put(ConvertDataUserToMap.DataUserFiled.IS_PARENT, Boolean.valueOf(isParent)).build();}return resMap;}public static Map<String, Object> convertAppUpdateInfoToMap(AppUpdateCheckResult.Container info)
{Map resMap = null;if (info == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("versionCode", info.getVersionCode());resMap.put("appType", info.getAppType());}return resMap;}public static Map<String, Object> convertThirdPluginUpdateInfoToMap(ThirdPluginUpdateCheckResult.Container info)
{Map resMap = null;if (info == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("deviceType", info.getIdentifier());resMap.put("versionCode", info.getVersionCode());resMap.put("des", info.getDesc());resMap.put("packageSize", info.getPackageSize());resMap.put("url", info.getUrl());resMap.put("imposed", info.getImposed());resMap.put("configPurge", info.getConfigPurge());resMap.put("pluginName", info.getWidgetName());}return resMap;}public static Map<String, Object> convertThirdLoginToMap(String thirdToken, String openid, ThirdLoginResult thirdLoginResult)
{Map resMap = null;if ((TextUtils.isEmpty(thirdToken)) || (TextUtils.isEmpty(openid)) || (thirdLoginResult == null)){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("thirdToken", thirdToken);resMap.put("openId", openid);resMap.put("userId", thirdLoginResult.getUserId());resMap.put("nickName", thirdLoginResult.getNickName());resMap.put("loginAccount", thirdLoginResult.getEmail());}return resMap;}public static Map<String, Object> convertThirdLoginAppInfoToMap(String thirdToken, String openid, ThirdLoginAppInfoResult thirdLoginAppInfoResult)
{Map resMap = null;if ((TextUtils.isEmpty(thirdToken)) || (TextUtils.isEmpty(openid)) || (thirdLoginAppInfoResult == null)){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("thirdToken", thirdToken);resMap.put("openId", openid);resMap.put("userId", thirdLoginAppInfoResult.getUserId());resMap.put("nickName", thirdLoginAppInfoResult.getNickName());resMap.put("loginAccount", thirdLoginAppInfoResult.getEmail());resMap.put("versionCode", thirdLoginAppInfoResult.getVersionCode());}return resMap;}public static Map<String, Object> convertLoginAppInfoToMap(UserLoginAppInfoResult userLoginAppInfoResult)
{Map resMap = null;if (userLoginAppInfoResult == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("versionCode", userLoginAppInfoResult.getVersionCode());}return resMap;}public static Map<String, Object> convertAppToBaseInfoToMap(AppToBaseDataTransmitResult base)
{Map resMap = null;if (base == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("appToBaseReturn", base.getReturnData());}return resMap;}public static Map<String, Object> convertAppInfoToMap(AppInfoGetResult app)
{Map resMap = null;if (app == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("appType", app.getAppType());resMap.put("versionCode", app.getVersionCode());resMap.put("versionName", app.getVersionName());resMap.put("des", app.getDes());resMap.put("packageSize", app.getPackageSize());resMap.put("uploadTime", app.getUploadTime());resMap.put("url", app.getUrl());resMap.put("imposed", app.getImposed());resMap.put("configPurge", app.getConfigPurge());resMap.put("appEnterprise", app.getAppEnterprise());resMap.put("appModel", app.getAppModel());}return resMap;}public static Map<String, Object> convertCheckWifiUpdateInfoToMap(CheckWifiUpdateResult checkWifiUpdate)
{Map resMap = null;if (checkWifiUpdate == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("wifiUpdateInfo", checkWifiUpdate.getWifiUpdateInfo());resMap.put("url", checkWifiUpdate.getUrl());}return resMap;}public static Map<String, Object> convertAvatorUpLoadToMap(AvatorUpdateResult avatorUpdateResult)
{Map resMap = null;if (avatorUpdateResult == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("profilePicUrl", avatorUpdateResult.getProfilePicUrl());}return resMap;}public static Map<String, Object> convertDataUserToMap(DataUser dataUser)
{Map resMap = null;if (dataUser == null){resMap = new HashMap();}else{resMap = new ConvertDataUserToMap().put(ConvertDataUserToMap.DataUserFiled.USER_EMAIL, dataUser.getMail()).put(ConvertDataUserToMap.DataUserFiled.USER_PHONE, dataUser.getMobilePhoneNumber()).put(ConvertDataUserToMap.DataUserFiled.USER_NICKNAME, dataUser.getNickName())
 .put(ConvertDataUserToMap.DataUserFiled.USER_ID, dataUser.getUserId()).build();}return resMap;}public static Map<String, Object> convertShareUserToMap(ShareUserListGetResult.Container shareUser)
{Map resMap = null;if (shareUser == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("userEmail", shareUser.getEmail());resMap.put("userPhone", shareUser.getMobile());resMap.put("userNickName", shareUser.getNickname());resMap.put("userId", shareUser.getId());resMap.put("deviceID", shareUser.getApplianceId());}return resMap;}public static Map<String, Object> convertRegionsToMap(GetRegionsResult.Container regions)
{Map resMap = null;if (regions == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("areaNum", regions.getAreaNum());resMap.put("sregName", regions.getSregName());resMap.put("sclassifyCode", regions.getSclassifyCode());resMap.put("sparentRegId", regions.getSparentRegId());resMap.put("sregionId", regions.getSregionId());}return resMap;}public static Map<String, Object> convertCheckBookByTypeToMap(CheckElectronicBookByTypeResult.Container electronicBook)
{Map resMap = null;if (electronicBook == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("applianceType", electronicBook.getDeviceType());resMap.put("applianceTypeName", electronicBook.getName());resMap.put("des", electronicBook.getDes());resMap.put("contentUrl", electronicBook.getContentUrl());resMap.put("ossUrl", electronicBook.getOssUrl());}return resMap;}public static Map<String, Object> convertDeviceTypePullRefreshListToMap(CheckElectronicBookByTypeResult.Container apiType)
{Map resMap = null;if (apiType == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("applianceType", apiType.getDeviceType());resMap.put("applianceTypeName", apiType.getName());}return resMap;}public static Map<String, Object> convertUserInfoGetResultToMap(UserInfoGetResult dataUser)
{Map resMap = null;if (dataUser == null){resMap = new HashMap();}else{resMap = new ConvertDataUserToMap()
      .put(ConvertDataUserToMap.DataUserFiled.USER_ID, dataUser.getId())
      .put(ConvertDataUserToMap.DataUserFiled.USER_NICKNAME, dataUser.getNickname())
      .put(ConvertDataUserToMap.DataUserFiled.USER_MOBILE, dataUser.getMobile())
      .put(ConvertDataUserToMap.DataUserFiled.USER_EMAIL, dataUser.getEmail())
      .put(ConvertDataUserToMap.DataUserFiled.USER_SEX, dataUser.getSex())
      .put(ConvertDataUserToMap.DataUserFiled.USER_AGE, dataUser.getAge())
      .put(ConvertDataUserToMap.DataUserFiled.USER_ADDRESS, dataUser.getAddress())
      .put(ConvertDataUserToMap.DataUserFiled.USER_PHONE, dataUser.getPhone())
      .put(ConvertDataUserToMap.DataUserFiled.USER_REGISTER_TIME, dataUser.getRegisterTime())
      .put(ConvertDataUserToMap.DataUserFiled.USER_PIC_URL, dataUser.getProfilePicUrl())
      .put(ConvertDataUserToMap.DataUserFiled.USER_SIGNATURE, dataUser.getSignature())
      .build();}return resMap;}public static Map<String, Object> convertDeviceTypeNameToMap(DeviceTypeName deviceTypeName)
{Map resMap = null;if (deviceTypeName == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("chs", deviceTypeName.getDevice_type_chs_name());resMap.put("eng", deviceTypeName.getDevice_type_eng_name());resMap.put("deviceType", convertDeviceTypeToString(deviceTypeName.getDevice_type()));}return resMap;}public static Map<String, Object> convertProductTypeToMap(GetProductTypeResult.Container productType)
{Map resMap = null;if (productType == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("typeName", productType.getTypeName());
 // The product list becomes a List of small maps, one per entry, stored under "prodList" next to
 // "typeName".
 List subMap = new ArrayList();
  // Entries are appended in the order getProdList returns them, so callers see the server's order.
  for (GetProductTypeResult.Container.SubContainer s : productType.getProdList()){ 
// Each entry keeps only prodId and prodName; any other fields of the sub-container are dropped.
Map map = new HashMap();map.put("prodId", s.getProdId());map.put("prodName", s.getProdName()); 
       // The list is attached only after the loop has finished, so it is complete when the map is
       // returned. convertServiceItemToMap and convertAddServiceInfoToMap copy one or two fields
       // each.
       subMap.add(map);}resMap.put("prodList", subMap);}return resMap;}public static Map<String, Object> convertServiceItemToMap(ServiceItemGetResult.Container response)
{Map resMap = null;if (response == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("serviceItemCode", response.getServiceItemCode());resMap.put("serviceItemDesc", response.getServiceItemDesc());}return resMap;}public static Map<String, Object> convertAddServiceInfoToMap(AddServiceInfoResult response)
{Map resMap = null;if (response == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("infoRecord", response.getInfoRecord());}return resMap;}public static Map<String, Object> convertServiceInfoListToMap(GetServiceInfoListResult repair)
{Map resMap = null;if (repair == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("totalCount", repair.getTotalCount());resMap.put("recordCount", repair.getRecordCount());resMap.put("totalPage", repair.getTotalPage());resMap.put("pageNumber", repair.getPageNumber());resMap.put("pageSize", repair.getPageSize());List subMap = new ArrayList();
  // The paging fields (totalCount, recordCount, totalPage, pageNumber, pageSize) are copied as-is
  // before the records are walked in list order.
  for (GetServiceInfoListResult.Container s : repair.getList()){
// Record keys are renamed for the public API: getCstatus becomes "status", getTentryDatetime
// becomes "entryTime", and getSinfoRecordId becomes "infoRecordId".
Map map = new HashMap();map.put("infType", s.getInfType());map.put("status", s.getCstatus());map.put("entryTime", s.getTentryDatetime());map.put("infoRecordId", s.getSinfoRecordId()); 
        // The detail converter below renames fields the same way, and the push converter stores
        // getFaultContent under "infoRecordId" and getApplianceId under "deviceID". The two token
        // overloads differ in their source: the BaseResult version casts getResult to String, and
        // the GetTokenResult version reads getToken.
        subMap.add(map);}resMap.put("list", subMap);}return resMap;}public static Map<String, Object> convertServiceInfoDetailToMap(GetServiceInfoDetailResult response)
{Map resMap = null;if (response == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("infoRecordId", response.getSinfoRecordId());resMap.put("status", response.getCstatus());resMap.put("address", response.getAddress());resMap.put("infoDesc", response.getInfoDesc());resMap.put("entryTime", response.getTentryDatetime());resMap.put("dispatchUnitName", response.getSdispatchUnitName());resMap.put("reciveTime", response.getReciveTime());resMap.put("notifyDatetime", response.getDnotifyDatetime());resMap.put("engineerName", response.getSengineerName());resMap.put("mobileNo", response.getSmobileno());resMap.put("completeDate", response.getDcompleteDate());resMap.put("prodCodeName", response.getPubProdCodeName());}return resMap;}public static Map<String, Object> convertServiceInfoByPushIdToMap(GetServiceInfoByPushId push)
{Map resMap = null;if (push == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("messageId", push.getId());resMap.put("serviceType", push.getServiceType());resMap.put("deviceType", push.getApplianceType());resMap.put("faultType", push.getFaultType());resMap.put("infoRecordId", push.getFaultContent());resMap.put("deviceID", push.getApplianceId());}return resMap;}public static Map<String, Object> convertGetCouponResultToMap(GetCouponResult coupon)
{Map resMap = null;if (coupon == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("couponMsg", coupon.getCouponMsg());}return resMap;}public static Map<String, Object> convertGetTokenResultToMap(BaseResult baseToken)
{Map resMap = null;if (baseToken == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("token", (String)baseToken.getResult());}return resMap;}public static Map<String, Object> convertGetTokenResultToMap(GetTokenResult token)
{Map resMap = null;if (token == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("token", token.getToken());}return resMap;}public static Map<String, Object> convertLoginMideaWalletResultToMap(GetLoginMideaWalletResult loginWallet)
{Map resMap = null;if (loginWallet == null){resMap = new HashMap();}else{resMap = new HashMap();if (loginWallet != null){resMap.put("baseUrl", loginWallet.getBaseUrl());resMap.put("loginParam", loginWallet.getLoginParam());}}return resMap;}public static Map<String, Object> convertSignMideaWalletResultToMap(GetSignMideaWalletResult signWallet)
{Map resMap = null;if (signWallet == null){resMap = new HashMap();}else{resMap = new HashMap();if (signWallet != null){resMap.put("sign", signWallet.getSign());}}return resMap;}public static Map<String, Object> convertGetCodeResultToMap(GetCode code)
{Map resMap = null;if (code == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("code", code.getCode());}return resMap;}public static String getSSIDFromSN(String SN, byte type){
// The SSID is rebuilt as a fixed prefix, then the type as two lowercase hex digits, an underscore,
// and SN characters len-8 up to len-4. For example, type 0xAC and an SN ending in "12345678" give
// prefix + "ac_1234". An SN shorter than eight characters throws StringIndexOutOfBoundsException.
String result = null; 
  // A null or empty SN yields null instead of an SSID.
  if (TextUtils.isEmpty(SN))
    {result = null;}                        
else{int len = SN.length();result = "midea_" + byteToHexString(type) + "_" + 
SN.substring(len - 8, len - 4);
      }return result;}public static String getQRCodeWithoutMode(String qrcode)
{if (isQRCodeMSC(qrcode)){return qrcode.substring(0, qrcode.length() - 7);}return qrcode;}public static boolean isQRCodeMSC(String qrcode)
{return qrcode.toLowerCase().endsWith("&mode=1");}public static boolean isQRCodeAP(String qrcode)
{return (qrcode.toLowerCase().endsWith("&mode=0")) || (isQRCodeValid(qrcode));}public static boolean isOneTypeApQRCode(String result)
{boolean bIsOneTypeApQRCode = false;
  // A null code is not an AP-type QR code.
  if (result == null){return false;}       
// Only the text between the first and second "?" is parsed as the query, and a code without "?"
// fails. The query is split on "&" into pairs.
String[] strs1 = result.split("\\?");if ((strs1 == null) || (strs1.length <= 1)){return false;}String[] strs2 = strs1[1].split("&");Map kvMap = new HashMap(); 
// A pair is kept only if "=" leaves a non-empty value, so "type=" and bare flags are dropped. A
// repeated key keeps its last value.
for (String str : strs2)
    {String[] kv = str.split("=");if ((kv != null) && (kv.length > 1)){kvMap.put(kv[0], kv[1]);}} 
  // The code must have v=1, a type key with any value, and mode=0. For example,
  // "...?v=1&type=AC&mode=0" passes, while the same code with mode=1 fails here and passes
  // isOneTypeMSCQRCode.
  if ((kvMap.containsKey("v")) && (((String)kvMap.get("v")).equals("1")) && (kvMap.containsKey("type")) && (kvMap.containsKey("mode")) && (((String)kvMap.get("mode")).equals("0")))
    {bIsOneTypeApQRCode = true;} 
  // isOneTypeMSCQRCode below repeats the same parsing and differs only in requiring mode=1.
  return bIsOneTypeApQRCode;}public static boolean isOneTypeMSCQRCode(String result)
{boolean bIsOneTypeApQRCode = false;if (result == null){return false;}String[] strs1 = result.split("\\?");if ((strs1 == null) || (strs1.length <= 1)){return false;}String[] strs2 = strs1[1].split("&");Map kvMap = new HashMap();for (String str : strs2)
    {String[] kv = str.split("=");if ((kv != null) && (kv.length > 1)){kvMap.put(kv[0], kv[1]);}}if ((kvMap.containsKey("v")) && (((String)kvMap.get("v")).equals("1")) && (kvMap.containsKey("type")) && (kvMap.containsKey("mode")) && (((String)kvMap.get("mode")).equals("1")))
    {bIsOneTypeApQRCode = true;}return bIsOneTypeApQRCode;}public static DataDevice getDataDeviceFromQRCode(String QRCodeWithMode, boolean isMideaProduct)
{DataDevice mdevice = null;try{
    // When the product flag is false, the error text for code 1008 is logged, and the method
    // returns null.
    if (!isMideaProduct){LogUtils.e("Util", Code.getCodeMessage(1008));}
    else if (isQRCodeValidForWater(QRCodeWithMode, isMideaProduct)){
// Fields are taken by position, not by key: the first four "&"-separated parts are read as SN,
// type, subtype and name in that order. Fewer than four parts produce no device.
String[] dataStr = QRCodeWithMode.split("&");if ((dataStr != null) && (dataStr.length >= 4)){
// Each value is the text after the first "=" in its part. The first part also holds the URL, so
// the SN comes after that URL's first "=".
String sn = dataStr[0].substring(dataStr[0].indexOf("=") + 1);
// The type is expected as exactly two hex digits without a prefix. After "0x" is added,
// hexStringToByte needs a total length of 4, so any other length gives type 0.
String type =dataStr[1].substring(dataStr[1].indexOf("=") + 1);
// The subtype is kept as text here and decoded below only if it starts with "0x".
String subType = dataStr[2].substring(dataStr[2].indexOf("=") + 1);
// The device name is taken verbatim, without URL decoding.
String deviceName =dataStr[3].substring(dataStr[3].indexOf("=") + 1);
// A subtype such as "0x0102" splits into a high part "01" and a low part "0102".substring(2) =
// "02", giving (1 << 8) | 2 = 258. If either part fails to parse, it stays 0. A subtype without
// "0x" gives 0. Any exception, such as a too-short hex string, is swallowed, and null is returned.
DataDevice ddev = new DataDevice();ddev.setSN(sn);ddev.setName(deviceName);ddev.setType( hexStringToByte("0x" + type));short sub = 0;if ((!TextUtils.isEmpty(subType)) && (subType.startsWith("0x")))
          {String subTypeHex = subType.substring(2);String subTypeHigh = subTypeHex.substring(0, 2);String subTypeLow = subTypeHex.substring(2);int iSubTypeHigh = 0;int iSubTypeLow = 0;try{iSubTypeHigh = Integer.valueOf(subTypeHigh,  16).intValue();iSubTypeLow = Integer.valueOf(subTypeLow, 16).intValue();}catch (NumberFormatException e){e.printStackTrace();}sub = (short)(iSubTypeHigh << 8 | iSubTypeLow & 0xFFFF);}ddev.setSubType(sub);mdevice = ddev;}}}catch (Exception e){ 
}return mdevice;}public static boolean isQRCodeValidForWater(String qrcode, boolean isMideaProduct)
  {boolean result = false;if (!isMideaProduct)
      {LogUtils.e("Util", Code.getCodeMessage(1008));}
     else
   {if ((!TextUtils.isEmpty(qrcode)) && (qrcode.startsWith("http://www.vendor.example/kt_APP/index.html")))
        {result = true;}}return result;}public static Map<String, Object> jsonToMap(String json)
  throws JSONException{Map resMap = null;if (TextUtils.isEmpty(json)){LogUtils.e("Util", "jsonToMap failed : json is null");resMap = new HashMap();}else{resMap = new HashMap();JSONObject jsonObject = new JSONObject(json);
    // Only top-level keys are copied, so nested objects and arrays stay as JSONObject or JSONArray
    // values. Malformed JSON throws JSONException to the caller, while empty input logs and
    // returns an empty map.
    for (Iterator iter = jsonObject.keys(); iter.hasNext(); ){
// jsonObjectToAppendString below returns null for a null object and "" for an empty one. Otherwise
// it joins "key=value" pairs with "&" in key-iteration order, without any URL encoding.
String key = String.valueOf(iter.next());resMap.put(key, jsonObject.get(key));}}return resMap;}public static String jsonObjectToAppendString(JSONObject jsonObject)
throws JSONException{String result = null;if (jsonObject == null){result = null;}else{result = "";boolean isFirst = true;
// The isFirst flag puts "&" only between pairs, so "a=1&b=2" has no leading or trailing separator.
for (Iterator iter = jsonObject.keys(); iter.hasNext(); ){
// Values are appended through string concatenation, so numbers and nested JSON appear in their
// toString form. appendStringToJsonObject reverses the format: a key without "=" maps to "", text
// after a second "=" is dropped ("a=b=c" gives a:"b"), all values become Strings, and empty input
// returns null.
if (isFirst){isFirst = false;}else{result = result + "&";}String key = String.valueOf(iter.next());result = result + key + "=" + jsonObject.get(key);}}return result;}public static JSONObject appendStringToJsonObject(String appendString)
{JSONObject result = null;if (TextUtils.isEmpty(appendString)){return result;}String[] strs1 = appendString.split("&");Map kvMap = new HashMap();for (String str : strs1)
      {String[] kv = str.split("=");kvMap.put(kv[0], (kv.length > 1) ? kv[1] : "");}result = new JSONObject(kvMap);return result;}public static byte[] getMacBytes(String mac)
    {byte[] macBytes = new byte[6];
// The result is always six bytes long. Fewer colon-separated groups leave trailing zeros, and more
// than six throw ArrayIndexOutOfBoundsException.
String[] arrMac = mac.split(":");
      // Each group is parsed as base-16 and cast to byte, so "ff" becomes -1. bcd2Str writes each
      // nibble as a digit, or as 'A'-'F' for values above 9 ('\t' is 9), high nibble first; {0x12,
      // 0xAF} becomes "12AF". The final converter stores bindUserId through String.valueOf, so the
      // map always holds a String there.
      for (int i = 0; i < arrMac.length; ++i){macBytes[i] = (byte)Integer.parseInt(arrMac[i], 16);}return macBytes;}public static String bcd2Str(byte[] bytes)
  {char[] temp = new char[bytes.length * 2];for (int i = 0; i < bytes.length; ++i){char val = (char)((bytes[i] & 0xF0) >> 4 & 0xF);temp[(i * 2)] = (char)((val > '\t')? val + 'A' - 10 : val + '0');val = (char)(bytes[i] & 0xF);temp[(i * 2 + 1)] = (char)((val > '\t')? val + 'A' - 10 : val + '0');}return new String(temp);}public static Map<String, Object> convertDevBindInfoToMapForLife(DataDevice d)
{Map resMap = null;if (d == null){resMap = new HashMap();}else{resMap = new HashMap();resMap.put("deviceID", d.getDecDeviceId());resMap.put("deviceSSID", d.getSSID());resMap.put("SN", d.getSN());resMap.put("deviceName", d.getName());resMap.put("deviceType", convertDeviceTypeToString(d.getType()));resMap.put("isOnline", Boolean.valueOf(d.isOnline()));resMap.put("isActivated", Boolean.valueOf(d.isActivated()));resMap.put("deviceSubType", Short.valueOf(d.getSubType()));resMap.put("bindUserId", String.valueOf(d.getBindUserId()));}return resMap;}}
