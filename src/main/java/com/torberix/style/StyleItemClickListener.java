/*
 * Handles taps in the style list. It makes the tapped StyleItem the active style, saves its path
 * under the style key of the aareaderconfig preferences and sets AppSettings.styleDir to it. It
 * then resets StyleLoader, tells the application to refresh, and closes the activity. Tapping an
 * item that is already selected only records the position and closes.
 */
package com.torberix.style;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;

class StyleItemClickListener implements AdapterView.OnItemClickListener {

    final StyleManageActivity mActivity;

    StyleItemClickListener(StyleManageActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {

        view.setSelected(true);

        mActivity.selectedPosition = position;

        StyleItem item = (StyleItem) mActivity.styleItems.get(position);

        if (item != null) {
            if (!item.selected) {

                SharedPreferences settings = mActivity.getSharedPreferences(
                        "aareaderconfig", Context.MODE_PRIVATE);

                item.selected = true;
                AppSettings.styleDir = item.path;

                SharedPreferences.Editor editor = settings.edit();

                editor.putString("style", item.path);

                // commit writes synchronously, so the new style is stored before the activity
                // finishes.
                editor.commit();

                StyleLoader.reset();
                ((AareadApp) mActivity.getApplicationContext()).styleLoaded = true;
                ((AareadApp) mActivity.getApplicationContext()).updateStyleFlag();
            }

        }

        mActivity.finish();
    }
}
