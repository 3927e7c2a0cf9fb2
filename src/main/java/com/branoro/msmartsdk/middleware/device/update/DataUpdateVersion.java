/*
 * Tracks one downloadable update (version, app type, name, file and download progress) and passes
 * it between Android components as a Parcelable. equals and hashCode use only the version and app
 * type, so two records that differ only in progress compare equal. save and clone copy every
 * field, and the progress checks compare mTotalLength with mCompleteLength to classify the
 * download. toString prints all declared fields using reflection.
 */
package com.branoro.msmartsdk.middleware.device.update;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

public class DataUpdateVersion implements Parcelable {

    public String mFileName;
    public int mTotalLength;
    public int mCompleteLength;
    public int mVersion;
    public String mAppType;
    public String mAppName;
    public int mCurrentVersion;
    public boolean isUpdate;
    public boolean isInstalled = false;
    public boolean isVisable = true;

    public DataUpdateVersion(){
    }
    public DataUpdateVersion(int mVersion, String mAppType) {
        this.mVersion = mVersion;
        this.mAppType = mAppType;
    }

    public DataUpdateVersion(int mVersion, String mAppType, String mAppName) {
        this.mVersion = mVersion;
        this.mAppType = mAppType;
        this.mAppName = mAppName;
    }

    public boolean isInstalled(){return isInstalled;}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataUpdateVersion that = (DataUpdateVersion) o;

        if (mVersion != that.mVersion) return false;
        // Two null app types count as equal.
        return mAppType != null ? mAppType.equals(that.mAppType) : that.mAppType == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects always get the same hash.
        int result = mVersion;
        result = 31 * result + (mAppType != null ? mAppType.hashCode() : 0);
        return result;
    }

    /**
     * Overwrites every field of this object from data; a null argument leaves this object
     * unchanged.
     */
    public void save(DataUpdateVersion data) {
        if (data != null) {
            this.mFileName = data.mFileName;
            this.mTotalLength = data.mTotalLength;
            this.mCompleteLength = data.mCompleteLength;
            this.mAppName = data.mAppName;
            this.mAppType = data.mAppType;
            this.mVersion = data.mVersion;
            this.isInstalled = data.isInstalled;
            this.isVisable = data.isVisable;
            this.mCurrentVersion = data.mCurrentVersion;
            this.isUpdate = data.isUpdate;
        }
    }

    @Override
    public DataUpdateVersion clone() {
        DataUpdateVersion data = new DataUpdateVersion();
        data.mFileName = this.mFileName;
        data.mTotalLength = this.mTotalLength;
        data.mCompleteLength = this.mCompleteLength;
        data.mAppName = this.mAppName;
        data.mAppType = this.mAppType;
        data.mVersion = this.mVersion;
        data.isInstalled = this.isInstalled;
        data.isVisable = this.isVisable;
        data.mCurrentVersion = this.mCurrentVersion;
        data.isUpdate = this.isUpdate;

        return data;
    }

    /**
     * Marks the record installed, not pending and not shown, and takes data.mVersion as the
     * current version. mVersion is the only field read from data.
     */
    public void updateVersionForFinish(DataUpdateVersion data) {
        this.isInstalled = true;
        this.isUpdate = false;
        this.isVisable = false;
        this.mCurrentVersion = data.mVersion;
    }

    /**
     * True only when both lengths are equal and non-zero: 100 of 100 is finished, but 0 of 0 is
     * not.
     */
    public boolean isFinished() {
        return mCompleteLength == mTotalLength && mTotalLength != 0 && mCompleteLength != 0;
    }

    /**
     * True while the completed length is strictly between 0 and the total, so 40 of 100 is
     * loading. 0 of 100 matches none of the progress checks.
     */
    public boolean isLoading() {
        return mTotalLength > mCompleteLength && mTotalLength > 0
                && mCompleteLength > 0;
    }

    public boolean isUnStarted() {
        return mCompleteLength == 0 && mTotalLength == 0;
    }

    /**
     * A completed length of -1 marks a failed download.
     */
    public boolean isError() {
        return mCompleteLength == -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match createFromParcel exactly. The lengths are written as longs and
     * the flags as ints, with true written as 0 and false as 1. The reader maps 0 back to true, so
     * the flags come back unchanged. isUpdate is not written, so a parceled copy always comes back
     * with it false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mVersion);
        dest.writeString(this.mAppType);
        dest.writeString(this.mAppName);
        dest.writeString(this.mFileName);
        dest.writeLong(mTotalLength);
        dest.writeLong(mCompleteLength);
        dest.writeInt(isInstalled ? 0 : 1);// 布尔类型分解为整型
        dest.writeInt(isVisable ? 0 : 1);
        dest.writeInt(mCurrentVersion);
    }

    public static final Creator<DataUpdateVersion> CREATOR = new Creator<DataUpdateVersion>() {
        @Override
        public DataUpdateVersion createFromParcel(Parcel in) {

            DataUpdateVersion data = new DataUpdateVersion();
            data.mVersion = in.readInt();
            data.mAppType = in.readString();
            data.mAppName = in.readString();
            data.mFileName = in.readString();
            // Cast back to int, since these int fields were written as longs.
            data.mTotalLength = (int) in.readLong();
            data.mCompleteLength = (int) in.readLong();
            int installed = in.readInt();
            int visable = in.readInt();
            data.isInstalled = installed == 0;        // 整型还原为布尔型
            data.isVisable = visable == 0;
            data.mCurrentVersion = in.readInt();
            return data;

        }

        @Override
        public DataUpdateVersion[] newArray(int size) {
            return new DataUpdateVersion[size];
        }
    };

    @Override
    public String toString() {
        return getString(this);
    }

    /**
     * Uses reflection over the declared fields of the object's runtime class, including static
     * ones such as CREATOR but not inherited ones, and joins them as "[name: value, name: value]".
     * The field order follows getDeclaredFields, which does not guarantee any order. Returns null
     * for a null object or when reflection fails.
     */
    public static String getString(Object obj) {
        String s = null;
        if (obj != null) {
            try {
                Class<?> clazz = obj.getClass();
                Field[] fields = clazz.getDeclaredFields();
                StringBuffer sb = new StringBuffer();
                sb.append("[");

                int index = 0;

                while (index < fields.length && fields.length > 0) {
                    // setAccessible lets get read private fields as well as public ones.
                    fields[index].setAccessible(true);
                    if (index == fields.length - 1) {
                        sb.append(fields[index].getName() + ": "
                                + fields[index].get(obj));
                    } else {
                        sb.append(fields[index].getName() + ": "
                                + fields[index].get(obj) + ", ");
                    }
                    index++;

                }
                sb.append("]");
                s = sb.toString();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

        return s;
    }

}
