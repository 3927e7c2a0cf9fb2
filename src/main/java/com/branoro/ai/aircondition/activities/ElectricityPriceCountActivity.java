/*
 * Electricity price screen with a back icon and an OK text button in the header. Both simply call
 * finish, so this code stores nothing that was entered.
 */
package com.branoro.ai.aircondition.activities;

import android.os.Bundle;
import android.view.View;

import com.branoro.aircondition.R;

public class ElectricityPriceCountActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_price_count);
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.electricity_price);
        initTopRight(true, 1, R.string.ok);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_top_left:
                finish();
                break;
            // The OK button behaves exactly like Back.
            case R.id.layout_top_right_text:
                finish();
                break;
            default:
                break;
        }
    }
}
