package com.torberix.his;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberix.cache.BookCoverLoader;
import com.torberix.cache.CacheImagwView;
import com.torberix.cache.ImageCacheListener;
import com.torberix.cache.ImageSource;
import com.torberix.download.BookFileUtil;
import com.torberix.style.BookListStyle;
import com.torberix.style.StyleLoader;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;
import java.util.List;

/**
 * Shows BookHis entries either as a list row inflated from a layout or, when
 * AppSettings.isHisIcons is set, as a cover tile built in code. Each view carries a
 * BookHisAdapterViewHolder as its tag.
 */
public class BookHisAdapter extends ArrayAdapter {
	private List items;
	private LayoutInflater inflater;
	private boolean selectMode = false;
	private boolean showCover = false;
	private boolean ready = true;
	private BookCoverLoader imageLoader;
	private boolean firstItemShown = false;
	final ImageSource cacheSource;

	public BookHisAdapter(Context context, int textViewResourceId, List objects,
			ImageSource source) {
		// The context must be an Activity: it is cast here for the inflater and again in
		// dispatchBind.
		super(context, textViewResourceId, objects);
		BookListStyle.loadConfig(context);
		this.items = objects;
		this.cacheSource = source;
		imageLoader = new BookCoverLoader(context, source);
		imageLoader.setCache(new ImageCacheListener());
		this.inflater = ((Activity) context).getLayoutInflater();
	}

	/**
	 * Builds the icon-mode tile. It has no infoView and no toggleButton, so the binders touch
	 * infoView only in list mode, and bindActions uses the title as the toggle target.
	 */
	private View buildItemView(BookHisAdapterViewHolder viewHolder) {
		Context context = getContext();
		RelativeLayout layout = new RelativeLayout(context);
		layout.setDescendantFocusability(RelativeLayout.FOCUS_BLOCK_DESCENDANTS);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// RelativeLayout treats any non-zero subject as true, so -1 just switches the rule on.
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		titleParams.topMargin = 12;
		// Sizes scale with AppSettings.scale. For example, coverWidthExtra 20 and scale 1.5 give
		// (20 + 80) * 1.5 = 150 px.
		titleParams.width = (int) ((AppSettings.coverWidthExtra + 80) * AppSettings.displayScale);
		titleParams.height = (int) (35.0F * AppSettings.displayScale);

		viewHolder.titleView = new TextView(context);
		// Ids 1 and 2 are referenced by the BELOW and ALIGN_BOTTOM rules below, so they must stay
		// unique within this tile.
		viewHolder.titleView.setId(1);
		viewHolder.titleView.setWidth((int) (80.0F * AppSettings.displayScale));
		viewHolder.titleView.setMaxLines(2);
		viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A limit of -1 repeats the marquee indefinitely.
		viewHolder.titleView.setMarqueeRepeatLimit(-1);
		viewHolder.titleView.setTextColor(AppSettings.titleTextColor);
		viewHolder.titleView.setGravity(Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL);

		layout.addView(viewHolder.titleView, titleParams);

		viewHolder.coverView = new CacheImagwView(context);
		viewHolder.coverView.setId(2);
		RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		coverParams.addRule(RelativeLayout.BELOW, 1);
		coverParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		coverParams.width = (int) ((AppSettings.coverWidthExtra + 80) * AppSettings.displayScale);
		coverParams.height = (int) ((AppSettings.coverHeightExtra + 100) * AppSettings.displayScale);

		layout.addView(viewHolder.coverView, coverParams);
		viewHolder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);

		viewHolder.statusView = new TextView(context);
		viewHolder.statusView.setBackgroundResource(R.drawable.r);
		StyleLoader.applyUnreadBackground(viewHolder.statusView);
		// Falls back to black text when the style applied no text colour.
		if (!StyleLoader.applyTextStyle(viewHolder.statusView)) {
			viewHolder.statusView.setTextColor(Color.BLACK);
		}

		RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Placed below the title just like the cover, so it overlays the top of the cover.
		statusParams.addRule(RelativeLayout.BELOW, 1);
		statusParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		statusParams.topMargin = 20;

		layout.addView(viewHolder.statusView, statusParams);
		LinearLayout actionLayout = (LinearLayout) inflater.inflate(
				R.layout.s, null);
		RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		actionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Lays the action buttons over the bottom edge of the cover.
		actionParams.addRule(RelativeLayout.ALIGN_BOTTOM,
				viewHolder.coverView.getId());
		actionLayout.setLayoutParams(actionParams);
		layout.addView(actionLayout, actionParams);
		layout.setPadding(0, 0, 0, 18);

		viewHolder.actionLayout = actionLayout;
		// These ids live in the inflated action layout, so the lookup only works after addView.
		viewHolder.coverButton = (ImageButton) layout.findViewById(R.id.cd);
		viewHolder.openButton = (ImageButton) layout.findViewById(R.id.ce);
		viewHolder.removeButton = (ImageButton) layout.findViewById(R.id.cf);
		viewHolder.moreButton = (ImageButton) layout.findViewById(R.id.cg);

		BookListStyle.applyButtons(viewHolder.coverButton,
				viewHolder.openButton, viewHolder.removeButton,
				viewHolder.moreButton);

		return layout;
	}

	/**
	 * Wires the per-row buttons. Their tags hold the row position so the shared listener classes
	 * know which row was clicked. The open button carries the title instead.
	 */
	private void bindActions(int pos, BookHis item,
			BookHisAdapterViewHolder viewHolder) {
		// Only list rows have a toggle button; icon tiles toggle through the title view.
		if (viewHolder.toggleButton != null) {
			// Only the selected entry shows its action bar, and setItemSelected keeps at most one
			// entry selected.
			if (viewHolder.his.checked) {
				viewHolder.actionLayout.setVisibility(View.VISIBLE);
				if (!BookListStyle.applyExpandUpImage(viewHolder.toggleButton)) {
					viewHolder.toggleButton.setImageResource(R.drawable.bs);
				}

			} else {
				viewHolder.actionLayout.setVisibility(View.GONE);
				if (!BookListStyle
						.applyExpandDownImage(viewHolder.toggleButton)) {
					viewHolder.toggleButton.setImageResource(R.drawable.br);
				}
			}

			viewHolder.toggleButton.setOnClickListener(new ImageToggleListener(
					this));
		} else {
			if (viewHolder.his.checked) {
				viewHolder.actionLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.actionLayout.setVisibility(View.GONE);
			}
			viewHolder.titleView.setOnClickListener(new ToggleListener(this));
		}

		viewHolder.coverButton.setTag(pos);
		viewHolder.coverButton.setOnClickListener(new BookHisCoverClickListener(
				this));

		viewHolder.openButton.setTag(item.title);
		viewHolder.openButton.setOnClickListener(new BookHisOpenClickListener(
				this));

		viewHolder.removeButton.setTag(pos);
		viewHolder.removeButton.setOnClickListener(new BookHisRemoveClickListener(
				this));

		viewHolder.moreButton.setTag(pos);
		viewHolder.moreButton.setOnClickListener(new BookHisMoreClickListener(
				this));
	}

	/**
	 * Binds type 0 entries. The cover cache key is "resource" plus resourceId, e.g. "resource7".
	 */
	private void bindPlainItem(int pos, BookHis item,
			BookHisAdapterViewHolder viewHolder, Activity act) {
		String title = item.title;

		if (!AppSettings.isHisIcons) {
			viewHolder.titleView.setText(title);
			viewHolder.infoView.setText(item.description);
			viewHolder.statusView.setVisibility(View.INVISIBLE);

			if (showCover) {
				try {
					loadCover(viewHolder, item, "resource" + item.iconId,
							viewHolder.coverView);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			} else {
				viewHolder.coverView.setVisibility(View.GONE);
			}

		} else {
			viewHolder.titleView.setText(title);
			viewHolder.statusView.setVisibility(View.INVISIBLE);
			try {
				loadCover(viewHolder, item, "resource" + item.iconId,
						viewHolder.coverView);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Binds type 2 entries from item.favItem. With reloadText false, only the cover is refreshed.
	 */
	private void bindDownloadItem(int pos, BookHis item,
			BookHisAdapterViewHolder viewHolder, Activity act,
			boolean reloadText) {
		String title = item.favItem.name;

		if (!AppSettings.isHisIcons) {
			if (reloadText) {
				viewHolder.titleView.setText(title);
				viewHolder.infoView.setText(item.favItem.progress + "%  "
						+ item.favItem.date);
				viewHolder.statusView.setText(item.favItem.path);
				viewHolder.statusView.setVisibility(View.VISIBLE);
			}
			if (showCover) {
				try {
					// The cover is keyed by the record path only when its image file exists.
					// Otherwise the key is "res" plus resourceId, a prefix distinct from the
					// "resource" keys of type 0 entries.
					String cacheId = item.favItem.path;
					if (item.favItem == null || item.favItem.imgPath == null
							|| item.favItem.imgPath.length() == 0
							|| !BookFileUtil.fileExists(item.favItem.imgPath)) {
						cacheId = "res" + item.iconId;
					}
					loadCover(viewHolder, item, cacheId, viewHolder.coverView);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			} else {
				viewHolder.coverView.setVisibility(View.GONE);
			}
		} else {
			if (reloadText) {
				viewHolder.titleView.setText(title);
				viewHolder.statusView.setText(item.favItem.progress + "%");
				viewHolder.statusView.setVisibility(View.VISIBLE);
			}

			try {
				// Same key choice as in the list branch above.
				String cacheId = item.favItem.path;
				if (item.favItem == null || item.favItem.imgPath == null
						|| item.favItem.imgPath.length() == 0
						|| !BookFileUtil.fileExists(item.favItem.imgPath)) {
					cacheId = "res" + item.iconId;

				}

				loadCover(viewHolder, item, cacheId, viewHolder.coverView);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Binds type 1 entries. Entries with funId 3 show no unread count. All others re-read the
	 * count from disk on every text reload and store it on the item.
	 */
	private void bindChapterItem(int pos, BookHis item,
			BookHisAdapterViewHolder viewHolder, Activity act,
			boolean reloadText) {

		if (!AppSettings.isHisIcons) {
			if (reloadText) {
				viewHolder.titleView.setText(item.title);
				if (item.funId == 3) {
					viewHolder.infoView.setText(item.date);
					viewHolder.statusView.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.infoView.setText(item.date + "    " + item.chapter);

					viewHolder.statusView.setVisibility(View.VISIBLE);
					item.unreadCount = BookFileUtil.readUnreadCount(item.title);
					viewHolder.statusView.setText("未读章节：" + item.unreadCount);
				}
			}

			if (showCover) {
				try {
					// The cover key is the book.img file inside the book's folder under
					// aaReadPath.
					String coverPath = AppSettings.aaReadPath + File.separator + item.title + File.separator + "book.img";

					loadCover(viewHolder, item, coverPath, viewHolder.coverView);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			} else {
				viewHolder.coverView.setVisibility(View.GONE);
			}

		} else {

			if (reloadText) {
				viewHolder.titleView.setText(item.title);
				viewHolder.statusView.setVisibility(View.VISIBLE);
				item.unreadCount = BookFileUtil.readUnreadCount(item.title);
				// Icon tiles show the bare count and hide the badge when the count is zero or
				// less.
				if (item.unreadCount > 0) {
					viewHolder.statusView.setVisibility(View.VISIBLE);
					viewHolder.statusView.setText("" + item.unreadCount);
				} else {
					viewHolder.statusView.setVisibility(View.INVISIBLE);
				}
			}

			try {
				String coverPath = AppSettings.aaReadPath + File.separator + item.title + File.separator + "book.img";

				loadCover(viewHolder, item, coverPath, viewHolder.coverView);

			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	/**
	 * Routes on item.type. Any value other than 0, 1 or 2 binds nothing, and the view keeps its
	 * previous content.
	 */
	public void dispatchBind(int pos, BookHis item,
                            BookHisAdapterViewHolder viewHolder, boolean reloadText) {
		Activity act = (Activity) getContext();
		switch (item.type) {
		case 0:
			this.bindPlainItem(pos, item, viewHolder, act);
			break;
		case 1:
			this.bindChapterItem(pos, item, viewHolder, act, reloadText);
			break;
		case 2:
			this.bindDownloadItem(pos, item, viewHolder, act, reloadText);
			break;

		}
	}

	/**
	 * Single selection: every other entry is cleared. A pos outside the list, such as -1, clears
	 * all of them.
	 */
	public void setChecked(int pos, boolean selected) {
		int index = 0;
		for (index = 0; index < items.size(); index++) {
			if (index == pos) {
				((BookHis) items.get(index)).checked = selected;
			} else {
				((BookHis) items.get(index)).checked = false;
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * An item not in the list gives indexOf -1, so this call just clears every selection.
	 */
	public void setHistorySelected(BookHis item, boolean selected) {
		setChecked(items.indexOf(item), selected);
	}

	/**
	 * In select mode no cover is requested, and viewHolder.cacheTask keeps its previous value.
	 */
	public void loadCover(BookHisAdapterViewHolder viewHolder, BookHis item,
			String cacheId, ImageView imageView) {
		if (item == null) {
			return;
		}

		if (!selectMode) {
			viewHolder.cacheTask = imageLoader.load(selectMode, cacheId, item,
					imageView, this);
		}
	}

	/**
	 * Refreshes only when the mode actually changes.
	 */
	public void setScrolling(Boolean selected) {
		if (selectMode != selected) {
			selectMode = selected;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Triggers no refresh; the new setting applies at the next getView.
	 */
	public void showImages(boolean show) {
		showCover = show;
	}

	public void clean() {
		imageLoader.stop();
	}

	public void enableCache(boolean val) {
		imageLoader.setCancelled(val);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BookHis item = (BookHis) getItem(position);
		BookHisAdapterViewHolder viewHolder = null;
		View v = convertView;

		// a recycled view built for the other display mode cannot be reused
		if (v != null) {
			viewHolder = (BookHisAdapterViewHolder) v.getTag();
			if (viewHolder.iconMode != AppSettings.isHisIcons) {
				viewHolder = null;
			}
		}

		// A new holder records the current display mode, so later recycling can detect a mode
		// switch.
		if (v == null || viewHolder == null) {
			viewHolder = new BookHisAdapterViewHolder(this);
			viewHolder.iconMode = AppSettings.isHisIcons;
			if (!AppSettings.isHisIcons) {
				v = inflater.inflate(R.layout.aj, null);
				viewHolder.titleView = (TextView) v.findViewById(R.id.dl);
				viewHolder.statusView = (TextView) v.findViewById(R.id.dn);
				viewHolder.infoView = (TextView) v.findViewById(R.id.dx);
				viewHolder.coverView = (CacheImagwView) v
						.findViewById(R.id.az);
				viewHolder.toggleButton = (ImageButton) v
						.findViewById(R.id.dw);
				viewHolder.actionLayout = (LinearLayout) v
						.findViewById(R.id.cc);

				viewHolder.coverButton = (ImageButton) v
						.findViewById(R.id.cd);
				viewHolder.openButton = (ImageButton) v
						.findViewById(R.id.ce);
				viewHolder.removeButton = (ImageButton) v
						.findViewById(R.id.cf);
				viewHolder.moreButton = (ImageButton) v
						.findViewById(R.id.cg);
				BookListStyle.applyStyle(getContext(), v, viewHolder.titleView,
						viewHolder.statusView, viewHolder.infoView,
						viewHolder.coverButton, viewHolder.openButton,
						viewHolder.removeButton, viewHolder.moreButton);
			} else {
				v = buildItemView(viewHolder);
			}
			v.setTag(viewHolder);
		}

		viewHolder.his = item;

		if (position == 0 && firstItemShown) {
		}

		if (position == 0) {
			firstItemShown = true;
		} else {
			firstItemShown = false;
		}

		// Both branches tag the toggle target with the holder, so its listener can find the row's
		// entry.
		if (viewHolder.toggleButton != null) {
			viewHolder.toggleButton.setTag(viewHolder);
			bindActions(position, item, viewHolder);
		} else {
			viewHolder.titleView.setTag(viewHolder);
			bindActions(position, item, viewHolder);
		}

		// getView always reloads text; a caller passing false refreshes covers only.
		this.dispatchBind(position, item, viewHolder, true);

		return v;
	}

	static class BookHisAdapterViewHolder {
		boolean iconMode;
		TextView titleView;
		TextView statusView;
		TextView infoView;
		CacheImagwView coverView;
		ImageButton toggleButton;
		ImageButton coverButton;
		ImageButton openButton;
		ImageButton removeButton;
		ImageButton moreButton;
		LinearLayout actionLayout;
		BookHis his;
		boolean cacheTask;

		BookHisAdapterViewHolder(BookHisAdapter adapter) {
		}
	}
}
