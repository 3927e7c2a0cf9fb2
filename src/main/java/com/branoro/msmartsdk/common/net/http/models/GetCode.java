/*
 * A reply payload with one code string, null when the reply lacks it.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class GetCode implements Serializable {
    private String code;

    public String getCode() {
        return code;
    }
}
