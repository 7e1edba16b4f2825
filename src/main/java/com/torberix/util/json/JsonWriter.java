/*
 * Recursion carries the enclosing key down as tagName. A top-level object gets no wrapper tag, and
 * a scalar with no tag is written quoted instead of tagged.
 */
package com.torberix.util.json;

import java.util.Iterator;

/** Renders parsed JSON as XML-like markup (each key a tag, array items repeat the tag) for the page rules. */
public class JsonWriter {
  public static String write(Object object) {
    return write(object, null);
  }

  /**
   * Each key of an object becomes the tag of its value; a key holding an array expands to one
   * element per item, e.g. {"a":[1,2]} gives <a>1</a><a>2</a>.
   */
  private static String write(Object object, String tagName) {
    StringBuilder sb = new StringBuilder();
    if (object instanceof JsonObject) {
      JsonObject json = (JsonObject)object;
      if (tagName != null) {
        sb.append('<').append(tagName).append('>');
      }
      Iterator<String> keys = json.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        Object value = json.opt(key);
        if (value instanceof JsonArray) {
          JsonArray array = (JsonArray)value;
          for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            // A nested array is wrapped once in the key's tag and its items, written with no tag,
            // become array elements, e.g. {"a":[[1]]} gives <a><array>1</array></a>.
            if (item instanceof JsonArray) {
              sb.append('<').append(key).append('>').append(write(item, null)).append("</").append(key).append('>');
            } else {
              sb.append(write(item, key));
            }
          }
        } else {
          sb.append(write(value, key));
        }
      }
      if (tagName != null) {
        sb.append("</").append(tagName).append('>');
      }
      return sb.toString();
    }
    if (object instanceof JsonArray) {
      JsonArray array = (JsonArray)object;
      for (int i = 0; i < array.length(); i++) {
        // Array items take the given tag, or "array" when there is none.
        sb.append(write(array.opt(i), tagName == null ? "array" : tagName));
      }
      return sb.toString();
    }
    // Null and JsonObject.NULL render as the text null; other scalars use toString with &, <, >
    // and " escaped.
    String string = (object == null || JsonObject.NULL.equals(object)) ? "null" : escape(object.toString());
    if (tagName == null) {
      return "\"" + string + "\"";
    }
    // An empty string gives a self-closing tag such as <name/>.
    if (string.length() == 0) {
      return "<" + tagName + "/>";
    }
    return "<" + tagName + ">" + string + "</" + tagName + ">";
  }

  private static String escape(String string) {
    StringBuilder sb = new StringBuilder(string.length());
    for (int i = 0; i < string.length(); i++) {
      char c = string.charAt(i);
      switch (c) {
      case '&':
        sb.append("&amp;");
        break;
      case '<':
        sb.append("&lt;");
        break;
      case '>':
        sb.append("&gt;");
        break;
      case '"':
        sb.append("&quot;");
        break;
      default:
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
