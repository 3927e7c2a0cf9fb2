package com.example.mideaoem.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.SecurityUtils;
import com.branoro.msmartsdk.common.utils.BodyManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.example.mideaoem.api.response.ClearPowerCalResponse;
import com.example.mideaoem.api.response.ForgetPasswdResponse;
import com.example.mideaoem.api.response.QueryElecResponse;
import com.example.mideaoem.api.security.SecurityBuilder;
import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.model.Elec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The screens' kinds of cloud call through XPGApplianceApi, against a small server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class XPGApplianceApiTest {
	/**
	 * accessToken builds the token from this key and the SDK's app key. The relay test decrypts
	 * the posted data field with this same key to read the body the client built.
	 */
	private static final String DATA_KEY = "00112233445566778899aabbccddeeff";
	private HttpServer server;
	/**
	 * paths and forms gain one entry per request in arrival order, so index 0 is a test's first
	 * post; replies is consumed from its head, one entry per request.
	 */
	private final List<String> paths = new ArrayList<String>();
	private final List<Map<String, String>> forms = new ArrayList<Map<String, String>>();
	private final List<String> replies = new ArrayList<String>();
	private XPGApplianceApi api;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
		BaseAPI.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
		api = XPGApplianceApi.getInstance(SecurityBuilder.getInstance());
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private synchronized void serve(HttpExchange exchange) throws java.io.IOException {
		paths.add(exchange.getRequestURI().toString());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		for (int b; (b = in.read()) != -1; )
			body.write(b);
		Map<String, String> form = new HashMap<String, String>();
		// The body is split on & and then on the first = only, so a value that contains = keeps
		// it: a=1&sign=x%3D gives a→1 and sign→x=. A pair without = maps to an empty string, and
		// an empty body yields one entry with an empty key.
		for (String pair : body.toString("UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		forms.add(form);
		// With no reply queued, every request gets errorCode "0" as text. The retry test sends
		// 3138 once as a number and once as text, and it expects both forms to count as busy.
		byte[] out = (replies.isEmpty() ? "{\"errorCode\":\"0\",\"msg\":\"\"}" : replies.remove(0)).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String accessToken() {
		return EncodeAndDecodeUtils.getInstance().eaesWithKey(DATA_KEY, MSmartSDK.getInstance().getAppKey());
	}

	@Test
	public void formPostAnswersThroughTheEnvelopeAndLocalErrorsSkipTheServer() throws Exception {
		final BlockingQueue<BaseMessage> got = new ArrayBlockingQueue<BaseMessage>(2);
		ForgetPasswdResponse response = new ForgetPasswdResponse() {
			@Override
			public void notifyData(BaseMessage base) {
				got.add(base);
			}
		};
		replies.add("{\"errorCode\":\"0\",\"msg\":\"mail sent\"}");
		api.forgetPasswd("user@example.com", response);
		BaseMessage ok = got.poll(60, TimeUnit.SECONDS);
		assertEquals(0, ok.getCode());
		assertEquals("mail sent", ok.toString());
		assertEquals("/v1/reset/email/pwd", paths.get(0));
		assertEquals("user@example.com", forms.get(0).get("loginAccount"));
		assertTrue(forms.get(0).containsKey("sign"));

		// An empty account is refused before any request is made: the callback gets -2, and the
		// recorded path count stays at 1.
		api.forgetPasswd("", response);
		assertEquals(-2, got.poll(60, TimeUnit.SECONDS).getCode());
		assertEquals(1, paths.size());
	}

	@Test
	public void relayCallCarriesTheProtectedBodyAndReadsTheMonth() throws Exception {
		final BlockingQueue<Object[]> got = new ArrayBlockingQueue<Object[]>(2);
		QueryElecResponse response = new QueryElecResponse(SecurityBuilder.getInstance(), accessToken()) {
			@Override
			public void receiveData(BaseMessage base, Elec elec) {
				got.add(new Object[]{base, elec});
			}
		};
		// The relay reply nests the service's own JSON as a quoted string in result.returnData,
		// with its own errCode and errMsg and a list of elecValue entries.
		replies.add("{\"errorCode\":\"0\",\"msg\":\"\",\"result\":{\"returnData\":"
				+ JSONObject.quote("{\"errCode\":0,\"errMsg\":\"\",\"result\":[{\"elecValue\":\"1.5\"},{\"elecValue\":\"2.25\"}]}") + "}}");
		// After the appliance id come type 2, then the year, month 2 and day 14. The posted body
		// carries the month's first day instead of day 14, and the reply is spread over one cell
		// per day of that month.
		api.queryElec("s1", accessToken(), "1099511627776", 2, 2026, 2, 14, response);
		Object[] answer = got.poll(60, TimeUnit.SECONDS);
		assertEquals(0, ((BaseMessage) answer[0]).getCode());
		Elec elec = (Elec) answer[1];
		// There are 28 cells, the length of February in a non-leap year. The two returned values
		// fill cells 0 and 1, and every later cell reads "0", as cell 27 shows.
		assertEquals(28, elec.getCells().size());
		assertEquals("2.25", elec.getCells().get(1).getElecValue());
		assertEquals("0", elec.getCells().get(27).getElecValue());
		assertEquals("/v1/app/to/base?serviceUrl=/electricity/queryElec", paths.get(0));
		assertEquals("s1", forms.get(0).get("sessionId"));
		// The data field is the request body encrypted under DATA_KEY; decrypting it gives JSON
		// with applianceId as text and type as a number.
		JSONObject body = new JSONObject(EncodeAndDecodeUtils.getInstance().decodeAES(forms.get(0).get("data"), DATA_KEY));
		assertEquals("1099511627776", body.getString("applianceId"));
		assertEquals(2, body.getInt("type"));
		assertEquals("2026-02-01", body.getString("date"));

		// errCode -1 of the service (no inverter) reaches the screen as the code.
		replies.add("{\"errorCode\":\"0\",\"msg\":\"\",\"result\":{\"returnData\":\"{\\\"errCode\\\":-1,\\\"errMsg\\\":\\\"inverter only\\\"}\"}}");
		api.queryElec("s1", accessToken(), "1099511627776", 2, 2026, 2, 14, response);
		assertEquals(-1, ((BaseMessage) got.poll(60, TimeUnit.SECONDS)[0]).getCode());
	}

	@Test
	public void transparentCommandIsResentWhileTheServerAnswers3138() throws Exception {
		final BlockingQueue<BaseMessage> got = new ArrayBlockingQueue<BaseMessage>(2);
		replies.add("{\"errorCode\":3138,\"msg\":\"busy\"}");
		replies.add("{\"errorCode\":\"3138\",\"msg\":\"busy\"}");
		api.ClearPowerCal("s1", accessToken(), "1099511627776", new ClearPowerCalResponse(accessToken()) {
			@Override
			public void dataReceived(BaseMessage base) {
				got.add(base);
			}
		});
		assertEquals(0, got.poll(60, TimeUnit.SECONDS).getCode());
		assertEquals(3, paths.size());
		assertEquals("/v1/appliance/transparent/send", paths.get(2));
		Map<String, String> form = forms.get(2);
		assertEquals("1000", form.get("funId"));
		// The order field is decrypted and then unpacked by BodyManager into an app frame. Byte 10
		// of that frame is the 0x41 query and byte 11 the clear-power payload.
		byte[] frame = new BodyManager().parcel(new SecurityUtils().getWanDecrypt(form.get("order")));
		assertEquals((byte) 0x41, frame[10]);
		assertEquals(FactoryDataBody.CLEAR_POWER, frame[11]);

		// The last answer is delivered even when it still says 3138 (RepeatTimes = 2: three posts).
		for (int i = 0; i < 3; i++)
			replies.add("{\"errorCode\":\"3138\",\"msg\":\"busy\"}");
		api.ClearPowerCal("s1", accessToken(), "1099511627776", new ClearPowerCalResponse(accessToken()) {
			@Override
			public void dataReceived(BaseMessage base) {
				got.add(base);
			}
		});
		// Three busy answers use up every post, so the third answer, still 3138, is what the
		// callback gets, and paths grows from 3 to 6.
		assertEquals(3138, got.poll(60, TimeUnit.SECONDS).getCode());
		assertEquals(6, paths.size());
	}
}
