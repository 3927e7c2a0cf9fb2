/*
 * A base screen that keeps itself in the app-wide MyApplication.activityList from onCreate until
 * onDestroy, holds the screen in portrait, and takes the shared api from MyApplication. Its
 * title-bar helpers look up fixed view ids, so a layout holding those ids must already be set, and
 * they route clicks to onClick, which is empty here. One loading dialog is built lazily by
 * showLoad and dropped by hideLoad. One OK dialog is built on first use and then reused.
 */
package com.branoro.ai.aircondition.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.MyApplication;
import com.branoro.aircondition.R;
import com.example.mideaoem.api.BaseAirInterface;

public class BaseFragmentActivity extends FragmentActivity implements
		View.OnClickListener {
	private ProgressDialog progressDialog;

	/**
	 * Assigned once in onCreate from MyApplication.api, so it holds whatever object that field
	 * referenced at creation time.
	 */
	public BaseAirInterface api;

	private Dialog myLoadingDialog;

	/**
	 * showType value for initTopRight that selects the icon view; 1 selects the text view, and any
	 * other value with isShowRight true changes nothing.
	 */
	private final int SHOW_TPYE_ICON = 0;

	private final int SHOW_TYPE_TEXT = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy, so the list holds only screens that have not been
		// destroyed.
		MyApplication.activityList.add(this);

		// Checked again in onResume, so the portrait request is made whenever the screen comes
		// back.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.api = MyApplication.api;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onDestroy() {
		MyApplication.activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * When shown, sets the icon and sends its clicks to onClick. When hidden, INVISIBLE keeps the
	 * view's space, so the title stays in the same place.
	 */
	protected void initTopLeft(boolean isShowLeft, int resId) {
		if (isShowLeft) {
			ImageView mImageViewTopLeft = (ImageView) findViewById(R.id.layout_top_left);
			// 设置返回按钮的图标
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

	/**
	 * Only one of the icon or the text view is set up, chosen by showType. Hiding makes both
	 * invisible whatever showType is.
	 */
	protected void initTopRight(boolean isShowRight, int showType, int resId) {
		if (isShowRight) {
			if (showType == SHOW_TPYE_ICON) {
				ImageView mImageViewTopRightIcon = (ImageView) findViewById(R.id.layout_top_right_icon);
				// 设置右上角按钮的图标
				mImageViewTopRightIcon.setImageResource(resId);
				mImageViewTopRightIcon.setOnClickListener(this);

			}
			if (showType == SHOW_TYPE_TEXT) {
				TextView mTextViewTopRightText = (TextView) findViewById(R.id.layout_top_right_text);
				// 设置右上角按钮的文字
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

	@Override
	public void onClick(View v) {

	}

	/**
	 * Reuses the existing dialog if one is still held; otherwise builds a fresh one with the
	 * Loading string.
	 */
	public void showLoad() {
		if (myLoadingDialog != null) {
			myLoadingDialog.show();
		} else {
			String str_loading = this.getResources().getString(
					R.string.Loading);
			myLoadingDialog = createLoadingDialog(this, str_loading);
			myLoadingDialog.show();
		}
	}

	/**
	 * Clearing the field after dismiss makes the next showLoad build a new dialog, and a second
	 * hideLoad does nothing.
	 */
	public void hideLoad() {
		if (myLoadingDialog != null) {
			myLoadingDialog.dismiss();
			myLoadingDialog = null;
		}

	}

	AlertDialog dialogok;

	/**
	 * The positive button cancels the shared dialog instead of discarding it, so showOKDialog can
	 * show it again.
	 */
	DialogInterface.OnClickListener okDialoglistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				dialogok.cancel();
				break;
			}
		}
	};

	/**
	 * The context is used only when the dialog is first built, so later calls keep that first
	 * context and only swap the message. The message id is always resolved with this activity's
	 * resources.
	 */
	public synchronized void showOKDialog(Context context, int messageID) {
		String msg = this.getResources().getString(messageID);
		if (dialogok == null) {
			dialogok = new AlertDialog.Builder(context).setMessage(msg)
					.setPositiveButton("ok", okDialoglistener).create();
			dialogok.show();
		} else {
			dialogok.setMessage(msg);
			dialogok.show();
		}
	}


	/**
	 * 得到自定义的加载对话框
	 */
	public Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.myloadingdialog, null);
		// 加载布局
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		TextView tipTextView = (TextView) v.findViewById(R.id.loadingmsg);// 提示文字
		tipTextView.setText(msg);
		// 创建自定义样式dialog
		Dialog loadingDialog = new Dialog(context, R.style.my_loading_dialog);
		// With both flags off, touching outside and pressing back are both ignored, so only
		// hideLoad closes the loading dialog.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(v);// 设置布局
		return loadingDialog;
	}
}
