package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn with rounded corners. The picture is first drawn as the
 * ImageView would (scale type, padding), then painted through the rounded shape.
 */
public class RoundImageView extends ImageView {

	// 圆角半径（dp）
	private static final int CORNER_DP = 5;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private Bitmap mBuffer;
	private float mRadius;

	public RoundImageView(Context context) {
		super(context);
		mRadius = CORNER_DP * context.getResources().getDisplayMetrics().density;
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = CORNER_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (getDrawable() == null || w <= 0 || h <= 0) {
			return;
		}
		if (mBuffer == null || mBuffer.getWidth() != w || mBuffer.getHeight() != h) {
			mBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mPaint.setShader(new BitmapShader(mBuffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		mBuffer.eraseColor(0);
		super.onDraw(new Canvas(mBuffer));
		mRect.set(0, 0, w, h);
		drawShape(canvas, mRect, mPaint);
	}

	/*
	 * 用带图片的画笔画出形状
	 */
	protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
		canvas.drawRoundRect(rect, mRadius, mRadius, paint);
	}
}
