/*
 * Unchecked error that JsonObject throws for syntax, lookup, type and read failures.
 */
package com.torberix.util.json;

public class JSONException extends RuntimeException {
  public JSONException(String message) {
    super(message);
  }
}
