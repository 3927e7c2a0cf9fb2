/*
 * Adapts scanned wifi entries to rows showing the SSID, a signal icon and a tick. The tick's
 * visibility comes from a parallel list of pressed flags at the same position. The flag list must
 * be at least as long as the scan list, or getView throws for the extra rows.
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
public class WifiAdatper extends BaseAdapter {
	LayoutInflater inflater;
	List<MyWifiScanResult> list;
	
	List<Boolean> ispresslist;
	
	public WifiAdatper(Context context,List<MyWifiScanResult> list,List<Boolean> ispresslist){
		this.inflater=LayoutInflater.from(context);
		this.list=list;
		this.ispresslist=ispresslist;
	}

	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself rather than the scan entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		// A fresh row is inflated on every call, so each row's tick and icon are set from scratch.
		view=inflater.inflate(R.layout.wifi_listview_item,null);
		MyWifiScanResult  scanResult=list.get(position);
		
		TextView tv_wifiName=(TextView)view.findViewById(R.id.textView);
		tv_wifiName.setText(scanResult.SSID);
		int level=Math.abs(scanResult.level);
		
		ImageView imageView=(ImageView) view.findViewById(R.id.wifi_image);
		ImageView iv_select=(ImageView)view.findViewById(R.id.add_network_select);
		// The flag is unboxed from a Boolean, so a null entry would throw here.
		if(ispresslist.get(position)){
			iv_select.setVisibility(View.VISIBLE);
		}else{
			iv_select.setVisibility(View.INVISIBLE);
		}
		
		// Compares the absolute signal level, so -85 and 85 both count as 85 and take the second
		// branch. Absolute values above 80 pick one drawable, and all others, including 0, pick
		// the other.
		if(Math.abs(scanResult.level)>100){
			imageView.setImageResource(R.drawable.add_network_wifi_17);
		}else if(Math.abs(scanResult.level)>80){
			imageView.setImageResource(R.drawable.add_network_wifi_17);
		}else if(Math.abs(scanResult.level)>70){
			imageView.setImageResource(R.drawable.add_network_wifi);
		}else if(Math.abs(scanResult.level)>60){
			imageView.setImageResource(R.drawable.add_network_wifi);
		}else if(Math.abs(scanResult.level)>50){
			imageView.setImageResource(R.drawable.add_network_wifi);
		}else{
			imageView.setImageResource(R.drawable.add_network_wifi);
		}
		
		return view;
	}
}
