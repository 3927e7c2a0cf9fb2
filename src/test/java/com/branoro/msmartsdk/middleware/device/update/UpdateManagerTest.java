package com.branoro.msmartsdk.middleware.device.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.Sdk;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApplianceWifi.PhoneWifi.class)
public class UpdateManagerTest {
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each entry pairs a code with the map's UpdateManager.MAP_KEY value. The list is written by
	 * the listener and read by awaitNote, both under the list's own lock.
	 */
	private final List<Object[]> notes = new ArrayList<Object[]>();
	private final MSmartStatusNotifyListener listener = new MSmartStatusNotifyListener() {
		public void onNotify(int code, Map<String, Object> map) {
			synchronized (notes) {
				notes.add(new Object[] { code, map.get(UpdateManager.MAP_KEY) });
			}
		}
	};
	private StandIns standIns;
	private ApplianceStandIn module;
	/**
	 * The firmware the cloud offers. Tests compare the module's stored firmware with it byte for
	 * byte.
	 */
	private final byte[] image = new byte[1300];

	@Before
	public void setUp() throws Exception {
		// Shadowed external storage is reported as mounted and rooted in a temporary folder that
		// JUnit deletes after each test, so no file carries over between tests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(sdcard.getRoot().toPath());
		// Each byte is i*31 truncated to a byte. For example, index 9 gives 279, which is stored
		// as 23.
		for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 31);
		standIns = StandIns.start();
		// The cloud offers version "2", while the module starts at version 1, as the
		// download-failure test asserts.
		standIns.cloud.offerWifiFirmware("2", "faster module", image);
		module = standIns.addAppliance(FactoryDataBody.TYPE_AC, "000000P0000000Q1B88C29C9F1A20000");
		ApplianceWifi.connectToRouter(app, module);
		// a joiner left by an earlier test class still works on that test's Wi-Fi: start afresh
		if (WifiConnectivityManager.getInstance() != null) WifiConnectivityManager.getInstance().release();
		standIns.cloud.addAccount("fw@example.com", "secret1", "fw");
		Sdk.login("fw@example.com", "secret1");
	}

	@After
	public void tearDown() {
		BroadcastManager.getInstance().stopScan();
		WifiConnectivityManager.getInstance().release();
		standIns.stop();
	}

	/** Joins the module's hotspot and asks its version (0x87): the steps before every upgrade. */
	private UpdateManager moduleFound() throws Exception {
		// connectAP must report 4096 before the version query is sent. The query, with an empty
		// version string, must report 4090 before the manager is returned.
		UpdateManager manager = new UpdateManager();
		manager.connectAP(module.getSSID(), listener);
		awaitNote(4096);
		manager.isDesignatedVersion("", listener);
		awaitNote(4090);
		return manager;
	}

	private DataUpdateVersion download(String url, HttpDownLoader.DownLoadListener downLoadListener) {
		DataUpdateVersion version = new DataUpdateVersion(2, "wifi");
		// The parent folder is created here, before downLoadFile runs, so the target path's
		// folders exist.
		version.mFileName = HttpDownLoader.createSDCardDir() + "/0/ota_appliances.bin";
		new File(version.mFileName).getParentFile().mkdirs();
		// The listener may be null, as the first test passes it.
		HttpDownLoader.downLoadFile(url, app, version, downLoadListener);
		return version;
	}

	/** The image the cloud's update check offers, downloaded from it, reaches the module. */
	@Test
	public void downloadedImageReachesTheModuleByTftp() throws Exception {
		Sdk r = new Sdk();
		// Asks with current version "1". r collects the callback's result, and await returns the
		// map holding the download "url".
		MSmartSDK.getInstance().getServerManager().checkWifiUpdate("1", r);
		DataUpdateVersion version = download((String) ((Map<?, ?>) r.await()).get("url"), null);
		// Checked straight after downLoadFile returns, without idling or waiting.
		assertTrue(version.isFinished());
		UpdateManager manager = moduleFound();
		manager.startUpdate(listener);
		// Expects 4095 after the start. It then polls until the module reports version 2, compares
		// the image, and waits for a 4093 note whose status value is 100.
		awaitNote(4095);
		await(() -> module.getFirmwareVersion() == 2);
		assertArrayEquals(image, module.getFirmware());
		awaitNote(4093, 100);
	}

	/** The module found but no longer answering: the upgrade command fails and says so. */
	@Test
	public void noReplyToTheUpgradeCommandIsAFailure() throws Exception {
		UpdateManager manager = moduleFound();
		// The module is stopped after it was found, so the upgrade command gets no reply and 4094
		// is expected.
		module.stop();
		manager.startUpdate(listener);
		awaitNote(4094);
		// the module never asks for the file: free the phone's TFTP port (bound right after 4092)
		awaitNote(4092);
		// The sleep gives the port binding that follows 4092 time to happen. The datagram then
		// goes to that port on loopback.
		Thread.sleep(200);
		byte[] junk = { 0, 9, 0 };
		new DatagramSocket().send(new DatagramPacket(junk, junk.length, InetAddress.getLoopbackAddress(), UpdateManager.TFTP_SERVER_PORT));
	}

	/** The download fails (its listener and the broadcast are told), so the module's read request finds no file: both failures reach the caller. */
	@Test
	public void failedDownloadLeavesNoFileForTheModule() throws Exception {
		final List<Intent> broadcasts = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter(HttpDownLoader.DOWNLOAD_ERROR));
		final List<DataUpdateVersion> told = new ArrayList<DataUpdateVersion>();
		DataUpdateVersion version = download("http://127.0.0.1:" + standIns.cloud.getPort() + "/files/missing.bin",
				new HttpDownLoader.DownLoadListener() {
					public void startDownload(long length) {
					}

					public void download(long length) {
					}

					public void finish(DataUpdateVersion finished) {
					}

					public void unmount() {
					}

					public void error(DataUpdateVersion failed) {
						told.add(failed);
					}
				});
		// Runs the main-thread callbacks, the broadcast and the listener, so each can be counted
		// exactly once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, broadcasts.size());
		assertEquals(1, told.size());
		// A failed download leaves the complete length at -1.
		assertEquals(-1, version.mCompleteLength);
		UpdateManager manager = moduleFound();
		manager.startUpdate(listener);
		// The 4094 note carries the message text as its status value, and the module's firmware
		// stays at version 1.
		assertEquals("升级文件未找到", awaitNote(4094)[1]);
		assertEquals(1, module.getFirmwareVersion());
	}

	private Object[] awaitNote(int code) throws Exception {
		return awaitNote(code, null);
	}

	/** The first notification with this code (and status, unless null), once it came. */
	private Object[] awaitNote(int code, Object status) throws Exception {
		// A one-element array lets the lambda store its match, since captured locals must be
		// effectively final.
		final Object[][] found = new Object[1][];
		await(() -> {
			synchronized (notes) {
				for (Object[] n : notes)
					if (found[0] == null && n[0].equals(code) && (status == null || status.equals(n[1]))) found[0] = n;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// The deadline is 60 s. Each failed check asserts it has not passed, runs pending
		// main-thread work on this test thread, and sleeps 20 ms.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
