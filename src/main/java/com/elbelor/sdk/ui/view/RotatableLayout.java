package com.elbelor.sdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Draws its first child rotated by customRotation degrees around its center and maps touches
 * through the inverse of that rotation. Only the first child is laid out and centered.
 */
public class RotatableLayout extends FrameLayout {
	private float customRotation;
	private final float[] viewTouchPoint = new float[2];
	private final float[] childTouchPoint = new float[2];
	private boolean angleChanged = true;
	private final RectF tempRectF1 = new RectF();
	private final RectF tempRectF2 = new RectF();
	private final Matrix rotateMatrix = new Matrix();
	private final Rect viewRectRotated = new Rect();

	public RotatableLayout(Context context) {
		super(context);
	}

	public RotatableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCustomRotation(float customRotation) {
		this.customRotation = customRotation;
		// Forces onLayout to rebuild rotateMatrix. Callers still need to request layout and redraw
		// for the new angle to take effect.
		angleChanged = true;
	}

	private double customRotationInRadians() {
		// Degrees to radians, e.g. 30 becomes about 0.5236.
		return customRotation * Math.PI * 2 / 360;
	}

	/**
	 * Gets the first child view which is the main target for applying rotation transformation.
	 */
	private View getChildView() {
		return (getChildCount() > 0) ? getChildAt(0) : null;
	}

	protected void dispatchDraw(Canvas canvas) {
		// save and restore are paired under the same condition, so the canvas is always restored
		// after a rotation.
		if (customRotation != 0) {
			canvas.save();
			canvas.rotate(customRotation, getWidth() / 2, getHeight() / 2);
		}

		// Draw children.
		super.dispatchDraw(canvas);

		if (customRotation != 0) {
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Transforms touch point to apply clicks from children views inside this container when rotated.
		viewTouchPoint[0] = event.getX();
		viewTouchPoint[1] = event.getY();
		// rotateMatrix is built in onLayout, so touches before the first layout use the identity
		// matrix. The event's original location is put back after dispatch, because the same
		// MotionEvent object goes on to other handlers.
		rotateMatrix.mapPoints(childTouchPoint, viewTouchPoint);
		event.setLocation(childTouchPoint[0], childTouchPoint[1]);

		// Dispatches transformed event to the child views.
		boolean dispatchResult = super.dispatchTouchEvent(event);

		// Resets original touch point.
		event.setLocation(viewTouchPoint[0], viewTouchPoint[1]);

		return dispatchResult;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int w = right - left;
		final int h = bottom - top;

		// The matrix and rotated bounds are recomputed only when the angle or size changes.
		if (angleChanged || changed) {
			tempRectF1.set(0, 0, w, h);
			// Touches are mapped back into the child, so the matrix undoes the drawn rotation.
			rotateMatrix.setRotate(-customRotation, tempRectF1.centerX(), tempRectF1.centerY());
			rotateMatrix.mapRect(tempRectF2, tempRectF1);
			tempRectF2.round(viewRectRotated);
			angleChanged = false;
		}

		// Centers the first child view.
		final View childView = getChildView();
		if (childView != null) {
			final int childLeft = (w - childView.getMeasuredWidth()) / 2;
			final int childTop = (h - childView.getMeasuredHeight()) / 2;
			childView.layout(childLeft, childTop, childLeft + childView.getMeasuredWidth(), childTop + childView.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final View childView = getChildView();
		if (childView != null) {
			// At 90 or 270 degrees the child is measured with width and height swapped. Negative
			// angles give a negative remainder, hence abs. Only exact multiples of 90 take these
			// branches.
			if (Math.abs(customRotation % 180) == 90) {
				measureChild(childView, heightMeasureSpec, widthMeasureSpec);
				setMeasuredDimension(
					resolveSize(childView.getMeasuredHeight(), widthMeasureSpec),
					resolveSize(childView.getMeasuredWidth(), heightMeasureSpec)
				);
			} else if (Math.abs(customRotation % 180) == 0) {
				measureChild(childView, widthMeasureSpec, heightMeasureSpec);
				setMeasuredDimension(
					resolveSize(childView.getMeasuredWidth(), widthMeasureSpec),
					resolveSize(childView.getMeasuredHeight(), heightMeasureSpec)
				);
			} else {
				// Measures the bounding box of the rotated child view.
				measureChild(childView,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				);
				int rotatedWidth = (int) Math.ceil(childView.getMeasuredWidth() * Math.abs(Math.cos(customRotationInRadians())) + childView.getMeasuredHeight() * Math.abs(Math.sin(customRotationInRadians())));
				int rotatedHeight = (int) Math.ceil(childView.getMeasuredWidth() * Math.abs(Math.sin(customRotationInRadians())) + childView.getMeasuredHeight() * Math.abs(Math.cos(customRotationInRadians())));
				setMeasuredDimension(resolveSize(rotatedWidth, widthMeasureSpec), resolveSize(rotatedHeight, heightMeasureSpec));
			}
		} else {
			// With no child this measures as a plain FrameLayout.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.w("RotatableLayout", "RotatableLayout - w: " + w + ", h: " + h);
	}
}
