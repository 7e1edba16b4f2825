/*
 * Dialog for editing a site's rules for search, chapter list and chapter text. showRule shows it
 * and fills the fields from site.clone(), so every later edit goes into that clone rather than the
 * passed site. Each test button copies its section's fields into the clone and opens one shared
 * RuleTestDialog in mode 1, 2 or 3. save copies all fields, checks that index and name are
 * present, merges them into the rule JSON loaded by RuleManager (or into a new object) and writes
 * the file, then sets saved. The back key cancels the dialog.
 */
package com.torberix.rule;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torberix.BaseDialog;
import com.torberix.download.booksite.SiteDefine;
import com.torberix.download.BookFileUtil;
import com.torberix.util.json.JSONException;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SiteRuleEditDialog extends BaseDialog {

    private Button saveButton;
    private EditText siteNameInput;
    private EditText siteIndexInput;
    private EditText searchRuleBaseInput;
    private EditText searchRuleBookNameInput;
    private EditText searchRuleBookAuthorInput;
    private Button searchTestButton;
    private EditText listRuleBaseInput;
    private EditText listRuleNameInput;
    private EditText listRuleUrlInput;
    private Button listTestButton;
    private EditText txtRuleBaseInput;
    private EditText txtRuleInput;
    private Button txtTestButton;
    /**
     * The clone set by showRule. save and all test methods write into it, so they require showRule
     * to have run first.
     */
    private SiteDefine currentSite;
    /**
     * Created on the first test and reused by later tests.
     */
    private RuleTestDialog testDialog;

    /**
     * Reset to false by each showRule and set to true once saveRuleJson has written the file.
     */
    public boolean saved = false;

    public SiteRuleEditDialog(Context context, int flag) {
        super(context, flag);
    }

    /**
     * Only the listed keys are overwritten. Existing searchrule and contentrule objects are
     * reused, so any other keys in them remain in the written JSON.
     */
    private void saveRuleJson(JsonObject json) {

        try {
            // The version is the current date as an eight-digit year-month-day string.
            String version = new SimpleDateFormat("yyyyMMdd").format(new Date());
            json.put("sitename", (Object) currentSite.sitename);
            json.put("version", (Object) version);

            JsonObject searchRule = json.optJsonObject("searchrule");
            if (searchRule == null) {
                searchRule = new JsonObject();
                json.put("searchrule", searchRule);
            }

            searchRule.put("siteindex", (Object) currentSite.siteindex);
            searchRule.put("searchrulebase3", (Object) currentSite.searchrulebase3);
            searchRule.put("searchrulebookname3", (Object) currentSite.searchrulebookname3);
            searchRule.put("searchrulebookauthor3", (Object) currentSite.searchrulebookauthor3);

            JsonObject contentRule = json.optJsonObject("contentrule");
            if (contentRule == null) {
                contentRule = new JsonObject();
                json.put("contentrule", contentRule);
            }

            contentRule.put("listrulebase", (Object) currentSite.listrulebase);
            contentRule.put("listrulename", (Object) currentSite.listrulename);
            contentRule.put("listruleurl", (Object) currentSite.listruleurl);
            contentRule.put("txtrulebase", (Object) currentSite.txtrulebase);
            contentRule.put("txtrule", (Object) currentSite.txtrule);

        } catch (JSONException e) {
            // A JSONException is only printed. The file is still written with whatever keys were
            // put before the failure.
            ThrowableExtension.printStackTrace(e);
        }

        // Asset rules are written to the rule folder under the site index; other rules go to
        // loadPath.
        if (currentSite.isasset) {
            BookFileUtil.writeNativeFile(json.toString(), AppSettings.aaReadPath + "/rule/" + currentSite.siteindex);
        } else {

            // An empty loadPath gets the default rule path and keeps it on the clone. For example,
            // siteindex "abc" gives aaReadPath + "/rule/abc".
            if (currentSite.loadPath == null || currentSite.loadPath.length() == 0) {
                currentSite.loadPath = AppSettings.aaReadPath
                        + "/rule/" + currentSite.siteindex;
            }

            BookFileUtil.writeNativeFile(json.toString(), currentSite.loadPath);
        }

        saved = true;
    }

    /**
     * Fields are copied before validation, so the clone holds the edits even when a toast stops
     * the save. The index is checked before the name, so only one toast appears.
     */
    final void save() {

        currentSite.sitename = siteNameInput.getText().toString();
        currentSite.siteindex = siteIndexInput.getText().toString();
        currentSite.searchrulebase3 = searchRuleBaseInput.getText().toString();
        currentSite.searchrulebookname3 = searchRuleBookNameInput.getText().toString();
        currentSite.searchrulebookauthor3 = searchRuleBookAuthorInput.getText().toString();
        currentSite.txtrulebase = txtRuleBaseInput.getText().toString();
        currentSite.txtrule = txtRuleInput.getText().toString();
        currentSite.listrulebase = listRuleBaseInput.getText().toString();
        currentSite.listrulename = listRuleNameInput.getText().toString();
        currentSite.listruleurl = listRuleUrlInput.getText().toString();

        if (currentSite.siteindex == null || currentSite.siteindex.length() == 0) {
            Toast.makeText(getContext(), "站点地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (currentSite.sitename == null || currentSite.sitename.length() == 0) {
            Toast.makeText(getContext(), "站点名称不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Merging onto the loaded JSON keeps keys that this dialog does not edit; a null result
        // starts from an empty object.
        JsonObject json = RuleManager.loadRuleJson(currentSite);
        if (json != null) {
            saveRuleJson(json);
        } else {
            saveRuleJson(new JsonObject());
        }

    }

    /**
     * Stores the given site as the one being edited and shows each of its rule fields in the
     * matching input.
     */
    private void fillFields(SiteDefine currentSite) {

        this.currentSite = currentSite;

        siteNameInput.setText(currentSite.sitename);
        siteIndexInput.setText(currentSite.siteindex);
        searchRuleBaseInput.setText(currentSite.searchrulebase3);
        searchRuleBookNameInput.setText(currentSite.searchrulebookname3);
        searchRuleBookAuthorInput.setText(currentSite.searchrulebookauthor3);
        listRuleBaseInput.setText(currentSite.listrulebase);
        listRuleNameInput.setText(currentSite.listrulename);
        listRuleUrlInput.setText(currentSite.listruleurl);
        txtRuleBaseInput.setText(currentSite.txtrulebase);
        txtRuleInput.setText(currentSite.txtrule);
    }

    /**
     * show() runs first so that onCreate has bound the inputs before fillFields writes to them;
     * saved is cleared for the new edit.
     */
    public void showRule(SiteDefine site) {
        show();

        saved = false;
        fillFields((SiteDefine) site.clone());
    }

    /**
     * Only the three search fields are taken from the inputs. Other fields on the clone keep their
     * last copied or original values.
     */
    final void testSearch() {
        if (testDialog == null) {
            createTestDialog();
        }

        currentSite.searchrulebase3 = searchRuleBaseInput.getText().toString();
        currentSite.searchrulebookname3 = searchRuleBookNameInput.getText().toString();
        currentSite.searchrulebookauthor3 = searchRuleBookAuthorInput.getText().toString();
        // mode 1: search rule
        testDialog.open(currentSite, 1);
    }

    /**
     * Takes only the text rule fields from the inputs before testing in mode 3.
     */
    final void testText() {
        if (testDialog == null) {
            createTestDialog();
        }

        currentSite.txtrulebase = txtRuleBaseInput.getText().toString();
        currentSite.txtrule = txtRuleInput.getText().toString();
        // mode 3: text rule
        testDialog.open(currentSite, 3);
    }

    /**
     * Takes only the three chapter list fields from the inputs before testing in mode 2.
     */
    final void testList() {
        if (testDialog == null) {
            createTestDialog();
        }

        currentSite.listrulebase = listRuleBaseInput.getText().toString();
        currentSite.listrulename = listRuleNameInput.getText().toString();
        currentSite.listruleurl = listRuleUrlInput.getText().toString();

        // mode 2: chapter list rule
        testDialog.open(currentSite, 2);
    }

    private void createTestDialog() {
        testDialog = new RuleTestDialog(context, R.style.f);
        // The dismiss listener is attached once, when the shared test dialog is created.
        testDialog.setOnDismissListener(new TestDialogDismissListener(this));
    }

    private void closeDialog() {
        cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_);

        initDialog();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        saveButton = (Button) findViewById(R.id.gl);
        saveButton.setOnClickListener(new SaveClickListener(this));

        siteNameInput = (EditText) findViewById(R.id.gm);
        siteIndexInput = (EditText) findViewById(R.id.gn);
        searchRuleBaseInput = (EditText) findViewById(R.id.gs);
        searchRuleBookNameInput = (EditText) findViewById(R.id.gt);
        searchRuleBookAuthorInput = (EditText) findViewById(R.id.gu);
        searchTestButton = (Button) findViewById(R.id.ac);
        searchTestButton.setOnClickListener(new SearchTestClickListener(this));

        listRuleBaseInput = (EditText) findViewById(R.id.go);
        listRuleNameInput = (EditText) findViewById(R.id.gp);
        listRuleUrlInput = (EditText) findViewById(R.id.gq);
        listTestButton = (Button) findViewById(R.id.gr);
        listTestButton.setOnClickListener(new ListTestClickListener(this));

        txtRuleBaseInput = (EditText) findViewById(R.id.gv);
        txtRuleInput = (EditText) findViewById(R.id.gw);
        txtTestButton = (Button) findViewById(R.id.gx);
        txtTestButton.setOnClickListener(new TxtTestClickListener(this));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 返回键
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    closeDialog();
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

}
