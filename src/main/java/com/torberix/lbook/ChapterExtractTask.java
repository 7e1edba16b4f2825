package com.torberix.lbook;

import com.torberix.AareadApp;
import nl.siegmann.epublib.domain.Resource;
import com.torberix.readbook.ChapterItem;
import com.aareades.R;

import java.util.zip.ZipFile;

/**
 * Handles one chapter of an EPUB import on a worker; the resource is closed here once processed.
 */
class ChapterExtractTask implements Runnable {

	ChapterExtractTask(TxtExplorer txtexpa, Resource resource, ZipFile zipFile, ChapterItem chapter, String chapterTitle, int index, String path)
	{
		this.explorer = txtexpa;
		this.resource = resource;
		this.zipFile = zipFile;
		this.chapter = chapter;
		this.chapterTitle = chapterTitle;
		this.index = index;
		this.path = path;
	}

	public void run()
	{
		// counted by TxtExplorer when queued; waiters on the lock are notified when one ends
		explorer.processEpubResource(resource, zipFile, chapter, chapterTitle, index, path);

		resource.close();

		// index is the chapter's 1-based position: the last of 9 chapters shows [9/9].
		TxtExplorer.postMessage(explorer, 0, AareadApp.getResourceText(R.string.mk) + "[" + index + "/" + explorer.chapterCount + "]");

		synchronized (explorer.lock)
		{
		    explorer.pendingTasks--;
		    // Each finished task wakes a single waiter on the lock.
		    explorer.lock.notify();
		}
	}

	final TxtExplorer explorer;
	final Resource resource;
	final ZipFile zipFile;
	final ChapterItem chapter;
	final String chapterTitle;
	final int index;
	final String path;
}
