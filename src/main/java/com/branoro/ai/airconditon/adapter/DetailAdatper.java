/*
 * Adapts a fixed array of check-item details to a list, one row per detail. Each row shows the
 * parameter name, black when the item's status is 1 and red otherwise.
 */
package com.branoro.ai.airconditon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoro.aircondition.R;
import com.example.mideaoem.model.AcCheckItemDetails;

public class DetailAdatper extends BaseAdapter {
	LayoutInflater inflater;
	AcCheckItemDetails[] details;
	
	
	public DetailAdatper(Context context,AcCheckItemDetails[] details){
		this.inflater=LayoutInflater.from(context);
		this.details=details;
	}
	
	@Override
	public int getCount() {
		
		// The array is held as it was passed in, so a null array makes the list fail here when it
		// first asks for a count.
		return details.length;
	}

	@Override
	public Object getItem(int position) {
	
		return details[position];
	}

	@Override
	public long getItemId(int position) {
	
		// Row ids are simply the row positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call instead of reusing convertView, so each row starts
		// from the layout's defaults.
		convertView=inflater.inflate(R.layout.check_details_listview_item,null);
		AcCheckItemDetails detail=details[position];
		TextView title=(TextView)convertView.findViewById(R.id.detail_title);
		String detail_tile=detail.getParameterName();
		String min="min:"+detail.getMinValue();
		String max="max:"+detail.getMaxValue();
		String real="real:"+detail.getRealValue();
		title.setText(detail_tile);
		
		// Status 1 means black, and every other status, including 0 or negative values, means red.
		if(detail.getStatus()==1){
			title.setTextColor(Color.BLACK);
		}else{
			title.setTextColor(Color.RED);
		}
		return convertView;
	}

}
