/*
 * Activates a device of the current family by serial number on a background thread and reports to
 * an MSmartListener. doInBackground finds the device, picks a family id, then posts a bind request
 * followed by an info request. The two handlers share the task's device, error and applianceId
 * fields. onPostExecute maps a null result to onComplete and any error to a failure callback.
 */
package com.branoro.msmartsdk.middleware.device.family;

import android.os.AsyncTask;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListener;

import java.util.Iterator;
import java.util.List;

final class MSmartFamilyDeviceManagerImpl$15 extends AsyncTask {
    final MSmartFamilyDeviceManagerImpl manager;
    final String sn;
    final MSmartListener listener;
    /**
     * Device matched by serial number; the info handler reads it to update the database and the
     * device state.
     */
    DataDevice device;
    MSmartError error;
    /**
     * Filled by the bind handler from the server reply and used as the id in the info request.
     */
    String applianceId;

    MSmartFamilyDeviceManagerImpl$15(MSmartFamilyDeviceManagerImpl impl, String sn, MSmartListener listener) {
        super();
        this.manager = impl;
        this.device = null;
        this.error = null;
        this.applianceId = null;
        this.sn = sn;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String vSN = this.sn;
        List vCurDevices = MSmartFamilyDeviceManagerImpl.getCurrentFamilyDevices();
        Iterator vCurIter = vCurDevices.iterator();
        while(vCurIter.hasNext()) {
            DataDevice candidate = (DataDevice)vCurIter.next();
            // Serial numbers match ignoring case, and only devices of the current family are
            // searched.
            if(candidate.getSN().equalsIgnoreCase(vSN)) {
                this.device = candidate;
                break;
            }
        }

        // With no matching device the result is 4063, and no family lookup or request follows.
        MSmartError vError = this.device == null ? new MSmartError(4063) : null;
        if(vError == null) {
            String vExcFamilyId = null;
            List<DataFamily> vFamilies = MSmartFamilyDeviceManagerImpl.getFamilyDbManager().queryAllFamilies(this.manager.getCurrentUserId());
            // A null or empty family list for the current user ends with error 4053 and sends no
            // request.
            if(vFamilies != null && vFamilies.size() > 0) {
                // Starts as INVALID_FAMILY_ID so the fallback below can tell that no default was
                // found. For example, families [A, B(default)] give B's id, and [A, C] with no
                // default give A's id.
                Long vDefaultId = DataFamily.INVALID_FAMILY_ID;
                Iterator vIter = vFamilies.iterator();
                while(vIter.hasNext()) {
                    DataFamily family = (DataFamily)vIter.next();
                    if(family.isDefaultFamily()) {
                        vDefaultId = family.getFamilyId();
                        break;
                    }
                }

                // Fall back to the first family when none is marked as default.
                if(vDefaultId.equals(DataFamily.INVALID_FAMILY_ID)) {
                    vDefaultId = vFamilies.get(0).getFamilyId();
                }

                vExcFamilyId = String.valueOf(vDefaultId);
                SyncClient.post(Urls.command_appliance_home_bind, this.manager.deviceRequest.activateDeviceWithoutSN(vExcFamilyId, this.device), new MSmartFamilyDeviceManagerImpl$15$2(this, new MSmartFamilyDeviceManagerImpl$15$1(this).getType()));
                // Built after the bind post so that applianceId can hold the id from the bind
                // reply. The outcome read on the next line depends on the handlers having run by
                // the time each post returns.
                SyncClient.post(Urls.command_appliance_info_bind_get, this.manager.deviceRequest.appliancesInfoGet(this.applianceId), new MSmartFamilyDeviceManagerImpl$15$4(this, new MSmartFamilyDeviceManagerImpl$15$3(this).getType()), this.error);
                vError = this.error;
            }
            else {
                vError = new MSmartError(4053);
            }
        }

        return vError;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MSmartError failure = (MSmartError)result;
        super.onPostExecute(failure);
        if(failure != null) {
            LogUtils.e("MSmartFamilyDeviceManagerImpl", "activated device by SN failed : " + failure.toString());
            Util.callOnFailure(this.listener, failure);
        }
        else {
            this.listener.onComplete();
        }
    }
}
