/*
 * Gives each XML resource a named integer id, so code can refer to a file by constant rather than
 * by number. As static final ints, the values are copied into each class that reads them.
 */
package com.torberix;

public final class R$xml
{
    public static final int app_config = 2131034112;
    public static final int bg_config = 2131034113;
    public static final int bgmode_config = 2131034114;
    public static final int daytopic = 2131034115;
    public static final int font_config = 2131034116;
    public static final int menu_config = 2131034117;
    public static final int menu_loc_config = 2131034118;
    public static final int nighttopic = 2131034119;
    public static final int read_config = 2131034120;
    public static final int sys_config = 2131034121;
    public static final int tool_config = 2131034122;
}
