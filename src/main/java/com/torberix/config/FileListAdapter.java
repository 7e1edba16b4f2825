/*
 * Builds the list rows for the file browser from FileItem entries, reusing recycled row views
 * through a holder stored in the view's tag. Each icon, background and text colour is offered
 * first to ExplorerAdapterStyler, and the built-in drawable or colour is used only when the styler
 * call returns false. One row, chosen with setSelectedPosition, gets the highlighted look.
 */
package com.torberix.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberix.style.ExplorerAdapterStyler;
import com.torberix.util.ViewUtils;
import com.aareades.R;

import java.util.List;

/**
 * 
 * This class extends ArrayAdapter to create a custom listAdapter.
 * 
 */
public class FileListAdapter extends ArrayAdapter {
	
	/**
	 * -1 means that no row is highlighted, since list positions start at 0.
	 */
	private int selectedPosition = -1;
	
	/**
	 * This method contructs the FileListAdapter.
	 * @param context
	 * @param resourceId
	 * @param items
	 */
	public FileListAdapter(Context context, int resourceId, List items) {
		super(context, resourceId, items);
		
		// Styler state is loaded when the adapter is created, before any getView call uses it.
		ExplorerAdapterStyler.loadAdapter(context);
	}
	
	/**
	 * Takes effect on the next getView; the adapter does not redraw itself here.
	 */
	public void setSelectedPosition(int position){
		this.selectedPosition = position;
	}

	/**
	* This method is specifying how to view each item in the list.
	* 获得列表项
	* 
	*/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileItem fileItem = (FileItem)getItem(position);
		ItemViewHolder holder = null;
			

		if (convertView != null) {
			// Cache already exists, we don't need to re-inflate and re-findViewById.
			holder = (ItemViewHolder) convertView.getTag();
		} else {
			// Cache not existing, inflate and initialize.
			convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.ae, null);
			holder = new ItemViewHolder();
			// Save the child view references in holder, so that we don't have to findViewById each time. 
			holder.iconView = (ImageView) convertView.findViewById(R.id.cj);
			holder.nameView = (TextView) convertView.findViewById(R.id.ci);
			holder.infoView = (TextView) convertView.findViewById(R.id.di);
			
			ExplorerAdapterStyler.applyItemStyle(this.getContext(), convertView, holder.nameView,holder.infoView);

			convertView.setTag(holder);
		}

		// A null item leaves the recycled row's old text and icon in place; only the colours below
		// are still reset.
		if (fileItem != null) {
			holder.nameView.setText(fileItem.name);
			// Files show their time and size, plus the file icon; folders hide the info line and
			// get the folder icon.
			if (fileItem.isFile) {
				holder.infoView.setText(fileItem.timeText + " "+fileItem.sizeText);
				holder.infoView.setVisibility(View.VISIBLE);
				
				// False means the styler supplied no image, so the cached built-in icon is used.
				if( !ExplorerAdapterStyler.applyFileImage(holder.iconView) ){
					BitmapDrawable drawable = ViewUtils.loadCachedDrawable(
							this
							.getContext().getApplicationContext(),
							R.drawable.bu);
					if (drawable != null) {
						holder.iconView.setBackgroundDrawable(drawable);
					}
				}
				
			} else {
				holder.infoView.setVisibility(View.GONE);
				
				if( !ExplorerAdapterStyler.applyDirectionImage(holder.iconView) ){
					BitmapDrawable drawable = ViewUtils.loadCachedDrawable(this
							.getContext().getApplicationContext(),
							R.drawable.bt);
					if (drawable != null) {
						holder.iconView.setBackgroundDrawable(drawable);
					}
				}
				
				
			}
		}
		
		// Both branches always set the background and both text colours, because a recycled row
		// may still carry the highlighted look from another position.
		if(this.selectedPosition == position){
			
			if( !ExplorerAdapterStyler.applySelectedBackground(convertView)){
				convertView.setBackgroundResource(R.drawable.a6);
			}
			if(!ExplorerAdapterStyler.applySelectedTextColor(holder.nameView)){
				holder.nameView.setTextColor(Color.WHITE);
			}
			if(!ExplorerAdapterStyler.applySelectedTextColor(holder.infoView)){
				holder.infoView.setTextColor(Color.WHITE);
			}
		}else{
			
			if( !ExplorerAdapterStyler.applyBackground(convertView)){
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			if(!ExplorerAdapterStyler.applyTextColor(holder.nameView)){
				holder.nameView.setTextColor(Color.BLACK);
			}
			if(!ExplorerAdapterStyler.applyTextColor(holder.infoView)){
				holder.infoView.setTextColor(Color.BLACK);
			}
		}
		
		return convertView;
	}

	
	/**
	 * Holds the row's child views so that getView skips findViewById on recycled rows.
	 */
	private class ItemViewHolder {
		
		TextView nameView;
		TextView infoView;
		ImageView iconView;
		
	}

}
