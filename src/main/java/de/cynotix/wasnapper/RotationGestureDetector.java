package de.cynotix.wasnapper;

import android.view.MotionEvent;

/**
 * Reports the turn of the line between two fingers. getAngle() is the turn in degrees since the
 * previous event, clockwise on screen being positive, as Matrix.postRotate takes it.
 */
public class RotationGestureDetector {

	public interface OnRotationGestureListener {
		boolean OnRotation(RotationGestureDetector rotationDetector);
	}

	private final OnRotationGestureListener mListener;
	private boolean mTracking;
	private float mLineAngle;
	private float mAngle;
	private float mFocalX;
	private float mFocalY;

	public RotationGestureDetector(OnRotationGestureListener listener) {
		mListener = listener;
	}

	public float getAngle() {
		return mAngle;
	}

	public float getfocalX() {
		return mFocalX;
	}

	public float getfocalY() {
		return mFocalY;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mLineAngle = lineAngle(event);
				mTracking = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && event.getPointerCount() >= 2) {
				float lineAngle = lineAngle(event);
				mAngle = lineAngle - mLineAngle;
				// the shorter way round: a line crossing +-180 degrees turns a few degrees, not 360
				if (mAngle > 180) {
					mAngle -= 360;
				} else if (mAngle < -180) {
					mAngle += 360;
				}
				mLineAngle = lineAngle;
				mFocalX = (event.getX(0) + event.getX(1)) / 2;
				mFocalY = (event.getY(0) + event.getY(1)) / 2;
				mListener.OnRotation(this);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			break;
		}
		return true;
	}

	private static float lineAngle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
