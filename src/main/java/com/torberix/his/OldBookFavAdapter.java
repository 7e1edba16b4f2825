/*
 * Shows history entries as rows with a title, an info line, an empty extra line and a delete
 * button. The delete button stores its row position in its tag and gets an
 * OldBookFavDeleteClickListener bound to this adapter. items is the same list the adapter
 * displays, so changes to it show after a refresh.
 */
package com.torberix.his;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torberix.lbook.FavDatabase;
import com.torberix.lbook.FavItem;
import com.torberix.style.CommAdapterStyle;
import com.aareades.R;

import java.util.List;

public class OldBookFavAdapter extends ArrayAdapter {
	List items;

	private FavDatabase bookStore;

	public OldBookFavAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		// In the code shown, the database is read only by findBookName, to show a stored name in
		// place of a file path.
		bookStore = new FavDatabase(context);
		CommAdapterStyle.load(context);
	}

	/**
	 * Returns the stored name only when the path is in the database and the file's base name
	 * differs from that name. For /books/story.txt stored as "My Story" it returns "My Story";
	 * stored as "story", or not stored, it returns the full path.
	 */
	private String findBookName(String path) {
		FavItem item = bookStore.findByPath(path);
		if (item != null) {
			String name = path.substring(path.lastIndexOf("/") + 1);
			int dot = name.lastIndexOf(".");
			String baseName = dot >= 0 ? name.substring(0, dot) : name;
			if (!baseName.equals(item.name)) {
				path = item.name;
			}
		}

		return path;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Activity act = (Activity) getContext();

		BookHis item = (BookHis) getItem(position);
		View v = convertView;
		OldBookFavViewHolder favViewHolder;
		// Lookups and styling run only when a row is inflated, and recycled rows reuse the holder
		// kept in the view's tag.
		if (v == null) {
			LayoutInflater i = act.getLayoutInflater();
			v = i.inflate(R.layout.ah, null);
			favViewHolder = new OldBookFavViewHolder();
			favViewHolder.titleView = (TextView) v.findViewById(R.id.dl);
			favViewHolder.infoView = (TextView) v.findViewById(R.id.dn);
			favViewHolder.extraView = (TextView) v.findViewById(R.id.dm);
			favViewHolder.deleteButton = (Button) v.findViewById(R.id.ac);
			CommAdapterStyle.applyBackground(v);
			CommAdapterStyle.applyTextColor(favViewHolder.titleView);
			CommAdapterStyle.applyTextColor(favViewHolder.infoView);
			CommAdapterStyle.applyTextColor(favViewHolder.extraView);
			CommAdapterStyle.applyTextColor(favViewHolder.deleteButton);
			CommAdapterStyle.applyButtonRemove(favViewHolder.deleteButton);
			CommAdapterStyle.applyDivider(v.findViewById(R.id.i));
			v.setTag(favViewHolder);

		} else {
			favViewHolder = (OldBookFavViewHolder) v.getTag();
		}

		// Type 2 entries show a name derived from the path and the reading percentage held in
		// line. A chapter that is null or the text "null" is left off.
		if (item.type == 2) {
			favViewHolder.titleView.setText(findBookName(item.path));
			if (item.chapter != null && !item.chapter.equals("null")) {
				favViewHolder.infoView.setText(item.date + "    " + item.line + "% "
						+ item.chapter);
			} else {
				favViewHolder.infoView.setText(item.date + "    " + item.line + "% ");
			}
		} else {

			favViewHolder.titleView.setText(item.title);
			favViewHolder.infoView.setText(item.date + "    "
					+ item.chapter);
		}
		// Cleared every time because a recycled row may still show text from another entry.
		favViewHolder.extraView.setText("");
		favViewHolder.deleteButton.setTag(position);
		favViewHolder.deleteButton
				.setOnClickListener(new OldBookFavDeleteClickListener(this));
		return v;
	}

	static class OldBookFavViewHolder {
		TextView titleView;
		TextView infoView;
		TextView extraView;
		Button deleteButton;
	}
}
