// Stand-in for the design support library's AppBarLayout, which is not served (com.android.support:design
// is on Google's repository only). The app never uses it; SmartRefreshLayout's kernel (DesignUtil) refers
// to it when it looks for a CoordinatorLayout around the refresh content, and the JVM's verifier, unlike
// Android's, needs the class and its listener type to exist before that code can run at all.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context) {
        super(context);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }
}
