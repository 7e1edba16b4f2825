/*
 * Lays out a book's text and images as a vertical list of DrawItem lines and draws one screen of
 * them onto a Canvas. open reads a plain text file, or a JSON chapter list of text and image
 * entries, into pendingBlocks; scrollBy then takes the view size and scale and runs relayout,
 * which measures every block into items carrying y extents and character offsets. computeLastPage
 * then finds where the last screen starts. currentIndex and scrollOffset are shared state: the
 * paging methods set them and drawPage reads them. getFileName grows a sentence-sized selection;
 * prepare turns it into absolute character counts and release maps those counts back onto the
 * current items.
 */
package com.torberix.vipimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.torberix.util.TextConverter;
import com.torberix.util.json.JsonObject;
import com.torberix.download.BookFileUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TextPager implements PageRenderer {
    private int width = 0;
    private int height = 0;
    private int lineHeight = 0;
    private int descent = 0;
    /**
     * Number of laid-out items; TextLayout returns it for text lines and layoutImageBlock adds one
     * for each image.
     */
    private int itemCount = 0;
    /**
     * Index of the item drawn first on the screen; every paging method writes it.
     */
    private int currentIndex = 0;
    /**
     * The selection fields pair an item index with a character offset inside that item; -1 in all
     * four means nothing is selected.
     */
    private int selStartIndex = -1;
    private int selStartOffset = -1;
    private int selEndIndex = -1;
    private int selEndOffset = -1;

    /**
     * Multiplier applied to baseTextSize; resetLayout sets it to 0 and scrollBy sets the value
     * that relayout uses.
     */
    private float textScale = 0;
    /**
     * Item index to DrawItem for each image that drawPage2 drew, so recycleBitmaps can free
     * bitmaps that scroll out of range.
     */
    private HashMap bitmapCache = new HashMap();
    private ArrayList items = new ArrayList();
    /**
     * Blocks read from the source and waiting for relayout; relayout treats index 0 as text and
     * index 1 as an image.
     */
    private ArrayList pendingBlocks = new ArrayList();
    private TextPaint textPaint = null;
    private Paint strokePaint = null;
    private Paint dashPaint = null;
    /**
     * Characters tested by isForbiddenLineStart, such as ! ) . ; > ? ] }; trimLineStart starts a
     * new paragraph after a line that ends in one of them instead of joining the next line onto
     * it.
     */
    private static String forbiddenLineStartChars = "!).;>?]}\u00a2\u00a8\u00b0\u00b7\u02c7\u02c9\u2015\u2016\u2019\u201d\u2026\u2030\u2033\u203a\u2103\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e\ufe36\ufe3a\ufe3e\ufe40\ufe44\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff09\uff0e\uff1b\uff1f\uff3d\uff5d\uff5e\uffe0";
    /**
     * First item of the last full screen, from computeLastPage; setPageIndex and setMode fall back
     * to it, and getScaledValue divides by it.
     */
    private int lastPageIndex = 0;
    /**
     * Running character total during layout, with each image counted as 10; getProgress divides by
     * it.
     */
    private int charCount = 0;
    /**
     * Vertical start for drawing: currentOffset gives a negative line gap, and canScroll stores a
     * pixel offset instead.
     */
    private float scrollOffset = 0;
    private boolean selecting = false;
    private RuleStore converter;
    /**
     * Running y position in layout coordinates, advanced by each laid-out block.
     */
    private int yOffset = 0;
    /**
     * Set by canScroll; drawPage2 and getChapterTitle then also draw the item above currentIndex
     * so a partly scrolled line stays visible.
     */
    private boolean offsetMode = false;
    private String bookName;
    private String bookPath;
    /**
     * Character total when the current block began, used as the base text offset of that block's
     * items.
     */
    private int lastCharCount = 0;
    /**
     * Distance below the baseline at which drawSelectionLine draws its stroke.
     */
    private float baseOffset = 10;
    private TextItem footer = new TextItem();
    /**
     * Absolute character positions of the selection, filled by prepare and read back by release.
     */
    private int selCharStart = 0;
    private int selCharEnd = 0;
    /**
     * getTitle reformats progressText only when currentIndex differs from this value.
     */
    private int lastProgressIndex = 0;
    private String progressText = "0.0";

    private DecimalFormat percentFormat = new DecimalFormat("###0.0");

    /**
     * Builds the text, selection stroke and dashed underline paints, then lets applyPaintSettings
     * overwrite them from AppSettings.
     */
    public TextPager() {
        this.textPaint = new TextPaint();
        this.textPaint.setFilterBitmap(true);
        this.textPaint.setSubpixelText(true);
        this.textPaint.setLinearText(true);

        // The paint's default size is kept so that later scaling multiplies this base value and
        // does not compound on an earlier scaled size.
        this.baseTextSize = this.textPaint.getTextSize();
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(5.0f);
        this.dashPaint = new Paint();
        this.dashPaint.setAntiAlias(true);
        this.dashPaint.setStyle(Paint.Style.STROKE);
        this.dashPaint.setStrokeWidth((float)AppSettings.drawLineHeight);
        DashPathEffect dash = new DashPathEffect(new float[]{
            (float)AppSettings.drawLineWidth, (float)AppSettings.drawLineWidth
        }, 1.0f);
        this.dashPaint.setPathEffect(dash);
        this.linePath = new Path();
        this.applyPaintSettings();
    }

    private float baseTextSize;
    private Path linePath;

    private static Typeface typeface = null;

    /**
     * Returns the negative gap above the first visible item: minus lineDis, and minus stageDis too
     * when that item is highlighted. With lineDis 8 and stageDis 12, a highlighted item gives -20.
     * The catch keeps -lineDis when currentIndex is not a valid index, as with an empty list.
     */
    private int currentOffset() {
        int result = 0;
        int curIndex = this.currentIndex;
        int emptyLine = AppSettings.lineDis;
        result -= emptyLine;

        try {
            if(((DrawItem)items.get(curIndex)).highlighted) {
                emptyLine = AppSettings.stageDis;
                result -= emptyLine;
            }
        } catch(Exception exception) {}

        return result;
    }

    // spreads the space left on a full line evenly over the gaps between the characters
    private float computeCharSpacing(float w, float gap) {
        float result = 0;
        int avail = width - AppSettings.padLeft - AppSettings.padRight;
        float total = 0;
        int countPerLine = 0;

        // Counts how many characters of width w fit across the padded width, then spreads the
        // leftover over the gaps between them. With avail 300, w 20 and gap 2, the loop stops at
        // the 14th character (306 > 300), so 13 fit; 300 - 13*20 = 40 spread over 12 gaps gives
        // about 3.33. When only one character fits, the result is 0.
        while(true) {
            total += w + gap;

            if(total - gap > avail) {
                if(countPerLine != 1) {
                    float remaining = avail - countPerLine * w;
                    countPerLine--;
                    result = remaining / countPerLine;
                }
                return result;
            }

            countPerLine += 1;
        }
    }

    /**
     * positions holds x,y pairs, so offset*2 is the x of that character. A selection within one
     * item is underlined from start to end offset; otherwise the first item runs to the right
     * padding, the last starts at the left padding, and items in between span the full padded
     * width. A bad offset throws inside the try and is only logged.
     */
    private void drawSelectionLine(Canvas canvas, float y, int idx, float[] positions) {
        if(this.selecting && idx >= this.selStartIndex && idx <= this.selEndIndex)
            try {
                if(this.selStartIndex == this.selEndIndex)
                    canvas.drawLine(positions[this.selStartOffset * 2], y + this.baseOffset, positions[this.selEndOffset * 2], y + this.baseOffset, this.strokePaint);
                else if(idx == this.selStartIndex)
                    canvas.drawLine(positions[this.selStartOffset * 2], y + this.baseOffset, this.width - AppSettings.padRight, y + this.baseOffset, this.strokePaint);
                else if(idx == this.selEndIndex)
                    canvas.drawLine(AppSettings.padLeft, y + this.baseOffset, positions[this.selEndOffset * 2], y + this.baseOffset, this.strokePaint);
                else
                    canvas.drawLine(AppSettings.padLeft, y + this.baseOffset, this.width - AppSettings.padRight, y + this.baseOffset, this.strokePaint);
            } catch(Exception exception) {
                ThrowableExtension.printStackTrace(exception);
            }
    }

    /**
     * Draws a dashed rule drawLineDis below the baseline, from item.scaleY to item.scaleX, when
     * AppSettings.isDrawLine is on; linePath is reused and reset on each call.
     */
    private void drawLineUnderline(Canvas canvas, DrawItem item, float y, int idx) {
        if(AppSettings.isDrawLine) {
            this.linePath.reset();
            this.linePath.moveTo(item.scaleY, AppSettings.drawLineDis + y);
            this.linePath.lineTo(item.scaleX, AppSettings.drawLineDis + y);
            canvas.drawPath(this.linePath, this.dashPaint);
        }
    }

    /**
     * Appends one item for an image block, scaled to fit and centered, and advances yOffset past
     * it.
     */
    private void layoutImageBlock(ImageInfo blockInfo) {
        ArrayList targetList = this.items;
        DrawItem drawItem = new DrawItem();
        drawItem.bitmapMode = 1;
        // An image takes the character range [lastCharCount, lastCharCount + 10), so setMode and
        // getProgress can land on it like text.
        drawItem.setTextStart(this.lastCharCount);
        drawItem.setTextEnd(this.lastCharCount + 10);
        drawItem.top = this.yOffset;
        int maxWidth = Math.min(this.width - AppSettings.padLeft - AppSettings.padRight, blockInfo.width);
        // An image may use at most two thirds of the screen height and at most the padded width.
        int maxHeight = Math.min((int)((double)this.height / 1.5), blockInfo.height);
        float ratio = 1;

        int scaleInt;
        // Wide or square images are limited by width, tall ones by height. For a 1200x800 image
        // with a width of 720 and 20 px padding on each side, maxWidth is 680 and ratio is about
        // 0.567, so the stored height is 453 and the stored width is 680.
        if(blockInfo.width >= blockInfo.height) {
            if(blockInfo.width > maxWidth)
                ratio = maxWidth / (float)blockInfo.width;
        } else if(blockInfo.height > maxHeight) {
            ratio = maxHeight / (float)blockInfo.height;
        }

        // The inverse of the ratio, rounded, becomes the sample size that decodeBitmap gets
        // through rotation; in the example round(1.76) = 2. It is kept at 1 or more so that images
        // which need no shrinking decode at full size.
        scaleInt = Math.round(1 / ratio);

        if(scaleInt < 1)
            scaleInt = 1;

        drawItem.rotation = scaleInt;
        drawItem.left = (int)(blockInfo.height * ratio);
        drawItem.bottom = (int)(blockInfo.width * ratio);
        // Integer division centers the image: (720 - 680) / 2 = 20 px from the left.
        float offset = (this.width - drawItem.bottom) / 2;
        drawItem.scaleY = offset;
        // The image height, lineDis and 10 px are added to yOffset; right records the new bottom,
        // which findItemAt and getPageAt test.
        this.yOffset += drawItem.left + AppSettings.lineDis + 10;
        drawItem.right = this.yOffset;
        drawItem.setText(blockInfo.path);
        targetList.add(drawItem);
        this.charCount += 10;
        this.itemCount += 1;
    }
    /**
     * If the file cannot be read, a single space is used instead, so layout still has one text
     * block.
     */
    private void addTextFile(String path) {
        StringBuilder textBuf = this.readFileText(path);

        if(textBuf == null) {
            textBuf = new StringBuilder();
            textBuf.append(" ");
        }

        this.addConvertedBlock(textBuf);
    }

    /**
     * Measures each character of a text block and hands the measurements, with the running layout
     * state, to TextLayout, which appends the lines to items.
     */
    private void layoutText(String text, float charWidth) {
        if(text == null)
            return;

        int textLen = text.length();
        float[] widths = new float[textLen];
        this.charCount += textLen;
        // The gap is wordDis unless wordDis plus the cell width is 1 or less; then it becomes 1 -
        // charWidth, so a character plus its gap spans 1 px.
        float letterGap = (AppSettings.wordDis + charWidth > 1) ? AppSettings.wordDis : 1 - charWidth;

        // In the full-width mode every character gets the reference cell width and the gap is
        // recomputed to justify lines. With noCovertLetters, characters that canBreakBetween
        // accepts keep their measured width; prevPos counts such kept characters in a row and
        // drops to 0 at the first one not kept.
        if(AppSettings.isAutoDbc) {
            letterGap = computeCharSpacing(charWidth, letterGap);
            float[] tmp = new float[1];
            int prevPos = 0;

            for(int idx = 0; idx < textLen; ++idx) {
                widths[idx] = charWidth;

                if(AppSettings.noCovertLetters) {
                    // At the end of the text a full stop stands in for the next character, so the
                    // last letter is judged as followed by punctuation.
                    char nextChar = (idx + 1 < textLen) ? text.charAt(idx + 1) : '。';

                    if(!canBreakBetween(text.charAt(idx), prevPos, nextChar)) {
                        prevPos = 0;
                        continue;
                    }

                    this.textPaint.getTextWidths(text, idx, idx + 1, tmp);
                    widths[idx] = tmp[0];
                    ++prevPos;
                }
            }
        } else
            textPaint.getTextWidths(text, 0, textLen, widths);

        // TextLayout takes over the running offsets; its results become the new yOffset and
        // itemCount for the next block.
        TextLayout layout = new TextLayout(this.items, text, widths, letterGap, lastCharCount, itemCount, yOffset, lineHeight, width, textPaint);
        layout.layout();

        this.yOffset = layout.getCharOffset();
        this.itemCount = layout.getLineCount();
    }
    /**
     * Reads "count" and then the entries "c0" to "c(count-1)": type 0 is loaded as text and any
     * other type as an image. Missing entries are skipped. pendingBlocks is cleared first, and the
     * position fields are reset after all entries are queued.
     */
    private void loadChapterList(String basePath, JsonObject chapterList) {
        this.pendingBlocks.clear();
        int count = chapterList.optInt("count", 0);

        for(int idx = 0; idx < count; ++idx) {
            JsonObject itemInfo = chapterList.optJsonObject("c" + idx);
            int type;
            String relPath;

            if(itemInfo != null) {
                type = itemInfo.optInt("type", 0);
                relPath = itemInfo.optString("path");

                if(type == 0)
                    this.loadTextEntry(basePath, relPath);
                else
                    this.addImageBlock(basePath, relPath, itemInfo);
            }
        }

        this.resetLayout();
    }
    /**
     * Parses the whole file as a JsonObject; fileName serves as the folder name when relative
     * entry paths are resolved. Any failure is logged and leaves pendingBlocks as loadChapterList
     * left it; the finally block closes the stream again on every path.
     */
    private void loadJsonFile(String fileName, String path) {
        FileInputStream fis = null;
        BufferedInputStream bis;

        try {
            fis = new FileInputStream(new File(path));
            bis = new BufferedInputStream(fis);
            JsonObject chapterList = new JsonObject(bis);
            this.loadChapterList(fileName, chapterList);
            bis.close();
            fis.close();
        } catch(Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        } finally {
            try {
                if(fis != null)
                    fis.close();
            } catch(IOException exception) {
                ThrowableExtension.printStackTrace(exception);
            }
        }
    }
    /**
     * A relative path is resolved under aaReadPath/basePath. getInt throws when width or height is
     * missing, and the catch then skips the image.
     */
    private void addImageBlock(String basePath, String relPath, JsonObject itemInfo) {
        try {
            relPath = relPath.trim();

            if(!relPath.startsWith("/"))
                relPath = AppSettings.aaReadPath + File.separator + basePath + File.separator + relPath;

            ImageInfo blockInfo = new ImageInfo();
            blockInfo.index = 1;
            blockInfo.path = relPath;
            blockInfo.width = itemInfo.getInt("width");
            blockInfo.height = itemInfo.getInt("height");
            this.pendingBlocks.add(blockInfo);
        } catch(Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }

    }

    /**
     * Replaces all pending blocks with this one text block and empties the builder, shrinking its
     * capacity, since its contents now live in the block.
     */
    private void addTextBlock(StringBuilder logCache) {
        this.pendingBlocks.clear();
        ImageInfo blockInfo = new ImageInfo();
        blockInfo.path = logCache.toString();
        logCache.setLength(0);
        logCache.trimToSize();
        this.pendingBlocks.add(blockInfo);
        this.resetLayout();
    }
    /**
     * Normalizes one input line and appends it to logCache, either as a new indented paragraph or
     * joined onto the previous line.
     */
    private void appendFormattedLine(StringBuilder logCache, String line) {
        int lineLen = line.length();
        int idx = 0;
        int prevPos = 0;

        // Skips leading no-break, normal and ideographic spaces; prevPos remembers the last blank
        // seen.
        while(idx < lineLen) {
            char tmpChar = line.charAt(idx);

            if(tmpChar == '\u00A0' || tmpChar == ' ' || tmpChar == '\u3000') {
                prevPos = idx;
                ++idx;
            } else
                break;
        }

        // a line made only of blanks keeps its last blank
        if(idx >= lineLen)
            idx = prevPos;

        // Lines with two or more leading blanks, or lines after text that ends in a listed
        // character, start a paragraph indented with two ideographic spaces; others are joined
        // onto the previous line.
        if(trimLineStart(logCache, idx)) {
            logCache.append('\u3000');
            logCache.append('\u3000');
        }

        prevPos = 0;

        for(; idx < lineLen; ++idx) {
            char cTmp = line.charAt(idx);
            char next = (idx + 1 < lineLen) ? line.charAt(idx + 1) : '。';

            // In full-width mode a space stays only when canBreakBetween accepts it inside a Latin
            // run; otherwise it becomes an ideographic space.
            if(cTmp == ' ') {
                if(AppSettings.isAutoDbc)
                    if(AppSettings.noCovertLetters && this.canBreakBetween(cTmp, prevPos, next)) {
                        logCache.append(cTmp);
                        ++prevPos;
                    } else {
                        logCache.append('\u3000');
                        prevPos = 0;
                    }
                else
                    logCache.append(cTmp);
            } else if(cTmp >= '!' && cTmp <= '~') {
                if(AppSettings.isAutoDbc) {
                    if(!AppSettings.noCovertLetters || !this.canBreakBetween(cTmp, prevPos, next)) {
                        logCache.append((char)(cTmp + 65248));
                        prevPos = 0;
                    } else {
                        logCache.append(cTmp);
                        ++prevPos;
                    }
                } else
                    logCache.append(cTmp);
            } else {
                // Other characters pass through TextConverter.toTraditional in mode 1 or
                // TextConverter.toSimplified in mode 2; any other mode keeps them.
                switch(AppSettings.hzMode) {
                    case 1:
                        cTmp = TextConverter.toTraditional(cTmp);
                        break;
                    case 2:
                        cTmp = TextConverter.toSimplified(cTmp);
                }

                logCache.append(cTmp);
            }
        }

        // Every line ends with a newline, which the next call's trimLineStart may delete to join
        // the lines.
        logCache.append('\n');
    }
    /**
     * Looks at the character before the trailing newline. If the new line has at most one leading
     * blank and that character is not in forbiddenLineStartChars, it deletes the newline and
     * returns false, joining the lines. An empty buffer returns true. Example: "He said\n"
     * followed by a line without blanks becomes one line.
     */
    private boolean trimLineStart(StringBuilder logCache, int offs) {
        boolean adjusted = true;
        int len = logCache.length();

        if(len >= 1 && offs <= 1) {
            char cTemp = logCache.charAt(len - 2);

            if(!this.isForbiddenLineStart(cTemp)) {
                logCache.deleteCharAt(len - 1);
                adjusted = false;
            }
        }

        return adjusted;
    }
    private boolean isForbiddenLineStart(char c) {
        return forbiddenLineStartChars.indexOf(String.valueOf(c)) >= 0;
    }
    /**
     * Followers that still let a lone Latin letter stay narrow in canBreakBetween.
     */
    private boolean isSpaceOrQuote(char c) {
        return c == ' ' || c == '\u3000' || c == '\'' || c == '-' || c == ':';
    }
    /**
     * Characters that end a selection step in getFileName, including newlines and the ideographic
     * space.
     */
    private boolean isSentenceEnd(char c) {
        return c == '。' || c == '！' || c == '？' || c == '；' || c == '.' || c == '!' || c == '?' || c == ';' || c == '\r' || c == '\n' || c == '\u3000';
    }
    private boolean isLatinOrAccented(char c) {
        char[] letterTable = new char[]{
            'ā', 'á', 'ǎ', 'à', 'ē', 'é', 'ě', 'è', 'ī', 'í', 'ǐ', 'ì', 'ō', 'ó', 'ǒ', 'ò', 'ū', 'ú', 'ǔ', 'ù', 'ǖ', 'ǘ', 'ǚ', 'ǜ', 'ü',
            'ê', 'ɑ', '\ue7c7', 'ń', 'ň', '\ue7c8', 'ɡ'
        };
        boolean result = c >= '0' && c <= '9';

        if(result)
            return result;
        else if(c >= 'A' && c <= 'Z') {
            result = true;
            return result;
        } else if(c >= 'a' && c <= 'z') {
            result = true;
            return result;
        } else if(c < '\u00c0' || c > '\u00fd') {        // outside the Latin-1 letters: look up the pinyin table
            for(int i = 0; i < letterTable.length; ++i)
                if(c == letterTable[i]) {
                    result = true;
                    return result;
                }
        } else {
            result = true;
            return result;
        }

        return result;
    }
    private boolean isBreakPunct(char c) {
        return c == ' ' || c == '\u3000' || c == ',' || c == '\'' || c == '.' || c == '?' || c == '!' || c == '-' || c == ':' || c == '/';
    }
    /**
     * Decides whether a character is kept narrow inside a Latin run; cnt is the number of
     * characters already kept in a row. A Latin character is kept unless it starts a run, the next
     * character is neither Latin nor a space or quote, and covertSignal is set. So in "中A中" the A
     * is widened, while "ab" stays. Punctuation is kept only inside a run and only when followed
     * by Latin or more punctuation.
     */
    private boolean canBreakBetween(char curChar, int cnt, char next) {
        boolean result = false;

        if(isLatinOrAccented(curChar))
            if(cnt == 0 && !isLatinOrAccented(next) && !isSpaceOrQuote(next) && AppSettings.covertSignal)
                result = false;
            else
                result = true;
        else if(cnt > 0 && isBreakPunct(curChar))
            if(isLatinOrAccented(next) || isBreakPunct(next))
                result = true;

        return result;
    }
    /**
     * Reads the file line by line with the platform default charset, trims each line, skips empty
     * ones and formats the rest. Any exception returns null, and callers replace null with a
     * single space.
     */
    private StringBuilder readFileText(String path) {
        File file = new File(path);
        StringBuilder textBuf;
        BufferedReader reader;

        try {
            FileInputStream fis = new FileInputStream(file);
            textBuf = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(fis), 16384);

            while(true) {
                String line = reader.readLine();

                if(line == null)
                    break;

                line = line.trim();

                if(line.length() > 0)
                    this.appendFormattedLine(textBuf, line);
            }

            reader.close();
            fis.close();
        } catch(Exception exception) {
            ThrowableExtension.printStackTrace(exception);
            textBuf = null;
        }

        return textBuf;
    }
    /**
     * Removes cache entries whose item index lies outside [start, end) and recycles their image
     * bitmaps. The DrawItem stays in items with a null bitmap, so drawPage2 decodes it again when
     * it comes back into view. The iterator's remove keeps the loop valid while entries are
     * removed.
     */
    private void recycleBitmaps(int start, int end) {
        try {
            if(this.bitmapCache.size() > 0)
                for(Iterator iter = bitmapCache.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    int gridIndex = (Integer)entry.getKey();

                    if(gridIndex >= end || gridIndex < start) {
                        DrawItem drawItem = (DrawItem)entry.getValue();

                        if(drawItem.bitmapMode == 1 && drawItem.bitmap != null && !drawItem.bitmap.isRecycled()) {
                            drawItem.bitmap.recycle();
                            drawItem.bitmap = null;
                        }

                        iter.remove();
                    }
                }
        } catch(Exception exception) {
        }
    }
    /**
     * Draws items from currentIndex until the next one would pass the bottom of the screen, then
     * frees bitmaps outside the range drawn.
     */
    private void drawPage2(Canvas canvas, Paint paint, boolean f100i) {
        float endgrid = 0;
        int scrollValue = 0;
        int startIndex = this.currentIndex;
        endgrid = this.height;
        float scrollHeight = scrollOffset;

        // In offset mode drawing starts one item higher; the bottom limit and the running position
        // are both moved by that item's height, so it appears partly above the top.
        if(offsetMode && startIndex > 0) {
            startIndex += -1;
            scrollValue = ((DrawItem)items.get(startIndex)).left;

            endgrid += scrollValue;
            scrollHeight -= scrollValue;
        }

        float extraSpace = 0;
        int totalGrid = 0;
        int gridCount = 0;

        // With fixed spacing, a first pass counts how many items fit, so the leftover height can
        // be spread over the gaps between them.
        if(!this.offsetMode && AppSettings.isFixDis) {
            float gridHeight = scrollHeight;
            int endIndex = startIndex;

            for(; endIndex < this.itemCount; ++endIndex)
                try {
                    DrawItem drawItem = (DrawItem)this.items.get(endIndex);

                    if(drawItem.left + gridHeight > endgrid)
                        break;

                    gridHeight = drawItem.left + gridHeight;
                    ++totalGrid;
                } catch(Exception exception) {
                    ThrowableExtension.printStackTrace(exception);
                }

            // Spreading happens only when at least two lines fit and more content follows, so a
            // short last page is not stretched. With 60 px left over and 10 lines, each gap grows
            // by 60/9, about 6.67 px, less drawLineDis when underlines are drawn.
            if(totalGrid > 1 && endIndex < this.itemCount) {
                if(AppSettings.isDrawLine)                        //exclude drawLineDis
                    extraSpace = ((endgrid - gridHeight) - AppSettings.drawLineDis) / (totalGrid - 1);
                else
                    extraSpace = (endgrid - gridHeight) / (totalGrid - 1);
            }
        }

        int endIndex;
        for(endIndex = startIndex; endIndex < this.itemCount; ++endIndex)
            try {
                DrawItem drawItem = (DrawItem)this.items.get(endIndex);

                if(this.offsetMode) {
                    if(drawItem.left + scrollHeight > endgrid && drawItem.top - ((DrawItem)this.items.get(currentIndex)).top > endgrid)
                        break;
                } else if(drawItem.left + scrollHeight > endgrid)
                    break;

                // scrollHeight accumulates item heights, so _y is the bottom of this item: the
                // text baseline, or the lower edge of an image; the k-th drawn item is then moved
                // down by k times extraSpace.
                float _y = scrollHeight = drawItem.left + scrollHeight;
                _y += gridCount * extraSpace;

                if(drawItem.bitmapMode == 0) {
                    // Character-by-character drawing is used when f100i or center alignment is
                    // set; otherwise the whole line goes through drawPosText.
                    if(!f100i && !AppSettings.isCenterAlign)
                        this.drawTextLine(canvas, drawItem, _y, endIndex);
                    else
                        this.drawCharLine(canvas, drawItem, _y, endIndex);
                } else if(drawItem.bitmapMode == 1) {
                    Bitmap bmp = drawItem.bitmap;

                    // Bitmaps are decoded on first use, or again after recycling, with the stored
                    // sample size; bounds covers the whole decoded bitmap.
                    if(bmp == null || bmp.isRecycled()) {
                        bmp = decodeBitmap(drawItem.getText(), drawItem.rotation);
                        drawItem.bitmap = bmp;

                        if(bmp != null)
                            drawItem.bounds = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                    }

                    if(bmp != null) {
                        Rect dstRect = new Rect((int)drawItem.scaleY, (int)_y - drawItem.left, (int)drawItem.scaleY + drawItem.bottom, (int)_y);
                        canvas.drawBitmap(bmp, drawItem.bounds, dstRect, paint);

                        // Drawn images are recorded under their item index so recycleBitmaps can
                        // free them once they leave the drawn range.
                        if(!this.bitmapCache.containsKey(endIndex))
                            this.bitmapCache.put(endIndex, drawItem);
                    }
                }

                ++gridCount;
            } catch(Exception exception) {
                ThrowableExtension.printStackTrace(exception);
            }

        recycleBitmaps(startIndex, endIndex);
    }
    /**
     * getCharWidths holds x,y pairs for drawPosText; every y is set to this line's baseline in
     * place before the line is drawn in one call.
     */
    private void drawTextLine(Canvas canvas, DrawItem drawItem, float _y, int gridOffset) {
        int totalChars = drawItem.getTextLength();
        float[] charWidths = drawItem.getCharWidths();

        for(int i = 0; i < totalChars; ++i)
            charWidths[i * 2 + 1] = _y;

        canvas.drawPosText(drawItem.getText(), charWidths, this.textPaint);
        this.drawLineUnderline(canvas, drawItem, _y, gridOffset);
        this.drawSelectionLine(canvas, _y, gridOffset, charWidths);
    }
    /**
     * Reads one text entry of a chapter list into pendingBlocks, resolving relative paths like
     * addImageBlock and applying the converter's rules. Unlike addConvertedBlock it does not reset
     * positions; loadChapterList does that after the last entry.
     */
    private void loadTextEntry(String basePath, String relPath) {
        try {
            relPath = relPath.trim();

            if(!relPath.startsWith("/"))
                relPath = AppSettings.aaReadPath + File.separator + basePath + File.separator + relPath;

            ImageInfo blockInfo = new ImageInfo();
            StringBuilder textBuf = this.readFileText(relPath);

            if(textBuf == null) {
                textBuf = new StringBuilder();
                textBuf.append(" ");
            }

            if(this.converter != null)
                blockInfo.path = this.converter.applyRules(textBuf.toString());
            else
                blockInfo.path = textBuf.toString();

            textBuf.setLength(0);
            textBuf.trimToSize();
            this.pendingBlocks.add(blockInfo);
        } catch(Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }

    }

    /**
     * Replaces pending blocks with one text block, applying the converter's rules when one is set,
     * then empties the buffer and resets positions.
     */
    private void addConvertedBlock(StringBuilder tmpBuffer) {
        pendingBlocks.clear();
        ImageInfo blockInfo = new ImageInfo();

        if(converter != null)
            blockInfo.path = converter.applyRules(tmpBuffer.toString());
        else
            blockInfo.path = tmpBuffer.toString();

        tmpBuffer.setLength(0);
        tmpBuffer.trimToSize();
        pendingBlocks.add(blockInfo);
        this.resetLayout();
    }
    /**
     * Walks back from startIdx adding item heights, starting from -lineDis, to find the first item
     * of a page that ends at startIdx. A highlighted item that overflows gets stageDis taken off
     * before the second check. With height 1000, items of 60 and lineDis 8, the 17th item
     * overflows (1012), so 16 fit. Reaching the top returns -1, which the caller clamps to 0.
     */
    private int findPageStart(int startIdx) {
        int pageHeight = -AppSettings.lineDis;
        int idx = startIdx;

        offsetMode = false;

        while(idx >= 0) {
            DrawItem drawItem = (DrawItem)items.get(idx);
            pageHeight += drawItem.left;

            if(pageHeight > height)
                if(!drawItem.highlighted) {
                    idx += 1;
                    return idx;
                } else {
                    pageHeight -= AppSettings.stageDis;

                    if(pageHeight > height) {
                        idx += 1;
                        return idx;
                    }
                }

            --idx;
        }

        return idx;
    }
    /**
     * Draws each glyph on its own at its stored x, so center alignment centers every character on
     * its cell; the y values are updated in place as in drawTextLine.
     */
    private void drawCharLine(Canvas canvas, DrawItem drawItem, float _y, int gridOffset) {
        float[] charPositions = drawItem.getCharWidths();
        char[] chars = drawItem.getChars();
        int totalChars = chars.length;

        for(int i = 0; i < totalChars; ++i) {
            charPositions[i * 2 + 1] = _y;
            canvas.drawText(chars, i, 1, charPositions[i * 2], charPositions[i * 2 + 1], textPaint);
        }

        this.drawLineUnderline(canvas, drawItem, _y, gridOffset);
        this.drawSelectionLine(canvas, _y, gridOffset, charPositions);
    }
    /**
     * Maps a layout y to an item. From the current item it scans forward for the first item whose
     * bottom reaches y, returning itemCnt if none does; above the current item it scans backward
     * for an item spanning y and falls back to 0. An empty list gives -1.
     */
    private int findItemAt(float y) {
        int result = -1;
        ArrayList targetArray = this.items;

        if(targetArray == null || targetArray.size() == 0)
            return result;

        int itemCnt = targetArray.size();
        DrawItem firstItem = (DrawItem)this.items.get(this.currentIndex);

        if(firstItem.top <= y) {
            for(int idx = this.currentIndex; idx < itemCnt; ++idx)
                if(((DrawItem)targetArray.get(idx)).right >= y)
                    return idx;

            result = itemCnt;
        } else {
            result = 0;
            for(int idx = currentIndex - 1; idx >= 0; --idx) {
                DrawItem targetItem = (DrawItem)targetArray.get(idx);

                if(targetItem.top < y && targetItem.right >= y)
                    return idx;
            }
        }

        return result;
    }

    /**
     * Copies font, boldness, scale, color, anti-alias and alignment from AppSettings into the
     * paints and rebuilds the dash effect. It also sets textScale from fontScale.
     */
    private void applyPaintSettings() {
        loadTypeface();
        textPaint.setSubpixelText(true);
        textPaint.setLinearText(true);
        textPaint.setFakeBoldText(AppSettings.isBold);
        this.textScale = AppSettings.fontScale;
        this.textPaint.setTextSize(this.baseTextSize * this.textScale);
        this.textPaint.setColor(AppSettings.textColor);
        this.textPaint.setAntiAlias(AppSettings.isAntiAlias);

        if(AppSettings.isCenterAlign)
            this.textPaint.setTextAlign(Paint.Align.CENTER);
        else
            this.textPaint.setTextAlign(Paint.Align.LEFT);

        this.strokePaint.setColor(AppSettings.textColor);
        this.dashPaint.reset();
        this.dashPaint.setColor(AppSettings.textColor);
        this.dashPaint.setAntiAlias(true);
        this.dashPaint.setStyle(Paint.Style.STROKE);
        this.dashPaint.setStrokeWidth((float)AppSettings.drawLineHeight);

        if(AppSettings.isCenterAlign)
            this.dashPaint.setTextAlign(Paint.Align.CENTER);

        DashPathEffect dash = new DashPathEffect(new float[]{
            (float)AppSettings.drawLineWidth, (float)AppSettings.drawLineWidth
        }, 1.0f);
        this.dashPaint.setPathEffect(dash);
    }

    /**
     * Zeros the paging, character and selection counters before a new layout; items, pendingBlocks
     * and yOffset are left as they are.
     */
    private void resetLayout() {
        currentIndex = 0;
        textScale = 0.0f;
        itemCount = 0;
        charCount = 0;
        lastPageIndex = 0;
        selStartIndex = -1;
        selStartOffset = -1;
        selEndIndex = -1;
        selEndOffset = -1;
        this.lastCharCount = 0;
    }
    /**
     * Loads the font file through Typeface.createFromFile found by reflection; being static, it
     * ignores the receiver given to invoke. Nothing changes unless fontPath is non-blank and
     * useSdcardFont is set, and the static typeface is shared by every instance.
     */
    private void loadTypeface() {
        if(AppSettings.fontPath != null && AppSettings.fontPath.trim().length() != 0)
            if(AppSettings.useSdcardFont)
                try {
                    Class tfCls = Class.forName("android.graphics.Typeface");
                    Method tfMthd = tfCls.getDeclaredMethod("createFromFile", new Class[]{
                                                                String.class
                                                            });
                    typeface = (Typeface)tfMthd.invoke(tfCls, AppSettings.fontPath);
                    this.textPaint.setTypeface(typeface);
                } catch(Exception exception) {
                    ThrowableExtension.printStackTrace(exception);
                }
    }
    /**
     * Returns the first item below the screen when starting from currentIndex, using the same
     * height sums as findPageStart; a highlighted first item has stageDis taken off. -1 means
     * everything that follows fits. The local itemCount shadows the field.
     */
    private int findBottomItem() {
        int sumHeight = -AppSettings.lineDis;
        int bottom = height;
        offsetMode = false;
        int startIdx = currentIndex;

        if(startIdx < 0)
            startIdx = 0;

        int itemCount = this.itemCount;
        int i = startIdx;

        while(i < itemCount) {
            DrawItem drawItem = (DrawItem)items.get(i);
            sumHeight += drawItem.left;

            if(i == startIdx && drawItem.highlighted)
                sumHeight -= AppSettings.stageDis;

            if(sumHeight > bottom)
                return i;

            ++i;
        }

        i = -1;
        return i;
    }

    /**
     * Rebuilds items from pendingBlocks: frees old bitmaps, reapplies the paint settings, then
     * lays out each block in order.
     */
    private void relayout() {
        for(DrawItem drawItem : (ArrayList<DrawItem>)this.items) {
            if(drawItem.bitmapMode == 1 && drawItem.bitmap != null) {
                if(!drawItem.bitmap.isRecycled())
                    drawItem.bitmap.recycle();

                drawItem.bitmap = null;
                drawItem.bounds = null;
            }
        }

        this.items.clear();
        textPaint.setSubpixelText(true);
        textPaint.setLinearText(true);
        this.textPaint.setFakeBoldText(AppSettings.isBold);
        this.textPaint.setTextSize(this.baseTextSize * this.textScale);
        this.textPaint.setColor(AppSettings.textColor);
        this.textPaint.setAntiAlias(AppSettings.isAntiAlias);

        if(AppSettings.isCenterAlign)
            this.textPaint.setTextAlign(Paint.Align.CENTER);
        else
            this.textPaint.setTextAlign(Paint.Align.LEFT);

        this.strokePaint.setColor(AppSettings.textColor);
        this.dashPaint.reset();
        this.dashPaint.setColor(AppSettings.textColor);
        this.dashPaint.setAntiAlias(true);
        this.dashPaint.setStyle(Paint.Style.STROKE);
        this.dashPaint.setStrokeWidth((float)AppSettings.drawLineHeight);

        if(AppSettings.isCenterAlign)
            this.dashPaint.setTextAlign(Paint.Align.CENTER);

        DashPathEffect dash = new DashPathEffect(new float[]{
            (float)AppSettings.drawLineWidth, (float)AppSettings.drawLineWidth
        }, 1.0f);
        this.dashPaint.setPathEffect(dash);

        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        // Line height is the rounded-up glyph height plus lineDis.
        this.lineHeight = (int)(Math.ceil(fontMetrics.descent - fontMetrics.ascent) + AppSettings.lineDis);          //height + spacing
        this.descent = (int)Math.ceil(fontMetrics.descent);
        // The descent is taken off the usable height so the bottom line's descenders stay on
        // screen; scrollBy sets height before its one call to relayout, so the subtraction happens
        // once per layout.
        this.height -= this.descent;
        float[] tmp = new float[1];
        // The width of one CJK ideograph is the reference cell width that layoutText uses for
        // full-width layout.
        this.textPaint.getTextWidths("中", tmp);
        Iterator blockIter = this.pendingBlocks.iterator();

        while(blockIter.hasNext()) {
            Object blockObj = blockIter.next();
            ImageInfo blockInfo = (ImageInfo)blockObj;

            if(blockInfo.index == 0)
                this.layoutText(blockInfo.path, tmp[0]);
            else if(blockInfo.index == 1)
                this.layoutImageBlock(blockInfo);

            // Each block's character offsets continue from where the previous block ended.
            this.lastCharCount = this.charCount;
        }
    }

    /**
     * Sums heights from the end until they pass height - 20; the last page starts at the item
     * after the one that overflowed. If the whole book fits, the result is 0, and it is clamped to
     * [0, itemCount - 1].
     */
    private void computeLastPage() {
        int sumHeight = 0;
        int tempIndex = 0;

        for(int idx = this.itemCount - 1; idx >= 0; --idx) {
            Object itemObj = items.get(idx);
            DrawItem drawItem = (DrawItem)itemObj;
            sumHeight += drawItem.left;

            if(sumHeight > this.height - 20) {
                tempIndex = idx + 1;
                break;
            }
        }

        if(tempIndex >= itemCount)
            tempIndex = itemCount - 1;

        if(tempIndex < 0)
            tempIndex = 0;

        lastPageIndex = tempIndex;
    }

    /**
     * If the selection starts above the screen, or ends at or below the second-to-last visible
     * line, the page jumps so it starts at the selection.
     */
    private void adjustSelection() {
        int selBottomIndex = this.findBottomItem();

        if(selBottomIndex == -1)
            selBottomIndex = this.itemCount;

        if(this.selStartIndex < this.currentIndex || this.selEndIndex >= selBottomIndex - 1)
            setPageIndex(this.selStartIndex);
    }

    private void clearSelection() {
        selStartIndex = -1;
        selStartOffset = -1;
        selEndIndex = -1;
        selEndOffset = -1;
    }

    @Override
    public float getZoom() {
        return textScale;
    }


    /**
     * Returns currentIndex/lastPageIndex, capped at 1, times value; the float division turns a
     * zero lastPageIndex into infinity, which the cap brings down to 1.
     */
    @Override
    public float getScaledValue(int scale, int value) {
        float result = 0;

        if(items != null && items.size() != 0) {
            result = (currentIndex > 0) ? (float)currentIndex / lastPageIndex : 0;

            if(result > 1)
                result = 1;

            result *= value;
        }

        return result;
    }


    /**
     * Decodes the file as ARGB_8888, shrunk by scale through inSampleSize. Missing files and
     * directories give null without reading. On an IO error or out of memory it returns null,
     * asking for garbage collection in the second case. The stream is closed quietly on every
     * path.
     */
    protected Bitmap decodeBitmap(String fileName, int scale) {
        Bitmap result = null;
        File image = new File(fileName);

        if(image.exists() && !image.isDirectory()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;

            FileInputStream fis = null;

            try {
                fis = new FileInputStream(image);
                result = BitmapFactory.decodeStream(fis, null, options);
                fis.close();
                return result;
            } catch(IOException exception) {}
            catch(OutOfMemoryError exception) {
                System.gc();
                System.runFinalization();
            } catch(Exception exception) {
                ThrowableExtension.printStackTrace(exception);
            } finally {
                BookFileUtil.closeQuietly(fis);
            }

            result = null;
        }

        return result;
    }

    /**
     * Lays the book out again for a view of offsetX by offsetY at scale zVal. Unless noChar, the
     * character offset of the current item is read before the counters are cleared and is restored
     * through setMode afterwards, so the reader stays at the same text; with noChar the view
     * returns to the start and the selection is dropped.
     */
    @Override
    public void scrollBy(float zVal, int offsetX, int offsetY, boolean noChar) {
        int oriCharIndex = (!noChar) ? getPageWidth() : 0;                          //original charIndex
        this.width = offsetX;
        height = offsetY;

        if(textScale != zVal)
            textScale = zVal;

        this.offsetMode = false;

        if(noChar) {
            currentIndex = 0;
            selStartIndex = -1;
            selStartOffset = -1;
            selEndIndex = -1;
            selEndOffset = -1;
            scrollOffset = 0;
        }

        itemCount = 0;
        yOffset = 0;
        charCount = 0;
        lastCharCount = 0;
        loadTypeface();
        relayout();
        computeLastPage();

        if(!noChar)
            setMode(oriCharIndex);

        clearSelection();
        scrollOffset = currentOffset();
    }

    @Override
    public void setScale(double zVal) {
        // Maps a fraction to an item: 0.5 with lastPageIndex 400 selects item 200.
        int pos = (int)(lastPageIndex * zVal);
        ((PageRenderer)this).setPageIndex(pos);
    }

    /**
     * Paths ending in ".json", in any case, are read as chapter lists and all others as plain
     * text. This only fills pendingBlocks; items are built by the next scrollBy.
     */
    public void open(String fileName, String path, int pageIndex, int pageOffset) {
        bookPath = path;
        bookName = fileName;

        if(bookPath.toLowerCase().endsWith(".json"))
            loadJsonFile(fileName, bookPath);
        else
            this.addTextFile(bookPath);
    }
    public void setConverter(RuleStore converter) {
        this.converter = converter;
    }
    /**
     * Treats pageIndex as a character offset and shows the item whose [textStart, textEnd)
     * contains it. Offsets past every item go to lastPageIndex, and 0 or less goes to the top.
     */
    @Override
    public void setMode(int pageIndex) {
        offsetMode = false;
        scrollOffset = currentOffset();

        if(pageIndex > 0) {
            for(int i = 0; i < itemCount; ++i) {
                DrawItem drawItem = (DrawItem)items.get(i);

                if(pageIndex >= drawItem.getTextStart() && pageIndex < drawItem.getTextEnd()) {
                    currentIndex = i;
                    scrollOffset = currentOffset();
                    return;
                }
            }

            currentIndex = lastPageIndex;
            scrollOffset = currentOffset();
        } else {
            currentIndex = 0;
            scrollOffset = currentOffset();
        }
    }

    @Override
    public void drawPage(Canvas canvas, Paint paint, boolean f100i) {
        drawPage2(canvas, paint, f100i);
    }

    @Override
    public void setPageText(String bookName, String bookDate, String pageIndex, Paint paint) {
        // The footer shows progress as a whole percentage, truncated by the int cast.
        footer.setText(bookName, bookDate, pageIndex, (int)getProgress(), paint);
    }

    @Override
    public boolean handleScale(float zVal) {
        boolean result = false;
        // getPageCount is the current position as a negative layout y, so taking zVal away gives
        // the target position that canScroll checks.
        result = this.canScroll(getPageCount() - zVal);
        return result;
    }

    /**
     * Moves back one page by finding the page that ends just above the current one. At the top it
     * stays at 0 and returns false.
     */
    @Override
    public boolean setFullScreen(boolean isGoPre) {
        boolean result = false;
        offsetMode = false;
        scrollOffset = currentOffset();

        if(items != null && items.size() != 0)
            if(currentIndex <= 0)
                currentIndex = 0;
            else {
                DrawItem curItem = (DrawItem)items.get(currentIndex);
                boolean moveForward = true;

                // The current line is repeated at the bottom of the previous page only when
                // isKeepLine and isGoPre are both set and that line is not an image; otherwise the
                // previous page ends at the item before it.
                if((curItem != null && curItem.bitmapMode == 1) || !(AppSettings.isKeepLine & isGoPre)) {
                    moveForward = false;
                }

                int curIndex = moveForward ? currentIndex : currentIndex - 1;
                if(curIndex >= itemCount)
                    curIndex = itemCount - 1;

                if(curIndex < 0)
                    curIndex = 0;

                curIndex = this.findPageStart(curIndex);

                if(curIndex < 0)
                    curIndex = 0;

                currentIndex = curIndex;
                scrollOffset = currentOffset();
                result = true;
            }

        return result;
    }

    /**
     * Indents the text with two ideographic spaces and makes it the only pending block.
     */
    public void addIndentedBlockAt(StringBuilder tmpBuffer, int s1, int s2) {
        tmpBuffer.insert(0, '\u3000');
        tmpBuffer.insert(0, '\u3000');
        this.addTextBlock(tmpBuffer);
    }

    @Override
    public TextItem getTextLine() {
        return footer;
    }

    @Override
    public void setPageIndex(int index) {
        // Indices past the end jump to the last page and negative ones go to 0, so -1 from an
        // empty selection shows the top.
        currentIndex = index;

        if(currentIndex >= itemCount)
            currentIndex = lastPageIndex;

        if(currentIndex < 0)
            currentIndex = 0;

        offsetMode = false;
        scrollOffset = currentOffset();
    }

    /**
     * Frees the current items and reopens the same source with the new converter; the layout is
     * built again only on the next scrollBy.
     */
    public void reload(RuleStore converter) {
        if(bookPath != null && bookName != null) {
            recycle();
            setConverter(converter);
            open(bookName, bookPath, 0, 0);
        }
    }

    /**
     * Scrolls to a pixel position given as a negative layout y; it is accepted only strictly
     * between getCurrentPage and getPageHeight. A positive value shows the top pushed down by that
     * many pixels. A negative one finds the item at that depth and keeps the part of it above the
     * screen edge in scrollOffset. Offset mode stays on even when the value is rejected.
     */
    @Override
    public boolean canScroll(float offsetY) {
        boolean result = false;
        offsetMode = true;
        int startIdx = getCurrentPage();
        int endIdx = getPageHeight();

        if(offsetY <= startIdx || offsetY >= endIdx) {
            return result;
        }

        if(offsetY >= 0) {
            scrollOffset = offsetY;
            currentIndex = 0;
        } else {
            int firstIndex = findItemAt(Math.abs(offsetY));

            if(firstIndex == -1)
                return result;

            currentIndex = firstIndex;
            scrollOffset = -(Math.abs(offsetY) - ((DrawItem)items.get(currentIndex)).top);
        }

        result = true;
        return result;
    }

    @Override
    public boolean setHorizontal(boolean isGoNext) {
        boolean result = false;
        offsetMode = false;
        scrollOffset = currentOffset();

        // Moves forward to the first item that did not fit, and only while the current index is
        // not past the last page.
        if(items != null && items.size() != 0 && currentIndex >= 0 && currentIndex <= lastPageIndex) {
            int bottomIndex = findBottomItem();

            if(bottomIndex >= 0) {
                // With isKeepLine the last visible line is shown again at the top of the next
                // page, unless that line is an image, which is then not repeated.
                if(isGoNext && AppSettings.isKeepLine) {
                    bottomIndex--;

                    if(bottomIndex > 0) {
                        boolean bitmapFlag = false;
                        DrawItem preItem = (DrawItem)items.get(bottomIndex);

                        if(preItem == null || preItem.bitmapMode != 1)
                            bitmapFlag = false;
                        else
                            bitmapFlag = true;

                        if(bitmapFlag)
                            bottomIndex++;
                    }
                }

                if(bottomIndex < 0)
                    bottomIndex = 0;

                currentIndex = bottomIndex;
                scrollOffset = currentOffset();
                result = true;
            }
        }

        return result;
    }

    /**
     * Turns a screen y into layout y (current item's top minus scrollOffset plus y) and scans
     * forward for the item spanning it, stopping early once y lies above an item. No match, or any
     * exception, gives null.
     */
    @Override
    public DrawItem getPageAt(float y) {
        DrawItem result = null;

        try {
            ArrayList targetArray = this.items;

            if(targetArray != null && targetArray.size() != 0) {
                int firstItemIdx = currentIndex;
                float floatOffset = scrollOffset;
                DrawItem firstItem = (DrawItem)items.get(firstItemIdx);
                y = firstItem.top - floatOffset + y;

                for(int tmpIndex = firstItemIdx, itemCount = targetArray.size(); tmpIndex < itemCount; ++tmpIndex) {
                    DrawItem drawItem = (DrawItem)targetArray.get(tmpIndex);

                    if(drawItem.right >= y && drawItem.top <= y)
                        return drawItem;
                    else if(y < drawItem.top)
                        break;
                }
            }
        } catch(Exception exception) {}

        return result;
    }

    /**
     * Frees every image bitmap and empties items; pendingBlocks is kept, so a later scrollBy can
     * lay the same content out again.
     */
    @Override
    public void recycle() {
        try {
            if(this.items != null) {
                for(DrawItem drawItem : (ArrayList<DrawItem>)items) {
                    if(drawItem.bitmapMode == 1 && drawItem.bitmap != null) {
                        if(!drawItem.bitmap.isRecycled())
                            drawItem.bitmap.recycle();

                        drawItem.bitmap = null;
                        drawItem.bounds = null;
                    }
                }

                items.clear();
                items.trimToSize();
            }
        } catch(Exception exception) {}
    }

    /**
     * Releases every item and drops items, bitmapCache, textPaint and the shared static typeface.
     * Layout and drawing use items and textPaint without null checks, so they cannot run after
     * this call.
     */
    @Override
    public void invalidateView() {
        try {
            if(items != null) {
                int itemCount = items.size();

                for(int i = 0; i < itemCount; ++i) {
                    Object item = items.get(i);
                    DrawItem drawItem = (DrawItem)item;
                    drawItem.release();
                }

                items.clear();
                items.trimToSize();
                items = null;
            }

            if(bitmapCache != null) {
                bitmapCache.clear();
                bitmapCache = null;
            }

            typeface = null;
            textPaint = null;
        } catch(Exception exception) {}
    }

    /**
     * Jumps to the first item of the last page.
     */
    @Override
    public void onLayout() {
        int curIndex = this.lastPageIndex;
        setPageIndex(curIndex);
    }

    /**
     * Returns the current scroll position as a negative layout y: with the current item's top at
     * 3000 and scrollOffset -8 it is -3008. An index equal to the size throws inside the try and
     * gives 0.
     */
    @Override
    public int getPageCount() {
        int result = 0;

        try {
            if(items != null && items.size() != 0)
                if(currentIndex >= 0 && currentIndex <= items.size()) {
                    DrawItem drawItem = (DrawItem)items.get(currentIndex);
                    float scrollHeight = (drawItem.top - scrollOffset);
                    result = (int)-scrollHeight;
                }
        } catch(Exception exception) {}

        return result;
    }

    @Override
    public int getCurrentPage() {
        // Lower scroll limit for canScroll: content may scroll up until its end sits five sixths
        // of the way down the screen, or further if the current position already lies beyond that.
        int result = -(yOffset - (height * 5 / 6));
        result = Math.min(result, getPageCount());
        return result;
    }

    @Override
    public int getPageHeight() {
        // Upper scroll limit for canScroll: the top of the content may be pulled down by at most
        // one sixth of the screen.
        return height / 6;
    }


    @Override
    public double getProgress() {
        double result = 0;

        if(this.itemCount > 0 && items != null && items.size() != 0 && currentIndex >= 0) {
            try {
                DrawItem drawItem = (DrawItem)items.get(currentIndex);
                // Progress is the current item's starting character as a percentage of the
                // laid-out total, capped at 100.
                result = drawItem.getTextStart() * (double)100 / charCount;

                if(result > 100)
                    result = 100;
            } catch(Exception exception) {}
        } else {
            result = 0;
        }

        return result;
    }


    @Override
    public String getTitle() {
        if(this.lastProgressIndex == 0 || this.lastProgressIndex != currentIndex) {
            // Formatted with one decimal, so 7.26 becomes "7.3"; the cached text is reused while
            // currentIndex is unchanged.
            this.progressText = this.percentFormat.format(getProgress() * 1);
            this.lastProgressIndex = currentIndex;
            if(this.progressText == null || this.progressText.trim().length() == 0)
                this.progressText = "0.0";
        }

        return this.progressText;
    }

    @Override
    public int getPageWidth() {
        int result = 0;

        if(itemCount > 0 && currentIndex >= 0) {
            DrawItem drawItem = (DrawItem)items.get(currentIndex);
            // The current item's starting character offset; scrollBy saves it so that setMode can
            // restore the position after a layout.
            result = drawItem.getTextStart();
        }

        return result;
    }

    @Override
    public int getMarginTop() {
        return currentIndex;
    }

    @Override
    public int getPageStart() {
        return 0;
    }

    /**
     * Ends selection mode and returns the view to where the selection began.
     */
    @Override
    public void clearCache() {
        selecting = false;
        setPageIndex(selStartIndex);
        clearSelection();
    }

    /**
     * Extends the selection by one sentence and returns its text. The first call starts at the
     * first character of the current item; later calls continue just after the previous end.
     * Characters are gathered across text items, skipping images, until isSentenceEnd matches, and
     * selEndIndex/selEndOffset track the last one appended. Text left when the items run out is
     * returned as is; if nothing was gathered the result is null. adjustSelection then scrolls the
     * selection into view.
     */
    @Override
    public String getFileName() {
        boolean isEnd = false;
        StringBuilder result = new StringBuilder();
        char[] charList;
        String tempString = null;

        if(selStartIndex == -1) {
            selStartIndex = currentIndex;
            selStartOffset = 0;
            this.setPageIndex(selStartIndex);
        } else {
            selStartIndex = selEndIndex;
            selStartOffset = selEndOffset + 1;
            selEndOffset = -1;
            selEndIndex = -1;
        }

        selecting = true;
        int startOffset = selStartOffset;

        for(int i = selStartIndex; i < itemCount; ++i)
            try {
                DrawItem drawItem = (DrawItem)items.get(i);

                if(drawItem.bitmapMode != 1) {
                    charList = drawItem.getText().toCharArray();

                    for(; startOffset < charList.length; ++startOffset) {
                        result.append(charList[startOffset]);
                        selEndIndex = i;
                        selEndOffset = startOffset;

                        if(isSentenceEnd(charList[startOffset])) {
                            tempString = result.toString();
                            result.setLength(0);
                            isEnd = true;
                            break;
                        }
                    }

                    if(isEnd)
                        break;

                    startOffset = 0;
                }
            } catch(Exception exception) {
                ThrowableExtension.printStackTrace(exception);
            }

        if(!isEnd && result.length() > 0) {
            tempString = result.toString();
            result.setLength(0);
        }

        this.adjustSelection();

        return tempString;
    }

    /**
     * Joins the text of the items currently on screen, using the same fit test as drawPage2, with
     * a newline before each highlighted item and images left out.
     */
    @Override
    public String getChapterTitle() {
        StringBuilder result = new StringBuilder();
        int startIdx = currentIndex;

        float _y = height;
        float scrollHeight = scrollOffset;

        if(this.offsetMode && startIdx > 0) {
            startIdx += -1;
            int prevHeight = ((DrawItem)items.get(startIdx)).left;
            _y += prevHeight;
            scrollHeight -= prevHeight;
        }

        DrawItem drawItem = null;

        for(int endIdx = startIdx; endIdx < this.itemCount; ++endIdx)
            try {
                drawItem = (DrawItem)this.items.get(endIdx);

                if(endIdx == startIdx)
                    drawItem.getTextStart();

                if(this.offsetMode) {
                    if(drawItem.left + scrollHeight > _y && drawItem.top - ((DrawItem)this.items.get(this.currentIndex)).top > _y)
                        break;
                } else if(drawItem.left + scrollHeight > _y)
                    break;

                scrollHeight = drawItem.left + scrollHeight;

                if(drawItem.highlighted)
                    result.append("\n");

                if(drawItem.bitmapMode == 0)
                    result.append(drawItem.getText());
            } catch(Exception exception) {
                ThrowableExtension.printStackTrace(exception);
            }

        if(drawItem != null)
            drawItem.getTextEnd();

        return result.toString();
    }

    /**
     * Converts the selection's item/offset pairs into absolute character counts over text items
     * only, so release can map them back onto whatever items exist later.
     */
    @Override
    public void prepare() {
        int i;

        if(this.selecting && (this.selEndIndex >= 0 && this.selEndIndex < this.itemCount)) {
            this.selCharEnd = 0;

            for(i = 0; i < this.selEndIndex; ++i)
                try {
                    DrawItem drawItem = (DrawItem)this.items.get(i);

                    if(drawItem.bitmapMode != 1)
                        this.selCharEnd += drawItem.getTextLength();
                } catch(Exception exception) {
                    ThrowableExtension.printStackTrace(exception);
                }

            this.selCharEnd += this.selEndOffset;
            this.selCharStart = 0;

            for(i = 0; i < this.selStartIndex; ++i)
                try {
                    DrawItem drawItem = (DrawItem)this.items.get(i);

                    if(drawItem.bitmapMode != 1)
                        this.selCharStart += drawItem.getTextLength();
                } catch(Exception exception) {
                    ThrowableExtension.printStackTrace(exception);
                }

            this.selCharStart += this.selStartOffset;
        }

    }

    /**
     * Maps selCharStart and selCharEnd back onto items by walking cumulative text lengths. The
     * start uses >= and the end uses >, so with two items of 10 characters, a start of 10 becomes
     * item 0 at offset 10 while an end of 10 becomes item 1 at offset 0. Without a selection end
     * it stops after placing the start.
     */
    @Override
    public void release() {
        if(this.selecting) {
            int i = 0;

            int itemIdx;
            for(itemIdx = 0; itemIdx < this.itemCount; ++itemIdx)
                try {
                    DrawItem drawItem = (DrawItem)this.items.get(itemIdx);
                    if(drawItem.bitmapMode != 1) {
                        int len = drawItem.getTextLength();
                        if(i + len >= this.selCharStart) {
                            this.selStartIndex = itemIdx;
                            this.selStartOffset = this.selCharStart - i;
                            break;
                        }

                        i += len;
                    }
                } catch(Exception exception) {
                    ThrowableExtension.printStackTrace(exception);
                }

            if(this.selEndIndex < 0)
                return;

            i = 0;

            for(itemIdx = 0; itemIdx < this.itemCount; ++itemIdx)
                try {
                    DrawItem drawItem = (DrawItem)this.items.get(itemIdx);
                    if(drawItem.bitmapMode != 1) {
                        int len = drawItem.getTextLength();
                        if(i + len > this.selCharEnd) {
                            this.selEndIndex = itemIdx;
                            this.selEndOffset = this.selCharEnd - i;
                            return;
                        }

                        i += len;
                    }
                } catch(Exception exception) {
                    ThrowableExtension.printStackTrace(exception);
                }

        }
    }

}
