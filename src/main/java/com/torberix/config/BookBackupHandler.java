/*
 * Packs the reader's settings and downloaded books into one zip file with the ".aaback" extension
 * in the cache folder under AppSettings.aaReadPath. showOptionsDialog keeps the three option
 * checkboxes, which addToZip and runBackup read later. runBackup clears loose files in the cache
 * folder and has buildBackupData write a JSON snapshot of the "aareaderconfig" preferences and six
 * "bgconfig" preference files. It then zips that JSON, each in-use site's folder, the history XML
 * if chosen, and the rule and assort files. Progress (msgid 0) and completion (msgid 2, with the
 * archive path) go to handler through sendMessage, and cancelled is checked after each site.
 */
package com.torberix.config;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.torberix.AareadApp;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BookBackupHandler
{

   /**
    * Built in the constructor as a cancelable spinner whose cancel listener is a
    * BackupProgressCancelListener bound to this handler.
    */
   ProgressDialog progressDialog=null;
   
   Context context=null;
   
   /**
    * SiteInfo entries; the name of each in-use one is a folder directly under aaReadPath that
    * runBackup archives.
    */
   ArrayList siteInfos=null;
   
   private ArrayList cachedList=null;
   
   /**
    * Read by runBackup after each site, so a cancel takes effect only between site folders.
    */
   boolean cancelled=false;
   
   /**
    * Receives every progress and completion Bundle that sendMessage posts.
    */
   final Handler handler = new BackupMessageHandler(this);
   
   /**
    * This and the next two checkboxes stay null until showOptionsDialog inflates its layout.
    */
   private CheckBox imageCheckBox;
   
   private CheckBox cacheCheckBox;
   
   private CheckBox historyCheckBox;

   public BookBackupHandler(Context context,ArrayList siteInfos)
   {
      this.context=context;
      this.siteInfos=siteInfos;
      cachedList=new ArrayList();
      progressDialog=new ProgressDialog(context);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setMessage(AareadApp.getResourceText(R.string.sr));
      progressDialog.setIndeterminate(false);
      progressDialog.setCancelable(true);
      progressDialog.setOnCancelListener(new BackupProgressCancelListener(this));
   }
   
 
      
   /**
    * Wraps msgid and msg in a Bundle under the keys "msgid" and "msg". Any exception is swallowed,
    * so a failed post never stops the backup.
    */
   private void sendMessage(int msgid,String msg)
   {
      try
      {
         if(handler!=null)
         {
            Message message = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putString("msg", msg);
            b.putInt("msgid", msgid);
            message.setData(b);
            handler.sendMessage(message);
         }
      }catch(Exception e)
      {
      }
   }
   
   /**
    * Turns every entry of the preferences file "bgconfig"+i into {key, value, type} and stores the
    * array in jsonObject under that same file name. Type codes are 0 String, 1 Integer, 2 Boolean,
    * 3 Float and 4 Long, and any other value type is also tagged 0. For example, an Integer 18
    * under key "k" becomes {"key":"k","value":18,"type":1}. An entry that throws is skipped, and
    * the others are still written.
    */
   private void saveSharedPreferences(JsonObject jsonObject,int i)
   {
      String pathsp="bgconfig"+i;
      SharedPreferences profSettings=context.getSharedPreferences(pathsp,Context.MODE_PRIVATE);
      Map configMap=profSettings.getAll();
      Set configSet=configMap.entrySet();
      Iterator configIte=configSet.iterator();
      JsonArray configArr=new JsonArray();
      while (configIte.hasNext())
      {
         Map.Entry entry = (Map.Entry)configIte.next();
         try
         {
            JsonObject jsonObj=new JsonObject();
            jsonObj.put("key", entry.getKey());
            Object valueObj=entry.getValue();
            jsonObj.put("value",valueObj);
            if(valueObj instanceof String) jsonObj.put("type", 0);
            else if(valueObj instanceof Integer) jsonObj.put("type", 1);
            else if(valueObj instanceof Boolean) jsonObj.put("type", 2);
            else if(valueObj instanceof Float) jsonObj.put("type", 3);
            else if(valueObj instanceof Long) jsonObj.put("type", 4);
            else jsonObj.put("type", 0);
            configArr.put(jsonObj);
         }catch(Exception e)
         {
         }
      }
      try
      {
         jsonObject.put(pathsp,configArr);
      }catch(Exception e)
      {
      }
   }
   
   /**
    * Shows the finished path after a resource prefix. The neutral button's BackupDoneListener
    * receives the same path, and a failing show() is ignored.
    */
   final void showAlert(String backFileName)
   {
      AlertDialog dialog=new AlertDialog.Builder(context)
         .setTitle("")
         .setMessage(AareadApp.getResourceText(R.string.a_)+backFileName)
         .setNeutralButton(AareadApp.getResourceText(R.string.ko),new BackupDoneListener(this,backFileName))
         .setNegativeButton(AareadApp.getResourceText(R.string.jb),new BackupDoneCloseListener(this))
         .create();
      try
      {
         dialog.show();
      }catch(Exception e)
      {
      }
   }
   
   /**
    * The entry name is childFolderName, the path relative to folderName, so the archive mirrors
    * the tree under folderName. For example, folderName "root/" and childFolderName "S" store the
    * file root/S/book1 as "S/book1". Reads imageCheckBox and cacheCheckBox, so showOptionsDialog must have run
    * first.
    */
   private void addToZip(String folderName,String childFolderName,ZipOutputStream out) throws IOException
   {
      if(out==null) return;
      File folder=new File(folderName+childFolderName);
      if(folder==null || !folder.exists()) return;
      boolean isincludeImage=imageCheckBox.isChecked();
      boolean isincludeCache=cacheCheckBox.isChecked();
      if(folder.isFile())
      {
          String fileName=folder.getName();
          // With the cache box checked every file is archived, chapter files too; otherwise only
          // files whose names start with "book" or with one of the three settings file names are.
          if(isincludeCache || fileName.startsWith("book") || fileName.startsWith(AppSettings.backConfigFileName)
          || fileName.startsWith(AppSettings.bookRuleFileName) || fileName.startsWith(AppSettings.assortFileName))
          {
             // Only the exact name "book.img" is dropped when images are off. It must first pass
             // the name filter above, which it does because it starts with "book".
             if(isincludeImage || (!fileName.equals("book.img")))
             {
                ZipEntry zipEntry = new ZipEntry(childFolderName);
                InputStream in = new FileInputStream(folder);
                // The finally closes the source file even when putNextEntry or a write throws, and
                // the exception still reaches the caller.
                try
                {
                   out.putNextEntry(zipEntry);
                   final int BUFFER = 4096;
                   int len;
                   byte[] buffer = new byte[BUFFER];
                   while ((len = in.read(buffer)) != -1)
                   {
                      out.write(buffer, 0, len);
                   }
                   out.closeEntry();
                }finally
                {
                   in.close();
                }
             }
          }
       }
      else
      {
         String[] childFilesArr = folder.list();
         // A directory gets its own entry ending in the separator, so empty folders are kept in
         // the archive.
         ZipEntry zipEntry = new ZipEntry(childFolderName+File.separator);
         out.putNextEntry(zipEntry);
         out.closeEntry();
         // Each child name is appended to the relative path, so "S" recurses into "S/book1" while
         // folderName stays the same root.
         for (int i = 0; i < childFilesArr.length; i++)
         addToZip(folderName,childFolderName+File.separator+childFilesArr[i],out);
      }
   }
   
   /**
    * Builds one JSON object: "date" in the %F_%H_%M format, "data" with every aareaderconfig entry
    * except "isshowad" (same type codes as saveSharedPreferences), and keys bgconfig1 to
    * bgconfig6. It writes the object to cache/backConfigFileName and returns only the bare file
    * name, so runBackup can use it as a path relative to the cache folder.
    */
   private String buildBackupData()
   {
      JsonObject jsonObject=new JsonObject();
      try
      {
         String curTime=BookTool.timeFormat("%F_%H_%M", System.currentTimeMillis());
         jsonObject.put("date", (Object)curTime);
      }catch(Exception e)
      {
      }
      JsonArray configArr=new JsonArray();
      Map configMap=context.getSharedPreferences("aareaderconfig",Context.MODE_PRIVATE).getAll();
      Set configSet=configMap.entrySet();
      Iterator configIte=configSet.iterator();
      while (configIte.hasNext())
      {
         Map.Entry entry = (Map.Entry)configIte.next();
         try
         {
            if("isshowad".equals(entry.getKey())) continue;
            JsonObject jsonObj=new JsonObject();
            jsonObj.put("key", entry.getKey());
            Object valueObj=entry.getValue();
            jsonObj.put("value",valueObj);
            if(valueObj instanceof String) jsonObj.put("type", 0);
            else if(valueObj instanceof Integer) jsonObj.put("type", 1);
            else if(valueObj instanceof Boolean) jsonObj.put("type", 2);
            else if(valueObj instanceof Float) jsonObj.put("type", 3);
            else if(valueObj instanceof Long) jsonObj.put("type", 4);
            else jsonObj.put("type", 0);
            configArr.put(jsonObj);
         }catch(Exception e)
         {
         }
      }
      try
      {
         jsonObject.put("data",configArr);
      }catch(Exception e)
      {
      }
      // Runs i from 1 to 6, giving the keys bgconfig1 to bgconfig6; each one's failure is
      // isolated.
      for(int i=1;i<=6;i++)
      {
         try
         {
            saveSharedPreferences(jsonObject,i);
         }catch(Exception e)
         {
         }
      }
      String backConfFilePath=AppSettings.aaReadPath+File.separator+"cache"+File.separator+AppSettings.backConfigFileName;
      BookFileUtil.writeNativeFile(jsonObject.toString(), backConfFilePath);
      return AppSettings.backConfigFileName;
   }
   
   /**
    * Deletes each non-directory entry that AppSettings.listBookFiles returns for the cache folder,
    * and leaves subfolders alone. runBackup calls it before the new archive and config file are
    * created in that folder.
    */
   private void clearCache()
   {
      File cacheFile=new File(AppSettings.aaReadPath+File.separator+"cache");
      if(cacheFile==null || !cacheFile.exists()) return;
      File bookFiles[]=AppSettings.listBookFiles(cacheFile);
      if(bookFiles==null) return;
      for(File bookTempFile:bookFiles)
      {
         if(!bookTempFile.isDirectory())
            bookTempFile.delete();
      }
   }
   
   /**
    * Runs the whole backup. A failing step is printed and skipped so the later steps still run,
    * while a failure opening the output file ends the run at the outer catch.
    */
   final void runBackup()
   {
       try
       {
          clearCache();
          // The name is "aaback-" plus the current time in the %F_%H_%M format, so two runs in the
          // same minute share one name.
          String backFileName=AppSettings.aaReadPath+File.separator+"cache"+
          "/aaback-"+BookTool.timeFormat("%F_%H_%M",System.currentTimeMillis())+".aaback";
          FileOutputStream fileOut = new FileOutputStream(backFileName);
          ZipOutputStream out = new ZipOutputStream(fileOut);
          
          try
          {
             String configName=buildBackupData();
             // With the cache folder as root, the config file's entry sits at the top level of the
             // archive. It passes the name filter even with the cache box off because its name
             // starts with backConfigFileName.
             addToZip(AppSettings.aaReadPath+File.separator+"cache"+File.separator,configName,out);
          }catch(Exception e)
          {
             ThrowableExtension.printStackTrace(e);
          }
          
          int size=this.siteInfos.size();
          for(int i=0;i<size;i++)
          {
             SiteInfo siteInfo=(SiteInfo)siteInfos.get(i);
               try
               {
                  if(siteInfo.isInuse())
                  {
                     sendMessage(0,AareadApp.getResourceText(R.string.a9)+siteInfo.getName());
                     // The site's folder name becomes the top of its entries, for example
                     // "S/book1".
                     addToZip(AppSettings.aaReadPath+File.separator,siteInfo.getName(),out);
                  }
                  // On cancel the archive is finished and closed, and the method returns before
                  // msgid 2 is posted, so no completion message is sent.
                  if(cancelled){ try{ out.finish(); }finally{ fileOut.close();out.close(); } return;}
               }catch(Exception e)
               {
                  ThrowableExtension.printStackTrace(e);
               }
             }
            
            try
            {
               // The history is saved first, and then bookhis.xml under aaReadPath is archived.
               // Its name starts with "book", so it passes the filter without the cache box.
               if(historyCheckBox.isChecked())
               {
                  BookFileUtil.saveBookHisXml(((AareadApp)this.context.getApplicationContext()).getHistory());
                  addToZip(AppSettings.aaReadPath+File.separator,"bookhis.xml",out);
               }
            }catch(Exception e)
            {
               ThrowableExtension.printStackTrace(e);
            }
            
            try
            {
               addToZip(AppSettings.aaReadPath+File.separator,AppSettings.bookRuleFileName,out);
            }catch(Exception e)
            {
               ThrowableExtension.printStackTrace(e);
            }
            
            try
            {
               addToZip(AppSettings.aaReadPath+File.separator,AppSettings.assortFileName,out);
            }catch(Exception e)
            {
               ThrowableExtension.printStackTrace(e);
            }
            
            try
            {
               // finish() writes the zip's central directory, which is why it runs before both
               // streams are closed.
               out.finish();
            }finally
            {
               fileOut.close();
               out.close();
            }
            // msgid 2 carries the full archive path, not just the file name.
            sendMessage(2,backFileName);
          }catch (Exception e)
          {
             ThrowableExtension.printStackTrace(e);
          } 
      }
   

   /**
    * Inflates R.layout.d and stores its three checkboxes before showing the dialog. Its positive
    * button gets a BackupStartListener bound to this handler.
    */
   public synchronized void showOptionsDialog()
   {
      LayoutInflater inflater=LayoutInflater.from(context);
      View dialogview=inflater.inflate(R.layout.d, null);
      imageCheckBox=(CheckBox)dialogview.findViewById(R.id.x);
      cacheCheckBox=(CheckBox)dialogview.findViewById(R.id.y);
      historyCheckBox=(CheckBox)dialogview.findViewById(R.id.z);
      new AlertDialog.Builder(context)
      .setTitle(AareadApp.getResourceText(R.string.ja))
      .setView(dialogview)
      .setPositiveButton(AareadApp.getResourceText(R.string.jd),new BackupStartListener(this))
      .setNegativeButton(AareadApp.getResourceText(R.string.jb), new BackupCancelListener(this))
      .show();
   }
   
}
