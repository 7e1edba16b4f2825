/*
 * Reading WebView that turns pages with volume keys, D-pad keys and taps. init makes this view the
 * GestureDetector's listener and sets a touch listener that is given this view. On a single tap
 * that hits no link, and only after setcanscroll(true), the view height is split into thirds: the
 * top third pages up, the bottom third pages down and the middle fires the center-click listener.
 * The menu key also fires that listener, and onDraw keeps the RefreshController in mode 1 and
 * notifies it on e-ink devices.
 */
package com.torberix.shu;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.torberix.util.DeviceUtil;
import com.torberix.util.Logger;
import com.torberix.util.RefreshController;
import com.torberix.vipimage.AppSettings;

public class ShuWebView extends WebView implements
        GestureDetector.OnGestureListener {

    GestureDetector gestureDetector;

    private OnCenterClickListener centerClickListener;

    /**
     * False by default, so taps do not turn pages until setcanscroll(true) is called.
     */
    private boolean scrollEnabled = false;

    public ShuWebView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    public ShuWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShuWebView(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.setClickable(true);
        // This view is the detector's listener, so the gesture callbacks below receive its
        // gestures.
        this.gestureDetector = new GestureDetector(this);
        this.setOnTouchListener(new GestureTouchListener(this));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // 音量键翻页
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    this.pageUp(false);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // 音量键翻页
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    this.pageDown(false);
                }
                break;

            default:
                ret = super.dispatchKeyEvent(event);
                break;
        }
        return ret;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Because mode 2 is also not 1, this resets the controller to mode 1 whenever it is in
            // any other mode.
            if (RefreshController.mode != 1 || RefreshController.mode == 2) {
                RefreshController.reset(1, null);
            }
            if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
                RefreshController.onPageChanged(this, false);
            }
            super.onDraw(canvas);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        return false;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.pageUp(false);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.pageDown(false);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.pageDown(false);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.pageUp(false);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.pageDown(false);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (centerClickListener != null) {
                centerClickListener.onCenterClick();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX, float dY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The hit-test result describes the element under the last touch; a null extra means no
        // link or image URL was hit.
        HitTestResult htResult = this.getHitTestResult();
        if (htResult != null) {
            Logger.logInfo("htResult type=" + htResult.getType());
        }
        // 未点中链接时按点击位置翻页
        if (htResult == null || htResult.getExtra() == null) {
            if (scrollEnabled) {
                handleTap(e);
            }
        }
        return false;
    }

    /**
     * The third is computed with integer division before the float conversion. For height 1000 it
     * is 333.0, so y below 333 pages up, y above 666 pages down and anything between fires the
     * center listener.
     */
    private void handleTap(MotionEvent e) {
        int height = this.getHeight();

        float threeSection = height / 3;
        if (e.getY() < threeSection) {
            this.pageUp(false);
        } else if (e.getY() > threeSection * 2) {
            this.pageDown(false);
        } else {
            if (centerClickListener != null) {
                centerClickListener.onCenterClick();
            }
        }

    }

    /**
     * A null listener makes center taps and the menu key do nothing.
     */
    public void setOnCenterClickListener(OnCenterClickListener centerClickListener) {
        this.centerClickListener = centerClickListener;

    }

    public void setcanscroll(boolean canscroll) {
        this.scrollEnabled = canscroll;
    }
}
