/*
 * Background task that prepares a CHM book and opens it in the activity's WebView. onPreExecute
 * shows a progress dialog that cannot be cancelled. doInBackground runs prepareBook, which builds
 * the book paths, starts a ChmBookServer on the extraction folder, and extracts or lists the
 * book's files. onPostExecute runs loadStartPage, which loads the home page or the saved position
 * and closes the dialog. Every result is written into fields of the activity rather than returned.
 */
package com.torberix.chmlib;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.torberix.vipimage.AppSettings;
import com.torberix.download.BookTool;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;

class ChmExtractTask extends AsyncTask<Void, Void, Void>
{
  final ChmBookActivity activity;
  int mode = 1;

  ChmExtractTask(ChmBookActivity activity)
  {
    this.activity = activity;
  }

  protected Void prepareBook(Void... params)
  {
    if (activity.settings != null)
    {
      // startPage is the book file under aaReadPath/bookPath, named by the settings' "name" entry.
      // pathPrefix is a folder in the same directory named by bookTitle, and it serves as both the
      // server root and the extraction target.
      activity.startPage = AppSettings.aaReadPath + "/" + activity.bookPath + "/" + activity.settings.optString("name", "");
      activity.bookTitle = ChmFileUtils.fileNameOf(activity.startPage);
      activity.pathPrefix = AppSettings.aaReadPath + "/" + activity.bookPath + "/" + activity.bookTitle;

      try
      {
        Log.d("yywview", "prepare start server");
        // If chmPort is not a number, parseInt throws and 10737 is kept.
        int port = 10737;
        try
        {
          port = Integer.parseInt(AppSettings.chmPort);
        } catch (Exception e)
        {
          // keep the default port
        }
        activity.server = new ChmBookServer(activity.getApplicationContext(), AppSettings.chmIp, port, new File(activity.pathPrefix), true, activity.startPage, activity.pathPrefix);
        Log.d("yywview", "prepare ChmBookServer ");
        activity.server.start();
        Log.d("yywview", "start server");
      } catch (Exception e)
      {
        // A failed server start is only logged; the extraction below still runs.
        ThrowableExtension.printStackTrace(e);
      }
      Log.d("yywview", "extractPath = " + ChmBookActivity.baseUrl + activity.pathPrefix + "/");
      // An existing folder is taken as already extracted and is only listed. Otherwise the book is
      // copied and extracted, and a failed extraction removes the folder so the next open tries
      // again.
      if (!new File(activity.pathPrefix).exists())
      {
        if (ChmFileUtils.copyFile(activity.startPage, activity.pathPrefix))
        {
          try
          {
            activity.pendingItems = ChmFileUtils.extractChm(activity.startPage, activity.pathPrefix, activity.bookTitle);
          } catch (IOException e)
          {
            ThrowableExtension.printStackTrace(e);
            BookTool.remove(activity.pathPrefix);
          }
        } else
        {
          new File(activity.pathPrefix).delete();
        }
      } else
      {
        activity.pendingItems = ChmFileUtils.listChmFiles(activity.pathPrefix, activity.bookTitle);
      }
    }

    return null;
  }

  protected void loadStartPage(Void result)
  {
    super.onPostExecute(result);
    // Without settings, prepareBook did no work, so only the dialog is closed.
    if (activity.settings == null)
    {
      if (activity.loadingDialog != null)
      {
        activity.loadingDialog.dismiss();
        activity.loadingDialog = null;
      }
      return;
    }
    activity.homePage = activity.settings.optString("mainpage", "default.htm");
    Log.d("yywview", "mainPage  =" + activity.homePage);
    String homeUrl = ChmBookActivity.baseUrl + "/" + activity.homePage;
    String url = activity.settings.optString("currentUrl", "");
    String cookies = activity.settings.optString("currentCookie", "");
    // The saved currentUrl is resumed unless openStart is set. It is appended to baseUrl
    // unchanged, whereas the home page gets a "/" inserted between them.
    if (activity.openStart || url.length() <= 0)
    {
      Log.d("yywview", "onPostExecute load  " + homeUrl);
      activity.webView.loadUrl(homeUrl);
    } else
    {
      try
      {
        String fullUrl = ChmBookActivity.baseUrl + url;
        Log.d("yywview", "onPostExecute load  " + fullUrl);
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);
        if (cookies.length() > 0)
        {
          // Saved cookies are split on ";" and each piece is set for fullUrl, so "a=1;b=2" makes
          // two setCookie calls. sync then pushes them before the page loads.
          String[] ss = cookies.split(";");
          for (int i = 0; i < ss.length; i++)
          {
            Log.d("yywview", "onPostExecute set  " + ss[i]);
            cookieManager.setCookie(fullUrl, ss[i]);
          }
        }
        CookieSyncManager.getInstance().sync();
        // Scroll and scale values are restored into activity fields, and each defaults to 1 when
        // absent.
        activity.scrollY = activity.settings.optInt("currentScaleY", 1);
        activity.scrollX = activity.settings.optInt("currentScaleX", 1);
        activity.scalePercent = activity.settings.optInt("scaleInPercent", 1);
        activity.webView.loadUrl(fullUrl);
      } catch (Exception e)
      {
        // Any failure while restoring the saved position falls back to the home page.
        ThrowableExtension.printStackTrace(e);
        activity.webView.loadUrl(homeUrl);
      }
    }
    if (activity.loadingDialog != null)
    {
      activity.loadingDialog.dismiss();
      activity.loadingDialog = null;
    }
  }

  @Override
  protected Void doInBackground(Void... params)
  {
    return prepareBook(params);
  }

  @Override
  protected void onPostExecute(Void result)
  {
    loadStartPage(result);
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
    activity.loadingDialog = new ProgressDialog(activity);
    activity.loadingDialog.setTitle("Waiting");
    activity.loadingDialog.setMessage("Extracting...");
    activity.loadingDialog.setCancelable(false);
    activity.loadingDialog.show();
  }
}
