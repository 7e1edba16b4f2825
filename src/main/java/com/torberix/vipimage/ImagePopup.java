/*
 * Wraps a full-screen PopupWindow that shows one image in a PhotoView and closes when the image or
 * the area around it is tapped. The constructor builds the window once. show() rebuilds it only if
 * the window reference has been cleared, and does nothing while it is already showing. loadImage()
 * hands the item to the PhotoView together with this popup, and the two click listeners dismiss
 * through the package-visible popupWindow field.
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.aareades.R;

/**
 * Shows the selected image popup.
 * 选中了图片时展示它。
 */
public class ImagePopup {

    @SuppressWarnings("unused")
    private PopupHost owner;

    PopupWindow popupWindow = null;
    private Activity activity;
    private PhotoView photoView;
    private View contentView;

    public ImagePopup(Activity activity, PopupHost owner) {
        super();
        this.activity = activity;
        this.owner = owner;
        this.initView();
    }

    private void initView() {
        // Inflated without a parent, so the popup's MATCH_PARENT size decides the layout.
        contentView = View.inflate(this.activity, R.layout.az, null);

        photoView = (PhotoView) this.contentView.findViewById(R.id.fu);
        photoView.setOnClickListener(new PhotoClickListener(this));
        // A tap on the photo and a tap on the surrounding root view both dismiss the window.
        contentView.setOnClickListener(new RootClickListener(this));
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        // The last argument makes the window focusable from the start, so it receives key events
        // such as back.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A background drawable is set so outside-touch handling takes effect. The color has zero
        // alpha, so it paints nothing.
        ColorDrawable dw = new ColorDrawable(0x000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
    }

    private void prepareView(View view) {
        SystemUiHelper.setFullScreen(view);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show(View view) {
        if (popupWindow == null) {
            this.initView();
        }
        if (popupWindow != null && !popupWindow.isShowing()) {
            // Focus stays off while the window is shown and the full-screen flags are applied, and
            // is turned back on afterwards. Each update() pushes the changed flag to the live
            // window.
            popupWindow.setFocusable(false);
            popupWindow.update();
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            // The content view only gets full-screen treatment when the app setting asks for it.
            if (AppSettings.isFullScreen) {
                prepareView(popupWindow.getContentView());
            }
            popupWindow.setFocusable(true);
            popupWindow.update();
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        // When there is no window, the listener is dropped without notice.
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(listener);
        }
    }

    public void loadImage(DrawItem item) {
        if (this.photoView != null) {
            this.photoView.setPageData(item, this);
        }
    }

}
