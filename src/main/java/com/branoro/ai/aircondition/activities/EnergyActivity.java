/*
 * Shows one month of daily electricity use for the current device as a line chart, together with
 * the total, highest and lowest values. It also lets the user step between months and clear the
 * server-side tally. onResume resets year and month to today through dateTime and then calls
 * queryElec. The response posts message 1 with the cell list to UIHandler, which redraws the chart
 * with linechart and fills the three figures formatted by getStringOfDecimals. A confirmation
 * dialog from the header's right action calls ClearPowerCal and reports back through the same
 * handler. Result code 3106 from either request opens SignInActivity and closes this screen.
 */
package com.branoro.ai.aircondition.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.aircondition.R;
import com.example.mideaoem.api.response.ClearPowerCalResponse;
import com.example.mideaoem.api.response.QueryElecResponse;
import com.example.mideaoem.api.security.SecurityBuilder;
import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.model.Elec;
import com.example.mideaoem.model.QueryElecCell;
import com.example.mideatest.network.Content;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class EnergyActivity extends BaseActivity {
    /**
     * Indexed by the zero-based Calendar month, so month must stay within 0 to 11; the arrow
     * handlers wrap at both ends to keep it there.
     */
    int[] month_name = {R.string.january, R.string.february, R.string.march, R.string.april, R.string.may, R.string.june, R.string.july,
            R.string.august, R.string.september, R.string.october_, R.string.november, R.string.december};
    private GraphicalView viewx;
    private XYSeries series;
    private XYMultipleSeriesRenderer mRenderer;
    private Handler UIHandler;
    private ViewGroup vg;
    private AlertDialog dialog;
    private TextView tv_Electricity;
    private TextView tv_Highest;
    private TextView tv_Lowest;
    private ImageView changeTime_left;
    private ImageView changeTime_right;
    private TextView moth_tv;   //日历月
    private TextView year_tv;   //日历年
    /**
     * month is zero-based like Calendar.MONTH, and every query adds 1, so month 0 is sent as 1.
     */
    private int year;
    private int month;
    private int oldpointX;
    private int oldpointY;
    /**
     * Set by handler message 1 and read by linechart. It may be null when the response has no
     * cells.
     */
    List<QueryElecCell> currQueryElecCelllist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy);
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.energy);
        setHandler();
        initview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dateTime();                                                //显示当前时间
        // The day is always 1, which asks for the whole month containing it.
        queryElec(year, month + 1, 1); //传年，月，天给查询电量
    }

    private void setHandler() {
        // Overrides dispatchMessage rather than handleMessage. super runs first, then this switch,
        // and every message hides the loader.
        UIHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                hideLoad();
                switch (msg.what) {
                    case 0:
                        Toast.makeText(EnergyActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        // Unchecked cast that relies on message 1 coming only from queryElec with
                        // a List of QueryElecCell.
                        currQueryElecCelllist = (List<QueryElecCell>) msg.obj;
                        // Clears the old chart before drawing, so a null list leaves the chart
                        // area empty instead of showing the previous month.
                        vg.removeAllViews();
                        if (currQueryElecCelllist != null) {
                            linechart();
                        }
                        double ymax = 0;
                        // The minimum is seeded high so the first value replaces it, and the
                        // maximum is seeded at 0. For the values "1.5", "3" and "0.25", the sum is
                        // 4.75, the maximum is 3 and the minimum is 0.25.
                        double ymin = 100000;
                        double sum = 0;
                        if (currQueryElecCelllist != null) {
                            for (QueryElecCell de : currQueryElecCelllist) {
                                // Double.parseDouble throws NumberFormatException if a cell's
                                // value is not numeric text.
                                double a = Double.parseDouble((de.getElecValue()));
                                if (a > ymax) {
                                    ymax = a;
                                }
                                if (a < ymin) {
                                    ymin = a;
                                }
                                sum = sum + a;
                            }
                        }
                        // A null or empty list shows 0 as the minimum instead of the 100000 seed.
                        String dianliang_min = getStringOfDecimals(currQueryElecCelllist == null || currQueryElecCelllist.isEmpty() ? 0 : ymin);
                        String dianliang_max = getStringOfDecimals(ymax);
                        String dianliang_sum = getStringOfDecimals(sum);

                        tv_Electricity.setText(dianliang_sum + " Kw·h");
                        tv_Highest.setText(dianliang_max + " Kw·h");
                        tv_Lowest.setText(dianliang_min + " Kw·h");
                        break;
                    case 2:
                        // Reports a successful clear as a toast; the chart is not reloaded here.
                        Toast.makeText(EnergyActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Truncates to two decimals and pads to two, with no rounding. For example, 3.0 gives "3.00",
     * 2.5 gives "2.50" and 1.239 gives "1.23".
     */
    private String getStringOfDecimals(double value) {
        String decimals = String.valueOf(value);
        if (decimals.indexOf(".") != -1) {
            String zhengshu = decimals.substring(0, decimals.indexOf("."));
            String xiaoshu = decimals.substring(decimals.indexOf(".") + 1, decimals.length());
            if (xiaoshu.length() > 2) {
                xiaoshu = xiaoshu.substring(0, 2);
                decimals = zhengshu + "." + xiaoshu;
            } else if (xiaoshu.length() == 1) {
                decimals = zhengshu + "." + xiaoshu + "0";
            }
        } else {
            decimals = decimals + ".00";
        }
        return decimals;
    }

    private void queryElec(int year, int month, int day) {

        if (Content.currUser == null || Content.currDevice == null) {
            Toast.makeText(EnergyActivity.this, R.string.Deviceisnotconnected, Toast.LENGTH_SHORT).show();
        } else {
            showLoad();
            // Passes the session, token, appliance id, the fixed argument 2 and the date; the
            // response object is built with the SecurityBuilder instance and the access token.
            api.queryElec(Content.currUser.getSessionId(), Content.currUser.getAccessToken(), Content.currDevice.getApplianceId(), 2, year, month, day, new QueryElecResponse(SecurityBuilder.getInstance(), Content.currUser.getAccessToken()) {
                @Override
                public void receiveData(BaseMessage msg, Elec elec) {
                    // Code 0 posts the cells. Code -1 shows a fixed message that the feature needs
                    // an inverter unit. Any other code shows msg.toString.
                    if (msg.getCode() == 0) {
                        List<QueryElecCell> eleclist = elec.getCells();
                        Message msgs = UIHandler.obtainMessage(1, eleclist);
                        msgs.sendToTarget();
                    } else if (msg.getCode() == -1) {
                        String str = EnergyActivity.this.getResources().getString(R.string.Thisfunctionisonlyavailableforinverterbasedairconditioner);
                        UIHandler.obtainMessage(0, str).sendToTarget();
                    } else {
                        UIHandler.obtainMessage(0, msg.toString()).sendToTarget();
                        // The error toast is posted first, then code 3106 sends the user to sign
                        // in and closes this screen.
                        if (msg.getCode() == 3106) {
                            Intent intent_signin = new Intent(EnergyActivity.this, SignInActivity.class);
                            startActivity(intent_signin);
                            finish();
                        }
                    }
                }
            });
        }

    }

    private void initview() {
        vg = (ViewGroup) findViewById(R.id.chart);
        tv_Electricity = (TextView) findViewById(R.id.tv_Electricity);
        tv_Highest = (TextView) findViewById(R.id.tv_Highest);
        tv_Lowest = (TextView) findViewById(R.id.tv_Lowest);
    }

    /**
     * Snapshot of the current year and month, taken in dateTime, used as the upper limit for the
     * right arrow.
     */
    private int curryear; //curryear和currmonth为当前年、月
    private int currmonth;

    /**
     * Runs on every onResume, so returning to the screen jumps back to the current month and sets
     * the arrow listeners again.
     */
    private void dateTime() {
        // 下面一段代码是初始化日期的
        year_tv = (TextView) findViewById(R.id.yearid);
        moth_tv = (TextView) findViewById(R.id.mothid);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        Log.d("tag", "year=" + year);
        Log.d("tag", "month=" + month);

        curryear = year;
        currmonth = month;
        year_tv.setText(String.valueOf(year));
        moth_tv.setText(month_name[month]);
        changeTime_left = (ImageView) findViewById(R.id.date_time_button_left);
        changeTime_right = (ImageView) findViewById(R.id.date_time_button_right);

        changeTime_left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Wraps January back to December of the previous year, for example month 0 of year
                // Y becomes month 11 of Y-1. There is no lower limit on how far back the user can
                // go.
                if (month != 0) {
                    month--;
                    moth_tv.setText(month_name[month]);
                } else {
                    month = 11;
                    year--;
                    year_tv.setText(String.valueOf(year));
                    moth_tv.setText(month_name[month]);
                }

                queryElec(year, month + 1, 1);
            }
        });
        changeTime_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // && binds tighter than ||, so moving forward is allowed for an earlier month of
                // the current year or any month of an earlier year. For example, month 11 of last
                // year wraps to month 0 of this year; on the current month only the toast appears.
                if (year == curryear && month < currmonth || year < curryear) {
                    if (month != 11) {
                        month++;
                        moth_tv.setText(month_name[month]);
                    } else {
                        month = 0;
                        year++;
                        year_tv.setText(String.valueOf(year));
                        moth_tv.setText(month_name[month]);
                    }
                    queryElec(year, month + 1, 1);
                } else {
                    Toast.makeText(EnergyActivity.this, R.string.passthismonth, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_top_left:
                finish();
                break;
            case R.id.layout_top_right_text://清除电量,询问是否要清除服务器的电量数据
                // The confirmation is offered only with a user and a device; the dialog's positive
                // button later relies on both being present.
                if (Content.currUser != null && Content.currDevice != null) {
                    String str = getResources().getString(R.string.Whethertoremoveserverelectricquantitydata);
                    String Confirm = getResources().getString(R.string.Confirm);
                    String Cancel = getResources().getString(R.string.Cancel);
                    dialog = new AlertDialog.Builder(this)
                            .setMessage(str)
                            .setPositiveButton(Confirm, myonclick)
                            .setNegativeButton(Cancel, myonclick)
                            .create();
                    dialog.show();
                } else {
                    Toast.makeText(EnergyActivity.this, R.string.Deviceisnotconnected, Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }

    }

    /**
     * Shared listener for both dialog buttons. The positive button starts the clear request and
     * closes the dialog at once, without waiting for the reply.
     */
    private DialogInterface.OnClickListener myonclick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    showLoad();
                    // The reply goes through UIHandler: message 2 on success and message 0 on
                    // failure, and code 3106 leads to the sign-in screen.
                    api.ClearPowerCal(Content.currUser.getSessionId(), Content.currUser.getAccessToken(), Content.currDevice.getApplianceId(), new ClearPowerCalResponse(Content.currUser.getAccessToken()) {

                        @Override
                        public void dataReceived(BaseMessage msg) {
                            if (msg.getCode() == 0) {
                                String str = EnergyActivity.this.getResources().getString(R.string.Electricclearsuccess);
                                Message msgS = UIHandler.obtainMessage(2, str);
                                msgS.sendToTarget();
                            } else {
                                Message msgS = UIHandler.obtainMessage(0, msg.toString());
                                msgS.sendToTarget();
                                if (msg.getCode() == 3106) {
                                    Intent intents_signin = new Intent(EnergyActivity.this, SignInActivity.class);
                                    startActivity(intents_signin);
                                    finish();
                                }
                            }
                        }

                    });
                    dialog.cancel();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
                default:
                    break;
            }
        }
    };
    int[] pointX = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}; //定义点的底
    /**
     * Rebuilt on each linechart call, holding the parsed values in list order.
     */
    ArrayList<Double> pointY = new ArrayList<>(); //定义点的位置

    private boolean chart_point_1 = false;
    private boolean chart_point_2 = false;
    private boolean chart_point_3 = false;
    private boolean chart_point_4 = false;
    private boolean chart_point_5 = false;
    private boolean chart_point_6 = false;
    private XYMultipleSeriesDataset mDataset;

    /**
     * Requires currQueryElecCelllist to be non-null; the handler calls it only after checking
     * that. Cell i becomes point (i+1, value), so x runs from 1 to n.
     */
    public void linechart() {
        //初始化数据
        pointY.clear();
        // The largest value sets the top of the y axis at 110 percent, so a maximum of 3.0 gives
        // an axis from 0 to 3.3.
        double ymax = 0;
        for (QueryElecCell qeleccell : currQueryElecCelllist) {

            double a = Double.parseDouble((qeleccell.getElecValue()));
            if (a > ymax) {
                ymax = a;
            }
            pointY.add(a);
        }
        mDataset = new XYMultipleSeriesDataset();
        series = new XYSeries("one");
        for (int i = 0; i < currQueryElecCelllist.size(); i++) {
            series.add(i + 1, pointY.get(i));
        }

        mDataset.addSeries(series);
        //初始化对象XYMultipleSeriesRenderer
        mRenderer = new XYMultipleSeriesRenderer();
        mRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        mRenderer.setLabelsTextSize(18); //设置X/Y轴描述字体大小
        mRenderer.setLegendTextSize(20); //设置图例字体大小
        mRenderer.setPointSize(5);

        // The x axis ends at the cell count, so the last point sits on the right edge.
        double xaxismax = currQueryElecCelllist.size();

        mRenderer.setXAxisMax(xaxismax);
        mRenderer.setYAxisMin(0);
        mRenderer.setYAxisMax(ymax * 1.1);
        mRenderer.setShowGrid(false);
        mRenderer.setDisplayValues(false); //不显示点的数值
        mRenderer.setShowLegend(false);//隐藏掉表头文字
        mRenderer.setShowCustomTextGrid(true);
        mRenderer.setShowGridX(false);
        mRenderer.setShowGridY(true);
        Color mycol = new Color();
        mRenderer.setGridColor(mycol.rgb(231, 225, 206));

        mRenderer.setDisplayValues(false); //不显示点的数值
        mRenderer.setShowLegend(false);//隐藏掉表头文字
        mRenderer.setAxesColor(Color.WHITE); //设置坐标轴颜色
        mRenderer.setFitLegend(true);
        mRenderer.setPanEnabled(false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setClickEnabled(false);
        Log.d("tag", "currQueryElecCelllist.size()=" + currQueryElecCelllist.size());
        // Only days 1, 10, 20 and the last get text; setXLabels(0) below turns off the automatic
        // labels. Because the size check comes before the 10/20 branch, a 30-cell list shows " 1",
        // "10", "20" and "30 .0", and in a 10-cell list day 10 gets "10 .0".
        for (int j = 0; j < currQueryElecCelllist.size(); j++) {

            if ((j + 1) == 1 || ((j + 1) == 10) || ((j + 1) == 20) || ((j + 1) == currQueryElecCelllist.size())) {  //在X轴上1,10,20和最后一天分别加上对应的文字，不显示其他的文字
                if ((j + 1) == 1) {
                    mRenderer.addXTextLabel(j + 1, " " + (j + 1));
                } else if ((j + 1) == currQueryElecCelllist.size()) {
                    mRenderer.addXTextLabel(j + 1, (j + 1) + " .0");
                } else {
                    mRenderer.addXTextLabel(j + 1, (j + 1) + "");
                }
            } else {
                mRenderer.addXTextLabel(j + 1, "");
            }
        }
        mRenderer.setMargins(new int[]{0, 45, 0, 0});//设置坐标轴边距
        mRenderer.setXLabelsColor(Color.BLACK); //在X轴下面设置出坐标值的颜色
        mRenderer.setYLabelsColor(0, Color.BLACK);//在Y轴旁设置出坐标值的颜色
        mRenderer.setXLabels(0);
        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setMarginsColor(Color.WHITE);   //设置边距颜色
        // Called again after the earlier setting of 18, so the label size ends up as 20.
        mRenderer.setLabelsTextSize(20);
        mRenderer.setYAxisAlign(Paint.Align.LEFT, 0);//设置Y轴显示在左侧
        mRenderer.setYLabels(10);//Y轴坐标显示的个数
        mRenderer.setYLabelsPadding(10);//类型轴与轴线之间的距离
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT, 0);//这个是坐标值显示在Y轴左侧，而且右对齐

        XYSeriesRenderer r = new XYSeriesRenderer();
        Color color = new Color();
        r.setColor(color.rgb(241, 150, 0));
        r.setPointStyle(PointStyle.CIRCLE); //描点的形状
        r.setFillPoints(true); //是否填充描点
        r.setDisplayChartValues(false); //数值的显示
        r.setLineWidth(5); //折线图的宽度
        mRenderer.addSeriesRenderer(r);

        // Builds the chart view from the dataset and renderer. It is added to vg, which the
        // handler has just cleared.
        viewx = ChartFactory.getLineChartView(this, mDataset, mRenderer);

        //以下所有Color.alph值，比减小则越透明
        Color myyellow = new Color();
        // An alpha of 85 out of 255 makes this background color translucent.
        viewx.setBackgroundColor((myyellow.argb(85, 241, 234, 213)));

        vg.setBackgroundColor(Color.WHITE);
        vg.addView(viewx);
    }
}
