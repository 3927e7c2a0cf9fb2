/*
 * Gson type token that captures raw BaseResult with no result type argument; getType() yields it
 * for parsing a reply.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class ConfigureTaskType extends TypeToken<BaseResult>
{

    ConfigureTaskType(ConfigureTask pConfigureTask)
    {
        task = pConfigureTask;
    }

    final ConfigureTask task;
}
