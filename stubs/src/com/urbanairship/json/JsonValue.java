// Stand-in for the Airship Android SDK's JsonValue (not served): only the members the app calls.
package com.urbanairship.json;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** One JSON value, parsed with org.json; a missing value is {@link #NULL}. */
public class JsonValue {
  public static final JsonValue NULL = new JsonValue(null);

  private final Object value;

  private JsonValue(Object value) {
    this.value = value;
  }

  static JsonValue wrap(Object value) {
    return value == null || value == JSONObject.NULL ? NULL : new JsonValue(value);
  }

  /** Parses a JSON text; null or empty gives {@link #NULL}. */
  public static JsonValue parseString(String json) throws JsonException {
    if (json == null || json.isEmpty()) {
      return NULL;
    }
    try {
      return wrap(new JSONTokener(json).nextValue());
    } catch (JSONException e) {
      throw new JsonException("Unable to parse string", e);
    }
  }

  public boolean isNull() {
    return value == null;
  }

  /** The string, or null when the value is no string. */
  public String getString() {
    return value instanceof String ? (String) value : null;
  }

  /** The string, or the default when the value is no string. */
  public String getString(String defaultValue) {
    return value instanceof String ? (String) value : defaultValue;
  }

  /** The object as a map, or an empty map when the value is no object. */
  public JsonMap optMap() {
    return value instanceof JSONObject ? new JsonMap((JSONObject) value) : new JsonMap(new JSONObject());
  }

  @Override
  public String toString() {
    if (value == null) {
      return "null";
    }
    if (value instanceof String) {
      return JSONObject.quote((String) value);
    }
    return value.toString();
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof JsonValue && toString().equals(other.toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }
}
