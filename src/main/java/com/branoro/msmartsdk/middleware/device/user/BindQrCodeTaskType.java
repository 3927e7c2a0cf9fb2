/*
 * Gson type token that captures BaseResult<Appliance2GBind>; BindQrCodeTask hands its getType() to
 * the bind response handler so the reply is parsed into that generic type.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.Appliance2GBind;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;

final class BindQrCodeTaskType extends TypeToken<BaseResult<Appliance2GBind>>
{

    BindQrCodeTaskType(BindQrCodeTask pBindQrCodeTask)
    {
        task = pBindQrCodeTask;
    }

    final BindQrCodeTask task;
}
