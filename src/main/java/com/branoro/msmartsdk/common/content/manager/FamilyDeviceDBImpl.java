/*
 * Reads and writes family-device rows, identified by family id and device SN. Every write first
 * looks up the stored row by SN alone, across all families. Insert skips an SN that is already
 * present anywhere, while update, status change and delete need it to be present. A null or empty
 * SN yields null or false without any query.
 */
package com.branoro.msmartsdk.common.content.manager;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.content.FamilyDevice;
import com.branoro.msmartsdk.common.content.FamilyDeviceDao;

import java.util.List;

public class FamilyDeviceDBImpl extends BaseDBImpl implements IFamilyDeviceDB {

    /**
     * Both family id and SN must match; only the first matching row is returned.
     */
    @Override
    public FamilyDevice queryFamilyDeviceByFamilyIdAndSN(long familyId, String sn) {
        FamilyDevice familyDevice = null;

        if (!TextUtils.isEmpty(sn)) {
            List<FamilyDevice> familyDeviceList = getFamilyDeviceDao().queryBuilder().where(FamilyDeviceDao.Properties.Family_id.eq(familyId)).where(FamilyDeviceDao.Properties.Device_sn.eq(sn)).list();
            if (null != familyDeviceList && !familyDeviceList.isEmpty()) {
                familyDevice = familyDeviceList.get(0);
            }
        }
        return familyDevice;
    }

    /**
     * Takes the first row with this SN, whatever its family. Insert, update, the status change and
     * delete below all decide through this lookup.
     */
    @Override
    public FamilyDevice queryFamilyDeviceBySN(String sn) {
        FamilyDevice familyDevice = null;

        if (!TextUtils.isEmpty(sn)) {
            List<FamilyDevice> familyDeviceList = getFamilyDeviceDao().queryBuilder().where(FamilyDeviceDao.Properties.Device_sn.eq(sn)).list();
            if (null != familyDeviceList && !familyDeviceList.isEmpty()) {
                familyDevice = familyDeviceList.get(0);
            }
        }
        return familyDevice;
    }

    @Override
    public List<FamilyDevice> queryFamilyDevicesByFamilyId(long familyId) {

        // Returns the DAO's list directly; FamilyDBImpl iterates it when deleting a family.
        List<FamilyDevice> familyDeviceList = getFamilyDeviceDao().queryBuilder().where(FamilyDeviceDao.Properties.Family_id.eq(familyId)).list();

        return familyDeviceList;
    }

    /**
     * The duplicate check uses the SN only. A device already stored under family 1 is therefore
     * not inserted again for family 2, and true is still returned.
     */
    @Override
    public boolean insertFamilyDevice(FamilyDevice familyDevice) {

        if (null == familyDevice) {
            return false;
        }

        FamilyDevice exitFamilyDevice = queryFamilyDeviceBySN(familyDevice.getDevice_sn());

        if (null == exitFamilyDevice) {
            getFamilyDeviceDao().insertOrReplace(familyDevice);
        }
        return true;
    }

    /**
     * Per-device results are ignored, so true comes back even when every item was null or skipped
     * as a duplicate; only a null iterable gives false.
     */
    @Override
    public boolean insertFamilyDevices(Iterable<FamilyDevice> familyDevices) {
        if (null == familyDevices) {
            return false;
        }

        for (FamilyDevice familyDevice : familyDevices
                ) {
            insertFamilyDevice(familyDevice);
        }

        return true;
    }

    /**
     * Existence is checked by SN, but the passed entity is what gets written, so it must carry the
     * stored row's key.
     */
    @Override
    public boolean updateFamilyDevice(FamilyDevice familyDevice) {
        if (null == familyDevice) {
            return false;
        }
        FamilyDevice exitFamilyDevice = queryFamilyDeviceBySN(familyDevice.getDevice_sn());
        if (null != exitFamilyDevice) {
            getFamilyDeviceDao().update(familyDevice);
            return true;
        }
        return false;
    }

    /**
     * Changes only the first row found for the SN and writes it back.
     */
    @Override
    public boolean updateFamilyDeviceActiveStatus(String sn, boolean isActive) {
        if (!TextUtils.isEmpty(sn)) {
            FamilyDevice familyDevice = queryFamilyDeviceBySN(sn);
            if (null != familyDevice) {
                familyDevice.setIs_activated(isActive);
                getFamilyDeviceDao().update(familyDevice);
                return true;
            }
        }

        return false;
    }

    /**
     * Deletes only the first matching row; rows with the same SN under other families stay.
     */
    @Override
    public boolean deleteFamilyDeviceBySN(String sn) {
        if (!TextUtils.isEmpty(sn)) {
            FamilyDevice familyDevice = queryFamilyDeviceBySN(sn);
            if (null != familyDevice) {
                getFamilyDeviceDao().delete(familyDevice);
                return true;
            }
        }
        return false;
    }


}
