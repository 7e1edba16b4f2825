/*
 * Static helpers that turn JSON style objects into Android drawables, colours and view settings.
 * The image loaders resolve a name the same way: with builtin true it is opened as an app asset by
 * that name alone, otherwise as a file at the style folder path plus that name, and a missing file
 * yields null. buildStateDrawable maps the normal, checked, pressed and focused entries to a
 * StateListDrawable. applyBackground, applyTextView, applyListView and applyImageView call it for
 * backgrounds, compound drawables, dividers and front images, then set padding, text and size.
 */
package com.torberix.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public class StyleHelper {
    /**
     * Builds a text colour list from the checked and normal colour strings. A missing or
     * unparsable value falls back to opaque white for checked and #FF555555 for normal. For
     * example, {"checked":"#FF00FF00"} gives green when checked and #FF555555 otherwise, and
     * {"normal":"nope"} also ends as #FF555555.
     */
    protected static ColorStateList buildColorStateList(JsonObject j) {

        String checked = j.optString("checked", "#FFFFFFFF");
        String normal = j.optString("normal", "#FF555555");

        int colorChecked;
        try {
            colorChecked = Color.parseColor(checked);
        } catch (Exception ex) {
            colorChecked = Color.parseColor("#FFFFFFFF");
        }

        int colorNormal;
        try {
            colorNormal = Color.parseColor(normal);
        } catch (Exception ex) {
            colorNormal = Color.parseColor("#FF555555");
        }

        // The colours line up index for index with the states below. ColorStateList takes the
        // first state set that matches, so the empty set at index 2 only acts as a fallback.
        int[] colors = new int[]{colorNormal, colorChecked, colorNormal};
        int[][] states = new int[3][];
        // A negative attribute id means the state must be absent, so this entry matches any view
        // that is not checked.
        states[0] = new int[]{
                -android.R.attr.state_checked};
        states[1] = new int[]{
                android.R.attr.state_checked};
        states[2] = new int[0];
        return new ColorStateList(states, colors);
    }

    /**
     * Decodes an image at half its width and height in RGB_565, which has no alpha channel; for
     * example, a 200x100 PNG yields a 100x50 bitmap. With builtin true, path is ignored and
     * sIconPath is an asset name. Otherwise a missing file or a directory returns null at once.
     * Any decode failure, including OutOfMemoryError, is logged and null is returned.
     */
    protected static Bitmap loadBitmap(Context ctx, Boolean builtin,
                                       String path, String sIconPath) {

        Bitmap bmp = null;
        InputStream stream = null;
        try {
            if (builtin) {
                stream = ctx.getAssets().open(sIconPath);
            } else {
                File f = new File(path + sIconPath);
                if (f.exists() && !f.isDirectory()) {
                    stream = new FileInputStream(f);
                } else {
                    return null;
                }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            options.inSampleSize = 2;
            options.inPurgeable = true;
            options.inInputShareable = true;
            bmp = BitmapFactory.decodeStream(stream, null, options);

        } catch (IllegalStateException ex) {
            ThrowableExtension.printStackTrace(ex);
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // stream is still null when the asset open throws; close then throws
            // NullPointerException, which the empty catch absorbs.
            try {
                stream.close();
            } catch (Exception e2) {
            }
        }

        return bmp;
    }

    /**
     * Uses the same lookup and half-size RGB_565 decode as loadBitmap and wraps the bitmap in a
     * BitmapDrawable tied to the application's resources. It returns null on a missing file, a
     * failed or recycled decode, or any error. An OutOfMemoryError is not logged; it triggers a
     * garbage collection and finalization pass before null is returned.
     */
    @SuppressWarnings("deprecation")
    public static Drawable loadDrawable(Context ctx, Boolean builtin,
                                        String sDensity, String path, String sIconPath) {

        InputStream stream = null;
        try {
            if (builtin) {
                stream = ctx.getAssets().open(sIconPath);
            } else {
                String p = path + sIconPath;
                File f = new File(p);
                if (f.exists() && !f.isDirectory()) {
                    stream = new FileInputStream(f);
                } else {
                    return null;
                }
            }

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inJustDecodeBounds = false;
                options.inSampleSize = 2;
                options.inPurgeable = true;
                options.inInputShareable = true;
                Bitmap bmp = BitmapFactory.decodeStream(stream, null, options);
                if ((bmp != null) && (!bmp.isRecycled())) {
                    return new BitmapDrawable(ctx.getApplicationContext().getResources(), bmp);
                }
            } catch (IllegalStateException ex) {
                ThrowableExtension.printStackTrace(ex);
            } catch (OutOfMemoryError e) {
                System.gc();
                System.runFinalization();
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }
        } catch (Exception e2) {
            ThrowableExtension.printStackTrace(e2);
        } finally {
            try {
                stream.close();
            } catch (Exception e2) {
            }
        }

        return null;
    }

    /**
     * Always returns a StateListDrawable, which is empty when objText is null. Each state string
     * is an image name resolved against the style folder or the assets, and is loaded through
     * loadResourceDrawable with one shared density tag.
     */
    protected static StateListDrawable buildStateDrawable(Context ctx,
                                                          Boolean builtin, String path, JsonObject objText) {

        StateListDrawable stateListDrawable = new StateListDrawable();
        if (objText != null) {

            // Missing keys read as empty strings, which the length checks below treat as absent.
            String sDensity = objText.optString("density", "");
            String sDefault = objText.optString("normal", "");

            Drawable draw = null;
            // The normal entry may be an image name or a colour. With {"normal":"#FF202020"}, no
            // image by that name is found, loadResourceDrawable returns null, and the string is
            // parsed as a colour. Text that is neither ends as transparent.
            if ((sDefault != null) && (sDefault.length() != 0)) {
                draw = loadResourceDrawable(ctx, builtin, sDensity, path,
                        sDefault);
                if (draw == null) {
                    try {
                        int color = Color.parseColor(sDefault);
                        draw = new ColorDrawable(color);
                    } catch (Exception ex) {
                    }
                }
                if (draw == null) {
                    draw = new ColorDrawable(Color.TRANSPARENT);
                }
            } else {
                draw = new ColorDrawable(Color.TRANSPARENT);
            }

            // States are added before the default because StateListDrawable uses the first entry
            // whose state set matches. When several states apply at once, checked beats pressed,
            // which beats focused.
            Drawable focused = null;
            String sFocused = objText.optString("checked", "");
            if ((sFocused != null) && (sFocused.length() > 0)) {
                focused = loadResourceDrawable(ctx, builtin, sDensity, path,
                        sFocused);
                stateListDrawable.addState(new int[]{android.R.attr.state_checked},
                        focused);
            }

            Drawable pressed = null;
            String sPressed = objText.optString("pressed", "");
            if ((sPressed != null) && (sPressed.length() > 0)) {
                pressed = loadResourceDrawable(ctx, builtin, sDensity, path,
                        sPressed);
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                        pressed);
            }

            Drawable selected = null;
            String sSelected = objText.optString("focused", "");
            if ((sSelected != null) && (sSelected.length() > 0)) {
                selected = loadResourceDrawable(ctx, builtin, sDensity, path,
                        sSelected);
                stateListDrawable.addState(
                        new int[]{android.R.attr.state_focused}, selected);
            }

            // The empty state set matches everything, so it must be added last or it would hide
            // every state above.
            stateListDrawable.addState(new int[0],
                    draw);

            // bounds gives absolute left, top, right and bottom edges in pixels, each defaulting
            // to 0. For example, {"right":32,"bottom":32} makes a 32x32 area, which matters when
            // applyTextView uses setCompoundDrawables.
            JsonObject jBounds = objText.optJsonObject("bounds");
            if (jBounds != null) {
                try {
                    int left = jBounds.optInt("left", 0);
                    int top = jBounds.optInt("top", 0);
                    int right = jBounds.optInt("right", 0);
                    int bottom = jBounds.optInt("bottom", 0);

                    stateListDrawable.setBounds(left, top, right, bottom);
                } catch (Exception err) {
                }
            }

        }
        return stateListDrawable;
    }

    /**
     * Unlike the loaders, p is the full path, both as an asset name and as a file path, so callers
     * add the style folder themselves. It returns null when a file is absent, is a directory or
     * cannot be opened. The caller owns any stream returned and must close it.
     */
    public static InputStream openStream(Context ctx, Boolean builtin, String p) {

        InputStream stream = null;
        try {
            if (builtin) {
                stream = ctx.getAssets().open(p);
            } else {
                File f = new File(p);
                if (f.exists() && !f.isDirectory()) {
                    stream = new FileInputStream(f);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return stream;
    }

    /**
     * Reads padding in pixels from a nested padding object. Each side missing from that object
     * becomes 0, so {"paddingTop":8} also clears the left, right and bottom padding. Without a
     * padding object the view is untouched.
     */
    protected static void applyPadding(Context ctx, Boolean builtin,
                                       String path, JsonObject jObj, View vTag) {

        if ((vTag != null) && (jObj != null)) {
            JsonObject jPadding = jObj.optJsonObject("padding");

            if (jPadding != null) {
                int bottom = jPadding.optInt("paddingBottom", 0);
                int top = jPadding.optInt("paddingTop", 0);
                int right = jPadding.optInt("paddingRight", 0);
                int left = jPadding.optInt("paddingLeft", 0);

                vTag.setPadding(left, top, right, bottom);
            }
        }
    }

    /**
     * Acts only when isNull reports neither width nor height. The values go straight into the
     * layout params, so they are pixels, and -1 or -2 mean MATCH_PARENT or WRAP_CONTENT. A view
     * that has no layout params yet throws inside the try and is left unchanged.
     */
    protected static void applySize(Context ctx, Boolean builtin,
                                    View vTag, JsonObject jObj, String path) {

        if ((vTag != null) && (jObj != null)) {
            if (jObj.isNull("height") || jObj.isNull("width")) {
                return;
            }

            try {

                ViewGroup.LayoutParams params = vTag.getLayoutParams();
                params.width = jObj.optInt("width", 0);
                params.height = jObj.optInt("height", 0);
                vTag.setLayoutParams(params);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads a state image with density scaling. When AppSettings.sdkVersion is below 5 it uses
     * createFromStream. Otherwise it uses createFromResourceStream with a TypedValue whose density
     * tells the framework which screen density the image was drawn for. It decodes at full size in
     * ARGB_8888, which keeps alpha, unlike the half-size RGB_565 loaders.
     */
    @SuppressWarnings("deprecation")
    private static Drawable loadResourceDrawable(Context ctx, Boolean builtin,
                                                 String sDensity, String path, String sIconPath) {

        InputStream stream = null;
        try {
            if (builtin) {
                stream = ctx.getAssets().open(sIconPath);
            } else {
                String p = path + sIconPath;
                File f = new File(p);
                if (f.exists() && !f.isDirectory()) {
                    stream = new FileInputStream(f);
                } else {
                    return null;
                }
            }

            if (AppSettings.sdkVersion < 5) {
                return Drawable.createFromStream(stream, null);
            } else {
                TypedValue v = new TypedValue();
                // An empty tag leaves 0, which is TypedValue's default density, and an
                // unrecognised non-empty name is treated as DENSITY_MEDIUM. For example, a
                // 48-pixel image tagged DENSITY_HIGH (240 dpi) shown on a 320-dpi screen is scaled
                // to 64 pixels.
                v.density = 0;
                if ((sDensity != null) && (sDensity.length() > 0)) {
                    if (sDensity.equals("DENSITY_LOW")) {
                        v.density = DisplayMetrics.DENSITY_LOW;
                    } else if (sDensity.equals("DENSITY_MEDIUM")) {
                        v.density = DisplayMetrics.DENSITY_MEDIUM;
                    } else if (sDensity.equals("DENSITY_HIGH")) {
                        v.density = DisplayMetrics.DENSITY_HIGH;
                    } else if (sDensity.equals("DENSITY_TV")) {
                        v.density = DisplayMetrics.DENSITY_TV;
                    } else if (sDensity.equals("DENSITY_XHIGH")) {
                        v.density = DisplayMetrics.DENSITY_XHIGH;
                    } else if (sDensity.equals("DENSITY_XXHIGH")) {
                        v.density = DisplayMetrics.DENSITY_XXHIGH;
                    } else if (sDensity.equals("DENSITY_XXXHIGH")) {
                        v.density = DisplayMetrics.DENSITY_XXXHIGH;
                    } else {
                        v.density = DisplayMetrics.DENSITY_MEDIUM;
                    }
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                options.inPurgeable = true;
                options.inInputShareable = true;

                Drawable d;
                try {
                    // createFromResourceStream with decode options is looked up reflectively
                    Class c = Class.forName("android.graphics.drawable.Drawable");
                    Method m = c.getMethod("createFromResourceStream", new Class[]{
                            Resources.class, TypedValue.class, InputStream.class,
                            String.class, BitmapFactory.Options.class});

                    // invoke gets null as the receiver because the method is static; a failed
                    // lookup or invocation is logged and null is returned.
                    d = (Drawable) m.invoke(null,
                            new Object[]{ctx.getResources(), v, stream, "src", options});
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                    return null;
                }

                // Returning from inside the outer try still runs the finally, so the stream is
                // closed only after decoding has finished with it.
                return d;
            }

        } catch (Exception e2) {
            ThrowableExtension.printStackTrace(e2);
        } finally {
            try {
                stream.close();
            } catch (Exception e2) {
            }
        }

        return null;
    }

    /**
     * Reads the nested backGround object, with the key spelled as shown, and installs it through
     * buildStateDrawable, replacing the view's current background. Without that object the view is
     * untouched.
     */
    protected static void applyBackground(Context ctx, Boolean builtin,
                                          String path, JsonObject jObj, View vTag) {

        if ((vTag != null) && (jObj != null)) {
            JsonObject jBg = jObj.optJsonObject("backGround");
            if (jBg != null) {
                Drawable d = buildStateDrawable(ctx, builtin, path, jBg);
                if (d != null) {
                    vTag.setBackgroundDrawable(d);
                }
            }
        }
    }

    /**
     * Applies, in order, the background, compound drawable padding, compound drawables, padding,
     * text, text size, text colour and size. Each step is skipped when its key is absent.
     * Exceptions from most steps are swallowed, so one bad value does not stop the steps after it.
     */
    protected static void applyTextView(Context ctx, Boolean builtin,
                                        TextView vTag, JsonObject jObj, String path) {

        if ((vTag != null) && (jObj != null)) {

            applyBackground(ctx, builtin, path, jObj, vTag);

            if (!jObj.isNull("DrawablePadding")) {
                try {
                    int maxPadding = jObj.optInt("DrawablePadding", 0);
                    vTag.setCompoundDrawablePadding(maxPadding);

                } catch (Exception e) {
                }
            }

            // Compound drawables are replaced only when at least one side is given. Any side not
            // given is then set to null, which clears a drawable the view already had there.
            if ((!jObj.isNull("leftDrawable")) || (!jObj.isNull("rightDrawable"))
                    || (!jObj.isNull("topDrawable")) || (!jObj.isNull("bottomDrawable"))) {

                JsonObject drawables = jObj.optJsonObject("leftDrawable");
                Drawable left = null;
                if (drawables != null) {
                    left = buildStateDrawable(ctx, builtin, path,
                            drawables);
                }

                drawables = jObj.optJsonObject("rightDrawable");
                Drawable right = null;
                if (drawables != null) {
                    right = buildStateDrawable(ctx, builtin, path,
                            drawables);
                }

                drawables = jObj.optJsonObject("topDrawable");
                Drawable top = null;
                if (drawables != null) {
                    top = buildStateDrawable(ctx, builtin, path,
                            drawables);
                }

                drawables = jObj.optJsonObject("bottomDrawable");
                Drawable bottom = null;
                if (drawables != null) {
                    bottom = buildStateDrawable(ctx, builtin, path,
                            drawables);
                }

                boolean useBounds = jObj.optBoolean("useBounds", false);

                // setCompoundDrawables draws each drawable inside its own bounds, taken from its
                // bounds object; the intrinsic-bounds variant sizes each one from its image
                // instead.
                if (useBounds) {
                    vTag.setCompoundDrawables(left, top, right, bottom);
                } else {
                    vTag.setCompoundDrawablesWithIntrinsicBounds(left, top,
                            right, bottom);
                }
            }

            applyPadding(ctx, builtin, path, jObj, vTag);

            if ((!jObj.isNull("txt"))) {
                try {
                    vTag.setText(jObj.optString("txt", ""));
                } catch (Exception e) {
                }
            }

            if ((!jObj.isNull("txtSize"))) {
                try {
                    // setTextSize(float) takes scaled pixels (sp), so a txtSize of 14 means 14sp.
                    vTag.setTextSize((float) jObj.getDouble("txtSize"));
                } catch (Exception e) {
                }
            }

            // txtColor is an object with checked and normal colour strings, handled by
            // buildColorStateList.
            JsonObject jColor = jObj.optJsonObject("txtColor");
            if (jColor != null) {
                ColorStateList csl = buildColorStateList(jColor);
                if (csl != null) {
                    vTag.setTextColor(csl);
                }
            }

            applySize(ctx, builtin, vTag, jObj, path);
        }
    }

    protected static void applyListView(Context ctx, Boolean builtin,
                                        ListView vTag, JsonObject jObj, String path) {

        if ((vTag != null) && (jObj != null)) {

            applyBackground(ctx, builtin, path, jObj, vTag);

            // cacheColorHint is a colour string such as #00000000; a blank or unparsable value
            // leaves the hint unchanged.
            String s = jObj.optString("cacheColorHint", null);

            if ((s != null) && (s.trim().length() > 0)) {
                try {
                    vTag.setCacheColorHint(Color.parseColor(s));
                } catch (Exception e) {
                }
            }

            JsonObject divider = jObj.optJsonObject("divider");
            if (divider != null) {
                Drawable dr = buildStateDrawable(ctx, builtin, path,
                        divider);
                try {
                    vTag.setDivider(dr);
                } catch (Exception e) {
                }
            }

            // The height is applied after the divider because setDivider resets the divider height
            // to the new drawable's intrinsic height.
            if ((!jObj.isNull("dividerHeight"))) {
                try {
                    int val = jObj.optInt("dividerHeight", 0);
                    vTag.setDividerHeight(val);
                } catch (Exception e) {
                }
            }

            applyPadding(ctx, builtin, path, jObj, vTag);

            applySize(ctx, builtin, vTag, jObj, path);

        }
    }

    protected static void applyImageView(Context ctx, Boolean builtin,
                                         ImageView vTag, JsonObject jObj, String path) {

        if ((vTag != null) && (jObj != null)) {

            applyBackground(ctx, builtin, path, jObj, vTag);

            // frontImage becomes the image content, drawn over the backGround set just above.
            JsonObject bg = jObj.optJsonObject("frontImage");
            if (bg != null) {
                Drawable dr = buildStateDrawable(ctx, builtin, path, bg);
                if (dr != null) {
                    vTag.setImageDrawable(dr);
                }
            }

            applyPadding(ctx, builtin, path, jObj, vTag);

            applySize(ctx, builtin, vTag, jObj, path);
        }
    }

    /**
     * Frees the bitmap behind a BitmapDrawable. A different drawable fails the cast and null fails
     * at setCallback, and both return without effect. The callback is cleared first so the
     * drawable no longer refers to its view, and a bitmap that is already recycled is skipped.
     */
    public static void recycleDrawable(Drawable draw) {
        try {
            BitmapDrawable bd = (BitmapDrawable) draw;
            bd.setCallback(null);
            Bitmap b = bd.getBitmap();
            if ((b != null) && (!b.isRecycled())) {
                b.recycle();
            }
        } catch (Exception e) {
        }
    }
}
