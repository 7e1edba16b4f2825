/*
 * Settings screen for reading colors and background, backed by the "aareaderconfig" preferences
 * file, with a live preview of the result. onResume refreshes the "dayimagepath" preference
 * through scrollUp, redraws the background and sample text through updateBackground, and registers
 * for preference changes. onPause unregisters, and each change in between repeats both refreshes.
 * Clicking "dayimagepath" starts ImgExplorer through scrollDown, and onActivityResult stores the
 * chosen path.
 */
package com.torberix.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torberix.AareadApp;
import com.torberix.BasePreferenceActivity;
import com.torberix.style.ConfigStyler;
import com.torberix.util.TextConverter;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.CommBookView;
import com.aareades.R;

public class ColorConfig extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
   private CommBookView bookView=null;

   private LinearLayout backgroundLayout=null;

   private Preference dayImagePref=null;

   private Preference dayLightPref=null;

   /**
    * Enables the image preference only when "isdaysdcardimage" is true. The summary shows the
    * saved path, or a resource text when the path is empty or the option is off.
    */
   private void scrollUp()
   {
      boolean isdaysdcardimage = this.getPreferenceScreen().getSharedPreferences().getBoolean("isdaysdcardimage", false);
      if (isdaysdcardimage)
      {
         this.dayImagePref.setEnabled(true);
         String dayImagePath = this.getPreferenceScreen().getSharedPreferences().getString("dayimagepath", "");
         if (dayImagePath != null && dayImagePath.length() > 0)
         {
            this.dayImagePref.setSummary(dayImagePath);
         } else
         {
            this.dayImagePref.setSummary(AareadApp.getResourceText(R.string.bn));
         }
      } else
      {
         this.dayImagePref.setEnabled(false);
         this.dayImagePref.setSummary(AareadApp.getResourceText(R.string.bn));
      }
   }

   /**
    * A value of -1 follows the system brightness, as Android's window screenBrightness defines it.
    */
   private void setScreenBrightness(float screenBrightness)
   {
      WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
      localLayoutParams.screenBrightness = screenBrightness;
      getWindow().setAttributes(localLayoutParams);
   }

   /**
    * Opens ImgExplorer at the saved image's folder, keeping the text up to and including the last
    * '/'. For example, "/x/pics/a.jpg" starts at "/x/pics/". An empty path, or one whose only
    * slash is at index 0 or that has none, starts at AppSettings.sdcardRoot. Request code 0 is
    * what onActivityResult matches.
    */
   private void scrollDown()
   {
      String orgPath="";
      Intent intent=new Intent();
      intent.setClass(this,ImgExplorer.class);
      Bundle bundle=new Bundle();
      String initPath=this.getPreferenceScreen().getSharedPreferences().getString("dayimagepath", "");
      if(initPath==null || initPath.length()==0)
         orgPath=AppSettings.sdcardRoot;
      else
      {
         int slashPos=initPath.lastIndexOf('/');
         if(slashPos>0)
            orgPath=initPath.substring(0,slashPos+1);
         else
            orgPath=AppSettings.sdcardRoot;
      }
      bundle.putString("filepath",orgPath);
      intent.putExtras(bundle);
      startActivityForResult(intent,0);
   }

   /**
    * Reads AppSettings fields, not the preferences directly.
    */
   private void updateBackground()
   {
      boolean bislight=AppSettings.isSysLight;
      if(!bislight)
      {
         dayLightPref.setEnabled(true);
         setScreenBrightness(AppSettings.brightnessValue);
      }
      else
      {
         dayLightPref.setEnabled(false);
         setScreenBrightness((float)-1.0);
      }
       if(AppSettings.isBgCustom)
       {
         // A custom background uses the image at bgImagePath when it is enabled and decodes.
         // Otherwise, including when decoding returns null, the bundled R.raw.e drawable is used.
         if(AppSettings.isBgImage)
         {
            Drawable bgDrawable=BitmapDrawable.createFromPath(AppSettings.bgImagePath);
            if(bgDrawable!=null)
               backgroundLayout.setBackgroundDrawable(bgDrawable);
            else
            {
               Drawable drawable = getResources().getDrawable(R.raw.e);
               backgroundLayout.setBackgroundDrawable(drawable);
            }
         }
         else
         {
            Drawable drawable = getResources().getDrawable(R.raw.e);
            backgroundLayout.setBackgroundDrawable(drawable);
         }
      }
      else
      {
         DisplayMetrics dm = new DisplayMetrics();   
         getWindowManager().getDefaultDisplay().getMetrics(dm);   
         // Without a custom background, a screen-sized ARGB_4444 bitmap is filled with
         // bgColorIndex, which is used as the color value itself.
         Bitmap img = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_4444);   
         img.eraseColor(AppSettings.bgColorIndex);   
         Drawable color = new BitmapDrawable(img);
         backgroundLayout.setBackgroundDrawable(color);
      }
      String displayText=getResources().getString(R.string.u5);
      // hzMode 1 converts the sample text with toTraditional and 2 with toSimplified; any other
      // value leaves it as is.
      switch(AppSettings.hzMode)
      {
         case 1: displayText=TextConverter.toTraditional(displayText); break;
         case 2: displayText=TextConverter.toSimplified(displayText); break;
      }
      if(bookView==null)
      {
         // The view is looked up only on the first call and kept for later ones.
         this.bookView=(CommBookView)findViewById(R.id.dk);
      }
      else bookView.openDemo(displayText);
      bookView.openDemo(displayText);
   } 

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // -1 is Activity.RESULT_OK. An empty or missing returned path changes nothing.
      if(requestCode == 0 && -1==resultCode)
      {
         Bundle bundle=data.getExtras();
         if(bundle!=null)
         {
            String dayImagePath=bundle.getString("dayimagepath");
            if(dayImagePath!=null && dayImagePath.length()>0)
            {
               // The preference's editor writes to the same aareaderconfig file, and the later
               // onResume call to scrollUp refreshes the screen from it.
               SharedPreferences.Editor localEditor = this.dayImagePref.getEditor();
               localEditor.putString("dayimagepath",dayImagePath);
               localEditor.commit();
               this.dayImagePref.setSummary(dayImagePath);
            }
         }

      }
   }
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      AppSettings.applyTheme(this);
      super.onCreate(savedInstanceState);
      setContentView(R.layout.af);
      ConfigStyler.applyConfigStyle(this,this.getWindow());
      ((Button)findViewById(R.id.ch)).setOnClickListener(new ColorConfigButtonListener(this));       
      this.setTitle(AareadApp.getResourceText(R.string.ah));
      backgroundLayout=(LinearLayout)findViewById(R.id.dj);

      // The file name and mode must be set before addPreferencesFromResource, so the inflated
      // items read and write aareaderconfig.
      getPreferenceManager().setSharedPreferencesName("aareaderconfig");
      getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
      addPreferencesFromResource(R.xml.d);
      applyPreferenceLayout(getPreferenceScreen());
      dayImagePref=findPreference("dayimagepath");
      dayLightPref=findPreference("daylight");
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
   }

   @Override
   protected void onPause()
   {
      super.onPause();
      // Paired with the registration in onResume, so changes are heard only while the screen is in
      // front.
      this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
   }

   @Override
   public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,Preference preference)
   {
      String key = preference.getKey();
      // Only "dayimagepath" opens the picker; the superclass still handles every click.
      if(key != null && key.equals("dayimagepath"))
      scrollDown();
      return super.onPreferenceTreeClick(preferenceScreen,preference);
   }
   @Override
   protected void onResume()
   {
      super.onResume();
      scrollUp();
      this.updateBackground();
      this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
      // Runs after the background and preview are drawn and the listener is registered.
      AppSettings.applyActivityDisplay(this,ConfigStyler.lightEnabled);
   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
   {
      // Any change also refreshes screenControl, the inherited field, when it is set.
      if (this.screenControl != null)
      {
         this.screenControl.refresh(false);
      }
      this.scrollUp();
      this.updateBackground();
   }
}
