/*
 * Pages two string resources through a ViewPager whose adapter builds a plain TextView for each
 * page. The dots below follow the selected page through onPageSelected, and the top-left button
 * closes the screen.
 */
package com.branoro.ai.aircondition.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.aircondition.R;

/** Two pages of introduction, with a dot per page. */
public class IntroductionActivity extends BaseActivity {
	private View[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
		initTopLeft(true, R.drawable.icon_back);
		initTitle(R.string.introductiontitle);
		initTopRight(false, 0, 0);
		dots = new View[] { findViewById(R.id.v_dot0), findViewById(R.id.v_dot1) };
		// The first page shows the title string again and the second the body text. The page count
		// follows this array, so dots needs one view per entry.
		final int[] pages = { R.string.introductiontitle, R.string.introduction_content };
		ViewPager vp = (ViewPager) findViewById(R.id.vp);
		vp.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(IntroductionActivity.this);
				page.setText(pages[position]);
				page.setPadding(32, 32, 32, 32);
				page.setTextSize(18);
				// PagerAdapter leaves adding the view to the adapter, and destroyItem removes it
				// again when the pager drops the page.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// onPageSelected does not fire for the starting page, so its dot is set here.
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_top_left) {
			finish();
		}
	}
}
