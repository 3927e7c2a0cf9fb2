/*
 * Lets the user choose among Content.curves and save the choice for Content.currDevice.
 * Content.set_currCurve holds the curve being edited and Content.currCurve the saved one. choose
 * sets the edited curve, tags it with the current mode and redraws the chart, and the chart's
 * touch listener edits its values in place. A successful save copies set_currCurve into currCurve
 * before going back to FunctionActivity.
 */
package com.branoro.ai.aircondition.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import com.alibaba.fastjson.JSONObject;
import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.aircondition.R;
import com.branoro.api.BusinessApi;
import com.example.mideaoem.api.handler.ResponseHandler;
import com.example.mideaoem.model.CurveSleep;
import com.example.mideatest.network.Content;

/**
 * Picks one of the unit's sleep curves (Content.curves in the order young, older, children,
 * edit; the fourth is the default) for the current mode, shows its ten hourly temperatures and
 * saves it. On the edit curve a touch on the chart sets the temperature of the hour touched.
 */
public class SleepCurveActivity extends BaseActivity {
	/**
	 * Row i selects Content.curves[i] and TICKS holds the matching check marks, so the two arrays
	 * must stay in the same order.
	 */
	private static final int[] ROWS = { R.id.layout_young, R.id.layout_older, R.id.layout_children, R.id.layout_edit };
	private static final int[] TICKS = { R.id.iv_youny, R.id.iv_older, R.id.iv_children, R.id.iv_edit };
	private static final int EDIT = 3, MIN_TEMP = 17, MAX_TEMP = 30;
	/**
	 * Index into Content.curves; 3 (EDIT) is kept when the current curve is not found among them.
	 */
	private int chosen = 3;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideLoad();
			if (msg.what == 0) {
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
			} else {
				Content.currCurve = Content.set_currCurve;
				back();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_curve);
		initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.Sleep);
		initTopRight(true, 1, R.string.save);
		for (int id : ROWS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.sleep_chart).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are consumed only on the edit curve, and the value changes only on
				// release. A zero width would divide by zero below.
				if (chosen != EDIT || event.getAction() != MotionEvent.ACTION_UP || v.getWidth() == 0) {
					return chosen == EDIT;
				}
				if (Content.set_currCurve == null || Content.set_currCurve.getValues() == null) {
					return true;
				}
				float[] values = Content.set_currCurve.getValues();
				// x maps to an hour slot. With ten values on a 500 px chart, x = 230 gives 230 ×
				// 10 / 500 = 4, the fifth hour; the min puts a touch at the right edge on the last
				// slot.
				int hour = Math.min(values.length - 1, (int) (event.getX() * values.length / v.getWidth()));
				// y maps the top to 30 and the bottom to 17: at y = 100 on a 260 px chart, 30 −
				// 100 × 13 / 260 = 25.
				values[hour] = Math.round(MAX_TEMP - event.getY() * (MAX_TEMP - MIN_TEMP) / v.getHeight());
				// The clamp covers touches that end outside the chart's bounds.
				values[hour] = Math.max(MIN_TEMP, Math.min(MAX_TEMP, values[hour]));
				drawCurve(values);
				return true;
			}
		});
		if (Content.curves != null && Content.set_currCurve != null) {
			for (int i = 0; i < Content.curves.length && i < ROWS.length; i++) {
				// Matches by identity, so the row of the curve already chosen is ticked.
				if (Content.curves[i] == Content.set_currCurve) chosen = i;
			}
		}
		choose(chosen);
	}

	private void choose(int index) {
		// Does nothing without curves or for a row beyond them, and keeps the previous choice.
		if (Content.curves == null || index >= Content.curves.length) {
			return;
		}
		chosen = index;
		Content.set_currCurve = Content.curves[index];
		if (Content.currstatus != null) {
			// The curve takes the unit's current mode when a status is known.
			Content.set_currCurve.setCurveMode(Content.currstatus.mode);
		}
		for (int i = 0; i < TICKS.length; i++) {
			findViewById(TICKS[i]).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
		}
		drawCurve(Content.set_currCurve.getValues());
	}

	private void drawCurve(float[] values) {
		ViewGroup chart = (ViewGroup) findViewById(R.id.sleep_chart);
		// The chart is rebuilt from scratch each time; a null value array leaves it empty.
		chart.removeAllViews();
		if (values == null) return;
		XYSeries series = new XYSeries("curve");
		for (int i = 0; i < values.length; i++) {
			// Points sit at x 1..n and are labelled 1h..nh. The axis runs to n + 1, and
			// temperatures have one degree of padding on either side of 17..30.
			series.add(i + 1, values[i]);
		}
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setXAxisMax(values.length + 1);
		renderer.setYAxisMin(MIN_TEMP - 1);
		renderer.setYAxisMax(MAX_TEMP + 1);
		renderer.setShowGridY(true);
		for (int i = 1; i <= values.length; i++) {
			renderer.addXTextLabel(i, i + "h");
		}
		XYSeriesRenderer line = new XYSeriesRenderer();
		line.setColor(Color.rgb(241, 150, 0));
		line.setPointStyle(PointStyle.CIRCLE);
		line.setFillPoints(true);
		line.setLineWidth(4);
		renderer.addSeriesRenderer(line);
		chart.addView(ChartFactory.getLineChartView(this, dataset, renderer));
	}

	private void back() {
		startActivity(new Intent(this, FunctionActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_top_left) {
			back();
		} else if (id == R.id.layout_top_right_text) {
			CurveSleep curve = Content.set_currCurve;
			if (curve == null || Content.currDevice == null) {
				toast(R.string.pleasechooseSleepCurve);
				return;
			}
			showLoad();
			// The loader stays until handler receives the result; errCode 0 means the curve was
			// saved.
			BusinessApi.getInstance().updateSleepCurve(Content.currDevice.getApplianceId(), curve, new ResponseHandler() {
				@Override
				public void DataReceive(String json) {
					JSONObject object = (JSONObject) JSONObject.parse(json);
					int code = object.getIntValue("errCode");
					if (code == 0) {
						handler.sendEmptyMessage(1);
					} else {
						handler.obtainMessage(0, StringUtils.errorCodeToString(code)).sendToTarget();
					}
				}
			});
		} else {
			for (int i = 0; i < ROWS.length; i++) {
				if (ROWS[i] == id) choose(i);
			}
		}
	}
}
