/*
 * Clears the hint on BookSearchActivity's keywordInput while the field has focus, and puts the
 * stored hint back when focus leaves.
 */
package com.torberix.download;

import android.view.View;

class SearchHintFocusListener
  implements View.OnFocusChangeListener
{
  final BookSearchActivity activity;
  final String hint;

  SearchHintFocusListener(BookSearchActivity paramBookSearchActivity, String paramString)
  {
    this.activity = paramBookSearchActivity;
    this.hint = paramString;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus)
  {
    if (hasFocus)
    {
      this.activity.keywordInput.setHint("");
      return;
    }
    this.activity.keywordInput.setHint(this.hint);
  }
}
