/*
 * Raw BaseResult type token for the password reset reply; the task never reads that reply's
 * payload.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartUserUserManagerImpl$10$3 extends TypeToken<BaseResult> {

    final MSmartUserUserManagerImpl$10 task;

    MSmartUserUserManagerImpl$10$3(MSmartUserUserManagerImpl$10 task) {
        this.task = task;
    }

}
