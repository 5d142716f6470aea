/*
 * Moves data between Gson JSON trees and Java objects. reflectInto copies the members of a
 * JsonObject into an existing object's fields by reflection and descends into nested object
 * fields. xpath walks a tree along a path of dot- or slash-separated tokens, and get and opt
 * resolve such a path and convert the node with one shared Gson instance. On any failure they
 * return null or the caller's default instead of throwing. toJson, toJsonArray and toMapOfStrings
 * turn values into JSON or flatten a JsonObject into strings.
 */
package com.solroria.androidadinsertion.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Holds both primitive and boxed classes, plus void and Void, so isPrimitive also treats an
     * Integer or a Boolean as primitive; reflectInto then returns at once for such objects.
     */
    private static final Class[] PRIMITIVES = new Class[]{
            long.class, Long.class,
            int.class, Integer.class,
            short.class, Short.class,
            byte.class, Byte.class,
            char.class, Character.class,
            double.class, Double.class,
            float.class, Float.class,
            boolean.class, Boolean.class,
            void.class, Void.class
    };

    private static final Class[] NUMBERS = new Class[]{
            long.class, Long.class,
            int.class, Integer.class,
            short.class, Short.class,
            byte.class, Byte.class,
            char.class, Character.class,
            double.class, Double.class,
            float.class, Float.class
    };
    private static final Class[] BOOLS = new Class[]{
            boolean.class, Boolean.class
    };

    /**
     * Compares with equals, so every element of a must be non-null or the scan throws
     * NullPointerException.
     */
    private static <T> boolean contains(T[] a, T v) {
        for (int i = 0, len = a.length; i < len; i++) {
            if (a[i].equals(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares by identity, which is enough for Class objects because a loaded class has a single
     * Class instance.
     */
    private static <T> boolean containsRef(T[] a, T v) {
        for (int i = 0, len = a.length; i < len; i++) {
            if (a[i] == v) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPrimitive(Class type) {
        return containsRef(PRIMITIVES, type);
    }

    private static boolean isNumber(Class type) {
        return containsRef(NUMBERS, type);
    }

    private static boolean isBoolean(Class type) {
        return containsRef(BOOLS, type);
    }

    /**
     * Covers Java arrays and any List implementation, so both String[].class and ArrayList.class
     * count as arrays here.
     */
    private static boolean isArray(Class type) {
        return type.isArray() || List.class.isAssignableFrom(type);
    }

    /**
     * Anything that is not an array, a List, a primitive or wrapper, or String counts as an
     * object, such as a nested model class or a Map.
     */
    private static boolean isObject(Class type) {
        return !isArray(type) && !isPrimitive(type) && type != String.class;
    }

    /**
     * Only fields declared on obj's own class are visited, because getDeclaredFields leaves out
     * superclass fields, and only those whose name is a key in jsonObject. JSON keys with no
     * matching field are ignored. Each field has its own try, so one bad value is logged and the
     * other fields are still set.
     */
    public static void reflectInto(Object obj, JsonObject jsonObject) {
        Class cls = obj.getClass();
        if (isPrimitive(cls)) {
            return;
        }
        for (Field field : cls.getDeclaredFields()) {
            String fieldName = field.getName();
            if (!jsonObject.has(fieldName)) {
                continue;
            }
            try {
                JsonElement prop = jsonObject.get(fieldName);
                Class fieldCls = field.getType();

                // Lets private fields be written by field.set.
                field.setAccessible(true);
                // Gson's getAs accessors convert the value, and numeric strings are parsed: for a
                // field int count, "count":"5" stores 5. A JSON null or a non-numeric string
                // throws, and the catch below handles it.
                if (fieldCls == boolean.class) {
                    field.set(obj, prop.getAsBoolean());
                } else if (fieldCls == long.class) {
                    field.set(obj, prop.getAsLong());
                } else if (fieldCls == int.class) {
                    field.set(obj, prop.getAsInt());
                } else if (fieldCls == short.class) {
                    field.set(obj, prop.getAsShort());
                } else if (fieldCls == byte.class) {
                    field.set(obj, prop.getAsByte());
                } else if (fieldCls == char.class) {
                    field.set(obj, prop.getAsCharacter());
                } else if (fieldCls == float.class) {
                    field.set(obj, prop.getAsFloat());
                } else if (fieldCls == double.class) {
                    field.set(obj, prop.getAsDouble());
                } else if (fieldCls == Boolean.class) {
                    field.set(obj, prop.getAsBoolean());
                } else if (fieldCls == Long.class) {
                    field.set(obj, prop.getAsLong());
                } else if (fieldCls == Integer.class) {
                    field.set(obj, prop.getAsInt());
                } else if (fieldCls == Short.class) {
                    field.set(obj, prop.getAsShort());
                } else if (fieldCls == Byte.class) {
                    field.set(obj, prop.getAsByte());
                } else if (fieldCls == Character.class) {
                    field.set(obj, prop.getAsCharacter());
                } else if (fieldCls == Float.class) {
                    field.set(obj, prop.getAsFloat());
                } else if (fieldCls == Double.class) {
                    field.set(obj, prop.getAsDouble());
                } else if (fieldCls == String.class) {
                    field.set(obj, prop.getAsString());
                } else if (isObject(fieldCls) && prop.isJsonObject()) {
                    JsonObject child = prop.getAsJsonObject();
                    Object childObj = field.get(obj);
                    if (childObj == null) {
                        childObj = fieldCls.newInstance();
                        field.setAccessible(true);
                        field.set(obj, childObj);
                    }
                    reflectInto(childObj, child);
                } else if (isArray(fieldCls) && prop.isJsonArray()) {
                    JsonArray array = prop.getAsJsonArray();
                }
            } catch (Exception e) {
                System.out.println(e + "\nFailed to reflect field "+fieldName+" of type " + cls.getName());
                Timber.w(e, "Failed to reflect field %s of type %s", fieldName, cls.getName());

            }
        }
    }

    /**
     * A member is looked up for each token on an object node, or the token is parsed as an index
     * on an array node. Tokens that reach a primitive or JSON null node are skipped, so "a.b" on
     * {"a":5} returns the 5. For example "ads/0.id" on {"ads":[{"id":7}]} yields 7. A missing key
     * returns null directly or through the caught exception on the next token, as does a bad or
     * out-of-range index.
     */
    public static JsonElement xpath(JsonElement root, String xpath) {
        if (root == null) {
            return null;
        }

        try {
            String[] tokens = xpath.split("[\\.\\/]");

            JsonElement node = root;
            for (String token : tokens) {
                if (node.isJsonObject()) {
                    JsonObject obj = (JsonObject)node;
                    node = obj.get(token);
                } else if (node.isJsonArray()) {
                    int index = Integer.parseInt(token);
                    JsonArray array = (JsonArray)node;
                    node = array.get(index);
                }
            }
            return node;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the path does not resolve, when a JsonObject or JsonArray is asked for but
     * the node is of another kind, or when Gson conversion throws. For example get(Integer.class,
     * root, "ads.0.id") on the tree above returns 7.
     */
    public static <T> T get(Class<T> cls, JsonElement root, String xpath) {
        JsonElement node = xpath(root, xpath);
        if (node == null) {
            return null;
        }
        try {
            // The Json tree types are returned as the node itself without conversion; a node of
            // another kind makes get return null.
            if (cls == JsonObject.class) {
                return node.isJsonObject() ? (T)node : null;
            } else if (cls == JsonArray.class) {
                return node.isJsonArray() ? (T)node : null;
            } else if (cls == JsonElement.class) {
                return (T)node;
            } else {
                return GSON.fromJson(node, cls);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resolves the path and converts the node the same way as get, but returns def in each case
     * where get returns null because of a missing path, a kind mismatch or a conversion exception.
     */
    public static <T> T opt(Class<T> cls, JsonElement root, String xpath, T def) {
        JsonElement node = xpath(root, xpath);
        if (node == null) {
            return def;
        }
        try {
            if (cls == JsonObject.class) {
                return node.isJsonObject() ? (T)node : def;
            } else if (cls == JsonArray.class) {
                return node.isJsonArray() ? (T)node : def;
            } else if (cls == JsonElement.class) {
                return (T)node;
            } else {
                return GSON.fromJson(node, cls);
            }
        } catch (Exception e) {
            return def;
        }
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * Strings, numbers, booleans and characters are added as JSON primitives, and existing
     * JsonElements are added as they are. Anything else, including null, goes through Gson's
     * toJsonTree, which yields JsonNull for null. For example {"a", 1, true} becomes ["a",1,true].
     */
    public static <T>JsonArray toJsonArray(T[] arr) {
        JsonArray jArr = new JsonArray();
        for (T obj : arr) {
            if (obj instanceof String) {
                jArr.add((String)obj);
            } else if (obj instanceof Number) {
                jArr.add((Number)obj);
            } else if (obj instanceof Boolean) {
                jArr.add((Boolean)obj);
            } else if (obj instanceof Character) {
                jArr.add((Character)obj);
            } else if (obj instanceof JsonElement) {
                jArr.add((JsonElement)obj);
            } else {
                jArr.add(GSON.toJsonTree(obj));
            }
        }
        return jArr;

    }

    /**
     * Keeps only primitive members, in their string form. For example {"id":7,"ok":true,"tags":[]}
     * becomes {id="7", ok="true"}, while nested objects, arrays and JSON nulls are dropped.
     */
    public static Map<String, String> toMapOfStrings(JsonObject obj) {
        Map<String, String> s = new HashMap<>();

        for (String key : obj.keySet()) {
            JsonElement prop = obj.get(key);
            if (prop.isJsonPrimitive()) {
                s.put(key, prop.getAsString());
            }
        }

        return s;
    }
}
