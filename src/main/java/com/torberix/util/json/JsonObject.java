/*
 * JSON object backed by an insertion-ordered map. The tokener constructor parses text into it, get
 * accessors convert a value or throw JSONException, opt accessors fall back to defaults, and
 * toString writes it back with keys in insertion order. The NULL sentinel stands for JSON null,
 * because put() with a Java null removes the key rather than storing it. wrap and valueToString
 * turn arbitrary Java values into forms the map can store or print.
 */
package com.torberix.util.json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonObject {
  /**
   * Sentinel type for JSON null; its equals() also accepts Java null, so NULL.equals(opt(key)) is
   * true both for a missing key and for an explicit null.
   */
  private static final class Null {
    @Override
    public boolean equals(Object object) {
      return object == null || object == this;
    }

    @Override
    public int hashCode() {
      return 0;
    }

    @Override
    public String toString() {
      return "null";
    }
  }

  public static final Object NULL = new Null();

  /**
   * The LinkedHashMap keeps keys in first-put order, which keys() and toString follow.
   */
  private final LinkedHashMap<String, Object> map;

  public JsonObject() {
    this.map = new LinkedHashMap<String, Object>();
  }

  /**
   * Lenient parser: a key may be any value nextValue reads, '=' or '=>' may stand for ':', ';' may
   * separate pairs, and a trailing separator before '}' is accepted.
   */
  public JsonObject(JsonTokener x) throws JSONException {
    this();
    if (x.nextClean() != '{') {
      throw x.syntaxError("A JSONObject text must begin with '{'");
    }
    while (true) {
      char c = x.nextClean();
      switch (c) {
      // A 0 char from nextClean means the input ended before the closing brace.
      case 0:
        throw x.syntaxError("A JSONObject text must end with '}'");
      case '}':
        return;
      default:
        // The char is not a brace, so it is pushed back and the key is read whole.
        x.back();
      }
      String key = x.nextValue().toString();
      c = x.nextClean();
      // '=' alone and '=>' both count as the separator; if no '>' follows, that char is put back.
      if (c == '=') {
        c = x.nextClean();
        if (c != '>') {
          x.back();
        }
      } else if (c != ':') {
        throw x.syntaxError("Expected a ':' after a key");
      }
      // A repeated key replaces the earlier value but keeps its first position.
      this.map.put(key, x.nextValue());
      switch (x.nextClean()) {
      case ';':
      case ',':
        // Lets {"a":1,} end cleanly after the trailing comma.
        if (x.nextClean() == '}') {
          return;
        }
        x.back();
        break;
      case '}':
        return;
      default:
        throw x.syntaxError("Expected a ',' or '}'");
      }
    }
  }

  public JsonObject(String source) throws JSONException {
    this(new JsonTokener(source));
  }

  public JsonObject(InputStream in) throws JSONException {
    this(new JsonTokener(readAll(in)));
  }

  /**
   * Reads the stream to its end and decodes it as UTF-8; read errors become JSONException, and the
   * stream is not closed here.
   */
  private static String readAll(InputStream in) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
      return out.toString("UTF-8");
    } catch (IOException e) {
      throw new JSONException(e.toString());
    }
  }

  public Object opt(String key) {
    return key == null ? null : this.map.get(key);
  }

  /**
   * A missing key and a null key both throw; a stored NULL is returned as is.
   */
  public Object get(String key) throws JSONException {
    Object object = opt(key);
    if (object == null) {
      throw new JSONException("JSONObject[" + quote(key) + "] not found.");
    }
    return object;
  }


  /**
   * Also true for a missing key, because Null.equals accepts null.
   */
  public boolean isNull(String key) {
    return NULL.equals(opt(key));
  }

  public int length() {
    return this.map.size();
  }

  public Iterator<String> keys() {
    return this.map.keySet().iterator();
  }


  /**
   * Only a String value passes; numbers and booleans throw rather than convert.
   */
  public String getString(String key) throws JSONException {
    Object object = get(key);
    if (object instanceof String) {
      return (String)object;
    }
    throw new JSONException("JSONObject[" + quote(key) + "] not a string.");
  }

  /**
   * Accepts Boolean values and the strings "true" and "false" in any case; for example, "TRUE"
   * gives true, while 1 throws.
   */
  public boolean getBoolean(String key) throws JSONException {
    Object object = get(key);
    if (object.equals(Boolean.FALSE) || (object instanceof String && ((String)object).equalsIgnoreCase("false"))) {
      return false;
    }
    if (object.equals(Boolean.TRUE) || (object instanceof String && ((String)object).equalsIgnoreCase("true"))) {
      return true;
    }
    throw new JSONException("JSONObject[" + quote(key) + "] is not a Boolean.");
  }

  /**
   * Numbers convert directly and strings are parsed; any other value fails the cast, which becomes
   * JSONException.
   */
  public double getDouble(String key) throws JSONException {
    Object object = get(key);
    try {
      return (object instanceof Number) ? ((Number)object).doubleValue() : Double.parseDouble((String)object);
    } catch (Exception e) {
      throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
    }
  }

  /**
   * Number values go through intValue, so 2.9 gives 2 and a long outside the int range wraps; a
   * string must parse as an int.
   */
  public int getInt(String key) throws JSONException {
    Object object = get(key);
    try {
      return (object instanceof Number) ? ((Number)object).intValue() : Integer.parseInt((String)object);
    } catch (Exception e) {
      throw new JSONException("JSONObject[" + quote(key) + "] is not an int.");
    }
  }

  public long getLong(String key) throws JSONException {
    Object object = get(key);
    try {
      return (object instanceof Number) ? ((Number)object).longValue() : Long.parseLong((String)object);
    } catch (Exception e) {
      throw new JSONException("JSONObject[" + quote(key) + "] is not a long.");
    }
  }

  public JsonObject getJsonObject(String key) throws JSONException {
    Object object = get(key);
    if (object instanceof JsonObject) {
      return (JsonObject)object;
    }
    throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
  }

  public JsonArray getJsonArray(String key) throws JSONException {
    Object object = get(key);
    if (object instanceof JsonArray) {
      return (JsonArray)object;
    }
    throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
  }

  public String optString(String key) {
    return optString(key, "");
  }

  /**
   * A missing key yields defaultValue because NULL.equals(null) is true; any other value uses
   * toString, so 5 gives "5".
   */
  public String optString(String key, String defaultValue) {
    Object object = opt(key);
    return NULL.equals(object) ? defaultValue : object.toString();
  }


  /**
   * Any failure, from a missing key to a non-boolean value, yields defaultValue.
   */
  public boolean optBoolean(String key, boolean defaultValue) {
    try {
      return getBoolean(key);
    } catch (Exception e) {
      return defaultValue;
    }
  }

  public int optInt(String key) {
    return optInt(key, 0);
  }

  public int optInt(String key, int defaultValue) {
    try {
      return getInt(key);
    } catch (Exception e) {
      return defaultValue;
    }
  }


  /**
   * Returns null when the key is absent or holds another type, never an exception.
   */
  public JsonObject optJsonObject(String key) {
    Object object = opt(key);
    return (object instanceof JsonObject) ? (JsonObject)object : null;
  }

  public JsonArray optJsonArray(String key) {
    Object object = opt(key);
    return (object instanceof JsonArray) ? (JsonArray)object : null;
  }

  /**
   * A null value removes the key, so storing JSON null needs NULL; returns this for chaining.
   */
  public JsonObject put(String key, Object value) throws JSONException {
    if (key == null) {
      throw new JSONException("Null key.");
    }
    if (value != null) {
      this.map.put(key, value);
    } else {
      this.map.remove(key);
    }
    return this;
  }

  /**
   * Turns an unquoted token into a value: true, false and null ignore case, numbers must start
   * with a digit or '-', and anything else stays a string.
   */
  public static Object stringToValue(String string) {
    if (string.equals("")) {
      return string;
    }
    if (string.equalsIgnoreCase("true")) {
      return Boolean.TRUE;
    }
    if (string.equalsIgnoreCase("false")) {
      return Boolean.FALSE;
    }
    if (string.equalsIgnoreCase("null")) {
      return NULL;
    }
    char b = string.charAt(0);
    if ((b >= '0' && b <= '9') || b == '-') {
      try {
        // A '.', 'e' or 'E' selects Double, so "1e3" gives 1000.0; an infinite or NaN result falls
        // through to the string.
        if (string.indexOf('.') > -1 || string.indexOf('e') > -1 || string.indexOf('E') > -1) {
          Double d = Double.valueOf(string);
          if (!d.isInfinite() && !d.isNaN()) {
            return d;
          }
        } else {
          // Integers that fit an int come back as Integer and larger ones as Long, so "3000000000"
          // stays Long; unparsable text such as "-x" falls through to the string.
          Long myLong = Long.valueOf(string);
          if (myLong.longValue() == myLong.intValue()) {
            return Integer.valueOf(myLong.intValue());
          }
          return myLong;
        }
      } catch (Exception ignore) {
      }
    }
    return string;
  }

  /**
   * Wraps the string in double quotes and escapes it; null or empty gives "".
   */
  public static String quote(String string) {
    if (string == null || string.length() == 0) {
      return "\"\"";
    }
    StringBuilder sb = new StringBuilder(string.length() + 4);
    sb.append('"');
    char b = 0;
    for (int i = 0; i < string.length(); i++) {
      char c = string.charAt(i);
      switch (c) {
      case '\\':
      case '"':
        sb.append('\\').append(c);
        break;
      // '/' is escaped only after '<', so "</" becomes "<\/".
      case '/':
        if (b == '<') {
          sb.append('\\');
        }
        sb.append(c);
        break;
      case '\b':
        sb.append("\\b");
        break;
      case '\t':
        sb.append("\\t");
        break;
      case '\n':
        sb.append("\\n");
        break;
      case '\f':
        sb.append("\\f");
        break;
      case '\r':
        sb.append("\\r");
        break;
      default:
        if (c < ' ') {
          String hex = "000" + Integer.toHexString(c);
          sb.append("\\u").append(hex.substring(hex.length() - 4));
        } else {
          sb.append(c);
        }
      }
      // b remembers the previous char for the '</' check.
      b = c;
    }
    sb.append('"');
    return sb.toString();
  }

  /**
   * Numbers, booleans and nested JSON print as themselves; maps, collections and arrays are
   * wrapped first, and anything else is quoted as text.
   */
  public static String valueToString(Object value) {
    if (value == null || NULL.equals(value)) {
      return "null";
    }
    if (value instanceof Number || value instanceof Boolean || value instanceof JsonObject || value instanceof JsonArray) {
      return value.toString();
    }
    if (value instanceof Map || value instanceof Collection || value.getClass().isArray()) {
      return wrap(value).toString();
    }
    return quote(value.toString());
  }

  /**
   * Converts a Java value into one JsonObject can hold: null becomes NULL, collections and arrays
   * become JsonArray, maps become JsonObject with null values dropped and keys turned into
   * strings, and any other object becomes its toString().
   */
  public static Object wrap(Object object) {
    if (object == null) {
      return NULL;
    }
    if (object instanceof JsonObject || object instanceof JsonArray || NULL.equals(object)
        || object instanceof String || object instanceof Number || object instanceof Boolean || object instanceof Character) {
      return object;
    }
    if (object instanceof Collection) {
      return new JsonArray((Collection<?>)object);
    }
    if (object.getClass().isArray()) {
      return new JsonArray(object);
    }
    if (object instanceof Map) {
      JsonObject json = new JsonObject();
      for (Map.Entry<?, ?> e : ((Map<?, ?>)object).entrySet()) {
        if (e.getValue() != null) {
          json.put(String.valueOf(e.getKey()), wrap(e.getValue()));
        }
      }
      return json;
    }
    return object.toString();
  }

  /**
   * Compact output with no spaces; a map with a=1 and b="x" prints {"a":1,"b":"x"}.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("{");
    for (Map.Entry<String, Object> e : this.map.entrySet()) {
      // A comma goes before every pair but the first, since until then the builder holds only '{'.
      if (sb.length() > 1) {
        sb.append(',');
      }
      sb.append(quote(e.getKey())).append(':').append(valueToString(e.getValue()));
    }
    return sb.append('}').toString();
  }
}
