/*
 * Skins the book-selection screen from the current style's bookSelectList.json.
 * applyBookSelectStyle reads the style name and built-in flag from the application object, then
 * opens and parses the JSON and records its lightStatus flag. It then styles the root background,
 * the bottom banner, the top banner and the list, in that order. Each section helper looks up its
 * views first and returns if that throws, then swallows errors while applying, so one broken
 * section leaves the others styled.
 */
package com.torberix.style;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.download.BookFileUtil;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class BookSelectStyle2 extends StyleHelper {
	/**
	 * Holds the "lightStatus" value from the most recent parse, true when the key is absent; being
	 * static, it keeps that value between calls.
	 */
	public static boolean lightStatus = true;

	public static void applyBookSelectStyle(Context context, Window activityWindow){
		AareadApp app = (AareadApp)context.getApplicationContext();
		Boolean isBuiltIn = false;
		String styleName = "";
		if (app != null){
			 isBuiltIn = app.styleIsBuiltin;
			 styleName = app.styleName;
		}else{
			return;
		}
		
		// A built-in style keeps this relative path and openStream is told so through isBuiltIn;
		// for example, a style "blue" that is not built in reads AppSettings.aaReadPath +
		// "/cache/blue/bookSelectList.json".
		String relPath = styleName + "/";
		if (!isBuiltIn)
			relPath = AppSettings.aaReadPath + "/cache/" + styleName + "/";

		 InputStream inStream = openStream(context, isBuiltIn, relPath + "bookSelectList.json");
		

		JsonObject ctx;
		// If opening or parsing throws, nothing is styled: the catch closes the stream quietly and
		// logs the error.
		try {
			BufferedInputStream buffStream = new BufferedInputStream(
					inStream);
			ctx = new JsonObject(buffStream);
			buffStream.close();
			inStream.close();
			
			lightStatus = ctx.optBoolean("lightStatus", true);
		    View root = activityWindow.findViewById(R.id.a0);
            applyBackground(context, isBuiltIn, relPath, ctx, root);
            
            applyBottomBanner(context, activityWindow, ctx, isBuiltIn, relPath);
		    
            applyTopBanner(context, activityWindow, ctx, isBuiltIn, relPath);
           
            applyListStyle(context, activityWindow, ctx, isBuiltIn, relPath);
            
		} catch (Exception err) {
			BookFileUtil.closeQuietly(inStream);
			ThrowableExtension.printStackTrace(err);
		}
	}
	
	
	private static void applyListStyle(Context context,
			Window activityWindow, JsonObject ctx, 
			Boolean builtIn, String relPath) {
		ListView listView;
		try{
			listView = (ListView)activityWindow.findViewById(android.R.id.list);
		}catch(Exception err){
			ThrowableExtension.printStackTrace(err);
			return;
		}

		try{
			// List settings come from the "ListViewStyle" object; without it the list keeps its
			// layout defaults.
			JsonObject topBar = ctx.optJsonObject("ListViewStyle");
			if (topBar != null){
				applyListView(context,null,listView,topBar,relPath);
			}
		}catch(Exception e){}
		
	}
	
	
	private static void applyTopBanner(Context context, Window activityWindow,
			JsonObject ctx, Boolean builtIn, String relPath) {
		
		TextView titleText;
		ViewGroup topContainer;
		try{
			titleText = (TextView)activityWindow.findViewById(R.id.a3);
			topContainer = (ViewGroup)activityWindow.findViewById(R.id.a1);
		}catch(Exception err){
			ThrowableExtension.printStackTrace(err);
			return;
		}
		
		try{
		// The "topBanner" object styles the banner container's background and, through its
		// optional "headTitle" object, the title text.
		JsonObject topBar = ctx.optJsonObject("topBanner");
		
		if (topBar != null){
			
			applyBackground(context, builtIn, relPath, topBar, topContainer);
			
			JsonObject titleObj = topBar.optJsonObject("headTitle");
			if (titleObj != null)
				applyTextView(context, builtIn, titleText, titleObj, relPath);
		    
		}
		
		}catch(Exception e){
			
		}
	}


	private static void applyBottomBanner(Context context,
			Window activityWindow, JsonObject ctx,
			Boolean builtIn, String relPath) {
		ViewGroup bodyContainer;
		try{
			bodyContainer = (ViewGroup)activityWindow.findViewById(R.id.a6);
		}catch(Exception err){
			ThrowableExtension.printStackTrace(err);
			return;
		}
		
		try{
			JsonObject botBar = ctx.optJsonObject(("bottomBanner"));
			
			if (botBar != null){
				
				applyBackground(context, builtIn, relPath, botBar, bodyContainer);
				
				// Buttons are matched to array entries by position: entry 0 styles the first
				// button and entry 1 the second. A one-entry array changes only the first button,
				// and entries past the second are ignored.
				JsonArray botButtons = botBar.optJsonArray("buttons");
				
				if (botButtons != null){
				    if (botButtons.length() > 0){
				    	Button editbutton = (Button)activityWindow.findViewById(R.id.aa);
				    	applyTextView(context, builtIn, editbutton, botButtons.optJsonObject(0), relPath);
				    }
				    if (botButtons.length() > 1){
				    	Button cancelbutton = (Button)activityWindow.findViewById(R.id.ac);
				    	applyTextView(context, builtIn, cancelbutton, botButtons.optJsonObject(1), relPath);
				    }
				}
			}
		}catch(Exception e){
				
		}
		
	}
}
