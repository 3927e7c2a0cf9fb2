/*
 * Stand-in for the XListView pull-to-refresh list (not served by any registry): a ListView whose
 * header shows "pull to refresh" / "release to refresh" and calls onRefresh when released far
 * enough, and whose optional footer calls onLoadMore when tapped. Only the members the app calls.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.aircondition.R;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float PULL_DISTANCE = 120;

	private IXListViewListener listener;
	private final View header;
	private final TextView headerHint;
	private final TextView headerTime;
	private TextView footer;
	private boolean pullRefresh = true;
	private boolean refreshing;
	private boolean loading;
	private float downY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		header.setVisibility(View.GONE);
		addHeaderView(header, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		if (!enable) header.setVisibility(View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable && footer == null) {
			footer = new TextView(getContext());
			footer.setText(R.string.loading);
			footer.setPadding(16, 16, 16, 16);
			// Loading more starts only on a tap of the footer here, where the XListView library
			// also starts it when the list is pulled up past its end.
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!loading && listener != null) {
						loading = true;
						listener.onLoadMore();
					}
				}
			});
			addFooterView(footer);
		} else if (!enable && footer != null) {
			removeFooterView(footer);
			footer = null;
		}
	}

	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		loading = false;
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pullRefresh && !refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getY() > downY) {
					header.setVisibility(View.VISIBLE);
					headerHint.setText(ev.getY() - downY > PULL_DISTANCE ? R.string.loosen_the_refresh
							: R.string.pull_to_refresh);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean pulled = downY >= 0 && getFirstVisiblePosition() == 0 && ev.getY() - downY > PULL_DISTANCE;
				downY = -1;
				if (pulled && ev.getAction() == MotionEvent.ACTION_UP) {
					refreshing = true;
					headerHint.setText(R.string.loading);
					if (listener != null) listener.onRefresh();
				} else {
					header.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
