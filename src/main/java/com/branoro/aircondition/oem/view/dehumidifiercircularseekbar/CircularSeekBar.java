/*
 * Draws a ring with a coloured arc and a thumb, and turns touches into a thumb offset that it
 * reports to one listener. Touches and code both pass through seek, which wraps the angle into
 * 0..359, redraws and calls the listener with the progress. The start of the arc follows
 * setInDoorValue. The arc's colour follows only the two colour setters, and touches are accepted
 * only after setPowerOnOrOff(true).
 */
package com.branoro.aircondition.oem.view.dehumidifiercircularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The dehumidifier's round dial. A humidity value v sits at 90 + 3.6 * v degrees (100 % a full
 * turn); the thumb is an offset from the indoor value, and the progress it reports is that offset
 * in percent.
 */
public class CircularSeekBar extends View {

	public interface OnSeekChangeListener {
		void onProgressChange(CircularSeekBar view, int newProgress, boolean actionUp);
	}

	private static final int OPEN_COLOR = Color.parseColor("#ff2fd864");
	private static final int OFF_COLOR = Color.parseColor("#ff8a8a8a");

	private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private OnSeekChangeListener listener;
	private int inDoorValue;
	private int angle; // thumb offset from the indoor value, 0..359
	private boolean powerOn;

	public CircularSeekBar(Context context) {
		this(context, null);
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		track.setStyle(Paint.Style.STROKE);
		track.setStrokeWidth(12);
		track.setColor(Color.LTGRAY);
		arc.setStyle(Paint.Style.STROKE);
		arc.setStrokeWidth(12);
		arc.setColor(OFF_COLOR);
	}

	public void setSeekBarChangeListener(OnSeekChangeListener l) {
		listener = l;
	}

	public void setInDoorValue(int value) {
		inDoorValue = value;
		invalidate();
	}

	public void setPowerOnOrOff(boolean on) {
		powerOn = on;
	}

	public void setpowerOffColor() {
		arc.setColor(OFF_COLOR);
		invalidate();
	}

	public void setpowerOpenColor() {
		arc.setColor(OPEN_COLOR);
		invalidate();
	}

	/** Moved by code: the listener hears it, as not from the user, so the shown value follows. */
	public void seekToByNoAnim(int angle) {
		seek(angle, false);
	}

	private void seek(int angle, boolean actionUp) {
		// Wraps negative and large angles. For example, -30 gives (-30 + 360) % 360 = 330, and 725
		// gives 5.
		this.angle = ((angle % 360) + 360) % 360;
		invalidate();
		if (listener != null) {
			listener.onProgressChange(this, getProgress(), actionUp);
		}
	}

	/** clockwise tells the side the caller measured the offset on; the angle is already absolute. */
	public void seekToByNoAnim(int angle, boolean clockwise) {
		seekToByNoAnim(angle);
	}

	public void seekTo0() {
		seekToByNoAnim(0);
	}

	/**
	 * For example, 330 / 3.6 = 91.7, which rounds to 92; the highest angle, 359, gives 100.
	 */
	public int getProgress() {
		return Math.round(angle / 3.6f);
	}

	/**
	 * Screen angles grow clockwise from the +x axis. An indoor value of 0 starts the arc at 90,
	 * straight below the centre, and a value of 50 starts it at 270, straight above.
	 */
	private float indoorAngle() {
		return 90 + 3.6f * inDoorValue;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float pad = 16;
		// The track is inset 16 px from each edge; in a view that is not square it becomes an
		// ellipse.
		oval.set(pad, pad, getWidth() - pad, getHeight() - pad);
		canvas.drawOval(oval, track);
		// The sweep equals the offset and runs clockwise from the indoor angle, so an offset of 0
		// draws no arc.
		canvas.drawArc(oval, indoorAngle(), angle, false, arc);
		// The thumb sits at the end of the arc on the track. It uses the arc paint's stroke style,
		// so it is drawn as a ring of radius 14.
		double a = Math.toRadians(indoorAngle() + angle);
		canvas.drawCircle((float) (oval.centerX() + oval.width() / 2 * Math.cos(a)),
				(float) (oval.centerY() + oval.height() / 2 * Math.sin(a)), 14, arc);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!powerOn) {
			// Returning false on the down event means the view gets no further events of that
			// gesture.
			return false;
		}
		int action = event.getAction();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
			// Other actions, such as cancel, are consumed but change nothing.
			return true;
		}
		double touch = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
		// With an indoor value of 0, a touch right of the centre gives 0 - 90 = -90, which wraps
		// to 270 and gives progress 75; a touch straight below gives 0. Only the up event reports
		// actionUp as true.
		seek((int) Math.round(touch - indoorAngle()), action == MotionEvent.ACTION_UP);
		return true;
	}
}
