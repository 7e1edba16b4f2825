/*
 * Builds and stores the background settings for numbered display modes 1 to 6, using a
 * SharedPreferences store that the caller passes in. getBgItem reads every key with a default that
 * depends on the mode, so a store with no saved values yields that mode's preset. It then passes
 * the result to saveItem, which writes the preset into the store once, while no "colorback" key
 * exists yet. resetDefaults wipes the store and writes the same presets back, so its per-mode
 * values must be kept equal to those in getBgItem. saveBgMode only stages the chosen mode number
 * on an editor that the caller commits.
 */
package com.torberix.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.aareades.R;

/**
 * Has only static methods and keeps no state of its own; every value lives in the
 * SharedPreferences passed to each call.
 */
public class BgManager {
   
  /**
   * Returns a BgItem filled from pref. Each getter returns the stored value when the key exists
   * and the mode's preset otherwise, so presets matter only for keys never written. Example: on a
   * fresh store, mode 4 gives lightSet 25, colorBack #FF969696 and dbVal 98, while a store already
   * holding lightset 60 gives 60 for any mode. A mode outside 1 to 6 matches no case, so no key is
   * read and the BgItem keeps its own initial values, yet it still goes to saveItem.
   */
  public static BgItem getBgItem(Context context, SharedPreferences pref, int mode){
	  BgItem bgItem=new BgItem();
	  // All six cases read the same keys and differ only in their default values; the default name
	  // comes from a different string resource per mode.
	  switch(mode){
	    case 1:
	      // bgmodename is the only key whose default needs the context; every other default is a
	      // literal.
	      bgItem.modeName=pref.getString("bgmodename", context.getResources().getString(R.string.z));	      
	      bgItem.useMeLight=pref.getBoolean("usemelight", false);
	      bgItem.lightSet=pref.getInt("lightset", 50);
	      // Color.parseColor reads #AARRGGBB, so mode 1 defaults to opaque white behind opaque
	      // black text.
	      bgItem.colorBack=pref.getInt("colorback", Color.parseColor("#FFFFFFFF"));
          bgItem.colorFront=pref.getInt("colorfront", Color.parseColor("#FF000000"));	 	      	      
	      bgItem.useImage=pref.getBoolean("isuseimage", true);
	      bgItem.gifUseImage=pref.getBoolean("isgifuseimage", false);
	      // Scale mode and image index are kept as strings, the form the settings screen's
	      // ListPreferences write, and parsed here. A stored value that is not a decimal integer
	      // makes Integer.parseInt throw NumberFormatException out of this method.
	      bgItem.scaleMode=Integer.parseInt(pref.getString("bgscalemode","1"));
	      bgItem.imageIndex=Integer.parseInt(pref.getString("imageindex","4"));
	    
	      bgItem.sdcardImage=pref.getBoolean("issdcardimage", false);
	      bgItem.imagePath=pref.getString("imagepath", "");	      
	      bgItem.useDb=pref.getBoolean("usedb", false);
	      bgItem.readDb=pref.getBoolean("readdb", true);	      
	      // Mode 1 is the only preset with dbval 70; modes 2 to 4 use 98, mode 5 uses 80 and mode
	      // 6 uses 60.
	      bgItem.dbVal=pref.getInt("dbval", 70);
	      bgItem.statusLight=pref.getBoolean("statuslight", true);
	      break;
	    case 2:
	      bgItem.modeName=pref.getString("bgmodename", context.getResources().getString(R.string.a0));	      
	      bgItem.useMeLight=pref.getBoolean("usemelight", false);
	      bgItem.lightSet=pref.getInt("lightset", 50);
	      bgItem.colorBack=pref.getInt("colorback", Color.parseColor("#FFFFFFFF"));
          bgItem.colorFront=pref.getInt("colorfront", Color.parseColor("#FF000000"));	 	      	      
	      bgItem.useImage=pref.getBoolean("isuseimage", false);
	      bgItem.gifUseImage=pref.getBoolean("isgifuseimage", false);
	      bgItem.scaleMode=Integer.parseInt(pref.getString("bgscalemode","1"));
	      bgItem.imageIndex=Integer.parseInt(pref.getString("imageindex","4"));
	    
	      bgItem.sdcardImage=pref.getBoolean("issdcardimage", false);
	      bgItem.imagePath=pref.getString("imagepath", "");	      
	      bgItem.useDb=pref.getBoolean("usedb", false);
	      bgItem.readDb=pref.getBoolean("readdb", true);	      
	      bgItem.dbVal=pref.getInt("dbval", 98);
	      bgItem.statusLight=pref.getBoolean("statuslight",true);
	      break;
	    case 3:
	      bgItem.modeName=pref.getString("bgmodename", context.getResources().getString(R.string.a1));	      
	      // From mode 3 on, usemelight defaults to true, unlike modes 1 and 2.
	      bgItem.useMeLight=pref.getBoolean("usemelight", true);
	      bgItem.lightSet=pref.getInt("lightset", 40);
	      // Mode 3 pairs a light green-grey background with dark grey text.
	      bgItem.colorBack=pref.getInt("colorback", Color.parseColor("#FFCEEBCE"));
          bgItem.colorFront=pref.getInt("colorfront", Color.parseColor("#FF323232"));	 	      	      
	      bgItem.useImage=pref.getBoolean("isuseimage", false);
	      bgItem.gifUseImage=pref.getBoolean("isgifuseimage", false);
	      bgItem.scaleMode=Integer.parseInt(pref.getString("bgscalemode","1"));
	      bgItem.imageIndex=Integer.parseInt(pref.getString("imageindex","4"));
	    
	      bgItem.sdcardImage=pref.getBoolean("issdcardimage", false);
	      bgItem.imagePath=pref.getString("imagepath", "");	      
	      bgItem.useDb=pref.getBoolean("usedb", false);
	      bgItem.readDb=pref.getBoolean("readdb", true);	      
	      bgItem.dbVal=pref.getInt("dbval", 98);
	      bgItem.statusLight=pref.getBoolean("statuslight",true);
	      break;
	    case 4:
	      bgItem.modeName=pref.getString("bgmodename", context.getResources().getString(R.string.a2));	      
	      bgItem.useMeLight=pref.getBoolean("usemelight", true);
	      bgItem.lightSet=pref.getInt("lightset", 25);
	      bgItem.colorBack=pref.getInt("colorback", Color.parseColor("#FF969696"));
          bgItem.colorFront=pref.getInt("colorfront", Color.parseColor("#FF262626"));	 	      	      
	      bgItem.useImage=pref.getBoolean("isuseimage", false);
	      bgItem.gifUseImage=pref.getBoolean("isgifuseimage", false);
	      bgItem.scaleMode=Integer.parseInt(pref.getString("bgscalemode","1"));
	      bgItem.imageIndex=Integer.parseInt(pref.getString("imageindex","4"));
	      
	      bgItem.sdcardImage=pref.getBoolean("issdcardimage", false);
	      bgItem.imagePath=pref.getString("imagepath", "");	      
	      bgItem.useDb=pref.getBoolean("usedb", false);
	      bgItem.readDb=pref.getBoolean("readdb", true);	      
	      bgItem.dbVal=pref.getInt("dbval", 98);
	      bgItem.statusLight=pref.getBoolean("statuslight",true);
	      break;
	    case 5:
	      bgItem.modeName=pref.getString("bgmodename", context.getResources().getString(R.string.a3));	      
	      bgItem.useMeLight=pref.getBoolean("usemelight", true);
	      bgItem.lightSet=pref.getInt("lightset", 40);
	      // Modes 5 and 6 invert the scheme: a dark background with near-white text.
	      bgItem.colorBack=pref.getInt("colorback", Color.parseColor("#FF232323"));
          bgItem.colorFront=pref.getInt("colorfront", Color.parseColor("#FFfffff0"));	 	      	      
	      bgItem.useImage=pref.getBoolean("isuseimage", false);
	      bgItem.gifUseImage=pref.getBoolean("isgifuseimage", false);
	      bgItem.scaleMode=Integer.parseInt(pref.getString("bgscalemode","1"));
          bgItem.imageIndex=Integer.parseInt(pref.getString("imageindex","4"));
	      bgItem.sdcardImage=pref.getBoolean("issdcardimage", false);
          bgItem.imagePath=pref.getString("imagepath", "");	      
	      // Only modes 5 and 6 default usedb to true and statuslight to false.
	      bgItem.useDb=pref.getBoolean("usedb", true);
	      bgItem.readDb=pref.getBoolean("readdb", true);	      
	      bgItem.dbVal=pref.getInt("dbval", 80);
	      bgItem.statusLight=pref.getBoolean("statuslight",false);
	      break;
	    case 6:
	      bgItem.modeName=pref.getString("bgmodename", context.getResources().getString(R.string.a4));	      
	      bgItem.useMeLight=pref.getBoolean("usemelight", true);
	      bgItem.lightSet=pref.getInt("lightset", 50);
	      bgItem.colorBack=pref.getInt("colorback", Color.parseColor("#FF000000"));
          bgItem.colorFront=pref.getInt("colorfront", Color.parseColor("#fffffafa"));	 	      	      
	      bgItem.useImage=pref.getBoolean("isuseimage", false);
	      bgItem.gifUseImage=pref.getBoolean("isgifuseimage", false);
	      bgItem.scaleMode=Integer.parseInt(pref.getString("bgscalemode","1"));
          bgItem.imageIndex=Integer.parseInt(pref.getString("imageindex","4"));
	      bgItem.sdcardImage=pref.getBoolean("issdcardimage", false);
          bgItem.imagePath=pref.getString("imagepath", "");	      
	      bgItem.useDb=pref.getBoolean("usedb", true);
	      bgItem.readDb=pref.getBoolean("readdb", true);	      
	      bgItem.dbVal=pref.getInt("dbval", 60);
	      bgItem.statusLight=pref.getBoolean("statuslight", false);
	      break;
	  }
	  
	  // saveItem runs on every call but writes only while "colorback" is absent. The first call on
	  // an empty store therefore persists the preset, and later calls leave stored values
	  // untouched.
	  saveItem(pref,bgItem);
	  
	  return bgItem;
  }
  
  /**
   * Puts the mode as a decimal string under "bgmode", e.g. 5 becomes "5". Nothing is committed
   * here, so the caller must commit or apply the editor.
   */
  public static void saveBgMode(SharedPreferences.Editor editor,int bgmode){
	  editor.putString("bgmode",String.valueOf(bgmode));	  
  }
  
  public static void saveItem(SharedPreferences pref,BgItem bgItem){
	  
	  // colorback marks an initialized store: this same batch writes it, so after the commit the
	  // check fails on every later call until the store is cleared, as resetDefaults does.
	  if(!(pref.contains("colorback"))){//run only once
		   SharedPreferences.Editor editor=pref.edit();
		   editor.putBoolean("usemelight", bgItem.useMeLight);
		   editor.putInt("lightset", bgItem.lightSet);
		   
		   editor.putBoolean("isuseimage", bgItem.useImage);
		   editor.putBoolean("isgifuseimage", bgItem.gifUseImage);
		   // Written back as strings so that getBgItem's getString and parseInt calls can read
		   // them.
		   editor.putString("bgscalemode", String.valueOf(bgItem.scaleMode));
		   editor.putString("imageindex", String.valueOf(bgItem.imageIndex));
		   
		   editor.putBoolean("isgifuseimage", bgItem.gifUseImage);
		   editor.putString("imagepath", bgItem.imagePath);
		   
		   editor.putBoolean("usedb", bgItem.useDb);
		   editor.putBoolean("readdb", bgItem.readDb);
		   editor.putInt("dbval", bgItem.dbVal);
		   
		   editor.putInt("colorback", bgItem.colorBack);
		   editor.putInt("colorfront", bgItem.colorFront);
		   editor.putBoolean("statuslight", bgItem.statusLight);
		   
		   
		   // commit applies every put in one batch and writes it to storage before returning.
		   editor.commit();
	   }
  }
  
  /**
   * Restores the preset of bgMode. Every key is removed first, then that mode's defaults,
   * identical to getBgItem's, are written explicitly, including "bgmodename", so custom names and
   * image paths are dropped. A bgMode outside 1 to 6 matches no case and leaves the store empty.
   * The next getBgItem then falls back to its defaults, and saveItem writes them because
   * "colorback" is gone.
   */
  public static void resetDefaults(Context context,SharedPreferences pref,int bgMode){
	  SharedPreferences.Editor editor=pref.edit();
	  // The clear is committed on its own, so the store is empty before the matching case writes
	  // the preset with a second commit.
	  editor.clear();
	  editor.commit();
	  switch(bgMode){
	    case 1:
	      editor.putString("bgmodename", context.getResources().getString(R.string.z));	      
	      editor.putBoolean("usemelight", false);
	      editor.putInt("lightset", 50);
	      editor.putInt("colorback", Color.parseColor("#FFFFFFFF"));
          editor.putInt("colorfront", Color.parseColor("#FF000000"));	 	      	      
	      editor.putBoolean("isuseimage", true);
	      editor.putBoolean("isgifuseimage", false);
	      // These two keys must stay strings: getBgItem reads them with getString, which throws
	      // ClassCastException on a value stored as int.
	      editor.putString("bgscalemode","1");
	      editor.putString("imageindex","4");
	      editor.putBoolean("issdcardimage", false);
	      editor.putString("imagepath","");	      
	      editor.putBoolean("usedb", false);
	      editor.putBoolean("readdb", true);	      
	      editor.putInt("dbval",70);
	      editor.putBoolean("statuslight", true);	      
	      // Each case commits its own puts; the earlier commit already applied the clear, so this
	      // one writes only the preset.
	      editor.commit();
	      break;
	    case 2:
	      editor.putString("bgmodename", context.getResources().getString(R.string.a0));	      
	      editor.putBoolean("usemelight", false);
	      editor.putInt("lightset", 50);
	      editor.putInt("colorback", Color.parseColor("#FFFFFFFF"));
          editor.putInt("colorfront", Color.parseColor("#FF000000"));	 	      	      
	      editor.putBoolean("isuseimage", false);
	      editor.putBoolean("isgifuseimage", false);
	      editor.putString("bgscalemode","1");
	      editor.putString("imageindex","4");
	      editor.putBoolean("issdcardimage", false);
	      editor.putString("imagepath","");	      
	      editor.putBoolean("usedb", false);
	      editor.putBoolean("readdb", true);	      
	      editor.putInt("dbval", 98);
	      editor.putBoolean("statuslight", true);
	      editor.commit();
	      break;
	    case 3:
	      editor.putString("bgmodename", context.getResources().getString(R.string.a1));	      
	      editor.putBoolean("usemelight", true);
	      editor.putInt("lightset", 40);
	      editor.putInt("colorback", Color.parseColor("#FFCEEBCE"));
          editor.putInt("colorfront", Color.parseColor("#FF323232"));	 	      	      
	      editor.putBoolean("isuseimage", false);
	      editor.putBoolean("isgifuseimage", false);
	      editor.putString("bgscalemode","1");
	      editor.putString("imageindex","4");
	      editor.putBoolean("issdcardimage", false);
	      editor.putString("imagepath","");	      
	      editor.putBoolean("usedb", false);
	      editor.putBoolean("readdb", true);	      
	      editor.putInt("dbval",98);
	      editor.putBoolean("statuslight", true);
	      editor.commit();
	      break;
	    case 4:
	      editor.putString("bgmodename", context.getResources().getString(R.string.a2));	      
	      editor.putBoolean("usemelight", true);
	      editor.putInt("lightset", 25);
	      editor.putInt("colorback", Color.parseColor("#FF969696"));
          editor.putInt("colorfront", Color.parseColor("#FF262626"));	 	      	      
	      editor.putBoolean("isuseimage", false);
	      editor.putBoolean("isgifuseimage", false);
	      editor.putString("bgscalemode","1");
	      editor.putString("imageindex","4");
	      editor.putBoolean("issdcardimage", false);
	      editor.putString("imagepath","");	      
	      editor.putBoolean("usedb", false);
	      editor.putBoolean("readdb", true);	      
	      editor.putInt("dbval",98);
	      editor.putBoolean("statuslight", true);
	      editor.commit();
	      break;
	    case 5:
	      editor.putString("bgmodename", context.getResources().getString(R.string.a3));	      
	      editor.putBoolean("usemelight", true);
	      editor.putInt("lightset", 40);
	      editor.putInt("colorback", Color.parseColor("#FF232323"));
          editor.putInt("colorfront", Color.parseColor("#FFfffff0"));	 	      	      
	      editor.putBoolean("isuseimage", false);
	      editor.putBoolean("isgifuseimage", false);
	      editor.putString("bgscalemode","1");
	      editor.putString("imageindex","4");
	      editor.putBoolean("issdcardimage", false);
	      editor.putString("imagepath","");	      
	      editor.putBoolean("usedb", true);
	      editor.putBoolean("readdb",true);	      
	      editor.putInt("dbval", 80);
	      editor.putBoolean("statuslight", false);
	      editor.commit();
	      break;
	    case 6:
	      editor.putString("bgmodename", context.getResources().getString(R.string.a4));	      
	      editor.putBoolean("usemelight", true);
	      editor.putInt("lightset", 50);
	      // parseColor's hex reading ignores case, so "#ff000000" gives the same black as
	      // getBgItem's "#FF000000".
	      editor.putInt("colorback", Color.parseColor("#ff000000"));
          editor.putInt("colorfront", Color.parseColor("#fffffafa"));	 	      	      
	      editor.putBoolean("isuseimage", false);
	      editor.putBoolean("isgifuseimage", false);
	      editor.putString("bgscalemode","1");
	      editor.putString("imageindex","4");
	      editor.putBoolean("issdcardimage", false);
	      editor.putString("imagepath","");	      
	      editor.putBoolean("usedb", true);
	      editor.putBoolean("readdb", true);	      
	      editor.putInt("dbval", 60);
	      editor.putBoolean("statuslight", false);
	      editor.commit();
	      break;
	  }
  }
  
}
