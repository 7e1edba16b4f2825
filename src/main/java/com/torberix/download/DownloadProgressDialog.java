/*
 * A download progress dialog fed by broadcasts from a ProgressReceiver registered on the owner
 * activity. The receiver handles a title, a per-thread progress and an overall update action. The
 * dialog has one overall title, head and bar, plus eight rows, one per download thread, each with
 * its own title, head and bar. The context must be an Activity that also implements
 * SearchStateListener, since init casts it to both. The three buttons report to that listener. The
 * caller must pair registerReceiver with unregisterReceiver.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberix.vipimage.AppSettings;
import com.aareades.R;

public class DownloadProgressDialog extends AlertDialog
{
  private TextView titleView = null;
  private TextView headView = null;
  /**
   * Row arrays are indexed by the thread number carried in the "tagthread" extra.
   */
  private TextView[] titleViews = null;
  private TextView[] headViews = null;
  private LinearLayout[] rowLayouts = null;
  private ProgressBar progressBar = null;
  private ProgressBar[] rowProgressBars = null;
  private IntentFilter filter;
  private SearchStateListener callback;
  private Button stopButton;
  private Button pauseButton;
  private Button cancelButton;
  private Activity ownerActivity = null;
  /**
   * Number of row slots; onCreate fills exactly eight ids into each row array, so this value and
   * those lookups must change together.
   */
  private int threadCount = 8;
  private BroadcastReceiver receiver = new ProgressReceiver(this);
  
  public DownloadProgressDialog(Context paramContext, int paramInt)
  {
    super(paramContext, paramInt);
    init(paramContext);
  }

  /**
   * Handles the title broadcast. It hides the rows first, so a new task starts without stale
   * thread rows, then sets the overall title, head and bar. A missing tagindex sets the bar to 0.
   */
  void resetFromIntent(Intent paramIntent)
  {
    setRowVisibility(false, -1);
    this.titleView.setText(paramIntent.getStringExtra("tagtitle"));
    this.titleView.postInvalidate();
    this.headView.setText(paramIntent.getStringExtra("taghead"));
    this.headView.postInvalidate();
    this.progressBar.setProgress(paramIntent.getIntExtra("tagindex", 0));
    this.progressBar.postInvalidate();
  }

  // paramInt == -1 applies to all rows; rows beyond the configured thread count are hidden
  private void setRowVisibility(boolean paramBoolean, int paramInt)
  {
    try
    {
      if (paramInt == -1)
      {
        // Visibility codes are 0 visible, 4 invisible and 8 gone. With downloadThreads 3, hiding
        // makes rows 0 to 2 invisible but keeps their space, and rows 3 to 7 disappear. At 8 or
        // more, all rows stay invisible.
        for (int i = 0; i < this.threadCount; i++)
          if (paramBoolean)
          {
            if (this.rowLayouts[i].getVisibility() == 0)
              continue;
            this.rowLayouts[i].setVisibility(0);
          }
          else if (i < AppSettings.downloadThreads)
          {
            if (this.rowLayouts[i].getVisibility() == 4)
              continue;
            this.rowLayouts[i].setVisibility(4);
          }
          else
          {
            if (this.rowLayouts[i].getVisibility() == 8)
              continue;
            this.rowLayouts[i].setVisibility(8);
          }
        return;
      }
      // A single row only switches between visible and invisible. An index outside 0 to 7 throws,
      // and the exception is logged.
      if (paramBoolean)
      {
        if (this.rowLayouts[paramInt].getVisibility() == 0)
          return;
        this.rowLayouts[paramInt].setVisibility(0);
        return;
      }
      if (this.rowLayouts[paramInt].getVisibility() == 4)
        return;
      this.rowLayouts[paramInt].setVisibility(4);
      return;
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
    }
  }

  /**
   * The same as resetFromIntent, except that the thread rows keep their current state.
   */
  final void updateFromIntent(Intent paramIntent)
  {
    this.titleView.setText(paramIntent.getStringExtra("tagtitle"));
    this.titleView.postInvalidate();
    this.headView.setText(paramIntent.getStringExtra("taghead"));
    this.headView.postInvalidate();
    this.progressBar.setProgress(paramIntent.getIntExtra("tagindex", 0));
    this.progressBar.postInvalidate();
  }

  /**
   * The row is made visible before it is filled, so a thread's first progress broadcast reveals
   * it. A missing tagthread updates row 0. A thread number outside 0 to 7 throws at titleViews,
   * and ProgressReceiver catches and logs the exception.
   */
  final void updateThreadFromIntent(Intent paramIntent)
  {
    int i = paramIntent.getIntExtra("tagthread", 0);
    setRowVisibility(true, i);
    int j = paramIntent.getIntExtra("tagindex", 0);
    String str = paramIntent.getStringExtra("taghead");
    this.titleViews[i].setText(paramIntent.getStringExtra("tagtitle"));
    this.titleViews[i].postInvalidate();
    this.headViews[i].setText(str);
    this.headViews[i].postInvalidate();
    this.rowProgressBars[i].setProgress(j);
    this.rowProgressBars[i].postInvalidate();
  }

  /**
   * The shown flag is set only when registration succeeds; a failure is dropped without notice.
   */
  public void registerReceiver()
  {
    try
    {
      this.ownerActivity.registerReceiver(this.receiver, this.filter);
      AppSettings.downloadProgressShown = true;
      return;
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Runs from the constructor, before onCreate, so the view fields stay null until the dialog is
   * first shown.
   */
  public void init(Context paramContext)
  {
    this.ownerActivity = ((Activity)paramContext);
    this.callback = ((SearchStateListener)paramContext);
    this.filter = new IntentFilter();
    this.filter.addAction("com.torberix.download.title");
    this.filter.addAction("com.torberix.download.progress");
    this.filter.addAction("com.torberix.download.update");
  }

  /**
   * Unregistering a receiver that is not registered throws, and that is ignored here.
   */
  public void unregisterReceiver()
  {
    try
    {
      this.ownerActivity.unregisterReceiver(this.receiver);
      return;
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * show comes first because it runs onCreate, which finds titleView.
   */
  public void showPreparing()
  {
    show();
    try
    {
      this.titleView.setText("准备");
      return;
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
    }
  }

  /**
   * Dismisses the dialog before reporting onSearchReset to the listener.
   */
  public void closeDialog()
  {
    dismiss();
    this.callback.onSearchReset();
  }

  /**
   * The pause button reports onSearchStop.
   */
  public void pauseDownload()
  {
    this.callback.onSearchStop();
  }

  /**
   * The stop button reports onSearchStart.
   */
  public void stopDownload()
  {
    this.callback.onSearchStart();
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.c0);
    this.titleView = ((TextView)findViewById(R.id.gf));
    this.headView = ((TextView)findViewById(R.id.ia));
    this.progressBar = ((ProgressBar)findViewById(R.id.ib));
    this.titleViews = new TextView[this.threadCount];
    this.titleViews[0] = ((TextView)findViewById(R.id.id));
    this.titleViews[1] = ((TextView)findViewById(R.id.ig));
    this.titleViews[2] = ((TextView)findViewById(R.id.ik));
    this.titleViews[3] = ((TextView)findViewById(R.id.io));
    this.titleViews[4] = ((TextView)findViewById(R.id.is));
    this.titleViews[5] = ((TextView)findViewById(R.id.iw));
    this.titleViews[6] = ((TextView)findViewById(R.id.j0));
    this.titleViews[7] = ((TextView)findViewById(R.id.j4));
    this.rowLayouts = new LinearLayout[this.threadCount];
    this.rowLayouts[0] = ((LinearLayout)findViewById(R.id.ic));
    this.rowLayouts[1] = ((LinearLayout)findViewById(R.id._cg));
    this.rowLayouts[2] = ((LinearLayout)findViewById(R.id.ij));
    this.rowLayouts[3] = ((LinearLayout)findViewById(R.id.in));
    this.rowLayouts[4] = ((LinearLayout)findViewById(R.id.ir));
    this.rowLayouts[5] = ((LinearLayout)findViewById(R.id.iv));
    this.rowLayouts[6] = ((LinearLayout)findViewById(R.id.iz));
    this.rowLayouts[7] = ((LinearLayout)findViewById(R.id.j3));
    this.headViews = new TextView[this.threadCount];
    this.headViews[0] = ((TextView)findViewById(R.id.ie));
    this.headViews[1] = ((TextView)findViewById(R.id.ih));
    this.headViews[2] = ((TextView)findViewById(R.id.il));
    this.headViews[3] = ((TextView)findViewById(R.id.ip));
    this.headViews[4] = ((TextView)findViewById(R.id.it));
    this.headViews[5] = ((TextView)findViewById(R.id.ix));
    this.headViews[6] = ((TextView)findViewById(R.id.j1));
    this.headViews[7] = ((TextView)findViewById(R.id.j5));
    this.rowProgressBars = new ProgressBar[this.threadCount];
    this.rowProgressBars[0] = ((ProgressBar)findViewById(R.id.bf));
    this.rowProgressBars[1] = ((ProgressBar)findViewById(R.id.ii));
    this.rowProgressBars[2] = ((ProgressBar)findViewById(R.id.im));
    this.rowProgressBars[3] = ((ProgressBar)findViewById(R.id.iq));
    this.rowProgressBars[4] = ((ProgressBar)findViewById(R.id.iu));
    this.rowProgressBars[5] = ((ProgressBar)findViewById(R.id.iy));
    this.rowProgressBars[6] = ((ProgressBar)findViewById(R.id.j2));
    this.rowProgressBars[7] = ((ProgressBar)findViewById(R.id.j6));
    this.stopButton = ((Button)findViewById(R.id.aa));
    this.stopButton.setOnClickListener(new ProgressStopListener(this));
    this.pauseButton = ((Button)findViewById(R.id.ac));
    this.pauseButton.setOnClickListener(new ProgressPauseListener(this));
    this.cancelButton = ((Button)findViewById(R.id.a9));
    this.cancelButton.setOnClickListener(new ProgressCancelListener(this));
    // Starts with every thread row hidden, so rows appear only as thread broadcasts arrive.
    setRowVisibility(false, -1);
  }

  @Override
  public void show()
  {
    super.show();
    // Set again on every show, not only when the receiver is registered.
    AppSettings.downloadProgressShown = true;
    try
    {
      this.titleView.setFocusable(true);
      this.titleView.requestFocus();
      return;
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
    }
  }
}
