/*
 * Stand-in for one appliance on the LAN (air conditioner 0xAC, dehumidifier 0xA1 or humidifier
 * 0xFD) with its Wi-Fi module, for runs and tests; the real device can't be had. It speaks the
 * SDK's own LAN frames (MessageManager, DataBody*): discovery on UDP (one socket on 127.0.0.1 shared
 * by every stand-in of the process), and on its own TCP port the configuration messages, heartbeats,
 * the module's firmware messages and app frames in 0x20. App frames are answered from the
 * appliance's state through the app's own codec (FactoryDataBody and its beans); answer() is the
 * same model for the cloud stand-in's transparent send.
 */
package com.branoro.stubs;

import com.branoro.api.command.B0Status;
import com.branoro.api.command.B1Status;
import com.branoro.api.command.C1Status;
import com.branoro.msmartsdk.common.datas.DataBodyAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigureDeviceRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigureDeviceResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetLanWifiFirmwareUpgradeResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareVersionResponse;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.datas.IDataHeaderAppliances;
import com.branoro.msmartsdk.common.utils.MessageManager;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.device.update.TftpReceiver;
import com.branoro.msmartsdk.middleware.device.update.UpdateManager;
import com.example.mideaoem.bean.DeviceBean;
import com.example.mideaoem.data.DeviceStatus;
import com.example.mideaoem.data.FactoryDataBody;
import com.example.mideaoem.data.dehumidificator.DeHumidification;
import com.example.mideaoem.data.humidification.Humidification;
import com.example.mideaoem.model.CmdB5;
import com.example.mideaoem.model.DeHumiFunctions;
import com.example.mideaoem.model.HumiFunctions;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class ApplianceStandIn {
	private static final String UNASSIGNED_ID = "000000000000";
	/** The module's power draw, 0.01 kWh every 36 s switched on (1 kW). */
	private static final long ENERGY_UNIT_MS = 36000;

	private static DatagramSocket discovery;
	private static final List<ApplianceStandIn> running = new CopyOnWriteArrayList<ApplianceStandIn>();

	private final byte type;
	private final String sn;
	private final String ssid;
	private short subType = 0;
	private byte protocol = 3;
	private volatile String deviceId = UNASSIGNED_ID;
	private int configureType = 0;

	private DeviceBean status;
	private DeviceBean capabilities;
	private boolean noWindFeel;
	private int power;
	private long powerSince;
	private byte firmwareVersion = 1;
	private byte[] firmware;

	private String routerSsid;
	private String routerPassword;
	private String randomCode = "";
	private boolean stationMode;
	private BiConsumer<String, String> randomCodeListener;

	private ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

	/** type: FactoryDataBody.TYPE_AC, TYPE_DEHUMI or TYPE_HUMI; the SSID is the one Util derives from the SN. */
	public ApplianceStandIn(byte type, String sn) {
		this.type = type;
		this.sn = sn;
		this.ssid = Util.getSSIDFromSN(sn, type);
		if (type == FactoryDataBody.TYPE_DEHUMI) {
			DeHumidification s = new DeHumidification();
			s.humidity = 65;
			status = s;
			DeHumiFunctions f = new DeHumiFunctions();
			f.MotorType = 4;
			f.AutoDehumi = true;
			capabilities = f;
		} else if (type == FactoryDataBody.TYPE_HUMI) {
			Humidification s = new Humidification();
			s.humidity = 35;
			status = s;
			HumiFunctions f = new HumiFunctions();
			f.setAsDefault();
			capabilities = f;
		} else {
			DeviceStatus s = new DeviceStatus();
			s.indoorTemp = 28;
			status = s;
			CmdB5 f = new CmdB5();
			f.toAllEnable();
			f.unitChangeable = true;
			f.powerCal = true;
			f.selfcheck = true;
			capabilities = f;
		}
		powerSince = System.currentTimeMillis();
	}

	public String getSN() {
		return sn;
	}

	public String getSSID() {
		return ssid;
	}

	/**
	 * The text of the appliance's QR label, as the SDK's getSSIDFromQRCode reads it: a 22-character
	 * code names an air conditioner's hotspot (a fixed prefix and the code's last four characters) and
	 * so reaches an air conditioner only (here the 22 SN characters before the last four); a
	 * 109-character link names any hotspot in its last 13 characters, its cd= value the SN (a
	 * 32-character SN, as the stand-ins' are).
	 */
	public String getQRText() {
		if (type == FactoryDataBody.TYPE_AC)
			return sn.substring(sn.length() - 26, sn.length() - 4);
		return "http://qrcode.appliance.example/index.html?v=1&type=" + ssid.substring(6, 8) + "&cd=" + sn + "&ssid=" + ssid;
	}

	public byte getType() {
		return type;
	}

	/** The LAN id, 12 hex characters; "000000000000" until configuration assigns one. */
	public String getDeviceId() {
		return deviceId;
	}

	public void setSubType(short subType) {
		this.subType = subType;
	}

	public void setProtocol(byte protocol) {
		this.protocol = protocol;
	}

	/** The configure type its discovery reply announces: 0/1 the "FG" flow, 2 the soft-AP random code flow. */
	public void setConfigureType(int configureType) {
		this.configureType = configureType;
	}

	/** Starts it already on the router with this LAN id (hex), as after a configuration. */
	public void setConfigured(String hexDeviceId, String routerSsid) {
		this.deviceId = hexDeviceId;
		this.routerSsid = routerSsid;
		this.stationMode = true;
	}

	public boolean isStationMode() {
		return stationMode;
	}

	public String getRouterSsid() {
		return routerSsid;
	}

	public String getRouterPassword() {
		return routerPassword;
	}

	public String getRandomCode() {
		return randomCode;
	}

	/** Told (sn, random code) when a 0x70 configuration arrives; the cloud stand-in's reportRandomCode. */
	public void setRandomCodeListener(BiConsumer<String, String> listener) {
		this.randomCodeListener = listener;
	}

	/** The state bean: DeviceStatus, DeHumidification or Humidification. */
	public synchronized DeviceBean getStatus() {
		return status;
	}

	/** The capability bean: CmdB5, DeHumiFunctions or HumiFunctions. */
	public DeviceBean getCapabilities() {
		return capabilities;
	}

	/** The energy counter, 0.01 kWh. */
	public synchronized int getPower() {
		accrue();
		return power;
	}

	public synchronized void setPower(int power) {
		accrue();
		this.power = power;
	}

	public byte getFirmwareVersion() {
		return firmwareVersion;
	}

	/** The last image pulled from the phone, null before any upgrade. */
	public byte[] getFirmware() {
		return firmware;
	}

	/** Listens on 127.0.0.1: TCP on a free port, discovery on the shared UDP port. */
	public synchronized void start() throws IOException {
		server = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
		final ServerSocket s = server;
		daemon("appliance tcp " + sn, new Runnable() {
			@Override
			public void run() {
				while (!s.isClosed()) {
					try {
						final Socket client = s.accept();
						clients.add(client);
						daemon("appliance client " + sn, new Runnable() {
							@Override
							public void run() {
								serve(client);
							}
						});
					} catch (IOException e) {
						// closed
					}
				}
			}
		});
		startDiscovery(this);
	}

	public synchronized void stop() {
		running.remove(this);
		stopDiscoveryWhenIdle();
		try {
			if (server != null) server.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Socket client : clients) {
			try {
				client.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		clients.clear();
	}

	public int getTcpPort() {
		return server.getLocalPort();
	}

	/** The UDP port the discovery target (BroadcastManager.setBroadcastAddress) points at. */
	public static synchronized int getUdpPort() {
		return discovery == null ? 0 : discovery.getLocalPort();
	}

	private static synchronized void startDiscovery(ApplianceStandIn appliance) throws IOException {
		running.add(appliance);
		if (discovery != null) return;
		final DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		discovery = socket;
		daemon("appliance discovery", new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[IDataHeaderAppliances.MAX_MESSAGE_LENGTH];
				while (!socket.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						socket.receive(packet);
						DataMessageAppliances request = new MessageManager().fromBytes(Arrays.copyOf(buffer, packet.getLength()));
						if (request == null || request.mMessageType != 0x0092) continue;
						for (ApplianceStandIn a : running) {
							byte[] reply = a.discoveryReply(request);
							socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
						}
					} catch (IOException e) {
						// closed
					}
				}
			}
		});
	}

	private static synchronized void stopDiscoveryWhenIdle() {
		if (running.isEmpty() && discovery != null) {
			discovery.close();
			discovery = null;
		}
	}

	private byte[] discoveryReply(DataMessageAppliances request) {
		DataBodyNetLanBroadcastResponse body = new DataBodyNetLanBroadcastResponse();
		body.mDeviceIP = "127.0.0.1";
		body.mDevicePort = getTcpPort();
		body.mDeviceSN = sn;
		body.mSSID = ssid;
		body.mSubType = subType & 0xFFFF;
		body.mProtocolVersion = protocol;
		body.mUdpVersion = configureType;
		body.mMAC = Util.hexStringToBytes(sn.length() >= 12 ? sn.substring(sn.length() - 12) : UNASSIGNED_ID);
		body.mRandomCode = randomCode;
		return frame(request, body);
	}

	/** One reply frame: this appliance's header, the request's message id. */
	private byte[] frame(DataMessageAppliances request, DataBodyAppliances body) {
		DataMessageAppliances reply = new DataMessageAppliances(type, deviceId, protocol, subType,
				(short) (0x8000 | request.mMessageType));
		reply.mMessageId = request.mMessageId;
		return new MessageManager().toBytes(reply.setDataBody(body), true);
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			byte[] head = new byte[IDataHeaderAppliances.OFFSET_TYPE];
			while (true) {
				in.readFully(head);
				int length = MessageManager.GetMessageLength(head) & 0xFFFF;
				if (MessageManager.GetMessageHeader(Arrays.copyOf(head, IDataHeaderAppliances.HEADER_LENGTH)) != 0) {
					break;
				}
				byte[] data = Arrays.copyOf(head, length);
				in.readFully(data, head.length, length - head.length);
				DataMessageAppliances request = new MessageManager().fromBytes(data);
				if (request == null) continue;
				byte[] reply = handle(request, client.getInetAddress());
				if (reply != null) {
					synchronized (out) {
						out.write(reply);
						out.flush();
					}
				}
			}
		} catch (IOException e) {
			// the phone closed the connection
		} finally {
			clients.remove(client);
			try {
				client.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private byte[] handle(DataMessageAppliances request, InetAddress phone) {
		switch (request.mMessageType & 0xFFFF) {
		case 0x007B:
			return frame(request, new DataBodyNetAppliances());
		case 0x0043:
			deviceId = ((DataBodyNetAssignDevIDRequest) request.mDataBody).mDeviceID;
			return frame(request, new DataBodyNetAppliances());
		case 0x0068: {
			DataBodyNetConfigWifiRequest wifi = (DataBodyNetConfigWifiRequest) request.mDataBody;
			routerSsid = wifi.ssidContent;
			routerPassword = wifi.passwordContent;
			return frame(request, new DataBodyNetConfigWifiResponse());
		}
		case 0x0081: {
			DataBodyNetSwitchWifiModeResponse body = new DataBodyNetSwitchWifiModeResponse();
			body.mode = ((DataBodyNetSwitchWifiModeRequest) request.mDataBody).mode;
			stationMode = body.mode == 2;
			return frame(request, body);
		}
		case 0x0070: {
			DataBodyNetConfigureDeviceRequest config = (DataBodyNetConfigureDeviceRequest) request.mDataBody;
			routerSsid = config.mSSID;
			routerPassword = config.mPassword;
			randomCode = config.mRandomCode == null ? "" : new String(config.mRandomCode, StandardCharsets.US_ASCII);
			if (randomCodeListener != null) randomCodeListener.accept(sn, randomCode);
			stationMode = true;
			return frame(request, new DataBodyNetConfigureDeviceResponse());
		}
		case 0x0087: {
			DataBodyNetWifiFirmwareVersionResponse body = new DataBodyNetWifiFirmwareVersionResponse();
			body.mFunctionCode = 1;
			body.mHardwareAndProtocol = (short) (0x0100 | protocol);
			body.mWeeks = 20;
			body.mYear = 26;
			body.mVersion = firmwareVersion;
			return frame(request, body);
		}
		case 0x0088:
			pullFirmware(phone);
			return frame(request, new DataBodyNetLanWifiFirmwareUpgradeResponse());
		case 0x0020:
			if (request.mDataBody instanceof DataBodyDevGetInformationRequest) {
				DataBodyDevGetInformationResponse body = new DataBodyDevGetInformationResponse();
				body.mDeviceSubType = subType;
				return frame(request, body);
			}
			byte[] answer = answer(((DataBodyNetAppliances) request.mDataBody).getData());
			return answer == null ? null : frame(request, new DataBodyNetAppliances(answer));
		default:
			return null;
		}
	}

	/**
	 * The appliance: an app frame (0xAA) in, its reply frame out; null for a frame that is not valid
	 * or not for this appliance. Set commands change the state, queries read it.
	 */
	public synchronized byte[] answer(byte[] f) {
		if (!FactoryDataBody.isValid(f) || f[2] != type) return null;
		byte[] p = FactoryDataBody.payload(f);
		FactoryDataBody reply;
		DeviceBean bean;
		switch (f[10]) {
		case 0x40:
			applySet(f);
			reply = FactoryDataBody.cmdResponse(type, 2);
			bean = status;
			break;
		case 0x41:
			if (p.length == 0 || p[0] == FactoryDataBody.QUERY_STATUS) {
				reply = FactoryDataBody.cmdResponse(type, 2);
				bean = status;
			} else {
				accrue();
				if (p[0] == FactoryDataBody.CLEAR_POWER) power = 0;
				reply = FactoryDataBody.cmdC1Request();
				C1Status c1 = new C1Status();
				c1.power = power;
				bean = c1;
			}
			break;
		case (byte) 0xB0:
			noWindFeel = p.length > 0 && p[0] != 0;
			reply = FactoryDataBody.createQueryB0Request(noWindFeel ? 1 : 0);
			B0Status b0 = new B0Status();
			b0.hasNoWindFeel = noWindFeel;
			bean = b0;
			break;
		case (byte) 0xB1:
			reply = FactoryDataBody.createQueryB1Request();
			B1Status b1 = new B1Status();
			b1.hasNoWindFeel = noWindFeel;
			bean = b1;
			break;
		case (byte) 0xB5:
			reply = FactoryDataBody.createQueryB5Request(type);
			bean = capabilities;
			break;
		default:
			return null;
		}
		reply.deviceType = type;
		reply.msgType = f[9];
		reply.updateProtocol(protocol);
		reply.setDataBodyStatus(bean);
		return f[10] == (byte) 0xB5 && p.length > 0 && p[0] == 2 ? reply.toBytesSecond() : reply.toBytes();
	}

	/** Takes the settable fields of a 0x40 command; what only the appliance measures stays. */
	private void applySet(byte[] f) {
		accrue();
		DeviceBean set = FactoryDataBody.cmdResponse(type, 2).toObject(f);
		if (status instanceof DeviceStatus) {
			DeviceStatus s = (DeviceStatus) set;
			s.protocol = protocol;
			s.indoorTemp = ((DeviceStatus) status).indoorTemp;
		} else if (status instanceof DeHumidification) {
			DeHumidification s = (DeHumidification) set;
			DeHumidification old = (DeHumidification) status;
			s.humidity = old.humidity;
			s.tankShow = old.tankShow;
			s.filterShow = old.filterShow;
		} else {
			Humidification s = (Humidification) set;
			Humidification old = (Humidification) status;
			s.humidity = old.humidity;
			s.tankShow = old.tankShow;
		}
		status = set;
	}

	private boolean isOn() {
		if (status instanceof DeviceStatus) return ((DeviceStatus) status).powerStatus != 0;
		if (status instanceof DeHumidification) return ((DeHumidification) status).powerMode != 0;
		return ((Humidification) status).powerMode != 0;
	}

	/** Adds the energy used since the last look while switched on. */
	private synchronized void accrue() {
		long now = System.currentTimeMillis();
		long units = (now - powerSince) / ENERGY_UNIT_MS;
		if (!isOn()) {
			powerSince = now;
		} else if (units > 0) {
			power += (int) units;
			powerSince += units * ENERGY_UNIT_MS;
		}
	}

	/**
	 * After the upgrade command the module fetches ota_appliances.bin from the phone's TFTP server
	 * (read request, octet mode) and runs it as its new version.
	 */
	private void pullFirmware(final InetAddress phone) {
		daemon("appliance tftp " + sn, new Runnable() {
			@Override
			public void run() {
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					socket.setSoTimeout(1000);
					ByteArrayOutputStream name = new ByteArrayOutputStream();
					name.write(new byte[] { 0, 1 });
					name.write("ota_appliances.bin".getBytes(StandardCharsets.US_ASCII));
					name.write(0);
					name.write("octet".getBytes(StandardCharsets.US_ASCII));
					name.write(0);
					byte[] rrq = name.toByteArray();
					byte[] buffer = new byte[4 + 512];
					DatagramPacket first = new DatagramPacket(buffer, buffer.length);
					for (int tries = 0; ; tries++) {
						socket.send(new DatagramPacket(rrq, rrq.length, phone, UpdateManager.TFTP_SERVER_PORT));
						try {
							socket.receive(first);
							break;
						} catch (SocketTimeoutException e) {
							if (tries >= 10) return;
						}
					}
					if (first.getLength() < 4 || buffer[1] != 3 || buffer[3] != 1) return;
					ByteArrayOutputStream image = new ByteArrayOutputStream();
					int length = first.getLength() - 4;
					image.write(buffer, 4, length);
					byte[] ack = { 0, 4, 0, 1 };
					socket.send(new DatagramPacket(ack, ack.length, first.getAddress(), first.getPort()));
					if (length == 512) {
						new TftpReceiver(first.getAddress(), first.getPort(), new DataOutputStream(image), socket, 2).receive();
					}
					firmware = image.toByteArray();
					// The image is only kept and the version raised by one; nothing in it is
					// checked or run, unlike a module that installs the firmware it fetched.
					firmwareVersion++;
				} catch (IOException e) {
					// the transfer failed; the version stays
				} finally {
					if (socket != null) socket.close();
				}
			}
		});
	}

	private static void daemon(String name, Runnable run) {
		Thread thread = new Thread(run, name);
		thread.setDaemon(true);
		thread.start();
	}
}
