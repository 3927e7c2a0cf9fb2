/*
 * Starts the stand-ins of this setup on 127.0.0.1 for the start command and the job tests, and points
 * the app's settings at them: the SDK's server (MSmartSDK.setServerAddress), the XPG base URL
 * (BaseAPI.setServerUrl) and the discovery target (BroadcastManager.setBroadcastAddress).
 */
package com.branoro.stubs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.MyApplication;
import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.example.mideaoem.api.BaseAPI;
import com.example.mideaoem.api.shareperference.MSharePerference;
import com.example.mideaoem.data.FactoryDataBody;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StandIns {
	public static final String AC_SN = "000000P0000000Q1B88C29C963BC0000";
	public static final String DEHUMIDIFIER_SN = "000000P0000000Q1A1C29C9A1DE10000";
	public static final String HUMIDIFIER_SN = "000000P0000000Q1FDC29C9FD4E50000";

	public final CloudServer cloud;
	public final List<ApplianceStandIn> appliances = new ArrayList<ApplianceStandIn>();

	private StandIns(CloudServer cloud) {
		this.cloud = cloud;
	}

	/**
	 * The cloud stand-in on a free port, with the SDK's and XPG's server settings pointed at it. The
	 * host's media player is told the media's info (Robolectric refuses a data source it doesn't know),
	 * so the screens' beep sounds play.
	 */
	public static StandIns start() throws IOException {
		forgetEarlierApplications();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		CloudServer cloud = new CloudServer(MyApplication.APPKEY).start(0);
		MSmartSDK.getInstance().setServerAddress("127.0.0.1", cloud.getPort());
		BaseAPI.setServerUrl(cloud.getUrl());
		return new StandIns(cloud);
	}

	/** start(), an air conditioner, a dehumidifier and a humidifier, and the phone's Wi-Fi on the router (Robolectric). */
	public static StandIns startWithAppliances() throws IOException {
		StandIns s = start();
		s.addAppliance(FactoryDataBody.TYPE_AC, AC_SN);
		s.addAppliance(FactoryDataBody.TYPE_DEHUMI, DEHUMIDIFIER_SN);
		s.addAppliance(FactoryDataBody.TYPE_HUMI, HUMIDIFIER_SN);
		ApplianceWifi.connectToRouter(RuntimeEnvironment.getApplication(),
				s.appliances.toArray(new ApplianceStandIn[0]));
		return s;
	}

	/** An appliance stand-in, started, known to the cloud (online, WAN control, random codes) and discoverable. */
	public ApplianceStandIn addAppliance(byte type, String sn) throws IOException {
		final ApplianceStandIn appliance = new ApplianceStandIn(type, sn);
		appliance.start();
		appliance.setRandomCodeListener(cloud::reportRandomCode);
		cloud.setAppliance(sn, type, appliance::answer);
		BroadcastManager.setBroadcastAddress("127.0.0.1", ApplianceStandIn.getUdpPort());
		appliances.add(appliance);
		return appliance;
	}

	/** Ends the app's work against the stand-ins (see endSdk), then stops them. */
	public void stop() {
		endSdk();
		for (ApplianceStandIn appliance : appliances) {
			cloud.setAppliance(appliance.getSN(), appliance.getType(), null);
			appliance.stop();
		}
		cloud.stop();
	}

	/**
	 * All tests run in one JVM, each with a new Application, while the app's statics live on. Ends what
	 * a login started, as logout and leaving the app do: the device channels and their discovery
	 * listener (transport release), the discovery rounds; drops the Wi-Fi and TCP singletons and the
	 * capability cache (each keeps the Application it was made with) and the list of screens.
	 */
	private static void endSdk() {
		((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).release();
		BroadcastManager.getInstance().stopScan();
		forgetEarlierApplications();
		MyApplication.activityList.clear();
	}

	/**
	 * What an earlier test's application may have left (also a test that never called stop()): the
	 * singletons bound to that application, and its managers still subscribed to the event bus (a
	 * fresh bus; nothing of this test has subscribed yet when start() runs).
	 */
	private static void forgetEarlierApplications() {
		if (WifiConnectivityManager.getInstance() != null)
			WifiConnectivityManager.getInstance().release();
		if (TcpManager.getInstance() != null)
			TcpManager.getInstance().release();
		ReflectionHelpers.setStaticField(MSharePerference.class, "instance", null);
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
	}

	/** The texts the activity shows, one line each; an edit field as [text] or [hint]. */
	public static List<String> screen(Activity activity) {
		List<String> lines = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), lines);
		return lines;
	}

	private static void collect(View v, List<String> lines) {
		if (!v.isShown())
			return;
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			lines.add("[" + (e.getText().length() > 0 ? e.getText() : e.getHint() == null ? "" : e.getHint()) + "]");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			lines.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), lines);
	}
}
