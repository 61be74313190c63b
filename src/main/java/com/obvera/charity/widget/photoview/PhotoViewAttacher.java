/*
 * Adds zoom, pan, double-tap and single-tap handling to an ImageView through its image matrix.
 * baseMatrix fits and centres the drawable in the view, and suppMatrix holds the user's zoom and
 * pan on top of it. Gesture callbacks change suppMatrix and then call applyMatrix, which combines
 * the two into drawMatrix. applyMatrix also removes gaps at the edges and centres any axis smaller
 * than the view before setting the result on the image. update resets both matrices when the image
 * or the view size changes.
 */
package com.obvera.charity.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上缩放、拖动、双击和单击处理（通过Matrix）
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	private static final float MAX_SCALE = 3f;
	private static final float MID_SCALE = 2f;

	private ImageView imageView;
	private Matrix baseMatrix = new Matrix();
	private Matrix suppMatrix = new Matrix();
	private Matrix drawMatrix = new Matrix();
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale();
				// The factor is clamped so the zoom on top of the fitted size stays between 1 and
				// MAX_SCALE. For example, at scale 2.5 a factor of 1.5 becomes 3 / 2.5 = 1.2.
				if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				} else if (scale * factor < 1f) {
					factor = 1f / scale;
				}
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Panning only applies when zoomed in; at the fitted size, drags are consumed but
				// nothing moves.
				if (getScale() > 1f) {
					suppMatrix.postTranslate(-dx, -dy);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap zooms to MID_SCALE from anything below it, and otherwise back to
				// the fitted size.
				final float target = getScale() < MID_SCALE ? MID_SCALE : 1f;
				final float x = e.getX();
				final float y = e.getY();
				SDK16.postOnAnimation(imageView, new Runnable() {
					@Override
					public void run() {
						float scale = getScale();
						// Each animation frame scales by 1.1, or by 1/1.1 when zooming out. The
						// step that would pass the target is replaced by the exact remaining
						// ratio. From 1 to 2, frames reach 1.1, 1.21 … 1.9487, and then a final
						// step of 2 / 1.9487.
						float step = target > scale ? 1.1f : 1 / 1.1f;
						if ((target > scale && scale * step >= target) || (target < scale && scale * step <= target)) {
							step = target / scale;
						}
						suppMatrix.postScale(step, step, x, y);
						applyMatrix();
						// The runnable reposts itself until the scale is within 0.001 of the
						// target.
						if (Math.abs(getScale() - target) > 0.001f) {
							SDK16.postOnAnimation(imageView, this);
						}
					}
				});
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (photoTapListener != null) {
					RectF rect = getDisplayRect();
					// Tap coordinates are reported as fractions from 0 to 1 of the displayed
					// image's width and height. A tap outside the image, or with no drawable,
					// reports -1, -1.
					if (rect != null && rect.contains(e.getX(), e.getY())) {
						photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
								(e.getY() - rect.top) / rect.height());
					} else {
						photoTapListener.onPhotoTap(imageView, -1, -1);
					}
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// When zoomed in, the parent is told not to intercept, so drags pan the image instead of
		// scrolling a pager or list.
		if (getScale() > 1f && v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Every event goes to both detectors, and the event is always consumed.
		return true;
	}

	/** 图片或控件大小变化时，重新居中适配 */
	public void update() {
		Drawable d = imageView.getDrawable();
		int viewW = imageView.getWidth();
		int viewH = imageView.getHeight();
		baseMatrix.reset();
		suppMatrix.reset();
		// Without a drawable, a laid-out size or an intrinsic size, baseMatrix stays identity.
		if (d != null && viewW > 0 && viewH > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewW, viewH), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/**
	 * Reads the x scale of suppMatrix alone, so 1 means the fitted size from baseMatrix, whatever
	 * its own scale.
	 */
	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Maps the drawable's intrinsic bounds through drawMatrix, so it reflects the matrix built by
	 * the last applyMatrix.
	 */
	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		return rect;
	}

	private void applyMatrix() {
		// drawMatrix is built first so getDisplayRect can measure where the image would land
		// before the correction.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		RectF rect = getDisplayRect();
		if (rect != null) {
			float dx = 0, dy = 0;
			int viewW = imageView.getWidth();
			int viewH = imageView.getHeight();
			// An axis smaller than the view is centred. For example, a view 1000 wide with the
			// image 800 wide at left 50 gives dx = 200 / 2 - 50 = 50. A larger axis is only
			// shifted to close a gap at the left or right edge.
			if (rect.width() <= viewW) {
				dx = (viewW - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < viewW) {
				dx = viewW - rect.right;
			}
			if (rect.height() <= viewH) {
				dy = (viewH - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < viewH) {
				dy = viewH - rect.bottom;
			}
			// The correction is stored in suppMatrix so later gestures start from the corrected
			// position, and drawMatrix is rebuilt to include it.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
		}
		imageView.setImageMatrix(drawMatrix);
	}

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
