/*
 * Copies the four response values into fields through getString, so numeric ids arrive as text
 * (123L becomes "123"), and a missing or JSON-null key leaves its field null.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * Push 6004: an appliance was activated again, maybe by another user; response "applianceId",
 * "newUserId", "oldHomegroupId", "newHomegroupId".
 */
public class DataPushApplianceActive extends DataPush {

    public String mApplianceId;
    public String mNewUserId;
    public String mFamilyIdOld;
    public String mFamilyIdNew;

    @Override
    protected void readFields() {
        mApplianceId = getString("applianceId");
        mNewUserId = getString("newUserId");
        mFamilyIdOld = getString("oldHomegroupId");
        mFamilyIdNew = getString("newHomegroupId");
    }
}
