package com.torberix;

import android.view.View;

class LoginMainPopupClickListener
    implements android.view.View.OnClickListener
{

    LoginMainPopupClickListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The first tap only arms shouldRestore and shows the toast at tab 2. Gravity 51 is TOP|LEFT.
     * A second tap restores the favourites tab.
     */
    public void onClick(View view)
    {
        if(LoginMainActivity.bookFavFragment == null)
            return;
        if(activity.shouldRestore)
        {
            LoginMainActivity.bookFavFragment.onTabReselected();
        } else
        {
            activity.shouldRestore = true;
            activity.toast.setGravity(51, activity.tabRadios[2].getLeft(), activity.tabRadios[2].getBottom());
            activity.toast.show();
        }
    }

    final LoginMainActivity activity;
}
