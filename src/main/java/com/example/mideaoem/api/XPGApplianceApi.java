/*
 * Wraps a remote appliance service and a local device transport behind one shared instance, which
 * getInstance creates on first use. Most account, home, device and schedule calls work the same
 * way. Each builds a form with FormGenerator from the stored SecurityHandle, posts it on a new
 * background thread to a URL that getTargetURL builds from keys in the inherited map, and passes
 * the raw JSON reply to the caller's ResponseHandler on that worker thread. Device commands go
 * through transparentCmd, which resends while the reply code is 3138. The capability queries read
 * a per-appliance SharePerferenceHandle cache first and send a B5 query only when it holds nothing
 * for that appliance, storing the result afterwards.
 */
package com.example.mideaoem.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.mideaoem.api.funcs.AirConditionerFuncSN;
import com.example.mideaoem.api.funcs.AirConditionerFuncs;
import com.example.mideaoem.api.handler.DateZoomTransformer;
import com.example.mideaoem.api.handler.IHandler;
import com.example.mideaoem.api.handler.ResponseHandler;
import com.example.mideaoem.api.handler.SecurityHandle;
import com.example.mideaoem.api.handler.SharePerferenceHandle;
import com.example.mideaoem.api.messagemanager.MsgManager;
import com.example.mideaoem.api.response.B5Response;
import com.example.mideaoem.api.response.QueryDeviceInfoResponse;
import com.example.mideaoem.api.response.TransparentCmdResponse;
import com.example.mideaoem.api.response.dehumidification.DeHumiB5ResponseHandler;
import com.example.mideaoem.api.response.humidification.HumiB5ResponseHandler;
import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.data.DeviceStatus;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.data.dehumidificator.DeHumidification;
import com.example.mideaoem.data.humidification.Humidification;
import com.example.mideaoem.interfaces.CommandC0Response;
import com.example.mideaoem.model.ApplianceInfo;
import com.example.mideaoem.model.CmdB5;
import com.example.mideaoem.model.CurveSleep;
import com.example.mideaoem.model.DeHumiFunctions;
import com.example.mideaoem.model.DeviceAppoint;
import com.example.mideaoem.model.HumiFunctions;
import com.example.mideaoem.utils.DataUtils;
import com.example.mideaoem.utils.DateUtil;
import com.example.mideaoem.utils.HttpUtil;
import com.google.gson.Gson;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;

import java.io.File;
import java.util.Map;

public class XPGApplianceApi extends BaseAPI implements BaseAirInterface {
    public static byte[] testData;
    public static boolean DEBUG = false;
    public static boolean RELEASE = true;
    /**
     * Overwritten by each queryElec call with the day count DateUtil.getDayOfMonth gives for the
     * requested date, so it holds the value from the most recent call.
     */
    public static int elecTotalDay = 30;
    public static int cmdLength = 24;
    /**
     * Initialised from RELEASE, so mode starts as true; later assignments to RELEASE or DEBUG do
     * not change it.
     */
    public static boolean mode = RELEASE;
    /**
     * Number of extra sends transparentCmd makes while the reply code stays 3138; with the value
     * 2, one command goes out at most three times.
     */
    public static int RepeatTimes = 2;
    /**
     * Holds the bean parsed from the latest B5 reply between listener callbacks in QueryB5ForAc,
     * and is replaced by a new CmdB5 each time that method sends its first query.
     */
    CmdB5 cmdb5;
    /**
     * Passed as withServiceUrl to getTargetURL, so the sleep-curve, check, appointment, T1 and
     * electricity calls go through the key-40 path with a serviceUrl parameter instead of a direct
     * path.
     */
    private final boolean isFunc = true;
    /**
     * Written only by the B5 callbacks in QueryDeviceInfo: true after a failed B5 query, false
     * after a successful one. setFunctions reads it to turn off powerCal under protocol 3.
     */
    boolean B5Timeout = false;
    private SecurityHandle securityBuilder;
    /**
     * Private, so instances come only from the getInstance overloads; the handle is given to every
     * FormGenerator.getInstance call this class makes.
     */
    private XPGApplianceApi(SecurityHandle handle) {
        securityBuilder = handle;
    }
    /**
     * Last-known dehumidifier state shared through the class; the setter stores a new object built
     * from its argument rather than the argument itself.
     */
    private static DeHumidification dehumi_status;

    public static void setDeHumidification(DeHumidification status) {
        dehumi_status = new DeHumidification(status);
    }

    /**
     * On the first call with nothing stored, creates defaults: powerMode 1, windSpeed 40,
     * humidity_set 50. It returns the stored object itself, so a caller's edits change the shared
     * state, unlike getDeviceStatus.
     */
    public static DeHumidification getDeHumidification() {
        if (dehumi_status == null) {
            dehumi_status = new DeHumidification();
            dehumi_status.powerMode = 1;
            dehumi_status.windSpeed = 40;
            dehumi_status.humidity_set = 50;
        }
        return dehumi_status;
    }

    /**
     * Last-known humidifier state, handled like dehumi_status: the setter stores a new object and
     * the getter returns the stored reference.
     */
    private static Humidification humi_status;

    public static void setHumidification(Humidification status) {
        humi_status = new Humidification(status);
    }

    /**
     * Lazy defaults when nothing is stored: powerMode 1, windSpeed 102, humidity 0, humidity_set
     * 50.
     */
    public static Humidification getHumidification() {
        if (humi_status == null) {
            humi_status = new Humidification();
            humi_status.powerMode = 1;
            humi_status.windSpeed = 102;
            humi_status.humidity = 0;
            humi_status.humidity_set = 50;
        }
        return humi_status;
    }

    /**
     * Last-known air-conditioner status; QueryDeviceInfo resets it to defaults on every status
     * reply.
     */
    private static DeviceStatus status;

    public static void setDeviceStatus(DeviceStatus statusNew) {
        status = new DeviceStatus(statusNew);
    }

    /**
     * Lazy defaults are 26 for the set temperature, power 1, fan 102 and mode 2. Callers get a new
     * DeviceStatus built from the stored one, not the stored object, so it must be written back
     * with setDeviceStatus.
     */
    public static DeviceStatus getDeviceStatus() {
        if (status == null) {
            status = new DeviceStatus();
            status.setTemperature = 26;
            status.powerStatus = 1;
            status.fanSpeed = 102;
            status.mode = 2;
        }
        DeviceStatus newStatus = new DeviceStatus(status);
        return newStatus;
    }

    private static XPGApplianceApi instance;

    /**
     * Only codes 3106, 3204 and 3205 act: the given activity starts activityClass and finishes
     * itself. Any other code does nothing.
     */
    public void sessionInvalid(int code, Activity activity, Class activityClass) {
        if (code == 3106 || code == 3204 || code == 3205) {
            Intent intent_signin = new Intent(activity, activityClass);
            activity.startActivity(intent_signin);
            activity.finish();
        }
    }

    /**
     * Lazy singleton. The handle counts only on the call that creates the instance; handles passed
     * on later calls are ignored.
     */
    public static XPGApplianceApi getInstance(SecurityHandle handle) {
        if (instance == null)
            instance = new XPGApplianceApi(handle);
        return instance;
    }

    /**
     * Set only when the two-argument getInstance creates the instance.
     */
    private boolean needPush = false;

    /**
     * If the instance already exists, both needPush and handle are ignored and the existing
     * instance is returned unchanged.
     */
    public static XPGApplianceApi getInstance(boolean needPush, SecurityHandle handle) {
        if (instance == null) {
            instance = new XPGApplianceApi(handle);
            instance.needPush = needPush;
        }
        return instance;
    }

    /**
     * Unlike the other calls, this posts through the supplied IHandler with a JsonParser body and
     * gets its reply through a ResponseCallback, which forwards the JSON to responsehandler.
     */
    public void TestPost(final String phoneNumber, final String password, final IHandler handler, final ResponseHandler responsehandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = map.get(1);
                // A map entry without "http" is taken as a path under server_url.
                if (!url.contains("http")) url = server_url + url;
                handler.post(url, JsonParser.getInstance().TestPostRequest(phoneNumber, password)
                        , new ResponseCallback() {
                            @Override
                            public void receiveMessage(String json) {
                                responsehandler.DataReceive(json);
                            }
                        });
            }
        }).start();

    }

    @Override
    public void CheckEmailAvailability(final String email, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(4), FormGenerator.getInstance(securityBuilder).CheckEmailAvailableRequest(email, 4));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void UserRegister(final String userName, final String password, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(3), FormGenerator.getInstance(securityBuilder).UserRegisterRequest(userName, password, 3));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    /**
     * One-argument form: always the direct path server_url/map.get(key), with no serviceUrl
     * wrapper.
     */
    protected String getTargetURL(int userRegister) {
        return getTargetURL(userRegister, false);
    }

    /**
     * Direct form: server_url + "/" + map.get(key). Proxied form: server_url + "/" + map.get(40) +
     * "?serviceUrl=" + map.get(key), so key 23 becomes the key-40 path with map.get(23) as its
     * parameter. A key missing from the map adds the text null, because Java string concatenation
     * renders null that way.
     */
    protected String getTargetURL(int userRegister, boolean withServiceUrl) {
        return !withServiceUrl ? (server_url + "/" + map.get(userRegister)) : server_url + "/" + map.get(40) + "?serviceUrl=" + map.get(userRegister);
    }

    @Override
    public void getLoginId(final String email, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(5), FormGenerator.getInstance(securityBuilder).getLoginIDRequest(email, 5));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void userLogin(final String userName, final String password, final String loginId, final ResponseHandler responseHandler) {
        if (loginId == null) {
            responseHandler.DataReceive(getErrResult("\u8bf7\u83b7\u53d6\u767b\u9646ID"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(6), FormGenerator.getInstance(securityBuilder).userLoginRequest(userName, password, loginId, 6, ""));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void userLogin(final String userName, final String password, final String loginId, final String deviceToken, final ResponseHandler responseHandler) {
        if (loginId == null) {
            responseHandler.DataReceive(getErrResult("\u8bf7\u83b7\u53d6\u767b\u9646ID"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(6), FormGenerator.getInstance(securityBuilder).userLoginRequest(userName, password, loginId, 6, deviceToken));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void userLogout(final String sessionId, final ResponseHandler responseHandler) {
        if (sessionId == null) {
            responseHandler.DataReceive(getErrResult("\u8bf7\u767b\u5f55"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(7), FormGenerator.getInstance(securityBuilder).userLogoutRequest(sessionId, 7));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    /**
     * Shape every local precondition failure returns: errorCode is the string "-2" and msg carries
     * the text, so callers can parse it like a server reply. The message is inserted without
     * escaping.
     */
    private String getErrResult(String message) {
        return "{\"errorCode\":\"-2\",\"msg\":\"" + message + "\"}";
    }

    @Override
    public void getUserInfo(final String sessionId, final ResponseHandler responseHandler) {
        if (sessionId == null || sessionId.equals("")) {
            responseHandler.DataReceive(getErrResult("\u8bf7\u767b\u9646"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(8), FormGenerator.getInstance(securityBuilder).getUserInfoRequest(sessionId, 8));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void updatePasswd(final String oldPasswd, final String newPasswd, final String sessionId, final String accessToken, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(9), FormGenerator.getInstance(securityBuilder).modufyPassword(sessionId, accessToken, oldPasswd, newPasswd, 9));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void forgetPasswd(final String email, final ResponseHandler responseHandler) {
        if (email == null || email.equals("")) {
            responseHandler.DataReceive(getErrResult("\u8bf7\u8f93\u5165emial\u5730\u5740"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(10), FormGenerator.getInstance(securityBuilder).resetPassword(email, 10));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void getHomeList(final String sessionId, final ResponseHandler responseHandler) {
        if (sessionId == null) {
            responseHandler.DataReceive(getErrResult("\u8bf7\u767b\u9646"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(11), FormGenerator.getInstance(securityBuilder).getHomeListRequest(sessionId, 11));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void createFamily(final String sessionId, final String name, final String des, final String address, final ResponseHandler responseHandler) {
        if (sessionId == null) {
            responseHandler.DataReceive(getErrResult("\u8bf7\u767b\u9646"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(12), FormGenerator.getInstance(securityBuilder).createFamilyRequest(sessionId, name, des, address, 12));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void getDeviceList(final String sessionId, final String homegroupId, final ResponseHandler responseHandler) {
        if (sessionId == null) {
            responseHandler.DataReceive(getErrResult("\u8bf7\u767b\u9646"));
            return;
        }
        if (homegroupId == null || homegroupId.equals("")) {
            responseHandler.DataReceive(getErrResult("\u8bf7\u83b7\u53d6\u5bb6\u5ead\u5217\u8868"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(14), FormGenerator.getInstance(securityBuilder).getApplianceListRequest(sessionId, homegroupId, 14));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void activeDevice(final String sessionId, final String accessToken, final String applianceSn, final String referSn, final String homegroupId, final String applianceName, final String applianceType, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(15), FormGenerator.getInstance(securityBuilder).activeApplianceRequest(sessionId, accessToken, applianceSn, referSn, homegroupId, applianceName, applianceType, 15));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void transparentCmd(final String sessionId, final String accessToken, final String applianceId, final String funId, final byte[] order, final ResponseHandler responseHandler) {
        if (applianceId == null) {
            responseHandler.DataReceive(getErrResult("\u8bf7\u83b7\u53d6\u8bbe\u5907"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resend trace with RepeatTimes 2: first reply 3138, times becomes 1 and it
                // resends; second reply 3138, times becomes 2 and it resends; third reply 3138, 2
                // > 2 fails and the loop stops. The handler then gets the third reply. Any other
                // code stops the loop at once.
                int times = 0;
                String result = request();
                while (true) {
                    // Every reply, including the first, is parsed only to read its code; the
                    // string itself is passed on unchanged.
                    BaseMessage baseMessage = JsonParser.getInstance().IsSuccess(result);
                    Log.d("oemresult", "basemessage = " + baseMessage.toString());
                    if (baseMessage.getCode() != 3138) break;
                    Log.e("oemresult", "重发  basemessage = " + baseMessage.toString());
                    if (RepeatTimes > times) {
                        times++;
                        result = request();
                    } else {
                        break;
                    }

                }
                responseHandler.DataReceive(result);
            }

            // Each send builds its form again with a new MsgManager, so a resend is a new request,
            // not a copy of the earlier bytes.
            private String request() {
                String result = HttpUtil.getInstance().post(
                        getTargetURL(17), FormGenerator.getInstance(securityBuilder)
                                .applianceSendRequest(sessionId, accessToken, applianceId, funId, order, 17, new MsgManager()));
                return result;
            }
        }).start();
    }

    @Override
    public void deleteDevice(final String sessionId, final String applianceId, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(16), FormGenerator.getInstance(securityBuilder).deleteAppianceRequest(sessionId, applianceId, 16));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void refreshSession(final String sessionId, final ResponseHandler responseHandler) {
        if (sessionId == null) {
            responseHandler.DataReceive(getErrResult("\u8bf7\u767b\u9646"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(22), FormGenerator.getInstance(securityBuilder).refreshSession(sessionId, 22));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void getDeviceInfo(String userId, String FamilyId, String applianceId, ResponseHandler responseHandler) {

    }

    @Override
    public void checkForUpdate(ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(41), FormGenerator.getInstance(securityBuilder).app_checkforupdate(41));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void getLastestAppInfo(final String versionCode, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(42), FormGenerator.getInstance(securityBuilder).app_update(versionCode, 42));
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    public void uploadIcon(String SessionId, byte[] icon) {
    }

    @Override
    public void queryElec(final String sessionId, final String accessToken, final String applianceId, final int type, int year, int month, int day, final ResponseHandler responseHandler) {
        elecTotalDay = DateUtil.getDayOfMonth(year + "-" + month + "-" + day);
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("-");
        if (month < 10) sb.append("0");
        sb.append(month);
        sb.append("-");
        sb.append("01");
        final String date = sb.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The JsonParser body is wrapped with session and token by app2baseTranmit under
                // key 23 and posted through the proxied URL.
                String result = HttpUtil.getInstance().post(getTargetURL(23, isFunc),
                        FormGenerator.getInstance(securityBuilder).app2baseTranmit(
                                sessionId, accessToken, JsonParser.getInstance().queryElecRequest(applianceId, type, date), 23
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void getSleepCurveStatus(final String sessionId, final String accessToken, final String applianceId, final int mode, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(24, isFunc),
                        FormGenerator.getInstance(securityBuilder).app2baseTranmit(
                                sessionId, accessToken, JsonParser.getInstance().getSleepCurveStatusRequest(
                                        applianceId, mode
                                ), 24
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void updateSleepCurve(final String sessionId, final String accessToken, final String applianceId, final CurveSleep curveSleep, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(25, isFunc),
                        FormGenerator.getInstance(securityBuilder).app2baseTranmit(
                                sessionId, accessToken, JsonParser.getInstance().UpdateSleepCurveRequest(
                                        applianceId, curveSleep
                                ), 25
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void startCurveSleep(final String sessionId, final String accessToken, final String applianceId, final CurveSleep curveSleep, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(26, isFunc),
                        FormGenerator.getInstance(securityBuilder).app2baseTranmit(
                                sessionId, accessToken, JsonParser.getInstance().StartSleepCurveRequest(
                                        applianceId, curveSleep
                                ), 26
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void stopCurveSleep(final String sessionId, final String accessToken, final String applianceId, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(27, isFunc),
                        FormGenerator.getInstance(securityBuilder).app2baseTranmit(
                                sessionId, accessToken, JsonParser.getInstance().CloseSleepCurveRequest(
                                        applianceId
                                ), 27
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void startACCheck(final String sessionId, final String accessToken, final String applianceId, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(30, isFunc),
                        FormGenerator.getInstance(securityBuilder).app2baseTranmit(
                                sessionId, accessToken, JsonParser.getInstance().StartACCheckRequest(
                                        applianceId
                                ), 30
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void getACCheckDetails(final String sessionId, final String accessToken, final String applianceId, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(31, isFunc),
                        FormGenerator.getInstance(securityBuilder).app2baseTranmit(
                                sessionId, accessToken, JsonParser.getInstance().AcCheckDetailsRequest(
                                        applianceId
                                ), 31
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void addDeviceAppoint(final String sessionId, final String accessToken, final DeviceAppoint appoint, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(32, isFunc),
                        FormGenerator.getInstance(securityBuilder).app2baseTranmit(
                                sessionId, accessToken, JsonParser.getInstance().addApplianceAppointRequest(
                                        appoint, DateZoomTransformer.getInstance()
                                ), 32
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void updateDeviceAppoint(final String sessionId, final String accessToken, final DeviceAppoint appoint, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(33, isFunc),
                        FormGenerator.getInstance(securityBuilder).app2baseTranmit(
                                sessionId, accessToken, JsonParser.getInstance().updateApplianceAppointRequest(
                                        appoint, DateZoomTransformer.getInstance()
                                ), 33
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void getAppointList(final String sessionId, final String accessToken, final String applianceId, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(34, isFunc),
                        FormGenerator.getInstance(securityBuilder).app2baseTranmit(
                                sessionId, accessToken, JsonParser.getInstance().getApplianceAppointDetailRequest(
                                        applianceId
                                ), 34
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void startAppoint(final String sessionId, final String accessToken, final String appointid, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(35, isFunc),
                        FormGenerator.getInstance(securityBuilder).app2baseTranmit(
                                sessionId, accessToken, JsonParser.getInstance().startApplianceAppointRequest(
                                        appointid
                                ), 35
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void stopAppoint(final String sessionId, final String accessToken, final String appointid, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(36, isFunc),
                        FormGenerator.getInstance(securityBuilder).app2baseTranmit(
                                sessionId, accessToken, JsonParser.getInstance().closeApplianceAppointRequest(
                                        appointid
                                ), 36
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void queryT1Temperature(final String sessionId, final String accessToken, final String applianceId, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(37, isFunc),
                        FormGenerator.getInstance(securityBuilder).app2baseTranmit(
                                sessionId, accessToken, JsonParser.getInstance().queryT1Schedule(Long.parseLong(applianceId)), 37
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void addT1Temperature(final String sessionId, final String accessToken, final String applianceId, final String time, final String week, final int repeat, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(38, isFunc),
                        FormGenerator.getInstance(securityBuilder).app2baseTranmit(
                                sessionId, accessToken, JsonParser.getInstance().addT1Schedule(applianceId, time, week, repeat, DateZoomTransformer.getInstance()), 38
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void updateT1Temperature(final String sessionId, final String accessToken, final String applianceId, final String time, final String week, final int repeat, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(39, isFunc),
                        FormGenerator.getInstance(securityBuilder).app2baseTranmit(
                                sessionId, accessToken, JsonParser.getInstance().addT1Schedule(applianceId, time, week, repeat, DateZoomTransformer.getInstance()), 39
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }


    @Override
    public void userModifyInfo(final String sessionId, final String nickName, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(46),
                        FormGenerator.getInstance(securityBuilder).userModifyInfo(
                                sessionId, nickName, 46
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void DeviceModifyInfo(final String applianceId, final String sessionId, final String applianceName, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(47),
                        FormGenerator.getInstance(securityBuilder).deviceModifyInfo(
                                applianceId, sessionId, applianceName, "", 47
                        )
                );
                responseHandler.DataReceive(result);
            }
        }).start();
    }

    @Override
    public void UserIcon(Context context, String sessionId, String path, ResponseHandler responseHandler) {
        File file = new File(path);
        Log.d("usericon", "file size = " + file.length() / 1024 / 1024);
        HttpUtil.getInstance().userIcon(context, getTargetURL(43), file, FormGenerator.getInstance(securityBuilder).user_icon(sessionId, 43)
                , responseHandler);
    }

    @Override
    public CmdB5 setFunctions(ApplianceInfo info, int toTargetType,
                              SharePerferenceHandle handler) {
        handler.get(info.getApplianceId());
        CmdB5 funcs = new CmdB5();
        funcs.setBaseFunc();
        funcs.nestCheck = true;
        funcs.hotcold = toTargetType;
        funcs.unitChangeable = true;
        // Protocol 0 runs setBaseFunc a second time after the flags above are set.
        if (FactoryDataBody.getProtocol() == 0) funcs.setBaseFunc();
        // A B5 query that timed out earlier in QueryDeviceInfo removes the power-calculation
        // feature under protocol 3.
        if (FactoryDataBody.getProtocol() == 3 && B5Timeout) {
            funcs.powerCal = false;
        }
        switch (toTargetType) {
            case 0:
                funcs.toOnlyCool();
                if (FactoryDataBody.getProtocol() == 0) {
                    funcs.leftrightFan = false;
                    funcs.updownFan = false;
                } else {
                    funcs.leftrightFan = false;
                    funcs.updownFan = true;
                }
                break;
            case 1:
                funcs.toAllEnable();
                if (FactoryDataBody.getProtocol() == 0) {
                    funcs.leftrightFan = false;
                    funcs.updownFan = false;
                } else {
                    funcs.leftrightFan = false;
                    funcs.updownFan = true;
                }
                break;
            case 2:
                funcs.toOnlyHot();
                if (FactoryDataBody.getProtocol() == 0) {
                    funcs.leftrightFan = false;
                    funcs.updownFan = false;
                } else {
                    funcs.leftrightFan = false;
                    funcs.updownFan = true;
                }
                break;
            case 3:
                // For the sub-cool type, only protocols 3 and 0 change the fan flags, and only
                // protocol 3 also turns off strongHot; other protocols keep what toSubCool set.
                funcs.toSubCool();
                if (FactoryDataBody.getProtocol() == 3) {
                    funcs.leftrightFan = false;
                    funcs.updownFan = true;
                    funcs.strongHot = false;
                }
                if (FactoryDataBody.getProtocol() == 0) {
                    funcs.leftrightFan = false;
                    funcs.updownFan = false;
                }
                break;
            default:
                funcs.toAllEnable();
                break;
        }
        handler.updateObject(info.getApplianceId(), funcs);
        // The result is the object read back from the cache, not the local funcs; hotcold is set
        // on it again so the return value carries the requested type.
        CmdB5 currFunc = (CmdB5) handler.getObject(info.getApplianceId());
        currFunc.hotcold = toTargetType;
        return currFunc;
    }

    /**
     * Removes the cached entry for this appliance id, which setFunctions, getFunctions,
     * QueryDeviceInfo and the B5 queries all read.
     */
    public void clearFunctionsRecord(ApplianceInfo info, SharePerferenceHandle handler) {
        handler.delete(info.getApplianceId());
    }

    @Override
    public CmdB5 getFunctions(ApplianceInfo info, SharePerferenceHandle handler) {
        CmdB5 cmdB5 = (CmdB5) handler.getObject(info.getApplianceId());
        return cmdB5;
    }

    @Override
    public void QueryDeviceInfo(final String sessionId, final String accessToken, final ApplianceInfo info, final SharePerferenceHandle handler, final QueryDeviceInfoResponse responseHandler) {
        final AirConditionerFuncs funcs = new AirConditionerFuncs();
        final String applianceId = info.getApplianceId();
        transparentCmd(sessionId, accessToken, applianceId, "1000", FactoryDataBody.createQueryRequest().toBytes(), new TransparentCmdResponse(accessToken) {
            @Override
            public void getControlResponse(BaseMessage base, String reply, DeviceStatus status) {
                // Every status reply, successful or not, resets the shared device status to
                // defaults (26, mode 2, fan 102, power 1); the parsed status goes to
                // responseHandler instead.
                DeviceStatus defaultStatus = new DeviceStatus();
                defaultStatus.setTemperature = 26;
                defaultStatus.mode = 2;
                defaultStatus.fanSpeed = 102;
                defaultStatus.powerStatus = 1;
                setDeviceStatus(defaultStatus);
                if (base.getCode() == 0) {//返回正确
                    // 设备ID为空时使用基础功能
                    if (info.getApplianceId().isEmpty() || info.getApplianceId().equals("")) {
                        funcs.setBaseFunc();
                        handler.update(info.getApplianceId(), funcs.toString());
                        responseHandler.notifyData(base, status, funcs);
                        return;
                    }
                    // Nothing cached: protocol 0 is reported as code -99 "Failed to recognize"
                    // with a new, empty funcs object. Other protocols try the serial-number table
                    // before asking the device.
                    if (handler.get(info.getApplianceId()).isEmpty()) {
                        if (status.protocol == 0) {
                            base.setCode(-99);
                            base.setMessage("Failed to recognize");
                            responseHandler.notifyData(base, status, funcs);
                        } else {
                            if (AirConditionerFuncSN.hasTargetSN(info.getApplianceSN())) {
                                // Capabilities from the serial-number table are not written to the
                                // cache, so the next call looks the table up again.
                                AirConditionerFuncs funcs = getFuncsViaSN(info.getApplianceSN());
                                responseHandler.notifyData(base, status, funcs);
                            } else {
                                // A nested transparentCmd on its own thread. The outcome sets
                                // B5Timeout for setFunctions, and only a successful reply is
                                // cached.
                                transparentCmd(sessionId, accessToken, applianceId, "1000", FactoryDataBody.createQueryB5Request().toBytes(), new B5Response(accessToken) {
                                    @Override
                                    public void getAirFuncs(BaseMessage base, AirConditionerFuncs funcs) {
                                        if (base.getCode() == 0) {
                                            B5Timeout = false;
                                            handler.update(info.getApplianceId(), funcs.toString());
                                            responseHandler.notifyData(base, status, funcs);
                                        } else {
                                            B5Timeout = true;
                                            base.setCode(-99);
                                            base.setMessage("Failed to recognize");
                                            responseHandler.notifyData(base, status, funcs);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // A cached entry is the toString form of an AirConditionerFuncs and is
                        // rebuilt from that string.
                        AirConditionerFuncs fun = new AirConditionerFuncs(handler.get(info.getApplianceId()));
                        Log.d("rawData", "applianceId = " + applianceId + "  fun = " + fun.toString());
                        responseHandler.notifyData(base, status, fun);
                    }
                } else {
                    // For a non-zero status code the serial-number table wins even over a cached
                    // entry; the cache and the B5 query are used only for serials not in the
                    // table.
                    if (AirConditionerFuncSN.hasTargetSN(info.getApplianceSN())) {
                        AirConditionerFuncs funcs = getFuncsViaSN(info.getApplianceSN());
                        responseHandler.notifyData(base, status, funcs);
                    } else {
                        if (handler.get(info.getApplianceId()).isEmpty()) {
                            transparentCmd(sessionId, accessToken, applianceId, "1000", FactoryDataBody.createQueryB5Request().toBytes(), new B5Response(accessToken) {
                                @Override
                                public void getAirFuncs(BaseMessage base, AirConditionerFuncs funcs) {
                                    if (base.getCode() == 0) {
                                        // Both B5 outcomes on this branch set status.protocol to 3
                                        // before notifying, whatever the status reply contained.
                                        status.protocol = 3;
                                        B5Timeout = false;
                                        handler.update(info.getApplianceId(), funcs.toString());
                                        responseHandler.notifyData(base, status, funcs);
                                    } else {
                                        B5Timeout = true;
                                        status.protocol = 3;
                                        base.setCode(-99);
                                        base.setMessage("Failed to recognize");
                                        responseHandler.notifyData(base, status, funcs);
                                    }
                                }
                            });
                        } else {
                            AirConditionerFuncs fun = new AirConditionerFuncs(handler.get(info.getApplianceId()));
                            Log.d("rawData", "applianceId = " + applianceId + "  fun = " + fun.toString());
                            responseHandler.notifyData(base, status, fun);
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks up capabilities from the serial number alone, with no device traffic.
     */
    private AirConditionerFuncs getFuncsViaSN(String sn) {
        AirConditionerFuncSN funSN = new AirConditionerFuncSN(sn);
        return funSN.getFuncs();
    }

    @Override
    public void QueryB5(String sessionId, String accessToken, String applianceId, final ResponseHandler responseHandler) {
        byte[] order = FactoryDataBody.createQueryB5Request().toBytes();
        transparentCmd(sessionId, accessToken, applianceId, "1000", order, new ResponseHandler() {
            @Override
            public void DataReceive(String json) {
                responseHandler.DataReceive(json);
            }
        });
    }

    @Override
    public void ClearPowerCal(String sessionId, String accessToken, String applianceId, final ResponseHandler responseHandler) {
        byte[] order = FactoryDataBody.createQueryPowerRequest(false).toBytes();
        transparentCmd(sessionId, accessToken, applianceId, "1000", order, new ResponseHandler() {
            @Override
            public void DataReceive(String json) {
                responseHandler.DataReceive(json);
            }
        });
    }

    @Override
    public void sendActivEmail(final String email, final ResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.getInstance().post(getTargetURL(48), FormGenerator.getInstance(securityBuilder).sendActiveEmail(email, 48));
                handler.DataReceive(result);
            }
        }).start();
    }

    public void QueryB5ForDehumi(final String applianceId, final SharePerferenceHandle handler
            , final DeHumiB5ResponseHandler responseHandler
    ) {
        if (handler.get(applianceId).isEmpty()) {
            MSmartSDK.getInstance().getTransportManager().registerDataResponseListener(new MSmartTransportDataListener() {
                @Override
                public void onSuccess(Map<String, Object> map) {
                    if (map.containsKey("data")) {
                        byte[] reply = (byte[]) map.get("data");
                        // Only a reply with 0xB5 at index 10 is handled; any other reply leaves
                        // the listener registered for the next message.
                        if (reply[10] == (byte) 0xB5
                                || reply[10] == (byte) 0xb5) {
                            Log.i("", "");
                            MSmartSDK.getInstance().getTransportManager().unregisterDataResponseListener(this);
                            DeHumiFunctions deHumiBean = new DeHumiFunctions();
                            deHumiBean = (DeHumiFunctions) deHumiBean.getDeviceBean(reply);
                            handler.update(applianceId, deHumiBean.toString());
                            Log.d("rawData", "B5  " + deHumiBean.toString());
                            // A live reply is delivered with a null BaseMessage and an empty
                            // message, while the cached path passes a base with code 0, so
                            // handlers must accept both.
                            responseHandler.getDeHumiFuncs(null, deHumiBean, "");
                        }
                    }
                    Log.i("", "");
                }

                @Override
                public void onFailure(Map<String, Object> map) {
                    Log.i("", "");
                    MSmartSDK.getInstance().getTransportManager().unregisterDataResponseListener(this);
                    if (map.containsKey("errorCode")) {
                        int errorCode = ((Integer) map.get("errorCode")).intValue();
                        String errorMsg = (String) map.get("errorMsg");
                        responseHandler.mSmartError(errorCode, errorMsg);
                    }
                }
            });
            // The dehumidifier query is built with 0xA1; the humidifier and air-conditioner
            // versions use 0xFD and 0xAC.
            byte[] order = FactoryDataBody.createQueryB5Request((byte) 0xA1).toBytes();
            String string = DataUtils.getByteArrayToHexString(order);
            Log.i("more", "新查询：" + string);
            MSmartSDK.getInstance().getTransportManager().sendDataMessage(applianceId.toString().substring(0, applianceId.length() - 2),
                    (short) 0, order, false);
        } else {
            BaseMessage base = new BaseMessage();
            base.setCode(0);
            DeHumiFunctions funcs = new Gson().fromJson(handler.get(applianceId), DeHumiFunctions.class);
            Log.d("rawData", "B5  " + funcs.toString());
            responseHandler.getDeHumiFuncs(base, funcs, "success");
        }
    }

    public void QueryB5ForHumi(final String applianceId, final SharePerferenceHandle handler
            , final HumiB5ResponseHandler responseHandler
    ) {
        if (handler.get(applianceId).isEmpty()) {
            MSmartSDK.getInstance().getTransportManager().registerDataResponseListener(new MSmartTransportDataListener() {
                @Override
                public void onSuccess(Map<String, Object> map) {
                    if (map.containsKey("data")) {
                        byte[] reply = (byte[]) map.get("data");
                        if (reply[10] == (byte) 0xB5
                                || reply[10] == (byte) 0xb5) {
                            Log.i("", "");
                            MSmartSDK.getInstance().getTransportManager().unregisterDataResponseListener(this);
                            HumiFunctions humiBean = new HumiFunctions();
                            humiBean = (HumiFunctions) humiBean.getDeviceBean(reply);
                            handler.update(applianceId, humiBean.toString());
                            Log.d("rawData", "B5  " + humiBean.toString());
                            // As in the dehumidifier version, a live reply gives a null base and
                            // an empty message.
                            responseHandler.getHumiFuncs(null, humiBean, "");
                        }
                    }
                    Log.i("", "");
                }

                @Override
                public void onFailure(Map<String, Object> map) {
                    Log.i("", "");
                    MSmartSDK.getInstance().getTransportManager().unregisterDataResponseListener(this);
                    if (map.containsKey("errorCode")) {
                        int errorCode = ((Integer) map.get("errorCode")).intValue();
                        String errorMsg = (String) map.get("errorMsg");
                        responseHandler.mSmartError(errorCode, errorMsg);
                    }
                }
            });
            byte[] order = FactoryDataBody.createQueryB5Request((byte) 0xFD).toBytes();
            String string = DataUtils.getByteArrayToHexString(order);
            Log.i("more", "新查询：" + string);
            MSmartSDK.getInstance().getTransportManager().sendDataMessage(applianceId.toString().substring(0, applianceId.length() - 2),
                    (short) 0, order, false);
        } else {
            BaseMessage base = new BaseMessage();
            base.setCode(0);
            HumiFunctions funcs = new Gson().fromJson(handler.get(applianceId), HumiFunctions.class);
            Log.d("rawData", "B5  " + funcs.toString());
            responseHandler.getHumiFuncs(base, funcs, "success");
        }
    }

    public void QueryB5ForAc(final String applianceId, final SharePerferenceHandle handler
            , final CommandC0Response responseHandler
    ) {
        if (handler.getObject(applianceId) == null) {
            MSmartSDK.getInstance().getTransportManager().registerDataResponseListener(new MSmartTransportDataListener() {
                @Override
                public void onSuccess(Map<String, Object> map) {
                    Log.v("", "");
                    byte[] reply = (byte[]) map.get("data");
                    if (reply[10] == (byte) 0xb5
                            || reply[10] == (byte) 0xB5) {
                        boolean isNewB5 = AirConditionerFuncs.isNewB5(reply);
                        boolean anotherNext = AirConditionerFuncs.haveNextSend(reply);
                        // Old-format B5 answers in one reply: the listener is removed and the
                        // parsed bean is cached and delivered.
                        if (!isNewB5) {//旧协议
                            MSmartSDK.getInstance().getTransportManager().unregisterDataResponseListener(this);
                            cmdb5 = (CmdB5) cmdb5.getDeviceBean(reply);
                            handler.updateObject(applianceId, cmdb5);
                            responseHandler.notifyData(cmdb5);
                        } else {
                            cmdb5 = (CmdB5) cmdb5.getDeviceBean(reply);
                            // A new-format reply that reports another part sends the second query
                            // (toBytesSecond) and keeps the listener, so the loop runs until a
                            // reply reports no further part; only that final bean is cached and
                            // delivered.
                            if (anotherNext) {
                                byte[] order = FactoryDataBody.createQueryB5Request((byte) 0xAC).toBytesSecond();
                                String string = DataUtils.getByteArrayToHexString(order);
                                Log.i("more", "新查询：" + string);
                                String id = applianceId.toString().substring(0, applianceId.length() - 2);
                                MSmartSDK.getInstance().getTransportManager().sendDataMessage(id,
                                        (short) 0, order, false);
                            } else {
                                MSmartSDK.getInstance().getTransportManager().unregisterDataResponseListener(this);
                                handler.updateObject(applianceId, cmdb5);
                                responseHandler.notifyData(cmdb5);
                            }
                        }
                        Log.i("", "");
                    }
                }

                @Override
                public void onFailure(Map<String, Object> map) {
                    Log.v("", "");
                    MSmartSDK.getInstance().getTransportManager().unregisterDataResponseListener(this);
                    // A failure delivers null to the handler; the error code and message are read
                    // but not passed on.
                    responseHandler.notifyData(null);
                    if (map.containsKey("errorCode")) {
                        int errorCode = ((Integer) map.get("errorCode")).intValue();
                        String errorMsg = (String) map.get("errorMsg");
                    }
                }
            });
            byte[] order = FactoryDataBody.createQueryB5Request((byte) 0xAC).toBytes();
            String string = DataUtils.getByteArrayToHexString(order);
            Log.i("more", "新查询：" + string);
            String id = applianceId.toString().substring(0, applianceId.length() - 2);
            MSmartSDK.getInstance().getTransportManager().sendDataMessage(id,
                    (short) 0, order, false);
            // cmdb5 gets a new CmdB5 after the first query is sent; the listener's getDeviceBean
            // calls are made on this field.
            cmdb5 = new CmdB5();
        } else {
            CmdB5 beanb5 = (CmdB5) handler.getObject(applianceId);
            responseHandler.notifyData(beanb5);
        }
    }
}
