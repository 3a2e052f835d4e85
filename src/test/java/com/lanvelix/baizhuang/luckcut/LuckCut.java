package com.lanvelix.baizhuang.luckcut;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

/** What the luckcut tests share: the view of one of the lucky-draw page's tabs. */
final class LuckCut {
    private LuckCut() {
    }

    /** The view of the page's fragment of that type (the lucky-draw tabs share their ids). */
    static View fragment(Activity page, Class<? extends Fragment> type) {
        // The tabs reuse the same view ids, so a page-wide lookup could land in the wrong tab. The
        // first fragment of the type wins.
        for (Fragment f : page.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
