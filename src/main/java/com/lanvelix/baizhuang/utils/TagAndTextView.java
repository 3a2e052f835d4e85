/*
 * Shows a short tag in front of a text inside one TextView: setSingleTagAndContent joins tag and
 * content into one SpannableString and covers the tag's characters with a TagSpan. That span
 * measures and paints those characters itself, in white at 80% of the text size, on a box. The box
 * is the drawable named through setTagsBackgroundStyle, or a red rounded rectangle when none was
 * named. The resource id is read only when the text is set, so the style must be set before the
 * text to take effect.
 */
package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text led by a small tag (e.g. "限时购 title"): the tag is drawn on its own background before
 * the content, which wraps after it like ordinary text.
 */
public class TagAndTextView extends TextView {

	// 默认标签底色
	private static final int TAG_COLOR = 0xFFE31436;

	private int mTagsBackgroundRes;

	public TagAndTextView(Context context) {
		super(context);
	}

	public TagAndTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * 设置标签的背景（drawable资源）
	 */
	public void setTagsBackgroundStyle(int resId) {
		// A value of 0 means no drawable, and the span then paints the default colour box.
		mTagsBackgroundRes = resId;
	}

	/*
	 * 标签在前、内容在后；标签为空时只显示内容
	 */
	public void setSingleTagAndContent(String tag, String content) {
		if (TextUtils.isEmpty(tag)) {
			setText(content);
			return;
		}
		Drawable background = null;
		if (mTagsBackgroundRes != 0) {
			background = getResources().getDrawable(mTagsBackgroundRes);
		}
		SpannableString text = new SpannableString(tag + content);
		// The span covers only the tag's characters, so the content keeps the TextView's own paint
		// and wraps as plain text.
		text.setSpan(new TagSpan(background, getResources().getDisplayMetrics().density), 0, tag.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(text);
	}

	/**
	 * Draws the spanned tag text in white, smaller, on the tag background.
	 */
	private static class TagSpan extends ReplacementSpan {
		private final Drawable mBackground;
		private final float mDensity;
		private final RectF mRect = new RectF();

		TagSpan(Drawable background, float density) {
			mBackground = background;
			mDensity = density;
		}

		private float padding() {
			// This is 4 dp in pixels, e.g. 8 px at density 2. It pads both sides of the tag text,
			// and half of it is added to the box height.
			return 4 * mDensity;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			if (fm != null) {
				// The line keeps the height of the surrounding text.
				paint.getFontMetricsInt(fm);
			}
			Paint tagPaint = tagPaint(paint);
			// This is the width the line reserves for the tag: the smaller text plus padding on
			// both sides.
			return Math.round(tagPaint.measureText(text, start, end) + padding() * 2);
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
				int bottom, Paint paint) {
			Paint tagPaint = tagPaint(paint);
			Paint.FontMetrics fm = tagPaint.getFontMetrics();
			float width = tagPaint.measureText(text, start, end) + padding() * 2;
			Paint.FontMetrics textFm = paint.getFontMetrics();
			// The tag box is centred on the line's text body.
			float centerY = y + (textFm.ascent + textFm.descent) / 2f;
			float boxHeight = fm.descent - fm.ascent + padding() / 2;
			mRect.set(x, centerY - boxHeight / 2f, x + width, centerY + boxHeight / 2f);
			if (mBackground != null) {
				mBackground.setBounds(Math.round(mRect.left), Math.round(mRect.top), Math.round(mRect.right),
						Math.round(mRect.bottom));
				mBackground.draw(canvas);
			} else {
				Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				boxPaint.setColor(TAG_COLOR);
				canvas.drawRoundRect(mRect, 2 * mDensity, 2 * mDensity, boxPaint);
			}
			// Centres the smaller text's own body on centerY, so the tag text and its box share
			// one centre.
			float baseline = centerY - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(text, start, end, x + padding(), baseline, tagPaint);
		}

		private Paint tagPaint(Paint paint) {
			// A copy, so the TextView's paint keeps its size and colour for the content.
			Paint tagPaint = new Paint(paint);
			tagPaint.setTextSize(paint.getTextSize() * 0.8f);
			tagPaint.setColor(0xFFFFFFFF);
			return tagPaint;
		}
	}
}
