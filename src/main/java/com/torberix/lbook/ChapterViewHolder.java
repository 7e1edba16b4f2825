/*
 * Caches the title TextView of a chapter row; it is kept as the row view's tag.
 */
package com.torberix.lbook;

import android.widget.TextView;

class ChapterViewHolder {
    public TextView titleView;
}
