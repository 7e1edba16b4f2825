/*
 * Binds BookHis records into either a built-in-code icon cell or an inflated list row, chosen by
 * AppSettings.isFavIcons when each row view is created. getView builds or recycles a row view,
 * keeps a BookFavAdapterViewHolder in its tag, then dispatchBind routes by his.type and his.funId
 * to one of three bind methods. In icon mode those methods work out a cover path and pass it to
 * loadCover, which asks the shared BookCoverLoader for the image unless setBusy has switched on
 * edit mode. In list mode they fill title and info text and attach a delete listener that reads
 * the row position from the button tag.
 */
package com.torberix.his;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberix.cache.CacheImagwView;
import com.torberix.cache.ImageCacheListener;
import com.torberix.cache.BookCoverLoader;
import com.torberix.cache.ImageSource;
import com.torberix.download.BookFileUtil;
import com.torberix.lbook.FavDatabase;
import com.torberix.style.CommAdapterStyle;
import com.torberix.style.StyleLoader;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;

public class BookFavAdapter extends ArrayAdapter {
	/**
	 * Same list reference that is handed to the ArrayAdapter superclass, so both see the same
	 * elements.
	 */
	ArrayList items;
	/**
	 * While true, loadCover requests no covers. Only setBusy changes it, and it triggers a redraw
	 * when it does.
	 */
	private boolean editMode = false;
	private boolean enabled = true;
	private boolean firstItem = false;
	private LayoutInflater inflater;
	private BookCoverLoader imageLoader;
	
	private FavDatabase bookStore;

	/**
	 * The context is cast to Activity to get the inflater, so it must be an Activity or
	 * construction throws ClassCastException.
	 */
	public BookFavAdapter(Context context, int textViewResourceId,
			ArrayList objects,ImageSource imageSource) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		CommAdapterStyle.load(context);
		bookStore = new FavDatabase(context);
		// One loader serves every row. Each cover request passes this adapter along with the
		// target ImageView.
		imageLoader = new BookCoverLoader(context, imageSource);
		imageLoader.setCache(new ImageCacheListener());
		inflater = ((Activity) context).getLayoutInflater();
	}

	
	
	/*
	 * show bookmark icon
	 */
	private View createItemView(BookFavAdapterViewHolder holder){
		// Builds the icon-mode cell. Only titleView, coverView and progressView are created, so
		// infoView and deleteButton stay null in icon-mode holders. The bind methods touch those
		// two only in their list-mode branch.
		Context context = this.getContext();
		RelativeLayout boxLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams textP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		textP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		textP.addRule(RelativeLayout.CENTER_HORIZONTAL ,RelativeLayout.TRUE);
		textP.topMargin=12;
		// Width scales the base size by the display factor. For example, coverWidthExtra 20 and
		// displayScale 2 give (20+80)*2 = 200 px. The cover below uses the same width.
		textP.width = (int)((AppSettings.coverWidthExtra+80)*AppSettings.displayScale);
		textP.height = (int)(35.0F*AppSettings.displayScale);	
		//title
		holder.titleView = new TextView(context);
		// The fixed ids 1 and 2 let the other children refer to the title with
		// RelativeLayout.BELOW.
		holder.titleView.setId(1);
		holder.titleView.setWidth((int)(80.0F*AppSettings.displayScale));
		holder.titleView.setTextColor(AppSettings.titleTextColor);
		holder.titleView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		holder.titleView.setMaxLines(2);
		holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		holder.titleView.setMarqueeRepeatLimit(-1);
		boxLayout.addView(holder.titleView,textP);
		
		//cover
		holder.coverView = new CacheImagwView(context);
		holder.coverView.setId(2);
		RelativeLayout.LayoutParams coverP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		coverP.addRule(RelativeLayout.BELOW ,1);
		coverP.addRule(RelativeLayout.CENTER_HORIZONTAL ,RelativeLayout.TRUE);
		coverP.width = (int)((AppSettings.coverWidthExtra+80)*AppSettings.displayScale);
		coverP.height = (int)((AppSettings.coverHeightExtra+100)*AppSettings.displayScale);
		boxLayout.addView(holder.coverView,coverP);
		holder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
		//progress
		holder.progressView = new TextView(context);
		holder.progressView.setBackgroundResource(R.drawable.r);
		StyleLoader.applyUnreadBackground((View) holder.progressView);
		// Falls back to black text only when StyleLoader reports that it applied no text style.
		if(!StyleLoader.applyTextStyle(holder.progressView)){
			holder.progressView.setTextColor(Color.BLACK);
		}
		RelativeLayout.LayoutParams proP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchored below the title like the cover, with a 20 px top margin, so the progress badge
		// sits over the upper part of the cover.
		proP.addRule(RelativeLayout.BELOW ,1);
		proP.addRule(RelativeLayout.CENTER_HORIZONTAL ,RelativeLayout.TRUE);
		proP.topMargin = 20;
		boxLayout.addView(holder.progressView,proP);
		
		boxLayout.setPadding(0, 0, 0, 18);
		return boxLayout;
	}
	
	private void bindFavItem(int position, BookHis his, BookFavAdapterViewHolder holder, Activity context, boolean reSetText) {
		if (!AppSettings.isFavIcons) {
			if (reSetText) {
				if(his.favItem!=null){
					holder.titleView.setText(his.favItem.name);
				}else{
					holder.titleView.setText(his.path);
				}
				if(his.chapter!=null && !his.chapter.equals("null")){
					holder.infoView.setText(his.date+"    "+his.line+"% "+his.chapter);
				}else{
					holder.infoView.setText(his.date+"    "+his.line+"% ");
				}
				holder.progressView.setText("");
				// The position stored in the tag is how the delete listener knows which row was
				// pressed.
				holder.deleteButton.setTag(Integer.valueOf(position));
				holder.progressView.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new BookFavDeleteClickListener(this));
			}
		} else {
			if (reSetText) {
				if(his.favItem!=null){
					holder.titleView.setText(his.favItem.name);
				}else{
					holder.titleView.setText(his.path);
				}
				holder.progressView.setText(his.line + "%");
				holder.progressView.setVisibility(View.VISIBLE);
			}

			try {
				// fall back to the built-in cover when the book file is missing
				String cover= his.path;
				if(his.favItem==null || his.favItem.path==null || his.favItem.path.length()==0){
					cover = "res"+his.iconId;
				}else if(!BookFileUtil.fileExists(his.favItem.path)){
					cover = "res"+his.iconId;
				}
				loadCover(holder, his, cover, holder.coverView);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * For book entries, icon mode shows the stored index plus one, e.g. index "4" shows 5. If the
	 * index does not parse, the progress text is left as it was on the recycled view.
	 */
	private void bindBookItem(int position, BookHis his, BookFavAdapterViewHolder holder,Activity context, boolean reSetText) {
		if (!AppSettings.isFavIcons) {
			if (reSetText) {
				holder.titleView.setText(his.title);
				holder.infoView.setText(his.date + "    " + his.chapter);
				holder.progressView.setText("");
				holder.progressView.setVisibility(View.VISIBLE);
				holder.deleteButton.setTag(Integer.valueOf(position));
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new BookFavDeleteClickListenerTwo(this));
			}
		} else {
			if (reSetText) {
				holder.titleView.setText(his.title);
				try {
					int bookCount = Integer.parseInt(his.index)+1;
					holder.progressView.setText("" + bookCount);
					holder.progressView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			try {
				// The cover is read from <aaReadPath>/<title>/book.img.
				String path = AppSettings.aaReadPath+ File.separator + his.title+ File.separator+"book.img";
				loadCover(holder,his, path, holder.coverView);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

		}
	}
	
	/**
	 * Special entries keep the progress view INVISIBLE in both modes. In icon mode the date is
	 * written into it but stays hidden.
	 */
	private void bindSpecialItem(int position, BookHis his, BookFavAdapterViewHolder holder,Activity context, boolean reSetText) {
		if (!AppSettings.isFavIcons) {
			if (reSetText) {
				holder.titleView.setText(his.title);
				holder.infoView.setText(his.date);
				holder.progressView.setVisibility(View.INVISIBLE);
				holder.deleteButton.setTag(Integer.valueOf(position));
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new BookFavDeleteClickListenerThree(this));
			}
		} else {
			if (reSetText) {
				holder.titleView.setText(his.title);
				try {
					holder.progressView.setText(his.date);
					holder.progressView.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			try {
				String path = AppSettings.aaReadPath+ File.separator + his.title+ File.separator+"book.img";
				loadCover(holder, his, path, holder.coverView);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	/**
	 * A null his or an active edit mode skips the request, and imageLoaded then keeps its previous
	 * value. Otherwise it holds whatever the loader returns for this request.
	 */
	public void loadCover(BookFavAdapterViewHolder holder, BookHis his, String string, ImageView image) {
		if (his != null) {
			if (!this.editMode) {
				holder.imageLoaded = imageLoader.load(editMode, string, his, image,this);
			}
		}
	}

	public void setBusy(Boolean isEdit) {
		// Redraws only on an actual change, so calling again with the same value costs nothing.
		if (this.editMode != isEdit) {
			this.editMode = isEdit;
			this.notifyDataSetChanged();
		}
	}

	public void setCacheEnabled(boolean functionEnabled) {
		// The flag is passed through unchanged to the loader's setCancelled.
		imageLoader.setCancelled(functionEnabled);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BookHis his = ((BookHis) getItem(position));
		
		boolean hasModeChanged = false;
		BookFavAdapterViewHolder holder =null;
		// A recycled view is reused only if it was built in the mode now set in
		// AppSettings.isFavIcons. The icon cell and the list row have different children, so a
		// mode switch forces a fresh build.
		if (view != null) {
			holder = (BookFavAdapterViewHolder) view.getTag();
			if(holder.iconMode!=AppSettings.isFavIcons){
				hasModeChanged = true;
			}
		}
		if (view == null || hasModeChanged) {
			holder = new BookFavAdapterViewHolder();
			holder.iconMode = AppSettings.isFavIcons;
			if(AppSettings.isFavIcons){
				view = createItemView(holder);
			}else{
				
				// The list layout is inflated without a parent, then each child is found once and
				// cached in the holder so later binds skip findViewById.
				view = this.inflater.inflate(R.layout.ah,null);
				holder.titleView =(TextView) view.findViewById(R.id.dl);
				holder.infoView =(TextView) view.findViewById(R.id.dn);
				holder.progressView =(TextView) view.findViewById(R.id.dm);
				holder.deleteButton =(Button) view.findViewById(R.id.ac);
				
				CommAdapterStyle.applyBackground(view);
				CommAdapterStyle.applyTextColor(holder.titleView);
				CommAdapterStyle.applyTextColor(holder.infoView);
				CommAdapterStyle.applyTextColor(holder.progressView);
				CommAdapterStyle.applyTextColor(holder.deleteButton);
				CommAdapterStyle.applyButtonRemove(holder.deleteButton);
				CommAdapterStyle.applyDivider(view.findViewById(R.id.i));
				
				
				
			}
			// Storing the holder in the tag lets the recycled-view branch above read it back.
			view.setTag(holder);
		} else {
			holder = (BookFavAdapterViewHolder) view.getTag();
		}
		
		if (position == 0 && this.firstItem) {
		}
		this.firstItem = (position == 0);
		// Every call passes true, so text is re-applied on each bind, including for recycled
		// views.
		dispatchBind(position, his, holder, true);
		return view;
	}
	
	private void dispatchBind(int position, BookHis his, BookFavAdapterViewHolder holder, boolean paramBoolean){
		Activity context = (Activity) getContext();
		// Type 0 binds nothing and only marks the image as loaded. Type 1 goes to bindSpecialItem
		// when funId is 3 and to bindBookItem otherwise. Type 2 goes to bindFavItem. Any other
		// type leaves the row showing what it last held.
		switch (his.type) {
		case 0:
			holder.imageLoaded=true;
			break;
		case 1:
			if (3 == his.funId) {
				bindSpecialItem(position, his, holder, context, paramBoolean);
			} else {
				bindBookItem(position, his, holder, context, paramBoolean);
			}
			break;
		case 2:
			bindFavItem(position, his, holder, context, paramBoolean);
			break;
		default:
			break;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views. iconMode records which layout built the row, and getView
	 * compares it with the current setting.
	 */
	static class BookFavAdapterViewHolder {
		boolean iconMode;
		TextView titleView;
		TextView infoView;
		TextView progressView;
		CacheImagwView coverView;
		Button deleteButton;
		boolean imageLoaded;
	}
}
