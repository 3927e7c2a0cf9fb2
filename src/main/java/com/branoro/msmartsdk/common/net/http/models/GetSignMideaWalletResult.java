/*
 * Wraps the single sign string of a wallet signing response; it is null until filled.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class GetSignMideaWalletResult implements Serializable {
    private String sign;

    public String getSign() {
        return sign;
    }
}
