// Stand-in for the Airship Android SDK's JsonMap (not served): only the members the app calls.
package com.urbanairship.json;

import org.json.JSONObject;

/** A JSON object's fields. */
public class JsonMap {
  private final JSONObject object;

  JsonMap(JSONObject object) {
    this.object = object;
  }

  /** The field's value, or {@link JsonValue#NULL} when the field is missing. */
  public JsonValue opt(String key) {
    return JsonValue.wrap(object.opt(key));
  }

  public boolean containsKey(String key) {
    return object.has(key);
  }

  public int size() {
    return object.length();
  }
}
