/*
 * Runs one rule test for RuleTestDialog off the UI thread. taskType chooses test HTML, book info,
 * chapter list or chapter text, each fetched through owner.parser from url. Each result goes to
 * owner.postMessage under a code equal to taskType, the same codes WeakHandler's switch handles.
 */
package com.torberix.rule;

import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.download.booksite.HandleCallback;
import com.torberix.download.booksite.HtmlContent;
import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

// Background thread that runs rule test requests

class FetchThread extends Thread {

	String url;

	final RuleTestDialog owner;
	/**
	 * Expected to be 0 to 3; any other value makes run do nothing and post nothing.
	 */
	private int taskType = 0;


	public FetchThread(RuleTestDialog proxy, String address, int task) {

		owner = proxy;
		url= address;
		taskType = task;

	}




	private void fetchTestHtml()
	{

		String testEnc = owner.site.chapterencoder;
		// A null or empty chapter encoder falls back to the search encoder.
		if( testEnc == null || testEnc.length()==0)
		{
			testEnc = owner.site.searchencoder;
		}

		String html = owner.parser.getTestHtml(url, testEnc);
		owner.statusText = html;

		owner.postMessage(0, html);
	}

	private void fetchBook()
	{

		ListItem result = owner.parser.createBook(url);
		// Retries once after one second; the second result is posted even if it is still null.
		if (result == null) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				ThrowableExtension.printStackTrace(e);
			}

			result = owner.parser.createBook(url);

		}

		owner.postMessage(1, result);
	}



	private void fetchChapterList()
	{


		BookInfo bookInfo = new BookInfo();
		bookInfo.bookName = "";
		ArrayList chapterList = new ArrayList();
		HandleCallback pageSplit= null;
		owner.parser.getChapterList(bookInfo, url, chapterList,pageSplit);

		owner.postMessage(2, chapterList);
	}




	private void fetchChapterContent()
	{

		String testFilePath = AppSettings.aaReadPath +"/cache/temp/test.txt";
		// Removing the previous test file first keeps the fallback read below from returning older
		// text.
		BookFileUtil.removeBook(testFilePath);
		// 1.获取正文的html页面
		HtmlContent htmlContent = owner.parser.getChapterHtml(url, null,null);
		// A failed page fetch posts no text, so the loading dialog still closes.
		String testContent = null;
		if (htmlContent != null) {
			// 2.解析正文html

			testContent = owner.parser
					.getChapterContent(url, htmlContent, testFilePath).getContent();

			// When the parsed content is null, the text written to the test file is used instead.
			if(testContent==null)
			{
				testContent = BookFileUtil.readFileText(testFilePath);
			}

		}
		owner.postMessage(3, testContent);

	}

	@Override
	public void run() {
		if(taskType==0)
		{
			fetchTestHtml();
		}
		else if(taskType==1){
			fetchBook();

		}
		else if(taskType==2){
			fetchChapterList();

		}
		else if(taskType==3){
			fetchChapterContent();

		}
	}




}
