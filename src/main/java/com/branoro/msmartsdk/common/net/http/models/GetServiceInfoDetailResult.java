/*
 * Carries the detail of one service record as twelve String fields, from sinfoRecordId to
 * pubProdCodeName, each read through a getter with no setter. Date-like fields such as
 * tentryDatetime, dnotifyDatetime, reciveTime and dcompleteDate are kept as raw strings, so any
 * parsing, time-zone handling or ordering is up to the caller. cstatus is also a plain string, so
 * callers compare it as text rather than as a number.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class GetServiceInfoDetailResult implements Serializable {
    private String sinfoRecordId;
    private String cstatus;
    private String address;
    private String infoDesc;
    private String tentryDatetime;
    private String sdispatchUnitName;
    private String reciveTime;
    private String dnotifyDatetime;
    private String sengineerName;
    private String smobileno;
    private String dcompleteDate;
    private String pubProdCodeName;

    public String getSinfoRecordId() {
        return sinfoRecordId;
    }

    public String getCstatus() {
        return cstatus;
    }

    public String getAddress() {
        return address;
    }

    public String getInfoDesc() {
        return infoDesc;
    }

    public String getTentryDatetime() {
        return tentryDatetime;
    }

    public String getSdispatchUnitName() {
        return sdispatchUnitName;
    }

    public String getReciveTime() {
        return reciveTime;
    }

    public String getDnotifyDatetime() {
        return dnotifyDatetime;
    }

    public String getSengineerName() {
        return sengineerName;
    }

    public String getSmobileno() {
        return smobileno;
    }

    public String getDcompleteDate() {
        return dcompleteDate;
    }

    public String getPubProdCodeName() {
        return pubProdCodeName;
    }
}
