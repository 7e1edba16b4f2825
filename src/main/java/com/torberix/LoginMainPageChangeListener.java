/*
 * Keeps the tab radio buttons in step with the pager and resets the tab-reselect state on each
 * page change.
 */
package com.torberix;

import android.support.v4.view.ViewPager;

import com.torberix.vipimage.AppSettings;

class LoginMainPageChangeListener
    implements ViewPager.OnPageChangeListener
{

    LoginMainPageChangeListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onPageScrollStateChanged(int state)
    {
    }

    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }

    public void onPageSelected(int position)
    {
        // With isHideRead set, radio indexes run one ahead of page positions: page 0 checks
        // tabRadios[1].
        if(AppSettings.isHideRead)
            activity.tabRadios[position + 1].setChecked(true);
        else
            activity.tabRadios[position].setChecked(true);
        activity.visible = false;
        // Clearing shouldRestore means the next tab tap shows the toast again instead of
        // reselecting.
        activity.shouldRestore = false;
        activity.checkStorage();
    }

    final LoginMainActivity activity;
}
