/*
 * Round-trips the app's appliance frames through FactoryDataBody with no device: a bean is set on
 * a body, toBytes builds the frame, and toObject or a bean's own parser reads it back. The tests
 * check byte 2 for the device type (0xAC, 0xA1 or 0xFD), byte 8 for the protocol, byte 9 for the
 * message type and byte 10 for the command. The int forms of cmdRequest, cmdResponse and
 * queryRequest choose the appliance by index: 0 is the air conditioner, 1 the dehumidifier and 2
 * the humidifier.
 */
package com.example.mideaoem.data;

import static org.junit.Assert.*;

import com.branoro.api.command.B0Status;
import com.branoro.api.command.B1Status;
import com.branoro.api.command.C1Status;
import com.example.mideaoem.api.funcs.AirConditionerFuncs;
import com.example.mideaoem.data.dehumidificator.DeHumidification;
import com.example.mideaoem.data.humidification.Humidification;
import com.example.mideaoem.data.humidification.IDataBodyHumiStatus;
import com.example.mideaoem.model.CmdB5;
import com.example.mideaoem.model.DeHumiFunctions;
import com.example.mideaoem.model.HumiFunctions;
import com.google.gson.Gson;

import org.junit.Test;

public class FactoryDataBodyTest {

	/** FunctionActivity.setEightHeat: 0x40 built from a state, read back as the appliance does. */
	@Test
	public void acSetCommandRoundTrip() {
		DeviceStatus set = new DeviceStatus();
		set.Eight_Hot = 1;
		set.mode = 4;
		set.setTemperature = 17;
		set.ptcAssis = 1;
		FactoryDataBody old = FactoryDataBody.createFactoryDataBody(0x40);
		old.updateProtocol((byte) 3);
		old.setDataBodyStatus(set);
		// The beep flag sits in the second-to-last byte: toBytes(false) writes 0 there and plain
		// toBytes() writes 1, which is why the two asserts below read the same index.
		byte[] order = ((DataBodyDevOld) old).toBytes(false);

		assertTrue(FactoryDataBody.isValid(order));
		assertEquals((byte) 0xAC, order[2]);
		assertEquals(3, order[8]);
		assertEquals(FactoryDataBody.MSG_CONTROL, order[9]);
		assertEquals(0x40, order[10]);
		assertEquals(0, order[order.length - 2]); // no beep
		assertEquals(1, old.toBytes()[order.length - 2]);
		// cmdRequest(0) parses the frame back into a DeviceStatus; fanSpeed was never set on it,
		// yet it reads back as 102.
		DeviceStatus got = (DeviceStatus) FactoryDataBody.cmdRequest(0).toObject(order);
		assertEquals(3, got.protocol);
		assertEquals(4, got.mode);
		assertEquals(17, got.setTemperature);
		assertEquals(1, got.Eight_Hot);
		assertEquals(1, got.ptcAssis);
		assertEquals(102, got.fanSpeed);

		// Changing byte 12 after building makes isValid fail, so isValid checks the bytes against
		// a value that toBytes computed over them, not just the header.
		order[12]++;
		assertFalse(FactoryDataBody.isValid(order));
	}

	/** The dehumidifier and humidifier screens: set command, then the status reply the screens accept (0xC8). */
	@Test
	public void dehumiAndHumiCommandsAndStatusReplies() {
		DeHumidification dh = new DeHumidification();
		dh.setMode = 3;
		dh.humidity_set = 65;
		dh.windSpeed = 80;
		FactoryDataBody cmd = FactoryDataBody.cmdRequest(1);
		cmd.setDataBodyStatus(dh);
		byte[] order = cmd.toBytes();
		assertEquals((byte) 0xA1, order[2]);
		assertEquals(0x40, order[10]);
		// The command read back becomes the state the reply reports, with the measured humidity
		// and the tank flag added on top; filterShow, left unset, reads false.
		DeHumidification applied = (DeHumidification) cmd.toObject(order);
		applied.humidity = 71;
		applied.tankShow = true;
		// The second argument picks the reply's command byte: 2 gives 200 (0xC8), the status
		// reply, while 1 gives 0xA1, as the query test shows.
		FactoryDataBody reply = FactoryDataBody.cmdResponse((byte) 0xA1, 2);
		reply.setDataBodyStatus(applied);
		byte[] frame = reply.toBytes();
		assertEquals((byte) 200, frame[10]);
		DeHumidification st = (DeHumidification) FactoryDataBody.cmdResponse(1).toObject(frame);
		assertEquals(3, st.setMode);
		assertEquals(65, st.humidity_set);
		assertEquals(80, st.windSpeed);
		assertEquals(71, st.humidity);
		assertTrue(st.tankShow);
		assertFalse(st.filterShow);

		Humidification h = new Humidification();
		h.humidity_set = IDataBodyHumiStatus.HumiLevel4;
		h.isDisplay = true;
		h.powerMode = 0;
		FactoryDataBody hcmd = FactoryDataBody.cmdRequest(2);
		hcmd.setDataBodyStatus(h);
		byte[] hframe = hcmd.toBytes();
		assertEquals((byte) 0xFD, hframe[2]);
		FactoryDataBody hreply = FactoryDataBody.cmdResponse((byte) 0xFD, 2);
		// The humidifier's reply is built straight from its own command read back, so windSpeed,
		// never set, reads 102 just as the air conditioner's fan speed did.
		hreply.setDataBodyStatus(hcmd.toObject(hframe));
		byte[] hst = hreply.toBytes();
		assertEquals((byte) 0xC8, hst[10]);
		Humidification got = (Humidification) FactoryDataBody.cmdResponse(2).toObject(hst);
		assertEquals(IDataBodyHumiStatus.HumiLevel4, got.humidity_set);
		assertTrue(got.isDisplay);
		assertEquals(0, got.powerMode);
		assertEquals(102, got.windSpeed);
	}

	/** Queries and the replies that are not state: 0x41 (status, power), 0xC1, 0xB0, 0xB1, and the AC filter 0xC0. */
	@Test
	public void queriesAndPropertyReplies() {
		// (byte) -95 is 0xA1, so the byte form, which names the dehumidifier by its type, and the
		// index form 1 build the same query.
		byte[] q = FactoryDataBody.queryRequest((byte) -95).toBytes();
		assertArrayEquals(q, FactoryDataBody.queryRequest(1).toBytes());
		assertEquals(0x41, q[10]);
		assertEquals(FactoryDataBody.QUERY_STATUS, FactoryDataBody.payload(q)[0]);
		assertEquals(FactoryDataBody.CLEAR_POWER, FactoryDataBody.payload(FactoryDataBody.createQueryPowerRequest(false).toBytes())[0]);
		assertEquals(FactoryDataBody.QUERY_POWER, FactoryDataBody.payload(FactoryDataBody.queryKWRequest().toBytes())[0]);
		assertEquals((byte) 0xC0, FactoryDataBody.cmdResponse(0).toBytes()[10]);
		assertEquals((byte) 0xA1, FactoryDataBody.cmdResponse((byte) 0xAC, 1).toBytes()[10]);

		C1Status c1 = new C1Status();
		c1.power = 123456;
		FactoryDataBody c1body = FactoryDataBody.cmdC1Request();
		c1body.setDataBodyStatus(c1);
		// 123456 is larger than 65535, so the C1 encoding must carry the counter in at least three
		// bytes to survive this round trip.
		assertEquals(123456, ((C1Status) FactoryDataBody.cmdC1Request().toObject(c1body.toBytes())).power);

		byte[] b0 = FactoryDataBody.createQueryB0Request(1).toBytes();
		assertEquals((byte) 0xB0, b0[10]);
		assertTrue(new B0Status().getB0Status(b0).hasNoWindFeel);
		B1Status on = new B1Status();
		on.hasNoWindFeel = true;
		FactoryDataBody b1 = FactoryDataBody.createQueryB1Request();
		// A B1 request carries no flag until a B1Status is set on it; after that, toBytes includes
		// the flag.
		assertFalse(new B1Status().getB1Status(b1.toBytes()).hasNoWindFeel);
		b1.setDataBodyStatus(on);
		assertTrue(new B1Status().getB1Status(b1.toBytes()).hasNoWindFeel);
	}

	/** XPG.QueryB5ForAc: a two-part reply read into one growing bean; small sets come in the old format. */
	@Test
	public void capabilityReplies() {
		CmdB5 unit = new CmdB5();
		unit.toSubCool();
		unit.nestCheck = true;
		unit.powerCal = true;
		unit.leftrightFan = false;
		FactoryDataBody b5 = FactoryDataBody.createQueryB5Request((byte) 0xAC);
		// The second capability request is told apart by 2 in its first payload byte.
		assertEquals(2, FactoryDataBody.payload(b5.toBytesSecond())[0]);
		b5.setDataBodyStatus(unit);
		byte[] part1 = b5.toBytes();
		byte[] part2 = b5.toBytesSecond();
		assertTrue(AirConditionerFuncs.isNewB5(part1));
		assertTrue(AirConditionerFuncs.haveNextSend(part1));
		assertTrue(AirConditionerFuncs.isNewB5(part2));
		assertFalse(AirConditionerFuncs.haveNextSend(part2));

		CmdB5 cmdb5 = new CmdB5();
		// getDeviceBean returns the bean to keep, filled from part 1 only. Parsing part 2 into it
		// adds to that same object rather than building a new one.
		cmdb5 = (CmdB5) cmdb5.getDeviceBean(part1);
		assertTrue(cmdb5.powerCal);
		assertFalse(cmdb5.nestCheck); // in part 2
		CmdB5 same = (CmdB5) cmdb5.getDeviceBean(part2);
		assertSame(cmdb5, same);
		assertEquals(3, same.hotcold);
		assertTrue(same.nestCheck);
		assertFalse(same.hot);
		assertFalse(same.leftrightFan);
		AirConditionerFuncs cached = new AirConditionerFuncs(new AirConditionerFuncs().getDeviceBean(part1).getDeviceBean(part2).toString());
		assertEquals(3, cached.hotcold);
		assertTrue(cached.nestCheck);

		DeHumiFunctions dh = new DeHumiFunctions();
		dh.MotorType = 6;
		dh.AutoDehumi = true;
		FactoryDataBody dhb5 = FactoryDataBody.createQueryB5Request((byte) 0xA1);
		dhb5.setDataBodyStatus(dh);
		byte[] one = dhb5.toBytes();
		// A dehumidifier's capabilities fit in one old-format frame, which isNewB5 reports as
		// false.
		assertFalse(AirConditionerFuncs.isNewB5(one));
		DeHumiFunctions back = new Gson().fromJson(((DeHumiFunctions) dhb5.toObject(one)).toString(), DeHumiFunctions.class);
		assertEquals(6, back.MotorType);
		assertTrue(back.AutoDehumi);
		HumiFunctions hu = new HumiFunctions();
		hu.setAsDefault();
		FactoryDataBody hub5 = FactoryDataBody.createQueryB5Request((byte) 0xFD);
		hub5.setDataBodyStatus(hu);
		assertEquals(4, ((HumiFunctions) new HumiFunctions().getDeviceBean(hub5.toBytes())).MotorType);
	}
}
