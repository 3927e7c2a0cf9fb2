/*
 * Models the per-user outcome of cancelling device shares. Each entry pairs a user id and a device
 * id with a code and a message.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

public class CancelShareDeviceResult implements Serializable {
    private List<Container> list;

    public List<Container> getList() {
        return list;
    }

    public class Container {
        private String userId;
        private String applianceId;
        private String code;
        private String msg;

        /**
         * Long.valueOf throws NumberFormatException for a null or non-numeric userId.
         */
        public Long getUserId() {
            return Long.valueOf(userId);
        }

        public String getDeviceId() {
            return applianceId;
        }

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
