package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torberix.vipimage.AppSettings;
import com.aareades.R;

/**
 * Messages of LoginMainActivity and of the update service, by "msgid" with the text in "msg":
 * -9 error, 28 new-rule marker, 29 storage root choice, 201 check running, 202 check stopped,
 * 203 a book was updated, 204 a book failed, 205 progress text, 302 before the service callback
 * is registered.
 */
class LoginHandler extends Handler
{

    LoginHandler(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        if(activity.isFinishing())
            return;
        try
        {
            int msgid = msg.getData().getInt("msgid");
            String str = msg.getData().getString("msg");
            switch(msgid)
            {
            case -9:
                new AlertDialog.Builder(activity).setMessage(str)
                        .setPositiveButton(AareadApp.getResourceText(R.string.jd), new LoginMainOkClickListener(activity)).show();
                break;
            case 28:
                activity.nightImage.setVisibility(AppSettings.showNewRule ? View.VISIBLE : View.GONE);
                break;
            case 29:
                activity.showRootDialog();
                break;
            case 201:
            case 205:
                activity.showLoading(str);
                break;
            case 202:
                activity.onLoadDone(str);
                break;
            case 203:
                activity.refreshAll();
                break;
            case 204:
                activity.titleView.setText(str);
                break;
            case 302:
                activity.hideLoading("");
                break;
            }
        }
        catch(Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
    }

    final LoginMainActivity activity;
}
