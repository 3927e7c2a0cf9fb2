/*
 * Connects app code to appliances and to the cloud service. Device commands go through
 * TransportManager.executeCmd and reply on a UICallback. Appointment, electricity, check and
 * sleep-curve calls go through executeRequest with a serviceUrl plus a JSON body and reply on an
 * MSmartMapListener. For the device types they handle, the device commands turn a failure into a
 * BaseMessage plus a default bean, so callers still get values to show. Capability beans are
 * cached per appliance id in the caller's SharePerferenceInterface, and setFunctions reshapes the
 * cached CmdB5. Static fields hold statuses shared by the whole process, and B5Timeout links
 * transportCmdB5's last outcome to setFunctions.
 */
package com.branoro.api;

import android.util.Log;

import com.branoro.api.command.B0Status;
import com.branoro.api.command.B1Status;
import com.example.mideaoem.model.DeHumiFunctions;
import com.example.mideaoem.data.DeviceStatus;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.model.HumiFunctions;
import com.example.mideaoem.data.dehumidificator.DeHumidification;
import com.example.mideaoem.data.humidification.Humidification;
import com.example.mideaoem.api.handler.DateZoomTransformer;
import com.example.mideaoem.api.handler.ResponseHandler;
import com.branoro.api.interfaces.CommandB0Response;
import com.branoro.api.interfaces.CommandB1Response;
import com.branoro.api.interfaces.CommandB5DeHumiResponse;
import com.branoro.api.interfaces.CommandB5HumiResponse;
import com.branoro.api.interfaces.CommandB5Response;
import com.example.mideaoem.interfaces.CommandC0Response;
import com.branoro.api.interfaces.QueryDeviceInfoResponse;
import com.branoro.api.interfaces.SharePerferenceInterface;
import com.branoro.api.logic.CmdB5Logic;
import com.example.mideaoem.model.ApplianceInfo;
import com.example.mideaoem.model.CurveSleep;
import com.example.mideaoem.model.DeviceAppoint;
import com.branoro.api.response.QueryElecResponse;
import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.bean.DeviceBean;
import com.example.mideaoem.api.JsonParser;
import com.example.mideaoem.model.CmdB5;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessApi implements BaseAirInterface {
    /**
     * Written only by transportCmdB5's callbacks: false after the last B5 query succeeded, true
     * after it failed. setFunctions reads it under protocol 3 to clear powerCal, so the result of
     * setFunctions depends on which B5 query finished last on this shared instance. It starts
     * false, so before any B5 reply has arrived powerCal is left alone.
     */
    private boolean B5Timeout=false;


    private static final String TAG = "BusinessApi";
    /**
     * Last status stored through setDeviceStatus, or the defaults seeded by getDeviceStatus.
     * Static, so every caller in the process shares one value. queryDeviceInfo's failure path
     * reads this field directly instead of going through the getter.
     */
    private static DeviceStatus status;
    /**
     * Shared dehumidifier status, seeded on first read by getDeHumidification. Unlike status, the
     * getter hands out this very object.
     */
    private static DeHumidification dehumi_status;
    /**
     * Shared humidifier status, seeded on first read by getHumidification and returned as the same
     * object each time.
     */
    private static Humidification humi_status;
    /**
     * Single shared instance created lazily by getInstance.
     */
    private static BusinessApi instance;
    /**
     * Public static CmdB5 written only by setCmdB5 in this class. The callbacks in queryDeviceInfo
     * take a parameter with the same name, which shadows this field, so they neither read nor
     * write it.
     */
    public static CmdB5 tcmdB5;


    /**
     * Creates the instance on the first call and returns that same object afterwards. Every user
     * of getInstance therefore sees one B5Timeout flag.
     */
    public static BusinessApi getInstance() {
        if (instance == null) {
            instance = new BusinessApi();
        }
        return instance;
    }

    /**
     * Replaces the static tcmdB5 reference with the caller's object by plain assignment.
     */
    public static void setCmdB5(CmdB5 cmdB5) {
        tcmdB5=cmdB5;
    }

    /**
     * Stores a new DeviceStatus constructed from statusNew rather than keeping the caller's
     * reference in the static field.
     */
    public static void setDeviceStatus(DeviceStatus statusNew) {
        status = new DeviceStatus(statusNew);
    }

    /**
     * On first use, seeds status with fixed defaults for set temperature, power, fan speed and
     * mode. Each call then returns a new DeviceStatus constructed from the stored one, so callers
     * get a separate object. The error paths of transportCmd40, transportCmd41 and
     * transportCmd41ForKW use it as their fallback status, and this call also guarantees the
     * static field is non-null afterwards.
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

    /**
     * Stores a new DeHumidification constructed from the argument in the shared static field.
     */
    public static void setDeHumidification(DeHumidification status) {
        dehumi_status = new DeHumidification(status);
    }

    /**
     * Seeds power, wind speed and target humidity defaults on first use, then returns the cached
     * object itself, not a new one. A caller that changes fields on the result changes what every
     * later caller sees, and also what the dehumidifier error fallback in transportCmd40 and
     * transportCmd41 sees.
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
     * Stores a new Humidification constructed from the argument in the shared static field.
     */
    public static void setHumidification(Humidification status) {
        humi_status = new Humidification(status);
    }

    /**
     * Same pattern as getDeHumidification: defaults on first use, including a current humidity of
     * 0, and then the shared object itself is returned on every call.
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

    @Override
    public void queryDeviceInfo(final ApplianceInfo info, final SharePerferenceInterface handler, final QueryDeviceInfoResponse responseHandler) {
        // Used only when the appliance id is empty: it is filled with base functions and cached
        // under that empty id.
        final CmdB5 cmdB5 = new CmdB5();
        transportCmd41(info, new CommandC0Response() {
            @Override
            public void notifyData(DeviceBean status) {
                // An empty id skips the capability round trip: base functions are cached and
                // returned at once, alongside the status that just arrived.
                if (info.getApplianceId().isEmpty() || info.getApplianceId().equals("")) {
                    cmdB5.setBaseFunc();
                    handler.updateObject(info.getApplianceId(), cmdB5);
                    // The status bean is cast to DeviceStatus, so the C0 reply for this query must
                    // be of that type or the cast throws inside the callback.
                    responseHandler.notifyData(0, (DeviceStatus) status, cmdB5);
                } else {
                    // No cached capabilities yet, so the B5 query runs and its reply is cached
                    // below.
                    if (handler.getObject(info.getApplianceId()) == null) {
                        transportCmdB5(info, new CommandB5Response() {
                            @Override
                            public void notifyData(DeviceBean tcmdB5) {
                                // Only a real CmdB5 is cached. Any other bean is still forwarded
                                // to the caller, but the next queryDeviceInfo will query B5 again
                                // because the cache stays empty.
                                if(tcmdB5 instanceof CmdB5)
                                {
                                    handler.updateObject(info.getApplianceId(), tcmdB5);
                                }

                                responseHandler.notifyData(0, (DeviceStatus) status, tcmdB5);
                            }

                            @Override
                            public void notifyErrorData(BaseMessage msg, DeviceBean tcmdB5) {
                                // B5 failed: transportCmdB5 supplies a CmdB5 with base functions,
                                // which is forwarded with the status that did arrive and is not
                                // stored in the cache.
                                responseHandler.notifyErrorData(msg, (DeviceStatus) status, tcmdB5);
                            }
                        });
                    } else {
                        // Cached capabilities are reused without contacting the device. The cast
                        // throws if the cache holds another type under this id.
                        CmdB5 beanb5 = (CmdB5) handler.getObject(info.getApplianceId());
                        responseHandler.notifyData(0, (DeviceStatus) status, beanb5);
                    }
                }
            }

            @Override
            public void notifyErrorData(BaseMessage msg, DeviceBean bean) {

                // Capabilities known for this serial number take priority over both the cache and
                // a B5 query. They are returned with success code 0 even though the status query
                // failed.
                if (CmdB5Logic.hasTargetSN(info.getApplianceSN())) {

                    CmdB5 beanb5 = CmdB5Logic.getFuncsViaSN(info.getApplianceSN());
                    responseHandler.notifyData(0, BusinessApi.status, beanb5);
                } else {
                    /*没有带能效信息包，直接拿B5信息用*/
                    if (handler.getObject(info.getApplianceId()) == null) {
                        // Same B5 query and caching rule as the success branch. The status passed
                        // on is the static field rather than a bean from the device.
                        transportCmdB5(info, new CommandB5Response() {
                            @Override
                            public void notifyData(DeviceBean tcmdB5) {
                                if(tcmdB5 instanceof CmdB5)
                                {
                                    handler.updateObject(info.getApplianceId(), tcmdB5);
                                }

                                responseHandler.notifyData(0, BusinessApi.status, tcmdB5);
                            }

                            @Override
                            public void notifyErrorData(BaseMessage msg, DeviceBean tcmdB5) {
                                responseHandler.notifyErrorData(msg, BusinessApi.status, tcmdB5);
                            }
                        });
                    } else {
                        // The cached object is returned with a null status. If it is not a CmdB5,
                        // the cast throws and the caller gets null for both beans, still with code
                        // 0.
                        try {
                            CmdB5 beanb5 = (CmdB5) handler.getObject(info.getApplianceId());
                            responseHandler.notifyData(0, null, beanb5);
                        } catch (Exception ex) {
                            responseHandler.notifyData(0, null, null);
                        }
                    }
                }
            }
        }, (byte) -84);
    }


    @Override
    public void transportCmd40(byte[] order, ApplianceInfo info, final CommandC0Response responseHandler, final byte deviceType) {
        Log.i("yun", "info.getApplianceId() == " + info.getApplianceId());
        TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 2, order, new UICallback() {
            @Override
            public void onUISuccess(Object device) {
                // device types: -84 air conditioner, -95 dehumidifier, -3 humidifier
                switch (deviceType) {
                    case -84:
                        responseHandler.notifyData((DeviceBean) device);
                        break;
                    case -95:
                        responseHandler.notifyData((DeviceBean) device);
                        Log.i("yun", "DeHumidification = " + device.toString());
                        break;
                    case -3:
                        responseHandler.notifyData((DeviceBean) device);
                        Log.i("yun", "Humidification = " + device.toString());
                        break;
                }
            }

            @Override
            public void onUIFailure(Map<String, Object> errorMap) {
                // Error map values are cast directly: errorCode must hold an Integer and errorMsg
                // a String, or the cast throws inside the failure callback.
                BaseMessage msg = new BaseMessage();
                msg.setCode((Integer) errorMap.get("errorCode"));
                msg.setMessage((String) errorMap.get("errorMsg"));

                // Each handled type gets its own fallback bean so the caller still has values to
                // show. The air-status code gets a fresh DeviceStatus from getDeviceStatus. The
                // other two get the shared DeHumidification or Humidification object itself.
                switch (deviceType) {
                    case -84:
                        DeviceStatus defaultStatus = getDeviceStatus();
                        responseHandler.notifyErrorData(msg, defaultStatus);
                        break;
                    case -95:
                        DeHumidification dhStatus = getDeHumidification();
                        responseHandler.notifyErrorData(msg, dhStatus);
                        break;
                    case -3:
                        Humidification hStatus = getHumidification();
                        responseHandler.notifyErrorData(msg, hStatus);
                        break;
                }
            }
        });
    }

    @Override
    public void transportCmd41(ApplianceInfo info, final CommandC0Response responseHandler, final byte deviceType) {
        TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 3, FactoryDataBody.queryRequest(deviceType).toBytes(), new UICallback() {
            @Override
            public void onUISuccess(Object device) {
                switch (deviceType) {
                    case -84:
                        responseHandler.notifyData((DeviceBean) device);
                        break;
                    case -95:
                        responseHandler.notifyData((DeviceBean) device);
                        Log.i("yun", "DeHumidification = " + device.toString());
                        break;
                    case -3:
                        responseHandler.notifyData((DeviceBean) device);
                        Log.i("yun", "Humidification = " + device.toString());
                        break;
                }
            }

            @Override
            public void onUIFailure(Map<String, Object> errorMap) {
                BaseMessage msg = new BaseMessage();
                msg.setCode((Integer) errorMap.get("errorCode"));
                msg.setMessage((String) errorMap.get("errorMsg"));
                switch (deviceType) {
                    case -84:
                        DeviceStatus defaultStatus = getDeviceStatus();
                        responseHandler.notifyErrorData(msg, defaultStatus);
                        break;
                    case -95:
                        DeHumidification dhStatus = getDeHumidification();
                        responseHandler.notifyErrorData(msg, dhStatus);
                        break;
                    case -3:
                        Humidification hStatus = getHumidification();
                        responseHandler.notifyErrorData(msg, hStatus);
                        break;
                }
            }
        });
    }

    @Override
    public void transportCmd41ForKW(ApplianceInfo info, final CommandC0Response responseHandler) {
        TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 3, FactoryDataBody.queryKWRequest().toBytes(), new UICallback() {
            @Override
            public void onUISuccess(Object device) {
                responseHandler.notifyData((DeviceBean) device);
            }

            @Override
            public void onUIFailure(Map<String, Object> errorMap) {
                BaseMessage msg = new BaseMessage();
                msg.setCode((Integer) errorMap.get("errorCode"));
                msg.setMessage((String) errorMap.get("errorMsg"));
                DeviceStatus defaultStatus = getDeviceStatus();
                responseHandler.notifyErrorData(msg, defaultStatus);
            }
        });
    }

    @Override
    public void transportCmdB5(ApplianceInfo info, final CommandB5Response responseHandler) {
        TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 4, FactoryDataBody.createQueryB5Request((byte) -84).toBytes(), new UICallback() {
            @Override
            public void onUISuccess(Object device) {
                B5Timeout=false;
                responseHandler.notifyData((DeviceBean) device);
            }

            @Override
            public void onUIFailure(Map<String, Object> errorMap) {
                B5Timeout=true;
                // Fallback capabilities for a failed query: a new CmdB5 with base functions. It is
                // not cached here, and queryDeviceInfo's error branches do not store it either, so
                // a later call will try the device again.
                CmdB5 cmdB5 = new CmdB5();
                cmdB5.setBaseFunc();
                BaseMessage msg = new BaseMessage();
                msg.setCode((Integer) errorMap.get("errorCode"));
                msg.setMessage((String) errorMap.get("errorMsg"));
                responseHandler.notifyErrorData(msg, cmdB5);
            }
        });
    }

    /**
     * Rebuilds the cached CmdB5 for toTargetType and saves it back. The steps run in a fixed
     * order: common flags, then base functions for protocol 0, then powerCal off for protocol 3
     * after a failed B5 query, then the mode switch, whose fan flags overwrite earlier values.
     * Example: with protocol 3, a failed last B5 query and toTargetType 3, the result has powerCal
     * false, toSubCool applied, leftrightFan false, updownFan true and strongHot false.
     */
    public CmdB5 setFunctions(ApplianceInfo info, int toTargetType, final SharePerferenceInterface handler) {
        // Starts from the cached capabilities when present, so fields not touched below keep the
        // values the device reported. The cast throws if another type is cached under this id.
        Object obj = handler.getObject(info.getApplianceId());
        CmdB5 funcs;

        if (obj == null) {
            funcs = new CmdB5();
        } else {
            funcs = (CmdB5) obj;
        }

        // These three flags are set on every call, whatever the protocol or type.
        funcs.nestCheck = true;

        /**
         * 根据不同hotcold类型来刷新能力信息
         */
        funcs.hotcold = toTargetType;
        funcs.unitChangeable = true;

        // Protocol 0 first resets to base functions. Because this runs before the switch, the mode
        // method and fan flags below are still applied on top of that reset.
        if(FactoryDataBody.getProtocol()==0) {
            funcs.setBaseFunc();
        }

        // Depends on call order: B5Timeout reflects the most recent transportCmdB5 result on this
        // instance. Calling this before any B5 reply, or after a successful one, leaves powerCal
        // unchanged.
        if(FactoryDataBody.getProtocol()==3&&B5Timeout)
        {
           funcs.powerCal=false;
        }

        // Types 0, 1 and 2 share one fan rule: both fans off for protocol 0, otherwise only
        // updownFan on. Type 3 sets fans only for protocols 0 and 3 and keeps the earlier values
        // for any other protocol. An unlisted type enables everything and leaves the fan flags as
        // they were.
        switch (toTargetType) {
            case 0: {
                funcs.toOnlyCool();
                if (FactoryDataBody.getProtocol() == 0) {
                    funcs.leftrightFan = false;
                    funcs.updownFan = false;
                } else {
                    funcs.leftrightFan = false;
                    funcs.updownFan = true;
                }
                break;
            }
            case 2: {
                funcs.toOnlyHot();
                if (FactoryDataBody.getProtocol() == 0) {
                    funcs.leftrightFan = false;
                    funcs.updownFan = false;
                } else {
                    funcs.leftrightFan = false;
                    funcs.updownFan = true;
                }
                break;
            }
            case 1: {
                funcs.toAllEnable();

                if (FactoryDataBody.getProtocol() == 0) {
                    funcs.leftrightFan = false;
                    funcs.updownFan = false;
                } else {
                    funcs.leftrightFan = false;
                    funcs.updownFan = true;
                }
                break;
            }
            case 3: {
                funcs.toSubCool();

                // Protocol 3 also clears strongHot for this type, after toSubCool has run.
                if (FactoryDataBody.getProtocol() == 3) {
                    funcs.leftrightFan = false;
                    funcs.updownFan = true;
                    funcs.strongHot=false;
                }

                if (FactoryDataBody.getProtocol() == 0) {
                    funcs.leftrightFan = false;
                    funcs.updownFan = false;
                }

                break;
            }
            default: {
                funcs.toAllEnable();
                break;
            }
        }

        // The object is saved, then read back from the handler. hotcold is set again on the object
        // read back, so the returned value carries toTargetType even if the handler returns a
        // different instance than funcs.
        handler.updateObject(info.getApplianceId(), funcs);
        CmdB5 currFunc = (CmdB5) handler.getObject(info.getApplianceId());
        currFunc.hotcold = toTargetType;
        // Calling getDeviceStatus here also seeds the static status when it was never set.
        Log.d("rawData", (int) getDeviceStatus().protocol + "  --------------  \n" + funcs.toString());
        return currFunc;
    }

    /**
     * Shows the cloud pattern the request methods share: serviceUrl goes in the first JSON string,
     * the parameters in the second, and both are sent with executeRequest under the fixed code
     * 0x01. Errors become an errCode/errMsg JSON string, so the handler receives one string format
     * in both cases. On completion the appToBaseReturn value is forwarded as text without
     * inspection.
     */
    public void startAppoint(String applianceAppointId, final ResponseHandler responseHandler) {
        JSONObject json01 = new JSONObject();
        JSONObject json02 = new JSONObject();

        try {
            json01.put("serviceUrl", "/applianceappoint/startApplianceAppoint");

            json02.put("applianceAppointId", applianceAppointId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String queryStrings = json01.toString();
        String jsonData = json02.toString();
        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "startAppoint onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString());
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                // Expects appToBaseReturn in the result map. Without it, toString throws a
                // NullPointerException and the handler is not called.
                String json = arg0.get("appToBaseReturn").toString();

                Log.i(TAG, "startAppoint onComplete:" + json);

                responseHandler.DataReceive(json);
            }
        });
    }

    /**
     * Same flow as startAppoint, sent to the close path with the same applianceAppointId key and
     * the same pass-through of the reply.
     */
    public void stopAppoint(String applianceAppointId, final ResponseHandler responseHandler) {
        JSONObject json01 = new JSONObject();
        JSONObject json02 = new JSONObject();

        try {
            json01.put("serviceUrl", "/applianceappoint/closeApplianceAppoint");

            json02.put("applianceAppointId", applianceAppointId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String queryStrings = json01.toString();
        String jsonData = json02.toString();
        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "stopAppoint onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString());
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                String json = arg0.get("appToBaseReturn").toString();

                Log.i(TAG, "stopAppoint onComplete:" + json);

                responseHandler.DataReceive(json);
            }
        });
    }

    /**
     * Keyed by applianceId rather than an appointment id. Unlike startAppoint, the completion path
     * parses the reply to check errCode before forwarding.
     */
    public void getAppointList(String applianceId, final ResponseHandler responseHandler) {
        JSONObject json01 = new JSONObject();
        JSONObject json02 = new JSONObject();

        try {
            json01.put("serviceUrl", "/applianceappoint/getApplianceAppointList");

            json02.put("applianceId", applianceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String queryStrings = json01.toString();
        String jsonData = json02.toString();
        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);

                    // An empty result array is added on error so list parsing in the handler finds
                    // the key even when the call failed.
                    JSONArray jsonAry = new JSONArray();

                    jsonObj.put("result", jsonAry);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "getAppointList onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString());
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                String json = arg0.get("appToBaseReturn").toString();

                try {
                    // The reply is parsed to read errCode. If parsing fails or errCode is missing,
                    // the JSONException is printed and the handler is never called for this
                    // request.
                    JSONObject jsonObj = new JSONObject(json);
                    JSONObject jsonObj2 = new JSONObject();
                    String errCode = jsonObj.getString("errCode");
                    // getString returns a numeric errCode as text, so both 0 and "0" count as
                    // success. A zero code forwards the raw json text, and any other code forwards
                    // the parsed reply written back out as a string.
                    if (!errCode.equals("0")) {
                        JSONArray jsonAry = new JSONArray();
                        jsonObj2.put("result", jsonAry);
                        jsonObj2.put("errCode", errCode);
                        jsonObj2.put("errMsg", jsonObj.getString("errMsg"));
                        Log.i(TAG, "getAppointList onComplete:" + jsonObj.toString());
                        responseHandler.DataReceive(jsonObj.toString());
                    } else {
                        Log.i(TAG, "getAppointList onComplete:" + json);
                        responseHandler.DataReceive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The request body comes from JsonParser.addApplianceAppointRequest, with the
     * DateZoomTransformer instance passed in alongside the appointment.
     */
    public void addDeviceAppoint(DeviceAppoint appoint, final ResponseHandler responseHandler) {
        JSONObject json01 = new JSONObject();

        try {
            json01.put("serviceUrl", "/applianceappoint/addApplianceAppoint");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonData = JsonParser.getInstance().addApplianceAppointRequest(appoint, DateZoomTransformer.getInstance());

        String queryStrings = json01.toString();
        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);
                    // An empty applianceAppointId is put in the error JSON, so the handler can
                    // read that key from either outcome.
                    jsonObj.put("applianceAppointId", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "addDeviceAppoint onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString());
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                String json = arg0.get("appToBaseReturn").toString();

                Log.i(TAG, "addDeviceAppoint onComplete:" + json);

                responseHandler.DataReceive(json);
            }
        });
    }

    /**
     * Same as addDeviceAppoint but with the update path and
     * JsonParser.updateApplianceAppointRequest. Its error JSON carries only errCode and errMsg.
     */
    public void updateDeviceAppoint(DeviceAppoint appoint, final ResponseHandler responseHandler) {
        JSONObject json01 = new JSONObject();

        try {
            json01.put("serviceUrl", "/applianceappoint/updateApplianceAppoint");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonData = JsonParser.getInstance().updateApplianceAppointRequest(appoint, DateZoomTransformer.getInstance());

        String queryStrings = json01.toString();
        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "updateDeviceAppoint onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString());
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                String json = arg0.get("appToBaseReturn").toString();

                Log.i(TAG, "updateDeviceAppoint onComplete:" + json);

                responseHandler.DataReceive(json);
            }
        });
    }

    /**
     * 开启用电量限制
     */
    public void energyLimitOpen(String applianceId, float limitValue, int time, final ResponseHandler responseHandler) {
        // Sends limitValue and time as given, with no range check here. The completion path checks
        // errCode the same way getAppointList does, and a reply that fails to parse produces no
        // callback.
        JSONObject json01 = new JSONObject();
        JSONObject json02 = new JSONObject();

        try {
            json01.put("serviceUrl", "/electricityLimit/startLimit");

            json02.put("applianceId", applianceId);
            json02.put("limitValue", limitValue);
            json02.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String queryStrings = json01.toString();
        String jsonData = json02.toString();
        Log.i(TAG, "energyOpen url : " + queryStrings + "rquest : " + jsonData);
        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "energyOpen onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString());
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                String json = arg0.get("appToBaseReturn").toString();

                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONObject jsonObj2 = new JSONObject();
                    String errCode = jsonObj.getString("errCode");
                    // A non-zero code forwards the parsed reply written back out as a string, and
                    // a zero code forwards the raw text. The handler decides success from errCode
                    // itself.
                    if (!errCode.equals("0")) {
                        JSONArray jsonAry = new JSONArray();
                        jsonObj2.put("result", jsonAry);
                        jsonObj2.put("errCode", errCode);
                        jsonObj2.put("errMsg", jsonObj.getString("errMsg"));
                        Log.i(TAG, "energyOpen error:" + jsonObj.toString());
                        responseHandler.DataReceive(jsonObj.toString());
                    } else {
                        Log.i(TAG, "energyOpen onComplete:" + json);
                        responseHandler.DataReceive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 关闭用电量限制
     */
    public void energyLimitClose(String applianceId, final ResponseHandler responseHandler) {
        // Same request and reply handling as energyLimitOpen, sending only applianceId to the stop
        // path.
        JSONObject json01 = new JSONObject();
        JSONObject json02 = new JSONObject();

        try {
            json01.put("serviceUrl", "/electricityLimit/stopLimit");

            json02.put("applianceId", applianceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String queryStrings = json01.toString();
        String jsonData = json02.toString();
        Log.i(TAG, "energyClose url : " + queryStrings + "rquest : " + jsonData);
        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "energyClose onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString());
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                String json = arg0.get("appToBaseReturn").toString();

                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONObject jsonObj2 = new JSONObject();
                    String errCode = jsonObj.getString("errCode");
                    if (!errCode.equals("0")) {
                        JSONArray jsonAry = new JSONArray();
                        jsonObj2.put("result", jsonAry);
                        jsonObj2.put("errCode", errCode);
                        jsonObj2.put("errMsg", jsonObj.getString("errMsg"));
                        Log.i(TAG, "energyClose error:" + jsonObj.toString());
                        responseHandler.DataReceive(jsonObj.toString());
                    } else {
                        Log.i(TAG, "energyClose onComplete:" + json);
                        responseHandler.DataReceive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询用电量限制信息
     */
    public void energyLimitQuery(String applianceId, final ResponseHandler responseHandler) {
        // Same handling as energyLimitClose against the query path. On success the handler gets
        // the reply string, not a parsed object.
        JSONObject json01 = new JSONObject();
        JSONObject json02 = new JSONObject();

        try {
            json01.put("serviceUrl", "/electricityLimit/queryLimit");

            json02.put("applianceId", applianceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String queryStrings = json01.toString();
        String jsonData = json02.toString();
        Log.i(TAG, "energyLimitQuery url : " + queryStrings + "rquest : " + jsonData);
        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "energyLimitQuery onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString());
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                String json = arg0.get("appToBaseReturn").toString();

                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONObject jsonObj2 = new JSONObject();
                    String errCode = jsonObj.getString("errCode");
                    if (!errCode.equals("0")) {
                        JSONArray jsonAry = new JSONArray();
                        jsonObj2.put("result", jsonAry);
                        jsonObj2.put("errCode", errCode);
                        jsonObj2.put("errMsg", jsonObj.getString("errMsg"));
                        Log.i(TAG, "energyLimitQuery error:" + jsonObj.toString());
                        responseHandler.DataReceive(jsonObj.toString());
                    } else {
                        Log.i(TAG, "energyLimitQuery onComplete:" + json);
                        responseHandler.DataReceive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询用电量限制范围信息
     */
    public void energyLimitQueryRange(String applianceId, final ResponseHandler responseHandler) {
        // Same handling as energyLimitQuery, sent to the ratio path with applianceId as the only
        // parameter.
        JSONObject json01 = new JSONObject();
        JSONObject json02 = new JSONObject();

        try {
            json01.put("serviceUrl", "/electricityLimit/queryRatio");

            json02.put("applianceId", applianceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String queryStrings = json01.toString();
        String jsonData = json02.toString();
        Log.i(TAG, "energyLimitQueryRange url : " + queryStrings + "rquest : " + jsonData);
        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "energyLimitQueryRange onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString());
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                String json = arg0.get("appToBaseReturn").toString();

                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONObject jsonObj2 = new JSONObject();
                    String errCode = jsonObj.getString("errCode");
                    if (!errCode.equals("0")) {
                        JSONArray jsonAry = new JSONArray();
                        jsonObj2.put("result", jsonAry);
                        jsonObj2.put("errCode", errCode);
                        jsonObj2.put("errMsg", jsonObj.getString("errMsg"));
                        Log.i(TAG, "energyLimitQueryRange error:" + jsonObj.toString());
                        responseHandler.DataReceive(jsonObj.toString());
                    } else {
                        Log.i(TAG, "energyLimitQueryRange onComplete:" + json);
                        responseHandler.DataReceive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 用电量查询接口
     */
    public void energyQuery(String applianceId, final int type, String date, final QueryElecResponse responseHandler) {
        // type is passed back with every callback, so the handler can tell which query a reply
        // belongs to. date is sent as the caller's string without any formatting here.
        JSONObject json01 = new JSONObject();
        JSONObject json02 = new JSONObject();

        try {
            json01.put("serviceUrl", "/electricity/queryElec");

            json02.put("applianceId", applianceId);
            json02.put("type", type);
            json02.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String queryStrings = json01.toString();
        String jsonData = json02.toString();
        Log.i(TAG, "energyQuery url : " + queryStrings + "rquest : " + jsonData);
        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "energyQuery onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString(), type);
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                String json = arg0.get("appToBaseReturn").toString();

                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONObject jsonObj2 = new JSONObject();
                    String errCode = jsonObj.getString("errCode");
                    if (!errCode.equals("0")) {
                        JSONArray jsonAry = new JSONArray();
                        jsonObj2.put("result", jsonAry);
                        jsonObj2.put("errCode", errCode);
                        jsonObj2.put("errMsg", jsonObj.getString("errMsg"));
                        Log.i(TAG, "energyQuery error:" + jsonObj.toString());
                        responseHandler.DataReceive(jsonObj.toString(), type);
                    } else {
                        Log.i(TAG, "energyQuery onComplete:" + json);
                        responseHandler.DataReceive(json, type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts a check for applianceId. Both outcomes reach the handler as a JSON string, with no
     * errCode parsing on completion.
     */
    public void checkDevice(String applianceId, final ResponseHandler responseHandler) {
        JSONObject json01 = new JSONObject();
        JSONObject json02 = new JSONObject();

        try {
            json01.put("serviceUrl", "/acCheck/startACCheck");

            json02.put("applianceId", applianceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String queryStrings = json01.toString();
        String jsonData = json02.toString();
        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "checkDevice onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString());
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                String json = arg0.get("appToBaseReturn").toString();

                Log.i(TAG, "checkDevice onComplete:" + json);

                responseHandler.DataReceive(json);
            }
        });
    }

    /**
     * Same pass-through handling as checkDevice, sent to the details path for applianceId.
     */
    public void getCheckDetails(String applianceId, final ResponseHandler responseHandler) {
        JSONObject json01 = new JSONObject();
        JSONObject json02 = new JSONObject();

        try {
            json01.put("serviceUrl", "/acCheck/acCheckDetails");

            json02.put("applianceId", applianceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String queryStrings = json01.toString();
        String jsonData = json02.toString();
        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "checkDetails onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString());
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                String json = arg0.get("appToBaseReturn").toString();

                Log.i(TAG, "checkDetails onComplete:" + json);

                responseHandler.DataReceive(json);
            }
        });
    }

    @Override
    public void transportCmdB0(ApplianceInfo info, final CommandB0Response responseHandler, final int type) {
        TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 2, FactoryDataBody.createQueryB0Request(type).toBytes(), new UICallback() {
            @Override
            public void onUISuccess(Object device) {
                responseHandler.notifyData((DeviceBean) device);
            }

            @Override
            public void onUIFailure(Map<String, Object> errorMap) {
                B0Status b0 = new B0Status();
                b0.hasNoWindFeel = false;
                BaseMessage msg = new BaseMessage();
                msg.setCode((Integer) errorMap.get("errorCode"));
                msg.setMessage((String) errorMap.get("errorMsg"));
                responseHandler.notifyErrorData(msg, b0);
            }
        });
    }

    /**
     * The body is built by JsonParser.getSleepCurveStatusRequest from applianceId and mode.
     * Replies pass through unparsed, as in startAppoint.
     */
    public void getSleepCurveStatus(String applianceId, int mode, final ResponseHandler responseHandler) {
        JSONObject json01 = new JSONObject();

        try {
            json01.put("serviceUrl", "/sleepcurve/getSleepCurveStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String queryStrings = json01.toString();

        String jsonData = JsonParser.getInstance().getSleepCurveStatusRequest(applianceId, mode);

        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "getSleepCurveStatus onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString());
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                String json = arg0.get("appToBaseReturn").toString();

                Log.i(TAG, "getSleepCurveStatus onComplete:" + json);

                responseHandler.DataReceive(json);
            }
        });
    }

    /**
     * The body comes from JsonParser.UpdateSleepCurveRequest with the caller's curve. Both
     * outcomes reach the handler as a JSON string.
     */
    public void updateSleepCurve(String applianceId, CurveSleep curveSleep, final ResponseHandler responseHandler) {
        JSONObject json01 = new JSONObject();

        try {
            json01.put("serviceUrl", "/sleepcurve/updateSleepCurve");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String queryStrings = json01.toString();

        String jsonData = JsonParser.getInstance().UpdateSleepCurveRequest(applianceId, curveSleep);

        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "updateSleepCurve onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString());
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                String json = arg0.get("appToBaseReturn").toString();

                Log.i(TAG, "updateSleepCurve onComplete:" + json);

                responseHandler.DataReceive(json);
            }
        });
    }

    /**
     * Same flow as updateSleepCurve, but the body comes from StartSleepCurveRequest and the
     * request goes to the start path.
     */
    public void startSleepCurve(String applianceId, CurveSleep curveSleep, final ResponseHandler responseHandler) {
        JSONObject json01 = new JSONObject();

        try {
            json01.put("serviceUrl", "/sleepcurve/startSleepCurve");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String queryStrings = json01.toString();

        String jsonData = JsonParser.getInstance().StartSleepCurveRequest(applianceId, curveSleep);

        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "startSleepCurve onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString());
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                String json = arg0.get("appToBaseReturn").toString();

                Log.i(TAG, "startSleepCurve onComplete:" + json);

                responseHandler.DataReceive(json);
            }
        });
    }

    /**
     * Only applianceId goes into the close request body, built by
     * JsonParser.CloseSleepCurveRequest.
     */
    public void stopSleepCurve(String applianceId, final ResponseHandler responseHandler) {
        JSONObject json01 = new JSONObject();

        try {
            json01.put("serviceUrl", "/sleepcurve/closeSleepCurve");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String queryStrings = json01.toString();
        String jsonData = JsonParser.getInstance().CloseSleepCurveRequest(applianceId);

        TransportManager.getInstance().executeRequest("0x01", queryStrings, jsonData, new MSmartMapListener() {
            @Override
            public void onError(int arg0, String arg1) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", arg0);
                    jsonObj.put("errMsg", arg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "startSleepCurve onError:" + jsonObj.toString());
                responseHandler.DataReceive(jsonObj.toString());
            }

            @Override
            public void onComplete(Map<String, Object> arg0) {
                String json = arg0.get("appToBaseReturn").toString();

                Log.i(TAG, "startSleepCurve onComplete:" + json);

                responseHandler.DataReceive(json);
            }
        });
    }

    @Override
    public void transportCmdB1(ApplianceInfo info, final CommandB1Response responseHandler) {
        TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 3, FactoryDataBody.createQueryB1Request().toBytes(), new UICallback() {
            @Override
            public void onUISuccess(Object device) {
                responseHandler.notifyData((DeviceBean) device);
            }

            @Override
            public void onUIFailure(Map<String, Object> errorMap) {
                B1Status b0 = new B1Status();
                b0.hasNoWindFeel = false;
                BaseMessage msg = new BaseMessage();
                msg.setCode((Integer) errorMap.get("errorCode"));
                msg.setMessage((String) errorMap.get("errorMsg"));
                responseHandler.notifyErrorData(msg, b0);
            }
        });
    }

    @Override
    public void transportCmdB5ForHumi(final ApplianceInfo info, final SharePerferenceInterface handler, final CommandB5HumiResponse responseHandler) {
        final String applianceId = info.getApplianceId();
        if (handler.getObject(info.getApplianceId()) == null) {
            TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 4, FactoryDataBody.createQueryB5Request((byte) -3).toBytes(), new UICallback() {
                @Override
                public void onUISuccess(Object device) {
                    // The reply must be a HumiFunctions. Otherwise this cast throws before
                    // anything is cached or reported.
                    Log.d("rawData", "B5  " + ((HumiFunctions) device).toString());
                    handler.updateObject(applianceId, (HumiFunctions) device);
                    responseHandler.notifyData((DeviceBean) device);
                }

                @Override
                public void onUIFailure(Map<String, Object> errorMap) {
                    // Defaults sent on failure are built fresh and not stored, so they never mask
                    // a later real reply.
                    HumiFunctions cmdB5 = new HumiFunctions();
                    cmdB5.setAsDefault();
                    BaseMessage msg = new BaseMessage();
                    msg.setCode((Integer) errorMap.get("errorCode"));
                    msg.setMessage((String) errorMap.get("errorMsg"));
                    responseHandler.notifyErrorData(msg, cmdB5);
                }
            });
        } else {
            BaseMessage base = new BaseMessage();
            base.setCode(0);
            try {
                // A cached object of another type makes this cast throw, and the catch then sends
                // defaults instead.
                HumiFunctions funcs = (HumiFunctions) handler.getObject(applianceId);
                if (funcs == null) {
                    funcs = new HumiFunctions();
                    funcs.setAsDefault();
                }
                Log.d("rawData", "B5  " + funcs.toString());
                responseHandler.notifyData(funcs);
            } catch (Exception e) {
                HumiFunctions funcs = new HumiFunctions();
                funcs.setAsDefault();
                responseHandler.notifyData(funcs);
            }
        }
    }

    @Override
    public void transportCmdB5ForDeHumi(final ApplianceInfo info, final SharePerferenceInterface handler, final CommandB5DeHumiResponse responseHandler) {
        final String applianceId = info.getApplianceId();
        // get must not return null for this id, or isEmpty throws before any query is sent.
        if (handler.get(info.getApplianceId()).isEmpty()) {
            TransportManager.getInstance().executeCmd(info.getApplianceId(), 0, false, (byte) 4, FactoryDataBody.createQueryB5Request((byte) -95).toBytes(), new UICallback() {
                @Override
                public void onUISuccess(Object device) {
                    Log.d("rawData", "B5  " + ((DeHumiFunctions) device).toString());
                    // Only a successful reply is cached, under the id captured before the
                    // asynchronous call.
                    handler.updateObject(applianceId, (DeHumiFunctions) device);
                    responseHandler.notifyData((DeviceBean) device);
                }

                @Override
                public void onUIFailure(Map<String, Object> errorMap) {
                    DeHumiFunctions cmdB5 = new DeHumiFunctions();
                    cmdB5.setAsDefault();
                    BaseMessage msg = new BaseMessage();
                    msg.setCode((Integer) errorMap.get("errorCode"));
                    msg.setMessage((String) errorMap.get("errorMsg"));
                    responseHandler.notifyErrorData(msg, cmdB5);
                }
            });
        } else {
            BaseMessage base = new BaseMessage();
            base.setCode(0);
            try {
                // A cached object of another type makes this cast throw, and the catch below sends
                // fresh defaults.
                DeHumiFunctions funcs = (DeHumiFunctions) handler.getObject(applianceId);
                if (funcs == null) {
                    funcs = new DeHumiFunctions();
                    funcs.setAsDefault();
                }
                Log.d("rawData", "B5  " + funcs.toString());
                responseHandler.notifyData(funcs);
            } catch (Exception e) {
                DeHumiFunctions funcs = new DeHumiFunctions();
                funcs.setAsDefault();
                responseHandler.notifyData(funcs);
            }
        }
    }
}
