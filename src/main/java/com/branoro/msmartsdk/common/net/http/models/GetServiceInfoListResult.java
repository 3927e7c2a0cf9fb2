/*
 * Models one page of service info records together with the paging counters. The counters are kept
 * and returned as strings, so callers must parse them before doing any arithmetic with pages.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

public class GetServiceInfoListResult implements Serializable {

    private List<Container> list;
    private String totalCount;
    private String recordCount;
    private String totalPage;
    private String pageNumber;
    private String pageSize;

    public String getTotalCount() {
        return totalCount;
    }

    public String getRecordCount() {
        return recordCount;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getPageSize() {
        return pageSize;
    }

    public List<Container> getList() {
        return list;
    }

    /**
     * Each record holds an id, a status, an entry time and an info type, all kept as text without
     * parsing.
     */
    public class Container {
        private String sinfoRecordId;
        private String cstatus;
        private String tentryDatetime;
        private String infType;

        public String getInfType() {
            return infType;
        }

        public String getCstatus() {
            return cstatus;
        }

        public String getTentryDatetime() {
            return tentryDatetime;
        }

        public String getSinfoRecordId() {
            return sinfoRecordId;
        }
    }
}
