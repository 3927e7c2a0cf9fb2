/*
 * A reply payload holding the reply string, null when the server omits it.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class ApplianceTransparentSendResult implements Serializable {
    private String reply;

    public String getReply() {
        return reply;
    }
}
