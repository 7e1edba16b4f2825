/*
 * Dialog for trying out one site rule. open() shows it and stores the site, a parser built from
 * that site, the site index and a test mode. Its buttons then do one of three things: start a
 * FetchThread on the entered URL (mode 0 for search, the stored mode for fetch), toggle a browser
 * dialog on the site index, or restore the status line. Results appear in alert dialogs as a
 * single item, a plain message or a list. postMessage packs a what/obj pair for the WeakHandler,
 * which gives other code a path back to this dialog.
 */
package com.torberix.rule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.BaseDialog;
import com.torberix.download.booksite.BookParserImpl;
import com.torberix.download.booksite.SiteDefine;
import com.torberix.download.dialog.BrowserDialog;
import com.torberix.readbook.ListItem;
import com.aareades.R;

import java.util.ArrayList;

public class RuleTestDialog extends BaseDialog {

    /**
     * Created in onCreate; startSearch and startFetch show it before they start their thread.
     */
    ProgressDialog loadingDialog;
    /**
     * Copied from the site in open and passed to loadPage in runTest; it is null until open runs.
     */
    private String siteIndex = null;
    EditText urlInput;
    private EditText secondInput;
    private EditText thirdInput;
    private Button clearAndTestButton;
    private Button optionButton;
    private Button resetButton;
    private Button searchButton;
    private CheckBox checkBox;
    BrowserDialog resultDialog;
    BookParserImpl parser;

    TextView statusView;
    String statusText = "";

    SiteDefine site;
    /**
     * Set by open; SiteRuleEditDialog passes 1 for search, 2 for chapter list and 3 for text
     * rules. Only startFetch forwards it, because startSearch always uses 0.
     */
    private int mode = 0;

    private WeakHandler handler = new WeakHandler(this);

    public RuleTestDialog(Context context, int flag) {
        super(context, flag);
    }

    /**
     * Wraps the code and payload in a Message and queues it on the handler that holds this dialog.
     */
    void postMessage(int msg2, Object status) {
        Message msg = new Message();
        msg.what = msg2;
        msg.obj = status;
        handler.sendMessage(msg);
    }

    /**
     * Shows the item's title and author, each after its resource label and on its own line.
     */
    void showItemResult(ListItem item) {

        String name = AareadApp.getResourceText(R.string.s7);
        String value = item.title;
        String name2 = AareadApp.getResourceText(R.string.s8);
        String value2 = item.author;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("测试结果")
                .setMessage(name + value + "\n" + name2 + value2 + "\n")
                .setPositiveButton(AareadApp.getResourceText(R.string.jd), new ItemResultOkListener(this))
                .show();

    }

    void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("测试结果")
                .setMessage(message)
                .setPositiveButton(AareadApp.getResourceText(R.string.jd), new MessageOkListener(this))
                .show();
    }

    @SuppressWarnings("rawtypes")
    void showListResult(ArrayList list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            ListItem item = (ListItem) list.get(i);
            sb.append(item.title).append("\n");
            sb.append(item.siteId).append("\n");
            sb.append("-------------------\n");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("测试结果")
                .setMessage(sb.toString())
                .setPositiveButton(AareadApp.getResourceText(R.string.jd), new ListResultOkListener(this))
                .show();

    }

    /**
     * Builds a new BrowserDialog each time it is called, and runTest calls it before every test,
     * so the previous instance is replaced.
     */
    private void initResultDialog() {
        resultDialog = new BrowserDialog(context, R.style.f);
        resultDialog.setCanceledOnTouchOutside(true);
        resultDialog.setOnKeyListener(new ResultDialogKeyListener(this));
        resultDialog.setOnCancelListener(new CancelListener(this));
    }

    /**
     * Also refreshes the result browser, but only while it is on screen.
     */
    @Override
    public void initDialog() {
        super.initDialog();
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.initDialog();
        }
    }

    /**
     * A URL that is empty or only whitespace gives a toast and no thread. Otherwise the loading
     * dialog is shown and the fetch runs with mode 0.
     */
    final void startSearch() {
        String url = urlInput.getText().toString();

        if (url == null || url.trim().length() == 0) {
            Toast.makeText(getContext(), "地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.setMessage("loading...");
        loadingDialog.show();
        new FetchThread(this, url, 0).start();

    }

    /**
     * Same checks as startSearch, but the thread gets the mode stored by open.
     */
    final void startFetch() {
        String url = urlInput.getText().toString();

        if (url == null || url.trim().length() == 0) {
            Toast.makeText(getContext(), "地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.setMessage("loading...");
        loadingDialog.show();
        new FetchThread(this, url, mode).start();

    }

    /**
     * show() comes first because the first show runs onCreate, which creates the views and
     * loadingDialog that the tests need.
     */
    public void open(SiteDefine site, int mode) {
        show();
        siteIndex = site.siteindex;
        parser = new BookParserImpl(site);
        this.site = site;
        this.mode = mode;
    }

    /**
     * Rebuilds the result browser, then cancels it if showing, or shows it and loads the site
     * index, passing the checkbox state along.
     */
    public void runTest() {

        initResultDialog();

        if (resultDialog.isShowing()) {
            resultDialog.cancel();
        } else {
            resultDialog.show();
            resultDialog.loadPage(siteIndex, checkBox.isChecked());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadingDialog must exist before any button can start a fetch.
        setContentView(R.layout.be);

        loadingDialog = new ProgressDialog(getContext());

        initDialog();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the input fields bring up the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        statusView = (TextView) findViewById(R.id.gy);
        urlInput = (EditText) findViewById(R.id.ai);
        secondInput = (EditText) findViewById(R.id.ak);
        thirdInput = (EditText) findViewById(R.id.am);
        checkBox = (CheckBox) findViewById(R.id.ag);

        // Each listener is given this dialog and reaches its package-private fields and methods
        // through it.
        clearAndTestButton = (Button) findViewById(R.id.af);
        clearAndTestButton.setOnClickListener(new ClearAndTestListener(this));

        optionButton = (Button) findViewById(R.id.ap);
        optionButton.setOnClickListener(new OptionClickListener(this));

        resetButton = (Button) findViewById(R.id.an);
        resetButton.setOnClickListener(new ResetStatusListener(this));

        searchButton = (Button) findViewById(R.id.ao);
        searchButton.setOnClickListener(new SearchClickListener(this));

    }

}
