package com.torberix;

import android.graphics.drawable.Drawable;

/** One entry of the reader's popup menu: an icon over its title. */
public class MenuItem2 {
	public Drawable icon;
	public String title;
}
