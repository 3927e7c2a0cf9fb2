/*
 * Decodes the common reply envelope for every response handler and encodes the small JSON bodies
 * that app-to-base services carry through the relay. IsSuccess and getResult each parse the raw
 * reply again, so handlers call both on the same text. The request builders all go through json,
 * which pairs alternating key and value arguments into one object. The update builders start from
 * the matching start or add body instead of repeating its fields.
 */
package com.example.mideaoem.api;

import com.example.mideaoem.api.handler.DateZoomTransformer;
import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.model.CurveSleep;
import com.example.mideaoem.model.DeviceAppoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the reply envelope {"errorCode", "msg", "result"} (the SDK's BaseResult, and the local
 * error JSON) and builds the JSON bodies of the app-to-base services.
 */
public class JsonParser {
	private static JsonParser instance;

	/**
	 * Created lazily under a lock, so all callers share one parser; the parser holds no state.
	 */
	public static synchronized JsonParser getInstance() {
		if (instance == null)
			instance = new JsonParser();
		return instance;
	}

	/** Code 0 is success; errorCode may be a string or a number. Unreadable text gives -2. */
	public BaseMessage IsSuccess(String json) {
		BaseMessage message = new BaseMessage();
		try {
			JSONObject object = new JSONObject(json);
			// getString also returns the text of a numeric code, so 0 and "0" both give 0; a
			// missing or non-numeric code goes to the catch.
			message.setCode(Integer.parseInt(object.getString("errorCode").trim()));
			message.setMessage(object.optString("msg", ""));
		} catch (Exception e) {
			// -2 marks a reply that could not be read; the raw text, or null for a null reply,
			// becomes the message so the handler can show it.
			message.setCode(-2);
			message.setMessage(String.valueOf(json));
		}
		return message;
	}

	/** The "result" object of a reply, or null. */
	public JSONObject getResult(String json) {
		try {
			// Returns null both for unparsable text and for a reply without a result object.
			return new JSONObject(json).optJSONObject("result");
		} catch (JSONException e) {
			return null;
		}
	}

	public String TestPostRequest(String phoneNumber, String password) {
		return json("loginAccount", phoneNumber, "password", password);
	}

	public String queryElecRequest(String applianceId, int type, String date) {
		return json("applianceId", applianceId, "type", type, "date", date);
	}

	public String getSleepCurveStatusRequest(String applianceId, int mode) {
		return json("applianceId", applianceId, "mode", mode);
	}

	/** The whole curve: type, mode and value0..value9. */
	public String UpdateSleepCurveRequest(String applianceId, CurveSleep curve) {
		try {
			// Starts from the start body, so type and mode come from the same curve getters.
			JSONObject object = new JSONObject(StartSleepCurveRequest(applianceId, curve));
			float[] values = curve.getValues();
			// One key per array element, so a ten-element curve gives value0 to value9; each float
			// is widened to double for the JSON value.
			for (int i = 0; i < values.length; i++)
				object.put("value" + i, (double) values[i]);
			return object.toString();
		} catch (JSONException e) {
			// A NaN or infinite curve value makes put throw, and that surfaces here as
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	public String StartSleepCurveRequest(String applianceId, CurveSleep curve) {
		return json("applianceId", applianceId, "type", curve.getCurveType(), "mode", curve.getCurveMode());
	}

	public String CloseSleepCurveRequest(String applianceId) {
		return json("applianceId", applianceId);
	}

	public String StartACCheckRequest(String applianceId) {
		return json("applianceId", applianceId);
	}

	public String AcCheckDetailsRequest(String applianceId) {
		return json("applianceId", applianceId);
	}

	/** switcher 2 on / 1 off, repeat and status 2 yes / 1 no, time converted to server time. */
	public String addApplianceAppointRequest(DeviceAppoint appoint, DateZoomTransformer transformer) {
		// For example, switcher on, repeat off and status on give 2, 1 and 2; the time goes
		// through the transformer to server time.
		return json("applianceId", appoint.getApplianceId(), "switcher", appoint.isSwitcher() ? 2 : 1,
				"time", transformer.toServer(appoint.getTime()), "week", appoint.getWeek(),
				"repeat", appoint.isRepeat() ? 2 : 1, "status", appoint.isStatus() ? 2 : 1);
	}

	public String updateApplianceAppointRequest(DeviceAppoint appoint, DateZoomTransformer transformer) {
		try {
			// Reuses the add body, so both requests share the same field rules, then adds the
			// appointment id.
			JSONObject object = new JSONObject(addApplianceAppointRequest(appoint, transformer));
			object.put("applianceAppointId", appoint.getApplianceAppointId());
			return object.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getApplianceAppointDetailRequest(String applianceId) {
		return json("applianceId", applianceId);
	}

	public String startApplianceAppointRequest(String appointId) {
		return json("applianceAppointId", appointId);
	}

	public String closeApplianceAppointRequest(String appointId) {
		return json("applianceAppointId", appointId);
	}

	public String queryT1Schedule(long applianceId) {
		// The numeric id is sent as a string, the same form the other builders send.
		return json("applianceId", String.valueOf(applianceId));
	}

	public String addT1Schedule(String applianceId, String time, String week, int repeat, DateZoomTransformer transformer) {
		return json("applianceId", applianceId, "time", transformer.toServer(time), "week", week, "repeat", repeat);
	}

	/**
	 * Arguments alternate key and value, and keys must be strings; an odd count fails when the
	 * last key looks for its value.
	 */
	private static String json(Object... pairs) {
		try {
			JSONObject object = new JSONObject();
			for (int i = 0; i < pairs.length; i += 2)
				object.put((String) pairs[i], pairs[i + 1]);
			return object.toString();
		} catch (JSONException e) {
			// A non-finite number or a null key makes put throw, and that becomes an unchecked
			// exception here.
			throw new IllegalStateException(e);
		}
	}
}
