package com.torberix.readbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.cache.CacheImagwView;
import com.torberix.cache.ImageCacheListener;
import com.torberix.cache.BookCoverLoader;
import com.torberix.cache.ImageSource;
import com.torberix.download.BookFileUtil;
import com.torberix.style.BookListStyle;
import com.torberix.style.StyleLoader;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.List;

/**
 * Rows come in two layouts. Icon mode (AppSettings.isBookIcons) builds rows in code, and flat mode
 * inflates R.layout.aj. ListItem.index decides how a row is filled: 0 plain, 1 book, 2 book in
 * progress.
 */
public class ChapterAdapter extends ArrayAdapter {

	private List items = null;
	private boolean showCover = false;

	private boolean busy = false;
	private boolean firstRowShown = false;
	private BookCoverLoader imageLoader;
	final ImageSource cacheConfig;
	private LayoutInflater inflater;

	public ChapterAdapter(Context context, int textViewResourceId,
			List items, ImageSource cacheConfig) {
		super(context, textViewResourceId, items);

		// 加载配置数据
		BookListStyle.loadConfig(context);

		this.items = items;
		this.cacheConfig = cacheConfig;
		imageLoader = new BookCoverLoader(context, cacheConfig);
		imageLoader.setCache(new ImageCacheListener());
		// The context must be an Activity, or this cast throws.
		inflater = ((Activity) context).getLayoutInflater();
	}

	/**
	 * Builds an icon-mode row. The title and cover get ids 1 and 2 because later views use BELOW
	 * and ALIGN_BOTTOM against those ids; changing an id breaks the layout. Sizes scale with
	 * scaleAa. For example, isFlagBz 0 and scaleAa 1.5 give a width of 120 px and a title height
	 * of 52 (35 × 1.5 = 52.5, truncated).
	 */
	private View buildRowView(final ChapterAdapterViewHolder holder) {
		Context context = this.getContext();
		AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		RelativeLayout rl = new RelativeLayout(context);

		// compute the item size
		int itemWidth = (int) ((AppSettings.coverWidthExtra + 80) * AppSettings.displayScale);
		int itemHeight = (int) (35 * AppSettings.displayScale);

		// Children cannot take focus, so the list row itself still receives item clicks.
		rl.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// -1 is RelativeLayout.TRUE.
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		relParams.topMargin = 12;
		relParams.width = (int) ((AppSettings.coverWidthExtra + 80) * AppSettings.displayScale);
		relParams.height = (int) (35 * AppSettings.displayScale);

		holder.titleView = new TextView(context);

		holder.titleView.setId(1);
		holder.titleView.setWidth((int) (80 * AppSettings.displayScale));
		holder.titleView.setHeight(relParams.height);
		holder.titleView.setTextColor(AppSettings.titleTextColor);
		holder.titleView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM);
		holder.titleView.setMaxLines(2);
		holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee forever.
		holder.titleView.setMarqueeRepeatLimit(-1);
		rl.addView(holder.titleView, relParams);

		holder.coverView = new CacheImagwView(context);
		holder.coverView.setId(2);
		relParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		relParams.addRule(RelativeLayout.BELOW, 1);
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		relParams.width = (int) ((AppSettings.coverWidthExtra + 80) * AppSettings.displayScale);
		// Minimum and maximum are set to the same size and FIT_XY stretches the image, so every
		// cover fills the same fixed box whatever its source size.
		relParams.height = (int) ((AppSettings.coverHeightExtra + 100) * AppSettings.displayScale);
		holder.coverView.setMaxHeight(relParams.height);
		holder.coverView.setMaxWidth(relParams.width);
		holder.coverView.setMinimumHeight(relParams.height);
		holder.coverView.setMinimumWidth(relParams.width);
		rl.addView(holder.coverView, relParams);
		holder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);

		holder.subtitleView = new TextView(context);
		holder.subtitleView.setBackgroundResource(R.drawable.r);
		StyleLoader.applyUnreadBackground(holder.subtitleView);
		if (!com.torberix.style.StyleLoader
				.applyTextStyle(holder.subtitleView)) {
			holder.subtitleView.setTextColor(Color.BLACK);
		}
		relParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relParams.addRule(RelativeLayout.BELOW, 1);
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		relParams.topMargin = 20;
		rl.addView(holder.subtitleView, relParams);
		rl.setPadding(0, 0, 0, 0);

		relParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		relParams.addRule(RelativeLayout.BELOW, 2);
		TextView countView = new TextView(context);
		countView.setWidth((int) (80 * AppSettings.displayScale));
		// 18 is raw pixels and is not multiplied by scaleAa.
		countView.setHeight(18);
		rl.addView(countView, relParams);

		View layout = View.inflate(this.getContext(), R.layout.s,
				null);
		relParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relParams
				.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The menu is overlaid on the bottom edge of the cover. R.layout.s must have a
		// LinearLayout root for the cast below.
		relParams.addRule(RelativeLayout.ALIGN_BOTTOM, holder.coverView
				.getId());
		rl.addView(layout, relParams);

		holder.menuLayout = (LinearLayout) layout;
		// The buttons are found only after the inflated menu has been added to rl.
		holder.button1 = (ImageButton) (rl.findViewById(R.id.cd));
		holder.button2 = (ImageButton) (rl.findViewById(R.id.ce));
		holder.button3 = (ImageButton) (rl.findViewById(R.id.cf));
		holder.button4 = (ImageButton) (rl.findViewById(R.id.cg));

		BookListStyle.applyButtons(holder.button1, holder.button2,
				holder.button3, holder.button4);
		return rl;
	}
	private void bindClickListeners(final int position, ListItem item,
			ChapterAdapterViewHolder viewHolder) {
		// Flat rows have an expand button that toggles the menu and swaps its arrow image. Icon
		// rows have none, so tapping the title toggles the menu instead. In both cases the menu is
		// visible exactly when item.checked is true.
		if (viewHolder.expandButton != null) {
			// Reads viewHolder.item, which getView sets before calling here.
			if (viewHolder.item.checked) {
				viewHolder.menuLayout.setVisibility(View.VISIBLE);
				if (!BookListStyle.applyExpandUpImage(viewHolder.expandButton)) {
					viewHolder.expandButton
							.setImageResource(R.drawable.bs);
				}
			} else {
				viewHolder.menuLayout.setVisibility(View.GONE);
				if (!BookListStyle.applyExpandDownImage(viewHolder.expandButton)) {
					viewHolder.expandButton
							.setImageResource(R.drawable.br);
				}
			}
			viewHolder.expandButton.setOnClickListener(new ToggleButtonListener(this));
		} else {
			if (viewHolder.item.checked) {
				viewHolder.menuLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.menuLayout.setVisibility(View.GONE);
			}
			viewHolder.titleView.setOnClickListener(new ToggleListener(this));
		}

		// The listeners read these tags: the position for buttons 1, 3 and 4, and the title for
		// button 2. Re-tagging on every bind keeps recycled rows pointing at their current item.
		viewHolder.button1.setTag(position);
		viewHolder.button1.setOnClickListener(new ButtonOneListener(this));

		viewHolder.button2.setTag(item.title);
		viewHolder.button2.setOnClickListener(new ButtonTwoListener(this));

		viewHolder.button3.setTag(position);
		viewHolder.button3.setOnClickListener(new ButtonThreeListener(this));

		viewHolder.button4.setTag(position);
		viewHolder.button4.setOnClickListener(new ButtonFourListener(this));

	}

	/**
	 * 显示有封面的章节
	 */
	private void bindPlain(ListItem item,
			ChapterAdapterViewHolder viewHolder, Activity ra) {
		if (AppSettings.isBookIcons) {
			viewHolder.subtitleView.setVisibility(View.INVISIBLE);
			viewHolder.titleView.setText(item.title);
			try {
				// The cover key for plain chapters is "resource" followed by startPage.
				loadImage(viewHolder, item, "resource"
						+ item.startPage,
						viewHolder.coverView);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else {
			viewHolder.titleView.setText(item.title);
			viewHolder.subtitleView.setText(item.tag);
			viewHolder.countView.setVisibility(View.GONE);
			if (showCover) {
				try {
					loadImage(viewHolder, item, "resource"
							+ item.startPage,
							viewHolder.coverView);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			} else {
				viewHolder.coverView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示处理中的文章
	 */
	private void bindWithProgress(ListItem item,
			ChapterAdapterViewHolder viewHolder, Activity ra, boolean first) {
		if (AppSettings.isBookIcons) {
			if (first) {
				viewHolder.subtitleView.setVisibility(View.VISIBLE);
				String key = item.book.name;

				viewHolder.titleView.setText(key);
				// Shows the progress as a percent, e.g. 42 becomes "42%".
				viewHolder.subtitleView.setText(item.book.progress + "%");
			}

			try {
				String key = item.book.path;
				// Falls back to the key "res" + startPage when the book has no cover file on disk;
				// otherwise chapterTitle is the key.
				loadImage(viewHolder, item,
						(item.book == null || item.book.imgPath == null
								|| item.book.imgPath.length() == 0 || !BookFileUtil
								.fileExists(item.book.imgPath)) ? "res"
								+ item.startPage : key, viewHolder.coverView);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else {
			if (first) {
				String key = item.book.name;
				viewHolder.titleView.setText(key);
				viewHolder.subtitleView.setText(item.book.path);
				viewHolder.countView.setText(item.book.progress + "%  "
						+ item.book.date);
				viewHolder.countView.setVisibility(View.VISIBLE);
			}

			if (showCover) {
				try {
					String key = item.book.path;
					loadImage(viewHolder, item,
							(item.book == null || item.book.imgPath == null
									|| item.book.imgPath.length() == 0 || !BookFileUtil
									.fileExists(item.book.imgPath)) ? "res"
									+ item.startPage : key,
							viewHolder.coverView);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			} else {
				viewHolder.coverView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示不带未读数的书本
	 */
	private void bindBook(ListItem item,
			ChapterAdapterViewHolder viewHolder, Activity ra, boolean first) {
		if (AppSettings.isBookIcons) {
			if (first) {
				item.count = 0;
				if (item.count > 0) {
					viewHolder.subtitleView.setVisibility(View.VISIBLE);
					viewHolder.subtitleView.setText("" + item.count);
				} else {
					viewHolder.subtitleView.setVisibility(View.INVISIBLE);
				}
				viewHolder.titleView.setText(item.title);
			}

			try {
				// The cover is read from <aaReadPath>/<title>/book.img.
				loadImage(viewHolder, item, AppSettings.aaReadPath
						+ File.separator + item.title + File.separator
						+ "book.img", viewHolder.coverView);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else {
			if (first) {
				viewHolder.titleView.setText(item.title);
				item.count = 0;
				// 保存时间
				item.coverUrl = BookFileUtil.readBookTime(item.title);
				viewHolder.subtitleView.setVisibility(View.INVISIBLE);
				viewHolder.countView.setVisibility(View.VISIBLE);
				if (item.coverUrl != null && item.coverUrl.length() > 0) {
					viewHolder.countView.setText(AareadApp.getResourceText(
							R.string.s9)
							+ item.coverUrl);
				}

			}
			if (showCover) {
				try {
					loadImage(viewHolder, item, AppSettings.aaReadPath
							+ File.separator + item.title + File.separator
							+ "book.img", viewHolder.coverView);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			} else {
				viewHolder.coverView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示有未看章节的书本列表
	 */
	private void bindBookWithCount(ListItem item,
			ChapterAdapterViewHolder viewHolder, Activity ra, boolean first) {
		if (AppSettings.isBookIcons) {
			if (first) {
				// The unread count is read from disk only on the first bind of a row. It is shown
				// only when above zero.
				item.count = BookFileUtil.readUnreadCount(item.title);
				if (item.count > 0) {
					viewHolder.subtitleView.setVisibility(View.VISIBLE);
					viewHolder.subtitleView.setText("" + item.count);
				} else {
					viewHolder.subtitleView.setVisibility(View.INVISIBLE);
				}
				viewHolder.titleView.setText(item.title);
			}

			try {
				loadImage(viewHolder, item, AppSettings.aaReadPath
						+ File.separator + item.title + File.separator
						+ "book.img", viewHolder.coverView);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else {
			if (first) {
				viewHolder.titleView.setText(item.title);
				item.count = BookFileUtil.readUnreadCount(item.title);
				// 保存时间
				item.coverUrl = BookFileUtil.readBookTime(item.title);
				viewHolder.subtitleView.setText(AareadApp.getResourceText(
						R.string.co)
						+ item.count);
				viewHolder.subtitleView.setVisibility(View.VISIBLE);
				viewHolder.countView.setVisibility(View.VISIBLE);
				if (item.coverUrl != null && item.coverUrl.length() > 0) {
					viewHolder.countView.setText(AareadApp.getResourceText(
							R.string.s9)
							+ item.coverUrl);
				}

			}
			if (showCover) {
				try {
					loadImage(viewHolder, item, AppSettings.aaReadPath
							+ File.separator + item.title + File.separator
							+ "book.img", viewHolder.coverView);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			} else {
				viewHolder.coverView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns null instead of throwing for an out-of-range position or an element that is not a
	 * ListItem. getView and bindItem skip null items.
	 */
	public ListItem getItemAt(int pos) {
		ListItem row = null;
		try {
			row = (ListItem) items.get(pos);
		} catch (Exception e) {
		}
		return row;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Marks the item at selection with isCheck and unchecks all others
	 */
	public void setChecked(int selection, boolean isCheck) {
		// If selection is not a valid position (indexOf returns -1 for a missing item), every item
		// is unchecked.
		for (int i = 0; i < items.size(); i++) {
			if (i == selection) {

				((ListItem) items.get(i)).checked = isCheck;
			} else {

				((ListItem) items.get(i)).checked = false;

			}
		}
		notifyDataSetChanged();
	}

	public void loadImage(ChapterAdapterViewHolder viewHolder,
			ListItem ri, String url, ImageView img) {
		// No image load starts while busy. setBusy redraws the list when the flag changes, so
		// covers are requested once busy clears.
		if (ri != null && !busy) {

			viewHolder.loadTask = imageLoader.load(busy, url, ri, img,this);
		}
	}

	/**
	 * dynamically bind item to different layout
	 */
	public void bindItem(ListItem ri,
			ChapterAdapterViewHolder viewHolder, boolean first) {
		if (ri == null || viewHolder == null) {
			return;
		}
		Activity ra = (Activity) getContext();
		// Items with any index other than 0, 1 or 2 are left unbound.
		switch (ri.index) {
		case 0:
			bindPlain(ri, viewHolder, ra);
			break;
		case 1:
			if (4 == ri.endPage) { // 不显示未读数
				bindBook(ri, viewHolder, ra, first);
			} else {
				bindBookWithCount(ri, viewHolder, ra, first);
			}
			break;

		case 2:
			bindWithProgress(ri, viewHolder, ra, first);
			break;
		}

	}

	public void setItemSelected(ListItem ri, boolean ischeck) {
		int pos = items.indexOf(ri);
		setChecked(pos, ischeck);
	}

	public void setScrolling(Boolean isBusy) {
		// Redraws only when the value actually changes.
		if (busy != isBusy.booleanValue()) {
			busy = isBusy.booleanValue();
			notifyDataSetChanged();
		}
	}

	public void setShowCover(boolean showIcon) {
		this.showCover = showIcon;
	}

	public void clearImageCache() {
		imageLoader.stop();
	}

	public void setCacheEnabled(boolean cache) {
		imageLoader.setCancelled(cache);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay stable when the list changes.
		return position;
	}

	/**
	 * 目录列表的每一个item样式的设定
	 * 
	 * @param position
	 *            列表中item的位置
	 * @param convertView
	 *            当前item对应的view
	 * @param parent
	 *            父view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity ra = (Activity) getContext();
		View rowView = null;
		ListItem ri = getItemAt(position);// 根据位置获取对应的ListItem实例

		ChapterAdapterViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ChapterAdapterViewHolder) convertView.getTag();
			// 如果视图模式发生了变化
			if (viewHolder.bookMode != AppSettings.isBookIcons) {
				// A holder built for the other mode has different views, so a new row is built
				// instead of reusing this one.
				viewHolder = null;
			}
		}
		if (convertView == null || viewHolder == null) {

			viewHolder = new ChapterAdapterViewHolder(this);

			viewHolder.bookMode = AppSettings.isBookIcons;

			if (AppSettings.isBookIcons) { // 图标模式
				rowView = buildRowView(viewHolder);

			} else { // 扁平模式
				rowView = this.inflater.inflate(R.layout.aj, null);
				viewHolder.titleView = (TextView) rowView
						.findViewById(R.id.dl);
				viewHolder.subtitleView = (TextView) rowView
						.findViewById(R.id.dn);
				viewHolder.countView = (TextView) rowView
						.findViewById(R.id.dx);
				viewHolder.coverView = (CacheImagwView) rowView
						.findViewById(R.id.az);

				viewHolder.expandButton = (ImageButton) rowView
						.findViewById(R.id.dw);
				viewHolder.menuLayout = (LinearLayout) rowView
						.findViewById(R.id.cc);
				viewHolder.button1 = (ImageButton) rowView
						.findViewById(R.id.cd);
				viewHolder.button2 = (ImageButton) rowView
						.findViewById(R.id.ce);
				viewHolder.button3 = (ImageButton) rowView
						.findViewById(R.id.cf);
				viewHolder.button4 = (ImageButton) rowView
						.findViewById(R.id.cg);

				BookListStyle.applyStyle(getContext(), rowView,
						viewHolder.titleView, viewHolder.subtitleView,
						viewHolder.countView, viewHolder.button1,
						viewHolder.button2, viewHolder.button3,
						viewHolder.button4);

			}

			rowView.setTag(viewHolder);
		} else {
			rowView = convertView;
		}

		if (position == 0 && firstRowShown) {

		} // end if position=0

		if (position == 0) {
			firstRowShown = true;
		} else {
			firstRowShown = false;
		}

		if (ri != null) {
			// Must be set before bindClickListeners, which reads item.checked.
			viewHolder.item = ri;
			if (viewHolder.expandButton != null) {
				// Puts the holder on the toggle view so its listener can reach this row's item.
				viewHolder.expandButton.setTag(viewHolder);
				bindClickListeners(position, ri, viewHolder);
			} else {
				viewHolder.titleView.setTag(viewHolder);
				bindClickListeners(position, ri, viewHolder);
			}

            // first is always true here, so texts and counts are refreshed on every getView.
            bindItem(ri, viewHolder, true);
		}

		return rowView;
	}

	static class ChapterAdapterViewHolder {
		boolean bookMode;
		TextView titleView;
		TextView subtitleView;
		TextView countView;
		CacheImagwView coverView;
		ImageButton expandButton;
		ImageButton button1;
		ImageButton button2;
		ImageButton button3;
		ImageButton button4;
		LinearLayout menuLayout;
		ListItem item;
		boolean loadTask;

		ChapterAdapterViewHolder(ChapterAdapter adapter) {
		}
	}
}
