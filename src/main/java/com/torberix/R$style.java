/*
 * Gives each style resource a named integer id, so code can pass R$style.X to Android APIs such as
 * theme or dialog constructors instead of a bare number. The values must match the app's resource
 * table, or calls resolve to the wrong style or to none. Because these are static final int
 * constants, Java copies their values into every class that reads them, so changing one here has
 * no effect on those classes until they are rebuilt.
 */
package com.torberix;

public final class R$style
{
    public static final int AlertDialogCustom = 2131230724;
    public static final int AppBaseTheme = 2131230720;
    public static final int AppBaseThemeClassic = 2131230721;
    public static final int AppTheme = 2131230725;
    public static final int CustDialog = 2131230726;
    public static final int CustDialogFull = 2131230727;
    public static final int CustDialogFullScreen = 2131230728;
    public static final int MyCheckBox = 2131230729;
    public static final int MyContextPopupMenuStyle = 2131230723;
    public static final int ShareDialog = 2131230730;
    public static final int Theme_Classic = 2131230731;
    public static final int Theme_NoBackground = 2131230732;
    public static final int Theme_NoDisplay = 2131230733;
    public static final int Theme_aaread = 2131230734;
    public static final int activityTheme = 2131230735;
    public static final int baseDialog = 2131230722;
    public static final int board_button = 2131230736;
    public static final int commTheme = 2131230737;
    public static final int layout_full = 2131230738;
    public static final int layout_horizontal = 2131230739;
    public static final int layout_vertical = 2131230740;
    public static final int layout_wrap = 2131230741;
    public static final int pop_button = 2131230742;
    public static final int shu_button = 2131230743;
    public static final int titlebar_button = 2131230744;
    public static final int titlebar_button_old = 2131230745;
    public static final int toolbar_bottom = 2131230746;
    public static final int toolbar_button = 2131230747;
    public static final int top_check_btn = 2131230748;
    public static final int v3_button = 2131230749;
    public static final int v3_rule = 2131230750;
}
