// Stand-in for the old SmartRefreshLayout "water drop" header: a small refresh header for the
// refresh-layout-kernel 2.x API that draws a drop (a circle) growing as the list is pulled.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class WaterDropHeader extends SimpleComponent implements RefreshHeader {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxRadius;
    private int offset;

    public WaterDropHeader(Context context) {
        super(context, null, 0);
        mSpinnerStyle = SpinnerStyle.FixedBehind;
        maxRadius = 16 * context.getResources().getDisplayMetrics().density;
        paint.setColor(0xFFBBBBBB);
        setWillNotDraw(false);
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors != null && colors.length > 0) {
            paint.setColor(colors[0]);
            invalidate();
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        this.offset = offset;
        invalidate();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        offset = 0;
        invalidate();
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int visible = Math.min(offset, getHeight());
        // Radius is half the visible pull less 2 px, capped at 16 dp: a 40 px pull on a 100 px
        // header at density 1 gives min(16, 18) = 16.
        float radius = Math.min(maxRadius, visible / 2f - 2);
        if (radius > 0) {
            canvas.drawCircle(getWidth() / 2f, visible / 2f, radius, paint);
        }
    }
}
