/*
 * Adapts appliance records to the home device list. Each row shows a shortened name, an online or
 * offline label and an icon chosen from the appliance type string. Rows are recycled through a
 * view holder kept in the row's tag.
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
import com.example.mideaoem.model.ApplianceInfo;

import java.util.List;

/**
 * 主界面设备列表设配器
 */
public class HomeDeviceAdatper extends BaseAdapter {
	LayoutInflater inflater;
	List<ApplianceInfo> list;
	/**
	 * Holds the views of the row being bound; it is reassigned on every getView call.
	 */
	private Hondler mhHondler;
	
	public HomeDeviceAdatper(Context context,List<ApplianceInfo> list){
		this.inflater=LayoutInflater.from(context);
		this.list=list;
	}
	
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
	
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// New rows are inflated and their views looked up once, then stored as the tag; recycled
		// rows fetch the same holder back.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.device_listview_item,null);
			mhHondler=new Hondler();
			mhHondler.tv_Name=(TextView)convertView.findViewById(R.id.tv_device);
			mhHondler.tv_state=(TextView)convertView.findViewById(R.id.tv_device_on_or_off);
			mhHondler.iv_device=(ImageView)convertView.findViewById(R.id.iv_device);
			convertView.setTag(mhHondler);
		}else{
			
			mhHondler=(Hondler)convertView.getTag();
		}
		ApplianceInfo applianceInfo=list.get(position);
		
			String appName=applianceInfo.getName();
			// Names longer than six characters are cut to their first six plus "...", e.g.
			// "LivingRoomAC" becomes "Living...", while a name of exactly six is left whole. A
			// null name would throw here.
			if(appName.length()>6){
				appName=appName.substring(0, 6)+"...";
			}
			mhHondler.tv_Name.setText(appName);
			if(applianceInfo.isOnlineStatus()){
				mhHondler.tv_state.setText(R.string.Online);
			}else{
				mhHondler.tv_state.setText(R.string.Offline);
			}
			
			// The null check must come first because equals is called on the type. Unmatched type
			// strings, including ones in different letter case, fall through to the default icon.
			if(applianceInfo.getApplianceType()==null){
				mhHondler.iv_device.setImageResource(R.drawable.bg_vdevice);
			}else if(applianceInfo.getApplianceType().equals("0xA1")){
				mhHondler.iv_device.setImageResource(R.drawable.applince_device_3);
			}else if(applianceInfo.getApplianceType().equals("0xFD")){
				mhHondler.iv_device.setImageResource(R.drawable.applince_device_4);
			}else{
				mhHondler.iv_device.setImageResource(R.drawable.applince_device_2);
			}
	
		return convertView;
	}
	private class Hondler{
		TextView tv_Name;
		TextView tv_state;
		ImageView iv_device;
	}
}
