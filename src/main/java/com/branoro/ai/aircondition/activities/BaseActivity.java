/*
 * Base for the app's screens: it registers each activity in MyApplication.activityList from
 * onCreate to onDestroy, keeps portrait orientation, reports resume and pause to the analytics
 * agent, and holds the shared api. It builds one non-cancellable loading dialog per activity,
 * which subclasses drive with showLoad and hideLoad. The title-bar helpers bind views in the
 * subclass layout and route their clicks to onClick, which is empty here for subclasses to
 * override.
 */
package com.branoro.ai.aircondition.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.MyApplication;
import com.branoro.aircondition.R;
import com.example.mideaoem.api.XPGApplianceApi;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity implements View.OnClickListener {
    /**
     * Values of showType for initTopRight: 0 shows an icon and 1 shows text.
     */
    private final int SHOW_TPYE_ICON = 0;
    private final int SHOW_TYPE_TEXT = 1;

    private Dialog myLoadingDialog;

    public XPGApplianceApi api;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity stays in this shared list until onDestroy removes it.
        MyApplication.activityList.add(this);

        // 保持竖屏模式显示
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Copies the application-wide API object so that subclasses can use api directly.
        api = MyApplication.api;// 用户管理

        // 创建Loading对话框
        String str_loading = getResources().getString(R.string.Loading);
        // Created once per activity, with the Loading string from resources.
        myLoadingDialog = createLoadingDialog(this, str_loading);
    }

    protected void onResume() {
        super.onResume();

        // 保持竖屏模式显示
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        MobclickAgent.onResume(this);

        // Rebuilds the dialog only if the field is null when the activity resumes.
        if (myLoadingDialog == null) {
            // 创建Loading对话框
            String str_loading = getResources().getString(R.string.Loading);
            myLoadingDialog = createLoadingDialog(this, str_loading);
        }
    }





    protected void onDestroy() {
        MyApplication.activityList.remove(this);
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Looks the view up in the current layout, so it must be called after setContentView.
     */
    protected void initTopLeft(boolean isShowLeft, int resId) {
        if (isShowLeft) {
            ImageView mImageViewTopLeft = (ImageView) findViewById(R.id.layout_top_left);
            mImageViewTopLeft.setImageResource(resId);
            mImageViewTopLeft.setOnClickListener(this);
        } else {
            ImageView mImageViewTopLeft = (ImageView) findViewById(R.id.layout_top_left);
            mImageViewTopLeft.setVisibility(View.INVISIBLE);
        }
    }


    protected void initTitle(int resId) {
        TextView mTextViewTopCenter = (TextView) findViewById(R.id.layout_top_title);
        mTextViewTopCenter.setText(resId);
    }

    protected void initTitle(String title) {
        TextView mTextViewTopCenter = (TextView) findViewById(R.id.layout_top_title);
        mTextViewTopCenter.setText(title);
    }

    /**
     * A showType other than 0 or 1 leaves both right-hand views unchanged. When hidden, both the
     * icon and the text are made invisible, so they still keep their place in the layout.
     */
    protected void initTopRight(boolean isShowRight, int showType, int resId) {
        if (isShowRight) {
            if (showType == SHOW_TPYE_ICON) {
                ImageView mImageViewTopRightIcon = (ImageView) findViewById(R.id.layout_top_right_icon);
                mImageViewTopRightIcon.setImageResource(resId);
                mImageViewTopRightIcon.setOnClickListener(this);
            }

            if (showType == SHOW_TYPE_TEXT) {
                TextView mTextViewTopRightText = (TextView) findViewById(R.id.layout_top_right_text);
                mTextViewTopRightText.setText(resId);
                mTextViewTopRightText.setOnClickListener(this);
            }
        } else {
            ImageView mImageViewTopRightIcon = (ImageView) findViewById(R.id.layout_top_right_icon);
            mImageViewTopRightIcon.setVisibility(View.INVISIBLE);
            TextView mTextViewTopRightText = (TextView) findViewById(R.id.layout_top_right_text);
            mTextViewTopRightText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Receives clicks from every title-bar view bound by the init helpers; subclasses override it
     * and switch on the view id.
     */
    public void onClick(View v) {

    }

    public void showLoad() {
        if (myLoadingDialog != null) {
            Log.e("testLog", "showLoad-------");
            myLoadingDialog.show();

        }
    }

    /**
     * Checks isShowing first, so it is harmless to call when no load is in progress, as
     * AboutMeActivity does for every handler message.
     */
    public void hideLoad() {
        if (myLoadingDialog != null && myLoadingDialog.isShowing()) {
            Log.e("testLog", "dismiss-------");
            myLoadingDialog.dismiss();

        }

    }

    /**
     * Inflates the loading layout, sets the message, and wraps it in a dialog with a custom style.
     */
    public Dialog createLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.myloadingdialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局

        TextView tipTextView = (TextView) v.findViewById(R.id.loadingmsg);// 提示文字
        tipTextView.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.my_loading_dialog);// 创建自定义样式dialog
        // Neither an outside touch nor Back closes it, so only hideLoad ends it.
        loadingDialog.setCanceledOnTouchOutside(false);// 点击外部不可取消
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(v);// 设置布局
        return loadingDialog;

    }

    /**
     * Shows a long toast of a string resource, using the application context.
     */
    public void toast(int R_string){
        Toast myToast = Toast.makeText(getApplicationContext(),R_string, Toast.LENGTH_LONG);
        myToast.show();

    }

}
