/*
 * Renders ListItem rows for a search list, showing an ad row when the item carries a
 * NativeResponse and a book row otherwise. Ad rows are inflated fresh on each call and record an
 * impression every time they are built. Book rows reuse a recycled view only when its tag is a
 * BookRecord. A recycled ad row has no tag, so it is replaced by a new book row.
 */
package com.torberix.readbook;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.style.CommAdapterStyle;
import com.aareades.R;
import com.androidquery.AQuery;
import com.baidu.mobad.feeds.NativeResponse;

import java.util.List;

public class SearchAdapter extends ArrayAdapter
{
	private boolean showSiteName = false;

	public SearchAdapter(Context context, int txtViewResourceId, List list) 
	{
		super(context, txtViewResourceId, list);	
		CommAdapterStyle.load(context);
	}
	
	private View getAdView(int pos, View convertView, ViewGroup parent)
	{
		// The adapter's context must be an Activity for this cast and the inflater.
		Activity ctx = (Activity)getContext();
		ListItem it = (ListItem) getItem(pos);
		
		NativeResponse nrAd = it.adResponse;
		
		LayoutInflater inflater = ctx.getLayoutInflater();
		convertView = inflater.inflate(R.layout.aw, null);
        AQuery aq = new AQuery(convertView);
        aq.id(R.id.f9).text(nrAd.getTitle());
        aq.id(R.id.f8).image(nrAd.getIconUrl());
        aq.id(R.id.fa).image(nrAd.getBaiduLogoUrl());
        aq.id(R.id.fb).image(nrAd.getAdLogoUrl());
        // Download-type ads get a download label, and others get a view label.
        String txtDown = nrAd.isDownloadApp() ? "下载" : "查看";
        aq.id(R.id.fc).text(txtDown);
        
        nrAd.recordImpression(convertView);
        return convertView;
	}

	public View getBookView(int pos, View convertView, ViewGroup parent)
	{
		Activity ctx = (Activity)getContext();
		ListItem it = (ListItem) getItem(pos);
		BookRecord view = null;
		
		if (convertView == null)
		{
			LayoutInflater inflater = ctx.getLayoutInflater();
			convertView = inflater.inflate(R.layout.bh, null);
			view = new BookRecord();
			view.titleText = (TextView) convertView.findViewById(R.id.dl);
			
			CommAdapterStyle.applyBackground(convertView);
			CommAdapterStyle.applyTextColor(view.titleText);
			
			convertView.setTag(view);	
		}
		else
		{
			Object tag = convertView.getTag();
			if (tag == null || !(tag instanceof BookRecord))
			{
				LayoutInflater inflater = ctx.getLayoutInflater();
				convertView = inflater.inflate(R.layout.bh, null);
				view = new BookRecord();
				view.titleText = (TextView) convertView.findViewById(R.id.dl);
				
				CommAdapterStyle.applyBackground(convertView);
				CommAdapterStyle.applyTextColor(view.titleText);
				
				convertView.setTag(view);
			}
			else
			{
				view = (BookRecord) convertView.getTag();
			}
		}
		
		// For position 0, title T, source S and summary Y this gives "  [1]  T\n    S   Y"; when
		// enabled and found, the site name goes after the title.
		String title = "  [" + (pos + 1) + "]  " + it.title;
		if (showSiteName)
		{
		  SiteInfo site = Sitemanager.findSiteInfo(it.siteId);
		  if (site != null)
		    title += "  "+site.getName();
		  
		}
		// source and summary default to empty strings, so the second line is added unless both
		// were set to null.
		if (it.source != null || it.summary != null)
		{
			title += "\n    ";
			if (it.source != null)
			   title += it.source+"   ";
			if (it.summary != null)
			   title += it.summary;
		}
		view.titleText.setText(title);
        
		return convertView;
	}
	
	public void setShowSiteName(boolean bShow)
	{
		showSiteName = bShow;
	}

	public View getView(int pos, View convertView, ViewGroup parent) 
	{
		ListItem it = (ListItem) getItem(pos);
		if (it.adResponse != null)
		{
			return getAdView(pos, convertView, parent);	
		}
		else
		{
			return getBookView(pos, convertView, parent);
		}
	}

	static class BookRecord
	{
		TextView titleText;
	}
}
