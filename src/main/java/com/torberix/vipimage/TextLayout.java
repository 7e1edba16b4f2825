/*
 * Splits a string into display lines that fit a pixel width, using precomputed per-character
 * widths, and appends one DrawItem per line to a list supplied by the caller. layout calls
 * layoutLine repeatedly, starting at index 0. Each call measures characters until the line
 * overflows or reaches a newline, applies line-break punctuation rules, and passes the span
 * through createLine to makeLine or makeCenteredLine. Those builders compute character x
 * positions, optionally justify the line, and advance the shared charOffset, lineCount and
 * paragraphStart state, so lines must be built strictly in text order.
 */
package com.torberix.vipimage;

import android.graphics.Rect;
import android.text.TextPaint;

import java.util.ArrayList;

/**
 * 文本排版类
 * 
 */
public class TextLayout 
{
	/**
	 * Stored as each line's left value; on a line that starts a paragraph, AppSettings.stageDis is
	 * added to it.
	 */
	private int indent = 0;
	/**
	 * Used only to measure the glyph bounds of punctuation at a line end.
	 */
	private TextPaint paint = null;
	/**
	 * Overflow is tested against this after padLeft and padRight are counted; justification
	 * spreads text across width minus both paddings.
	 */
	private int width = 0;  //layout max width line
	/**
	 * True while the next line begins a paragraph. layout and each newline set it, and each line
	 * actually added clears it.
	 */
	private boolean paragraphStart = true;
	
	/**
	 * Characters that may not begin a line, and on the next field, characters that may not end
	 * one; the constructor replaces both with AppSettings values.
	 */
	private String noStartChars = "!%),.:;>?]}¢¨°·ˇˉ―‖’”…‰′″›℃∶、。〃〉》」』】〕〗〞︶︺︾﹀﹄﹚﹜﹞！＂％＇），．：；？］｀｜｝～￠";
	private String noEndChars = "$([{£¥·‘“〈《「『【〔〖〝﹙﹛﹝＄（．［｛￡￥";
	
	private ArrayList lines; //result list
	private String text;    //text to layout
	/**
	 * Indexed like text: charWidths[i] is the advance of text.charAt(i), so the array must be at
	 * least as long as the text.
	 */
	private float[] charWidths;
	private float charSpacing;
	/**
	 * Added to the start and end indexes recorded on each DrawItem, which places this text within
	 * a longer one.
	 */
	private int baseX;
	private int textLength;
	/**
	 * Starts from the constructor argument and grows by one for each added line, so the count
	 * keeps running across calls that share the list.
	 */
	private int lineCount;
	/**
	 * Running sum: each added line stores the current value as top, adds its lineIndent, and
	 * stores the result as right.
	 */
	private int charOffset;
	
	public TextLayout(ArrayList _lines, String _text, 
			float[] _charWidths, float _charSpacing, 
			int _baseX, int _lineCount, int _charOffset, 
			int _indent, int _width, TextPaint _paint)
	{
		this.baseX = _baseX;
		this.lineCount = _lineCount;
		this.charOffset = _charOffset;
		this.indent = _indent;
		this.paint = _paint;
		this.width = _width;
		this.lines = _lines;
		this.text = _text;
		this.charWidths = _charWidths;
		this.charSpacing = _charSpacing;
		// text must be non-null here, because its length is read immediately.
		this.textLength = this.text.length();
		this.noStartChars = AppSettings.tailPunctuation;
		this.noEndChars = AppSettings.headPunctuation;
	}
	
	  public int getCharOffset()
	  {
	    return this.charOffset;
	  }
	  
	  public int getLineCount()
	  {
	    return this.lineCount;
	  }
	  
	  /**
	   * Lays out one line from startChar and returns the index where the next line begins, or -1
	   * once the text is used up. Every path that returns an index consumes at least one
	   * character, so the loop in layout always advances.
	   */
	  private int layoutLine(int startChar)
	  {
	    if (startChar >= textLength) {
	        return -1;
	    }
	    
	    int charIndex;
	    char currentChar;
	    char previousChar = text.charAt(startChar);
	    
	    int lineDis = -1;
	    // Padding counts toward the limit, so the room left for text is width minus padLeft and
	    // padRight.
	    float lineWidth = AppSettings.padLeft + AppSettings.padRight;
	    
	    int lineIndent = indent;
	    
	    if (paragraphStart) {
	        lineIndent = indent + AppSettings.stageDis;
	    }
	    
	    boolean isAutoDis = AppSettings.isAutoDis;
	    
	    for (charIndex = startChar; charIndex < textLength; charIndex++) 
	    {
	    	currentChar = text.charAt(charIndex);
	    	
	        float factWidth = charWidths[charIndex] + charSpacing;
	        
	        if (currentChar == '\n') 
	        {
	            // paragraphStart is set after createLine because building a line clears it. The
	            // newline itself belongs to neither line: for "ab\ncd" the line is "ab" and the
	            // next call starts at index 3.
	            createLine(startChar, charIndex, lineIndent, null, null, false);
	            paragraphStart = true;
	            return charIndex + 1;
	        }
	        	        
	        // The spacing after the newest char is left out of the overflow test. Example: with
	        // pads 10+10, every width 20, spacing 2 and a limit of 100, lineWidth reaches 108
	        // after four chars; 108-2=106 exceeds 100, so the fourth char overflows and the line
	        // keeps three.
	        lineWidth += factWidth;
	        
	        //the line almost is full
	        if (lineWidth - charSpacing > width) 
	        {
	            boolean pushLast = false;
	            boolean isFullcut = false;
	            
	            // By default the overflowing char starts the next line, unless it is the line's first char.
	            int lastLineDis = (charIndex > startChar) ? charIndex : charIndex + 1;
	            
	            char nextChar = currentChar;
	           
	            // The punctuation rules apply only when at least two chars precede the overflowing
	            // one, so moving one char back still leaves a non-empty line.
	            if (charIndex > startChar + 1) 
	            {
	                boolean testCurrent = isNoStartChar(currentChar);
	                
	                boolean testLast = isNoEndChar(previousChar);
	                
	                //current char may not start a line, keep it on this line
	                if (testCurrent) 
	                {
	                	lastLineDis = charIndex + 1;
	                	pushLast = true;
	                	
	                    // The charIndex check keeps charIndex + 2 within textLength.
	                    if (isAutoDis && charIndex < textLength - 1) 
	                    {
	                        char testNext = text.charAt(charIndex + 1);
	                        
	                        //next char may not start a line either, keep both on this line
	                        if (isNoStartChar(testNext)) {
	                            pushLast = false;
	                            isFullcut = true;
	                            nextChar = testNext;
	                            lastLineDis = charIndex + 2;
	                        }
	                    }
	                    
	                //last char may not end a line, move it to the next line
	                } else if (isAutoDis && testLast) {
	                    // previousChar holds text.charAt(charIndex - 1) here, because it is
	                    // updated at the end of each pass.
	                    lastLineDis = charIndex - 1;
	                }
	            }
	            
	            //one punctuation char kept at the line end
	            if (true == pushLast) 
	            {
		            // The kept char's bounds are passed as the last Rect, and the builder uses
		            // them to shift that char's position.
		            Rect area = new Rect();
		            this.paint.getTextBounds(new char[]{currentChar}, 0, 1, area);
		
		            createLine(startChar, lastLineDis, lineIndent, area, null, true);
		            lineDis = lastLineDis;
		            
	            //two punctuation chars kept at the line end
	            } else if (true == isFullcut) {
		            // Both kept chars are measured; when justifying, the builder uses only the
		            // second char's right bound.
		            Rect area = new Rect();
		            this.paint.getTextBounds(new char[]{currentChar}, 0, 1, area);
		            
		            Rect charBounds = new Rect();
		            this.paint.getTextBounds(new char[]{nextChar}, 0, 1, charBounds);
		            
		            createLine(startChar, lastLineDis, lineIndent, area, charBounds, true);
		            lineDis = lastLineDis;
		            
	            } else {
		            // Plain break with no Rect; fullcut still lets the builder justify the line.
		            createLine(startChar, lastLineDis, lineIndent, null, null, true);
		            
		            lineDis = lastLineDis;
		            
	            }
	            
	            return lineDis;
	        }
	        
	        // Reached only when nothing has overflowed, so the remainder fits; -1 ends the layout.
	        if (charIndex == textLength - 1) {
	            createLine(startChar, textLength, lineIndent, null, null, false);
	            lineDis = -1;
	            break;
	        }
	        
        	previousChar = currentChar;
	    }
	    
	    return lineDis;
	  }
	  
	  /**
	   * Chooses the builder by AppSettings.isCenterAlign. layoutLine ignores the returned
	   * DrawItem, which is null when the span is blank.
	   */
	  private DrawItem createLine(int startChar, int endChar, int lineIndent, 
			  Rect start, Rect end, boolean fullcut)
	  {
	    DrawItem line = null;
	    boolean isCenter = AppSettings.isCenterAlign;
	    if (isCenter) {
	    	line = makeCenteredLine(startChar, endChar, lineIndent, start, end, fullcut);
	    } else {
	    	line = makeLine(startChar, endChar, lineIndent, start, end, fullcut);
	    }
	    return line;
	  }

	  private boolean isNoStartChar(char currentChar) 
	  {
	    if (this.noStartChars.indexOf(String.valueOf(currentChar)) >= 0) {
	      return true;
	    }
	    return false;
	  }

	  /**
	   * Builds a left-aligned DrawItem for text[start, stop), appends it and advances the shared
	   * counters. When the span is blank or the indexes are out of range, it returns null, adds
	   * nothing and leaves paragraphStart unchanged. offset is the line's lineIndent.
	   */
	  private DrawItem makeLine(int start, int stop, int offset, Rect last, Rect next, boolean fullcut)
	  {
		String txt = null;
		try {
			txt = text.substring(start, stop);
		} catch (Exception e) {    
		}
		
	    if (txt == null) {
	      return null;
	    }
	    
	    if (txt.trim().length() <= 0) {
	      return null;
	    }
	    
	    int l = txt.length();
	    DrawItem line = new DrawItem();
	    line.setText(txt);
	    // Only even slots receive positions: slot 2*i holds the left x of char i, and odd slots
	    // stay 0 here.
	    float[] items = new float[l * 2];
	    line.setTextStart(this.baseX + start);
	    line.setTextEnd(this.baseX + start + l);
	    float itemx = AppSettings.padLeft;
	    
	    int i;
	    for (i = 0; i < l; i++) {
	    	items[(i * 2)] = itemx;
	    	itemx += (this.charWidths[(start + i)] + this.charSpacing);
	    }
	    
	    // With two kept punctuation chars, the gap becomes (max - (sum of widths - next.right +
	    // 2)) / (l - 1). Example: with max 300, widths summing to 280, next.right 12 and l 10, the
	    // gap is (300 - 270) / 9 ≈ 3.33.
	    if ((last != null) && (next != null)) {
	      if ((fullcut == true) && (l > 2) && (AppSettings.isAutoDis == true)) {
	        int max = this.width - AppSettings.padLeft - AppSettings.padRight;
	        float areax = 0.0F;
	        for (i = 0; i < l; i++) {
	        	areax += this.charWidths[(start + i)];
	        }
	        
	        float space = ((max - (areax - next.right + 2.0F)) / (l - 1));
	        itemx = AppSettings.padLeft;
	        for (i = 0; i < l; i++) {
	        	items[(i * 2)] = itemx;
	        	itemx += (this.charWidths[(start + i)] + space);
	        }
	      }
	    } else if (last != null) {
	    	// With one kept char, its x moves left by its glyph's left bound and by one spacing.
	    	// The justified pass below rewrites every position when it runs.
	    	items[(l - 1) * 2] -= last.left;
	    	items[(l - 1) * 2] -= this.charSpacing;
	        
	    	if ((fullcut == true) && (l > 1) && (AppSettings.isAutoDis == true)) {
		        int max = this.width - AppSettings.padLeft - AppSettings.padRight;
		        float areax = 0.0F;
		        for (i = 0; i < l; i++) {
		        	areax += this.charWidths[(start + i)];
		        }
		        float space = ((max - (areax - last.right + 2.0F)) / (l - 1));
		        itemx = AppSettings.padLeft;
		        for (i = 0; i < l; i++) {
		        	items[(i * 2)] = itemx;
		        	itemx += (this.charWidths[(start + i)] + space);
		        }
	    	}
	    	
	    } else if ((fullcut == true) && (l > 1) && (AppSettings.isAutoDis == true)) {
	        // For an ordinary full line, the text is justified across max and the computed gap
	        // replaces charSpacing. If the final char is in isPunctuation, the width total is
	        // reduced by that glyph's right bound and increased by 2 before the gap is computed.
	        int max = this.width - AppSettings.padLeft - AppSettings.padRight;
	        
	        boolean configAdjust = true;
	        Rect area = null;
	        float areax = 0.0F;
	        
	        for (i = 0; i < l; i++) {
	        	areax += this.charWidths[(start + i)];
	        }
	        
	        try {
		        char[] buf = txt.toCharArray();
		        char testChar = buf[(l - 1)];
		        
		        configAdjust = isPunctuation(testChar);
		        if (configAdjust == true) {
		          area = new Rect();
		          this.paint.getTextBounds(new char[] { testChar }, 0, 1, area);
		          areax = areax - area.right + 2.0F;
		        }
	        } catch (Exception e) {
	        }
	        float space = ((max - areax) / (l - 1));
	        itemx = AppSettings.padLeft;
	        for (i = 0; i < l; i++) {
	        	items[(i * 2)] = itemx;
	        	itemx += (this.charWidths[(start + i)] + space);
	        }
	    }
	    
	    line.setCharWidths(items);
	    line.top = this.charOffset;
	    line.left = offset;
	    // scaleX ends as the x just past the last char, capped at width - padRight.
	    line.scaleX = itemx;
	    if (itemx > this.width - AppSettings.padRight) {
	    	line.scaleX = (this.width - AppSettings.padRight);
	    }
	    this.charOffset += offset;
	    line.right = this.charOffset;
	    line.highlighted = this.paragraphStart;
	    // On a paragraph-start line longer than four chars, scaleY is the x of the third char
	    // (slot 4); on any other line it is padLeft.
	    if ((this.paragraphStart == true) && (l > 4)) {
	    	line.scaleY = items[4];
	    } else {
	    	line.scaleY = AppSettings.padLeft;
	    }
	    this.lines.add(line);
	    this.lineCount += 1;
	    this.paragraphStart = false;
	    return line;
	  }

	  private boolean isNoEndChar(char currentChar)
	  {
	    if (this.noEndChars.indexOf(String.valueOf(currentChar)) >= 0) {
	      return true;
	    }
	    return false;
	  }
	  
	  /**
	   * Follows the same flow as makeLine, but each slot holds a char's center x, which is its
	   * left x plus half its width.
	   */
	  private DrawItem makeCenteredLine(int start, int stop, int offset, Rect last, Rect next, boolean fullcut)
	  {
		String txt = null;
		try {
			txt = text.substring(start, stop);
		} catch (Exception e) {
		}
	    
	    if (txt == null) {
	      return null;
	    }
	    
	    if (txt.trim().length() <= 0) {
	      return null;
	    }
	    
	    DrawItem line = new DrawItem();
	    int l = txt.length();
	    
	    line.setText(txt);
	    float[] items = new float[l * 2];
	    line.setTextStart(this.baseX + start);
	    line.setTextEnd(this.baseX + start + l);
	    float nextWidth = AppSettings.padLeft;
	    float firstWidth = 0.0F;
	    
	    int i;
	    for (i = 0; i < l; i++) {
	    	items[(i * 2)] = (nextWidth + this.charWidths[(start + i)] / 2.0F);
	    	nextWidth += (this.charWidths[(start + i)] + this.charSpacing);
	    }
	    
	    if ((last != null) && (next != null)) {
	      if ((fullcut == true) && (l > 2) && (AppSettings.isAutoDis == true)) {
	        int max = this.width - AppSettings.padLeft - AppSettings.padRight;
	        float areax = 0.0F;
	        for (i = 0; i < l; i++) {
	        	areax += this.charWidths[(start + i)];
	        }
	        
	        float space = ((max - (areax - next.right + 2.0F)) / (l - 1));
	        nextWidth = AppSettings.padLeft;
	        for (i = 0; i < l; i++) {
	        	items[(i * 2)] = (nextWidth + this.charWidths[(start + i)] / 2.0F);
	        	nextWidth += (this.charWidths[(start + i)] + space);
	        }
	      }
	      
	    } else if (last != null) {
	    	// The kept char's center becomes its left x plus the glyph's centerX, minus one
	    	// spacing.
	    	items[((l - 1) * 2)] -= this.charWidths[(start + l - 1)] / 2.0F;
	    	items[((l - 1) * 2)] += last.centerX();
	    	items[((l - 1) * 2)] -= this.charSpacing;
	        
	    	if ((fullcut == true) && (l > 1) && (AppSettings.isAutoDis == true)) {
	        int max = this.width - AppSettings.padLeft - AppSettings.padRight;
	        
		        for (i = 0; i < l; i++) {
		        	firstWidth += this.charWidths[(start + i)];
		        }
		        float space = ((max - (firstWidth - last.right + 2.0F)) / (l - 1));
		        
		        nextWidth = AppSettings.padLeft;
		        for (i = 0; i < l; i++) {
		        	items[(i * 2)] = (nextWidth + this.charWidths[(start + i)] / 2.0F);
		        	nextWidth += (this.charWidths[(start + i)] + space);
		        }
	    	}
	    	
	    } else if ((fullcut == true) && (l > 1) && (AppSettings.isAutoDis == true)) {
	        int max = this.width - AppSettings.padLeft - AppSettings.padRight;
	        
	        boolean configAdjust = true;
	        Rect area = null;
	        float areax = 0.0F;
	        
	        for (i = 0; i < l; i++) {
	        	areax += this.charWidths[(start + i)];
	        }
	        
	        try {
		        char[] buf = txt.toCharArray();
		        char testChar = buf[(l - 1)];
		        
		        configAdjust = isPunctuation(testChar);
		        if (configAdjust == true) {
		          area = new Rect();
		          this.paint.getTextBounds(new char[] { testChar }, 0, 1, area);
		          areax = areax - area.right + 2.0F;
		        }
	        } catch (Exception e) {
	        }
	        float space = ((max - areax) / (l - 1));
	        nextWidth = AppSettings.padLeft;
	        for (i = 0; i < l; i++) {
	        	items[(i * 2)] = (nextWidth + this.charWidths[(start + i)] / 2.0F);
	        	nextWidth += (this.charWidths[(start + i)] + space);
	        }
	    }
	    
	    line.setCharWidths(items);
	    line.top = this.charOffset;
	    line.left = offset;
	    line.scaleX = nextWidth;
	    
	    if (nextWidth > this.width - AppSettings.padRight) {
	    	line.scaleX = (this.width - AppSettings.padRight);
	    }
	    this.charOffset += offset;
	    line.right = this.charOffset;
	    line.highlighted = this.paragraphStart;
	    
	    if ((this.paragraphStart == true) && (l > 4)) {
	    	// Subtracting half the third char's width turns its center back into its left x, the
	    	// same value makeLine stores.
	    	line.scaleY = (items[4] - this.charWidths[(start + 2)] / 2.0F);
	    } else {
	    	line.scaleY = AppSettings.padLeft;
	    }
	    this.lines.add(line);
	    this.lineCount += 1;
	    this.paragraphStart = false;
	    return line;
	  }

	  /**
	   * A fixed set of ASCII and full-width marks, separate from the AppSettings lists; only the
	   * plain full-line justification uses it.
	   */
	  private boolean isPunctuation(char testchar)
	  {
	    if ((testchar == ',') || (testchar == '.') || 
	      (testchar == '\'') || (testchar == '"') || (testchar == '?') || (testchar == '!') || 
	      (testchar == '，') || (testchar == '。') || (testchar == '“') || (testchar == '”') || 
	      (testchar == '？') || (testchar == '！') || 
	      (testchar == '‘') || (testchar == '’') || (testchar == '<') || (testchar == '>') || 
	      (testchar == '《') || (testchar == '「') || (testchar == '」') || (testchar == '》') || 
	      (testchar == '?') || (testchar == '、') || (testchar == ':') || (testchar == '：')) {
	      return true;
	    }
	    return false;
	  }

	  /**
	   * Resets paragraph state, then builds lines until layoutLine returns -1; empty text yields
	   * no lines. Calling it again appends to the same list again and keeps advancing the
	   * counters.
	   */
	  public void layout()
	  {
	    if (this.text != null)
	    {
	      this.paragraphStart = true;
	      
	      int index = 0;
	      do
	      {
	        index = layoutLine(index);
	      } while (index != -1);
	    }
	  }
	}
