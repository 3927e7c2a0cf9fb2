/*
 * Runs the SDK's HTTP clients against a local HttpServer that records the path and body of each
 * request and answers with whatever reply holds. AsyncClient reports to the handler through the
 * main looper, so its test idles the looper until one callback fires. SyncClient has reported
 * before post returns, so its test asserts right after each call. handler() clears both outcome
 * fields before building a handler, so each assertion sees only the latest request.
 */
package com.branoro.msmartsdk.common.externalLibs.asyncHttp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.UserRequest;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.UserInfoGetResult;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BaseJsonHttpResponseHandlerTest {

	private HttpServer server;
	/**
	 * The server's handler thread reads this and also writes the request fields, so volatile keeps
	 * the values visible between it and the test thread.
	 */
	private volatile String reply;
	private volatile String requestPath;
	private volatile String requestBody;

	// what the handler reported
	private volatile BaseResult<UserInfoGetResult> success;
	private volatile MSmartError failure;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path reaches this one handler, which answers 200 with reply's UTF-8 bytes and
		// their exact length.
		server.createContext("/", exchange -> {
			requestPath = exchange.getRequestURI().getPath();
			requestBody = read(exchange.getRequestBody());
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		MSmartSDK.getInstance().initSDKWithAppID(RuntimeEnvironment.getApplication(), "1", "test-app-key", "17");
		// The SDK is pointed at the server's system-chosen port after init, so requests go to this
		// server.
		MSmartSDK.getInstance().setServerAddress("127.0.0.1", server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void asyncClientDeliversTheParsedResultOnTheMainLooper() {
		reply = "{\"errorCode\":\"0\",\"msg\":\"\",\"result\":{\"id\":\"1099511627776\",\"nickname\":\"Ann\"}}";
		AsyncClient.post(Urls.command_get_userinfo_by_account, new UserRequest().searchUserByAccount("ann@example.com"), handler());
		// Bounded at 10 s; the loop also stops on a failure, so the assertion can report it
		// instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (success == null && failure == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(failure);
		assertEquals(Long.valueOf(1099511627776L), success.getResult().getId());
		assertEquals("Ann", success.getResult().getNickname());
		// The client puts /v1/ in front of the command path.
		assertEquals("/v1/" + Urls.command_get_userinfo_by_account, requestPath);
		// The body is form-encoded, so @ travels as %40, and a sign field is added.
		assertTrue(requestBody, requestBody.contains("loginAccount=ann%40example.com"));
		assertTrue(requestBody, requestBody.contains("sign="));
	}

	@Test
	public void syncClientReportsServerErrorsUnparsableRepliesAndUnreachableServersBeforePostReturns() throws Exception {
		// a server error keeps its code, message and the raw reply (callers read result.leftCount from it)
		reply = "{\"errorCode\":3007,\"msg\":\"wrong password\",\"result\":{\"leftCount\":2}}";
		// The reply's errorCode is a JSON number here, while the async test sends a string, and
		// both are parsed.
		SyncClient.post(Urls.command_get_login_id, new UserRequest().getLoginId("ann@example.com"), handler());
		assertNull(success);
		assertEquals(3007, failure.getErrorCode());
		assertEquals("wrong password", failure.getErrorMsg());
		assertEquals(reply, failure.getJsonStr());

		// A reply that isn't JSON is reported as error 1009 through onFailure.
		reply = "<html>gateway error</html>";
		SyncClient.post(Urls.command_get_login_id, new UserRequest().getLoginId("ann@example.com"), handler());
		assertEquals(1009, failure.getErrorCode());

		int closedPort;
		// Binding port 0 and closing the socket at once leaves a port with nothing listening, so
		// the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		MSmartSDK.getInstance().setServerAddress("127.0.0.1", closedPort);
		SyncClient.post(Urls.command_get_login_id, new UserRequest().getLoginId("ann@example.com"), handler());
		// An unreachable server is reported as SDK_NETWORK_SERVER_ERROR, not as a parse error.
		assertEquals(Code.SDK_NETWORK_SERVER_ERROR, failure.getErrorCode());
		assertNull(success);
	}

	private BaseJsonHttpResponseHandler<UserInfoGetResult> handler() {
		success = null;
		failure = null;
		// The anonymous TypeToken subclass captures the full generic type
		// BaseResult<UserInfoGetResult>, which Gson needs to build the nested result.
		return new BaseJsonHttpResponseHandler<UserInfoGetResult>(new TypeToken<BaseResult<UserInfoGetResult>>() {
		}.getType()) {
			@Override
			public void onSuccess(String rawJsonResponse, BaseResult<UserInfoGetResult> response) {
				success = response;
			}

			@Override
			public void onFailure(MSmartError error) {
				failure = error;
			}
		};
	}

	/**
	 * Drains the request body completely, so the test can search it after the exchange.
	 */
	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// read returns -1 at the end of the stream; the loop also stops if a read returns 0.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}
