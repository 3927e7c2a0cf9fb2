/*
 * Only the timestamp is copied out; applianceId and msg stay readable through getResponse.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * Push 6001: a status frame reported by an appliance; response "applianceId", "msg", "timestamp".
 */
public class DataPushApplianceStatusReport extends DataPush {

    public String mTimeStamp;

    @Override
    protected void readFields() {
        mTimeStamp = getString("timestamp");
    }
}
