/*
 * Removes the cached files of chapters the reader has already passed, for every in-use site, after
 * a confirmation dialog. processSites walks siteInfos and calls removeReadChapters for each in-use
 * name. removeReadChapters relies on loadBookInfo to refill the shared chapterItems list and to
 * set the current chapter from the reading history. It then deletes the files of the chapters
 * before that one and saves the book XML with the same list. Progress goes to handler as msgid 0,
 * and cancelled stops both the chapter loop and the site loop.
 */
package com.torberix.config;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torberix.AareadApp;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.readbook.ChapterItem;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;
import java.util.ArrayList;

public class ChapterManagerHandler
{

   ProgressDialog progressDialog=null;
   
   ArrayList siteInfos=null;
   
   /**
    * Replaced by loadBookInfo for each book and then read by removeReadChapters, so the two must
    * run in that order.
    */
   private ArrayList chapterItems=null;
   
   boolean cancelled=false;
   
   final Handler handler = new ChapterDeleteMessageHandler(this);

   private Context context=null;

   public ChapterManagerHandler(Context context,ArrayList siteInfos)
   {
      this.context=context;
      this.siteInfos=siteInfos;
      chapterItems=new ArrayList();
      progressDialog=new ProgressDialog(context);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setMessage(AareadApp.getResourceText(R.string.sr));
      progressDialog.setIndeterminate(false);
      progressDialog.setCancelable(true);
      progressDialog.setOnCancelListener(new ChapterDeleteProgressCancelListener(this));
   }
   
 
   final void sendMessage(int msgid,String msg)
   {
      Message message = handler.obtainMessage();
      Bundle b = new Bundle();
      b.putString("msg", msg);
      b.putInt("msgid", msgid);
      message.setData(b);
      handler.sendMessage(message);
   }
   
   /**
    * Returns early when loadBookInfo gives null, which happens when the folder is missing, the
    * history chapter is below 2, or BookFileUtil.loadBookInfo returns null.
    */
   private void removeReadChapters(String bookName)
   {
      sendMessage(0,AareadApp.getResourceText(R.string.sr)+"  "+bookName);
      boolean isremoved=false;
      BookInfo bookInfo=loadBookInfo(bookName); 
      if(bookInfo==null) return;
      // With currentchapter 5, deletecount is 4 and indices 0 to 3 are cleared, so the fifth list
      // item onward is kept. The loop also stops at the end of chapterItems.
      int deletecount=bookInfo.currentchapter-1;
      for(int i=0;i<chapterItems.size();i++)
      {
         if(i>=deletecount) break;
         try{

            ChapterItem curChapter=(ChapterItem)chapterItems.get(i);
            curChapter.deleteCachedFiles(bookName);
            isremoved=true;
            sendMessage(0,AareadApp.getResourceText(R.string.ae)+"  "+bookName+
                     AareadApp.getResourceText(R.string.af)+(i+1));
            // Leaving the loop on cancel still reaches saveBookXml, so files for the chapters
            // handled so far stay in step with the book XML.
            if(cancelled) break;
          }catch(Exception e)
          {
             ThrowableExtension.printStackTrace(e);
          }
      }
      // The XML is rewritten only if at least one chapter's deleteCachedFiles returned without
      // throwing.
      if(isremoved)
         BookFileUtil.saveBookXml(bookName,bookInfo,chapterItems);
    }
   
   private BookInfo loadBookInfo(String bookName)
   {
      BookInfo bookInfo=null;
      String bookPath=AppSettings.aaReadPath+File.separator+bookName+File.separator;
      File bookFile=new File(bookPath);
      // A new list is made for each book, so no chapters from the previous book remain.
      if(chapterItems!=null)
      {
         chapterItems.clear();
         chapterItems=null;
      }
      chapterItems=new ArrayList();
      if(bookFile.exists())
      {
             BookInfo bookhis=new BookInfo();
             BookFileUtil.loadBookHis(bookName, bookhis);
             // A history chapter of 1 or less leaves nothing before it to delete, so the book info
             // is not loaded at all.
             if(bookhis.currentchapter>=2)
             {
                bookInfo=BookFileUtil.loadBookInfo(bookName,chapterItems);
                // The position from the history overrides whatever currentchapter
                // BookFileUtil.loadBookInfo returned.
                if(bookInfo!=null)
                bookInfo.currentchapter=bookhis.currentchapter;
             }
      }
      return bookInfo;
   }
   
   final void processSites()
   {
      try
      {
          int size=siteInfos.size();
          for(int i=0;i<size;i++)
          {
             SiteInfo siteInfo=(SiteInfo)siteInfos.get(i);
             try
               {
                  if(siteInfo.isInuse())
                  {
                     removeReadChapters(siteInfo.getName());
                  }
                  if(cancelled) break;
               }catch(Exception e)
               {
                  ThrowableExtension.printStackTrace(e);
               }
             }
      }catch (Exception e)
      {
         ThrowableExtension.printStackTrace(e);
      } 
   }

 
   /**
    * Its positive button gets a ChapterDeleteStartListener bound to this handler.
    */
   public synchronized void showConfirmDialog()
   {
      new AlertDialog.Builder(context)
      .setTitle(AareadApp.getResourceText(R.string.ja))
      .setMessage(AareadApp.getResourceText(R.string.ad))
      .setPositiveButton(AareadApp.getResourceText(R.string.jd), new ChapterDeleteStartListener(this))
      .setNegativeButton(AareadApp.getResourceText(R.string.jb), new ChapterDeleteCancelListener(this))
      .show();
   }
   
}
