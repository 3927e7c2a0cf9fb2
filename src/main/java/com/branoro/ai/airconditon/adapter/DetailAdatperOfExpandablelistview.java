/*
 * Splits check-item details into two groups for an expandable list. The constructor sorts each
 * detail by status into an abnormal list and a normal list. The group and child lists run in
 * parallel by index, with abnormal at 0 and normal at 1. Group rows show the localised heading
 * with its child count, and child rows show the parameter name. The split is made once in the
 * constructor, so a detail whose status changes later stays in its first group.
 */
package com.branoro.ai.airconditon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.branoro.aircondition.R;
import com.example.mideaoem.model.AcCheckItemDetails;

import java.util.ArrayList;
import java.util.List;

public class DetailAdatperOfExpandablelistview extends BaseExpandableListAdapter {
	LayoutInflater inflater;
	AcCheckItemDetails[] details;
	private TextView tv_detail_title;
	private TextView tv_detail_min;
	private TextView tv_detail_max;
	private TextView tv_detail_real;
	/**
	 * Group headings; each index matches the child list at the same index.
	 */
	ArrayList<String> group=new ArrayList<String>();
	/**
	 * Child lists per group: index 0 holds abnormalitem and index 1 holds normalitem.
	 */
	ArrayList<List<AcCheckItemDetails>> child=new ArrayList<List<AcCheckItemDetails>>();
	List<AcCheckItemDetails> abnormalitem=new ArrayList<AcCheckItemDetails>();
	List<AcCheckItemDetails> normalitem=new ArrayList<AcCheckItemDetails>();
	private TextView tv_detail_group;
	private TextView tv_detail_group_childitem_count;

	
	public DetailAdatperOfExpandablelistview(Context context,AcCheckItemDetails[] details){
		this.inflater=LayoutInflater.from(context);
		this.details=details;
		String str_Abnormal = context.getResources().getString(R.string.Abnormal);
		String str_Normal = context.getResources().getString(R.string.Normal);
		
		// Adds the abnormal heading first so it lands at index 0, matching the order in which the
		// child lists are added below.
		group.add(str_Abnormal+":");
		group.add(str_Normal+":");
	
		for(AcCheckItemDetails acid:details){
			// Status 1 goes to normal and any other value goes to abnormal. For example, statuses
			// 1, 0 and 2 give one normal item and two abnormal ones.
			if(acid.getStatus()==1){
				normalitem.add(acid);
			}else{
				abnormalitem.add(acid);
			}
		}
		child.add(abnormalitem);
		child.add(normalitem);
		
	}
	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// groupPosition must be 0 or 1; any other value throws from the list lookup.
		return child.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		// Child ids are positions within their own group, so the first child of each group shares
		// id 0, and hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		convertView=inflater.inflate(R.layout.check_details_listview_group,null);
		tv_detail_group=(TextView)convertView.findViewById(R.id.detail_group);
		tv_detail_group_childitem_count = (TextView) convertView.findViewById(R.id.detail_group_childitem_count);
		tv_detail_group.setText(group.get(groupPosition));
		// The count text comes from the size of the group's child list, e.g. "3" for three
		// abnormal items; an empty group shows "0".
		tv_detail_group_childitem_count.setText(child.get(groupPosition).size()+"");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Inflates a fresh row each time rather than reusing convertView, and looks the child up
		// afresh for every field.
		convertView=inflater.inflate(R.layout.check_details_listview_item,null);
		tv_detail_title=(TextView)convertView.findViewById(R.id.detail_title);
		String detail_tile=child.get(groupPosition).get(childPosition).getParameterName();
		String min="min:"+child.get(groupPosition).get(childPosition).getMinValue();
		String max="max:"+child.get(groupPosition).get(childPosition).getMaxValue();
		String real="real:"+child.get(groupPosition).get(childPosition).getRealValue();
		tv_detail_title.setText(detail_tile);
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return false;
	}

}
