/*
 * Adapts a list of TopList groups to an ExpandableListView. Each group row shows the group name
 * and an expanded or collapsed arrow. Each group has a single child row: a four-column grid whose
 * buttons come from a TopInfoChildAdapter built over that group's TopInfo entries. The context
 * must be an Activity, since child views are built through it.
 */
package com.torberix.toplist;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberix.style.TopAdapterStyle;
import com.torberix.style.TopChildStyle;
import com.aareades.R;

import java.util.ArrayList;

public class TopInfoAdapter extends BaseExpandableListAdapter {
	private Context context;

	private ArrayList lists;

	public TopInfoAdapter(Context context, ArrayList lists) {
		this.context = context;
		this.lists = lists;
		// Both style configs are loaded here, before any view is created, because the view methods
		// apply them.
		TopAdapterStyle.loadConfig(context);
		TopChildStyle.loadConfig(context);
	}

	@Override
	public TopInfo getChild(int groupPosition, int childPosition) {
		TopList toplist = getGroup(groupPosition);
		// Returns the TopInfo at childPosition inside the group. Since the only child position is
		// 0, this is the group's first entry.
		return toplist.getTop(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);

		TopInfoViewHolder holder;

		TopInfoChildAdapter expchildadapter;

		// Only a freshly inflated child row gets a holder and the child style. Recycled rows reuse
		// the holder stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.br, null);

			holder = new TopInfoViewHolder(this);

			holder.gridView = (MyGridView) convertView
					.findViewById(R.id.hl);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);

			TopChildStyle.applyStyle(context, convertView, null);
			convertView.setTag(holder);
		} else {
			holder = (TopInfoViewHolder) convertView.getTag();
		}

		// A new grid adapter is built on every call, so the grid always shows the current group's
		// entries, site name and site index, even on a recycled row.
		expchildadapter = new TopInfoChildAdapter(context, R.layout.x,
				this.getGroup(groupPosition).getToplists());

		expchildadapter.setSitename(getGroup(groupPosition).getName());
		expchildadapter.setSiteindex(getGroup(groupPosition).getSiteindex());
		holder.gridView.setNumColumns(4);
		holder.gridView.setAdapter(expchildadapter);
		holder.gridView.postInvalidate();
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Exactly one child per group: the grid holds all of that group's entries.
		return 1;
	}

	@Override
	public TopList getGroup(int groupPosition) {
		return (TopList) lists.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return lists.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// The group row is inflated anew each time and convertView is not reused.
		View layout = LayoutInflater.from(context)
				.inflate(R.layout.bs, null);

		TextView title = (TextView) layout.findViewById(R.id.hn);

		title.setText((getGroup(groupPosition)).getName());
		ImageView imgview = (ImageView) layout.findViewById(R.id.ho);
		TopAdapterStyle.applyStyle(context, layout, title);
		if (isExpanded) {
			imgview.setImageResource(R.drawable.c4);
		} else {
			imgview.setImageResource(R.drawable.c3);
		}
		return layout;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions themselves: group and child ids come straight from groupPosition
		// and childPosition.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
