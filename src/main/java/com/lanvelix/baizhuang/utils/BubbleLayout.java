package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout drawn as a speech bubble: a rounded box with a small triangle under it. The triangle
 * sits at the horizontal centre moved by the offset set with setTriangleOffset; the bottom padding
 * is enlarged by the triangle's height so children stay inside the box.
 */
public class BubbleLayout extends FrameLayout {

	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final RectF mBox = new RectF();
	private final float mRadius;
	private final float mTriangleWidth;
	private final int mTriangleHeight;
	private int mTriangleOffset;

	public BubbleLayout(Context context) {
		this(context, null);
	}

	public BubbleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mTriangleWidth = 12 * density;
		// Rounded to whole pixels because it is added to the int bottom padding.
		mTriangleHeight = Math.round(6 * density);
		mFillPaint.setColor(0xFFFFFFFF);
		mStrokePaint.setColor(0xFFDDDDDD);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(density);
		// FrameLayout skips onDraw by default; without this the bubble is never painted.
		setWillNotDraw(false);
		// Children stay above the triangle: at density 3, 18 px are added to the bottom padding.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + mTriangleHeight);
	}

	/*
	 * 设置三角相对水平中心的偏移（像素，正数向右）
	 */
	public void setTriangleOffset(int offset) {
		mTriangleOffset = offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Inset by half the stroke so the 1dp border is not cut off at the view's edges.
		float half = mStrokePaint.getStrokeWidth() / 2f;
		float w = getWidth();
		float boxBottom = getHeight() - mTriangleHeight - half;
		mBox.set(half, half, w - half, boxBottom);
		// The triangle stays within the straight part of the bottom edge.
		float minX = mRadius + mTriangleWidth / 2f;
		float maxX = w - mRadius - mTriangleWidth / 2f;
		float tipX = Math.max(minX, Math.min(maxX, w / 2f + mTriangleOffset));

		mPath.reset();
		mPath.addRoundRect(mBox, mRadius, mRadius, Path.Direction.CW);
		Path triangle = new Path();
		// The base starts half a stroke inside the box, so the union becomes one outline with no
		// border across the triangle's base.
		triangle.moveTo(tipX - mTriangleWidth / 2f, boxBottom - half);
		triangle.lineTo(tipX, getHeight() - half);
		triangle.lineTo(tipX + mTriangleWidth / 2f, boxBottom - half);
		triangle.close();
		// Path.op needs API level 19.
		mPath.op(triangle, Path.Op.UNION);
		canvas.drawPath(mPath, mFillPaint);
		// Stroke after fill so the border lies on top. Children are drawn later in dispatchDraw,
		// above the bubble.
		canvas.drawPath(mPath, mStrokePaint);
		super.onDraw(canvas);
	}
}
