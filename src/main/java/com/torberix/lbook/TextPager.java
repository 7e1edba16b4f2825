/*
 * Lays a text file out as screen lines and draws a scrollable window of them onto a Canvas.
 * readNextPage reads one file line through TextReader, and layoutText breaks it into TextBookmark
 * screen lines whose per-character positions come from arrangeLine. Each result is stored in the
 * pages list as a ChapterSummary carrying that line's byte range. The reading position is shared
 * state made of currentPage, currentLine and the pixel scrollOffset; the forward and backward
 * scroll methods walk the stored line heights and extend pages at either end through
 * ensurePageLoaded and loadPreviousPage. setViewport must run before drawing, because it sets the
 * view size, the paints and the font metrics, then lays the text out through rebuildAt.
 */
package com.torberix.lbook;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.torberix.util.TextConverter;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.TextItem;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TextPager {

    private int initialIndex = 0;

    /**
     * Size of the drawing area, set by setViewport; updateMetrics then lowers viewHeight by the
     * font descent, so the last baseline leaves room for descenders.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int descent = 0;
    /**
     * Font height from ascent to descent, rounded up, plus AppSettings.lineDis, computed in
     * updateMetrics; each screen line stores this in its page field, with stageDis added on the
     * first line of a paragraph.
     */
    private int lineHeight = 0;

    private TextPaint textPaint = null;
    private Paint highlightPaint = null;
    private Paint underlinePaint = null;

    /**
     * ChapterSummary entries in file order, one per file line that produced text, each holding its
     * screen lines as TextBookmark objects in chapters. Scrolling forward appends entries and
     * scrolling back inserts them at index 0, which shifts every stored page index.
     */
    private List pages = null;
    /**
     * Number of screen lines loadPagesAt reads ahead after a rebuild; updateMetrics raises it to
     * 200.
     */
    private int pageLimit = 100;
    /**
     * Running count of screen lines loaded by loadPagesAt, compared against pageLimit; the other
     * loaders do not add to it.
     */
    private int loadedLineCount = 0;

    /**
     * Top of the view: a page index into pages and a line index into that page's chapters.
     * scrollOffset is the pixel y at which drawing of that line starts, usually the small negative
     * value from computeInitialOffset.
     */
    private int currentPage = 0;
    private int currentLine = 0;
    private int scrollOffset = 0;

    private Paint selectionPaint = new Paint();

    /**
     * Byte length of the file, taken when it is opened; getTotalLength reports it.
     */
    private long totalLength = 0;

    /**
     * Byte offset that setViewport rebuilds from when the view size changes; only a forced rebuild
     * refreshes it from the live position.
     */
    private long savedPosition = 0;
    /**
     * Multiplier applied to baseTextSize in applyPaintSettings.
     */
    private float textScale = 0;

    /**
     * Sentence selection, all -1 when there is none. selEndLine and selEndChar index into the same
     * page as selStartPage, because getSelectedText moves selStartPage along when it crosses into
     * a new page.
     */
    private int selStartPage = -1;
    private int selStartLine = -1;
    private int selStartChar = -1;
    private int selEndLine = -1;
    private int selEndChar = -1;

    /**
     * Set by getSelectedText and cleared by finishSelection; drawPage draws the selection
     * underline only while it is true.
     */
    private boolean selecting = false;
    /**
     * Read by scrollForwardBy: 0 refuses a move that leaves less than 60% of a screen of text,
     * while other values refuse only when no height is found below.
     */
    protected int pageMode = 0;

    public TextReader source = null;

    private float baseTextSize;

    /**
     * True while scrolling pixel by pixel: drawPage then lets the last line run past the bottom
     * and scrollForwardBy keeps the partial offset, while page moves reset it to a line boundary.
     */
    private boolean smoothScroll = false;
    private boolean ready = false;

    private TextItem noteRenderer = new TextItem();

    private int lastViewWidth = 0;
    private int lastViewHeight = 0;
    /**
     * Position at which progressText was last formatted; getProgressText formats again only when
     * the position differs or this is still 0.
     */
    private double lastProgress = 0;
    private String progressText = "0.0";
    private DecimalFormat percentFormat = new DecimalFormat("###0.00");

    private Path underlinePath;
    /**
     * Advance of one CJK ideograph, measured in updateMetrics; with isAutoDbc every character is
     * laid out at this width.
     */
    private float cjkCharWidth = 12.0f;

    final char halfSpace  = ' ';
    final char fullSpace  = '\u3000';
    final char asciiStart = '!';             // printable ASCII 0x21-0x7E
    final char asciiEnd   = '~';
    final char fullWidthStart = '\uFF01';    // full-width ASCII equivalents
    final char fullWidthEnd   = '\uFF5E';
    /**
     * Distance from printable ASCII to its full-width form: 'A' (0x41) plus 0xFEE0 gives 0xFF21.
     * toFullWidth adds it to every character from '!' to '~'.
     */
    final int  fullWidthOffset = 0xFF01 - '!';

    /**
     * Extra output of toFullWidth, true when it replaced the character; callers reset it before
     * each call.
     */
    private boolean charConverted = false;
    private String searchText = null;
    /**
     * Character spacing of the most recently laid out line; drawPage starts search highlights this
     * far left of a character so the gap before it is covered too.
     */
    private float highlightOffset = 0.0f;
    private int pageStartIndex = 0;
    private int pageStartLine = 0;

    /**
     * True while rebuildAt reloads the pages; draw skips drawing while it is set.
     */
    private boolean rebuilding = false;
    /**
     * Height collected by the last computeLineOffset call.
     */
    int measuredHeight = 0;

    /**
     * Distance in pixels below the baseline at which the selection underline is drawn.
     */
    private float underlineOffset = 10;

    // ----------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------
    public TextPager(String path, long startPosition, int targetLine,
                     int width, boolean build) {
        // baseTextSize keeps the paint's default size, and applyPaintSettings multiplies it by
        // textScale on each call, so repeated scaling never compounds.
        textPaint = new TextPaint();
        baseTextSize = textPaint.getTextSize();
        textPaint.setSubpixelText(true);
        textPaint.setLinearText(true);
        textPaint.setAntiAlias(AppSettings.isAntiAlias);

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(5.0f);

        underlinePaint = new Paint();
        underlinePaint.setAntiAlias(true);
        underlinePaint.setStyle(Paint.Style.STROKE);
        underlinePaint.setStrokeWidth(AppSettings.drawLineHeight);
        // Dash and gap are both drawLineWidth long, with phase 1; applyPaintSettings builds the
        // same effect again after resetting the paint.
        PathEffect pathEffect = new DashPathEffect(
                new float[]{AppSettings.drawLineWidth, AppSettings.drawLineWidth}, 1.0f);
        underlinePaint.setPathEffect(pathEffect);

        underlinePath = new Path();

        initialIndex = width;

        selectionPaint.setColor(Color.GREEN);

        // Closes any open reader and resets the page list and position before a new reader is
        // opened.
        release();
        pages = new ArrayList();

        try {
            source = new TextReader(path, "r");
            totalLength = source.length();
            // The start offset is clamped into 0..totalLength: -5 becomes 0, and a value past the
            // end becomes the file length.
            if (startPosition < 0) startPosition = 0;
            if (startPosition > totalLength) startPosition = totalLength;
            savedPosition = startPosition;
            source.seek(savedPosition);
            // Without build the page list stays empty until setViewport, seekTo or setProgress
            // rebuilds it.
            if (build) {
                try {
                    rebuildAt(startPosition);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } catch (Exception e) {
            // When opening or reading fails, the error is only printed, source may stay null, and
            // the pager still reports ready.
            ThrowableExtension.printStackTrace(e);
        }

        ready = true;
    }

    // ----------------------------------------------------------------
    // computeLineOffset — height of the lines from the current line on.
    // Returns that height as soon as it exceeds the view height, the
    // collected height when the end of the file is reached, or -1.
    // The height is also kept in this.measuredHeight.
    // ----------------------------------------------------------------
    private int computeLineOffset() {
        this.measuredHeight = 0;

        if (this.pages == null) return -1;
        int totalPages = this.pages.size();
        if (totalPages == 0) return -1;
        if (this.currentPage >= totalPages) return -1;
        if (this.source == null) return -1;

        int pixelHeight = 0;

        try {
            // Walks the pages from the top one; ensurePageLoaded appends a page when job runs past
            // the end and returns -1 once the file holds no more text.
            int job = this.currentPage;
            while (true) {
                int eff = ensurePageLoaded(job);
                // At the end of the file the collected height is returned without being stored in
                // measuredHeight.
                if (eff == -1) return pixelHeight;

                // Only the top page starts at currentLine; later pages are counted from their
                // first line.
                int sl = (eff == this.currentPage) ? this.currentLine : 0;
                ChapterSummary page = (ChapterSummary) this.pages.get(eff);
                int lineCount = page.chapters.size();

                for (int l = sl; l < lineCount; l++) {
                    TextBookmark bookmark = (TextBookmark) page.chapters.get(l);
                    if (isControlText(bookmark.text)) continue;

                    // Example: viewHeight 800 with 40-pixel lines gives a sum of 840 on the 21st
                    // line, which is returned.
                    pixelHeight += bookmark.page;
                    if (pixelHeight > this.viewHeight) {
                        this.measuredHeight = pixelHeight;
                        return pixelHeight;
                    }
                }
                job = eff + 1;
            }
        } catch (Exception e) {
            // keep the height collected so far
        }

        this.measuredHeight = pixelHeight;
        return -1;
    }

    // ----------------------------------------------------------------
    // getLineStart — file offset of the cursor (current page/line bookmark start)
    // ----------------------------------------------------------------
    private long getLineStart() {
        long result = 0L;

        if (this.pages != null && this.pages.size() != 0) {
            // An index outside the loaded pages gives 0 instead of an exception.
            if (this.currentPage >= this.pages.size()
                    || this.currentPage < 0 || this.currentLine < 0) {
                return result;
            }

            ChapterSummary page = (ChapterSummary) this.pages.get(this.currentPage);
            if (page == null) return result;
            if (this.currentLine >= page.chapters.size()) return result;

            TextBookmark bookmark = (TextBookmark) page.chapters.get(this.currentLine);
            if (bookmark == null) return result;

            result = bookmark.startOffset;
        }

        return result;
    }

    // ----------------------------------------------------------------
    // Text encoding
    // ----------------------------------------------------------------
    private char toFullWidth(char c, boolean isSpaceAfterUpdate) {
        charConverted = false;

        // A space or printable ASCII character becomes full-width only with isAutoDbc, and with
        // noCovertLetters set it stays as it is when isSpaceAfterUpdate marks it as part of a
        // joined Latin run; '!' becomes U+FF01.
        if (c == halfSpace) {
            if (AppSettings.isAutoDbc && (!AppSettings.noCovertLetters || !isSpaceAfterUpdate)) {
                charConverted = true;
                c = fullSpace;
            }
        } else if (c >= asciiStart && c <= asciiEnd) {
            if (AppSettings.isAutoDbc && (!AppSettings.noCovertLetters || !isSpaceAfterUpdate)) {
                charConverted = true;
                c = (char)(fullWidthOffset + c);
            }
        } else {
            // Any other character goes through TextConverter when hzMode is 1 (traditional) or 2
            // (simplified), and is marked converted even when the result is the same character.
            switch (AppSettings.hzMode) {
                case 1:
                    c = TextConverter.toTraditional(c);
                    charConverted = true;
                    break;
                case 2:
                    charConverted = true;
                    c = TextConverter.toSimplified(c);
                    break;
                default:
                    break;
            }
        }
        return c;
    }

    // ----------------------------------------------------------------
    // computeJustifySpacing — returns extra px per char to right-justify
    // ----------------------------------------------------------------
    private float computeJustifySpacing(float charWidth, float gapWidth) {
        int availWidth = viewWidth - AppSettings.padLeft - AppSettings.padRight;
        int maxChars = 0;
        float accum = 0.0f;

        // accum grows before each test, so maxChars counts how many characters fit with one gap
        // between each pair: with availWidth 100, charWidth 12 and gap 2, the test 14k - 2 <= 100
        // holds up to k = 7.
        while ((accum += charWidth + gapWidth) - gapWidth <= availWidth) {
            maxChars++;
        }

        // The leftover width is spread over the gaps: (100 - 12*7) / 6 ≈ 2.67, so the seven
        // characters exactly fill the width. When only one character fits, it gets no spacing.
        float spacing = 0.0f;
        if (maxChars != 1) {
            spacing = (availWidth - charWidth * maxChars) / (float)(maxChars - 1);
        }
        return spacing;
    }

    // ----------------------------------------------------------------
    // layoutText — break one line of the file into screen lines
    // ----------------------------------------------------------------
    private ArrayList layoutText(long lineStart, long nextStart, String rawText) {
        // The cursor starts at both paddings added together, so a line breaks once its text plus
        // left and right padding would exceed viewWidth.
        int xCursor = AppSettings.padLeft + AppSettings.padRight;
        ArrayList lines = new ArrayList();
        TextBookmark current = new TextBookmark();
        // The first screen line of a file line is given lineHeight plus the paragraph gap
        // stageDis; after the first break, later screen lines get plain lineHeight.
        int currentHeight = lineHeight + AppSettings.stageDis;

        try {
            this.source.getPosition();
            // A null rawText, as readLine gives at the end of the file, yields null, which
            // readNextPage treats as no page.
            if (rawText == null) return null;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }

        // Byte span of the file line. Character and byte counts differ, so endOffset values are
        // interpolated by character index: 300 bytes over 100 characters put the end after index
        // 49 at lineStart + 150.
        long lineBytes = nextStart - lineStart;
        current.startOffset = lineStart;
        current.endOffset = lineStart;

        StringBuilder lineBuf = new StringBuilder();
        float charSpacing = AppSettings.wordDis;
        // Keeps character width plus spacing at 1 pixel or more, so every character moves the
        // cursor forward.
        if (cjkCharWidth + charSpacing <= 1.0f) {
            charSpacing = 1.0f - cjkCharWidth;
        }

        // Widths of the characters placed on the current screen line; arrangeLine turns them into
        // x positions.
        FloatList lineXPositions = new FloatList(512);
        float[] charWidth = new float[1];
        float[] widthScratch = new float[1];
        int textLen = rawText.length();
        float[] allWidths = new float[textLen];
        boolean[] joinFlags = new boolean[textLen];

        // Full-width mode lays every character out at cjkCharWidth and replaces the spacing with
        // the justifying value. With noCovertLetters, characters that shouldJoinWord places in a
        // Latin run keep their measured width and are flagged, so toFullWidth leaves them
        // unconverted.
        if (AppSettings.isAutoDbc) {
            int joinRun = 0;
            float[] joinWidth = new float[1];
            charSpacing = computeJustifySpacing(cjkCharWidth, charSpacing);
            for (int j = 0; j < textLen; j++) {
                allWidths[j] = cjkCharWidth;
                if (AppSettings.noCovertLetters) {
                    // Past the last character the lookahead is U+3002, which is neither Latin,
                    // separator nor break character, so a final letter is judged as standing
                    // alone.
                    char next = (j + 1 < textLen) ? rawText.charAt(j + 1) : '\u3002';
                    if (shouldJoinWord(rawText.charAt(j), joinRun, next)) {
                        this.textPaint.getTextWidths(rawText, j, j + 1, joinWidth);
                        joinFlags[j] = true;
                        allWidths[j] = joinWidth[0];
                        joinRun++;
                    } else {
                        joinFlags[j] = false;
                        joinRun = 0;
                    }
                }
            }
        } else {
            // Otherwise each character is laid out at its measured glyph width.
            this.textPaint.getTextWidths(rawText, allWidths);
        }

        this.highlightOffset = charSpacing;

        char[] chars = rawText.toCharArray();
        // Character index ranges of each search keyword match in this file line, or null when no
        // search text is set.
        ArrayList searchRanges = (this.searchText != null)
                ? findMatches(chars, this.searchText.toCharArray()) : null;
        boolean punctuationWrap = AppSettings.isAutoDis;

        try {
            // An empty line makes chars[0] throw; the exception passes through the finally block
            // and readNextPage catches it, so empty file lines produce no page.
            char prevChar = chars[0];
            // prevChar is the last converted character placed and lastChar its raw form; both feed
            // the line-break rules.
            char lastChar = prevChar;
            int idx = 0;
            boolean charInSearch = false;
            boolean isFirstChar = true;

            while (idx < textLen) {
                boolean isMatch = (searchRanges != null) ? isInMatch(searchRanges, idx) : false;
                char ch;
                char converted;

                try {
                    widthScratch[0] = charWidth[0];
                    ch = chars[idx];

                    // Until the first visible character, whitespace and control characters are
                    // dropped; then two full-width spaces are placed as the paragraph indent.
                    if (isFirstChar) {
                        if (ch == '\u00a0' || ch == halfSpace
                                || ch == fullSpace || ch == '\r' || ch == '\n'
                                || ch <= ' ') {
                            // leading whitespace of the paragraph is skipped
                            idx++;
                            charInSearch = isMatch;
                            lastChar = ch;
                            continue;
                        }
                        isFirstChar = false;
                        // paragraph indent of two full-width spaces
                        lineBuf.append(fullSpace);
                        // The indent moves the cursor by two cjkCharWidth advances plus spacing,
                        // whatever the font's real space width.
                        int indentX = (int) (xCursor + (cjkCharWidth + charSpacing));
                        lineXPositions.add(cjkCharWidth);
                        lineBuf.append(fullSpace);
                        xCursor = (int) (indentX + (cjkCharWidth + charSpacing));
                        lineXPositions.add(cjkCharWidth);
                    }

                    charConverted = false;
                    converted = toFullWidth(ch, joinFlags[idx]);

                    if (charConverted) {
                        charWidth[0] = allWidths[idx];
                    } else {
                        charWidth[0] = allWidths[idx];
                    }

                    // The cursor is an int, so the fractional part of each advance is dropped at
                    // every step.
                    float advance = charWidth[0] + charSpacing;
                    xCursor = (int) (xCursor + advance);

                    // A character fits while the cursor, less the trailing spacing, stays within
                    // viewWidth.
                    if (!(xCursor - charSpacing > this.viewWidth)) {
                        lineBuf.append(converted);
                        if (isMatch) current.addLineIndex(lineXPositions.size());
                        lineXPositions.add(charWidth[0]);
                        current.endOffset = (int) (lineBytes * ((float) (idx + 1) / textLen)) + lineStart;
                    } else {
                        // Break mode: 0 moves the current character to the new line, 1 keeps it at
                        // the end of this line, 2 also moves the previous character down, and 3
                        // keeps both this and the next character on this line.
                        int breakMode = 0;
                        char splitAt;

                        // The punctuation rules apply only once the line holds more than one
                        // character; otherwise the character simply starts the next line.
                        if (lineBuf.length() > 1) {
                            // A character listed in tailPunctuation, in raw or converted form,
                            // must not start a line, so it hangs at the end of this one.
                            if (isNoBreakBefore(converted, ch)) {
                                // keep the character on this line
                                lineBuf.append(converted);
                                if (isMatch) current.addLineIndex(lineXPositions.size());
                                lineXPositions.add(charWidth[0]);
                                current.endOffset = (int) (lineBytes * ((float) (idx + 1) / textLen)) + lineStart;

                                // With isAutoDis the following character is checked as well; a
                                // second closing mark is also kept (mode 3) and skipped later by
                                // idx++.
                                if (punctuationWrap && idx < textLen - 1) {
                                    char nxt = chars[idx + 1];
                                    this.charConverted = false;
                                    splitAt = toFullWidth(nxt, joinFlags[idx + 1]);
                                    if (this.charConverted) {
                                        charWidth[0] = allWidths[idx + 1];
                                    } else {
                                        charWidth[0] = allWidths[idx + 1];
                                    }
                                    if (isNoBreakBefore(splitAt, nxt)) {
                                        lineBuf.append(splitAt);
                                        lineXPositions.add(charWidth[0]);
                                        current.endOffset = (int) (lineBytes * ((float) (idx + 2) / textLen)) + lineStart;
                                        breakMode = 3;
                                    } else {
                                        breakMode = 1;
                                    }
                                } else {
                                    splitAt = converted;
                                    breakMode = 1;
                                }
                            } else {
                                // A character listed in headPunctuation must not end a line, so
                                // with isAutoDis it is taken off this line and placed again on the
                                // next one; endOffset is pulled back to the current index.
                                if (punctuationWrap && isNoBreakAfter(prevChar, lastChar)) {
                                    // move the previous character to the next line
                                    breakMode = 2;
                                    lineBuf.deleteCharAt(lineBuf.length() - 1);
                                    lineXPositions.removeLast();
                                    if (charInSearch) current.removeLineIndex(lineXPositions.size());
                                    current.endOffset = (int) (lineBytes * ((float) idx / textLen)) + lineStart;
                                }
                                splitAt = converted;
                            }
                        } else {
                            splitAt = converted;
                        }

                        // The next screen line starts at the byte offset where this one ended.
                        long signed = current.endOffset;
                        String lineStr = lineBuf.toString();

                        if (lineStr != null) {
                            current.text = lineStr;
                            Rect splitGlyphBounds = null;
                            Rect lastCharBounds = null;
                            // Glyph bounds of the kept character or characters let arrangeLine
                            // pull them toward the right margin.
                            if (1 == breakMode) {
                                splitGlyphBounds = new Rect();
                                this.textPaint.getTextBounds(new char[]{converted}, 0, 1, splitGlyphBounds);
                            }
                            if (3 == breakMode) {
                                lastCharBounds = new Rect();
                                this.textPaint.getTextBounds(new char[]{splitAt}, 0, 1, lastCharBounds);
                            }
                            // Lines ended by a break are justified; the paragraph's last line is
                            // laid out with justify false.
                            arrangeLine(lines.size(), lineXPositions, current, charSpacing, true,
                                    splitGlyphBounds, lastCharBounds);
                            current.page = currentHeight;
                            currentHeight = lineHeight;
                            // A line made only of whitespace is not added, though currentHeight
                            // has already been reset for the following lines.
                            if (hasVisibleChars(lineStr.trim())) lines.add(current);
                        }

                        lineBuf.setLength(0);
                        lineXPositions.clear();
                        current = new TextBookmark();
                        current.startOffset = signed;
                        current.endOffset = signed;

                        // Modes 1 and 3 start the next line empty because the characters were
                        // kept; mode 3 also advances idx past the extra kept character.
                        if (1 == breakMode) {
                            xCursor = AppSettings.padLeft + AppSettings.padRight;
                        } else if (3 == breakMode) {
                            xCursor = AppSettings.padRight + AppSettings.padLeft;
                            idx++;
                        } else if (2 == breakMode) {
                            int indentX = (int) (AppSettings.padLeft + AppSettings.padRight
                                    + (widthScratch[0] + charSpacing));
                            lineBuf.append(prevChar);
                            if (charInSearch) current.addLineIndex(lineXPositions.size());
                            lineXPositions.add(widthScratch[0]);
                            xCursor = (int) (indentX + advance);
                            lineBuf.append(converted);
                            if (isMatch) current.addLineIndex(lineXPositions.size());
                            lineXPositions.add(charWidth[0]);
                            current.endOffset = (int) (lineBytes * ((float) (idx + 1) / textLen)) + lineStart;
                        } else {
                            xCursor = (int) (AppSettings.padLeft + AppSettings.padRight + advance);
                            lineBuf.append(converted);
                            if (isMatch) current.addLineIndex(lineXPositions.size());
                            lineXPositions.add(charWidth[0]);
                            current.endOffset = (int) (lineBytes * ((float) (idx + 1) / textLen)) + lineStart;
                        }
                    }
                } catch (Exception e) {
                    // stop here and keep the lines laid out so far
                    String lastLine = lineBuf.toString();
                    if (lastLine != null) {
                        current.text = lastLine;
                        arrangeLine(lines.size(), lineXPositions, current, charSpacing, false, null, null);
                        current.page = currentHeight;
                        if (hasVisibleChars(lastLine.trim())) lines.add(current);
                    }
                    return lines;
                }

                idx++;
                charInSearch = isMatch;
                // converted and ch are kept for the next step's break decision.
                prevChar = converted;
                lastChar = ch;
            }

            String lastLine = lineBuf.toString();
            if (lastLine != null) {
                current.text = lastLine;
                arrangeLine(lines.size(), lineXPositions, current, charSpacing, false, null, null);
                current.page = currentHeight;
                if (hasVisibleChars(lastLine.trim())) lines.add(current);
            }
        } finally {
            lineXPositions.release();
            lineBuf.setLength(0);
        }

        return lines;
    }

    // ----------------------------------------------------------------
    // findMatches — start/end index of each occurrence of keywords in text
    // ----------------------------------------------------------------
    private ArrayList findMatches(char[] text, char[] keywords) {
        ArrayList matches = null;

        // A keyword longer than the text gives null rather than an empty list.
        if (text.length < keywords.length) {
            return matches;
        }

        int len = keywords.length;
        matches = new ArrayList();
        int matchPos = 0;

        // Naive search: on a mismatch j steps back by matchPos, so the loop retries from one past
        // the previous attempt's start. For text "aab" and keyword "ab", the mismatch at j=1 sends
        // j back to 0, and the match is then found at 1..2.
        for (int j = 0; j < text.length; j++) {
            if (text[j] == keywords[matchPos]) {
                matchPos++;
                if (matchPos == len) {
                    ChapterRange range = new ChapterRange(this);
                    range.endPos = j;
                    range.startPos = (j - len) + 1;
                    matches.add(range);
                    // matchPos restarts after a full match, so matches never overlap: "aaa" with
                    // keyword "aa" yields only 0..1.
                    matchPos = 0;
                }
            } else {
                j -= matchPos;
                matchPos = 0;
            }
        }

        return matches;
    }

    // ----------------------------------------------------------------
    // arrangeLine — dispatches to centered or left alignment
    // ----------------------------------------------------------------
    private void arrangeLine(int pageNum, FloatList charWidths, TextBookmark bookmark,
                             float charSpacing, boolean justify, Rect bounds, Rect lastCharBounds) {
        // pageNum receives the index of the screen line within its file line, so 0 marks the
        // paragraph's first line.
        if (AppSettings.isCenterAlign) {
            layoutCharsCentered(pageNum, charWidths, bookmark, charSpacing, justify, bounds, lastCharBounds);
        } else {
            layoutCharsLeft(pageNum, charWidths, bookmark, charSpacing, justify, bounds, lastCharBounds);
        }
    }

    // ----------------------------------------------------------------
    // drawUnderline — dashed rule under a text line, when enabled
    // ----------------------------------------------------------------
    private void drawUnderline(Canvas canvas, TextBookmark bookmark, float[] charPositions,
                               float lineY, int pageNum) {
        if (AppSettings.isDrawLine) {
            // The dashed rule runs from x = bookmark.offsetY to x = bookmark.offsetX, which the
            // layoutChars methods set to the line's start and end x, drawLineDis below the
            // baseline.
            underlinePath.reset();
            underlinePath.moveTo(bookmark.offsetY, AppSettings.drawLineDis + lineY);
            underlinePath.lineTo(bookmark.offsetX, AppSettings.drawLineDis + lineY);
            canvas.drawPath(underlinePath, underlinePaint);
        }
    }

    // ----------------------------------------------------------------
    // drawPage — paint text lines onto canvas
    // ----------------------------------------------------------------
    private void drawPage(Canvas canvas, boolean altBrightness) {
        char[] charBuffer = null;

        if (pages == null) return;
        if (pages.size() == 0) return;

        int yLimit = viewHeight;
        // curY starts at scrollOffset, usually slightly negative, and each line's height is added
        // before that line is drawn, so curY is then the line's baseline.
        int curY = scrollOffset;
        int startLine = currentLine;
        int totalPages = pages.size();

        // Extra gap per line that spreads the lines over the whole page height
        float justifyOffset = 0.0f;
        // In page mode with isFixDis, a first pass sums the heights of the lines that fit and
        // spreads the leftover over the gaps: 20 lines filling 760 of 800 pixels get 40 / 19 ≈ 2.1
        // extra pixels each.
        if (!smoothScroll && AppSettings.isFixDis) {
            float totalOverflow = curY;
            int visibleLines = 0;
            boolean pastEnd = false;
            int pgIdx = currentPage;

            while (pgIdx < totalPages) {
                ChapterSummary page = (ChapterSummary) pages.get(pgIdx);
                int lineIdx = (pgIdx == currentPage) ? startLine : 0;
                int lineCount = page.chapters.size();

                while (lineIdx < lineCount) {
                    TextBookmark bm = (TextBookmark) page.chapters.get(lineIdx);
                    if (!isControlText(bm.text)) {
                        if (bm.page + totalOverflow >= yLimit) { pastEnd = true; break; }
                        totalOverflow += bm.page;
                        visibleLines++;
                    }
                    lineIdx++;
                }
                if (pastEnd) break;
                pgIdx++;
            }

            // Only a page cut off by a further line is stretched, so the last screen of the book
            // keeps its natural spacing. With the underline on, drawLineDis is left free at the
            // bottom.
            if (visibleLines > 1 && pastEnd) {
                justifyOffset = AppSettings.isDrawLine
                        ? (yLimit - totalOverflow - AppSettings.drawLineDis) / (visibleLines - 1)
                        : (yLimit - totalOverflow) / (visibleLines - 1);
            }
        }

        float extraPerLine = justifyOffset;
        boolean pastTextEnd = false;
        int gapCount = 0;

        for (int pgIdx = currentPage; pgIdx < totalPages; pgIdx++) {
            ChapterSummary page = (ChapterSummary) pages.get(pgIdx);
            int lineIdx = (pgIdx == currentPage) ? startLine : 0;
            int lineCount = page.chapters.size();

            while (lineIdx < lineCount) {
                TextBookmark bm = (TextBookmark) page.chapters.get(lineIdx);
                // Lines stored with zero height are skipped.
                if (!isControlText(bm.text) && bm.page != 0) {
                    int lineHeight = bm.page;

                    // Smooth scrolling draws a line as long as it starts above the bottom; page
                    // mode draws only lines that end above it.
                    if (smoothScroll) {
                        if (curY >= yLimit) { pastTextEnd = true; break; }
                    } else {
                        if ((float) (curY + lineHeight) >= yLimit) { pastTextEnd = true; break; }
                    }

                    curY += lineHeight;
                    float baselineY = curY + gapCount * extraPerLine;
                    gapCount++;

                    int charCount = bm.text.length();
                    // charWidths holds interleaved x and y values; the y entries are overwritten
                    // with the current baseline on every draw.
                    float[] positions = bm.charWidths;

                    // Convert bookmark text to char array only when needed
                    if (altBrightness || AppSettings.isCenterAlign) {
                        // The char array is needed only when characters are drawn one at a time.
                        charBuffer = bm.text.toCharArray();
                    }

                    try {
                        // Draw search-highlight rectangles behind matched characters
                        ArrayList matchRanges = bm.lineIndexes;
                        if (searchText != null && matchRanges != null && matchRanges.size() > 0) {
                            int rangeCount = matchRanges.size();
                            for (int r = 0; r < rangeCount; r++) {
                                int rangeIdx = ((Integer) matchRanges.get(r)).intValue();
                                // rangeIdx counts characters in the line; the last character's
                                // highlight runs to the right edge of the view and the others to
                                // the next character's x. Each rectangle spans from the line's top
                                // to lineDis below the baseline.
                                if (rangeIdx >= charCount - 1) {
                                    canvas.drawRect(positions[rangeIdx * 2] - highlightOffset,
                                            baselineY - lineHeight, viewWidth,
                                            AppSettings.lineDis + baselineY, selectionPaint);
                                } else {
                                    canvas.drawRect(positions[rangeIdx * 2] - highlightOffset,
                                            baselineY - lineHeight,
                                            positions[(rangeIdx + 1) * 2],
                                            AppSettings.lineDis + baselineY, selectionPaint);
                                }
                            }
                        }

                        // Draw text glyphs
                        if (!altBrightness && !AppSettings.isCenterAlign) {
                            // Left-aligned text goes out in one drawPosText call; centre alignment
                            // or altBrightness draws each character separately, at its centre when
                            // the paint is centre-aligned.
                            for (int c = 0; c < charCount; c++) {
                                positions[c * 2 + 1] = baselineY;
                            }
                            canvas.drawPosText(bm.text, positions, textPaint);
                        } else {
                            for (int c = 0; c < charCount; c++) {
                                positions[c * 2 + 1] = baselineY;
                                canvas.drawText(charBuffer, c, 1, positions[c * 2], positions[c * 2 + 1], textPaint);
                            }
                        }

                        drawUnderline(canvas, bm, positions, baselineY, lineIdx);

                        // Draw selection underline
                        if (selecting && pgIdx == selStartPage
                                && lineIdx >= selStartLine && lineIdx <= selEndLine) {
                            // The selection underline is drawn only on selStartPage, on lines from
                            // selStartLine to selEndLine: between the two characters' x on a
                            // one-line selection, otherwise from the start character to the right
                            // padding, across whole middle lines, and from the left padding to the
                            // end character.
                            if (selStartLine == selEndLine) {
                                canvas.drawLine(positions[selStartChar * 2], baselineY + underlineOffset,
                                        positions[selEndChar * 2], baselineY + underlineOffset, highlightPaint);
                            } else if (lineIdx == selStartLine) {
                                canvas.drawLine(positions[selStartChar * 2], baselineY + underlineOffset,
                                        viewWidth - AppSettings.padRight, baselineY + underlineOffset,
                                        highlightPaint);
                            } else if (lineIdx == selEndLine) {
                                canvas.drawLine(AppSettings.padLeft, baselineY + underlineOffset,
                                        positions[selEndChar * 2], baselineY + underlineOffset, highlightPaint);
                            } else {
                                canvas.drawLine(AppSettings.padLeft, baselineY + underlineOffset,
                                        viewWidth - AppSettings.padRight, baselineY + underlineOffset,
                                        highlightPaint);
                            }
                        }

                    } catch (Exception e) {
                        // A drawing failure on one line is printed and the remaining lines are
                        // still drawn.
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                lineIdx++;
            }
            if (pastTextEnd) break;
        }
    }

    // ----------------------------------------------------------------
    // Character-set helpers
    // ----------------------------------------------------------------

    // Separators allowed after a single Latin character
    private boolean isWordSeparator(char c) {
        return c == halfSpace
                || c == fullSpace || c == '\'' || c == '-' || c == ':';
    }

    // Characters that must never start a new line
    private boolean isNoBreakBefore(char c, char lastChar) {
        // Both the converted and the raw character are looked up, so tailPunctuation may list
        // either form.
        return AppSettings.tailPunctuation.indexOf(String.valueOf(c)) >= 0
                || AppSettings.tailPunctuation.indexOf(String.valueOf(lastChar)) >= 0;
    }

    // Whether a character keeps its own width as part of a Latin word run
    private boolean shouldJoinWord(char c, int runLength, char next) {
        // Latin characters join a run, except a run's first character that is followed by neither
        // a Latin character nor a separator while covertSignal is set. A break character joins
        // only inside a run and only when a Latin or break character follows. In "A1" the 'A'
        // joins, while a lone 'A' before '。' does not and is converted to full width.
        boolean join = true;
        if (isLatinChar(c)) {
            if (runLength == 0 && !isLatinChar(next) && !isWordSeparator(next)
                    && AppSettings.covertSignal) {
                join = false;
            }
        } else if (runLength > 0 && isBreakChar(c)) {
            if (!isLatinChar(next) && !isBreakChar(next)) {
                join = false;
            }
        } else {
            join = false;
        }
        return join;
    }

    // ----------------------------------------------------------------
    // scrollForwardBy — scroll down by 'distance' pixels
    // ----------------------------------------------------------------
    private boolean scrollForwardBy(int distance, boolean bookEndCheck) {
        if (pages == null) return false;

        int pageCount = pages.size();
        if (pageCount == 0) return false;
        if (currentPage >= pageCount) return false;
        if (this.source == null) return false;

        int scrolled = this.scrollOffset;
        try {
            // remaining is the negative pixel distance still to cover after the current offset;
            // the first line at which the summed heights cancel it becomes the new top.
            int remaining = scrolled - distance;
            int job = this.currentPage;
            int clampStep = 0;                      // accumulated raw height

            while (true) {
                int eff = ensurePageLoaded(job);
                if (eff == -1) return false;

                int lineStart;
                if (eff == this.currentPage) {
                    lineStart = this.currentLine;
                } else {
                    lineStart = 0;
                }

                ChapterSummary target = (ChapterSummary) pages.get(eff);
                int lineCount = target.chapters.size();

                for (int lineIdx = lineStart; lineIdx < lineCount; lineIdx++) {
                    TextBookmark bookmark = (TextBookmark) target.chapters.get(lineIdx);
                    if (isControlText(bookmark.text)) continue;

                    int lineHeight1 = bookmark.page;
                    clampStep += lineHeight1;

                    // Example: scrollOffset -10, distance 800 and 40-pixel lines give remaining
                    // -810; on the 21st line the sum 840 gives 30, so that line becomes the top
                    // with offset 30 - 40 = -10 in smooth mode, or 0 otherwise.
                    int endRemain = clampStep + remaining;
                    if (endRemain >= 0) {
                        this.scrollOffset = endRemain - lineHeight1;
                        if (!smoothScroll) this.scrollOffset = 0;   // line-wise moves start at the top of a line

                        this.currentPage = eff;
                        this.currentLine = lineIdx;

                        // keep the last line of the previous screen visible
                        if (bookEndCheck && AppSettings.isKeepLine) {
                            // Keep-line backs up one line so the last line of the previous screen
                            // shows again at the top; at a page's first line it moves to the
                            // previous page's last line, and with no previous page the lookup
                            // throws and the method returns false.
                            if (this.currentLine > 0) {
                                this.currentLine--;
                            } else {
                                ChapterSummary prevPage = (ChapterSummary) pages.get(eff - 1);
                                if (prevPage != null) {
                                    this.currentPage = eff - 1;
                                    this.currentLine = prevPage.chapters.size() - 1;
                                }
                            }
                        }

                        // The position has already changed at this point, so a false result from
                        // here on does not mean the view stayed where it was.
                        int snappedHeight = computeLineOffset();

                        // pageMode 0: fail when less than 60% of a screen remains
                        if (pageMode == 0) {
                            // With viewHeight 800, a height from 1 to 479, meaning the file ends
                            // within that much text below the new top, gives false; other page
                            // modes give false only for 0 or -1.
                            if (snappedHeight > 0 && snappedHeight < viewHeight * 0.6) return false;
                        } else {
                            if (snappedHeight <= 0) return false;
                        }

                        return true;
                    }
                }
                job = eff + 1;
            }
        } catch (Exception e) {
            // treat as not moved
        }
        return false;
    }

    // ----------------------------------------------------------------
    // isInMatch — returns true if 'position' falls inside any matched range
    // ----------------------------------------------------------------
    private boolean isInMatch(ArrayList ranges, int position) {
        if (ranges == null) return false;
        int count = ranges.size();
        if (count == 0) return false;

        for (int i = 0; i < count; i++) {
            ChapterRange r = (ChapterRange) ranges.get(i);
            if (r.startPos <= position && position <= r.endPos) return true;
        }
        return false;
    }

    // ----------------------------------------------------------------
    // layoutCharsLeft — compute per-character x positions for left-aligned text
    // and store them on the bookmark as [x0, y0, x1, y1, ...]
    // ----------------------------------------------------------------
    private void layoutCharsLeft(int lineNum, FloatList widths, TextBookmark bookmark,
                                 float spaceWidth, boolean justify, Rect leftBounds, Rect rightBounds) {
        int charCount = widths.size();
        float[] positions = new float[charCount * 2];
        float[] widthArray = widths.getArray();
        float curX = (float) AppSettings.padLeft;

        for (int i = 0; i < charCount; i++) {
            // Natural positions: each x is the previous x plus width and spacing, starting at
            // padLeft.
            positions[i * 2] = curX;
            curX = curX + widthArray[i] + spaceWidth;
        }

        // Adjust positions when the line was broken around kept punctuation
        if (leftBounds != null) {
            if (rightBounds != null) {
                // Two characters were kept on the line
                if (justify && charCount > 2 && AppSettings.isAutoDis) {
                    int availW = (viewWidth - AppSettings.padLeft) - AppSettings.padRight;
                    float totalW = 0.0f;
                    for (int i = 0; i < charCount; i++) totalW += widthArray[i];
                    float extra = (availW - (totalW - rightBounds.right + 2.0f)) / (charCount - 1);
                    curX = AppSettings.padLeft;
                    for (int i = 0; i < charCount; i++) {
                        positions[i * 2] = curX;
                        curX = curX + widthArray[i] + extra;
                    }
                }
            } else {
                // One character was kept on the line — nudge it
                positions[(charCount - 1) * 2] = positions[(charCount - 1) * 2] - leftBounds.left - spaceWidth;
                if (justify && charCount > 1 && AppSettings.isAutoDis) {
                    int availW = (viewWidth - AppSettings.padLeft) - AppSettings.padRight;
                    float totalW = 0.0f;
                    for (int i = 0; i < charCount; i++) totalW += widthArray[i];
                    float extra = (availW - (totalW - leftBounds.right + 2.0f)) / (charCount - 1);
                    curX = AppSettings.padLeft;
                    for (int i = 0; i < charCount; i++) {
                        positions[i * 2] = curX;
                        curX = curX + widthArray[i] + extra;
                    }
                }
            }
        } else {
            // Example: available width 300 and 10 characters summing 280 give extra (300 - 280) /
            // 9 ≈ 2.22; if the last one is punctuation with bounds right 5, the total becomes 277
            // and the extra ≈ 2.56, which pushes the mark into the margin.
            if (justify && charCount > 1 && AppSettings.isAutoDis) {
                int availW = (viewWidth - AppSettings.padLeft) - AppSettings.padRight;
                float totalW = 0.0f;
                for (int i = 0; i < charCount; i++) totalW += widthArray[i];
                // trailing punctuation may reach into the right margin
                try {
                    char lastCh = bookmark.text.charAt(bookmark.text.length() - 1);
                    if (isPunctuation(lastCh)) {
                        Rect b = new Rect();
                        this.textPaint.getTextBounds(new char[]{lastCh}, 0, 1, b);
                        totalW = (totalW - b.right) + 2.0f;
                    }
                } catch (Exception e) { /* ignore */ }
                float extra = (availW - totalW) / (charCount - 1);
                curX = AppSettings.padLeft;
                for (int i = 0; i < charCount; i++) {
                    positions[i * 2] = curX;
                    curX = curX + widthArray[i] + extra;
                }
            }
        }

        // offsetX ends one spacing past the last character, capped at the right padding edge;
        // drawUnderline ends there.
        bookmark.offsetX = curX;
        if (curX > viewWidth - AppSettings.padRight) {
            bookmark.offsetX = viewWidth - AppSettings.padRight;
        }

        // On a paragraph's first line with more than four characters, positions[4] is the x of the
        // first character after the two indent spaces, so the underline starts half that
        // character's width before it; other lines start at padLeft.
        if (lineNum == 0 && charCount > 4) {
            bookmark.offsetY = positions[4] - widthArray[2] / 2.0f;
        } else {
            bookmark.offsetY = AppSettings.padLeft;
        }

        bookmark.charWidths = positions;
    }

    // ----------------------------------------------------------------
    // rebuildAt — synchronized entry point for full page reload
    // ----------------------------------------------------------------
    private synchronized void rebuildAt(long offset) throws IOException {
        // Synchronized on the pager like draw, so drawing never overlaps a reload; the flag also
        // makes draw skip.
        this.rebuilding = true;
        this.loadPagesAt(offset);
        this.rebuilding = false;
        this.smoothScroll = false;
        // smoothScroll is cleared so the next move starts at a line boundary, and the offset is
        // set as for a fresh top line.
        this.scrollOffset = computeInitialOffset();
    }

    // Characters that may stay at the start of a new line
    private boolean isBreakChar(char c) {
        return c == halfSpace || c == fullSpace
                || c == ','  || c == '\''  || c == '.'
                || c == '?'  || c == '!'   || c == '-'
                || c == ':'  || c == '/';
    }

    private boolean isNoBreakAfter(char c, char lastChar) {
        return AppSettings.headPunctuation.indexOf(String.valueOf(c)) >= 0
                || AppSettings.headPunctuation.indexOf(String.valueOf(lastChar)) >= 0;
    }

    // ----------------------------------------------------------------
    // scrollBackwardBy — scroll up by 'distance' pixels (distance is negative)
    // ----------------------------------------------------------------
    private boolean scrollBackwardBy(int distance, boolean bookEndCheck) {
        boolean moved = false;
        if (pages != null) {
            int pageCount = pages.size();
            if (pageCount != 0 && currentPage < pageCount && source != null) {
                // Heights are summed from -lineDis, and the walk stops once the sum exceeds
                // -distance, which is viewHeight for previousPage.
                int accumulated = -AppSettings.lineDis;
                int target = -distance;
                boolean keepLastLine = AppSettings.isKeepLine;
                try {
                    int pageIdx = currentPage;
                    int stopLine = currentLine;
                    int stopPage = currentPage;
                    int firstLine = currentLine;
                    // Without keep-line the walk starts one line above the top, on the previous
                    // page when the top is a first line; with it the current top line is counted
                    // too, so it stays visible at the bottom.
                    if (!(bookEndCheck && keepLastLine)) {
                        if (currentLine > 0) {
                            firstLine = currentLine - 1;
                        } else {
                            pageIdx = currentPage - 1;
                        }
                    }
                    while (true) {
                        int eff = loadPreviousPage(pageIdx);
                        // At the start of the file the top becomes the first line; the result is
                        // false only when it was already the top.
                        if (eff == -1) {
                            if (currentLine == 0 && currentPage == 0) {
                                return moved;
                            }
                            currentLine = 0;
                            currentPage = 0;
                            return true;
                        }
                        ChapterSummary page = (ChapterSummary) pages.get(eff);
                        int lineCount = page.chapters.size();
                        int lineIdx;
                        if (eff == currentPage) {
                            lineIdx = firstLine;
                        } else {
                            // On an earlier page the walk starts at its last line, and the
                            // fallback top is the first line of the page after it.
                            stopPage = eff + 1;
                            lineIdx = lineCount - 1;
                            stopLine = 0;
                        }
                        for (; lineIdx >= 0; lineIdx--) {
                            TextBookmark bm = (TextBookmark) page.chapters.get(lineIdx);
                            if (!isControlText(bm.text)) {
                                accumulated = bm.page + accumulated;
                                // Example with lineDis 10, target 800 and 40-pixel lines: the sum
                                // reaches 790 after 20 lines and 830 on the 21st, so the 20th line
                                // back, the last one that fitted, becomes the top.
                                if (accumulated > target) {
                                    if (lineIdx != 0) {
                                        currentLine = stopLine;
                                        currentPage = stopPage;
                                        return true;
                                    }
                                    // A paragraph's first line includes the stageDis gap, which
                                    // may be cut off, so the line still counts as fitting when
                                    // only the gap overflows.
                                    accumulated -= AppSettings.stageDis;
                                    if (accumulated > target) {
                                        currentLine = stopLine;
                                        currentPage = stopPage;
                                        return true;
                                    }
                                }
                                // stopLine and stopPage remember the last line that fitted.
                                stopLine = lineIdx;
                                stopPage = eff;
                            }
                        }
                        pageIdx = eff - 1;
                    }
                } catch (Exception e) {
                    // treat as not moved
                }
            }
        }
        return moved;
    }

    // ----------------------------------------------------------------
    // hasVisibleChars — returns false if text is pure whitespace / control chars
    // ----------------------------------------------------------------
    private boolean hasVisibleChars(String text) {
        if (text == null) return false;
        int len = text.length();
        if (len == 0) return false;

        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            // No-break spaces, spaces, CR, LF and every character up to U+0020 count as invisible.
            if (c == '\u00a0' || c == halfSpace || c == fullSpace
                    || c == '\r' || c == '\n' || c <= ' ') {
                continue;
            }
            return true;
        }
        return false;
    }

    // ----------------------------------------------------------------
    // layoutCharsCentered — like layoutCharsLeft, but the positions are
    // glyph centres for centre-aligned drawing
    // ----------------------------------------------------------------
    private void layoutCharsCentered(int lineNum, FloatList widths, TextBookmark bookmark,
                                     float spaceWidth, boolean justify, Rect leftBounds, Rect rightBounds) {
        int charCount = widths.size();
        float[] positions = new float[charCount * 2];
        float[] widthArray = widths.getArray();
        float curX = (float) AppSettings.padLeft;

        for (int i = 0; i < charCount; i++) {
            // Each stored x is the character's centre, as a centre-aligned paint needs.
            positions[i * 2] = (widthArray[i] / 2.0f) + curX;
            curX = curX + widthArray[i] + spaceWidth;
        }

        if (leftBounds != null) {
            if (rightBounds != null) {
                if (justify && charCount > 2 && AppSettings.isAutoDis) {
                    int availW = (viewWidth - AppSettings.padLeft) - AppSettings.padRight;
                    float totalW = 0.0f;
                    for (int i = 0; i < charCount; i++) totalW += widthArray[i];
                    float extra = (availW - (totalW - rightBounds.right + 2.0f)) / (charCount - 1);
                    curX = AppSettings.padLeft;
                    for (int i = 0; i < charCount; i++) {
                        positions[i * 2] = (widthArray[i] / 2.0f) + curX;
                        curX = curX + widthArray[i] + extra;
                    }
                }
            } else {
                // A kept trailing character is shifted from its centre to its cell start plus the
                // centre of its glyph bounds, less one spacing.
                positions[(charCount - 1) * 2] = positions[(charCount - 1) * 2]
                        - widthArray[charCount - 1] / 2.0f + leftBounds.centerX() - spaceWidth;
                if (justify && charCount > 1 && AppSettings.isAutoDis) {
                    int availW = (viewWidth - AppSettings.padLeft) - AppSettings.padRight;
                    float totalW = 0.0f;
                    for (int i = 0; i < charCount; i++) totalW += widthArray[i];
                    float extra = (availW - (totalW - leftBounds.right + 2.0f)) / (charCount - 1);
                    curX = AppSettings.padLeft;
                    for (int i = 0; i < charCount; i++) {
                        positions[i * 2] = (widthArray[i] / 2.0f) + curX;
                        curX = curX + widthArray[i] + extra;
                    }
                }
            }
        } else {
            if (justify && charCount > 1 && AppSettings.isAutoDis) {
                int availW = (viewWidth - AppSettings.padLeft) - AppSettings.padRight;
                float totalW = 0.0f;
                for (int i = 0; i < charCount; i++) totalW += widthArray[i];
                try {
                    char lastCh = bookmark.text.charAt(bookmark.text.length() - 1);
                    if (isPunctuation(lastCh)) {
                        Rect b = new Rect();
                        this.textPaint.getTextBounds(new char[]{lastCh}, 0, 1, b);
                        totalW = (totalW - b.right) + 2.0f;
                    }
                } catch (Exception e) { /* ignore */ }
                float extra = (availW - totalW) / (charCount - 1);
                curX = AppSettings.padLeft;
                for (int i = 0; i < charCount; i++) {
                    positions[i * 2] = (widthArray[i] / 2.0f) + curX;
                    curX = curX + widthArray[i] + extra;
                }
            }
        }

        bookmark.offsetX = curX;
        if (curX > viewWidth - AppSettings.padRight) {
            bookmark.offsetX = viewWidth - AppSettings.padRight;
        }

        if (lineNum == 0 && charCount > 4) {
            bookmark.offsetY = positions[4] - widthArray[2] / 2.0f;
        } else {
            bookmark.offsetY = AppSettings.padLeft;
        }

        bookmark.charWidths = positions;
    }

    // ----------------------------------------------------------------
    // loadPagesAt — from a target file offset, populate this.pages with enough
    // ChapterSummary lines to view the screen and a lookahead buffer.
    // ----------------------------------------------------------------
    private void loadPagesAt(long offset) throws IOException {
        if (this.source != null) {
            if (offset < 0L) offset = 0L;
            long fileLength = this.source.length();
            if (offset > fileLength) offset = fileLength;

            // Page indices start again from 0, so any selection is dropped.
            clearSelection();

            this.currentPage = 0;
            this.currentLine = 0;
            this.loadedLineCount = 0;

            if (this.pages == null) {
                this.pages = new ArrayList();
            } else {
                this.pages.clear();
            }

            // First page: try from start of line at 'offset'. A page offset is the line break
            // before its line, so the seek goes one unit past it to stay on that line.
            ChapterSummary firstPage = null;
            this.source.seek(offset);
            if (offset > 0L) {
                this.source.seek(Math.min(offset + (this.source.isUtf8 || this.source.isDoubleByte ? 1 : 2), fileLength));
                this.source.movePrevLine();
            }
            // Reads forward past blank lines, which readNextPage reports as null, until a line
            // yields screen lines.
            while (this.source.getPosition() < fileLength) {
                firstPage = readNextPage();
                if (firstPage != null && firstPage.chapters != null) {
                    this.pages.add(firstPage);
                    this.loadedLineCount += firstPage.chapters.size();
                    break;
                }
            }

            // If that failed, walk backwards until a non-empty line is found
            if (firstPage == null) {
                this.source.seek(offset);
                while (true) {
                    this.source.movePrevLine();
                    long pos = this.source.getPosition();
                    firstPage = readNextPage();
                    if (firstPage != null && firstPage.chapters != null) {
                        this.pages.add(firstPage);
                        this.loadedLineCount += firstPage.chapters.size();
                        break;
                    }
                    if (pos <= 0L) break;
                    this.source.seek(pos);
                }
            }

            if (firstPage == null) return;

            // Preload additional pages
            while (this.loadedLineCount < this.pageLimit && this.source.getPosition() < fileLength) {
                ChapterSummary nextPage = readNextPage();
                if (nextPage != null && nextPage.chapters != null) {
                    this.pages.add(nextPage);
                    this.loadedLineCount = nextPage.chapters.size() + this.loadedLineCount;
                }
            }

            // Locate the current page and line
            int pageCount = this.pages.size();
            for (int pageIdx = 0; pageIdx < pageCount; pageIdx++) {
                ChapterSummary current = (ChapterSummary) this.pages.get(pageIdx);
                // The page whose byte range [fileOffset, fileSize) holds offset becomes the top,
                // at the line whose [startOffset, endOffset) holds it; an offset outside every
                // line is clamped to the first or last line.
                if (offset >= current.fileOffset && offset < current.fileSize) {
                    int lineCount = current.chapters.size();
                    this.currentLine = 0;
                    this.currentPage = pageIdx;
                    for (int l = 0; l < lineCount; l++) {
                        TextBookmark bookmark = (TextBookmark) current.chapters.get(l);
                        if (bookmark.startOffset <= offset && offset < bookmark.endOffset) {
                            this.currentLine = l;
                            this.currentPage = pageIdx;
                            return;
                        }
                    }
                    if (offset < ((TextBookmark) current.chapters.get(0)).startOffset) {
                        this.currentLine = 0;
                        return;
                    } else if (offset >= ((TextBookmark) current.chapters.get(lineCount - 1)).endOffset) {
                        this.currentLine = lineCount - 1;
                        return;
                    }
                    return;
                }
                if (offset < current.fileOffset && offset >= fileLength) {
                    this.currentPage = pageIdx;
                    this.currentLine = 0;
                    return;
                }
                fileLength = current.fileSize;
            }
        }
    }

    // Latin/alphanumeric classification used for word-wrap decisions
    private boolean isLatinChar(char c) {
        boolean result = false;
        char[] extraLatin = {'\u0101', '\u00e1', '\u01ce', '\u00e0', '\u0113', '\u00e9', '\u011b', '\u00e8',
                '\u012b', '\u00ed', '\u01d0', '\u00ec', '\u014d', '\u00f3', '\u01d2', '\u00f2',
                '\u016b', '\u00fa', '\u01d4', '\u00f9', '\u01d6', '\u01d8', '\u01da', '\u01dc',
                '\u00fc', '\u00ea', '\u0251', '\ue7c7', '\u0144', '\u0148', '\ue7c8', '\u0261'};
        // Digits, ASCII letters, the Latin-1 range from À to ý and the characters of a fixed table
        // count as Latin.
        if (c >= '0' && c <= '9') result = true;
        else if (c >= 'A' && c <= 'Z') result = true;
        else if (c >= 'a' && c <= 'z') result = true;
        else if (c >= 'À' && c <= 'ý') result = true;
        else {
            for (int j = 0; j < extraLatin.length; j++) {
                if (c == extraLatin[j]) { result = true; break; }
            }
        }
        return result;
    }

    /**
     * Always false, so every control-text check in the paging and drawing code lets each line
     * through.
     */
    private boolean isControlText(String text) { return false; }

    private boolean isPunctuation(char c) {
        // Used only to decide whether a justified line's last character may reach into the right
        // margin.
        return c == ','  || c == '.'  || c == '\''  || c == '"'
                || c == '?'  || c == '!'
                || c == '，'  || c == '。' || c == '“'  || c == '”'
                || c == '？'  || c == '！' || c == '‘'  || c == '’'
                || c == '<'  || c == '>'  || c == '《'
                || c == '「' || c == '」' || c == '》'
                || c == '?' || c == '、' || c == ':'
                || c == '：';
    }

    // ----------------------------------------------------------------
    // ensurePageLoaded — load the next ChapterSummary when the page list needs more pages
    // Returns the new last index, or -1 if EOF reached.
    // ----------------------------------------------------------------
    private int ensurePageLoaded(int pageIndex) throws IOException {
        int totalPages = this.pages.size();
        long fileLength = this.source.length();

        // A read happens only for an index past the end, from the end of the last loaded page, so
        // the list must hold at least one page. Blank lines are skipped, and -1 means the file has
        // no further text.
        if (pageIndex > totalPages - 1) {
            this.source.seek(((ChapterSummary) this.pages.get(totalPages - 1)).fileSize);
            while (this.source.getPosition() < fileLength) {
                ChapterSummary newPage = readNextPage();
                if (newPage != null && newPage.chapters != null) {
                    this.pages.add(newPage);
                    return this.pages.size() - 1;
                }
            }
            return -1;
        }
        return pageIndex;
    }

    private boolean isSentenceEnd(char c) {
        // Line breaks also end a sentence for getSelectedText.
        return c == '。' || c == '！' || c == '？' || c == '；'
                || c == '.'  || c == '!'  || c == '?'  || c == ';'
                || c == '\r' || c == '\n';
    }

    // ----------------------------------------------------------------
    // loadPreviousPage — for backward scroll, prepend a page before the list
    // Returns the new index of the previous page, adjusted for insertion
    // ----------------------------------------------------------------
    private int loadPreviousPage(int pageIndex) throws IOException {
        // A negative index reads backwards from the first page's start, skipping blank lines, and
        // inserts the found page at 0; currentPage and selStartPage are shifted so they still name
        // the same lines.
        if (pageIndex < 0) {
            ChapterSummary first = (ChapterSummary) this.pages.get(0);
            long fileOffset = first.fileOffset;

            while (fileOffset > 0L) {
                this.source.seek(fileOffset);
                this.source.movePrevLine();
                long newOffset = this.source.getPosition();
                ChapterSummary newPage = readNextPage();
                if (newPage != null && newPage.chapters != null) {
                    this.pages.add(0, newPage);
                    currentPage++;
                    if (selStartPage != -1) selStartPage++;
                    return 0;
                }
                fileOffset = newOffset;
            }
            return -1;
        }
        return pageIndex;
    }

    // ----------------------------------------------------------------
    // scrollBackwardLines — smooth scroll up by 'distance' pixels
    // ----------------------------------------------------------------
    private boolean scrollBackwardLines(int distance) {
        boolean moved = false;
        if (pages != null) {
            int pageCount = pages.size();
            if (pageCount != 0 && currentPage < pageCount && source != null) {
                // In smooth mode the step is the top line's own height, so after that line is
                // added the sum equals -scrollOffset; lines above are then added until it reaches
                // -distance.
                int topHeight = scrollOffset + getScrollStep();
                try {
                    int accumulated = -topHeight;
                    int target = -distance;
                    int pageIdx = currentPage;
                    while (true) {
                        int eff = loadPreviousPage(pageIdx);
                        if (eff == -1) {
                            // reached the start of the file
                            currentLine = 0;
                            currentPage = 0;
                            scrollOffset -= distance;
                            // At the file start the offset keeps moving by distance, and the
                            // result stays true only while the overscroll is at most a third of
                            // viewHeight, e.g. 300 pixels in a 900-pixel view.
                            return Math.abs(scrollOffset) <= viewHeight / 3;
                        }
                        ChapterSummary page = (ChapterSummary) pages.get(eff);
                        int lineIdx = page.chapters.size();
                        if (eff == currentPage) {
                            lineIdx = currentLine;
                        } else {
                            lineIdx--;
                        }
                        for (; lineIdx >= 0; lineIdx--) {
                            TextBookmark bm = (TextBookmark) page.chapters.get(lineIdx);
                            if (!isControlText(bm.text)) {
                                accumulated = bm.page + accumulated;
                                int over = accumulated - target;
                                // The line at which the sum reaches the target becomes the top,
                                // with scrollOffset set to minus the overshoot so part of that
                                // line stays above the view.
                                if (over >= 0) {
                                    scrollOffset = -over;
                                    currentLine = lineIdx;
                                    currentPage = eff;
                                    return true;
                                }
                            }
                        }
                        pageIdx = eff - 1;
                    }
                } catch (Exception e) {
                    // treat as not moved
                }
            }
        }
        return moved;
    }

    // ----------------------------------------------------------------
    // loadTypeface — apply the custom font file, when one is configured
    // ----------------------------------------------------------------
    private void loadTypeface() {
        if (AppSettings.fontPath != null && AppSettings.fontPath.trim().length() != 0
                && AppSettings.useSdcardFont) {
            try {
                // Typeface.createFromFile is called through reflection; it is static, so the Class
                // passed as receiver is ignored. Any failure keeps the current typeface.
                Class typefaceClass = Class.forName("android.graphics.Typeface");
                Typeface typeface = (Typeface) typefaceClass.getDeclaredMethod("createFromFile", String.class)
                        .invoke(typefaceClass, AppSettings.fontPath);
                textPaint.setTypeface(typeface);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    // ----------------------------------------------------------------
    // applyPaintSettings — configure the paints from the current settings
    // ----------------------------------------------------------------
    private void applyPaintSettings() {
        // Call only right after viewHeight has been assigned, as setViewport does, because
        // updateMetrics subtracts the descent from viewHeight on every call.
        textPaint.setSubpixelText(true);
        textPaint.setLinearText(true);
        textPaint.setAntiAlias(AppSettings.isAntiAlias);
        textPaint.setFakeBoldText(AppSettings.isBold);
        textPaint.setTextSize(baseTextSize * textScale);
        textPaint.setColor(AppSettings.textColor);
        if (AppSettings.isCenterAlign) {
            textPaint.setTextAlign(Paint.Align.CENTER);
        } else {
            textPaint.setTextAlign(Paint.Align.LEFT);
        }
        loadTypeface();
        highlightPaint.setColor(AppSettings.textColor);
        // underlinePaint is reset completely, so each style setting has to be applied again below.
        underlinePaint.reset();
        underlinePaint.setColor(AppSettings.textColor);
        underlinePaint.setAntiAlias(true);
        underlinePaint.setStyle(Paint.Style.STROKE);
        underlinePaint.setStrokeWidth(AppSettings.drawLineHeight);
        if (AppSettings.isCenterAlign) {
            underlinePaint.setTextAlign(Paint.Align.CENTER);
        }
        DashPathEffect effect = new DashPathEffect(
                new float[]{AppSettings.drawLineWidth, AppSettings.drawLineWidth}, 1.0f);
        underlinePaint.setPathEffect(effect);
        updateMetrics();
    }

    // ----------------------------------------------------------------
    // updateMetrics — line height, descent, preload size and CJK char width
    // from the current font
    // ----------------------------------------------------------------
    private void updateMetrics() {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Example: ascent -28.5 and descent 7.2 give ceil(35.7) = 36, plus lineDis 8 gives 44.
        lineHeight = (int) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) + AppSettings.lineDis);
        descent = (int) Math.ceil(fontMetrics.descent);
        viewHeight -= descent;
        pageLimit = 200;
        if (pageLimit < 100) {
            pageLimit = 100;
        }
        float[] widths = new float[1];
        // cjkCharWidth is measured from one ideograph at the current size and typeface.
        textPaint.getTextWidths("\u4e2d", widths);
        cjkCharWidth = widths[0];
    }

    // ----------------------------------------------------------------
    // readNextPage — read the next line from source and build a ChapterSummary
    // ----------------------------------------------------------------
    private ChapterSummary readNextPage() {
        ChapterSummary page = null;
        try {
            // The reader's position before and after readLine bounds the file line, and since
            // readLine advances it, successive calls walk through the file.
            Long fileOffset = this.source.getPosition();
            String text = this.source.readLine();
            long fileEndOffset = this.source.getPosition();
            ArrayList lines = layoutText(fileOffset.longValue(), fileEndOffset, text);
            if (lines != null && lines.size() > 0) {
                page = new ChapterSummary();
                page.fileOffset = fileOffset;
                page.fileSize = fileEndOffset;
                page.chapters = lines;
            } else {
                // null when the line has no visible text or reading or layout failed.
                page = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return page;
    }

    // ----------------------------------------------------------------
    // computeInitialOffset — pixel scroll base after rebuilding
    // ----------------------------------------------------------------
    private int computeInitialOffset() {
        // Places the top line lineDis above the view, and stageDis higher still when the top is a
        // paragraph's first line, whose height includes that gap: lineDis 8 and stageDis 12 give
        // -20 there and -8 elsewhere.
        int result = 0 - AppSettings.lineDis;
        if (this.currentLine == 0) {
            try {
                result -= AppSettings.stageDis;
            } catch (Exception e) {
            }
        }
        return result;
    }

    // ----------------------------------------------------------------
    // countLinesBelowSelection — number of lines past one screen height
    // after the selection start
    // ----------------------------------------------------------------
    private int countLinesBelowSelection() {
        if (pages == null) return 0;
        int totalPages = pages.size();
        if (totalPages == 0) return 0;
        if (selStartPage >= totalPages) return 0;

        // Counts the lines after the selection start line whose cumulative height exceeds
        // viewHeight, that is, lines more than one screen below it across all loaded pages.
        int lines = 0;
        int height = 0;
        int page = selStartPage;

        while (page < totalPages) {
            ChapterSummary summary = (ChapterSummary) pages.get(page);
            int lineIdx = page;
            if (lineIdx == selStartPage) lineIdx = selStartLine + 1;
            else lineIdx = 0;
            int clmax = summary.chapters.size();

            while (lineIdx < clmax) {
                TextBookmark bk = (TextBookmark) summary.chapters.get(lineIdx);
                if (!isControlText(bk.text)) {
                    height += bk.page;
                    if (height > viewHeight) lines++;
                }
                lineIdx++;
            }
            page++;
        }
        return lines;
    }

    // ----------------------------------------------------------------
    // loadMoreLines — read ahead until enough lines follow the selection
    // ----------------------------------------------------------------
    private void loadMoreLines() {
        // Reads pages from the end of the last loaded one until at least 5 lines lie more than a
        // screen below the selection start or the file ends, so the sentence search has text
        // ahead.
        if (countLinesBelowSelection() < 5) {
            try {
                long fileLength = source.length();
                if (pages.size() > 0) {
                    source.seek(((ChapterSummary) pages.get(pages.size() - 1)).fileSize);
                }
                while (source.getPosition() < fileLength) {
                    ChapterSummary page = readNextPage();
                    if (page != null && page.chapters != null) {
                        pages.add(page);
                        if (countLinesBelowSelection() >= 5) {
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    // ----------------------------------------------------------------
    // clearSelection — reset all selection state
    // ----------------------------------------------------------------
    private void clearSelection() {
        selStartPage = -1;
        selStartLine = -1;
        selStartChar = -1;
        selEndLine = -1;
        selEndChar = -1;
    }

    // ----------------------------------------------------------------
    // restoreSelectionPosition — move the view to the selection start
    // when the selection is not on screen
    // ----------------------------------------------------------------
    private void restoreSelectionPosition() {
        // Moving the top to the selection start also resets the pixel offset as for a fresh top
        // line.
        if (!isSelectionVisible()) {
            currentPage = selStartPage;
            currentLine = selStartLine;
            smoothScroll = false;
            scrollOffset = computeInitialOffset();
        }
    }

    // ----------------------------------------------------------------
    // isSelectionVisible — true if the selection lies within the current viewport
    // ----------------------------------------------------------------
    private boolean isSelectionVisible() {
        boolean inView = false;
        if (pages == null || pages.size() == 0) return inView;

        int totalPages = pages.size();
        int lastPage = currentPage;
        int pageIdx = currentPage;
        int lastFitLine = 0;
        boolean hasMore = false;
        int height = 0;
        int endLine;

        // First pass: heights are summed from the top until the screen is full, leaving pageIdx
        // and endLine at the first line that does not fit; when the loaded pages run out first,
        // the last fitting line is used.
        while (true) {
            if (pageIdx >= totalPages) {
                pageIdx = lastPage;
                endLine = lastFitLine;
                break;
            }
            ChapterSummary sum = (ChapterSummary) pages.get(pageIdx);
            endLine = (pageIdx == currentPage) ? currentLine : 0;
            int lmax = sum.chapters.size();

            while (endLine < lmax) {
                TextBookmark bk = (TextBookmark) sum.chapters.get(endLine);
                if (isControlText(bk.text)) { endLine++; continue; }

                height += bk.page;
                if (height < viewHeight) {
                    lastFitLine = endLine;
                    endLine++;
                    continue;
                }
                hasMore = true;
                break;
            }
            if (hasMore) break;
            lastPage = pageIdx;
            pageIdx++;
        }

        // The selection counts as visible when it starts at or after the top and, if it lies on
        // the page where the screen fills, its end line comes before endLine.
        if (selStartPage >= currentPage && selStartPage <= pageIdx) {
            if (selStartPage == currentPage) {
                if (selStartLine >= currentLine) {
                    if (selStartPage == pageIdx) {
                        if (selEndLine < endLine) inView = true;
                        return inView;
                    }
                    inView = true;
                }
                return inView;
            }
            if (selStartPage == pageIdx) {
                if (selEndLine < endLine) inView = true;
                return inView;
            }
            inView = true;
        }
        return inView;
    }

    // ----------------------------------------------------------------
    // getScrollStep — height of the top line, used when scrolling back
    // ----------------------------------------------------------------
    private int getScrollStep() {
        int step;
        if (smoothScroll) {
            // Smooth mode uses the full stored height of the top line, stageDis included on a
            // paragraph's first line; page mode uses lineHeight less lineDis, e.g. 44 - 8 = 36.
            step = currentLine == 0 ? lineHeight + AppSettings.stageDis : lineHeight;
        } else {
            step = lineHeight - AppSettings.lineDis;
        }
        return step;
    }

    // ----------------------------------------------------------------
    // getTotalLength — total byte length of the book
    // ----------------------------------------------------------------
    public long getTotalLength() {
        return totalLength;
    }

    // ----------------------------------------------------------------
    // seekToPercent — jump to a percentage position in the book
    // ----------------------------------------------------------------
    public void seekToPercent(double percent) {
        long targetLine = 0L;
        if (source != null) {
            try {
                // Example: 1,000,000 bytes at 47.5 percent give offset 475000; negative results
                // fall back to 0 and results past the end are clamped to the length.
                long computed = (long)(source.length() * percent / 100.0);
                if (computed >= 0) targetLine = computed;
                rebuildAt(targetLine > source.length() ? source.length() : targetLine);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    // ----------------------------------------------------------------
    // setViewport — set the view size and text scale. Lays the text out again
    // from the saved position when the size changed, or from the current
    // position when forced.
    // ----------------------------------------------------------------
    public void setViewport(float scale, int width, int height, boolean forceRebuild) {
        // Non-positive sizes are ignored, leaving every setting as it was.
        if (width > 0 && height > 0) {
            boolean dimChanged = width != lastViewWidth || height != lastViewHeight;
            lastViewWidth = width;
            lastViewHeight = height;
            viewWidth = width;
            viewHeight = height;
            textScale = scale;
            // Paints and metrics are applied again on every call, even when no rebuild follows.
            applyPaintSettings();

            try {
                if (forceRebuild) {
                    // A forced rebuild starts from the line now at the top, so a style change
                    // keeps the reading place.
                    long liveStart = getCurrentPosition();
                    if (liveStart != savedPosition) {
                        savedPosition = liveStart;
                        dimChanged = true;
                    }
                    if (savedPosition < 0) savedPosition = 0;
                    if (savedPosition > source.length()) savedPosition = source.length();
                }
                // An unchanged size without force keeps the laid-out pages as they are.
                if (dimChanged || forceRebuild) {
                    rebuildAt(savedPosition);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            // Any selection is dropped and the offset reset, whether or not a rebuild ran.
            clearSelection();
            smoothScroll = false;
            scrollOffset = computeInitialOffset();
        }
    }

    // ----------------------------------------------------------------
    // setPageMode — 0 = scroll mode, nonzero = page-flip mode
    // ----------------------------------------------------------------
    public void setPageMode(int mode) {
        pageMode = mode;
    }

    // ----------------------------------------------------------------
    // seekTo — seek to an exact file byte offset
    // ----------------------------------------------------------------
    public void seekTo(long offset) {
        if (source != null) {
            // The offset is clamped into 0..length before the rebuild.
            if (offset < 0) offset = 0;
            try {
                rebuildAt(offset > source.length() ? source.length() : offset);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    // ----------------------------------------------------------------
    // draw — draws the visible lines unless the pages are being rebuilt
    // ----------------------------------------------------------------
    public synchronized void draw(Canvas canvas, Paint scratchPaint, boolean altBrightness) {
        // Shares the monitor with rebuildAt, so a draw on another thread waits for a rebuild to
        // finish.
        if (!this.rebuilding) {
            drawPage(canvas, altBrightness);
        }
    }

    // ----------------------------------------------------------------
    // setSearchText — set the keyword to highlight
    // ----------------------------------------------------------------
    public void setSearchText(String keyword) {
        searchText = keyword;
    }

    // ----------------------------------------------------------------
    // drawNoteText — pass the texts and the progress percent to the note renderer
    // ----------------------------------------------------------------
    public void drawNoteText(String filePath, String timeStamp, String noteText, Paint paint) {
        // The progress percentage is truncated to a whole number, so 47.9 becomes 47.
        noteRenderer.setText(filePath, timeStamp, noteText, (int) getProgressPercent(), paint);
    }

    // ----------------------------------------------------------------
    // previousPage — scroll back one full page (return false at beginning)
    // ----------------------------------------------------------------
    public boolean previousPage(boolean checkBookEnd) {
        smoothScroll = false;
        // The offset is zeroed for the walk and afterwards reset to a line boundary; the negative
        // distance makes scrollBackwardBy walk back one viewHeight.
        scrollOffset = 0;
        boolean result = scrollBackwardBy(-viewHeight, checkBookEnd);
        scrollOffset = computeInitialOffset();
        return result;
    }

    // ----------------------------------------------------------------
    // setProgress — jump to the given percentage of the book
    // ----------------------------------------------------------------
    public void setProgress(double pct) {
        if (source != null) {
            // Values of 100 or more go through seekToEnd, so the last screen is filled with text
            // instead of starting at the end of the file.
            if (pct > 100.0) pct = 100.0;
            if (pct >= 100.0) seekToEnd();
            else seekToPercent(pct);
        }
    }

    // ----------------------------------------------------------------
    // isReady — true once the constructor has finished
    // ----------------------------------------------------------------
    public boolean isReady() {
        return ready;
    }

    // ----------------------------------------------------------------
    // scrollForwardSmooth — smooth (pixel-by-pixel) scroll downward
    // ----------------------------------------------------------------
    public boolean scrollForwardSmooth(int checkBookEnd) {
        smoothScroll = true;
        // The argument is used as the pixel distance, and keep-line never applies here.
        return scrollForwardBy(checkBookEnd, false);
    }

    // ----------------------------------------------------------------
    // nextPage — scroll forward one full page
    // ----------------------------------------------------------------
    public boolean nextPage(boolean checkBookEnd) {
        smoothScroll = false;
        // The offset is set before the walk, so the distance is measured from where the top line
        // is drawn.
        scrollOffset = computeInitialOffset();
        boolean result = scrollForwardBy(viewHeight, checkBookEnd);
        scrollOffset = computeInitialOffset();
        return result;
    }

    // ----------------------------------------------------------------
    // release — free the source stream, clear all page data
    // ----------------------------------------------------------------
    public void release() {
        if (source != null) {
            try {
                // source is set to null only when close succeeds.
                source.close();
                source = null;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        if (pages != null) {
            pages.clear();
            pages = null;
        }
        loadedLineCount = 0;
        currentPage = 0;
        currentLine = 0;
    }

    // ----------------------------------------------------------------
    // scrollBackwardSmooth — smooth scroll upward
    // ----------------------------------------------------------------
    public boolean scrollBackwardSmooth(int max) {
        smoothScroll = true;
        return scrollBackwardLines(max);
    }

    // ----------------------------------------------------------------
    // computeProgressOffset — translate scroll position to a Y offset
    // for the knob/scrollbar indicator
    // ----------------------------------------------------------------
    public float computeProgressOffset(int trackHeight) {
        float result = 0.0f;
        if (source != null) {
            try {
                long pos = getLineStart();
                long total = source.length();
                // Knob y is the track's free length times the byte fraction of the top line:
                // viewHeight 800, track 40 and a top at 250000 of 1000000 bytes give 190.
                result = (viewHeight - trackHeight) * ((float) pos / (float) total);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return result;
    }

    // ----------------------------------------------------------------
    // getProgressText — formatted percentage string (e.g. "47.23")
    // ----------------------------------------------------------------
    public String getProgressText() {
        if (source == null) {
            progressText = "0.0";
        } else {
            double pos = getCurrentPosition();
            // The text is formatted again only when the top position changed or nothing was
            // cached; the pattern gives two decimals, so 47.2345 becomes "47.23".
            if (lastProgress == 0.0 || lastProgress != pos) {
                progressText = percentFormat.format(getProgressPercent() * 1.0);
                if (progressText == null || progressText.trim().length() == 0) {
                    progressText = "0.0";
                }
            }
            lastProgress = pos;
        }
        return progressText;
    }

    // ----------------------------------------------------------------
    // getProgressPercent — position / total * 100  (null-safe)
    // ----------------------------------------------------------------
    public double getProgressPercent() {
        double pct = 0.0;
        if (source != null) {
            try {
                double pos = getCurrentPosition();
                // Example: a top at 250000 of 1000000 bytes gives 25.0; a read error leaves 0.
                pct = (pos * 100.0) / source.length();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return pct;
    }

    // ----------------------------------------------------------------
    // getSearchText — the currently active search keyword (or null)
    // ----------------------------------------------------------------
    public String getSearchText() {
        return searchText;
    }

    // ----------------------------------------------------------------
    // getCurrentPosition — byte offset of the first character shown on the current page
    // ----------------------------------------------------------------
    public long getCurrentPosition() {
        long result = 0L;
        if (pages != null && pages.size() != 0) {
            if (currentPage < 0 || currentPage >= pages.size()) return result;
            ChapterSummary summary = (ChapterSummary) pages.get(currentPage);
            // Only currentPage is range-checked, so currentLine must already be valid for that
            // page.
            TextBookmark bk = (TextBookmark) summary.chapters.get(currentLine);
            result = bk.startOffset;
        }
        return result;
    }

    // ----------------------------------------------------------------
    // startSelection / stopSelection — no-ops
    // ----------------------------------------------------------------
    public void startSelection() {
        if (selecting) return;
    }

    public void stopSelection() {
        if (selecting) return;
    }

    // ----------------------------------------------------------------
    // getSelectedText — select and return the next sentence after the
    // current selection (or from the top of the screen)
    // ----------------------------------------------------------------
    public String getSelectedText() {
        smoothScroll = false;
        // Selection moves the view by whole lines, so the pixel offset is cleared.
        scrollOffset = 0;

        StringBuilder buf = new StringBuilder();

        // The first call starts at the top line's first character; later calls start one past the
        // previous end, which may lie past a line's end and then carries on at the next line.
        if (selStartPage == -1) {
            selStartPage = currentPage;
            selStartLine = currentLine;
            selStartChar = 0;
        } else {
            selStartLine = selEndLine;
            selStartChar = selEndChar + 1;
            selEndChar = -1;
            selEndLine = -1;
        }
        selecting = true;
        int pg = selStartPage;
        int ch = selStartChar;
        // Lines are read ahead so a sentence near the end of the loaded text can be completed.
        loadMoreLines();

        int totalPages = pages.size();
        for (; pg < totalPages; pg++) {
            ChapterSummary pgSummary = (ChapterSummary) pages.get(pg);

            int lineStart;
            if (pg == selStartPage) {
                lineStart = selStartLine;
            } else {
                // Entering a later page moves the whole selection start there, since the
                // selection's line indices refer to a single page.
                selStartPage = pg;
                selStartLine = 0;
                selStartChar = 0;
                lineStart = 0;
            }

            int lineEnd = pgSummary.chapters.size();
            for (; lineStart < lineEnd; lineStart++) {
                selEndLine = lineStart;
                TextBookmark bk = (TextBookmark) pgSummary.chapters.get(lineStart);
                char[] charArr = bk.text.toCharArray();

                for (; ch < charArr.length; ch++) {
                    buf.append(charArr[ch]);
                    selEndChar = ch;
                    // Example: starting at "Hi. Yes.", the first call returns "Hi." and the next
                    // one " Yes.".
                    if (isSentenceEnd(charArr[ch])) {
                        // found punctuation — return the accumulated sentence
                        String result = buf.toString();
                        buf.setLength(0);
                        restoreSelectionPosition();
                        return result;
                    }
                }
                ch = 0;
            }

            // At the end of a page an unfinished sentence is returned as it is, so a selection
            // never spans two pages.
            if (buf.length() > 0) {
                String result = buf.toString();
                buf.setLength(0);
                restoreSelectionPosition();
                return result;
            }
        }

        // null once no text remains after the selection.
        restoreSelectionPosition();
        return null;
    }

    // ----------------------------------------------------------------
    // finishSelection — move to the selection start if it is visible,
    // then clear the selecting state and all selection indices.
    // ----------------------------------------------------------------
    public void finishSelection() {
        if (isSelectionVisible()) {
            currentPage = selStartPage;
            currentLine = selStartLine;
            smoothScroll = false;
            scrollOffset = computeInitialOffset();
        }
        // Clearing selecting as well as the indices stops drawPage from underlining.
        selecting = false;
        clearSelection();
    }

    // ----------------------------------------------------------------
    // getEndPosition — byte offset of the last fully visible line on the current page
    // ----------------------------------------------------------------
    public long getEndPosition() {
        long result = 0L;
        if (pages != null && pages.size() != 0) {
            if (currentPage < 0 || currentPage >= pages.size()) return result;

            // The limit is 2 pixels above the view height; the result is the start of the last
            // line whose bottom stays above it, or the top line's start when none does.
            int yLimit = viewHeight - 2;
            int scrolled = scrollOffset;
            int startLine = currentLine;
            result = ((TextBookmark) ((ChapterSummary) pages.get(currentPage)).chapters.get(startLine)).startOffset;

            int totalPages = pages.size();
            int pageIdx = currentPage;

            outer:
            while (pageIdx < totalPages) {
                ChapterSummary pg = (ChapterSummary) pages.get(pageIdx);
                int lineIdx = (pageIdx == currentPage) ? startLine : 0;
                int lineCount = pg.chapters.size();

                while (lineIdx < lineCount) {
                    TextBookmark bm = (TextBookmark) pg.chapters.get(lineIdx);
                    if (isControlText(bm.text)) { lineIdx++; continue; }

                    scrolled += bm.page;
                    if (scrolled >= yLimit) break outer;
                    result = bm.startOffset;
                    lineIdx++;
                }
                pageIdx++;
            }
        }
        return result;
    }

    // ----------------------------------------------------------------
    // getVisibleText — concatenate all lines currently on screen
    // ----------------------------------------------------------------
    public String getVisibleText() {
        if (pages == null || pages.size() == 0) return "";

        StringBuilder buf = new StringBuilder();
        int yLimit = viewHeight;
        int scrolled = scrollOffset;
        int startLine = currentLine;
        int totalPages = pages.size();

        outer:
        for (int pageIdx = currentPage; pageIdx < totalPages; pageIdx++) {
            ChapterSummary pg = (ChapterSummary) pages.get(pageIdx);
            int lineIdx = (pageIdx == currentPage) ? startLine : 0;
            int lineCount = pg.chapters.size();

            while (lineIdx < lineCount) {
                TextBookmark bm = (TextBookmark) pg.chapters.get(lineIdx);
                if (isControlText(bm.text)) { lineIdx++; continue; }

                // Screen lines of one file line are joined without a separator, and a newline
                // follows each completed page; the loop stops before the first line that would
                // reach the bottom.
                scrolled += bm.page;
                if (scrolled >= yLimit) break outer;
                buf.append(bm.text);
                lineIdx++;
            }
            buf.append("\n");
        }

        return buf.toString();
    }

    // ----------------------------------------------------------------
    // seekToEnd — move to the last page of the book
    // ----------------------------------------------------------------
    public void seekToEnd() {
        seekToPercent(100.0);
        smoothScroll = false;
        scrollOffset = 0;
        // After rebuilding at the end of the file, the walk goes back half a screen from the line
        // above the top, so the closing lines fill the view.
        scrollBackwardBy(-viewHeight / 2, false);
        scrollOffset = computeInitialOffset();
    }

    // ----------------------------------------------------------------
    // getNoteRenderer — accessor for the TextItem annotation helper
    // ----------------------------------------------------------------
    public TextItem getNoteRenderer() {
        return noteRenderer;
    }
}
