/*
 * Deletes the folder of every in-use site under AppSettings.aaReadPath after a confirmation
 * dialog. deleteAllBooks first counts the in-use sites and then, for each one, makes two passes
 * over the folder tree. deleteRecursively only counts entries into deletedFileCount, and
 * deleteWithProgress walks the tree again, counting into deletedEntryCount and handing each entry
 * to BookFileUtil.removeBook, children before parents. Every progress text goes to handler as
 * msgid 0, and cancelled is read after each site.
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
import com.torberix.download.booksite.SiteInfo;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;
import java.util.ArrayList;

public class BookManagerHandler
{

   /**
    * Cancelable spinner whose cancel listener is a BookDeleteProgressCancelListener bound to this
    * handler.
    */
   ProgressDialog progressDialog=null;
   
   Context context=null;
   
   ArrayList siteInfos=null;
   
   private ArrayList cachedList=null;
   
   boolean cancelled=false;
   
   /**
    * Total number of entries in the current book's tree, including the folder itself and its
    * subfolders.
    */
   private int deletedFileCount=0;
   
   /**
    * Number of entries of the current book handed to removeBook so far, shown against
    * deletedFileCount.
    */
   private int deletedEntryCount=0;
   
   final Handler handler = new BookDeleteMessageHandler(this);

   public BookManagerHandler(Context context,ArrayList siteInfos)
   {
      this.context=context;
      this.siteInfos=siteInfos;
      cachedList=new ArrayList();
      progressDialog=new ProgressDialog(context);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setMessage(AareadApp.getResourceText(R.string.sr));
      progressDialog.setIndeterminate(false);
      progressDialog.setCancelable(true);
      progressDialog.setOnCancelListener(new BookDeleteProgressCancelListener(this));
   }
   
 
      
   /**
    * All callers in this class pass msgid 0.
    */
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
    * Deletes nothing. It counts every existing entry and posts the running count, so a folder
    * holding two files gives 3.
    */
   private void deleteRecursively(File dirName)
   {
      if(dirName==null) return;
         if(!dirName.exists()) return;
         if(dirName.isDirectory())
         {
            File cacheFiles[]=AppSettings.listBookFiles(dirName);
            if(cacheFiles!=null)
               {
                  for(File childFile:cacheFiles)
                     deleteRecursively(childFile);
               }
            }
         deletedFileCount++;
         sendMessage(0,AareadApp.getResourceText(R.string.ab)+deletedFileCount);
    }
   
   private void deleteWithProgress(File dirName,int curSite,int totalSite)
   {
      if(dirName==null) return;
         if(!dirName.exists()) return;
         if(dirName.isDirectory())
         {
            File cacheFiles[]=AppSettings.listBookFiles(dirName);
               if(cacheFiles!=null)
               {
                  for(File childFile:cacheFiles)
                      deleteWithProgress(childFile,curSite,totalSite);
               }
         }
        // The count rises before removeBook runs, and a directory reaches this point only after
        // all its children were passed to removeBook.
        deletedEntryCount++;
        sendMessage(0,AareadApp.getResourceText(R.string.ac)+
                    "["+curSite+"/"+totalSite+"  "+dirName.getName()+
                    "] "+deletedEntryCount+"/"+
                    deletedFileCount);
        BookFileUtil.removeBook(dirName.getPath());
    }
   
   private void deleteBook(String bookName,int curSite,int totalSite)
   {
      String bookPath=AppSettings.aaReadPath+File.separator+bookName;
      File bookFile=new File(bookPath);
      // Both counters restart for each site, so progress such as "4/10" is relative to the current
      // folder.
      deletedFileCount=0;
      deletedEntryCount=0;
      deleteRecursively(bookFile);
      deleteWithProgress(bookFile,curSite,totalSite);
   }
   
   /**
    * Needs totalSite before any deletion starts, hence two loops over siteInfos. A site whose
    * isInuse throws is left out of the count.
    */
   final void deleteAllBooks()
   {
      try
      {
          int size=siteInfos.size();
          int totalSite=0,curSite=0;
          for(int i=0;i<size;i++)
          {
             SiteInfo siteInfo=(SiteInfo)siteInfos.get(i);
             try{
               if(siteInfo.isInuse())
               {
                  totalSite++;
               }
             }catch(Exception e)
             {
                ThrowableExtension.printStackTrace(e);
             }
          }
          for(int i=0;i<size;i++)
          {
             SiteInfo siteInfo=(SiteInfo)siteInfos.get(i);
             try
               {
                  if(siteInfo.isInuse())
                  {
                     // curSite advances only for in-use sites, so with 3 in use the messages read
                     // [1/3 ...] to [3/3 ...] whatever their list positions.
                     curSite++;
                     deleteBookWithProgress(siteInfo.getName(),curSite,totalSite);
                  }
                  // A cancel is noticed only after a whole site's folder has been processed.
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
   
   private void deleteBookWithProgress(String bookName,int curSite,int totalSite)
   {
      sendMessage(0,AareadApp.getResourceText(R.string.sr)+"  "+bookName);
      deleteBook(bookName,curSite,totalSite);
   }

   
   /**
    * Its positive button gets a BookDeleteStartListener bound to this handler.
    */
   public synchronized void showConfirmDialog()
   {
      new AlertDialog.Builder(context)
      .setTitle(AareadApp.getResourceText(R.string.ja))
      .setMessage(AareadApp.getResourceText(R.string.aa))
      .setPositiveButton(AareadApp.getResourceText(R.string.jd), new BookDeleteStartListener(this))
      .setNegativeButton(AareadApp.getResourceText(R.string.jb), new BookDeleteCancelListener(this))
      .show();
   }
   
}
