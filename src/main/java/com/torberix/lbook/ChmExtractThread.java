/*
 * Imports a CHM book on a background thread. It copies the source file into a per-book folder
 * under AppSettings.aaReadPath, extracts it into a subfolder named from the copied file, picks a
 * main page, and writes a JSON object with name, mainpage and sitemap to
 * AppSettings.chmBookFileName in that folder. Progress goes to TxtExplorer as code 0, and code 1
 * with the book id is posted whether run ends normally or through an Exception. The ChmBook is
 * closed and dropped before extraction starts, and ChmFileUtils.reset is called both before and
 * after extraction.
 */
package com.torberix.lbook;

import com.torberix.AareadApp;
import com.torberix.chmlib.ChmBook;
import com.torberix.chmlib.ChmFileUtils;
import com.torberix.download.BookFileUtil;
import com.torberix.util.FileUtils;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.download.BookTool;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.Iterator;
import java.util.List;

class ChmExtractThread extends Thread
{

	public ChmExtractThread(TxtExplorer explorer, ChmBook book, String bookid)
	{
		this.explorer = explorer;
		chmFile = book;
		bookId = bookid;
	}

	/**
	 * Returns the first entry, in list order, that contains target as a substring, or null if none
	 * does or the list is empty; for example, "help/start.htm" matches "start.htm".
	 */
	private String findEntry(List entryList, String target)
	{
		String result = null;
		Iterator iterator = entryList.iterator();
		do
		{
			if (!iterator.hasNext())
			{
				break;
			}
			String entry = (String)iterator.next();
			if (entry.contains(target))
			{
				result = entry;
				break;
			}
		}
		while (true);
		return result;
	}

	public void run()
	{
		try
		{
			TxtExplorer.postMessage(explorer, 0, AareadApp.getResourceText(R.string.mm));
			explorer.resetBookDirectory(bookId);
			String srcPath = chmFile.getFilePath();
			// For bookId "b1" and a book name N this gives aaReadPath/b1/N.
			String chmPath = (new StringBuilder()).append(AppSettings.aaReadPath).append(File.separator).append(bookId).append(File.separator).append(chmFile.getName()).toString();
			try
			{
				FileUtils.copyFile(new File(srcPath), new File(chmPath));
			}
			catch (Exception copyEx)
			{
				// On copy failure the book is closed and cleared before rethrowing, so the outer
				// catch still posts completion.
				chmFile.close();
				chmFile = null;
				throw copyEx;
			}
			JsonObject json = new JsonObject();
			// The name is read here because the book is closed and released on the next lines.
			json.put("name", chmFile.getName());
			chmFile.close();
			chmFile=null;
			String chmFolder = ChmFileUtils.fileNameOf(chmPath);
			String extractPath = (new StringBuilder()).append(AppSettings.aaReadPath).append(File.separator).append(bookId).append(File.separator).append(chmFolder).toString();
			ChmFileUtils.reset();
			// If extraction fails, the extract folder is removed and no JSON file is written, but
			// completion is still posted below.
			boolean isSuccess = ChmFileUtils.extractChm(chmPath, extractPath);
			if (isSuccess)
				try
				{
					List chmEntryList = ChmFileUtils.listChmEntries(chmPath, extractPath, chmFolder);
					// The main page is the first match in this priority: start.htm, listchm.htm,
					// default.htm, index.htm, otherwise the entry at index 1.
					String mainPage = findEntry(chmEntryList, "start.htm");
					if (mainPage == null)
					{
						mainPage = findEntry(chmEntryList, "listchm.htm");
					}
					if (mainPage == null)
					{
						mainPage = findEntry(chmEntryList, "default.htm");
					}
					if (mainPage == null)
					{
						mainPage = findEntry(chmEntryList, "index.htm");
					}
					if (mainPage == null)
					{
						// With fewer than two entries this get throws; the inner catch logs it and
						// no JSON file is written.
						mainPage = (String)chmEntryList.get(1);
					}
					json.put("mainpage", mainPage);
					JsonArray jsonIndex = new JsonArray();
					// Every entry, including the chosen main page, is copied into the sitemap
					// array in list order.
					for(Iterator iterator = chmEntryList.iterator(); iterator.hasNext(); jsonIndex.put(iterator.next()));
					json.put("sitemap", jsonIndex);
					String jsonPath = (new StringBuilder()).append(AppSettings.aaReadPath).append(File.separator).append(bookId).append(File.separator).append(AppSettings.chmBookFileName).toString();
					BookFileUtil.writeNativeFile(json.toString(), jsonPath);
				}
				catch (Exception ex)
				{
					ThrowableExtension.printStackTrace(ex);
				}
			else
			{
				BookTool.remove(extractPath);
			}
			ChmFileUtils.reset();
			TxtExplorer.postMessage(explorer, 1, bookId);
		}
		catch (Exception ex)
		{
			ThrowableExtension.printStackTrace(ex);
			TxtExplorer.postMessage(explorer, 1, bookId);
		}
	}

	final TxtExplorer explorer;
	private ChmBook chmFile;
	private String bookId;
}
