/*
 * Stand-in for the particle animation view of the com.jml.h package (not served by any registry):
 * the same plain drifting-dots view as com.jml.ParticleView.
 */
package com.jml.h;

import android.content.Context;

public class ParticleView extends com.jml.ParticleView {
	public ParticleView(Context context) {
		super(context);
	}
}
