/*
 * WebView callbacks that update the reader's progress bar and keep the activity's atHome and
 * currentUrl in step with the page being shown. No request is rewritten or redirected.
 */
package com.torberix.chmlib;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ChmWebViewClient extends WebViewClient
{
  final ChmBookActivity activity;

  ChmWebViewClient(ChmBookActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);
    Log.d("yywview", "onPageFinished " + url);
    activity.progressBar.setProgress(100);
    // Only .htm and .html pages are tracked. With homePage "default.htm", a URL ending in
    // default.htm sets atHome and leaves currentUrl at the last page that was not home.
    if (url.endsWith(".htm") || url.endsWith(".html"))
    {
      if (url.endsWith(activity.homePage))
      {
        activity.atHome = true;
      } else
      {
        activity.currentUrl = url;
        activity.atHome = false;
      }
    }

  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    // Each new page starts scrolled to the top, and the bar stays at 50 until onPageFinished sets
    // it to 100.
    activity.webView.pageUp(true);
    Log.d("yywview", "onPageStarted " + url);
    super.onPageStarted(view, url, favicon);
    activity.progressBar.setProgress(50);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url)
  {
    // Applies the same tracking as onPageFinished, but as soon as the page is requested. Returning
    // null lets the WebView fetch the page normally.
    if (url.endsWith(".htm") || url.endsWith(".html"))
    {
      if (url.endsWith(activity.homePage))
      {
        activity.atHome = true;
      } else
      {
        activity.currentUrl = url;
        activity.atHome = false;
      }
      Log.d("yywview", "shouldInterceptRequest " + " url=" + url);
    }
    return null;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    Log.d("yywview", "shouldOverrideUrlLoading " + " url=" + url);
    return false;
  }
}
