/*
 * Manages extension site rules in two lists: rules already on the device, and online rules that
 * are new or have a higher version. A reload runs SiteLoadTask, whose background step calls
 * loadSites. loadSites first posts code 2, then posts each local non-asset rule as code 0 and,
 * when the network is up, each entry from the two online indexes as code 1. The radio buttons
 * choose which adapter the ListView shows. The checked state of downloaded entries drives the edit
 * and delete buttons, and adding or editing goes through SiteRuleEditDialog.
 */
package com.torberix.rule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.download.BookFileUtil;
import com.torberix.download.booksite.SiteDefine;
import com.torberix.style.CommUiStyler;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

public class ConfigRuleActivity extends BaseActivity implements
	CompoundButton.OnCheckedChangeListener {

	/**
	 * Rules on the device, shown through addSiteTarget; SiteLoadTask clears it before each load
	 * and reads its size for the radio label.
	 */
	ArrayList downloadedSites = new ArrayList();
	/**
	 * Online rules that are missing locally or have a higher version, shown through
	 * unusedAdapterOne.
	 */
	ArrayList pendingSites = new ArrayList();
	ListView listView = null;
	private CheckBox selectAllCheck = null; // 选择全部CheckBox
	/**
	 * Index into downloadedSites that editCurrentSite opens; every reload resets it to 0.
	 */
	int position = 0;

	/**
	 * True while the downloaded radio is selected; SiteLoadTask reads it to pick the adapter to
	 * attach.
	 */
	boolean showDownloaded = true;
	SiteRuleEditDialog dialog;
	SiteAdapter addSiteTarget;
	SiteAdapter unusedAdapterOne;
	private TextView selectAllLabel = null; // 选择全部文字控件
	private Button editButton; // 编辑规则按钮
	private Button deleteButton; // 删除规则按钮
	private ProgressDialog progressDialog = null;
	private Button addSiteButton; // 添加规则按钮
	private ImageView newRuleBadge; // 规则更新标记
	/**
	 * Receives the codes that loadSites and the parse methods post. It stays null until onCreate,
	 * so posts made before then are dropped.
	 */
	private ConfigHandler handler;
	RadioButton downloadedRadio, pendingRadio;

	/**
	 * Counts checked entries in downloadedSites only and passes that count to updateButtons.
	 */
	final void refreshSelectionState() {
		int selectedCount = 0;
		for (int i = 0; i < downloadedSites.size(); i++) {
			if (((SiteEntry) downloadedSites.get(i)).checked) {
				selectedCount++;
			}
		}
		updateButtons(selectedCount);
	}

	/**
	 * Edit needs exactly one selection and delete needs at least one. With 3 checked, edit is
	 * disabled and delete reads "删除(3)". A negative count matches no branch and leaves both
	 * buttons as they were.
	 */
	void updateButtons(int selectedCount) {
		if (selectedCount == 0) {
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
			deleteButton.setText("删除");
		} else if (selectedCount == 1) {
			editButton.setEnabled(true);
			deleteButton.setEnabled(true);
			deleteButton.setText("删除(1)");
		} else if (selectedCount > 1) {
			editButton.setEnabled(false);
			deleteButton.setEnabled(true);
			deleteButton.setText("删除(" + selectedCount + ")");
		}
	}

	/**
	 * Wraps payload in a message with the given code and sends it. Nothing is sent while handler
	 * is null, and any exception during posting is swallowed.
	 */
	private void postToHandler(int messageCode, Object payload) {
		try {
			if (handler != null) {
				Message msg = handler.obtainMessage(messageCode, payload);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Asks before downloading. The positive button's listener carries the site; the negative one
	 * gets only the activity.
	 */
	void confirmDownload(SiteEntry site) {
		AlertDialog.Builder builder;
		DialogInterface.OnClickListener confirmListener;
		DialogInterface.OnClickListener cancelListener;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(AareadApp.getResourceText(R.string.ja));

		confirmListener = new ConfirmDownloadListener(this,site);

		cancelListener = new CancelDownloadListener(this);

		builder.setMessage("是否下载站点" + site.site.sitename + "?")
				.setPositiveButton(AareadApp.getResourceText(R.string.jd),
						confirmListener)
				.setNegativeButton(AareadApp.getResourceText(R.string.jb),
						cancelListener).show();
	}

	/**
	 * Sets every downloaded entry, redraws the list and passes the full size as the selected
	 * count. With 5 sites, delete reads "删除(5)" and edit is disabled. With no sites, both buttons
	 * stay disabled even when flag is true.
	 */
	void setAllChecked(boolean flag) {
		for (int i = 0; i < downloadedSites.size(); i++) {
			((SiteEntry) downloadedSites.get(i)).checked = flag;
		}

		addSiteTarget.notifyDataSetChanged();

		listView.postInvalidate();

		if (flag) {
			selectAllLabel.setText(AareadApp.getResourceText(R.string.kl));
			updateButtons(downloadedSites.size());
		} else {
			selectAllLabel.setText(AareadApp.getResourceText(R.string.kk));
			updateButtons(0);
		}
	}

	/**
	 * Runs inside SiteLoadTask.doInBackground, so entries are handed to the handler instead of
	 * being added to the lists here.
	 */
	final void loadSites() {
		// Loads run one after another; rules an earlier load still posts come before this clear.
		postToHandler(2, "");

		ArrayList siteDefines = RuleManager.getSiteDefines();
		Iterator siteList = siteDefines.iterator();
		while (siteList.hasNext()) {
			SiteEntry entry = new SiteEntry(this);
			SiteDefine definition = (SiteDefine) siteList.next();
			entry.site = definition;
			entry.checkable = true;

			// Only rules whose isasset is false are posted as downloaded entries.
			if (!definition.isasset) {
				postToHandler(0, entry);

			}

		}
		boolean isNetWorkOk = BookFileUtil.checkNetworkAndProxy(this
				.getApplicationContext());
		// Both online lists are compared against the local definitions just read. A rule already
		// present at the same or a higher version is not offered again.
		if (isNetWorkOk) {
			parseRuleIndex(siteDefines);
			parseRulePlugins(siteDefines);

		}

	}

	/**
	 * Opens the entry at position in the edit dialog. On an empty list, get throws and the
	 * exception is only printed.
	 */
	final void editCurrentSite() {
		try {
			SiteEntry entry = (SiteEntry) downloadedSites.get(position);
			if (entry != null) {
				dialog.showRule(entry.site);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Opens the edit dialog on a blank SiteDefine with isasset false. The SiteEntry only holds
	 * that SiteDefine and is not added to any list.
	 */
	final void addSite() {
		try {
			SiteEntry entry = new SiteEntry(this);
			entry.site = new SiteDefine();
			entry.site.isasset = false;
			dialog.showRule(entry.site);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);

		}
	}

	private void createDialog() {
		dialog = new SiteRuleEditDialog(this, R.style.f);
		// Dismissing the edit dialog is handled by DismissListener.
		dialog.setOnDismissListener(new DismissListener(this));
	}

	/**
	 * Checked asset rules are skipped. Each removed file resets the rule stamp, and the list is
	 * then rebuilt from scratch.
	 */
	final void deleteSelected() {
		Iterator iterator = downloadedSites.iterator();
		while (iterator.hasNext()) {
			SiteEntry entry = (SiteEntry) iterator.next();
			if (entry.checked && !entry.site.isasset) {
				BookFileUtil.removeBook(entry.site.loadPath);
				RuleManager.resetRuleStamp();
			}
		}

		reloadList();

	}

	/**
	 * Without network a toast appears, but the load still runs; loadSites then posts only local
	 * rules.
	 */
	final void reloadList() {
		boolean isNetWorkOk = BookFileUtil.checkNetworkAndProxy(this
				.getApplicationContext());
		if (!isNetWorkOk) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}

		// 使用线程
		SiteLoadTask task = new SiteLoadTask(this);
		task.execute(new String[] {});
	}

	/**
	 * The guards make repeated calls have no effect: the dialog is shown only when hidden and
	 * dismissed only when showing.
	 */
	final void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	final void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	final void updateDownloadedLabel() {
		// For example, 4 downloaded rules read "已下载(4)".
		downloadedRadio.setText("已下载(" + downloadedSites.size() + ")");
		addSiteTarget.notifyDataSetChanged();
	}

	final void updatePendingLabel() {
		pendingRadio.setText("未下载(" + pendingSites.size() + ")");
		unusedAdapterOne.notifyDataSetChanged();
	}

	/**
	 * 读取在线站点规则索引,将需要下载或更新的站点加入未下载列表
	 */
	public int parseRuleIndex(ArrayList definitions) {
		int updateCount = 0;
		try {
			MobclickAgent.updateOnlineConfig(this);
			// The ruleindex config value is itself the JSON text, holding a sitelist array whose
			// items have siteindex, sitename, siteurl and version.
			String siteList = MobclickAgent.getConfigParams(this, "ruleindex");
			JsonObject object = new JsonObject(siteList);
			JsonArray array = object.optJsonArray("sitelist");
			if (array == null)
				return 0;

			int siteCount = array.length();
			for (int i = 0; i < siteCount; i++) {
				JsonObject item = array.getJsonObject(i);
				SiteDefine siteDefine = new SiteDefine();
				siteDefine.siteindex = item.getString("siteindex");
				siteDefine.sitename = item.getString("sitename");
				siteDefine.searchurl = item.getString("siteurl");
				siteDefine.version = item.getInt("version");
				siteDefine.isasset = false;

				// An unknown siteindex counts as an update; a known one counts only when the
				// online version is higher. For example, local 3 and online 4 posts an entry,
				// while online 3 does not.
				boolean needUpdate = true;
				for (int j = 0; j < definitions.size(); j++) {
					SiteDefine existDefine = (SiteDefine) definitions.get(j);
					if (existDefine.siteindex.equals(siteDefine.siteindex)) {
						if (siteDefine.version > existDefine.version) {
							needUpdate = true;
						} else {

							needUpdate = false;
						}
						break;
					}
				}
				if (needUpdate) {
					updateCount++;
					SiteEntry entry = new SiteEntry(this);
					entry.site = siteDefine;
					// With checkable false, SiteAdapter hides the checkbox, so pending entries
					// cannot be selected.
					entry.checkable = false;

					postToHandler(1, entry);

				}
			}
			array.clear();
		} catch (Exception e) {
			// A missing key or bad JSON ends the loop. Entries already posted stay, and the count
			// returned includes them.
			ThrowableExtension.printStackTrace(e);
		}

		return updateCount;
	}

	/**
	 * 读取在线插件规则列表,将需要下载或更新的站点加入未下载列表
	 */
	public int parseRulePlugins(ArrayList definitions) {
		int updateCount = 0;
		try {
			MobclickAgent.updateOnlineConfig(this);
			// Unlike ruleindex, the ruleplug value is an address; the text fetched from it holds
			// the same sitelist JSON.
			String siteList = MobclickAgent.getConfigParams(this, "ruleplug");
			siteList = BookFileUtil.httpGetText(siteList);

			JsonObject object = new JsonObject(siteList);
			JsonArray array = object.optJsonArray("sitelist");
			if (array == null)
				return 0;

			int siteCount = array.length();
			for (int i = 0; i < siteCount; i++) {
				JsonObject item = array.getJsonObject(i);
				SiteDefine siteDefine = new SiteDefine();
				siteDefine.siteindex = item.getString("siteindex");
				siteDefine.sitename = item.getString("sitename");
				siteDefine.searchurl = item.getString("siteurl");
				siteDefine.version = item.getInt("version");
				siteDefine.isasset = false;

				// Uses the same version rule as parseRuleIndex, checked against the local
				// definitions passed in.
				boolean needUpdate = true;
				for (int j = 0; j < definitions.size(); j++) {
					SiteDefine existDefine = (SiteDefine) definitions.get(j);
					if (existDefine.siteindex.equals(siteDefine.siteindex)) {
						if (siteDefine.version > existDefine.version) {
							needUpdate = true;
						} else {

							needUpdate = false;
						}
						break;
					}
				}
				if (needUpdate) {
					updateCount++;
					SiteEntry entry = new SiteEntry(this);
					entry.site = siteDefine;
					entry.checkable = false;
					postToHandler(1, entry);

				}
			}
			array.clear();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return updateCount;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Only the button that becomes checked acts; a call with isChecked false is ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.eh:
				showDownloaded = true;
				selectAllCheck.setVisibility(View.VISIBLE);
				selectAllLabel.setVisibility(View.VISIBLE);
				reloadList();
				break;
			case R.id.ei:

				// Opening the pending tab clears the new-rule flag in memory and in the ruleconfig
				// preferences, so the badge stays hidden on later resumes.
				if(AppSettings.showNewRule && isChecked)
				{
				SharedPreferences pr = getSharedPreferences("ruleconfig", 0);
				SharedPreferences.Editor pe = pr.edit();
				pe.putBoolean("shownewrule", false);
				pe.commit();
				AppSettings.showNewRule = false;
				newRuleBadge.setVisibility(View.GONE);
				}

				showDownloaded = false;

				// Pending entries show no checkbox, so the select-all controls are hidden.
				selectAllCheck.setVisibility(View.INVISIBLE);
				selectAllLabel.setVisibility(View.INVISIBLE);
				reloadList();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c2);

		JsonObject themeConfig = CommUiStyler.applyCommUiToWindow(this,getWindow(),
				R.id.ba,
				R.id.a1, R.id.a3, R.id.a7, R.id.a6);

		CommUiStyler
		.applyButtonStyleWindow(this,getWindow(), themeConfig,CommUiStyler.returnButtonKey, R.id.a_);
		CommUiStyler
				.applyButtonStyleWindow(this,getWindow(), themeConfig,CommUiStyler.removeButtonKey, R.id.a9);
		CommUiStyler
				.applyButtonStyleWindow(this,getWindow(), themeConfig,CommUiStyler.addButtonKey, R.id.aa);
		CommUiStyler
				.applyButtonStyleWindow(this,getWindow(), themeConfig,CommUiStyler.listButtonKey, R.id.ac);


		newRuleBadge = (ImageView) findViewById(R.id.eq);
		newRuleBadge.setVisibility(View.GONE);

		createDialog();

		// The handler and both adapters must exist before reloadList at the end, because the load
		// task posts to the handler and its onPreExecute uses both adapters.
		handler = new ConfigHandler(this);

		addSiteButton = (Button) findViewById(R.id.aa);
		addSiteButton.setOnClickListener(new AddSiteClickListener(this));
		editButton = (Button) findViewById(R.id.ac);
		deleteButton = (Button) findViewById(R.id.a9);
		editButton.setOnClickListener(new EditClickListener(this));

		// When rule editing is off, only the delete button stays visible.
		if(!AppSettings.showRuleModify)
		{
			addSiteButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
		}

		deleteButton.setOnClickListener(new DeleteClickListener(this));

		Button returnButton = (Button) findViewById(R.id.a_);
		returnButton.setOnClickListener(new ReturnClickListener(this));

		selectAllLabel = (TextView) findViewById(R.id.a5);

		TextView titleText = (TextView) findViewById(R.id.a3);

		titleText.setText("扩展站点管理");

		selectAllCheck = (CheckBox) findViewById(R.id.a4);
		selectAllCheck.setOnCheckedChangeListener(new SelectAllListener(this));

		downloadedRadio = (RadioButton) findViewById(R.id.eh);
		pendingRadio = (RadioButton) findViewById(R.id.ei);

		downloadedRadio.setOnCheckedChangeListener(this);
		pendingRadio.setOnCheckedChangeListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("正在下载");

		addSiteTarget = new SiteAdapter(getLayoutInflater(), downloadedSites);
		unusedAdapterOne = new SiteAdapter(getLayoutInflater(), pendingSites);

		listView = (ListView) findViewById(R.id.a7);

		// The downloaded list is shown first, matching showDownloaded's initial value of true.
		listView.setAdapter(addSiteTarget);

		listView.bringToFront();
		listView.setOnItemClickListener(new ItemClickListener(this));

		reloadList();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivityDisplay(this,CommUiStyler.lightEnabled);

		// The badge follows AppSettings.showNewRule on every resume; opening the pending tab
		// clears that flag.
		if (AppSettings.showNewRule) {
			newRuleBadge.setVisibility(View.VISIBLE);

		} else {
			newRuleBadge.setVisibility(View.GONE);
		}

	}

}
