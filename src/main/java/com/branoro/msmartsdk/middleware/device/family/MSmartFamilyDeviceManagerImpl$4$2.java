/*
 * Handles the server reply to a 2G device bind request for its task. A failure is logged and
 * stored in the task's error field, which the task returns as its result. A success stores the
 * returned device on the task, announces it over the event bus and saves it into the local device
 * database under the current family, with the activation flag taken from the reply.
 */
package com.branoro.msmartsdk.middleware.device.family;

import com.branoro.msmartsdk.common.content.manager.IDeviceDB;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.event.MakeLanDeviceOnlineEvent;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.branoro.msmartsdk.common.net.http.models.Appliance2GBind;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

final class MSmartFamilyDeviceManagerImpl$4$2 extends BaseJsonHttpResponseHandler<Appliance2GBind>
{
  final MSmartFamilyDeviceManagerImpl$4 task;

  MSmartFamilyDeviceManagerImpl$4$2(MSmartFamilyDeviceManagerImpl$4 task, Type type)
  {
    super(type);
    this.task = task;
  }

  @Override
  public final void onFailure(MSmartError failure)
  {
    LogUtils.e("MSmartFamilyDeviceManagerImpl", "activate failed :Code  =" + failure.getErrorCode() + "   msg = " + failure.getErrorMsg());
    this.task.error = failure;
  }

  @Override
  public final void onSuccess(String rawResponse, BaseResult<Appliance2GBind> result)
  {
    // The task later converts this device into the map it gives to the listener, so it must be set
    // before the task finishes.
    this.task.device = result.getResult().getDevice();
    EventBus.getDefault().post(new MakeLanDeviceOnlineEvent(this.task.device));
    IDeviceDB deviceDB = MSmartFamilyDeviceManagerImpl.getDeviceDbManager();
    DataDevice boundDevice = this.task.device;
    boolean activated = result.getResult().getDevice().isActivated();
    deviceDB.insertDevice(MSmartFamilyDeviceManagerImpl.getCurrentFamilyId(), boundDevice.getDeviceEntity(), activated);
    LogUtils.i("MSmartFamilyDeviceManagerImpl", "bind 2G device success : " + rawResponse);
  }
}
