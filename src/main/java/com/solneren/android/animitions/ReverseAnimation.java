/*
 * Turns a view about its vertical centre line from the start angle through the given sweep in a
 * fixed 500 ms linear run, moving it away from and back toward the viewer as it turns. initialize
 * caches the half sizes that applyTransformation uses to pivot about the centre.
 */
package com.solneren.android.animitions;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class ReverseAnimation extends Animation{
	private int mStartRotateAngle;
	private int mRotateAngle;
	private int mHalfWidth;
	private int mHalfHeight;
	Camera camera = new Camera();
	public ReverseAnimation(int startRotateAngle,int rotateAngle){
		mStartRotateAngle = startRotateAngle;
		mRotateAngle = rotateAngle;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		setDuration(500);
		setFillAfter(false);
		setInterpolator(new LinearInterpolator());
		mHalfWidth = width / 2;
		mHalfHeight = height / 2;
	}
	
	@Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
		final Matrix matrix = t.getMatrix();
		camera.save();
		float depthZ;
		// With start angle 0, depth rises from 120 at t=0 to 240 at t=0.5 and then holds there.
		// Otherwise (1.5−t)·240 starts at 360, is held at 240 until t=0.5, and then falls to 120
		// at t=1.
		if(mStartRotateAngle == 0){
			depthZ = (0.5f+interpolatedTime) * 240.0f;
		}else{
			depthZ = (1-interpolatedTime+0.5f) * 240.0f;
		}
		if(depthZ > 240.0f){
			depthZ = 240.0f;
		}
		camera.translate(0.0f, 0.0f, depthZ);
		camera.rotateY(mStartRotateAngle+mRotateAngle*interpolatedTime);
		camera.getMatrix(matrix);
		matrix.preTranslate(-mHalfWidth, -mHalfHeight);
		matrix.postTranslate(mHalfWidth, mHalfHeight);
		camera.restore();
	}
}
