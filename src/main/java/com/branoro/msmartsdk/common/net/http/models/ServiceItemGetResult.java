/*
 * Models the list of service items for a device. Each item is a code with its description, both
 * returned as stored.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

/**
 * 设备服务项列表获取
 */
public class ServiceItemGetResult implements Serializable {
    private List<Container> list;

    public List<Container> getList() {
        return list;
    }

    public class Container {
        private String serviceItemCode;
        private String serviceItemDesc;

        public String getServiceItemCode() {
            return serviceItemCode;
        }

        public String getServiceItemDesc() {
            return serviceItemDesc;
        }
    }
}
