/*
 * Exercises the device and user tables through DBManager's DAOs: IDeviceDB holds device rows
 * looked up by serial or device id, IUserDeviceDB links user ids to serials, and IUserDB holds
 * users by id. The device test inserts a user, links two devices, and then walks them through
 * lookup by user, serial and id, then id rewriting, renaming and shared removal. Clearing the DAO
 * session before some reads sends them back to the database, so those reads prove that updates
 * were stored and are not just cached objects.
 */
package com.branoro.msmartsdk.common.content.manager;

import static org.junit.Assert.*;

import com.branoro.msmartsdk.common.content.UserDevice;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The user's devices in the SDK's database (the app's Application has started the SDK). */
@RunWith(RobolectricTestRunner.class)
public class DeviceDBImplTest {

	/**
	 * Builds a device with the given serial, decimal id and name; the type is fixed, so only those
	 * three vary.
	 */
	private static DataDevice device(String sn, String id, String name) {
		DataDevice device = new DataDevice();
		device.setSN(sn);
		device.setDeviceId(id);
		device.setName(name);
		device.setType((byte) 0xAC);
		return device;
	}

	@Test
	public void userDevicesAreStoredFoundRenamedAndRemoved() {
		IDeviceDB devices = DBManager.getInstance().getDeviceDB();
		IUserDeviceDB links = DBManager.getInstance().getUserDeviceDB();
		// The user row comes first, so queried devices can carry the nickname of the bound user.
		DBManager.getInstance().getUserDB().insertUser(new DataUser(7L, "ann@example.com", "Ann").getUserEntity());

		assertTrue(links.insertDevice(7L, device("SN-A", "17592186044417", "Bedroom").getDeviceEntity(), 7L));
		// Inserting SN-A again with a new name must update the row, not add one, as the count
		// below checks.
		links.insertDevice(7L, device("SN-B", "17592186044418", "Hall").getDeviceEntity(), 7L);
		// a second sync of the same device updates its row
		links.insertDevice(7L, device("SN-A", "17592186044417", "Bedroom AC").getDeviceEntity(), 7L);
		assertEquals(1, devices.queryAllDevicesBySN("SN-A").size());

		// User 7 sees both devices; user 8 has no links yet and sees none.
		List<DataDevice> mine = links.queryAllDevicesByUeserIdForSingle(7L);
		assertEquals(2, mine.size());
		assertEquals("Ann", mine.get(0).getBindUserNickName());
		assertTrue(links.queryAllDevicesByUeserIdForSingle(8L).isEmpty());

		DataDevice bySn = devices.queryDeviceBySnBySingle("SN-A");
		assertEquals("Bedroom AC", bySn.getName());
		// bindUserId comes from the third argument to insertDevice.
		assertEquals(Long.valueOf(7L), bySn.getBindUserId());
		assertEquals("SN-B", devices.queryDeviceByDeviceIdBySingle("17592186044418").getSN());

		// the LAN reports the id in its hex form; it is stored and found in the decimal form
		assertTrue(devices.updateDeviceIdBySingle("SN-A", "0a0000000010"));
		// "0a0000000010" lists the id's six bytes lowest first, so it is 0x10000000000A =
		// 17592186044426; the old id 17592186044417 no longer matches.
		assertEquals("SN-A", devices.queryDeviceByDeviceIdBySingle("17592186044426").getSN());
		assertNull(devices.queryDeviceByDeviceIdBySingle("17592186044417"));

		bySn.setName("Kitchen");
		assertTrue(devices.updateDeviceBySingle(bySn.getDeviceEntity()));
		assertTrue(devices.modifyDeviceNameByDeviceId("17592186044418", "Study"));
		// No device has id "1", so nothing is renamed and false comes back.
		assertFalse(devices.modifyDeviceNameByDeviceId("1", "None"));
		// clear drops the session's cached entities, so the next queries read what was written.
		DBManager.getInstance().getDaoSession().clear();
		assertEquals("Kitchen", devices.queryDeviceBySnBySingle("SN-A").getName());
		assertEquals("Study", devices.queryDeviceBySnBySingle("SN-B").getName());

		// shared with user 8: removing it for user 7 keeps it for user 8, the last removal drops the row
		assertTrue(links.insertUserDevice(new UserDevice(null, 8L, "SN-A", 7L)));
		assertTrue(links.deleteDeviceByUserIdAndSN(7L, "SN-A"));
		// The second removal for user 7 finds no link left and returns false.
		assertFalse(links.deleteDeviceByUserIdAndSN(7L, "SN-A"));
		assertEquals(1, links.queryAllDevicesByUeserIdForSingle(7L).size());
		assertEquals("SN-A", links.queryAllDevicesByUeserIdForSingle(8L).get(0).getSN());
		// This is the last link to SN-A, so the device row goes too, as both checks below show.
		assertTrue(links.deleteDeviceByUserIdAndSN(8L, "SN-A"));
		assertNull(devices.queryDeviceBySnBySingle("SN-A"));
		assertTrue(devices.queryAllDevicesBySN("SN-A").isEmpty());
	}

	@Test
	public void usersAreStoredOncePerIdAndFoundByAccount() {
		IUserDB users = DBManager.getInstance().getUserDB();
		users.insertUser(new DataUser(5L, "bob@example.com", "Bob").getUserEntity());
		// The same id 5 again replaces the user row, so the later nickname wins on lookup.
		users.insertUser(new DataUser(5L, "bob@example.com", "Bobby").getUserEntity());
		assertEquals("Bobby", users.queryUserByAccount("bob@example.com").getNickName());
		assertTrue(users.updateNickName(5L, "Rob"));
		// There is no user 6, so updateNickName reports false.
		assertFalse(users.updateNickName(6L, "Nobody"));
		DBManager.getInstance().getDaoSession().clear();
		assertEquals("Rob", users.queryUserByUserId(5L).getNickName());
		assertNull(users.queryUserByAccount("eve@example.com"));
		// deleteUser returns nothing, so the null lookup after it is the check.
		users.deleteUser(5L);
		assertNull(users.queryUserByUserId(5L));
	}
}
