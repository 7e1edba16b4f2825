/*
 * Skins the search screen from the style's searchActivity.json. applySearchStyle resolves the
 * style path from the application object, parses the file and stores lightStatus. It then styles
 * the root background, bottom banner, top banner, search banner and result list in turn. The
 * stream is closed quietly in a finally block whether parsing succeeds or not. Section helpers
 * catch their own errors, so a missing or malformed section leaves the rest of the screen styled.
 */
package com.torberix.style;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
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

public class SearchStyle extends StyleHelper {

	/**
	 * Last "lightStatus" read from searchActivity.json, defaulting to true when the key is
	 * missing.
	 */
	public static boolean lightStatus = true;
	

	public static void applySearchStyle(Context context,
			Window activityWindow) {
		AareadApp app = (AareadApp)context.getApplicationContext();
		Boolean isBuiltIn = false;
		String styleName = "";
		if (app != null){
			 isBuiltIn = app.styleIsBuiltin;
			 styleName = app.styleName;
		}else{
			return;
		}
                    
		// A style that is not built in is read from storage, so a style "blue" resolves to
		// AppSettings.aaReadPath + "/cache/blue/searchActivity.json".
		String relPath = styleName + "/";
		if (!isBuiltIn)
			relPath = AppSettings.aaReadPath + "/cache/" + styleName + "/";

		 InputStream inStream = openStream(context, isBuiltIn, relPath + "searchActivity.json");

		JsonObject ctx;
		try {
			BufferedInputStream buffStream = new BufferedInputStream(
					inStream);
			// A parse failure jumps to the catch, so none of the sections below are applied and
			// the screen keeps its layout look.
			ctx = new JsonObject(buffStream);
			buffStream.close();
			inStream.close();
			
			lightStatus = ctx.optBoolean("lightStatus", true);

			View root = activityWindow
					.findViewById(R.id.aq);

			applyBackground(context, isBuiltIn, relPath, ctx, root);

			applyBottomBanner(context, activityWindow, ctx, isBuiltIn, relPath);
			
			applyTopBanner(context, activityWindow, ctx, isBuiltIn, relPath);

			applySearchBanner(context, activityWindow, ctx, isBuiltIn, relPath);

			applyListBanner(context, activityWindow, ctx, isBuiltIn, relPath);

		} catch (Exception err) {
			ThrowableExtension.printStackTrace(err);
		} finally {
			// Closing here again covers the path where parsing threw before the explicit closes in
			// the try could run.
			BookFileUtil.closeQuietly(inStream);
		}

	}


	private static void applyListBanner(Context context, Window activityWindow,
			JsonObject ctx, Boolean builtIn, String relPath) {
		ListView listView;
		try{
			listView = (ListView)activityWindow.findViewById(R.id.bj);
		}catch(Exception err){
			ThrowableExtension.printStackTrace(err);
			return;
		}

		try{
			// The result list is styled from the "listBanner" object; without it the list is left
			// as laid out.
			JsonObject topBar = ctx.optJsonObject("listBanner");
			if (topBar != null){
				applyListView(context,null,listView,topBar,relPath);
			}
		}catch(Exception e){}
		
	}


	/**
	 * Styles the search bar from the "searchBanner" object: two image views, the input field and
	 * three radio buttons, each from its own optional child object.
	 */
	private static void applySearchBanner(Context context,
			Window activityWindow, JsonObject ctx, Boolean builtIn,
			String relPath) {
		try{
			JsonObject searchBanner = ctx.optJsonObject("searchBanner");
			
			if (searchBanner == null)
				return;

			JsonObject searchObj = searchBanner.optJsonObject("searchButton");
			if (searchObj != null){
				// Each widget sits in its own try, so a failed lookup, cast or styling step for
				// one still lets the others be styled.
				try{
					ImageView searchImage = (ImageView)activityWindow.findViewById(R.id.h1);
					applyImageView(context, builtIn, searchImage, searchObj, relPath);
				}catch(Exception err){}
			}

			JsonObject historyObj = searchBanner.optJsonObject("searchHisButton");
			if (historyObj != null){
				try{
					ImageView historyImage = (ImageView)activityWindow.findViewById(R.id.h0);
					applyImageView(context, builtIn, historyImage, historyObj, relPath);
				}catch(Exception err){}
			}

			JsonObject edittextObj = searchBanner.optJsonObject("searchInput");
			if (edittextObj != null){
				try{
					EditText edittext = (EditText)activityWindow.findViewById(R.id.bi);
					applyTextView(context, builtIn, edittext, edittextObj, relPath);
				}catch(Exception err){}
			}

			// When "searchRadioButton" is missing the method returns here, after the image views
			// and input field have already been handled.
			JsonObject radioButtonsObj;
			try{
				radioButtonsObj = searchBanner.optJsonObject("searchRadioButton");
				if (radioButtonsObj == null)
					return;
			}catch(Exception err){
				return;
			}
			
			// The same "searchRadioButton" object styles all three radio buttons, so they always
			// share one look.
			try{
				RadioButton radioButton = (RadioButton)activityWindow.findViewById(R.id.e4);
				applyTextView(context, builtIn, radioButton, radioButtonsObj, relPath);
			}catch(Exception err){}
			
			try{
				RadioButton radioButton = (RadioButton)activityWindow.findViewById(R.id.e5);
				applyTextView(context, builtIn, radioButton, radioButtonsObj, relPath);
			}catch(Exception err){}

			try{
				RadioButton radioButton = (RadioButton)activityWindow.findViewById(R.id.e6);
				applyTextView(context, builtIn, radioButton, radioButtonsObj, relPath);
			}catch(Exception err){}
		}catch(Exception err){
			return;
		}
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
		// The "topBanner" object styles the banner container background and, through its optional
		// "headTitle", the title text.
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

		// All four views are looked up before any styling, so a failing cast returns before the
		// bottom banner is touched.
		Button vipupdate,btnUpdate,btnCancel;
		ViewGroup bottomContainer;
		try{
			vipupdate = (Button)activityWindow.findViewById(R.id.aa);
			btnUpdate = (Button)activityWindow.findViewById(R.id.a9);
			btnCancel =  (Button)activityWindow.findViewById(R.id.ac);;
			bottomContainer = (ViewGroup)activityWindow.findViewById(R.id.a6);
			
		}catch(Exception err){
			ThrowableExtension.printStackTrace(err);
			return;
		}
		
		try{
			JsonObject botBar = ctx.optJsonObject(("bottomBanner"));
			
			if (botBar != null){
				
				applyBackground(context, builtIn, relPath, botBar, bottomContainer);
				
				// Buttons map to array entries 0, 1 and 2 by position, and each is skipped when
				// its view is null; a two-entry array styles only the first two buttons.
				JsonArray botButtons = botBar.optJsonArray("buttons");
				
				if (botButtons != null){
				    if ( vipupdate != null && botButtons.length() > 0){
				    	applyTextView(context, builtIn, vipupdate, botButtons.optJsonObject(0), relPath);
				    }
				    if (btnUpdate != null && botButtons.length() > 1){
				    	applyTextView(context, builtIn, btnUpdate, botButtons.optJsonObject(1), relPath);
				    }
				    if (btnCancel != null && botButtons.length() > 2){
				    	applyTextView(context, builtIn, btnCancel, botButtons.optJsonObject(2), relPath);
				    }
				    
				}
			    
			}
			
			}catch(Exception e){
				
			}
		
	}

}
