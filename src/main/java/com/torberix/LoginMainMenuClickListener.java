/*
 * Two-step tap on the book list tab. The first tap sets shouldRestore and shows the toast anchored
 * at tabRadios[1]. A tap while shouldRestore is set calls onTabReselected on bookListFragment, and
 * nothing happens while that fragment is null.
 */
package com.torberix;

import android.view.View;

class LoginMainMenuClickListener
    implements android.view.View.OnClickListener
{

    LoginMainMenuClickListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        if(LoginMainActivity.bookListFragment == null)
            return;
        if(activity.shouldRestore)
        {
            LoginMainActivity.bookListFragment.onTabReselected();
        } else
        {
            activity.shouldRestore = true;
            // Gravity 51 is TOP|LEFT, so the offsets place the toast at the tab's left edge and
            // bottom.
            activity.toast.setGravity(51, activity.tabRadios[1].getLeft(), activity.tabRadios[1].getBottom());
            activity.toast.show();
        }
    }

    final LoginMainActivity activity;
}
