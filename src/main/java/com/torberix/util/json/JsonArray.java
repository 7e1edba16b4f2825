/*
 * Holds an ordered list of JSON values and parses them from text through JsonTokener, with
 * JsonObject supplying element wrapping, the NULL marker and value serialization. Most get methods
 * have opt counterparts: get throws JSONException when an index is missing or has the wrong type,
 * while opt returns null or a default. toString joins the elements with commas inside brackets.
 */
package com.torberix.util.json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class JsonArray {
  private ArrayList values;

  public JsonArray() {
    this.values = new ArrayList();
  }

  public JsonArray(JsonTokener x)
    throws JSONException
  {
    this();
    if (x.nextClean() != '[') {
      throw x.syntaxError("A JSONArray text must start with '['");
    }
    if (x.nextClean() != ']') {
      x.back();
      while (true)
      {
        // An empty slot stores JsonObject.NULL, so [1,,2] yields three elements.
        if (x.nextClean() == ',') {
          x.back();
          this.values.add(JsonObject.NULL);
        }
        else {
          x.back();
          this.values.add(x.nextValue());
        }
        
        switch (x.nextClean())
        {
        case ']':
          return;
        // A semicolon also separates values, and a separator right before ] ends the array, so
        // [1,] holds one element.
        case ',':
        case ';':
          if (x.nextClean() != ']') break;
          return;
        default:
          throw x.syntaxError("Expected a ',' or ']'");
        }
        
        // Puts back the character read after the separator so the next iteration starts on it.
        x.back();
      }
    }
  }

  /**
   * Only Java arrays are accepted here, and each element is wrapped with JsonObject.wrap.
   */
  public JsonArray(Object object)
    throws JSONException
  {
    this();
    if (object.getClass().isArray()) {
      int length = Array.getLength(object);
      for (int i = 0; i < length; i++)
        put(JsonObject.wrap(Array.get(object, i)));
    }
    else {
      throw new JSONException("JSONArray initial value should be a string or collection or array.");
    }
  }

  public JsonArray(String source) throws JSONException {
    this(new JsonTokener(source));
  }

  public JsonArray(Collection<?> collection) {
    this.values = new ArrayList();
    // A null collection gives an empty array.
    if (collection != null) {
      Iterator iter = collection.iterator();
      while (iter.hasNext()) {
        this.values.add(JsonObject.wrap(iter.next()));
      }
    }
  }

  public int length()
  {
    return this.values.size();
  }

  /**
   * Any failure of getInt, whether a missing index or a non-number, yields defaultValue.
   */
  public int optInt(int index, int defaultValue)
  {
    try {
      return getInt(index); } catch (Exception e) {
    }
    return defaultValue;
  }

  public JsonArray put(Object value)
  {
    this.values.add(value);
    return this;
  }

  public Object get(int index)
    throws JSONException
  {
    Object object = opt(index);
    // Only out-of-range indexes or stored Java nulls throw; JsonObject.NULL is returned as an
    // object.
    if (object == null) {
      throw new JSONException("" + index + "] not found.");
    }
    return object;
  }

  public String optString(int index, String defaultValue) {
    Object object = opt(index);
    return object != null ? object.toString() : defaultValue;
  }

  public String join(String separator) throws JSONException {
    int len = length();
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < len; i++) {
      if (i > 0) sb.append(separator);
      sb.append(JsonObject.valueToString(this.values.get(i)));
    }
    return sb.toString();
  }

  public int getInt(int index)
    throws JSONException
  {
    Object object = get(index);
    try {
      // Numbers are truncated by intValue and strings are parsed, so 7.9 gives 7 and "42" gives
      // 42, but "4.2" throws.
      return (object instanceof Number) ? ((Number)object).intValue() : Integer.parseInt((String)object); } catch (Exception e) {
    }
    throw new JSONException("" + index + "] is not a number.");
  }

  public void clear()
  {
    this.values.clear();
    // trimToSize also releases the list's spare capacity.
    this.values.trimToSize();
  }

  public JsonObject getJsonObject(int index)
    throws JSONException
  {
    Object object = get(index);
    if ((object instanceof JsonObject)) {
      return (JsonObject)object;
    }
    throw new JSONException("" + index + "] is not a JSONObject.");
  }

  public Object opt(int index)
  {
    // Negative or past-the-end indexes give null instead of throwing.
    return (index < 0 || index >= length()) ? null : this.values.get(index);
  }

  public int optInt(int index) {
    return optInt(index, 0);
  }

  public JsonObject optJsonObject(int index) {
    Object o = opt(index);
    return (o instanceof JsonObject) ? (JsonObject)o : null;
  }

  public String optString(int index) {
    return optString(index, "");
  }

  public Object remove(int index) {
    Object o = opt(index);
    this.values.remove(index);
    return o;
  }

  @Override
  public String toString()
  {
    String string = null;
    try {
      // Returns null if any element fails to serialize.
      string = "[" + join(",") + "]"; } catch (Exception e) {
    }
    return string;
  }
}
