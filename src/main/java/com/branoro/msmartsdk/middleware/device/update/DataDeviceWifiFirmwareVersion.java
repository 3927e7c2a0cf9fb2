/*
 * Holds one Wi-Fi firmware version record and turns it into either the comma-separated decimal
 * body from getBodyData or a readable string from toString. The copy constructor copies every
 * field. The other constructors always leave firmwareUrl non-null, but a copy carries over
 * whatever URL the source has, including null.
 */
package com.branoro.msmartsdk.middleware.device.update;

public class DataDeviceWifiFirmwareVersion {

    public byte functionCode;
    public short hardwareAndProtocol;
    public byte version;
    public int framesOfFirmware;
    public byte release_year;
    public byte release_weeks;
    public String firmwareUrl;
    public static final int FRAME_SIZE = 512;
    public byte hasNewVersion;

    public DataDeviceWifiFirmwareVersion() {
        this.firmwareUrl = "";
    }

    /**
     * A null URL leaves the empty default in place.
     */
    public DataDeviceWifiFirmwareVersion(String firmwareUrl) {
        this.firmwareUrl = "";
        if (firmwareUrl != null) {
            this.firmwareUrl = firmwareUrl;
        }
    }

    public DataDeviceWifiFirmwareVersion(DataDeviceWifiFirmwareVersion data) {
        this.firmwareUrl = "";
        firmwareUrl = data.firmwareUrl;
        hasNewVersion = data.hasNewVersion;
        framesOfFirmware = data.framesOfFirmware;
        functionCode = data.functionCode;
        hardwareAndProtocol = data.hardwareAndProtocol;
        version = data.version;
        release_weeks = data.release_weeks;
        release_year = data.release_year;
    }



    /**
     * Builds 20 fields, each a two-digit zero-padded decimal, separated by commas: function code,
     * hardwareAndProtocol split into hundreds and remainder, version, release year, release weeks,
     * then 14 zero fields. For example, hardwareAndProtocol 1203 gives "12,03,". Negative bytes
     * print with a sign, so -5 prints as "-5".
     */
    public String getBodyData() {
        StringBuffer body = new StringBuffer();
        byte byteData=0;

        byteData = functionCode;
        body.append(String.format("%02d,",byteData));

        byteData = (byte) (hardwareAndProtocol/100);
        body.append(String.format("%02d,",byteData));
        byteData = (byte) (hardwareAndProtocol%100);
        body.append(String.format("%02d,",byteData));

        byteData = version;
        body.append(String.format("%02d,",byteData));

        byteData = release_year;
        body.append(String.format("%02d,",byteData));
        byteData = release_weeks;
        body.append(String.format("%02d,",byteData));

        for(int i=0; i<13; i++){
            byteData = 0;
            body.append(String.format("%02d,",byteData));
        }

        // The last field has no trailing comma.
        byteData = 0;
        body.append(String.format("%02d",byteData));

        return body.toString();
    }

    /**
     * Prints the identifying fields and the URL; framesOfFirmware and hasNewVersion are left out.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("DataDeviceWifiFirmwareVersion:");
        buffer.append("functionCode:");
        buffer.append(String.valueOf(functionCode));

        buffer.append(",hardwareAndProtocol:");
        buffer.append(String.valueOf(hardwareAndProtocol));
        
        buffer.append(",version:");
        buffer.append(String.valueOf(version));
        
        buffer.append(",release_year:");
        buffer.append(String.valueOf(release_year));
        
        buffer.append(",release_weeks:");
        buffer.append(String.valueOf(release_weeks));
        
        buffer.append(",firmwareUrl:");
        buffer.append(firmwareUrl);
        
        return buffer.toString();
    }
}
