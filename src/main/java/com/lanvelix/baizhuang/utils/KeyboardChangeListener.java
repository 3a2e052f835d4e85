package com.lanvelix.baizhuang.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes on an activity whose window resizes for it: the
 * content view's height is watched on each layout pass, the first height seen is taken as the
 * height without keyboard, and a smaller height means the keyboard is showing, its height being
 * the difference.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private View mContentView;
    private int mOriginHeight;
    private int mPreHeight;
    private KeyBoardListener mKeyBoardListener;

    public KeyboardChangeListener(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        if (mContentView != null) {
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.mKeyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        int currHeight = mContentView.getHeight();
        // Not laid out yet.
        if (currHeight == 0) {
            return;
        }
        if (mPreHeight == 0) {
            mPreHeight = currHeight;
            mOriginHeight = currHeight;
            return;
        }
        // Only a change of height is reported, once per change.
        if (mPreHeight == currHeight) {
            return;
        }
        mPreHeight = currHeight;
        boolean isShow;
        int keyboardHeight = 0;
        if (currHeight >= mOriginHeight) {
            // A taller content view than the first one seen is the new height without keyboard.
            mOriginHeight = currHeight;
            isShow = false;
        } else {
            isShow = true;
            keyboardHeight = mOriginHeight - currHeight;
        }
        if (mKeyBoardListener != null) {
            mKeyBoardListener.onKeyboardChange(isShow, keyboardHeight);
        }
    }

    public interface KeyBoardListener {
        /**
         * @param isShow         true when the keyboard has opened, false when it has closed
         * @param keyboardHeight the keyboard's height in pixels, 0 when closed
         */
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }
}
