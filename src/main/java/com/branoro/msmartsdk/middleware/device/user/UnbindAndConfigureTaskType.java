/*
 * Gson type token for raw BaseResult; UnbindAndConfigureTask passes its getType() to the unbind
 * response handler, which does not read the parsed payload.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class UnbindAndConfigureTaskType extends TypeToken<BaseResult>
{
    UnbindAndConfigureTaskType(UnbindAndConfigureTask pUnbindAndConfigureTask)
    {
        task = pUnbindAndConfigureTask;
    }
    final UnbindAndConfigureTask task;
}
