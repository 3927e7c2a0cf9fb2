/*
 * Adapts a list of scanned access points to rows showing each SSID. A tick image appears only on
 * the row whose position equals chooseId. Rows are recycled through a view holder kept in the
 * row's tag. setChooseId does not refresh the list itself, so the list must be redrawn before the
 * tick moves.
 */
package com.branoro.ai.airconditon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.aircondition.R;

import java.util.List;

/**
 * 扫描可用wifi时wifi列表设配器 
 *
 */
public class DeviceApAdatper extends BaseAdapter {
	List<MyWifiScanResult> result;
	LayoutInflater inflater;
	private Hondler mhHondler;
	/**
	 * -1 matches no position, so no row is ticked until setChooseId is called.
	 */
	int chooseId=-1;
	
	public DeviceApAdatper(Context context,List<MyWifiScanResult> result){
		this.inflater=LayoutInflater.from(context);
		this.result=result;
	}
	
	@Override
	public int getCount() {
		
		return result.size();
	}
	@Override
	public MyWifiScanResult getItem(int position) {
		
		return result.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		// A recycled row carries its holder as its tag, so findViewById runs only when a row is
		// first inflated.
		if(view==null){
			view=inflater.inflate(R.layout.device_ap_listview_item,null);
			mhHondler=new Hondler();
			mhHondler.tv_decive_ap=(TextView)view.findViewById(R.id.device_ap_item_name);
			mhHondler.iv_select=(ImageView)view.findViewById(R.id.add_network_select);
			view.setTag(mhHondler);
		}else{
			mhHondler=(Hondler)view.getTag();
		}
		MyWifiScanResult scanResult=result.get(position);
		String apName=scanResult.SSID;
		mhHondler.tv_decive_ap.setText(apName);
		// Every row sets the tick both ways, so a recycled row that was ticked is cleared when it
		// shows another position.
		if(position==chooseId){
			mhHondler.iv_select.setVisibility(View.VISIBLE);
		}else{
			mhHondler.iv_select.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

	public void setChooseId(int chooseId) {
		this.chooseId = chooseId;
	}
	private class Hondler{
		TextView tv_decive_ap;
		ImageView iv_select;
	}

}
