/*
 * Walks the user manager through account flows against the CloudServer. These are phone
 * registration with a verification code, several kinds of login, password resets by phone and by
 * e-mail, a change of phone number, update queries and error codes. Verification codes are read
 * from the texts the cloud recorded for a number. The e-mail reset is completed by opening the
 * link in the recorded mail. All calls report into the single Sdk holder r, so each one is awaited
 * before the next.
 */
package com.branoro.msmartsdk.middleware.user.user;

import static org.junit.Assert.*;

import com.branoro.msmartsdk.Sdk;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.user.MSmartUserManager;
import com.branoro.stubs.CloudServer;
import com.branoro.stubs.StandIns;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MSmartUserUserManagerImplTest {
	/**
	 * The account is registered under MOBILE and later moved to NEW_MOBILE.
	 */
	private static final String MOBILE = "13800000001", NEW_MOBILE = "13800000002";
	private StandIns standIns;
	private CloudServer cloud;
	private MSmartUserManager users;
	private final Sdk r = new Sdk();

	@Before
	public void setUp() throws Exception {
		standIns = StandIns.start();
		cloud = standIns.cloud;
		users = MSmartSDK.getInstance().getUserManager();
	}

	@After
	public void tearDown() {
		Sdk.stop(standIns);
	}

	/**
	 * Requests a code and returns the last six characters of the newest text recorded for that
	 * number, so the code must come at the end of the message.
	 */
	private String code(String mobile) throws Exception {
		users.getVerifyCodeWithPhoneNum(mobile, "1", r);
		assertEquals("ok", r.await());
		List<String> texts = cloud.messagesTo(mobile);
		String text = texts.get(texts.size() - 1);
		return text.substring(text.length() - 6);
	}

	/** Register by phone with a code, sign in with a push token, reset by phone and by e-mail, change the number. */
	@Test
	public void phoneAccountFromRegistrationToANewNumber() throws Exception {
		users.registerWithPhoneNum(MOBILE, "secret1", code(MOBILE), "Ann", r);
		assertEquals("ok", r.await());
		users.loginWithAccountAndPushToken(MOBILE, "secret1", "push-1", r);
		assertEquals("ok", r.await());
		// A user id other than "0" shows that the login stored a user.
		assertNotEquals("0", users.getUserId());

		// A fresh code is requested for the reset; every later login uses secret2.
		users.resetPhonePwd(MOBILE, code(MOBILE), "secret2", r);
		assertEquals("ok", r.await());
		Sdk.login(MOBILE, "secret2");
		// The code is requested for the new number, and the change also needs the current
		// password.
		users.modifyUserMobile("secret2", NEW_MOBILE, code(NEW_MOBILE), r);
		assertEquals("ok", r.await());
		// Login then succeeds with the new number.
		Sdk.login(NEW_MOBILE, "secret2");
		users.updateUserSession(r);
		assertEquals("ok", r.await());

		cloud.addAccount("bob@example.com", "secret1", "Bob");
		users.resetEmailPwd("bob@example.com", r);
		assertEquals("ok", r.await());
		String mail = cloud.messagesTo("bob@example.com").get(0);
		// The link starts at the first "http" in the mail. Opening it gives a page whose last word
		// is used as the new password.
		String page = cloud.open(mail.substring(mail.indexOf("http")));
		Sdk.login("bob@example.com", page.substring(page.lastIndexOf(' ') + 1));
	}

	/**
	 * App info and vendor-account logins check the password; the sign-in services answer with the user they
	 * made; update information lists what is offered.
	 */
	@Test
	public void otherLoginsAndUpdateInformation() throws Exception {
		cloud.addAccount("carl@example.com", "secret1", "Carl");
		Map<String, String> appInfo = new HashMap<String, String>();
		appInfo.put("appVersion", "1.0");
		// The app-info login and the account login below both fail with WRONG_PASSWORD when given
		// a wrong password.
		users.loginWithAccountAndAppInfo("carl@example.com", "ids-1", "wrong1", appInfo, r);
		assertEquals((Object) CloudServer.WRONG_PASSWORD, r.await());
		users.loginWithMideaAccount("carl@example.com", "1", null, "wrong1", r);
		assertEquals((Object) CloudServer.WRONG_PASSWORD, r.await());
		users.loginWithAccountAndAppInfo("carl@example.com", "ids-1", "secret1", appInfo, r);
		assertEquals("carl@example.com", ((Map<?, ?>) r.await()).get("userEmail"));
		// The two social sign-ins answer with a user whose nickname is the open id passed in.
		users.loginQQ("qq-open-id", "qq-token", null, null, r);
		assertEquals("qq-open-id", ((Map<?, ?>) r.await()).get("userNickName"));
		users.loginWeChat("wx-open-id", "wx-token", null, null, r);
		assertEquals("wx-open-id", ((Map<?, ?>) r.await()).get("userNickName"));

		cloud.offerApp("1", 20, "2.0", "faster");
		cloud.offerPlugin("card.ac", 3, "AC card");
		users.queryAppUpdateInfo("1", "1.0", r);
		// versionCode comes back as the string "20", although it was offered as the number 20.
		assertEquals("20", ((List<Map<String, Object>>) r.await()).get(0).get("versionCode"));
		users.queryThirdPluginUpdateInfo("1.0", r);
		// One plugin offered, one entry listed.
		assertEquals(1, ((List<?>) r.await()).size());
		users.getAppInfo("1", "20", "1.0", "vendor", "android", r);
		assertEquals("2.0", ((Map<?, ?>) r.await()).get("versionName"));
	}

	/** A wrong code and a missing session come back as the server's errors; a bad number never leaves. */
	@Test
	public void errors() throws Exception {
		code(MOBILE);
		// "000000x" is not the code that was sent, so the server answers VERIFY_FAILED.
		users.registerWithPhoneNum(MOBILE, "secret1", "000000x", null, r);
		assertEquals((Object) CloudServer.VERIFY_FAILED, r.await());
		// With no login there is no session, so the change fails with SESSION_INVALID.
		users.modifyUserMobile("secret1", NEW_MOBILE, "123456", r);
		assertEquals((Object) CloudServer.SESSION_INVALID, r.await());
		users.getVerifyCodeWithPhoneNum("no-number", "1", r);
		// Input that is not a phone number completes with 1002.
		assertEquals((Object) 1002, r.await());
	}
}
