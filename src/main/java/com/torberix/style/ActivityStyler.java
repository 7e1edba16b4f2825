/*
 * Applies a style theme from a JSON file to a window's views. applyActivityStyle picks the style
 * folder from the application's styleIsBuiltin and styleName, then parses topActivity.json in that
 * folder. It records lightStatus, then styles the root background, the bottom banner, the top
 * banner and the list banner, in that order. Each banner method finds its own views by id and
 * reads its own section of the parsed JSON. It passes the same builtin flag and folder path to the
 * StyleHelper routines, which load images as assets or as files.
 */
package com.torberix.style;

import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.download.BookFileUtil;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ActivityStyler extends StyleHelper {

    /**
     * Holds lightStatus from the last topActivity.json that parsed; it starts as true and keeps
     * its old value when parsing fails.
     */
    public static boolean lightStatus = true;

    public static void applyActivityStyle(Context ctx, Window w) {

        AareadApp application = ((AareadApp) (ctx.getApplicationContext()));
        if (application != null) {

            String path;
            Boolean builtin = application.styleIsBuiltin;

            // Builtin styles are asset paths relative to the assets root, so a style named dark
            // gives "dark/". Other styles are files under the cache folder of
            // AppSettings.aaReadPath.
            if (builtin) {
                path = application.styleName + "/";
            } else {
                path = AppSettings.aaReadPath
                        + "/cache/" + application.styleName + "/";
            }

            JsonObject jStyleSettings = null;

            String stylePath = path + "topActivity.json";
            // openStream returns null when a non-builtin file is absent or cannot be opened.
            InputStream stream = openStream(ctx, builtin, stylePath);
            BufferedInputStream bis;

            try {
                bis = new BufferedInputStream(stream);
                jStyleSettings = new JsonObject(bis);
                bis.close();
                stream.close();

                // Read before any view is touched, so it is set even if a later banner step
                // throws; a missing key yields true.
                lightStatus = jStyleSettings.optBoolean("lightStatus", true);

                applyBackground(ctx, builtin, path, jStyleSettings,
                        w.findViewById(R.id.ba));

                // Each banner method catches its own lookup and JSON errors, so one bad section
                // does not stop the banners after it.
                applyBottomBanner(ctx, w, jStyleSettings, builtin, path);
                applyTopBanner(ctx, w, jStyleSettings, builtin, path);
                applyListBanner(ctx, w, jStyleSettings, builtin, path);
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            } finally {
                // Runs on every exit, so the stream reaches closeQuietly even when parsing throws
                // before the explicit closes above.
                BookFileUtil.closeQuietly(stream);
            }
        }
    }

    private static void applyListBanner(Context ctx, Window w, JsonObject json, Boolean builtin, String path) {

        ListView mListView = null;

        try {
            // A view with this id that is not a ListView throws ClassCastException, which aborts
            // only the list banner.
            mListView = (ListView) w.findViewById(android.R.id.list);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            return;
        }

        try {
            JsonObject jb = json.optJsonObject("listBanner");
            if (jb != null) {
                applyListView(ctx, builtin, mListView, jb, path);
            }
        } catch (Exception ex) {
        }
    }

    private static void applyTopBanner(Context ctx, Window w, JsonObject json, Boolean builtin, String path) {

        TextView headTextView = null;
        ViewGroup topContainer = null;

        try {
            headTextView = (TextView) w.findViewById(R.id.gf);
            topContainer = (ViewGroup) w.findViewById(R.id.a1);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            return;
        }

        try {
            JsonObject jb = json.optJsonObject("topBanner");
            if (jb != null) {
                applyBackground(ctx, builtin, path, jb, topContainer);

                // headTitle is nested inside topBanner, so a missing topBanner also skips the
                // title; jb is reused for it only after the container background is applied.
                jb = jb.optJsonObject("headTitle");
                if (jb != null) {
                    applyTextView(ctx, builtin, headTextView, jb, path);
                }
            }
        } catch (Exception ex) {
        }
    }

    private static void applyBottomBanner(Context ctx, Window w, JsonObject json, Boolean builtin, String path) {

        Button leftButton = null;
        Button rightButton = null;
        ViewGroup bottomContainer = null;

        try {
            rightButton = (Button) w.findViewById(R.id.aa);
            leftButton = (Button) w.findViewById(R.id.a9);
            bottomContainer = (ViewGroup) w.findViewById(R.id.a6);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            return;
        }

        try {
            JsonObject jb = json.optJsonObject("bottomBanner");
            if (jb != null) {

                applyBackground(ctx, builtin, path, jb,
                        bottomContainer);

                // buttons lists the right button first: element 0 styles R.id.aa and element 1
                // styles R.id.a9, so [{right spec},{left spec}] is the expected shape.
                JsonArray btns = jb.optJsonArray("buttons");
                if (btns != null) {

                    if (leftButton != null) {
                        if (btns.optJsonObject(1) != null) {
                            applyTextView(ctx, builtin, leftButton,
                                    btns.optJsonObject(1), path);
                        }
                    }

                    if (rightButton != null) {

                        if (btns.optJsonObject(0) != null) {
                            applyTextView(ctx, builtin, rightButton,
                                    btns.optJsonObject(0), path);
                        }
                    }

                }
            }
        } catch (Exception ex) {
        }
    }
}
