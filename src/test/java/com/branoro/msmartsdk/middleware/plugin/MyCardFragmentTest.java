/*
 * Drives MyCardFragment inside a Robolectric FragmentActivity the way a card page's script would:
 * it hands bridge URLs to the web view's client and reads back the javascript: URL the fragment
 * loads in reply. setUp first registers an account and binds one air conditioner that is
 * configured and joined to the router, then logs in. It then writes a one-line index.html into a
 * temporary folder and attaches the fragment, whose event callback hands over the WebView that
 * every helper reads. The tests cover a device command with retries, a relayed cloud call, a
 * stored key/value pair, a timeout and an unknown command.
 */
package com.branoro.msmartsdk.middleware.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.branoro.msmartsdk.Sdk;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.plugin.MSmartJumpOtherPluginListener;
import com.branoro.stubs.ApplianceStandIn;
import com.branoro.stubs.ApplianceWifi;
import com.branoro.stubs.StandIns;
import com.example.mideaoem.data.FactoryDataBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MyCardFragmentTest {
	private static final String MAIL = "card@example.com", PASSWORD = "secret1";

	@Rule
	public TemporaryFolder cards = new TemporaryFolder();

	private StandIns standIns;
	private String applianceId;
	private ActivityController<FragmentActivity> host;
	/**
	 * Set only through the event callback in setUp, so it stays null until the fragment has built
	 * its web view; call and toPage depend on setUp's transaction having run.
	 */
	private WebView page;
	/**
	 * Paths the fragment passes to its jump listener. The tests only check that it stays empty,
	 * and the command loop prints it when it gives up.
	 */
	private final List<String> jumps = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		standIns = StandIns.start();
		standIns.cloud.addAccount(MAIL, PASSWORD, "card");
		ApplianceStandIn ac = standIns.addAppliance(FactoryDataBody.TYPE_AC, "000000P0000000Q1B88C29C9C4D50000");
		applianceId = standIns.cloud.bindAppliance(MAIL, ac.getSN(), "Unit");
		// The appliance takes the id the cloud assigned, turned into hex by Util.decToHexString,
		// and the router SSID that connectToRouter joins next.
		ac.setConfigured(Util.decToHexString(applianceId), ApplianceWifi.ROUTER_SSID);
		ApplianceWifi.connectToRouter(RuntimeEnvironment.getApplication(), ac);
		Sdk.login(MAIL, PASSWORD);

		// the README's example: a card page for the device, hosted in the caller's activity
		File dir = cards.newFolder("0xAC");
		FileWriter html = new FileWriter(new File(dir, "index.html"));
		html.write("<html><body><div id=\"state\"></div></body></html>");
		html.close();
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		MyCardFragment card = new MyCardFragment().newInstance(applianceId, dir.getPath(), "index.html", -1, false, "0x01",
				new MSmartJumpOtherPluginListener() {
					public void JumpOtherPlugin(String path) {
						jumps.add(path);
					}
				});
		card.setEventCallback(view -> page = view);
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commit();
		// executePendingTransactions runs the commit at once, so the fragment's view and web view
		// exist before the assertion below reads page.
		host.get().getSupportFragmentManager().executePendingTransactions();
		// The page is loaded as a file URL built from the folder path, a slash and the page name
		// given to newInstance.
		assertEquals("file://" + dir.getPath() + "/index.html", shadowOf(page).getLastLoadedUrl());
	}

	@After
	public void tearDown() {
		host.destroy();
		WifiConnectivityManager.getInstance().release();
		standIns.stop();
	}

	/** What the page's bridge does: it navigates to an iosbridge:// URL. */
	private boolean call(String url) {
		// Calls the client's override hook directly, so the result is whatever the fragment's
		// client reports for that URL; unknownBridgeCommandIsIgnored expects true.
		return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
	}

	private String toPage() {
		// Replies are read as the last loaded URL, so each check sees only the newest reply and
		// any earlier one is overwritten.
		return shadowOf(page).getLastLoadedUrl();
	}

	@Test
	public void cardCommandsTheDeviceRelaysCloudCallsAndStoresValues() throws Exception {
		// Renders the query frame's bytes as decimal numbers to fill the JSON array in
		// cmdParamers.
		String query = Util.bytesToDecString(FactoryDataBody.queryRequest(FactoryDataBody.TYPE_AC).toBytes(), true);
		String command = "iosbridge://startCmdProcess?{\"cammandId\":7,\"cmdParamers\":[" + query + "]}";
		call(command);
		// The fragment first answers at once with the command id, before any device reply arrives.
		assertEquals("javascript:mdSmartios.bridge.retObjcValue = 7", toPage());
		// offline (4056) until discovery or the cloud has it online: the page tries again
		for (int i = 0; !toPage().startsWith("javascript:mdSmartios.bridge.callbackFunction(7,"); i++) {
			// 3000 rounds of at least 20 ms cap the wait at about a minute.
			assertTrue("no reply " + jumps, i < 3000);
			// On every 50th round (i = 49, 99, ...) the command is sent again, as the page would
			// after an offline reply.
			if (i % 50 == 49) call(command);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The messageBody holds the answer frame's bytes; only its first byte, 170, is pinned
		// here.
		assertTrue(toPage(), toPage().startsWith("javascript:mdSmartios.bridge.callbackFunction(7,'{\"messageBody\":[170,"));

		call("iosbridge://requestDataTransmit?{\"cammandId\":\"8\",\"cmdParamers\":{\"queryStrings\":"
				+ "{\"serviceUrl\":\"/electricityLimit/queryLimit\"},\"transmitData\":{\"applianceId\":\"" + applianceId + "\"}}}");
		// await keeps idling the main looper, so the callback posted after the cloud answers gets
		// delivered.
		await(() -> toPage().startsWith("javascript:mdSmartios.bridge.setDataTransmit(8,"));
		assertTrue(toPage(), toPage().contains("\"errCode\":0") && toPage().contains("\"status\":0"));

		// setterVal stores mode=cool, and the getterVal right after it reads the value back as the
		// messageBody under command id 9.
		call("iosbridge://setterVal?{\"mode\":\"cool\"}");
		call("iosbridge://getterVal?{\"keyName\":\"mode\",\"cammandId\":9}");
		assertEquals("javascript:mdSmartios.bridge.callbackFunction(9,'{\"messageBody\":\"cool\"}')", toPage());
	}

	/** The device does not answer: after 10 s the page's command ends in a timeout. */
	@Test
	public void commandWithoutReplyTimesOutOnThePage() throws Exception {
		standIns.appliances.get(0).stop();
		// nor through the cloud (the SDK may send by WAN when the LAN link is not up yet)
		standIns.cloud.setAppliance(standIns.appliances.get(0).getSN(), FactoryDataBody.TYPE_AC, frame -> null);
		String query = Util.bytesToDecString(FactoryDataBody.queryRequest(FactoryDataBody.TYPE_AC).toBytes(), true);
		call("iosbridge://startCmdProcess?{\"cammandId\":11,\"cmdParamers\":[" + query + "]}");
		// idleFor advances the main looper's clock by MyCardFragment.TIMEOUT, so the timeout fires
		// without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyCardFragment.TIMEOUT));
		// On timeout the page gets an empty message body, errCode 1 and the text TimeOut under the
		// same command id 11.
		assertEquals("javascript:mdSmartios.bridge.callbackFunction(11,'{\"messageBody\":[],\"errCode\":1,\"errMessage\":\"TimeOut\"}')", toPage());
	}

	/** An unknown bridge command is swallowed: the web view stays, nothing reaches the page or the caller. */
	@Test
	public void unknownBridgeCommandIsIgnored() throws Exception {
		String before = toPage();
		// true means the client consumed the URL, so the web view does not navigate to it.
		assertTrue(call("iosbridge://noSuchCommand?{\"cammandId\":10}"));
		shadowOf(Looper.getMainLooper()).idle();
		// The last loaded URL is still the page itself, so no reply was written.
		assertEquals(before, toPage());
		assertTrue(jumps.isEmpty());
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// 60 s wall-clock deadline. Each round idles the main looper so posted replies run, then
		// sleeps 20 ms so the SDK's threads can progress.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
