/*
 * Receives the bind reply for BindQrCodeTask and writes the outcome back into that task's fields.
 * On failure it logs the error and stores it; on success it stores the returned device, posts a
 * MakeLanDeviceOnlineEvent on the default EventBus and inserts the device entity through the
 * device DAO.
 */
package com.branoro.msmartsdk.middleware.device.user;

import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.branoro.msmartsdk.common.net.http.models.Appliance2GBind;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class BindQrCodeTaskResponseHandler extends BaseJsonHttpResponseHandler<Appliance2GBind>
{

    BindQrCodeTaskResponseHandler(BindQrCodeTask pTask, Type pType)
    {
        super(pType);
        task = pTask;
    }

    public final void onFailure(MSmartError error)
    {
        LogUtils.e("MSmartUserDeviceManagerImpl", (new StringBuilder("activate failed :Code  =")).append(error.getErrorCode()).append("   msg = ").append(error.getErrorMsg()).toString());
        // doInBackground returns this field, so this error is what reaches the map listener's
        // onError.
        task.error = error;
    }

    public final void onSuccess(String s, BaseResult<Appliance2GBind> baseresult)
    {
        // The device is stored on the task before anything else, because onPostExecute converts it
        // into the result map.
        task.device = baseresult.getResult().getDevice();
        EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(task.device));
        MSmartUserDeviceManagerImpl.getDeviceDao().insertDeviceBySingle(task.device.getDeviceEntity());
        LogUtils.i("MSmartUserDeviceManagerImpl", (new StringBuilder("bind 2G device success : ")).append(s).toString());
    }

    final BindQrCodeTask task;
}
