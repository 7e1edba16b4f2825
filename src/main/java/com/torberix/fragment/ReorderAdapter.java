/*
 * List adapter over the category entries of a FavoriteStore. Each row shows a name, a count text,
 * delete and move buttons, and a check box marking the current entry. Row positions are stored as
 * button tags so the click listeners know which entry to act on. The constructor also creates a
 * PickerDialog on the same activity, themed by isFullShown.
 */
package com.torberix.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torberix.style.CommAdapterStyle;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

public class ReorderAdapter extends BaseAdapter {

	Activity activity;
	FavoriteStore source;

	PickerDialog dialog;
	
	boolean editable = false;

	/**
	 * Entries are fetched from the store on every call, so once the adapter is notified the rows
	 * follow the store's order after a move or delete.
	 */
	public JsonObject getEntry (int position) {
		return source.getAssort(position);
	}

	public ReorderAdapter (Context context, FavoriteStore source, boolean editable) {

		CommAdapterStyle.load(context);


		// The context must be an Activity, because its layout inflater and the delete confirmation
		// dialog use it as one.
		this.activity = (Activity) context;
		this.source = source;

		this.dialog = new PickerDialog(activity, AppSettings.isFullShown ? R.style.h : R.style.g);

		this.editable = editable;
	}

	public void setEditable (boolean editable) {
		this.editable = editable;
	}

	@Override
	public int getCount () {

		return source.getAssortCount();
	}

	@Override
	public Object getItem (int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId (int position) {

		return position;
	}

	@Override
	public View getView (final int position, View convertView, ViewGroup parent) {

		View view;
		ViewHolder holder;

		JsonObject entry = getEntry(position);

		// Rows are inflated and styled only once. Recycled rows reuse the holder kept in their tag
		// and only have their data and listeners rebound.
		if (convertView == null) {
			view = activity.getLayoutInflater().inflate(R.layout.b, null);

			holder = new ViewHolder();

			holder.titleView = (TextView) view.findViewById(R.id.k);
			holder.subtitleView = (TextView) view.findViewById(R.id.l);
			holder.deleteButton = (Button) view.findViewById(R.id.m);
			holder.moveButton = (Button) view.findViewById(R.id.n);
			holder.checkBox = (CheckBox) view.findViewById(R.id.j);

			CommAdapterStyle.applyBackground(view);

			CommAdapterStyle.applyTextColor(holder.titleView);
			CommAdapterStyle.applyTextColor(holder.subtitleView);

			CommAdapterStyle.applyTextColor(holder.checkBox);

			CommAdapterStyle.applyButtonRemove(holder.deleteButton);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.titleView.setText(source.getAssortName(entry));

		holder.subtitleView.setText(source.countBooksText(entry));

		// Tags are rewritten on every bind because a recycled row may now show a different
		// position, and the listeners read the position from the tag at click time.
		holder.deleteButton.setTag(Integer.valueOf(position));
		holder.deleteButton.setOnClickListener(new DeleteConfirmListener2(this));

		holder.moveButton.setTag(Integer.valueOf(position));
		holder.moveButton.setOnClickListener(new MoveItemListener(this));

		// the first entry can be neither deleted nor moved
		if (position > 0) {
			holder.moveButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.moveButton.setVisibility(View.INVISIBLE);
			holder.deleteButton.setVisibility(View.INVISIBLE);
		}

		// Only the row at the store's current index shows a ticked box. Every other row unticks
		// and hides its box, so a recycled row does not carry over an old tick.
		if (position == source.getCurrentIndex() ) {
			holder.checkBox.setChecked(true);
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setChecked(false);
			holder.checkBox.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	static class ViewHolder {
		TextView titleView;
		TextView subtitleView;
		Button deleteButton;
		Button moveButton;
		CheckBox checkBox;
	}
}
