/*
 * Gson type token for raw BaseResult; UnbindDeviceTask hands its getType() to the unbind response
 * handler so the reply can be parsed.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class UnbindDeviceTaskType extends TypeToken<BaseResult>
{
    final UnbindDeviceTask task;

    UnbindDeviceTaskType(UnbindDeviceTask pUnbindDeviceTask)
    {
        task = pUnbindDeviceTask;
    }
}
