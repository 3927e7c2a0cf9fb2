/*
 * Checks that DataPush.parse picks the subclass from pushCode: 6004 gives DataPushApplianceActive,
 * 6001 gives DataPushApplianceStatusReport, and an unlisted code gives a plain DataPush. Text that
 * isn't JSON gives null instead of an exception.
 */
package com.branoro.msmartsdk.common.datas;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPushTest {

	@Test
	public void parsesTheClassOfThePushCode() {
		DataPush active = DataPush.parse("{\"pushCode\":6004,\"id\":\"1/2\",\"userId\":\"7\",\"response\":"
				+ "{\"applianceId\":17592186044426,\"newUserId\":\"8\",\"onlineStatus\":true,\"userId\":9}}");
		assertEquals(6004, active.getPushCode());
		assertEquals("7", active.mUserId);
		// The numeric applianceId in the JSON comes back as a decimal string.
		assertEquals("17592186044426", ((DataPushApplianceActive) active).mApplianceId);
		assertEquals("8", ((DataPushApplianceActive) active).mNewUserId);
		assertEquals(Boolean.TRUE, active.getResponse().get("onlineStatus"));
		// getResponse keeps the raw JSON values, so a JSON number reads as a Long and a boolean as
		// a Boolean.
		assertEquals(9L, active.getResponse().get("userId"));

		DataPush report = DataPush.parse("{\"pushCode\":6001,\"userId\":\"7\",\"response\":{\"timestamp\":\"1700\"}}");
		assertEquals("1700", ((DataPushApplianceStatusReport) report).mTimeStamp);
		assertEquals(DataPush.class, DataPush.parse("{\"pushCode\":6013,\"userId\":\"7\"}").getClass());
		assertNull(DataPush.parse("not json"));
	}
}
