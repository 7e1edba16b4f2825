/*
 * Forwards radio-group changes, group and checked id unchanged, to the activity's
 * onRadioCheckedChanged, the same handler LayoutRadioListener uses.
 */
package com.torberix.vipimage;

import android.widget.RadioGroup;

class PageModeRadioListener implements RadioGroup.OnCheckedChangeListener
{
	final VipImageActivity activity;
	
	PageModeRadioListener(VipImageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		this.activity.onRadioCheckedChanged(group, checkedId);
	}
}
