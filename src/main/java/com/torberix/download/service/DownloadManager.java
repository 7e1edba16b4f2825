/*
 * Runs a queue of book download jobs. Callers add DownloadState entries, which are deduplicated by
 * title, and startDownloads hands a ShutdownTask built around this manager to a cached thread
 * pool; processQueue drains the queue and dispatches each entry by operator code to startDownload,
 * refreshBook, resumeDownload or updateBookChapters. Each job does the same steps: it loads the
 * stored catalog from the book's folder into chapters, picks a site parser through Sitemanager,
 * may fetch a fresh catalog into chapterList and merge the new entries, saves the book XML, then
 * passes the chapter list to a BookDownloadTask. Progress goes out as numeric status codes to
 * registered DownloadCallback listeners and, when enabled, as title broadcast Intents. stopAll and
 * pauseAll set the flags that isCancelled reports; the jobs check it between steps.
 */
package com.torberix.download.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteCallbackList;

import com.torberix.AareadApp;
import com.torberix.download.BookInfo;
import com.torberix.download.BookFileUtil;
import com.torberix.download.booksite.BaseBookParse;
import com.torberix.download.booksite.HandleCallback;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.fragment.FavoriteStore;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.FileWrapper;
import com.torberix.readbook.ListItem;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The manager passes itself as the Cancellable to ProgressCallback and BookDownloadTask;
 * isCancelled is true while either stopped or paused is set.
 */
public class DownloadManager implements Cancellable {
	/**
	 * Set only by startWorker, which checks it so only one worker is submitted; registerCallback
	 * uses it to choose between replaying the last status (201) and sending 802.
	 */
	boolean started = false;
	/**
	 * Set by stopAll; processQueue stops after the current job when it is set, and startWorker
	 * clears it when a worker starts.
	 */
	boolean stopped = false;
	/**
	 * Set by pauseAll. Each job method clears it on entry, so a pause only affects the job already
	 * running and the check that processQueue makes before taking the next entry.
	 */
	private boolean paused = false;
	private ExecutorService executor;
	
	private Context context;
	
	/**
	 * Holds DownloadState entries in arrival order (taken with remove(0)); every read and write
	 * synchronizes on the list itself.
	 */
	private final ArrayList taskQueue; // 要下载的任务列表
	/**
	 * Serializes the notifyStatus and broadcastChapterInfo passes, because a RemoteCallbackList
	 * allows only one beginBroadcast/finishBroadcast pass at a time.
	 */
	private final Lock stateLock;
	
	/**
	 * Filled on first use by findPageInterface through loadSiteConfigs.
	 */
	private ArrayList siteConfigs;
	/**
	 * The stored catalog of the book being processed. loadBookInfo replaces it with a new list,
	 * merges append to it, and each job sets it to null when done; broadcastChapterInfo looks up
	 * positions in it.
	 */
	private ArrayList chapters;
	/**
	 * The catalog just fetched from the site. It is compared against chapters to find new entries,
	 * then cleared and set to null once merged.
	 */
	private ArrayList chapterList;
	/**
	 * The last message sent with code 205, replayed with code 201 to listeners that register while
	 * the worker runs.
	 */
	private String statusMessage = "";
	
	/**
	 * Read by getChapterUrl and cancelled by stopAll and pauseAll; each job sets it to null after
	 * the download step.
	 */
	private BookDownloadTask downloadTask = null; // 当前下载任务
	private Downloader cancelHandle = null; // 用来取消的
	/**
	 * Kept so that stopAll and pauseAll can abort the parser while it is fetching.
	 */
	private PageInterface currentPage = null; // 当前的页面
	UpdateService service = null;
	
	/**
	 * Appended to the failure message when no site parser matches a book's non-blank path.
	 */
	final String fallbackTitle = AareadApp.getResourceText(R.string.li);
	// 线程安全 监听列表
	final RemoteCallbackList listeners = new RemoteCallbackList();
	
	/**
	 * The executor is created here; startWorker creates a new one if this one has been shut down
	 * or terminated.
	 */
	public DownloadManager(Context context, UpdateService service){
		this.context = context;
		this.service = service;
		this.taskQueue = new ArrayList();
		this.stateLock = new ReentrantLock();
		this.executor = Executors.newCachedThreadPool();
	}
	
	/**
	 * Returns null when no site configs are available or when Sitemanager finds no SiteInfo for
	 * bookInfo.bookPath; otherwise returns the parser that Sitemanager.loadClass builds from the
	 * matching SiteInfo.
	 */
	private PageInterface findPageInterface(BookInfo bookInfo)
	{
		PageInterface output = null;
		
		// 加载站点配置信息
		if(this.siteConfigs==null){
			this.loadSiteConfigs();
		}
		
		if(this.siteConfigs!=null){
			SiteInfo info = Sitemanager.findSiteInfo(bookInfo.bookPath, this.siteConfigs);
			if(info!=null){
				// 创建具体的页面实现
				output = Sitemanager.loadClass(info);
			}
		}
		
		return(output);
	}
	
	private String resolveCoverUrl(PageInterface pageInterface, BookInfo bookInfo)
	{
		// The parser builds the cover URL from the book page path; downloadCover skips the
		// download when this is null.
		String coverURL = pageInterface.getCoverUrl(bookInfo.bookPath);
		return(coverURL);
	}
	
	/**
	 * Code 205 also updates statusMessage so new listeners can be told the current state. Each
	 * listener is called in its own try block, so one failing callback does not stop the others
	 * from getting the message.
	 */
	void notifyStatus(int code, String message)
	{
		if(code==205){
			this.statusMessage = message;
		}
		//处理监听事件，使用beginBroadcast方法得到RemoteCallbackList中的所有callback的个数
		if(this.listeners!=null){
			try{
				// The lock is held for the whole pass because a second beginBroadcast before
				// finishBroadcast is not allowed on the same list.
				this.stateLock.lock();
				
				//获得数量
				int count = this.listeners.beginBroadcast();
				//回调message方法
				if(count>0){
					for(int i=0; i<count; i++){
						try
						{
						  ((DownloadCallback)this.listeners.getBroadcastItem(i)).onMessage(code, message);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				//结束广播
				this.listeners.finishBroadcast();
			}
			finally{
				this.stateLock.unlock();
			}
		}
	}
	
	/**
	 * Tells the parser whether to pull a cover while reading the catalog: it sets
	 * setcheckcover(false) when book.img already exists in the book folder and true when it does
	 * not. Callers pass the folder name (bookUrl) as localPath.
	 */
	private void updateCoverFlag(PageInterface pageInterface, String localPath, BookInfo bookInfo)
	{
		// 判断封面图片文件存不存在
		String bookCoverPath = AppSettings.aaReadPath + File.separator + localPath + File.separator + "book.img";
		if(BookFileUtil.fileExists(bookCoverPath)==true){
			// 已经存在封面信息了，更新无需提取新封面
			pageInterface.setcheckcover(false);
		}
		else{
			// 设置标志提取封面并更新新封面
			pageInterface.setcheckcover(true);
		}
	}
	
	// 封面不存在时下载封面
	private void downloadCover(PageInterface pageInterface, String localPath, BookInfo bookInfo, HandleCallback handleCallback)
	{
		// Only runs when book.img is missing. The book page path is passed as the second argument
		// unless it contains wap.baidu.com, in which case null is passed. If the file is still
		// missing after the download it is created empty, so it exists afterwards even when
		// nothing was written; any exception is printed and ignored.
		String bookCoverPath = AppSettings.aaReadPath + File.separator + localPath + File.separator + "book.img";
		File localCoverFile = new File(bookCoverPath);
		// 不存在封面信息
		if(BookFileUtil.fileExists(bookCoverPath)==false){
			// 下载新封面
			String coverURL = this.resolveCoverUrl(pageInterface, bookInfo);
			if(coverURL!=null){
				try{
					// 下载封面到本地
					if(bookInfo.bookPath.indexOf("wap.baidu.com")==-1)
						pageInterface.downloadWithCallback(handleCallback, bookInfo.bookPath, coverURL, bookCoverPath, null, 200);
					else
						pageInterface.downloadWithCallback(handleCallback, null, coverURL, bookCoverPath, null, 200);
					if(!localCoverFile.exists())
						localCoverFile.createNewFile();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	private void sendTitleBroadcast(String title, String message, int process)
	{
		// Sent only when AppSettings.downloadProgressShown is set. The extras carry the
		// notification title, a status line and a percentage from 1 to 100.
		if(AppSettings.downloadProgressShown == true)
		{
			Intent intent = new Intent();
			intent.setAction("com.torberix.download.title");
			intent.setFlags(1);
			intent.putExtra("tagtitle", title);
			intent.putExtra("taghead", message);
			intent.putExtra("tagindex", process);
			this.context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Main update-and-download job for operators 0 and 1. bookUrl names the book folder under
	 * AppSettings.aaReadPath, localPath is only used in display text, and a non-null bookPath
	 * replaces the book's source page. The job loads the stored catalog and fetches the site
	 * catalog, retrying once if the fetch is empty. It appends entries past the stored count,
	 * saves the XML, then downloads starting from the old count. It returns early on cancellation,
	 * on a shrunken catalog, or when nothing is new.
	 */
	private void startDownload(String bookUrl, String localPath, String bookPath, int operator)
	{
		StringBuilder stringBuilder = new StringBuilder();
		// 获得书籍的标题
		String infoTitle = stringBuilder.append(AareadApp.getResourceText(R.string.lj)).append(localPath).toString();
		// 更新提示 
		stringBuilder.setLength(0);
		String notifyMessage = stringBuilder.append(AareadApp.getResourceText(R.string.ks)).append(localPath).toString();
		// 初始化对象
		stringBuilder.setLength(0);
		// Clears a pause from an earlier job; only stopAll or a new pauseAll during this job stops
		// it.
		this.paused = false;
		// 是否设置了新的书籍地址
		boolean pathChanged = false;
		
		// 判断书籍状态
		if(operator==0 && BookFileUtil.readBookStatus(bookUrl)!=0){
			// With operator 0, which enqueueLocalBooks uses, a book whose stored status is not 0
			// is skipped; operator 1 bypasses the check.
			return;
		}
		
		// 检查是否可以下载
		if(BookFileUtil.checkNetworkAndProxy(this.context)==false){
			return;
		}
		
		// 通知UI
		this.notifyStatus(205, notifyMessage);
		// 更新通知信息
		this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lm), 1); // 更新通知状态
		
		// 解析书籍信息
		BookInfo bookInfo = this.loadBookInfo(bookUrl);
		// 判断解析的出的书籍信息存不存在
		if(bookInfo==null){
			// With no stored info a placeholder is built from the display name, but without a new
			// bookPath there is no source to fetch, so the job ends.
			bookInfo = new BookInfo();
			bookInfo.bookName = localPath;
			bookInfo.totalchapter = 0;
			if(bookPath==null){
				return;
			}
		}
		// A new source makes the stored catalog meaningless, so chapters is emptied and every
		// fetched entry will be appended from index 0.
		if(bookPath!=null){
			pathChanged = true;
			bookInfo.bookPath = bookPath;
			bookInfo.totalchapter = 0;
			this.chapters.clear(); // 书籍目录信息清空
		}
		
		try{
			// 保存书籍信息
			BookFileUtil.updateUnreadIndex(bookUrl, bookInfo);
		}
		catch (IOException e) { 
			e.printStackTrace(); // 输出异常信息
		}
		
		// 查找书籍的站点信息页面信息解析接口
		PageInterface pageInterface = this.findPageInterface(bookInfo);
		// A missing parser only counts as a failure when there is a real path. With a blank path
		// and no parser, the job falls through and the pageInterface check below skips everything
		// silently.
		if(pageInterface==null&&bookInfo.bookPath!=null&&bookInfo.bookPath.trim().length()>0){
			// 发送通知将可用更新至100%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.ln), 100);
			// 提示更新书籍信息失败
			this.notifyStatus(204, AareadApp.getResourceText(R.string.lt) + " " + localPath + fallbackTitle);
			return;
		}
		// Stored before the long fetch so that stopAll or pauseAll can abort the parser
		// mid-request.
		this.currentPage = pageInterface;
		if(this.isCancelled()==true){
			return;
		}
		
		if(pageInterface!=null){
			// 发送通知将可用更新至10%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lp), 10);
			
			// 初始化页面解析信息
			((BaseBookParse)pageInterface).setHandler(null);
			if(this.isCancelled()==true)
				return;
			// 创建进度通知交互对象
			ProgressCallback progressCallback = new ProgressCallback(this.context, this, 0, AareadApp.getResourceText(R.string.ls), "");
			// 判断封面图片文件存不存在
			this.updateCoverFlag(pageInterface, bookUrl, bookInfo);
			if(this.isCancelled()==true)
				return;
			
			// 发送通知将可用更新至20%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lt), 20);
			
			// 获取小说目录
			if(this.chapterList!=null){
				this.chapterList.clear();
				this.chapterList = null;
			}
			// Any catalog left from a previous job is dropped before the fetch fills a new list.
			this.chapterList = new ArrayList();
			// 获取目录前的分页标志
			int savedPageIndex = bookInfo.pn;
			// bookInfo.pn is saved before getChapterList runs, and bookInfo.pn is read again after
			// the fetch to choose between the paged and the non-paged merge.
			pageInterface.getChapterList(bookInfo, bookInfo.bookPath, this.chapterList, progressCallback);
			if(this.isCancelled()==true)
				return;
			
			// An empty first fetch gets exactly one retry after a one-second pause, with a
			// cancellation check in between.
			if(this.chapterList.size()==0){
				// 挂起当前线程
				try{
					Thread.sleep(1000L);
				}
				catch(InterruptedException e){
					e.printStackTrace();
				}
				if(this.isCancelled()==true)
					return;
				
				// 尝试再次获取信息
				pageInterface.getChapterList(bookInfo, bookInfo.bookPath, this.chapterList, progressCallback);
			}
			
			// 发送通知将可用更新至25%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lu), 25);
			if(this.isCancelled()==true)
				return;
			
			// 下载小说封面
			this.downloadCover(pageInterface, bookUrl, bookInfo, progressCallback);
			
			// 判断小说目录存不存在
			if(this.chapterList.size()==0){
				// 获取小说目录错误
				if(this.isCancelled()==true){
					return;
				}
				
				// Still empty after the retry: reports failure with code 204 and ends without
				// saving.
				this.notifyStatus(204, AareadApp.getResourceText(R.string.lt) + " " + localPath + AareadApp.getResourceText(R.string.kq));
				return;
			}
			// 下载新增章节
			else{
				// 发送通知将可用更新至30%
				this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lv), 30);
				// 书籍地址已更新
				if(pathChanged){
					// 更新书籍名存储
					try{
						// Saves the new source path with the emptied catalog before merging, so
						// the change is stored even if a later step fails.
						BookFileUtil.saveBookXml(bookUrl, bookInfo, this.chapters);
						this.notifyStatus(203, bookUrl);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
				// 解析新增章节结果
				int currentChapterCount = 0;
				// 当前书籍的总章节数
				int chapterCount = this.chapters.size();
				// 不分页的站点
				if(bookInfo.pn==0){
					// chapterList为新获取的章节目录索引 chapters为原来的索引
					int pageIndex = this.chapterList.size();
					// Non-paged merge. Example: 120 stored and 125 fetched appends fetched items
					// 120 to 124 and sets totalchapter to 125. Fewer fetched than stored (118
					// against 120) reports both counts with code 204 and stops. An equal count
					// returns without saving or downloading.
					if(pageIndex<chapterCount){
						// 如果不是退出状态
						if(this.isCancelled()==false)
							this.notifyStatus(204, AareadApp.getResourceText(R.string.lt) + " " + localPath + AareadApp.getResourceText(R.string.lx) + pageIndex + AareadApp.getResourceText(R.string.ly) + chapterCount);
						return;
					}
					else{
						if(pageIndex==chapterCount)
							return;
						else{
							int j = chapterCount;
							for(int pageSum=chapterList.size(); j<pageSum; j++){
								ChapterItem chapterItem = new ChapterItem();
								chapterItem.copyFrom((ListItem)this.chapterList.get(j));
								this.chapters.add(chapterItem);
							}
							currentChapterCount = pageIndex;
						}
					}
				}
				else{
					// 分页的站点
					if(savedPageIndex == 0){
						// 存储
						try{
							// Paged site with no saved page index: the catalog is saved first, and
							// chapterCount becomes the index from which fetched entries count as
							// new, whether or not the save succeeded.
							BookFileUtil.saveBookXml(bookUrl, bookInfo, this.chapters);
							this.notifyStatus(203, bookUrl);
							savedPageIndex = chapterCount;
						}
						catch(Exception e){
							e.printStackTrace();
							savedPageIndex = chapterCount;
						}
					}
					
					int listSize = this.chapterList.size();
					// A fetched list shorter than the index is reported as a failure; an equal
					// size means nothing is new and the job ends.
					if(listSize<savedPageIndex){
						// 如果不是退出状态
						if(this.isCancelled()==false)
							this.notifyStatus(204, AareadApp.getResourceText(R.string.lt) + " " + localPath + AareadApp.getResourceText(R.string.lx) + listSize + AareadApp.getResourceText(R.string.ly) + chapterCount);
						return;
					}
					else{
						if(listSize==savedPageIndex)
							return;
						else{
							// 追加新增章节
							int n = savedPageIndex;
							for(int i1=chapterList.size(); n<i1; n++){
								ChapterItem chapterItem2 = new ChapterItem();
								chapterItem2.copyFrom((ListItem)this.chapterList.get(n));
								this.chapters.add(chapterItem2);
							}
							// Example: 200 stored, saved index 50 and 60 fetched appends fetched
							// items 50 to 59, giving 60 + 200 - 50 = 210 chapters in total.
							currentChapterCount = this.chapterList.size()+chapterCount-savedPageIndex;
						}
					}
				}
				
				// 更新总章节数
				bookInfo.totalchapter = currentChapterCount;
				
				// 获取最后的章节更新时间
				int lastIndex = this.chapterList.size();
				// chapterList is known to be non-empty here, so its last entry supplies the newest
				// chapter title and source, escaped for the XML file.
				bookInfo.lastupdate = BookFileUtil.escapeXml(((ListItem)this.chapterList.get(lastIndex-1)).title);
				bookInfo.lastdate = BookFileUtil.escapeXml(((ListItem)this.chapterList.get(lastIndex-1)).source);
				// 清空章节目录
				this.chapterList.clear();
				// Set to null rather than kept, so releaseBuffers and the next job start without
				// it.
				this.chapterList = null;
				
				// 查看书籍文件存储路径存不存在
				stringBuilder.setLength(0);
				String bookSavePath = stringBuilder.append(AppSettings.aaReadPath).append(File.separator).append(bookUrl).append(File.separator).toString();
				File bookSaveFile = new File(bookSavePath);
				// mkdir creates only the book folder itself, so it relies on aaReadPath existing;
				// scanLocalBooks creates aaReadPath when it is missing.
				if(bookSaveFile.exists()==false)
					bookSaveFile.mkdir();
				
				// 更新书籍信息
				try{
					// The merged catalog and the new totals are written before any chapter is
					// downloaded, so a cancelled download still leaves the catalog updated.
					BookFileUtil.saveBookXml(bookUrl, bookInfo, this.chapters);
					this.notifyStatus(203, bookUrl);
				}
				catch (Exception e) {
					e.printStackTrace(); // 输出异常信息
				}
				
				// 发送通知将可用更新至40%
				this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lq), 40);
				
				// 开始下载章节内容
				this.downloadTask = new BookDownloadTask(this, this.context, bookUrl, bookInfo, pageInterface, this.chapters, chapterCount, false);
				
				// Thread count is the user setting capped by the site limit, with a minimum of 1.
				// Example: a setting of 5 with a site limit of 3 gives 3; a site limit of 0 gives
				// 0, which is then raised to 1.
				int maxDownloadThread = AppSettings.downloadThreads;
				if(pageInterface.getmaxthread()==1)
					maxDownloadThread = 1;
				if(pageInterface.getmaxthread()<maxDownloadThread){
					// 不超过站点允许的最大线程数
					maxDownloadThread = pageInterface.getmaxthread();
				}
				if(maxDownloadThread<=0)
					maxDownloadThread = 1;
				// 开始下载任务
				this.downloadTask.startDownload(maxDownloadThread); 
				// 发送通知将可用更新至99%
				this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.m7), 99);
				
				// 更新书籍信息
				try{
					// Runs once startDownload has returned and writes the book info again, now
					// after the chapter download.
					BookFileUtil.updateUnreadIndex(bookUrl, bookInfo);
					this.notifyStatus(203, bookUrl);
				}
				catch (IOException e) { 
					e.printStackTrace(); // 输出异常信息
				}
				
				// 释放缓存资源
				this.chapters.clear();
				// The catalog and task are released here so that getChapterUrl and
				// broadcastChapterInfo return nothing once the job is over.
				this.chapters = null;
				this.downloadTask = null;
				// 发送通知将可用更新至100%
				this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lr), 100);
			}
		}
	}
	
	/*
	 * 按指定章节范围下载
	 */
	private void resumeDownload(String bookUrl, String localPath, String bookPath, int startChapterIndex, int endChapterIndex)
	{
		// Downloads a chapter range of a book already on disk, without fetching the catalog.
		// processQueue passes the entry's endIndex and retryCount fields as the start and end
		// indices. Unlike startDownload, it sends the 205 status before the network check, and it
		// does nothing when the book has no stored info.
		StringBuilder stringBuilder = new StringBuilder();
		// 获得书籍的标题
		String infoTitle = stringBuilder.append(AareadApp.getResourceText(R.string.lj)).append(localPath).toString();
		// 更新提示 
		stringBuilder.setLength(0);
		String notifyMessage = stringBuilder.append(AareadApp.getResourceText(R.string.ks)).append(localPath).toString();
		// 初始化对象
		stringBuilder.setLength(0);
		this.paused = false;
		
		// 通知UI
		this.notifyStatus(205, notifyMessage);
		// 更新通知信息
		this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lm), 1); // 更新通知状态
		
		// 检查是否可以下载
		if(BookFileUtil.checkNetworkAndProxy(this.context)==false){
			return;
		}
		
		// 判断状态中是否取消当前任务
		if(this.isCancelled()==true){
			return;
		}
		
		// 解析书籍信息
		BookInfo bookInfo = this.loadBookInfo(bookUrl);
		// loadBookInfo has just filled chapters from disk; this stored catalog is what the range
		// refers to.
		if(bookInfo!=null){
			// 查找书籍的站点信息页面信息解析接口
			PageInterface pageInterface = this.findPageInterface(bookInfo);
			if(pageInterface==null&&bookInfo.bookPath!=null&&bookInfo.bookPath.trim().length()>0){
				// 发送通知将可用更新至100%
				this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.ln), 100);
				// 提示更新书籍信息失败
				this.notifyStatus(204, AareadApp.getResourceText(R.string.lt) + " " + localPath + fallbackTitle);
				return;
			}
			this.currentPage = pageInterface;
			if(this.isCancelled()==true){
				return;
			}
			
			// 发送通知将可用更新至10%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lp), 10);
			
			// 初始化页面解析信息
			if(pageInterface==null)
				return;
			((BaseBookParse)pageInterface).setHandler(null);
			// 发送通知将可用更新至40%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lq), 40);
			
			// 开始下载章节内容
			this.downloadTask = new BookDownloadTask(this, this.context, bookUrl, bookInfo, pageInterface, this.chapters, startChapterIndex, endChapterIndex);
			
			int maxDownloadThread = AppSettings.downloadThreads;
			if(pageInterface.getmaxthread()==1)
				maxDownloadThread = 1;
			if(pageInterface.getmaxthread()<maxDownloadThread){
				// 不超过站点允许的最大线程数
				maxDownloadThread = pageInterface.getmaxthread();
			}
			if(maxDownloadThread<=0)
				maxDownloadThread = 1;
			// 开始下载任务
			this.downloadTask.startDownload(maxDownloadThread);
			// 发送通知将可用更新至99%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.m7), 99);
			
			// 更新书籍信息
			try{
				BookFileUtil.updateUnreadIndex(bookUrl, bookInfo);
				this.notifyStatus(203, bookUrl);
			}
			catch (IOException e) { 
				e.printStackTrace(); // 输出异常信息
			}
			
			// 释放缓存资源
			this.chapters.clear();
			this.chapters = null;
			this.downloadTask = null;
			// 发送通知将可用更新至100%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lr), 100);
		}
	}
	
	private BookInfo loadBookInfo(String localPath)
	{
		BookInfo output = null;
		
		// 查看书籍文件存储路径存不存在
		String bookSavePath = AppSettings.aaReadPath + File.separator + localPath + File.separator;
		File bookSaveFile = new File(bookSavePath);
		if(this.chapters!=null){
			// 清空章节目录
			this.chapters.clear();
			this.chapters = null;
		}
		this.chapters = new ArrayList();
		if(bookSaveFile.exists()==true){
			// 存储路径存在
			BookInfo bookInfo = BookFileUtil.loadBookInfo(localPath, this.chapters);
			if(bookInfo!=null){
				BookFileUtil.loadBookHis(localPath, bookInfo);
				BookFileUtil.loadBookStatus(localPath, bookInfo);
				
				output = bookInfo;
			}
		}
		
		return(output);
	}
	
	/**
	 * Re-downloads from the stored catalog without fetching the site catalog, using the
	 * three-argument BookDownloadTask constructor. The opening status uses a different resource
	 * string from the other jobs; bookPath is not used.
	 */
	private void refreshBook(String bookUrl, String localPath, String bookPath)
	{
		StringBuilder stringBuilder = new StringBuilder();
		// 获得书籍的标题
		String infoTitle = stringBuilder.append(AareadApp.getResourceText(R.string.lj)).append(localPath).toString();
		// 更新提示 
		stringBuilder.setLength(0);
		String notifyMessage = stringBuilder.append(AareadApp.getResourceText(R.string.lk)).append(localPath).toString();
		// 初始化对象
		stringBuilder.setLength(0);
		this.paused = false;
		
		// 通知UI
		this.notifyStatus(205, notifyMessage);
		// 更新通知信息
		this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lm), 1); // 更新通知状态
		
		// 检查是否可以下载
		if(BookFileUtil.checkNetworkAndProxy(this.context)==false){
			return;
		}
		
		// 判断状态中是否取消当前任务
		if(this.isCancelled()==true){
			return;
		}
		
		// 解析书籍信息
		BookInfo bookInfo = this.loadBookInfo(bookUrl);
		// Without stored info there is no catalog to work from, so nothing is sent after the 1
		// percent notice.
		if(bookInfo!=null){
			// 查找书籍的站点信息页面信息解析接口
			PageInterface pageInterface = this.findPageInterface(bookInfo);
			if(pageInterface==null&&bookInfo.bookPath!=null&&bookInfo.bookPath.trim().length()>0){
				// 发送通知将可用更新至100%
				this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.ln), 100);
				// 提示更新书籍信息失败
				this.notifyStatus(204, AareadApp.getResourceText(R.string.lt) + " " + localPath + fallbackTitle);
				return;
			}
			this.currentPage = pageInterface;
			if(this.isCancelled()==true){
				return;
			}
			
			// 发送通知将可用更新至10%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lp), 10);
			
			// 初始化页面解析信息
			if(pageInterface==null)
				return;
			((BaseBookParse)pageInterface).setHandler(null);
			// 发送通知将可用更新至40%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lq), 40);
			
			// 开始下载章节内容
			this.downloadTask = new BookDownloadTask(this, this.context, bookUrl, bookInfo, pageInterface, this.chapters);
			
			int maxDownloadThread = AppSettings.downloadThreads;
			if(pageInterface.getmaxthread()==1)
				maxDownloadThread = 1;
			if(pageInterface.getmaxthread()<maxDownloadThread){
				// 不超过站点允许的最大线程数
				maxDownloadThread = pageInterface.getmaxthread();
			}
			if(maxDownloadThread<=0)
				maxDownloadThread = 1;
			// 开始下载任务
			this.downloadTask.startDownload(maxDownloadThread);
			// 发送通知将可用更新至99%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.m7), 99);
			
			// 更新书籍信息
			try{
				BookFileUtil.updateUnreadIndex(bookUrl, bookInfo);
				this.notifyStatus(203, bookUrl);
			}
			catch (IOException e) { 
				e.printStackTrace(); // 输出异常信息
			}
			
			// 释放缓存资源
			this.chapters.clear();
			this.chapters = null;
			this.downloadTask = null;
			// 发送通知将可用更新至100%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lr), 100);
		}
	}
	
	/**
	 * A variant of startDownload. An empty fetch ends the job silently with no retry, and a
	 * shorter site catalog leaves the stored one as is instead of failing. totalchapter always
	 * becomes the merged size. processQueue only calls this with operator 4, which starts the
	 * download one chapter before the reader's current chapter instead of at the first new entry.
	 */
	private void updateBookChapters(String bookUrl, String localPath, String bookPath, int operator)
	{
		StringBuilder stringBuilder = new StringBuilder();
		// 获得书籍的标题
		String infoTitle = stringBuilder.append(AareadApp.getResourceText(R.string.lj)).append(localPath).toString();
		// 更新提示 
		stringBuilder.setLength(0);
		String notifyMessage = stringBuilder.append(AareadApp.getResourceText(R.string.ks)).append(localPath).toString();
		// 初始化对象
		stringBuilder.setLength(0);
		this.paused = false;
		// 是否设置了新的书籍地址
		boolean pathChanged = false;
		
		// 判断书籍状态
		if(operator==0 && BookFileUtil.readBookStatus(bookUrl)!=0){
			// Only applies when called with operator 0; processQueue always passes 4 here.
			return;
		}
		
		// 检查是否可以下载
		if(BookFileUtil.checkNetworkAndProxy(this.context)==false){
			return;
		}
		
		// 通知UI
		this.notifyStatus(205, notifyMessage);
		// 更新通知信息
		this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lm), 1); // 更新通知状态
		
		// 解析书籍信息
		BookInfo bookInfo = this.loadBookInfo(bookUrl);
		// 判断解析的出的书籍信息存不存在
		if(bookInfo==null){
			bookInfo = new BookInfo();
			bookInfo.bookName = localPath;
			bookInfo.totalchapter = 0;
			// Same rule as in startDownload: with no stored info and no new source, there is
			// nothing to fetch.
			if(bookPath == null)
				return;
		}
		if(bookPath!=null){
			pathChanged = true;
			bookInfo.bookPath = bookPath;
			bookInfo.totalchapter = 0;
			this.chapters.clear(); // 书籍目录信息清空
		}
		
		try{
			// 保存书籍信息
			BookFileUtil.updateUnreadIndex(bookUrl, bookInfo);
		}
		catch (IOException e) { 
			e.printStackTrace(); // 输出异常信息
		}
		
		// 查找书籍的站点信息页面信息解析接口
		PageInterface pageInterface = this.findPageInterface(bookInfo);
		if(pageInterface==null&&bookInfo.bookPath!=null&&bookInfo.bookPath.trim().length()>0){
			// 发送通知将可用更新至100%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.ln), 100);
			// 提示更新书籍信息失败
			this.notifyStatus(204, AareadApp.getResourceText(R.string.lt) + " " + localPath + fallbackTitle);
			return;
		}
		this.currentPage = pageInterface;
		if(this.isCancelled()==true){
			return;
		}
		
		// 发送通知将可用更新至10%
		this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lp), 10);
		
		// 初始化页面解析信息
		if(pageInterface==null)
			return;
		((BaseBookParse)pageInterface).setHandler(null);
		if(this.isCancelled()==true)
			return;
		// 创建进度通知交互对象
		ProgressCallback progressCallback = new ProgressCallback(this.context, this, 0, AareadApp.getResourceText(R.string.ls), "");
		// 判断封面图片文件存不存在
		this.updateCoverFlag(pageInterface, bookUrl, bookInfo);
		if(this.isCancelled()==true)
			return;
		
		// 发送通知将可用更新至20%
		this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lt), 20);
		
		// 获取小说目录
		if(this.chapterList!=null){
			this.chapterList.clear();
			this.chapterList = null;
		}
		this.chapterList = new ArrayList();
		// 获取目录前的分页标志
		int savedPageIndex = bookInfo.pn;
		// A single fetch with no retry; an empty result or a cancellation ends the job without a
		// 204 message.
		pageInterface.getChapterList(bookInfo, bookInfo.bookPath, this.chapterList, progressCallback);
		// 取消或者没有获取到目录时结束
		if(this.isCancelled()==true || this.chapterList.size()==0)
			return;
		
		// 发送通知将可用更新至25%
		this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lu), 25);
		
		// 下载小说封面
		this.downloadCover(pageInterface, bookUrl, bookInfo, progressCallback);
		
		// 判断小说目录存不存在
		if(this.chapterList.size()==0){
			// 获取小说目录错误
			if(this.isCancelled()==false)
				this.notifyStatus(204, AareadApp.getResourceText(R.string.lt) + " " + localPath + AareadApp.getResourceText(R.string.kq));
		}
		// 下载新增章节
		else{
			// 发送通知将可用更新至30%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lv), 30);
			// 书籍地址已更新
			if(pathChanged){
				// 更新书籍名存储
				try{
					BookFileUtil.saveBookXml(bookUrl, bookInfo, this.chapters);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// 当前书籍的总章节数
			int chapterCount = this.chapters.size();
			// 不分页的站点
			if(bookInfo.pn==0){
				// chapterList为新获取的章节目录索引 chapters为原来的索引
				int pageIndex = this.chapterList.size();
				// Only entries past the stored count are appended; when the site lists the same
				// number or fewer, the stored catalog stays unchanged.
				if(pageIndex>chapterCount){
					int j = chapterCount;
					for(int pageSum=chapterList.size(); j<pageSum; j++){
						ChapterItem chapterItem = new ChapterItem();
						chapterItem.copyFrom((ListItem)this.chapterList.get(j));
						this.chapters.add(chapterItem);
					}
				}
				else{
					this.chapters.size();
				}
			}
			else{
				// 分页的站点
				if(savedPageIndex == 0){
					// Same first-time handling as in startDownload, except that a failed save
					// still moves the index to chapterCount after the exception is printed.
					try{
						BookFileUtil.saveBookXml(bookUrl, bookInfo, this.chapters);
						this.notifyStatus(203, bookUrl);
						savedPageIndex = chapterCount;
					}
					catch(Exception e){
						e.printStackTrace();
						savedPageIndex = chapterCount;
					}
				}
				// Appends the fetched entries from the saved index onward; nothing is appended
				// when the fetched list is not longer than the index.
				if(this.chapterList.size()>savedPageIndex){
					for(int m=savedPageIndex; m<this.chapterList.size(); m++){
						ChapterItem chapterItem2 = new ChapterItem();
						chapterItem2.copyFrom((ListItem)this.chapterList.get(m));
						this.chapters.add(chapterItem2);
					}
					int currentChapterCount = this.chapterList.size()+chapterCount-savedPageIndex;
				}
				else{
					this.chapters.size();
				}
			}
			// 更新总章节数
			bookInfo.totalchapter = this.chapters.size();
			
			// 获取最后的章节更新时间
			int lastIndex = this.chapterList.size();
			// The fetched list is non-empty at this point, because empty fetches returned earlier.
			bookInfo.lastupdate = BookFileUtil.escapeXml(((ListItem)this.chapterList.get(lastIndex-1)).title);
			bookInfo.lastdate = BookFileUtil.escapeXml(((ListItem)this.chapterList.get(lastIndex-1)).source);
			// 清空章节目录
			this.chapterList.clear();
			this.chapterList = null;
			
			// 查看书籍文件存储路径存不存在
			stringBuilder.setLength(0);
			String bookSavePath = stringBuilder.append(AppSettings.aaReadPath).append(File.separator).append(bookUrl).append(File.separator).toString();
			File bookSaveFile = new File(bookSavePath);
			if(bookSaveFile.exists()==false)
				bookSaveFile.mkdir();
			
			// 更新书籍信息
			try{
				BookFileUtil.saveBookXml(bookUrl, bookInfo, this.chapters);
				this.notifyStatus(203, bookUrl);
			}
			catch (Exception e) {
				e.printStackTrace(); // 输出异常信息
			}
			
			this.downloadTask = null; // 下载任务处理器
			// 发送通知将可用更新至40%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lq), 40);
			
			// 开始下载章节内容
			if(operator==4){
				// currentchapter is treated as 1-based: chapter 1 or an unset value of 0 both give
				// index 0, and chapter 8 gives index 7.
				int detailIndex = bookInfo.currentchapter-1;
				if(detailIndex<0)
					detailIndex = 0;
				// 从当前章节的上一章开始下载
				this.downloadTask = new BookDownloadTask(this, this.context, bookUrl, bookInfo, pageInterface, this.chapters, detailIndex, true);
			}
			else
				this.downloadTask = new BookDownloadTask(this, this.context, bookUrl, bookInfo, pageInterface, this.chapters, chapterCount, false);
			
			int maxDownloadThread = AppSettings.downloadThreads;
			if(pageInterface.getmaxthread()==1)
				maxDownloadThread = 1;
			if(pageInterface.getmaxthread()<maxDownloadThread){
				// 不超过站点允许的最大线程数
				maxDownloadThread = pageInterface.getmaxthread();
			}
			if(maxDownloadThread<=0)
				maxDownloadThread = 1;
			// 开始下载任务
			this.downloadTask.startDownload(maxDownloadThread); 
			// 发送通知将可用更新至99%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.m7), 99);
			
			// 更新书籍信息
			try{
				BookFileUtil.updateUnreadIndex(bookUrl, bookInfo);
				this.notifyStatus(203, bookUrl);
			}
			catch (IOException e) { 
				e.printStackTrace(); // 输出异常信息
			}
			
			// 释放缓存资源
			this.chapters.clear();
			this.chapters = null;
			this.downloadTask = null;
			// 发送通知将可用更新至100%
			this.sendTitleBroadcast(infoTitle, AareadApp.getResourceText(R.string.lr), 100);
		}
	}
	
	private void loadSiteConfigs()
	{
		// Called lazily by findPageInterface, so the site configs are read once per manager unless
		// siteConfigs is set to null again.
		this.siteConfigs = Sitemanager.getConfigs();
	}
	
	/**
	 * Builds the list of local books for a batch update. It creates the root folder if needed and
	 * takes visible directories whose stored status is 0. It skips reserved names and dot-prefixed
	 * names, and adds each folder that has neither the local flag file nor the CHM book file to
	 * the favorite store's item list. The result is whatever FavoriteStore.collectAssortItems puts
	 * in for the current category, after the store is reset and loaded.
	 */
	private ArrayList scanLocalBooks()
	{
		ArrayList output = null;
		
		// 查看书籍存储路径存不存在
		File storePathHand = new File(AppSettings.aaReadPath);
		if(storePathHand.exists()==false){
			// 创建目录
			storePathHand.mkdir();
		}
		ArrayList list = new ArrayList();
		int i = 0;
		// 过滤目录下文件
        File bookDirs[] = AppSettings.listBookFiles(storePathHand);
        if(bookDirs!=null){
            int k = 0;
            for(int l = bookDirs.length; k < l; k++){
        		FileWrapper fileWrapper = null;
                File bookDir = bookDirs[k];
                if(bookDir.isDirectory() && !bookDir.isHidden()){
                	// 判断书籍状态
                	if(BookFileUtil.readBookStatus(bookDir.getName())==0){
	                	fileWrapper = new FileWrapper(bookDir);
	                	list.add(fileWrapper);
                	}
                }
            }
        }
		
		int dirCount = list.size();
		FavoriteStore favoriteStore = new FavoriteStore();
		favoriteStore.reset();
		
		ArrayList favoriteItems = favoriteStore.getItems();
		for(; i<dirCount; i++){ //循环将目录下的文件添加到列表中
			ListItem listItem = new ListItem(1);
			listItem.title = ((FileWrapper)list.get(i)).getFile().getName();
			// 过虑指定的文件
			if(listItem.title.equals("rule")||listItem.title.equals("cache")||listItem.title.equals("shu")||listItem.title.equals("null"))
				continue;
			if(listItem.title.startsWith("."))
				continue;
			
			// 获得当前文件的路径
			listItem.subtitle = ((FileWrapper)list.get(i)).getFile().getPath();
			File storePathTemp = new File(((FileWrapper)list.get(i)).getFile(), AppSettings.localFlagFileName);
			// 查看文件是否存在
			if(storePathTemp.exists()==false){
				storePathTemp = new File(((FileWrapper)list.get(i)).getFile(), AppSettings.chmBookFileName);
				if(storePathTemp.exists()==false)
					favoriteItems.add(listItem);
			}
		}
		
		favoriteStore.load();
		output = new ArrayList(dirCount);
		favoriteStore.collectAssortItems(favoriteStore.getCurrentAssort(), output);
        
        list.clear();
        
        return(output);
	}
	
	/**
	 * Takes queue entries one at a time until the queue is empty, paused or stopped, and sleeps
	 * one second between jobs. An exception from a job is printed and the loop resumes with the
	 * next entry. releaseBuffers runs after every job and again before returning.
	 */
	final void processQueue()
	{
		while(true){
			try{
				while(true){
					DownloadState downloadState;
					// The lock is held only while taking an entry, so callers can add entries
					// while a job runs.
					synchronized(this.taskQueue){
						// A pause leaves the remaining tasks queued for the next worker.
						if(this.taskQueue==null||this.taskQueue.size()==0||this.paused==true)
							break;
						
						downloadState = (DownloadState)this.taskQueue.remove(0);
					}
					if(downloadState==null||this.stopped==true)
						break;
					
					// The startIndex field carries the operator code set by the enqueue methods: 0
					// and 1 go to startDownload, 2 to refreshBook, 3 to resumeDownload and 4 to
					// updateBookChapters; any other value is dropped.
					switch(downloadState.startIndex){
					case 0:
						this.startDownload(downloadState.url, downloadState.title, downloadState.path, downloadState.startIndex);
						break;
					case 1:
						this.startDownload(downloadState.url, downloadState.title, downloadState.path, downloadState.startIndex);
						break;
					case 2:
						this.refreshBook(downloadState.url, downloadState.title, downloadState.path);
						break;
					case 3:
						// enqueueTask stores its startIndex in endIndex and its endIndex in
						// retryCount, so this passes the caller's range in its original order.
						this.resumeDownload(downloadState.url, downloadState.title, downloadState.path, downloadState.endIndex, downloadState.retryCount);
						break;
					case 4:
						this.updateBookChapters(downloadState.url, downloadState.title, downloadState.path, downloadState.startIndex);
						break;
					default:
						break;
					}
					
					// Clears both catalogs even when a job returned early and left them filled.
					this.releaseBuffers();
					if(this.stopped==false){
						// 挂起当前线程
						Thread.sleep(1000L);
					}
					else
						break;
				}
			}
			catch(Exception e){
				e.printStackTrace();
				// 出错后继续处理队列
				continue;
			}
			
			this.releaseBuffers();
			return;
		}
	}
	
	/**
	 * Empties and drops both catalog lists; safe to call when either is already null.
	 */
	private void releaseBuffers()
	{
		if(this.chapters!=null){
			this.chapters.clear();
			this.chapters = null;
		}
		if(this.chapterList!=null){
			this.chapterList.clear();
			this.chapterList = null;
		}
	}
	
	/**
	 * Synchronized and guarded by started, so repeated calls submit at most one ShutdownTask; it
	 * also clears stopped and paused left by an earlier stop or pause.
	 */
	private synchronized void startWorker()
	{
		if(this.started==false){
			this.started = true;
			this.stopped = false;
			this.paused = false;
			if(this.executor==null||this.executor.isShutdown()||this.executor.isTerminated()){
				// 重新创建线程池
				this.executor = Executors.newCachedThreadPool();
			}
			this.executor.execute(new ShutdownTask(this));
		}
	}
	
	/**
	 * Returns null when no download task is active.
	 */
	public String getChapterUrl(String bookSavePath, int position)
	{
		String output = null;
		
		// Copied into a local first, because the worker thread can set downloadTask to null
		// between the check and the call.
		BookDownloadTask task = this.downloadTask;
		if(task!=null)
			output = task.getChapterJson(bookSavePath, position);
		return(output);
	}
	
	/**
	 * A new listener is told the current state right away: 201 with the last 205 message if the
	 * worker has started, otherwise 802 with an empty message. The notification goes to every
	 * registered listener, not only the new one.
	 */
	public void registerCallback(DownloadCallback downloadCallback)
	{
		if(downloadCallback!=null){
			this.listeners.register(downloadCallback);
			// 发送通知
			if(this.started==true)
				this.notifyStatus(201, this.statusMessage);
			else
				this.notifyStatus(802, "");
		}
	}
	
	/**
	 * Sends one chapter's details as JSON through onProgress with code 503, to the first
	 * registered listener only. It does nothing when the chapter is null, no catalog is loaded, or
	 * indexOf does not find the chapter in chapters. Example payload: booksavepath, position 12,
	 * chaptername, chapterurl, and paths holding one object with a path for each page.
	 */
	public void broadcastChapterInfo(String bookSavePath, ChapterItem chapterItem)
	{
		// Copied into a local because the worker may set chapters to null while this runs.
		ArrayList chapters = this.chapters;
		if(chapterItem!=null&&chapters!=null){
			JsonObject object = new JsonObject();
			int chapterIndex = chapters.indexOf(chapterItem);
			if(chapterIndex!=-1){
				try{
					// 生成目标Json
					object.put("booksavepath", (Object)bookSavePath);
					object.put("position", chapterIndex);
					object.put("chaptername", (Object)chapterItem.name);
					object.put("chapterurl", (Object)chapterItem.dir);
					
					JsonArray pathArray = new JsonArray();
					int i = 0, j = chapterItem.pageCount();
					while(i<j){
						JsonObject pathObject = new JsonObject();
						pathObject.put("path", (Object)chapterItem.getPage(i));
						pathArray.put(pathObject);

						i++; // 自加
					}
					object.put("paths", pathArray);
					
					if(this.listeners!=null){
						try{
							this.stateLock.lock();

							// 只回调第一个监听
							if(this.listeners.beginBroadcast()>0){
								// The loop bound is 1, so listeners registered after the first do
								// not receive chapter details.
								for(int k=0; k<1; k++){
									try
									{
										((DownloadCallback)this.listeners.getBroadcastItem(k)).onProgress(503, object.toString());
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
								}
							}
							// 结束广播
							this.listeners.finishBroadcast();
						}
						finally{
							this.stateLock.unlock();
						}
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Queues a refresh (operator 2) unless an entry with the same bookhreflink is already waiting;
	 * entries already taken by the worker do not count as queued.
	 */
	public void enqueueRefresh(String bookSavepath, String bookhreflink, String bookPath)
	{
		if(this.isQueued(bookhreflink)==false){
			DownloadState downloadState = new DownloadState();
			downloadState.url = bookSavepath;
			downloadState.title = bookhreflink;
			downloadState.path = bookPath;
			downloadState.startIndex = 2;
			
			synchronized(this.taskQueue){
				this.taskQueue.add(downloadState);
			}
		}
	}
	
	/**
	 * Queues a job with any operator; the chapter range is only used by operator 3. Duplicates are
	 * matched on bookhreflink, which becomes the entry's title.
	 */
	public void enqueueTask(String bookSavepath, String bookhreflink, String bookPath, int operator, int startIndex, int endIndex)
	{
		if(this.isQueued(bookhreflink)==false){
			DownloadState downloadState = new DownloadState();
			downloadState.url = bookSavepath;
			downloadState.title = bookhreflink;
			downloadState.path = bookPath;
			// Field names do not match their contents: startIndex holds the operator, while
			// endIndex and retryCount hold the start and end of the range.
			downloadState.startIndex = operator;
			downloadState.endIndex = startIndex;
			downloadState.retryCount = endIndex;
			
			synchronized(this.taskQueue){
				this.taskQueue.add(downloadState);
			}
		}
	}
	
	public boolean isStarted()
	{
		return(this.started);
	}
	
	/*
	 * 检测指定标题的书籍是否已经加入到下载队列
	 */
	public boolean isQueued(String localPath)
	{
		boolean output = false;
		
		// 迭代
		synchronized(this.taskQueue){
			Iterator iterator = this.taskQueue.iterator();
			while(iterator.hasNext()){
				DownloadState downloadState = (DownloadState)iterator.next();
				// An exact string match against titles still waiting in the queue.
				if(downloadState.title.compareTo(localPath)==0){
					output = true;
					break;
				}
			}
		}
		
		return(output);
	}
	
	/**
	 * Queues an operator 0 job for each book returned by scanLocalBooks, using the folder title as
	 * both the URL and the title; exceptions are printed and ignored.
	 */
	public void enqueueLocalBooks()
	{
		try{
	        ArrayList localBooks = scanLocalBooks();
	        if(localBooks!=null){
	            for(Iterator iterator = localBooks.iterator(); iterator.hasNext();){
	            	ListItem listItem = (ListItem)iterator.next();
	            	if(this.isQueued(listItem.title)==false){
		            	DownloadState downloadState = new DownloadState();
		            	downloadState.url = listItem.title;
		            	downloadState.title = listItem.title;
		            	// No new source, so startDownload fetches from the bookPath already stored
		            	// for each book.
		            	downloadState.path = null;
		            	downloadState.startIndex = 0;
		            	
		            	synchronized(this.taskQueue){
		            		this.taskQueue.add(downloadState);
		            	}
	            	}
	            }

	            localBooks.clear();
	        }
	    }
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * After removing the listener, 802 is sent to the remaining listeners.
	 */
	public void unregisterCallback(DownloadCallback downloadCallback)
	{
		if(downloadCallback!=null){
			this.listeners.unregister(downloadCallback);
			
			// 发送通知
			this.notifyStatus(802, "");
		}
	}
	
	/**
	 * Waits 100 ms, then starts the worker if it has not started yet; entries queued before or
	 * after this call are both picked up while the worker runs.
	 */
	public void startDownloads()
	{
		try{
			// 挂起当前线程
			Thread.sleep(100L);
		}
		catch(InterruptedException e){
			e.printStackTrace();
		}
		
		if(this.started==false)
			this.startWorker();
	}
	
	/**
	 * Clears every waiting entry and sets stopped, so processQueue ends after the current job. It
	 * then cancels or aborts whatever is running; exceptions from abort and cancel are ignored.
	 */
	public void stopAll()
	{
		if(this.stopped==false)
			this.stopped = true;
		
		synchronized(this.taskQueue){
			this.taskQueue.clear();
		}
		if(this.cancelHandle!=null)
			this.cancelHandle.cancel();
		
		try{
			if(this.currentPage!=null)
				this.currentPage.abort();
		}
		catch(Exception e){
			// 捕获异常
		}
		
		try{
			if(this.downloadTask!=null)
				this.downloadTask.cancel();
		}
		catch(Exception e){
			// 捕获异常
		}
	}
	
	/**
	 * Unlike stopAll, this keeps the queue, so the remaining entries can be run by a later worker.
	 * The running job sees isCancelled as true at its next check, and processQueue stops before
	 * taking another entry.
	 */
	public void pauseAll()
	{
		// 在操作完本任务后可避免开始后续任务
		this.paused = true;
		if(this.cancelHandle!=null){
			this.cancelHandle.cancel();
		}
		
		try{
			if(this.currentPage!=null){
				this.currentPage.abort();
			}
		}
		catch(Exception e){
			// 捕获异常
		}

		BookDownloadTask task = this.downloadTask;
		if(task!=null){
			task.cancel();
		}
	}
	/**
	 * True while either a stop or a pause is in effect; every job method clears paused on entry
	 * but does not touch stopped.
	 */
	@Override
	public boolean isCancelled() {
		if(this.stopped==true || this.paused==true){
			return(true);
		}
		return(false);
	}
}
