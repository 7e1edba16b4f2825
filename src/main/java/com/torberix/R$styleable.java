/*
 * Follows Android's styleable layout: each array lists attribute ids, and the index constants give
 * positions in a TypedArray obtained with that array. With TouchListView, normal_height is read at
 * index 0, expanded_height at 1 and grabber at 2.
 */
package com.torberix;

public final class R$styleable
{
    public static final int TouchListView_dragndrop_background = 3;
    public static final int TouchListView_expanded_height = 1;
    public static final int TouchListView_grabber = 2;
    public static final int TouchListView_normal_height = 0;
    public static final int TouchListView_remove_mode = 4;
    public static final int com_torberix_config_CustSeekBarPreference_initval = 3;
    public static final int com_torberix_config_CustSeekBarPreference_interval = 2;
    public static final int com_torberix_config_CustSeekBarPreference_maxval = 0;
    public static final int com_torberix_config_CustSeekBarPreference_minval = 1;
    /**
     * The order of entries must stay aligned with the index constants above, or reads return the
     * wrong attribute.
     */
    public static final int TouchListView[] = {
        2130771968, 2130771969, 2130771970, 2130771971, 2130771972
    };
    public static final int com_torberix_config_CustSeekBarPreference[] = {
        2130771973, 2130771974, 2130771975, 2130771976
    };
}
