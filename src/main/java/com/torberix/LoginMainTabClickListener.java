package com.torberix;

import android.view.View;

class LoginMainTabClickListener
    implements View.OnClickListener
{

    LoginMainTabClickListener(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The history tab needs no second-tap action; a tap only clears shouldRestore, as the other
     * tabs' first taps arm it.
     */
    public void onClick(View view)
    {
        activity.shouldRestore = false;
    }

    final LoginMainActivity activity;
}
