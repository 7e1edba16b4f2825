/*
 * Dialog for picking chapters from a list with check boxes. On first display, show runs onCreate,
 * which binds the views; loadChapters then fills the list with every item unchecked. Row clicks
 * and the select-all box set ChapterItem.checked, and the confirm button shows the count. Confirm
 * and back set confirmed only when at least one chapter is checked, cancel always clears it, and
 * callers read getConfirmed and getType.
 */
package com.torberix.download;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseDialog;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ChapterListAdapter;
import com.torberix.style.BookSelectStyle;
import com.aareades.R;

import java.util.ArrayList;

public class ChapterSelectDialog extends BaseDialog
{
  private ListView listView = null;
  private Button confirmButton;
  private TextView titleView;
  /**
   * The caller's list is used directly, so the check flags are written onto the caller's items;
   * ChapterItemClickListener2 indexes it by click position.
   */
  ArrayList chapters;
  private ChapterListAdapter adapter;
  private boolean confirmed = false;
  private TextView selectAllLabel;
  /**
   * Caller-supplied tag that getType returns; the dialog itself does not act on it.
   */
  private int type = 0;
  int lastClickPosition = 0;

  public ChapterSelectDialog(Context context, int theme)
  {
    super(context, theme);
  }

  private void updateConfirmCount(int value)
  {
    // Zero shows the plain label and a positive count appends to it, e.g. 3 gives label(3); a
    // negative count leaves the text unchanged.
    if (value == 0)
      this.confirmButton.setText(AareadApp.getResourceText(R.string.jd));
    else if (value > 0)
      this.confirmButton.setText(AareadApp.getResourceText(R.string.jd) + "(" + value + ")");
  }

  private void loadChapters(String name, String path, ArrayList newChapters)
  {
    this.listView.setAdapter(null);
    this.listView.postInvalidate();
    this.chapters = newChapters;
    int count = this.chapters.size();
    ChapterItem chapter;
    for (int i = 0; i < count; i++)
    {
      
      chapter =(ChapterItem) this.chapters.get(i);
      // Every item starts unchecked, which clears any selection left from an earlier use of the
      // same items.
      chapter.checked = false;
    }
    this.adapter = new ChapterListAdapter(getContext(), R.layout.w, this.chapters);
    this.adapter.setShowChecks(true);
    this.adapter.setCurrentTitle(path);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new ChapterItemClickListener2(this));
    // After the reset the count is 0, so the button shows its plain label.
    refreshCount();
    this.listView.requestFocus();
    this.listView.bringToFront();
    this.listView.setSelection(this.chapters.size() - 1);
    this.listView.postInvalidate();
    this.titleView.setText(name);
  }

  void setAllChecked(boolean isChecked)
  {
    ArrayList newChapters = this.chapters;
    int count = newChapters.size();
    for (int i = 0; i < count; i++)
    {
      ChapterItem chapter = (ChapterItem) newChapters.get(i);
      chapter.checked = isChecked;
    }
    if (isChecked)
    {
      this.selectAllLabel.setText(AareadApp.getResourceText(R.string.kl));
      // The count shown is the full list size, e.g. 12 chapters give label(12).
      updateConfirmCount(this.chapters.size());
    }
    else
    {
      this.selectAllLabel.setText(AareadApp.getResourceText(R.string.kk));
      updateConfirmCount(0);
    }
    this.adapter.notifyDataSetChanged();
    this.listView.postInvalidate();
  }

  final void finishWith(boolean confirmed)
  {
    // The flag is set before dismiss so that code reacting to the dismissal sees the final value.
    this.confirmed = confirmed;
    dismiss();
  }

  final void refreshCount()
  {
    int count = 0;
    ChapterItem chapter;
    for (int i = 0; i < this.chapters.size(); i++)
    {
      chapter = (ChapterItem) this.chapters.get(i);
      if (chapter.checked)
    	count++;
    }
    updateConfirmCount(count);
  }

  final void confirmSelection()
  {
    boolean hasSelection = false;

    // A null or empty list counts as no selection, so the dialog closes unconfirmed.
    if ((this.chapters != null) && (this.chapters.size() != 0))
    {
      ArrayList newChapters = this.chapters;
      int count = newChapters.size();
      for (int i = 0; i < count; i++)
      {
        ChapterItem chapter = (ChapterItem)newChapters.get(i);
        if (chapter.checked )
        {
          hasSelection = true;
          break;
        }
      }
    }
    finishWith(hasSelection);
  }

  public void showWithChapters(int type, String name, String path, ArrayList newChapters)
  {
    // show comes first because it creates the views that loadChapters uses.
    show();
    this.type = type;
    loadChapters(name, path, newChapters);
  }

  public boolean getConfirmed()
  {
    return this.confirmed;
  }

  public int getType()
  {
    return this.type;
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.v);
    BookSelectStyle.apply(getContext(), getWindow());
    this.selectAllLabel = ((TextView)findViewById(R.id.a5));
    this.confirmButton = ((Button)findViewById(R.id.aa));
    this.confirmButton.setOnClickListener(new ChapterSelectConfirmListener(this));
    ((Button)findViewById(R.id.ac)).setOnClickListener(new ChapterSelectCancelListener(this));
    this.titleView = ((TextView)findViewById(R.id.a3));
    ((CheckBox)findViewById(R.id.a4)).setOnCheckedChangeListener(new ChapterSelectAllListener(this));
    this.listView = ((ListView)findViewById(R.id.a7));
    initDialog();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean result = true;
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      // Back acts like confirm, once per press: repeated key-down events from holding the key are
      // ignored, yet every back event is reported as handled.
      if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0))
        confirmSelection();
    }
    else
      result = super.onKeyDown(keyCode, event);
    return result;
  }
}
