/*
 * Runs a keyword book search across the configured sites and shows the hits in a list. startSearch
 * checks the keyword and network, clears the old results and hands off to the thread pool.
 * searchSites fills pendingSites, records the keyword in SearchKeyDb and starts
 * AppSettings.searchThreads workers through runSearchRepeated; searchNextSite gives each call one
 * random pending site. Each site's hits go into unfilteredResults, and those passing matchesFilter
 * are posted to messageHandler and saved to SearchHistoryDb under the key. Status text goes
 * through uiHandler and the synchronized statusLines methods. Choosing a result opens dialogs that
 * start ChapterActivity, fill the shelf or favorites dialog, or preview the page.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.ads.OffersHelper;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.download.dialog.LoadingDialog;
import com.torberix.download.dialog.SearchDialog;
import com.torberix.readbook.ListItem;
import com.torberix.readbook.SearchAdapter;
import com.torberix.style.SearchStyle;
import com.torberix.util.DeviceUtil;
import com.torberix.util.TextConverter;
import com.torberix.util.ViewUtils;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Search interface for multiple sites
 * 多站点搜索
 */
public class BookSearchActivity extends BaseActivity {
	private SearchDialog floatingDialog;
	/**
	 * Set by onAdLoaded; the same response is stored on the ad row that is put into resultItems.
	 */
	NativeResponse adResponse;
	/**
	 * 当前显示的搜索结果
	 * search results shown in the list
	 */
	ArrayList resultItems;
	/**
	 * 显示搜索结果的列表
	 * list to show search result
	 */
	private ListView resultListView = null;
	/**
	 * 列表对应的Adapter
	 * Adapter for the list
	 */
	SearchAdapter resultAdapter = null;
	/**
	 * 是否多站点搜索S
	 * search sites or not
	 */
	boolean seekSiteOn = false;
	/**
	 * 搜索输入框
	 * search edittext
	 */
	EditText keywordInput = null;
	/**
	 * 标题中的返回按钮
	 * back button on the title
	 */
	private ImageButton backButton = null;
	/**
	 * 是否是下载单章
	 * download a single chapter or not
	 */
	boolean isSignalChapter = false;
	/**
	 * 是否是更改封面
	 * change cover or not
	 */
	boolean isChangeCover = false;
	/**
	 * 小说下载路径
	 * downloading file save path
	 */
	private String bookSavePath = null;
	/**
	 * 列表的位置索引
	 * index of list position
	 */
	private int position = 0;
	/**
	 * 线程池
	 * thread pool
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * 保存未过滤的搜索结果
	 * save search result
	 */
	final ArrayList unfilteredResults = new ArrayList();
	/**
	 * Ad area; setupAds sets it to GONE and shows placeholderView whenever the native ad is turned
	 * off.
	 */
	private RelativeLayout adContainer;
	/**
	 * 广告占位栏
	 * place holder of advertisement
	 */
	private TextView placeholderView;
	/**
	 * 用户输入面板
	 * search panel
	 */
	private ViewGroup panelView;
	/**
	 * 搜索状态的文字显示
	 * textview of search status
	 */
	TextView statusView;
	/**
	 * Created in onCreate only when the issignalchapter extra is true. addBookToShelf calls it
	 * without a null check, so it is only valid in that mode.
	 */
	BookDownloadDialog shelfDialog;
	/**
	 * Created in onCreate only when the ischangecover extra is true. addToFavorites depends on it
	 * being present.
	 */
	private BookInfoDialog favoriteDialog;
	/**
	 * Handler to processe the Messages
	 * 实际上统一处理消息的handler 
	 */
    Handler uiHandler = new BookSearchMessageHandler(this);
    /**
     * Its check-change listener is ModeCheckedListener, which is the control bound to the result
     * filter mode.
     */
    private RadioGroup searchTypeGroup;
    /**
     * The anchor view that toggleSiteList shows the saved-keyword popup below.
     */
    private ImageButton toggleButton;
    /**
	 * 点击事件
	 * onclick event when item is clicked
	 */
	private AdapterView.OnItemClickListener itemClickListener = new SearchResultClickListener(this);
	/**
	 * 搜索历史的列表
	 * search history list
	 */
	SearchKeyPopup siteListDialog = null;
	/**
	 * 是否终止搜索
	 * cancel the search or not
	 */
	boolean searchCancelled = false;
    /**
     * 主线程（UI 线程）的Handler，接收搜索线程发来的结果
     * handler on the ui thread for results posted by the searching threads
     */
    final BookSearchHandler messageHandler = new BookSearchHandler(this);
    /**
     * 点击列表显示弹出菜单的点击事件
     */
	private AdapterView.OnItemClickListener itemLongClickListener = new SearchItemClickListener(this);
    /**
     * 挂起的搜索站点列表
     * sites not searched satuts
     */
    private ArrayList pendingSites = null;
    /**
     * 搜索队列数量
     * the queue number of searching
     */
    int pendingCount = 0;

    /**
     * startSearch calls setupAds again only while this is true, and setupAds resets it to false
     * before each ad request.
     */
    boolean useNativeAd = false;
    /**
     * Reset to false whenever a new search or a refilter begins.
     */
    boolean searchFinished = false;
    static int searchMode = 1;  //0 = no restriction, 1 = contains, 2 = equals
    

	/**
	 * Static, so every instance shares it. setupAds reassigns it on each ad request, depending on
	 * AppSettings.useAltAdIds.
	 */
	private static String adSlotId = "BAIDU_AD_PLACE_ID_1";

	/**
	 * Picks its style from AppSettings.isFullShown, as the other dialogs here do. Touching outside
	 * cancels it, and keys go to the same FloatingDialogKeyListener used by floatingDialog.
	 */
	private LoadingDialog createLoadingDialog(Context ctx) {
		LoadingDialog dlg = new LoadingDialog(ctx,
				AppSettings.isFullShown ? R.style.h : R.style.g);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setOnKeyListener(new FloatingDialogKeyListener(this));
		return dlg;
	}

	/**
	 * Sends result messages with what = 1 and the ListItem as obj. Both the worker path
	 * (searchWithPage) and refilterResults use this, so results reach the list by the same route.
	 */
	private void postResult(int msgId, Object obj) {
		Message msg = messageHandler.obtainMessage(msgId, obj);
		messageHandler.sendMessage(msg);
	}

	/**
	 * Packs the text under "msg" and the code under "msgid" into the message data. Codes used in
	 * this class: 1 after the config screen returns, 2 when a search starts, 3 and -3 around each
	 * site search with the site name. It does nothing once onDestroy has nulled uiHandler, and any
	 * exception is swallowed.
	 */
	final void notifyStatus(int msgId,String txt) {
    	try {
            if (uiHandler != null) {
                Message msg = uiHandler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("msg", txt);
                data.putInt("msgid", msgId);
                msg.setData(data);
                uiHandler.sendMessage(msg);
            }
        } catch (Exception e) {
        }
    }

	/**
	 * Copies the chosen row into a BookInfo using the same field mapping as addToFavorites:
	 * subtitle is the path, source the last date, summary the last update, and tag the content.
	 * pos must be a valid index into resultItems, because get throws otherwise.
	 */
	final void showBookInfoDialog(int pos, boolean hasTitle, boolean hasBar) {
		if (resultItems != null) {
			BookDetailDialog dlg = new BookDetailDialog(
					this,
					AppSettings.isFullShown ? R.style.h : R.style.g);
			ListItem listItem = (ListItem) resultItems
					.get(pos);
			if (listItem != null) {
				BookInfo info = new BookInfo();
				info.bookName = listItem.title;
				info.bookPath = listItem.subtitle;
				info.author = listItem.author;
				info.lastdate = listItem.source;
				info.lastupdate = listItem.summary;
				info.content = listItem.tag;
				dlg.setBook(info);
			}
		}
	}

    /**
     * Returns false when the search was cancelled or no site is left; otherwise it searches one
     * site and returns true. The removal is synchronized on this, so two workers cannot take the
     * same site. The random pick spreads concurrent workers across different sites instead of
     * working down the list in order.
     */
    final boolean searchNextSite(SearchKey key) {
		boolean result = false;
		if (searchCancelled) {
			return result;
		}
		int count;
		SiteInfo site = null;
		synchronized (this) {

			// pendingSites is filled by searchSites. That must have run before this, or the field
			// is still null.
			count = pendingSites.size();
			if (count == 0) {
				return result;
			}

			int rand_num = new Random().nextInt(count);
			site = (SiteInfo) pendingSites.remove(rand_num);
		}
		if (site != null) {
			searchSite(site, key);
		}
		result = true;
		return result;
	}

    /**
     * Site flags are only rewritten when BookFileUtil.loadSiteRules reports at least one blocked
     * address. With an empty rule list, the configs come back with their in-use flags unchanged.
     */
    private ArrayList loadSiteConfigs() {
		ArrayList configs = Sitemanager.getConfigs();
		ArrayList badSites = new ArrayList();
		BookFileUtil.loadSiteRules(badSites);
		if (badSites.size() > 0) {
			for (int i = 0; i < configs.size(); i++) {
				SiteInfo site = (SiteInfo) configs.get(i);
				site.setInuse(true);
				String url = site.getAddress();
				// In loading-page mode, every site is first switched off and only those whose
				// address contains one of the three listed host names are turned back on. Any
				// other site skips the blocked-address check and stays off.
				if (AppSettings.isLoadingPage) {
					site.setInuse(false);
					if (url == null) {
						continue;
					}
					if (url.contains("qidian.com")) {
						site.setInuse(true);
					} else if (url.contains("zongheng.com")) {
						site.setInuse(true);
					} else if (url.contains("qq.com")) {
						site.setInuse(true);
					} else {
						continue;
					}
				}

				// An exact string match against any blocked address turns the site off, even if
				// the step above turned it on.
				for (int j = 0; j < badSites.size(); j++) {
					if (url != null && url.compareTo((String) badSites.get(j)) == 0) {
						site.setInuse(false);
						break;
					}
				}
			}
			badSites.clear();
		}
		return configs;
	}

    /**
     * Synchronized on this, like removeStatus, clearStatus and the pick in searchNextSite, so
     * status edits from several threads do not interleave.
     */
    final synchronized void appendStatus(String msg) {
		if (statusLines != null) {
			statusLines.add(msg);
		}
		refreshStatusText();
	}

    /**
     * Returns true when the page returned at least one item, whether or not any item passed the
     * filter. Every visible item goes into unfilteredResults, so a later refilter can bring back
     * items the current mode hid. Only matching items are shown and saved to history.
     */
    private boolean searchWithPage(PageInterface page, SearchKey key) {
		boolean searched = false;
		ArrayList searchedBooks = new ArrayList();
		page.searchBook(AppSettings.searchSession, key.name, searchedBooks);
		int count = searchedBooks.size();
		if (count != 0) {
			SearchHistoryDb helper = new SearchHistoryDb(this);
			for (int i = 0; i < count; i++) {
				ListItem item = (ListItem) searchedBooks.get(i);
				if (item.visible) {
					// The title is sanitized before it is stored. This means a later
					// BookFileUtil.hasBookDir(title) check in onItemSelected looks up the same
					// form of the name.
					item.title = BookFileUtil.sanitizeFileName(item.title);
					// Several workers add here at once, so the list's own monitor guards each add.
					synchronized (unfilteredResults) {
						unfilteredResults.add(item);
					}

					if (matchesFilter(item, key.name)) {
						postResult(1, item);
						helper.saveItem(key, item);
					}
				}
			}

			helper.close();
			searchedBooks.clear();
			searched = true;
		}

		return searched;
	}
    private boolean isValidItem(ListItem item) {
		return isCleanKeyword(item.title);
	}

	/**
	 * searchMode 0 accepts every valid item. Mode 1 needs the keyword inside the title or the
	 * author, and mode 2 needs an exact match on either. Any other mode value rejects everything.
	 * Example with keyword "sea": the title "The sea wolf" passes in mode 1 but fails in mode 2.
	 */
	private boolean matchesFilter(ListItem item, String keyword) {
		boolean match = false;
		if (isValidItem(item)) {
			if (searchMode == 0) {
				match = true;
			} else if (searchMode == 1) {
				if (item.title != null && item.title.contains(keyword)) {
					match = true;
				} else if (item.author != null && item.author.contains(keyword)) {
					match = true;
				}
			} else if (searchMode == 2) {
				if (item.title != null && item.title.equals(keyword)) {
					match = true;
				} else if (item.author != null && item.author.equals(keyword)) {
					match = true;
				}
			}
		}
		return match;
	}

	/**
	 * Starts ChapterActivity as a new search book (isnewbook true, ischangeurl false) with the
	 * caller's save path. The other Bundle keys carry the same item fields as openChapterWithFlags
	 * and openChapterCache.
	 */
	final void openChapterActivity(int pos, String savepath) {
		if (resultItems != null) {
			ListItem item = (ListItem) resultItems.get(pos);
			if (item != null) {
				Intent intent = new Intent();
				intent.setClass(this, ChapterActivity.class);
				Bundle b = new Bundle();
				b.putBoolean("issearchbook", true);
				b.putBoolean("isnewbook", true);
				b.putBoolean("ischangeurl", false);
				b.putString("bookName", item.title);
				b.putString("bookSavePath", savepath);
				b.putString("bookPath", item.subtitle);
				b.putString("bookSite", item.siteId);
				b.putString("bookAuthor", item.author);
				b.putString("bookLastdate", item.source);
				b.putString("bookLastupdate", item.summary);
				b.putString("bookContent", item.tag);
				intent.putExtras(b);
				startActivity(intent);
			}
		}
	}

	/**
	 * Like openChapterActivity, but the caller sets isnewbook and ischangeurl, and the book title
	 * is passed as bookSavePath.
	 */
	final void openChapterWithFlags(int pos, boolean isnew, boolean ischangeurl) {
		if (resultItems != null) {
			ListItem item = (ListItem) resultItems.get(pos);
			if (item != null) {
				Intent intent = new Intent();
				intent.setClass(this, ChapterActivity.class);
				Bundle b = new Bundle();
				b.putBoolean("issearchbook", true);
				b.putBoolean("isnewbook", isnew);
				b.putBoolean("ischangeurl", ischangeurl);
				b.putString("bookName", item.title);
				b.putString("bookSavePath", item.title);
				b.putString("bookPath", item.subtitle);
				b.putString("bookSite", item.siteId);
				b.putString("bookAuthor", item.author);
				b.putString("bookLastdate", item.source);
				b.putString("bookLastupdate", item.summary);
				b.putString("bookContent", item.tag);
				intent.putExtras(b);
				startActivity(intent);
			}
		}
	}

	/**
	 * Each call queues one SearchWorker on the cached pool, which makes a new thread when none is
	 * idle.
	 */
	private void runSearchTask(SearchKey key) {
		executor.execute(new SearchWorker(this, key));
	}

	// the scan over the blocked keywords never rejects a text
	private boolean isCleanKeyword(String text) {
		if (!text.contains("0000") && !text.contains("0000")
				&& !text.contains("0000") && !text.contains("0000")
				&& !text.contains("0000") && !text.contains("0000")
				&& !text.contains("0000")) {
			for (int i = 1; i < blockedKeywords.length
					&& !text.contains(blockedKeywords[i]); i++) {
			}
		}
		return true;
	}

    /**
     * Removes one line equal to msg (the first match) and redraws, so paired append/remove calls
     * with the same site name clear that site's line.
     */
    final synchronized void removeStatus(String msg) {
		if (statusLines != null) {
			statusLines.remove(msg);
		}
		refreshStatusText();
	}
    private ArrayList statusLines;

	/**
	 * With no lines it shows a fixed resource text. Otherwise it joins the lines with newlines,
	 * e.g. ["A", "B"] becomes "A\nB". The callers hold the instance lock while it reads
	 * statusLines.
	 */
	private void refreshStatusText() {
		if (statusLines != null) {
			if (statusLines.size() == 0) {
				statusView.setText(AareadApp.getResourceText(R.string.rz));
			} else {
				String text;
				ArrayList tempList = statusLines;
				int count = tempList.size();
				text = (String) tempList.get(0);
				for (int i = 1; i < count; i++) {
					text += "\n" + (String) tempList.get(i);
				}
				statusView.setText(text);
			}
		}
	}

	/**
	 * Clears the lines without redrawing statusView; the text changes on the next append or
	 * remove.
	 */
	final synchronized void clearStatus() {
		if (statusLines != null) {
			statusLines.clear();
		}
	}

	/**
	 * The request code is the type argument. onCreate passes 1, and onActivityResult reacts to
	 * that code.
	 */
	final void openConfigActivity(int type) {
		Intent i = new Intent();
		i.setClass(this, ConfigSearchActivity.class);
		Bundle b = new Bundle();
		i.putExtras(b);
		startActivityForResult(i, type);
	}

	/**
	 * savePath is the name of the existing book folder. The three buttons go to listeners that
	 * receive pos and, for the positive and negative buttons, savePath.
	 */
	private void showBookOptionsDialog(final int pos, final String savePath) {// 显示对话框
		ListItem listItem = (ListItem) resultItems.get(pos);
		if (listItem != null) {
			String message = "\u300a"
					+ savePath
					+ "\u300b"
					+ AareadApp.getResourceText(R.string.sn)
					+ listItem.title
					+ AareadApp.getResourceText(R.string.so)
					+ listItem.author
					+ AareadApp.getResourceText(R.string.sp)
					+ listItem.tag;
			new AlertDialog.Builder(this)
					.setTitle(AareadApp.getResourceText(R.string.sq))
					.setMessage(message)
					.setPositiveButton(AareadApp.getResourceText(R.string.s0),
							new BookOptionPositiveListener(this, pos, savePath))
					.setNeutralButton(AareadApp.getResourceText(R.string.s1),
							new BookOptionNeutralListener(this, pos))
					.setNegativeButton(AareadApp.getResourceText(R.string.s2),
							new BookOptionNegativeListener(this, pos, savePath)).show();
		}
	}

	/**
	 * Lists title, author, source, summary and tag, each with its own label. isnew and ischangeurl
	 * are passed through to the positive listener.
	 */
	private void showChapterOptionsDialog(final int pos, final boolean isnew, final boolean ischangeurl) {// 显示对话框
		ListItem listItem = (ListItem) resultItems.get(pos);
		if (listItem != null) {
			String message = AareadApp.getResourceText(R.string.s7)
					+ listItem.title
					+ "\n\n"
					+ AareadApp.getResourceText(R.string.s8)
					+ listItem.author
					+ "\n\n"
					+ AareadApp.getResourceText(R.string.s9)
					+ listItem.source
					+ "\n\n"
					+ AareadApp.getResourceText(R.string.sa)
					+ listItem.summary
					+ "\n\n"
					+ AareadApp.getResourceText(R.string.sb)
					+ listItem.tag;
			new AlertDialog.Builder(this)
					.setTitle(AareadApp.getResourceText(R.string.sq))
					.setMessage(message)
					.setPositiveButton(AareadApp.getResourceText(R.string.bo),
							new ChapterOptionPositiveListener(this, pos, isnew, ischangeurl))
					.setNeutralButton(AareadApp.getResourceText(R.string.s1),
							new ChapterOptionNeutralListener(this, pos))
					.setNegativeButton(AareadApp.getResourceText(R.string.sc),
							new ChapterOptionNegativeListener(this, pos)).show();
		}
	}

	/***************** ui *****************************/
	private void applyTheme() {
		// Preferences are reloaded on every onResume, so settings changed in other screens apply
		// when the user comes back.
		AppSettings.loadAllPreferences(this);
		AppSettings.applyActivityDisplay(this, SearchStyle.lightStatus);
	}

	/**
	 * Negative values scroll up and all others scroll down. Each step is one list height, e.g. 800
	 * px for an 800 px tall list.
	 */
	private void scrollList(int seq) {
		if (seq < 0) {
			scrollUp();
		} else {
			scrollDown();
		}
	}

	private void scrollUp() {
		int index = resultListView.getHeight();
		ViewUtils.scrollMotion(resultListView, -index);
		resultListView.postInvalidate();
	}

	private void scrollDown() {
		int index = resultListView.getHeight();
		ViewUtils.scrollMotion(resultListView, index);
		resultListView.postInvalidate();
	}

	/**
	 * The order of the checks matters. An empty or rejected keyword stops before
	 * AppSettings.styleName is changed, and styleName is saved before the network check, so
	 * onCreate can restore the text even when the network check fails. Lists and flags are reset
	 * only after all checks pass, so a refused search leaves the old results on screen.
	 */
	final void startSearch() {
		String keyword = keywordInput.getText().toString().trim();
		if (keyword.length() == 0) {
			BookFileUtil.showSettingsDialog(this,
					AareadApp.getResourceText(R.string.d4),
					AareadApp.getResourceText(R.string.s_));
			return;
		}
		if (!isCleanKeyword(keyword)) {
			BookFileUtil.showSettingsDialog(this,
					AareadApp.getResourceText(R.string.d4),
					AareadApp.getResourceText(R.string.sm));
			return;
		}
		AppSettings.styleName = keyword;

		if (!BookFileUtil.checkNetworkAndProxy(this)) {
			BookFileUtil
					.showSettingsDialog(this,
							AareadApp.getResourceText(R.string.t2),
							AareadApp.getResourceText(R.string.t1));
			return;
		}
		// Clearing searchCancelled before the workers start matters: searchNextSite returns false
		// right away while it is still set.
		searchCancelled = false;
		resultItems.clear();
		unfilteredResults.clear();
		resultAdapter.notifyDataSetChanged();
		searchFinished = false;
		
		if (useNativeAd) {
			setupAds(this);
		}
		notifyStatus(2, AareadApp.getResourceText(R.string.sk));
		executeSearch();
	}

	/**
	 * 执行搜索
	 * 
	 */
    private void executeSearch() {
		// The search runs off the UI thread through SearchStartTask on the same pool the workers
		// use.
		executor.execute(new SearchStartTask(this));
	}

    /**
     * Starts count workers on the calling thread, sleeping 100 ms after each one, so the caller is
     * held for count × 100 ms. For example, 5 workers hold it for 500 ms. pendingCount is set to
     * count before the first starts, so a worker that ends early does not end the search while
     * the rest are still to start.
     */
    public void runSearchRepeated(int count, SearchKey key) {
		try {
			pendingCount = count;
			for (int i = 0; i < count; ++i) {
				runSearchTask(key);
				Thread.sleep(100L);
			}
		} catch (InterruptedException ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}

	/**
	 * The ad is shown only when AppSettings.isShowAd is on and the remote config value
	 * "showNativeSearch" trims to "1". A missing value, any other value, or an exception while
	 * reading it hides the ad area and shows the placeholder.
	 */
	public void setupAds(final Activity activity) {
		boolean show = AppSettings.isShowAd;
		if (show) {
			try {
				String s = MobclickAgent.getConfigParams(activity,
						"showNativeSearch");
				if (s == null || !"1".equals(s.trim())) {
					show = false;
				}
			} catch (Exception e) {
				show = false;
			}
		}
		if (!show) {
			adContainer.setVisibility(View.GONE);
			placeholderView.setVisibility(View.VISIBLE);
		} else {

			if (!AppSettings.useAltAdIds) {
				AdView.setAppSid(activity, "BAIDU_APP_SID_1");
				AdView.setAppSec(activity, "BAIDU_APP_SID_1");
				adSlotId = "BAIDU_AD_PLACE_ID_1";
			} else {
				AdView.setAppSid(activity, "BAIDU_APP_SID_2");
				AdView.setAppSec(activity, "BAIDU_APP_SID_2");
				adSlotId = "BAIDU_AD_PLACE_ID_2";
			}

			// Cleared before the request, so a new ad is requested on later searches only if
			// something turns this back on.
			useNativeAd = false;

			final BaiduNative baiduNative = new BaiduNative(activity, adSlotId,
					new AdLoadListener(this));

			final RequestParameters requestParameters = new RequestParameters.Builder()
					.downloadAppConfirmPolicy(1)
					.build();

			baiduNative.makeRequest(requestParameters);
		}
	}

	static final String[] blockedKeywords = { "", "0000", "0000", "0000",
			"0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000",
			"0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000",
			"0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000",
			"0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000",
			"0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000" };

	/**
	 * With AppSettings.isValueKey on, both volume keys are consumed on press and release, so the
	 * system volume does not change. Scrolling happens only on ACTION_DOWN, giving one page per
	 * press. With the setting off, events fall through to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (AppSettings.isValueKey) {
					if(event.getAction() == KeyEvent.ACTION_DOWN) {
						scrollList(1);
					}
					return true;
				}
				break;

			case KeyEvent.KEYCODE_VOLUME_UP:
				if (AppSettings.isValueKey) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						scrollList(-1);
					}
					return true;
				}
				break;
		}

		return super.dispatchKeyEvent(event);
	}

    /**
     * The ad row is put at index 1 only when at least one result exists, so it sits after the
     * first hit. Every later row moves down by one, and the indexes passed to the item methods
     * count this row too.
     */
    public void onAdLoaded(NativeResponse adResponse) {
		this.adResponse = adResponse;
		if (this.adResponse != null && resultItems.size() > 0) {
			// 在第二个位置插入广告项
			ListItem listItem = new ListItem(1);
			listItem.adResponse = this.adResponse;
			resultItems.add(1, listItem);
			resultAdapter.notifyDataSetChanged();

		}
	}

    private void ensureFloatingDialog() {
		if (floatingDialog == null) {
			floatingDialog = new SearchDialog(this, R.style.f);
			floatingDialog.setCanceledOnTouchOutside(true);
			floatingDialog.setOnKeyListener(new FloatingDialogKeyListener(this));
		}
	}

    /**
     * reset is called after show each time, so the dialog opens fresh rather than with its last
     * contents.
     */
    public void toggleFloatingDialog() {
		if (floatingDialog == null) {
			ensureFloatingDialog();
		}
		if (floatingDialog.isShowing()) {
			floatingDialog.cancel();
		} else {
			floatingDialog.show();
			floatingDialog.reset();
		}
	}

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rebuilds the dialog layout after a rotation or similar change, but only while it is on
		// screen.
		if (floatingDialog != null && floatingDialog.isShowing()) {
			floatingDialog.initDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_FIRST_USER is 1, the request code onCreate uses for ConfigSearchActivity. Any
		// result from that screen, even a cancel, sends status code 1.
		if (Activity.RESULT_FIRST_USER == requestCode) {
			notifyStatus(1,"");
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// The theme is applied before super.onCreate so it affects the window that super.onCreate
    	// and setContentView build.
    	AppSettings.applyTheme(this);
        super.onCreate(savedInstanceState);

		setContentView(R.layout.bf);
        SearchStyle.applySearchStyle(this, getWindow());

		// ad
        adContainer = findViewById(R.id.f7);
        placeholderView = findViewById(R.id.a3);

		panelView = (ViewGroup) findViewById(R.id.h3);
		if (panelView.getVisibility() != View.GONE) {
			panelView.setVisibility(View.GONE);
		}
		statusView = (TextView) findViewById(R.id.ah);
		backButton = (ImageButton) findViewById(R.id.h4);
		backButton.setOnClickListener(new FinishClickListener(this));

		// Inputs
		Button clearButton = (Button) findViewById(R.id.aa);
		clearButton.setOnClickListener(new CancelSearchListener(this));

		ImageButton floatingToggleButton = (ImageButton) findViewById(R.id.h1);
		floatingToggleButton.setOnClickListener(new SearchClickListener(this));

		toggleButton = (ImageButton) findViewById(R.id.h0);
		toggleButton.setOnClickListener(new SearchResetListener(this));

		Button searchButton = (Button) findViewById(R.id.ac);
		searchButton.setOnClickListener(new SearchButtonListener(this));

		Button searchSitesButton = (Button) findViewById(R.id.a9);
		searchSitesButton.setOnClickListener(new SearchTabListener(this));

		searchTypeGroup = (RadioGroup) findViewById(R.id.h2);
		searchTypeGroup.setOnCheckedChangeListener(new ModeCheckedListener(this));

		SharedPreferences settings = getSharedPreferences("aareaderconfig",
				MODE_PRIVATE);
		// Read from the "aareaderconfig" preferences. When true, a search passed in by the intent
		// first opens the site config screen instead of searching at once.
		seekSiteOn = settings.getBoolean("seeksiteon", false);
		resultItems = new ArrayList();
		statusLines = new ArrayList();
		/** Displays the found bookList */
		resultListView = (ListView) findViewById(R.id.bj);
		resultAdapter = new SearchAdapter(this, R.layout.bh,
                resultItems);
		resultAdapter.setShowSiteName(true);
		resultListView.setAdapter(resultAdapter);
		resultListView.setOnItemClickListener(itemLongClickListener);
		// The starting intent must carry an extras bundle, because it is read here without a null
		// check. searchName, issignalchapter, ischangecover, booksavepath and position decide what
		// happens on start.
		Bundle b = getIntent().getExtras();
		String searchName = b.getString("searchName");
		isSignalChapter = b.getBoolean("issignalchapter", false);
		isChangeCover = b.getBoolean("ischangecover", false);
		bookSavePath = b.getString("booksavepath");
		position = b.getInt("position", 0);
		// The two modes are exclusive here: single-chapter mode takes precedence and builds only
		// the shelf dialog, using the application-wide downloader session.
		if (isSignalChapter) {
			AareadApp app = (AareadApp) getApplicationContext();
			BookDownloadTask session = app.downloader;
			shelfDialog = new BookDownloadDialog(
					this,
					AppSettings.isFullShown ? R.style.h : R.style.g);
			shelfDialog.setOnDismissListener(new DismissListener(this));
			shelfDialog.setSession(session);
		} else if (isChangeCover) {
			favoriteDialog = new BookInfoDialog(
					this,
					AppSettings.isFullShown ? R.style.h : R.style.g);
		}
		resultListView.bringToFront();
        keywordInput = findViewById(R.id.bi);
		String hintstring = keywordInput.getHint().toString();
		keywordInput.setOnFocusChangeListener(new SearchHintFocusListener(this,
                hintstring));
		 
		keywordInput.setOnEditorActionListener(new SearchEditorActionListener(
                this));
		// Restores the last keyword that startSearch accepted. A searchName from the intent, set
		// below, replaces it.
		if (AppSettings.styleName != null
				&& AppSettings.styleName.length() > 0) {
			keywordInput.setText(AppSettings.styleName);
		}
		// Hidden first; setupAds then decides between the ad and the placeholder.
		adContainer.setVisibility(View.GONE);
		setupAds(this);

		// A passed-in name searches at once, or goes through ConfigSearchActivity first when
		// seekSiteOn is set. This calls searchSites directly, so startSearch's keyword and network
		// checks are not applied on this path.
		if (searchName != null && searchName.length() > 0) {
			keywordInput.setText(searchName.trim());
			if (seekSiteOn) {
				openConfigActivity(1);
			} else {
				notifyStatus(2, AareadApp.getResourceText(R.string.sk));
				searchSites();
			}
		}
	}

	/**
	 * On an e-ink device with AppSettings.isChangeEinkKey on, the direction is flipped. For
	 * example, key 1 becomes -1 and scrolls up.
	 */
	private void scrollByKey(int key) {
		if (AppSettings.isChangeEinkKey && DeviceUtil.isEinkDevice) {
			key = key * -1;
		}
		scrollList(key);
	}

	/**
	 * The handler is nulled so that later notifyStatus calls from workers do nothing. The
	 * downloader on the application object is reset and dropped. shutdownNow interrupts the
	 * running workers, and runSearchRepeated catches the resulting InterruptedException.
	 */
	@Override
    protected void onDestroy() {
		super.onDestroy();
		// 清理Handler
        if (uiHandler != null) {
        	uiHandler.removeCallbacksAndMessages(null);
        	uiHandler = null;
        }
		// 清理ListView
		if (resultListView != null) {
			resultListView.setAdapter(null);
			resultListView = null;
		}
		// 清理Adapter
		if (resultAdapter != null) {
			resultAdapter.clear();
			resultAdapter = null;
		}
		// 清理数据
		if (resultItems != null) {
			resultItems.clear();
			resultItems = null;
		}
		if (statusLines != null) {
			statusLines.clear();
			statusLines = null;
		}

		if (shelfDialog != null) {
			shelfDialog.close();
			shelfDialog = null;
		}
		AareadApp app = (AareadApp) getApplicationContext();
		if (app.downloader != null) {
			app.downloader.reset();
			app.downloader = null;
		}
		// 关闭线程池
		if (executor != null && !executor.isTerminated()) {
			executor.shutdownNow();
		}
	}

	/**
	 * A key code of 0 is replaced by the hardware scan code before matching. D-pad, page,
	 * character-set and several gamepad and media keys map to page scrolls through scrollByKey.
	 * The media next/previous and headset keys scroll only with AppSettings.isWireKey on;
	 * otherwise the method returns false so other handlers can use them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == 0) {
			keyCode = event.getScanCode();
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(-1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(-1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(1);
		} else if (keyCode == KeyEvent.KEYCODE_PICTSYMBOLS
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(-1);
		} else if (keyCode == KeyEvent.KEYCODE_SWITCH_CHARSET
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(1);
		} else if (keyCode == KeyEvent.KEYCODE_PAGE_UP
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(-1);
		} else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(1);
		} else if ((keyCode == KeyEvent.KEYCODE_BUTTON_R2
				|| keyCode == KeyEvent.KEYCODE_FORWARD)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(-1);
		} else if ((keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(1);
		} else if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (AppSettings.isWireKey) {
				scrollList(1);
			} else {
				handled = false;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (AppSettings.isWireKey) {
				scrollList(-1);
			} else {
				handled = false;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

    /**
	 * 将图书交给收藏对话框
	 * @param pos		图书对应的位置
	 */
    final void addToFavorites(int pos) {
		if (resultItems != null) {
			ListItem item = (ListItem) resultItems.get(pos);
			if (item != null) {
				BookInfo info = new BookInfo();
				info.bookName = item.title;
				info.bookPath = item.subtitle;
				info.author = item.author;
				info.lastdate = item.source;
				info.lastupdate = item.summary;
				info.content = item.tag;
				favoriteDialog.showBook(info,bookSavePath);
			}
		}
	}

	/**
	 * If a folder already exists for the title, the book-options dialog is shown with the title as
	 * the save path. Otherwise the chapter dialog is shown as a new book.
	 */
	final void onItemSelected(int pos) {
		String title;
		if (resultItems != null) {
			ListItem item = (ListItem) resultItems.get(pos);
			if (item != null) {
				title = item.title;
				if (BookFileUtil.hasBookDir(title)) {
					showBookOptionsDialog(pos, title);
				} else {
					showChapterOptionsDialog(pos, true, false);
				}
			}
		}
	}

	final void hideSearchPanel() {
		if (panelView.getVisibility() != View.GONE) {
			panelView.setVisibility(View.GONE);
		}
	}

    /*************** Searching ******************/
    /**
     * 本地过滤掉不符合的要求的结果，比如只搜书名
     */
    final void refilterResults() {
        resultItems.clear();
        resultAdapter.notifyDataSetChanged();
        searchFinished = false;
        String keyword = keywordInput.getText().toString().trim();
        int count = unfilteredResults.size();
        for (int i = 0; i < count; i++) {
            ListItem item = (ListItem) unfilteredResults.get(i);
            if (matchesFilter(item, keyword)) {
                postResult(1, item);
            }
        }
    }

    /*
	 * 点击列表显示弹出菜单
	 */
    final void showDownloadDialog(int pos, String title) {
		ListItem item = (ListItem) resultItems.get(pos);
		if (item == null) {
            return;
        }
		String message = "《" + title + "》" + AareadApp.getResourceText(R.string.s6);
		new AlertDialog.Builder(this)
				.setTitle(AareadApp.getResourceText(R.string.sq))
				.setMessage(message)
				.setPositiveButton(AareadApp.getResourceText(R.string.s4),
						new DownloadPositiveListener(this, pos))
				.setNeutralButton(AareadApp.getResourceText(R.string.jb),
						new DownloadCancelListener(this))
				.setNegativeButton(AareadApp.getResourceText(R.string.s5),
						new DownloadNegativeListener(this, pos)).show();
	}

    @Override
    public void onPause() {
        super.onPause();
        OffersHelper.onDestroy(this);
    }

    /*
	 * 输入新书名
	 */
    final void showRenameDialog(int index, String newBookName) {
        final EditText inputServer = new EditText(this);
        String bookname = newBookName + "_1";
        inputServer.setText(bookname);

        new AlertDialog.Builder(this)
                .setTitle(AareadApp.getResourceText(R.string.s3))
                .setIcon(android.R.drawable.ic_dialog_info).setView(inputServer)
                .setPositiveButton(AareadApp.getResourceText(R.string.jd),
                        new RenameConfirmListener(this, inputServer, index))
                .setNegativeButton(AareadApp.getResourceText(R.string.jb),
                        null).show();

    }

    final void hideKeyboard() {
        // Skipped when no view has focus, since there is then no window token to hide the keyboard
        // from.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTheme();
        OffersHelper.onPause(this);
    }

    /**
	 * Search books on selected sites
	 */
    final void searchSites() {
		final String keyword;
		String k = keywordInput.getText().toString().trim();

		if (AppSettings.chineseConvertMode == 1) {
			keyword = TextConverter.toTraditional(k);
		} else if (AppSettings.chineseConvertMode == 2) {
			keyword = TextConverter.toSimplified(k);
		} else {
			keyword = k;
		}
		final ArrayList sites = loadSiteConfigs();

		// With no site configs, the method returns before the keyword is recorded or any worker
		// starts.
		if (sites == null || sites.size() == 0) {
			return;
		}
		if (pendingSites == null) {
			pendingSites = new ArrayList();
		} else {
			pendingSites.clear();
		}
		// The shared HTTP client is shut down before the new round of requests begins.
		AppSettings.shutdownHttpClient();
		for (int count = sites.size(), i = 0; i < count; i++) {
			SiteInfo site = (SiteInfo) sites.get(i);
			pendingSites.add(site);
		}
		SearchKeyDb helper = new SearchKeyDb(this);
		// The stored key is returned and passed to every worker. searchWithPage saves history rows
		// under it, and applySearchResult reads them back by key.id.
		SearchKey key = helper.addKey(keyword, System.currentTimeMillis());

		helper.close();

		runSearchRepeated(AppSettings.searchThreads, key);
	}

	// 点击搜索历史记录
    final void applySearchResult(SearchKey key) {
		SearchHistoryDb searchHelper = new SearchHistoryDb(this);
		unfilteredResults.clear();
		searchHelper.loadHistory(key.id, unfilteredResults);
		searchHelper.close();
		keywordInput.setText(key.name);
		refilterResults();

	}

    /**
	 * Opens the chapter list of an item with a temporary save path
	 * 
	 * @param pos
	 *            index of list item
	 */
	final void openChapterCache(int pos) {
		if (resultItems != null) {
			ListItem item = (ListItem) resultItems.get(pos);
			if (item != null) {
				Intent intent = new Intent();
				intent.setClass(this, ChapterActivity.class);
				Bundle b = new Bundle();
				b.putBoolean("issearchbook", true);
				b.putBoolean("isnewbook", false);
				b.putBoolean("ischangeurl", false);
				b.putString("bookName", item.title);
				b.putString("bookSavePath", "cache/temp");
				b.putString("bookPath", item.subtitle);
				b.putString("bookSite", item.siteId);
				b.putString("bookAuthor", item.author);
				b.putString("bookLastdate", item.source);
				b.putString("bookLastupdate", item.summary);
				b.putString("bookContent", item.tag);
				intent.putExtras(b);
				startActivity(intent);
			}
		}
	}

    /**
	 * 显示搜索面板
	 * show the search panel
     */
    final void showSearchPanel() {
		if (panelView.getVisibility() != View.VISIBLE) {
			panelView.setVisibility(View.VISIBLE);
		}
	}
    /**
     * 在指定的站点中搜索图书
     * @param site      指定的站点
     * @param key       搜索关键字
     */
    private void searchSite(SiteInfo site, SearchKey key) {
        // Sites marked not in use, or whose page class cannot be loaded, are skipped with no
        // status message. An exception from the page is printed, and the -3 status is still sent
        // afterwards, so the site's status line is always paired.
        if (site.isInuse()) {
			PageInterface page = Sitemanager.loadClass(site);
			if (page != null) {
				notifyStatus(3,site.getName());
				try {
					searchWithPage(page, key);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				notifyStatus(-3,site.getName());
			}
		}
	}

	/**
	 * Uses the position extra from onCreate rather than index, and index counts the ad row if
	 * present.
	 */
	final void addBookToShelf(int index) {
		if (resultItems!=null){
			ListItem item = (ListItem) resultItems.get(index);
			if (item != null) {
				BookInfo info = new BookInfo();
				info.bookName = item.title;
				info.bookPath = item.subtitle;
				info.author = item.author;
				info.lastdate = item.source;
				info.lastupdate = item.summary;
				info.content = item.tag;
				shelfDialog.open(info, position);
			}
		}
	}

	/**
	 * The page is loaded from the item's subtitle. JavaScript is requested only if the item's site
	 * is found and needs it; an unknown site defaults to false.
	 */
	public void showPreviewDialog(int pos) {
		if (resultItems != null) {
			ListItem item = (ListItem) resultItems.get(pos);
			if (item != null) {
				LoadingDialog dlg = createLoadingDialog((Context) this);
				if (dlg.isShowing()) {
					dlg.cancel();
				} else {
					SiteInfo site = Sitemanager.findSiteInfo(item.siteId);
					boolean needJavascript = site != null ? site.isIsneedjavascript() : false;
					dlg.show();
					dlg.loadPage(item.subtitle, Boolean.valueOf(needJavascript));
				}
			}
		}
	}

	/**
	 * The popup is built on first use. Each time it is shown, the saved keys are reloaded from
	 * SearchKeyDb. When none exist, setKeys is skipped and the popup keeps whatever keys it last
	 * had.
	 */
	public void toggleSiteList() {
		if (siteListDialog == null) {
			siteListDialog = new SearchKeyPopup(this);
			siteListDialog.setOnItemClickListener(itemClickListener);
		}
		if (siteListDialog.isShowing()) {
			siteListDialog.dismiss();
		} else {
			SearchKeyDb searchHelper = new SearchKeyDb(this);
			ArrayList results = searchHelper.getAll();
			searchHelper.close();
			if (results != null && results.size() > 0) {
				siteListDialog.setKeys(results);
			}
			siteListDialog.showBelow(toggleButton);
		}
	}
}
