/*
 * Screen shown for a switched-off unit, with a home icon, a title and a "more" icon in the header.
 * Tapping the view with id imgView00 opens DeviceControlActivity and closes this screen, while the
 * top-left area just closes it. The public byte fields hold preset status values.
 */
package com.branoro.ai.aircondition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branoro.aircondition.R;
import com.example.mideaoem.data.DeviceStatus;

public class DeviceOffActivity extends BaseActivity implements View.OnClickListener {
    public byte[] order;
    public DeviceStatus statusoff;
    public byte protocol = (byte) 0x03;
    public int temp_set = 26;
    public byte powerStatus = 0x00;
    public byte modeStatus = 0x02;
    public byte fanSpeedStatus = 0x3c;
    public byte ecoStatus = 0x00;
    public byte superFanStatus = 0x00;
    public byte updownFanStatus = 0x00;
    public byte leftRightFanStatus = 0x00;
    public byte tempUnitStatus = 0x00;
    public byte cleanFanTimeStatus = 0x00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_off);
        initTopLeft(true, R.drawable.icon_home);
        initTitle(R.string.Primier);
        initTopRight(true, 0, R.drawable.icon_more);
        initView();
    }

    private void initView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_top_left:
                finish();
                break;
            // This case has no break and falls into default, which only breaks, so nothing extra
            // happens.
            case R.id.imgView00:
                Intent to_function = new Intent(this, DeviceControlActivity.class);
                startActivity(to_function);
                // Finishing after starting the control screen removes this screen from the back
                // stack, so Back from the control screen does not return here.
                finish();
            default:
                break;
        }
    }

}
