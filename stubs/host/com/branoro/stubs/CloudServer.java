/*
 * Stand-in for the vendor's cloud server (the real one can't be had), for runs and tests: HTTP on
 * 127.0.0.1 answering POST /v1/<path> for the SDK's Urls paths, the XPG BaseAPI entries and the
 * app-to-base services (?serviceUrl=), in the SDK's BaseResult envelope, with the SDK's own crypto
 * (EncodeAndDecodeUtils, SecurityUtils). State is kept in memory and every answer is computed from
 * the requests. Mails and text messages go to an outbox (messagesTo); their links are served under
 * /mail/, uploaded pictures and the offered firmware image under /files/. Appliances are reached
 * through the models the appliance stand-in registers (setAppliance). A failure is an HTTP 200
 * reply with a non-zero errorCode.
 */
package com.branoro.stubs;

import com.branoro.api.command.C1Status;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.BodyManager;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.SecurityUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.example.mideaoem.api.BaseAPI;
import com.example.mideaoem.data.DeviceStatus;
import com.example.mideaoem.data.FactoryDataBody;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a path-to-handler table at construction and, for each POST, parses the body (URL-encoded
 * or multipart) into a Req, checks any sessionId it carries, then runs the handler under this
 * object's lock and wraps its result, or a Fail's code and message, in a BaseResult. The
 * app-to-base route decrypts its data field with the session's data key and passes the JSON to a
 * second table keyed by the serviceUrl query parameter, returning that service's answer as a JSON
 * string in returnData. Accounts are kept by lower-cased e-mail or mobile number and by numeric
 * id, sessions by a random id with their own data key, and appliances by SN and by id. Frames for
 * an appliance go to the model registered for its SN, and a missing model or a null reply gives
 * OFFLINE. start must run before getUrl, the offer methods, mail links and avatar uploads, because
 * their URLs read the port from the running HttpServer.
 */
public class CloudServer {
	public static final int UNKNOWN_PATH = 3001, BAD_PARAM = 3002, VERIFY_FAILED = 3007, ACCOUNT_EXISTS = 3100,
			NO_ACCOUNT = 3101, WRONG_PASSWORD = 3102, SAME_PASSWORD = 3105, SESSION_INVALID = 3106, NO_PICTURE = 3108,
			NOT_ACTIVATED = 3110, ALREADY_ACTIVE = 3111, NO_APPLIANCE = 3200, BOUND_BY_OTHER = 3201, NO_RIGHT = 3202,
			NOT_ON_ROUTER = 3203, OFFLINE = 3210, NOT_FOUND = 3220, NOT_INVERTER = -1;

	/** The key MSmartUserUserManagerImpl.getSessionId() encrypts the session id with before the screens send it. */
	private static final String SCREEN_SESSION_KEY = "YOUR_AES_KEY_HEX";
	private static final Gson GSON = new Gson();
	private static final SecureRandom RANDOM = new SecureRandom();
	/** The XPG client's path table (BaseAPI's map), read through a subclass. */
	private static final Map<Integer, String> XPG = new HashMap<Integer, String>();
	private static final Set<String> BASE_KEYS = new LinkedHashSet<String>(
			Arrays.asList("format", "stamp", "language", "src", "sessionId", "sign", "appId", "applianceId"));

	static {
		new BaseAPI() {
			{
				XPG.putAll(map);
			}
		};
	}

	private final String appKey;
	private HttpServer http;
	private final EncodeAndDecodeUtils crypto = EncodeAndDecodeUtils.getInstance();
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, Relay> services = new HashMap<String, Relay>();

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<Long, Account> users = new HashMap<Long, Account>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Appliance> bySn = new HashMap<String, Appliance>();
	private final Map<String, Appliance> byId = new LinkedHashMap<String, Appliance>();
	private final List<Share> pending = new ArrayList<Share>();
	private final Map<String, String> verifyCodes = new HashMap<String, String>();
	private final Map<String, String> resetIds = new HashMap<String, String>();
	private final Map<String, Supplier<String>> links = new HashMap<String, Supplier<String>>();
	private final Map<String, List<String>> outbox = new HashMap<String, List<String>>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Function<byte[], byte[]>> models = new ConcurrentHashMap<String, Function<byte[], byte[]>>();
	private final Map<String, Byte> modelTypes = new ConcurrentHashMap<String, Byte>();
	private final Set<String> apCodes = ConcurrentHashMap.newKeySet();

	private final List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> plugins = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> regions = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> books = new ArrayList<Map<String, Object>>();
	private Map<String, Object> firmware;
	private long nextUserId = 100001L, nextApplianceId = 10000000000001L, nextAppointId = 1, nextHomeId = 1001;

	public CloudServer(String appKey) {
		this.appKey = appKey;
		routes();
		addApplianceType("0xAC", "Air conditioner", "Split and window air conditioners");
		addApplianceType("0xA1", "Dehumidifier", "Room dehumidifiers");
		addApplianceType("0xFD", "Humidifier", "Room humidifiers");
	}

	/** Listens on 127.0.0.1:port (0 = any free port). */
	public synchronized CloudServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cloud stand-in");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return this;
	}

	public synchronized void stop() {
		if (http != null)
			http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:<port>/v1", the XPG base URL. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/v1";
	}

	// ---- what the stand-in is started with, and the appliance stand-in's hooks ----

	/** An active account, as if registered and activated. */
	public synchronized void addAccount(String account, String password, String nickname) {
		create(account, crypto.encodeSHA(password), nickname).active = true;
	}

	/** Offers an app version (app/update/check, app/info/get); the newest offered is the latest. */
	public synchronized void offerApp(String appType, int versionCode, String versionName, String des) {
		String url = "http://127.0.0.1:" + getPort() + "/files/app-" + appType + "-" + versionCode + ".apk";
		apps.add(map("appType", appType, "versionCode", String.valueOf(versionCode), "versionName", versionName, "des", des,
				"url", url, "downloadURL", url, "packageSize", "0", "imposed", "0", "configPurge", "0",
				"uploadTime", now(), "appEnterprise", "", "appModel", ""));
	}

	public synchronized void offerPlugin(String identifier, int versionCode, String desc) {
		plugins.add(map("identifier", identifier, "versionCode", String.valueOf(versionCode), "desc", desc,
				"packageSize", "0", "url", "http://127.0.0.1:" + getPort() + "/files/" + identifier + ".zip",
				"imposed", "0", "configPurge", "0", "widgetName", identifier));
	}

	/** The Wi-Fi module firmware on offer (appliance/wifi/update/check), its image served at the offered URL. */
	public synchronized void offerWifiFirmware(String version, String info, byte[] image) {
		files.put("wifi-" + version + ".bin", image);
		firmware = map("version", version, "wifiUpdateInfo", info, "url",
				"http://127.0.0.1:" + getPort() + "/files/wifi-" + version + ".bin");
	}

	public synchronized void addApplianceType(String type, String name, String des) {
		types.add(map("id", String.valueOf(types.size() + 1), "type", type, "name", name, "des", des));
	}

	/** A region of the service catalogue (css/get/regions): classify code 1 = province, 2 = city, ... */
	public synchronized void addRegion(String regionId, String parentId, int classifyCode, String areaNum, String name) {
		regions.add(map("sregionId", regionId, "sparentRegId", parentId, "sclassifyCode", String.valueOf(classifyCode),
				"areaNum", areaNum, "sregName", name));
	}

	/** A manual (sale/electronicbook/list) of an appliance type such as "0xAC". */
	public synchronized void addEBook(String applianceType, String des, String contentUrl) {
		books.add(map("applianceType", applianceType, "applianceTypeName", typeName(applianceType), "des", des,
				"contentUrl", contentUrl, "ossUrl", contentUrl));
	}

	/**
	 * The appliance stand-in's model: it gets an 0xAA request frame and returns the 0xAA reply (null =
	 * no reply). Online while set; a null model takes the appliance offline.
	 */
	public void setAppliance(String sn, byte type, Function<byte[], byte[]> model) {
		modelTypes.put(sn, type);
		if (model == null)
			models.remove(sn);
		else
			models.put(sn, model);
	}

	/** The appliance got this random code (0x70) and joined the router: appliance/ap/exists succeeds for it. */
	public void reportRandomCode(String sn, String randomCode) {
		apCodes.add(sn + "\n" + randomCode);
	}

	/** The mails and text messages sent to an e-mail address or mobile number, oldest first. */
	public synchronized List<String> messagesTo(String address) {
		List<String> list = outbox.get(address.toLowerCase());
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	/** Follows a link of a mail (GET) and returns the page text. */
	public String open(String link) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(readAll(in), StandardCharsets.UTF_8);
		}
	}

	/** Binds the appliance of this SN to the account, as appliance/user/bind does; returns its id. */
	public synchronized String bindAppliance(String account, String sn, String name) {
		Appliance d = bySn.get(sn);
		Account a = find(account);
		if (d != null && d.owner != null && d.owner != a)
			throw new Fail(BOUND_BY_OTHER, "appliance is bound by another account");
		d = d == null ? newAppliance(sn) : d;
		d.owner = a;
		d.name = name;
		return d.id;
	}

	public synchronized boolean hasSession(String sessionId) {
		return sessions.containsKey(sessionId);
	}

	// ---- state ----

	private static final class Account {
		long id;
		String email, mobile, nickname, sha, loginId, pic = "", pushToken;
		String registerTime;
		/** sex, age, address, phone, signature as user/info/modify last set them */
		final Map<String, String> profile = new HashMap<String, String>();
		boolean active;
		final List<Map<String, Object>> homes = new ArrayList<Map<String, Object>>();
	}

	private static final class Session {
		Account user;
		String dataKey;
	}

	private static final class Appliance {
		String id, sn, type, model = "0", name, des = "", wifiVersion = "", productCode, home = "";
		Account owner;
		final Set<Long> guests = new LinkedHashSet<Long>();
		final Map<String, String> position = new HashMap<String, String>();
		final List<Map<String, Object>> appoints = new ArrayList<Map<String, Object>>();
		final Map<String, Map<String, Object>> curves = new LinkedHashMap<String, Map<String, Object>>();
		/** 0.01 kWh per day "yyyy-MM-dd", from the appliance's counter readings. */
		final TreeMap<String, Long> energy = new TreeMap<String, Long>();
		Long counter;
		Boolean powerCal;
		Map<String, Object> limit, t1;
		List<Map<String, Object>> check;
	}

	private static final class Share {
		String applianceId;
		long guest;
		boolean byOwner;
	}

	private static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private interface Handler {
		Object on(Req r);
	}

	private interface Relay {
		Object on(Account user, JsonObject body);
	}

	/** One request: form (or multipart) fields, files and the query string. */
	private final class Req {
		String path;
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, String> query = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		String get(String k) {
			String v = p.get(k);
			return v == null || v.isEmpty() ? null : v;
		}

		String need(String k) {
			String v = get(k);
			if (v == null)
				throw new Fail(BAD_PARAM, "missing " + k);
			return v;
		}

		Session s() {
			Session s = sessions.get(sessionId());
			if (s == null)
				throw new Fail(SESSION_INVALID, "session is invalid");
			return s;
		}

		Account user() {
			return s().user;
		}

		/** The plain session id: as the SDK sends it, or as its getSessionId() hands it to the app's screens. */
		String sessionId() {
			String id = p.get("sessionId");
			return id == null || sessions.containsKey(id) ? id : crypto.decodeAES(id, SCREEN_SESSION_KEY);
		}

		/** A field the app encrypted with the session's data key. */
		String dec(String k) {
			String v = crypto.decodeAES(need(k), s().dataKey);
			if (v == null)
				throw new Fail(BAD_PARAM, "cannot decrypt " + k);
			return v;
		}
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		int status = 200;
		String type = "application/json; charset=UTF-8";
		if (path.startsWith("/files/")) {
			out = files.get(path.substring(7));
			type = "image/jpeg";
			if (out == null) {
				status = 404;
				out = new byte[0];
			}
		} else if (path.startsWith("/mail/")) {
			Supplier<String> action;
			synchronized (this) {
				action = links.remove(path.substring(6));
			}
			type = "text/plain; charset=UTF-8";
			if (action == null) {
				status = 404;
				out = "This link is no longer valid.".getBytes(StandardCharsets.UTF_8);
			} else {
				synchronized (this) {
					out = action.get().getBytes(StandardCharsets.UTF_8);
				}
			}
		} else {
			Req r = new Req();
			decode(ex.getRequestURI().getRawQuery(), r.query);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data"))
				multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
			else
				decode(new String(body, StandardCharsets.UTF_8), r.p);
			String name = path.startsWith("/v1/") ? path.substring(4) : path;
			while (name.startsWith("/"))
				name = name.substring(1);
			r.path = name;
			BaseResult<Object> reply;
			synchronized (this) {
				try {
					Handler h = routes.get(name);
					if (h == null)
						throw new Fail(UNKNOWN_PATH, "unknown path " + name);
					if (r.p.containsKey("sessionId"))
						r.s();
					reply = new BaseResult<Object>(0, "ok", h.on(r));
				} catch (Fail f) {
					reply = new BaseResult<Object>(f.code, f.getMessage(), null);
				} catch (RuntimeException e) {
					reply = new BaseResult<Object>(BAD_PARAM, "bad request: " + e, null);
				}
			}
			out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bytes.write(buf, 0, n);
		return bytes.toByteArray();
	}

	private static void decode(String text, Map<String, String> into) {
		if (text == null)
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty())
				continue;
			try {
				into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (IOException | IllegalArgumentException e) {
				into.put(pair, "");
			}
		}
	}

	private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(body, delim, 0);
		while (i >= 0 && i + delim.length + 2 <= body.length && body[i + delim.length] != '-') {
			int head = i + delim.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0)
				return;
			String headers = new String(body, head, headEnd - head, StandardCharsets.ISO_8859_1);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			Matcher m = PART_NAME.matcher(headers);
			if (m.find()) {
				if (headers.contains("filename="))
					r.files.put(m.group(1), content);
				else
					r.p.put(m.group(1), new String(content, StandardCharsets.UTF_8));
			}
			i = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- routes: the SDK's Urls, the XPG table ----

	private void on(Handler h, String... paths) {
		for (String path : paths)
			routes.put(path.startsWith("/") ? path.substring(1) : path, h);
	}

	private void service(Relay r, String... serviceUrls) {
		for (String url : serviceUrls)
			services.put(url, r);
	}

	private void routes() {
		// accounts
		on(r -> {
			String mobile = r.need("mobile");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			verifyCodes.put(mobile, code);
			send(mobile, "Verification code: " + code);
			return null;
		}, Urls.command_get_mobile_verify);
		on(r -> {
			checkCode(r.need("mobile"), r.p.containsKey("verifyCode") ? r.get("verifyCode") : r.get("token"));
			Account a = create(r.need("mobile"), r.need("password"), r.get("nickname"));
			a.active = true;
			return null;
		}, Urls.command_register_mobile, Urls.command_register_mobile_midea);
		on(r -> {
			Account a = create(r.need("email"), r.need("password"), r.get("nickname"));
			activationMail(a);
			return null;
		}, Urls.command_register_email);
		on(r -> {
			if (accounts.containsKey(r.need("loginAccount").toLowerCase()))
				throw new Fail(ACCOUNT_EXISTS, "account already registered");
			return null;
		}, XPG.get(4));
		on(r -> {
			Account a = find(r.need("loginAccount"));
			if (a.active)
				throw new Fail(ALREADY_ACTIVE, "account is already activated");
			activationMail(a);
			return null;
		}, XPG.get(48));
		on(r -> {
			Account a = find(r.need("loginAccount"));
			a.loginId = hex(8);
			return map("loginId", a.loginId);
		}, Urls.command_get_login_id);
		on(r -> {
			Account a = find(r.need("loginAccount"));
			String expected = crypto.eshaWithoutEncode(a.sha, a.loginId == null ? "" : a.loginId, appKey);
			if (!expected.equals(r.get("password")))
				throw new Fail(WRONG_PASSWORD, "password is wrong");
			if (!a.active)
				throw new Fail(NOT_ACTIVATED, "account is not activated, see the activation mail");
			String push = r.get("pushToken");
			if (push != null && !"false".equals(push))
				a.pushToken = push;
			return login(a);
		}, Urls.command_login, Urls.command_login_mobile, Urls.command_login_mobile_v2, Urls.command_login_idsv2,
				Urls.command_midea_login, XPG.get(1));
		on(r -> {
			// sign-in services of other parties: their answer is taken as given, the account made on first use
			String id = first(r, "thirdUID", "openId", "loginAccount", "mobile", "email", "token");
			if ("thirdUID".equals(firstKey(r, "thirdUID", "openId")))
				id = crypto.daesWithKey(id, appKey);
			String key = r.path + ":" + id;
			Account a = accounts.get(key.toLowerCase());
			if (a == null) {
				a = create(key, crypto.encodeSHA(hex(8)), first(r, "thirdNickName", "username", "loginAccount", "mobile", "email", "openId"));
				a.active = true;
				a.email = id.contains("@") ? id : null;
				a.mobile = id.matches("\\+?[0-9]{6,15}") ? id : null;
				if (a.email != null || a.mobile != null)
					accounts.putIfAbsent(id.toLowerCase(), a);
			}
			return login(a);
		}, Urls.command_user_third_login, Urls.command_login_QQ, Urls.command_login_WeChat, Urls.command_login_midea);
		on(r -> {
			sessions.remove(r.sessionId());
			return null;
		}, Urls.command_logout);
		on(r -> info(r.user()), Urls.command_user_info_get);
		on(r -> {
			r.s();
			return info(find(r.need("loginAccount")));
		}, Urls.command_get_userinfo_by_account);
		on(r -> map("sessionId", r.sessionId()), Urls.command_user_session_update);
		on(r -> {
			final Account a = find(r.need("loginAccount"));
			if (a.email == null)
				throw new Fail(NO_ACCOUNT, "no e-mail address for this account");
			send(a.email, "To reset your password open " + link(() -> {
				String password = hex(4);
				a.sha = crypto.encodeSHA(password);
				return "Your new password: " + password;
			}));
			return null;
		}, Urls.command_reset_email_pwd);
		on(r -> {
			checkCode(r.need("mobile"), r.get("verifyCode"));
			String resetId = hex(16);
			resetIds.put(resetId, r.need("mobile"));
			return r.path.equals(Urls.command_check_mobile_verifycode) ? map("Authorization", resetId) : map("resetId", resetId);
		}, Urls.command_reset_mobile_verify, Urls.command_check_mobile_verifycode);
		on(r -> {
			String mobile = resetIds.remove(first(r, "resetId", "token"));
			if (mobile == null || r.get("mobile") != null && !mobile.equals(r.get("mobile")))
				throw new Fail(VERIFY_FAILED, "verification failed");
			find(mobile).sha = r.need("password");
			return null;
		}, Urls.command_reset_mobile_pwd, Urls.command_reset_pwd_mobile_midea);
		on(r -> {
			checkCode(r.need("mobile"), r.get("verifyCode"));
			find(r.need("mobile")).sha = r.need("password");
			return null;
		}, Urls.command_reset_phone_pwd);
		on(r -> {
			Account a = r.user();
			checkPassword(a, r.dec("oldPassword"));
			String n = r.dec("newPassword");
			n = n.matches("[0-9a-f]{64}") ? n : crypto.encodeSHA(n);
			if (n.equals(a.sha))
				throw new Fail(SAME_PASSWORD, "new password equals the old password");
			a.sha = n;
			return null;
		}, Urls.command_modify_password);
		on(r -> {
			Account a = r.user();
			checkPassword(a, r.dec("password"));
			String mobile = r.need("newMobile");
			checkCode(mobile, r.get("verifyCode"));
			if (accounts.containsKey(mobile))
				throw new Fail(ACCOUNT_EXISTS, "mobile number already registered");
			if (a.mobile != null)
				accounts.remove(a.mobile);
			a.mobile = mobile;
			accounts.put(mobile, a);
			return null;
		}, Urls.command_user_mobile_modify);
		on(r -> {
			Account a = r.user();
			for (String k : new String[] { "nickname", "sex", "age", "address", "phone", "signature" }) {
				String v = r.get(k);
				if (v == null)
					continue;
				if (k.equals("nickname"))
					a.nickname = v;
				else
					a.profile.put(k, v);
			}
			return null;
		}, Urls.command_user_info_modify);
		on(r -> {
			Account a = r.user();
			byte[] pic = r.files.isEmpty() ? null : r.files.values().iterator().next();
			if (pic == null || pic.length == 0)
				throw new Fail(NO_PICTURE, "avatar file is empty");
			String name = "avatar-" + a.id + "-" + hex(4) + ".jpg";
			files.put(name, pic);
			a.pic = "http://127.0.0.1:" + getPort() + "/files/" + name;
			return map("profilePicUrl", a.pic);
		}, Urls.command_user_profile_pic_upload);
		on(r -> {
			r.user().pushToken = r.need("pushToken");
			return null;
		}, Urls.command_user_push_token_update);

		// app versions
		on(r -> {
			Map<String, Map<String, Object>> latest = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, Object> app : apps)
				if (r.get("appType") == null || r.get("appType").equals(app.get("appType")))
					if (!latest.containsKey(app.get("appType")) || version(app) > version(latest.get(app.get("appType"))))
						latest.put((String) app.get("appType"), app);
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> app : latest.values())
				list.add(map("appType", app.get("appType"), "versionCode", app.get("versionCode")));
			return map("list", list);
		}, Urls.command_app_update_check);
		on(r -> {
			for (Map<String, Object> app : apps)
				if (app.get("versionCode").equals(r.get("versionCode"))
						&& (r.get("appType") == null || r.get("appType").equals(app.get("appType"))))
					return app;
			throw new Fail(NOT_FOUND, "no such app version");
		}, Urls.command_app_info_get);
		on(r -> map("list", plugins), Urls.command_third_plugin_update_check);

		// appliances
		on(r -> {
			r.s();
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> t : types)
				if ("0xFF".equalsIgnoreCase(r.get("applianceType")) || String.valueOf(t.get("type")).equalsIgnoreCase(r.get("applianceType")))
					list.add(t);
			return map("list", list);
		}, Urls.command_appliance_type_list_get);
		on(r -> {
			Session s = r.s();
			List<Object> list = new ArrayList<Object>();
			for (Appliance d : byId.values())
				if (d.owner == s.user || d.guests.contains(s.user.id))
					list.add(info(d, s));
			return map("list", list);
		}, Urls.command_appliance_user_list_get);
		on(r -> {
			Session s = r.s();
			List<Object> list = new ArrayList<Object>();
			for (String id : r.need("applianceIds").split("-"))
				if (byId.containsKey(id))
					list.add(info(byId.get(id), s));
			return map("list", list);
		}, Urls.command_appliance_batch_info_bind_get);
		on(r -> {
			Session s = r.s();
			Appliance d = byId.get(r.need("applianceId"));
			return d == null ? map("bindStatus", "0") : info(d, s);
		}, Urls.command_appliance_info_bind_get);
		on(r -> map("id", bind(r, r.p.containsKey("referSn") ? "referSn" : "applianceSn").id),
				Urls.command_appliance_user_bind, Urls.command_appliance_active, XPG.get(15));
		on(r -> {
			Appliance d = bind(r, "applianceSn");
			return map("applianceId", d.id, "applianceType", d.type, "modelNumber", d.model, "applianceSn",
					crypto.encodeAES(d.sn, r.s().dataKey), "applianceName", d.name, "onlineStatus", online(d));
		}, Urls.command_appliance_user_2g_bind);
		on(r -> {
			String sn = r.dec("sn");
			if (!apCodes.contains(sn + "\n" + r.need("randomCode")))
				throw new Fail(NOT_ON_ROUTER, "appliance not on the router yet");
			return null;
		}, Urls.command_appliance_ap_exists);
		on(r -> {
			Account u = r.user();
			Appliance d = appliance(u, r.need("applianceId"));
			if (d.owner == u) {
				d.owner = null;
				d.guests.clear();
			} else {
				d.guests.remove(u.id);
			}
			return null;
		}, Urls.command_appliance_user_unbind);
		on(r -> {
			Account u = r.user();
			Appliance d = byId.get(r.need("applianceId"));
			if (d == null)
				throw new Fail(NO_APPLIANCE, "appliance does not exist");
			if (d.owner != null && d.owner != u)
				throw new Fail(NO_RIGHT, "appliance belongs to another account");
			byId.remove(d.id);
			bySn.remove(d.sn);
			return null;
		}, Urls.command_appliance_delete);
		on(r -> {
			Appliance d = owned(r.user(), r.need("applianceId"));
			d.name = r.need("applianceName");
			if (r.get("applianceDes") != null)
				d.des = r.get("applianceDes");
			return null;
		}, Urls.command_appliance_info_modify);
		on(r -> {
			Appliance d = appliance(r.user(), r.need("applianceId"));
			SecurityUtils security = new SecurityUtils();
			DataMessageAppliances order = security.getWanDecrypt(r.need("order"));
			if (order == null)
				throw new Fail(BAD_PARAM, "order cannot be read");
			byte[] frame = new BodyManager().parcel(order);
			byte[] reply = ask(d, frame);
			if (FactoryDataBody.isValid(frame) && frame[10] == (byte) 0x41
					&& FactoryDataBody.payload(frame)[0] == FactoryDataBody.CLEAR_POWER) {
				d.energy.clear();
				d.counter = 0L;
			}
			return map("reply", Util.bytesToHexString(security.getLanEncrypt(d.id, (short) 0x8020, (short) order.mMessageId, reply)));
		}, Urls.command_appliance_transparent_send);

		// homes (the XPG client's family entries)
		on(r -> {
			Account u = r.user();
			String id = String.valueOf(nextHomeId++);
			u.homes.add(map("id", id, "number", id, "name", r.need("name"), "des", r.get("des"), "address", r.get("address"),
					"coordinate", "", "createTime", now(), "roleId", "1001", "isDefault", u.homes.isEmpty() ? "1" : "0"));
			return map("homeId", id, "number", id);
		}, Urls.command_add_homegroup);
		on(r -> map("list", r.user().homes), Urls.command_get_homegroup_list);
		on(r -> {
			Session s = r.s();
			List<Object> list = new ArrayList<Object>();
			for (Appliance d : byId.values())
				if ((d.owner == s.user || d.guests.contains(s.user.id)) && d.home.equals(r.need("homegroupId")))
					list.add(info(d, s));
			return map("list", list);
		}, Urls.command_appliance_list_get);

		// sharing
		on(r -> {
			Appliance d = owned(r.user(), r.need("applianceId"));
			Account guest = user(r.need("userId"));
			share(d.id, guest.id, true);
			return null;
		}, Urls.command_appliance_user_share_send);
		on(r -> {
			Account u = r.user();
			Appliance d = byId.get(r.need("applianceId"));
			if (d == null || d.owner == null)
				throw new Fail(NO_APPLIANCE, "appliance is not bound");
			share(d.id, u.id, false);
			return null;
		}, Urls.command_appliance_share_beg);
		on(r -> {
			Account u = r.user();
			long other = user(r.need("userId")).id;
			for (Iterator<Share> it = pending.iterator(); it.hasNext();) {
				Share s = it.next();
				Appliance d = byId.get(s.applianceId);
				if (d == null || !s.applianceId.equals(r.get("applianceId")) || d.owner == null)
					continue;
				if (s.byOwner ? s.guest == u.id && d.owner.id == other : d.owner == u && s.guest == other) {
					it.remove();
					if ("1".equals(r.get("status")))
						d.guests.add(s.guest);
					return null;
				}
			}
			throw new Fail(NOT_FOUND, "no such share request");
		}, Urls.command_appliance_share_answer);
		on(r -> {
			Appliance d = owned(r.user(), r.need("applianceId"));
			Account guest = user(r.need("userId"));
			if (!d.guests.remove(guest.id))
				throw new Fail(NOT_FOUND, "appliance is not shared with this user");
			return map("list", Arrays.asList(map("userId", String.valueOf(guest.id), "applianceId", d.id, "code", "0", "msg", "ok")));
		}, Urls.command_appliance_user_share_cancel);
		on(r -> {
			Account u = r.user();
			List<Object> list = new ArrayList<Object>();
			for (String id : r.need("applianceIds").split(",")) {
				Appliance d = byId.get(id);
				if (d != null && d.owner == u)
					for (Long g : d.guests) {
						Account a = users.get(g);
						list.add(map("id", String.valueOf(a.id), "nickname", a.nickname, "mobile", a.mobile, "email", a.email,
								"applianceId", d.id));
					}
			}
			return map("list", list);
		}, Urls.command_appliance_share_user_list);

		// server services
		on(r -> {
			r.s();
			boolean update = firmware != null && !firmware.get("version").equals(r.get("wifiVersion"));
			return map("wifiUpdateInfo", update ? firmware.get("wifiUpdateInfo") : "", "url", update ? firmware.get("url") : "");
		}, Urls.command_appliance_wifi_update_check);
		on(r -> {
			r.s();
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> region : regions)
				if (region.get("sclassifyCode").equals(r.get("sclassifyCode"))
						&& (r.get("sparentRegId") == null || r.get("sparentRegId").equals(region.get("sparentRegId"))))
					list.add(region);
			return map("list", list);
		}, Urls.command_css_get_regions);
		on(r -> {
			r.s();
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> book : books)
				if (String.valueOf(book.get("applianceType")).equalsIgnoreCase(r.get("applianceType")))
					list.add(book);
			return map("list", list);
		}, Urls.command_sale_electronicbook_list);
		on(r -> {
			r.s();
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> t : types)
				list.add(map("applianceType", t.get("type"), "applianceTypeName", t.get("name"), "des", t.get("des"),
						"contentUrl", "", "ossUrl", ""));
			return map("list", list);
		}, Urls.command_sale_device_type_list);
		on(r -> {
			Appliance d = bySn.get(r.dec("applianceSn"));
			if (d == null)
				throw new Fail(NO_APPLIANCE, "appliance does not exist");
			d.productCode = r.need("productCode");
			return null;
		}, Urls.command_productcode_upload);
		on(r -> {
			Appliance d = appliance(r.user(), r.need("applianceId"));
			for (Map.Entry<String, String> e : r.p.entrySet())
				if (!BASE_KEYS.contains(e.getKey()))
					d.position.put(e.getKey(), e.getValue());
			return null;
		}, Urls.command_appliance_position_info);

		// the app-to-base relay and its services
		on(r -> {
			Session s = r.s();
			String url = r.query.get("serviceUrl");
			Object result;
			int code = 0;
			String msg = "ok";
			try {
				Relay service = services.get(url);
				if (service == null)
					throw new Fail(UNKNOWN_PATH, "unknown service " + url);
				JsonObject body = com.google.gson.JsonParser.parseString(r.dec("data")).getAsJsonObject();
				result = service.on(s.user, body);
			} catch (Fail f) {
				code = f.code;
				msg = f.getMessage();
				result = null;
			} catch (RuntimeException e) {
				code = BAD_PARAM;
				msg = "bad request: " + e;
				result = null;
			}
			return map("returnData", GSON.toJson(map("errCode", code, "errMsg", msg, "result", result == null ? map() : result)));
		}, Urls.command_app_to_base);
		relayServices();
	}

	private void relayServices() {
		service((u, b) -> {
			Appliance d = appliance(u, s(b, "applianceId"));
			if (!"0xAC".equalsIgnoreCase(d.type) || !powerCal(d))
				throw new Fail(NOT_INVERTER, "energy is kept for inverter air conditioners only");
			readEnergy(d);
			YearMonth month = YearMonth.parse(s(b, "date").substring(0, 7));
			List<Object> days = new ArrayList<Object>();
			for (int day = 1; day <= month.lengthOfMonth(); day++) {
				Long v = d.energy.get(month.atDay(day).toString());
				days.add(map("elecValue", v == null ? "0" : BigDecimal.valueOf(v, 2).stripTrailingZeros().toPlainString()));
			}
			return days;
		}, XPG.get(23));
		service((u, b) -> {
			Appliance d = appliance(u, s(b, "applianceId"));
			// the four curves of the mode (young, older, children, edit), defaults until updated; status 2 running, 1 stopped
			int mode = Integer.parseInt(s(b, "mode"));
			List<Object> list = new ArrayList<Object>();
			for (int type = 1; type <= 4; type++) {
				Map<String, Object> curve = d.curves.get(mode + "/" + type);
				if (curve == null) {
					d.curves.put(mode + "/" + type, curve = map("status", 1, "type", type, "mode", mode));
					for (int i = 0; i < 10; i++)
						curve.put("value" + i, (float) (mode == 4 ? 22 - i / 4 : 26 + i / 4));
				}
				list.add(curve);
			}
			return list;
		}, XPG.get(24));
		service((u, b) -> {
			Appliance d = appliance(u, s(b, "applianceId"));
			String key = s(b, "mode") + "/" + s(b, "type");
			Map<String, Object> curve = d.curves.get(key);
			if (curve == null)
				d.curves.put(key, curve = map("status", 1, "type", Integer.parseInt(s(b, "type")), "mode", Integer.parseInt(s(b, "mode"))));
			for (int i = 0; i < 10; i++)
				curve.put("value" + i, b.get("value" + i).getAsFloat());
			return null;
		}, XPG.get(25));
		service((u, b) -> {
			Appliance d = appliance(u, s(b, "applianceId"));
			Map<String, Object> curve = d.curves.get(s(b, "mode") + "/" + s(b, "type"));
			if (curve == null)
				throw new Fail(NOT_FOUND, "no such sleep curve");
			for (Map<String, Object> c : d.curves.values())
				c.put("status", 1);
			curve.put("status", 2);
			return null;
		}, XPG.get(26));
		service((u, b) -> {
			for (Map<String, Object> c : appliance(u, s(b, "applianceId")).curves.values())
				c.put("status", 1);
			return null;
		}, XPG.get(27));
		service((u, b) -> {
			Appliance d = appliance(u, s(b, "applianceId"));
			if (!"0xAC".equalsIgnoreCase(d.type))
				throw new Fail(BAD_PARAM, "self-check is for air conditioners");
			DeviceStatus st = (DeviceStatus) FactoryDataBody.cmdResponse(FactoryDataBody.TYPE_AC, 2)
					.toObject(ask(d, FactoryDataBody.queryRequest(FactoryDataBody.TYPE_AC).toBytes()));
			// the unit's temperatures are in Celsius whatever unit it shows
			d.check = new ArrayList<Map<String, Object>>(Arrays.asList(item("Power", st.powerStatus, 0, 1),
					item("Mode", st.mode, 1, 5), item("Set temperature", st.setTemperature, 16, 30),
					item("Fan speed", st.fanSpeed, 1, 102), item("Indoor temperature", st.indoorTemp, 0, 40)));
			int normal = 0;
			StringBuilder faults = new StringBuilder();
			for (Map<String, Object> item : d.check)
				if (item.get("status").equals(1))
					normal++;
				else
					faults.append(faults.length() == 0 ? "" : ", ").append(item.get("parameterName"));
			int n = d.check.size();
			return map("checkNum", n, "normNum", normal, "seriousFault", 0, "generalFailure", n - normal, "minorFault", 0,
					"proposeDes", normal == n ? "All " + n + " items are normal." : "Check: " + faults,
					"proposeAction", normal == n ? 0 : 1);
		}, XPG.get(30));
		service((u, b) -> {
			Appliance d = appliance(u, s(b, "applianceId"));
			if (d.check == null)
				throw new Fail(NOT_FOUND, "no self-check has run");
			return d.check;
		}, XPG.get(31));
		service((u, b) -> {
			Appliance d = appliance(u, s(b, "applianceId"));
			String id = String.valueOf(nextAppointId++);
			d.appoints.add(appoint(map("id", id, "applianceid", d.id), b));
			return map("applianceAppointId", id);
		}, XPG.get(32));
		service((u, b) -> {
			appoint(findAppoint(u, s(b, "applianceAppointId")), b);
			return null;
		}, XPG.get(33));
		service((u, b) -> appliance(u, s(b, "applianceId")).appoints, XPG.get(34));
		service((u, b) -> {
			findAppoint(u, s(b, "applianceAppointId")).put("status", 2);
			return null;
		}, XPG.get(35));
		service((u, b) -> {
			findAppoint(u, s(b, "applianceAppointId")).put("status", 1);
			return null;
		}, XPG.get(36));
		service((u, b) -> {
			Appliance d = appliance(u, s(b, "applianceId"));
			return d.t1 == null ? new ArrayList<Object>() : Arrays.asList(d.t1);
		}, XPG.get(37));
		service((u, b) -> {
			Appliance d = appliance(u, s(b, "applianceId"));
			d.t1 = map("applianceId", d.id, "time", s(b, "time"), "week", s(b, "week"), "repeat", s(b, "repeat"));
			return null;
		}, XPG.get(38), XPG.get(39));
		// the energy limit services (BusinessApi names them; no table holds them)
		service((u, b) -> {
			Appliance d = appliance(u, s(b, "applianceId"));
			if (!(b.get("limitValue").getAsDouble() > 0))
				throw new Fail(BAD_PARAM, "limitValue must be above 0");
			d.limit = map("limitValue", b.get("limitValue").getAsDouble(), "time", b.get("time").getAsInt(), "status", 1,
					"start", LocalDate.now().toString());
			return null;
		}, "/electricityLimit/startLimit");
		service((u, b) -> {
			appliance(u, s(b, "applianceId")).limit = null;
			return null;
		}, "/electricityLimit/stopLimit");
		service((u, b) -> {
			Appliance d = appliance(u, s(b, "applianceId"));
			return d.limit == null ? map("status", 0) : d.limit;
		}, "/electricityLimit/queryLimit");
		service((u, b) -> {
			Appliance d = appliance(u, s(b, "applianceId"));
			if (d.limit == null)
				throw new Fail(NOT_FOUND, "no energy limit set");
			if (models.containsKey(d.sn))
				readEnergy(d);
			long used = 0;
			for (Long v : d.energy.tailMap((String) d.limit.get("start")).values())
				used += v;
			double kwh = used / 100.0;
			return map("used", kwh, "limitValue", d.limit.get("limitValue"), "ratio", kwh / (Double) d.limit.get("limitValue"));
		}, "/electricityLimit/queryRatio");
	}

	// ---- helpers ----

	private Account create(String account, String sha, String nickname) {
		String key = account.toLowerCase();
		if (accounts.containsKey(key))
			throw new Fail(ACCOUNT_EXISTS, "account already registered");
		Account a = new Account();
		a.id = nextUserId++;
		if (account.contains("@"))
			a.email = account;
		else
			a.mobile = account;
		a.sha = sha;
		a.nickname = nickname != null ? nickname : account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
		a.registerTime = now();
		accounts.put(key, a);
		users.put(a.id, a);
		return a;
	}

	private Account find(String account) {
		Account a = accounts.get(account.toLowerCase());
		if (a == null)
			throw new Fail(NO_ACCOUNT, "account does not exist");
		return a;
	}

	private Account user(String id) {
		Account a = null;
		try {
			a = users.get(Long.parseLong(id));
		} catch (NumberFormatException e) {
			// not an id
		}
		if (a == null)
			throw new Fail(NO_ACCOUNT, "user does not exist");
		return a;
	}

	/** The password as the app sent it after decryption: its SHA-256 (SDK) or the plain text (XPG). */
	private void checkPassword(Account a, String password) {
		if (!a.sha.equals(password) && !a.sha.equals(crypto.encodeSHA(password)))
			throw new Fail(WRONG_PASSWORD, "password is wrong");
	}

	private void checkCode(String mobile, String code) {
		if (code == null || !code.equals(verifyCodes.get(mobile)))
			throw new Fail(VERIFY_FAILED, "verification code is wrong");
		verifyCodes.remove(mobile);
	}

	private void activationMail(final Account a) {
		send(a.email, "Welcome " + a.nickname + ", activate your account: " + link(() -> {
			a.active = true;
			return "Your account is activated.";
		}));
	}

	private void send(String to, String text) {
		outbox.computeIfAbsent(to.toLowerCase(), k -> new ArrayList<String>()).add(text);
	}

	private String link(Supplier<String> action) {
		String code = hex(16);
		links.put(code, action);
		return "http://127.0.0.1:" + getPort() + "/mail/" + code;
	}

	/** A new session: the data key travels as the access token, encrypted with the app key. */
	private Map<String, Object> login(Account a) {
		Session s = new Session();
		s.user = a;
		s.dataKey = hex(16);
		String sessionId = hex(16);
		sessions.put(sessionId, s);
		Map<String, Object> reply = info(a);
		reply.putAll(map("userId", a.id, "nickName", a.nickname, "sessionId", sessionId, "accessToken",
				crypto.eaesWithKey(s.dataKey, appKey)));
		Map<String, Object> latest = null;
		for (Map<String, Object> app : apps)
			if (latest == null || version(app) > version(latest))
				latest = app;
		if (latest != null)
			reply.put("versionCode", latest.get("versionCode"));
		return reply;
	}

	private Map<String, Object> info(Account a) {
		return map("id", a.id, "nickname", a.nickname, "mobile", a.mobile, "email", a.email, "sex", a.profile.get("sex"),
				"age", a.profile.get("age"), "address", a.profile.get("address"), "phone", a.profile.get("phone"),
				"profilePicUrl", a.pic, "registerTime", a.registerTime, "signature", a.profile.get("signature"));
	}

	private Map<String, Object> info(Appliance d, Session s) {
		Account o = d.owner;
		String bind = o == null ? "0" : o == s.user || d.guests.contains(s.user.id) ? "1" : "2";
		return map("id", d.id, "bindStatus", bind, "userId", o == null ? null : String.valueOf(o.id), "userType", "1",
				"userAccount", o == null ? null : o.email != null ? o.email : o.mobile, "userName", o == null ? null : o.nickname,
				"homegroupId", d.home, "homegroupNumber", d.home, "homegroupName", "", "homegroupCreateUserId", "",
				"sn", crypto.encodeAES(d.sn, s.dataKey), "name", d.name, "deviceNickName", d.name, "des", d.des, "type", d.type,
				"onlineStatus", online(d), "activeStatus", "1", "modelNumber", d.model, "wifiVersion", d.wifiVersion);
	}

	private String online(Appliance d) {
		return models.containsKey(d.sn) ? "1" : "0";
	}

	/** Binds the appliance of the encrypted SN field to the session's user. */
	private Appliance bind(Req r, String snField) {
		Account u = r.user();
		String sn = r.dec(snField);
		Appliance d = bySn.get(sn);
		if (d != null && d.owner != null && d.owner != u)
			throw new Fail(BOUND_BY_OTHER, "appliance is bound by another account");
		if (d == null)
			d = newAppliance(sn);
		d.owner = u;
		if (r.get("applianceType") != null)
			d.type = r.get("applianceType");
		if (r.get("modelNumber") != null)
			d.model = r.get("modelNumber");
		if (r.get("applianceDes") != null)
			d.des = r.get("applianceDes");
		if (r.get("homegroupId") != null)
			d.home = r.get("homegroupId");
		d.name = r.get("applianceName") != null ? r.get("applianceName") : d.name != null ? d.name : typeName(d.type);
		return d;
	}

	private Appliance newAppliance(String sn) {
		Appliance d = new Appliance();
		d.sn = sn;
		d.id = String.valueOf(nextApplianceId++);
		Byte t = modelTypes.get(sn);
		d.type = t == null ? null : Util.convertDeviceTypeToString(t);
		d.name = typeName(d.type);
		bySn.put(sn, d);
		byId.put(d.id, d);
		return d;
	}

	/** An appliance the user owns or has been given. */
	private Appliance appliance(Account u, String id) {
		Appliance d = id == null ? null : byId.get(id);
		if (d == null)
			throw new Fail(NO_APPLIANCE, "appliance does not exist");
		if (d.owner != u && !d.guests.contains(u.id))
			throw new Fail(NO_RIGHT, "appliance is not bound to this account");
		return d;
	}

	private Appliance owned(Account u, String id) {
		Appliance d = appliance(u, id);
		if (d.owner != u)
			throw new Fail(NO_RIGHT, "only the owner may do this");
		return d;
	}

	private void share(String applianceId, long guest, boolean byOwner) {
		Share s = new Share();
		s.applianceId = applianceId;
		s.guest = guest;
		s.byOwner = byOwner;
		pending.add(s);
	}

	private byte[] ask(Appliance d, byte[] frame) {
		Function<byte[], byte[]> model = models.get(d.sn);
		byte[] reply = model == null ? null : model.apply(frame);
		if (reply == null)
			throw new Fail(OFFLINE, "appliance is offline");
		return reply;
	}

	/** Whether the air conditioner counts energy (capability 0x03, asked once). */
	private boolean powerCal(Appliance d) {
		if (d.powerCal == null) {
			FactoryDataBody query = FactoryDataBody.createQueryB5Request(FactoryDataBody.TYPE_AC);
			byte[] reply = ask(d, query.toBytes());
			byte[] records = FactoryDataBody.b5Records(reply);
			if (FactoryDataBody.payload(reply)[1] == 1) {
				byte[] second = FactoryDataBody.b5Records(ask(d, query.toBytesSecond()));
				records = Arrays.copyOf(records, records.length + second.length);
				System.arraycopy(second, 0, records, records.length - second.length, second.length);
			}
			d.powerCal = false;
			for (int i = 0; i + 1 < records.length; i += 2)
				if (records[i] == FactoryDataBody.B5_POWERCAL)
					d.powerCal = records[i + 1] != 0;
		}
		return d.powerCal;
	}

	/** Reads the appliance's energy counter and books what it counted since the last reading on today. */
	private void readEnergy(Appliance d) {
		if (!models.containsKey(d.sn))
			return;
		byte[] reply = ask(d, FactoryDataBody.createQueryPowerRequest(true).toBytes());
		long c = ((C1Status) FactoryDataBody.cmdC1Request().toObject(reply)).power;
		String today = LocalDate.now().toString();
		if (d.counter != null && c < d.counter)
			d.energy.clear();
		long delta = d.counter == null || c < d.counter ? c : c - d.counter;
		d.counter = c;
		d.energy.merge(today, delta, Long::sum);
	}

	private Map<String, Object> appoint(Map<String, Object> a, JsonObject b) {
		a.put("switcher", b.get("switcher").getAsInt());
		a.put("time", s(b, "time"));
		a.put("week", s(b, "week"));
		a.put("repeat", b.get("repeat").getAsInt());
		a.put("status", b.get("status").getAsInt());
		return a;
	}

	private Map<String, Object> findAppoint(Account u, String id) {
		for (Appliance d : byId.values())
			if (d.owner == u || d.guests.contains(u.id))
				for (Map<String, Object> a : d.appoints)
					if (a.get("id").equals(id))
						return a;
		throw new Fail(NOT_FOUND, "no such appointment");
	}

	private static Map<String, Object> item(String name, int value, int min, int max) {
		return map("parameterName", name, "realValue", value, "minValue", min, "maxValue", max, "status",
				value >= min && value <= max ? 1 : 2);
	}

	private String typeName(String type) {
		for (Map<String, Object> t : types)
			if (String.valueOf(t.get("type")).equalsIgnoreCase(type))
				return (String) t.get("name");
		return type;
	}

	private static int version(Map<String, Object> app) {
		return Integer.parseInt((String) app.get("versionCode"));
	}

	private static String s(JsonObject b, String k) {
		JsonElement e = b.get(k);
		if (e == null || e.isJsonNull())
			throw new Fail(BAD_PARAM, "missing " + k);
		return e.getAsString();
	}

	private static String first(Req r, String... keys) {
		String k = firstKey(r, keys);
		if (k == null)
			throw new Fail(BAD_PARAM, "missing " + keys[0]);
		return r.get(k);
	}

	private static String firstKey(Req r, String... keys) {
		for (String k : keys)
			if (r.get(k) != null)
				return k;
		return null;
	}

	private static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
