/*
 * Decodes a GIF resource with GifDecoder and adds each frame as a bitmap, with its delay
 * multiplied by durationScale.
 */
package com.norrivan.ui;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

public class GifAnimationDrawable extends AnimationDrawable {
	public GifAnimationDrawable(Resources r, int resourceId) {
		this(r, resourceId, 1);
	}

	public GifAnimationDrawable(Resources r, int resourceId, int durationScale) {
		GifDecoder d = new GifDecoder();
		d.read(r.openRawResource(resourceId));

		for (GifDecoder.GifFrame f : d.getFrames()) {
			addFrame(new BitmapDrawable(r, f.image), f.delay * durationScale);
		}
		// Starting then stopping leaves the first frame set without running the animation.
		start();
		stop();
	}
}
