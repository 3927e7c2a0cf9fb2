/*
 * Stand-in for the particle animation view of the com.jml package (not served by any registry):
 * a plain view that drifts a few dots upward while it is shown.
 */
package com.jml;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ParticleView extends View {
	private static final int COUNT = 12;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int frame;

	public ParticleView(Context context) {
		super(context);
		paint.setColor(Color.argb(160, 255, 255, 255));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (w == 0 || h == 0) return;
		for (int i = 0; i < COUNT; i++) {
			float x = (i * 0.618f % 1f) * w;
			float y = h - ((frame * 3 + i * h / COUNT) % h);
			canvas.drawCircle(x, y, 4 + i % 3, paint);
		}
		frame++;
		if (getVisibility() == VISIBLE) postInvalidateDelayed(50);
	}
}
