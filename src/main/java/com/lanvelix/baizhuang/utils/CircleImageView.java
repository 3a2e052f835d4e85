package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A round ImageView (user avatars): the picture is painted through the largest circle centred in
 * the view.
 */
public class CircleImageView extends RoundImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
		// The shorter side sets the radius: a 100×60 rect gives radius 30 at its centre, so the
		// longer sides are cropped rather than the circle stretched.
		float radius = Math.min(rect.width(), rect.height()) / 2f;
		canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
	}
}
