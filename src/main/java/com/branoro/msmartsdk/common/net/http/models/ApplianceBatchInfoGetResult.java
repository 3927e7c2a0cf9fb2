/*
 * A reply payload wrapping a list of ApplianceInfoGetResult entries; the list is null when the key
 * is absent.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

public class ApplianceBatchInfoGetResult implements Serializable {
    private List<ApplianceInfoGetResult> list;

    public List<ApplianceInfoGetResult> getList() {
        return list;
    }
}
