/*
 * Shows the chapters held by the app-wide chapter parser and returns the one tapped to the caller.
 * onCreate reads the list and the "chapterindex" extra. onResume builds the adapter and highlights
 * and scrolls to that index. A tap sends the title and offset back and finishes.
 */
package com.torberix.lbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.style.CommUiStyler;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.util.ArrayList;

public class ChapterExplorerActivity extends BaseListActivity {

    private ArrayList chapters;
    private TxtChapterParser chapterParser;
    private ListView listView = null;
    private int chapterIndex = 0;

    /**
     * Result code -1 is RESULT_OK. The caller reads the "chapter" and "position" extras.
     */
    private void returnChapter(String str, long j) {
        Bundle bundle = new Bundle();
        bundle.putString("chapter", str);
        bundle.putLong("position", j);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(-1, intent);
        finish();
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int i, long j) {
        // Rows match the chapters list one to one, because the adapter is built straight from it.
        ReadPosition readPosition = (ReadPosition) this.chapters.get(i);
        returnChapter(readPosition.title, readPosition.offset);
    }

    @Override
    public void onCreate(Bundle bundle) {
        AppSettings.applyTheme(this);
        super.onCreate(bundle);
        setContentView(R.layout.ac);
        JsonObject applyCommUiToWindow = CommUiStyler.applyCommUiToWindow(this, getWindow(), R.id.ba, R.id.a1, R.id.a3, android.R.id.list, R.id.a6);
        CommUiStyler.applyButtonStyleWindow(this, getWindow(), applyCommUiToWindow,
                CommUiStyler.returnButtonKey, R.id.ch);
        ((Button) findViewById(R.id.ch)).setOnClickListener(new ChapterCloseListener(this));
        ((TextView) findViewById(R.id.a3)).setText(AareadApp.getResourceText(R.string.ct));
        Bundle extras = getIntent().getExtras();
        // Requires the intent to carry extras. A missing index defaults to 0, the first chapter.
        this.chapterIndex = extras.getInt("chapterindex", 0);
        this.chapterParser = ((AareadApp) getApplicationContext()).getChapterParser();
        // With no parser, chapters stays null, onResume sets no adapter, and the list stays empty.
        if (this.chapterParser != null) {
            this.chapters = this.chapterParser.getChapters();
        }
        this.listView = getListView();
        this.listView.setOnItemLongClickListener(new ChapterLongClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.chapters != null) {
            // A new adapter is built on every resume, so the highlight always resets to the
            // starting chapter index.
            ChapterAdapter2 chapterAdapter = new ChapterAdapter2(this, R.layout.u, this.chapters);
            setListAdapter(chapterAdapter);
            chapterAdapter.setSelectedPosition(this.chapterIndex);
            this.listView.requestFocus();
            this.listView.bringToFront();
            this.listView.setSelection(this.chapterIndex);
            try {
                this.listView.postInvalidate();
            } catch (Exception e) {
            }
        }
        AppSettings.applyActivityDisplay(this, CommUiStyler.lightEnabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references to the chapter list, the parser and the view.
        if (this.chapters != null) {
            this.chapters = null;
        }
        this.chapterParser = null;
        if (this.listView != null) {
            this.listView = null;
        }
    }

    @Override
    protected void doLastFill() {
    }
}
