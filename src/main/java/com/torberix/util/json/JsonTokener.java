/*
 * Turns a JSON text into values by moving one cursor, index, over the source string. nextValue
 * skips whitespace and reads quoted strings itself. For '{' or '[' it steps back one character and
 * passes this same tokener to JsonObject or JsonArray, so they read from the bracket. Any other
 * text is collected up to a delimiter and converted by JsonObject.stringToValue. Reading past the
 * end yields char 0 instead of failing, and every error is a JSONException carrying the cursor
 * position.
 */
package com.torberix.util.json;

public class JsonTokener {
  private final String source;
  private int index;

  public JsonTokener(String s) {
    this.source = s;
    this.index = 0;
  }

  private char next() {
    if (this.index < this.source.length()) {
      return this.source.charAt(this.index++);
    }
    // Advancing even past the end keeps back() symmetric: after the 0 end marker is read, back()
    // puts index at the length again.
    this.index++;
    return 0;
  }

  public void back() {
    if (this.index > 0) {
      this.index--;
    }
  }

  /**
   * Any char at or below space, control characters included, counts as whitespace; returns 0 at
   * the end.
   */
  public char nextClean() {
    while (true) {
      char c = next();
      if (c == 0 || c > ' ') {
        return c;
      }
    }
  }

  /**
   * Called after the opening quote is consumed and stops at the same quote char, so an apostrophe
   * inside a double-quoted string is plain text.
   */
  private String nextString(char quote) {
    StringBuilder sb = new StringBuilder();
    while (true) {
      char c = next();
      switch (c) {
      case 0:
      case '\n':
      case '\r':
        throw syntaxError("Unterminated string");
      case '\\':
        c = next();
        switch (c) {
        case 'b':
          sb.append('\b');
          break;
        case 't':
          sb.append('\t');
          break;
        case 'n':
          sb.append('\n');
          break;
        case 'f':
          sb.append('\f');
          break;
        case 'r':
          sb.append('\r');
          break;
        case 'u':
          if (this.index + 4 > this.source.length()) {
            throw syntaxError("Illegal escape.");
          }
          try {
            sb.append((char)Integer.parseInt(this.source.substring(this.index, this.index + 4), 16));
          } catch (NumberFormatException e) {
            throw syntaxError("Illegal escape.");
          }
          this.index += 4;
          break;
        case '"':
        case '\'':
        case '\\':
        case '/':
          sb.append(c);
          break;
        default:
          throw syntaxError("Illegal escape.");
        }
        break;
      default:
        if (c == quote) {
          return sb.toString();
        }
        sb.append(c);
      }
    }
  }

  public Object nextValue() {
    char c = nextClean();
    switch (c) {
    case '"':
    case '\'':
      return nextString(c);
    case '{':
      // Stepping back lets the object or array reader consume the opening bracket itself.
      back();
      return new JsonObject(this);
    case '[':
      back();
      return new JsonArray(this);
    }

    StringBuilder sb = new StringBuilder();
    // Collects an unquoted literal up to a delimiter or control char, e.g. "true," stops at the
    // ','.
    while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
      sb.append(c);
      c = next();
    }
    // Returns the delimiter to the stream so the enclosing object or array reader sees its ',' or
    // closing bracket.
    back();

    String string = sb.toString().trim();
    if ("".equals(string)) {
      throw syntaxError("Missing value");
    }
    return JsonObject.stringToValue(string);
  }

  public JSONException syntaxError(String message) {
    return new JSONException(message + " at " + this.index);
  }
}
