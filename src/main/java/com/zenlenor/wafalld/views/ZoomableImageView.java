/*
 * Pinch zooms and one-finger drags the image by building up a single Matrix. The scale listener
 * and the move handler both post their change to it and pass it to setImageMatrix, which the view
 * honours because the constructor sets the MATRIX scale type.
 */
package com.zenlenor.wafalld.views;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView the user zooms by pinching and pans by dragging.
 */
public class ZoomableImageView extends ImageView {

	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;

	public ZoomableImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Pans only with one pointer and no pinch underway, so a pinch never also drags.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()
				&& event.getPointerCount() == 1) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		// Kept on every event, the down included, so each move pans by the distance since the
		// previous event.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

}
