/*
 * Gives the Gson type for a delete response handler and is built with the task that handler
 * serves.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

/**
 * Raw BaseResult token: the delete reply body is not read.
 */
final class DeleteApplianceConfigureTaskType extends TypeToken<BaseResult>
{
    DeleteApplianceConfigureTaskType(DeleteApplianceConfigureTask pTask)
    {
        task = pTask;
    }

    final DeleteApplianceConfigureTask task;
}
