/*
 * Lists ReplaceRule items, showing each rule's name, expression and replacement separated by tabs,
 * with a checkbox and two buttons. The left button deletes through RemoveClickListener and the
 * right one opens RuleEditDialog through ItemClickListener. Both paths end with
 * notifyDataSetChanged and the MatchControlCallback, the second one through DismissListener when
 * the dialog closes. The row position is passed to the listeners as the buttons' tag.
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.style.CommAdapterStyle;

import java.util.List;

//! 替换规则列表适配器
public class ImageListAdapter extends ArrayAdapter {

  List items;
  MatchControlCallback listener;
  private String label;
  private Activity activity;
  private boolean showCheckBox = true;

  public ImageListAdapter(Context ctx, int id, List list, MatchControlCallback cb) {
    super(ctx, id, list);
    this.items = list;
    this.listener = cb;
    // The context must be an Activity, because the cast fails otherwise.
    this.activity = (Activity) ctx;
    CommAdapterStyle.load(ctx);
  }

  // 显示规则编辑对话框
  final void showActionDialog(int pos, View anchor) {
    RuleEditDialog dlg = new RuleEditDialog(this.activity, AppSettings.isFullShown ? R.style.h : R.style.g);
    ReplaceRule rule = (ReplaceRule) this.items.get(pos);
    dlg.showRule(rule, this.label);
    // The listener refreshes the list and notifies the callback when the dialog is dismissed.
    dlg.setOnDismissListener(new DismissListener(this));
  }

  public void setLabel(String lbl) { this.label = lbl; }

  public void setShowCheckBox(boolean show) { this.showCheckBox = show; }

  //! Adapter.getView 实现：每条规则显示名称、表达式和替换内容
  @Override
  public View getView(int pos, View convertView, ViewGroup parent) {
    Activity act = (Activity) this.getContext();
    ReplaceRule rule = (ReplaceRule) this.getItem(pos);
    View itemView = convertView;
    ItemViewHolder vh;

    // Styling is applied only when a row is inflated; recycled rows keep it and reuse the holder
    // saved in the tag.
    if (itemView == null) {
      LayoutInflater inflater = act.getLayoutInflater();
      itemView = (View) inflater.inflate(R.layout.ar, null);
      vh = new ItemViewHolder();
      vh.title = (TextView) itemView.findViewById(R.id.dl);
      vh.leftButton = (Button) itemView.findViewById(R.id.ev);
      vh.checkBox = (CheckBox) itemView.findViewById(R.id.x);
      vh.rightButton = (Button) itemView.findViewById(R.id.eu);
      itemView.setTag(vh);
      CommAdapterStyle.applyBackground(itemView);
      CommAdapterStyle.applyTextColor(vh.title);
      CommAdapterStyle.applyDivider(itemView.findViewById(R.id.i));
    } else {
      vh = (ItemViewHolder) itemView.getTag();
    }

    vh.title.setText(rule.name + "\t" + rule.express + "\t" + rule.replace);
    // The listeners parse these tags with toString, so the tags must stay integers.
    vh.leftButton.setTag(Integer.valueOf(pos));
    vh.rightButton.setTag(Integer.valueOf(pos));
    if (this.showCheckBox) {
      // 0 is VISIBLE and 4 is INVISIBLE, which hides the checkbox but keeps its space in the row.
      vh.checkBox.setVisibility(0);
      vh.checkBox.setChecked(rule.selected);
    } else {
      vh.checkBox.setVisibility(4);
    }

    // 左侧按钮：点击删除规则
    vh.leftButton.setOnClickListener(new RemoveClickListener(this));
    vh.rightButton.setOnClickListener(new ItemClickListener(this));
    return itemView;
  }
}
