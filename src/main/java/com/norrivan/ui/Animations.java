/*
 * Builds four shared horizontal slide animations, each moving a view one full parent width with
 * linear timing. Next-in enters from the right, next-out leaves to the left, prev-in enters from
 * the left and prev-out leaves to the right. Pairing an in and an out of the same direction slides
 * one view in while the other slides out.
 */
package com.norrivan.ui;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public final class Animations {
	/**
	 * These are declared above the animations, so they are set before the create methods read
	 * them. Assigning new values later does not change the animations already built.
	 */
	public static int NEXT_DURATION = 800, PREV_DURATION = 500;
	private static Interpolator INTERPOLATOR = new LinearInterpolator();

	/**
	 * One instance each, made during class initialization; every caller gets the same Animation
	 * objects.
	 */
	public static final Animation nextInAnimation = createNextInAnimation(), nextOutAnimation = createNextOutAnimation(),
			prevInAnimation = createPrevInAnimation(), prevOutAnimation = createPrevOutAnimation();
	
	private static Animation createNextInAnimation() {
		Animation result = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,1f,
		        TranslateAnimation.RELATIVE_TO_PARENT,0,
		        TranslateAnimation.RELATIVE_TO_PARENT,0,
		        TranslateAnimation.RELATIVE_TO_PARENT,0);
		result.setDuration(NEXT_DURATION);
		result.setInterpolator(INTERPOLATOR);
		
		
		return result;
	}

	private static Animation createNextOutAnimation() {
		Animation result =  new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,0,
		        TranslateAnimation.RELATIVE_TO_PARENT,-1,
		        TranslateAnimation.RELATIVE_TO_PARENT,0,
		        TranslateAnimation.RELATIVE_TO_PARENT,0);
		result.setDuration(NEXT_DURATION);
		result.setInterpolator(INTERPOLATOR);
		
		
		return result;
	}

	private static Animation createPrevInAnimation() {
		Animation result =  new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,-1,
		        TranslateAnimation.RELATIVE_TO_PARENT,0,
		        TranslateAnimation.RELATIVE_TO_PARENT,0,
		        TranslateAnimation.RELATIVE_TO_PARENT,0);
		result.setDuration(PREV_DURATION);
		result.setInterpolator(INTERPOLATOR);
		
		
		return result;
	}

	private static Animation createPrevOutAnimation() {
		Animation result =  new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,0,
		        TranslateAnimation.RELATIVE_TO_PARENT,1,
		        TranslateAnimation.RELATIVE_TO_PARENT,0,
		        TranslateAnimation.RELATIVE_TO_PARENT,0);
		result.setDuration(PREV_DURATION);
		result.setInterpolator(INTERPOLATOR);		
		
		return result;
	}
}
