/*
 * Gson TypeToken for a raw BaseResult. It supplies the parse type for the session-update handler
 * $25$2.
 */
package com.branoro.msmartsdk.middleware.user.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class MSmartUserUserManagerImpl$25$1
        extends TypeToken<BaseResult> {
    final MSmartUserUserManagerImpl$25 task;

    MSmartUserUserManagerImpl$25$1(MSmartUserUserManagerImpl$25 task) {
        this.task = task;
    }
}
