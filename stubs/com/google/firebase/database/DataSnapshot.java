// Small stand-in for the Firebase Realtime Database library, written for this project.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One parsed JSON node: an object, an array, or a plain value.
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * Children of an object in key order, or the elements of an array.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            // A plain string sort puts "10" before "2", whereas Firebase orders integer-like keys
            // numerically first.
            Collections.sort(keys);
            for (String key : keys) {
                children.add(new DataSnapshot(object.opt(key)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                children.add(new DataSnapshot(array.opt(i)));
            }
        }
        return children;
    }

    /**
     * An object becomes a new instance of type with every declared non-static String, int, long,
     * boolean or double field set from the key of the same name. A plain value is returned as is.
     */
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof JSONObject)) {
            // Numbers are cast as org.json parsed them, so a small number asked for as Long.class
            // throws ClassCastException, where Firebase converts it.
            return value == JSONObject.NULL ? null : type.cast(value);
        }
        JSONObject object = (JSONObject) value;
        try {
            T result = type.getDeclaredConstructor().newInstance();
            // Nested objects and list fields keep their defaults, while Firebase maps them too.
            for (Field field : type.getDeclaredFields()) {
                String name = field.getName();
                if (Modifier.isStatic(field.getModifiers()) || object.isNull(name)) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> t = field.getType();
                if (t == String.class) {
                    field.set(result, object.getString(name));
                } else if (t == int.class) {
                    field.setInt(result, object.getInt(name));
                } else if (t == long.class) {
                    field.setLong(result, object.getLong(name));
                } else if (t == boolean.class) {
                    field.setBoolean(result, object.getBoolean(name));
                } else if (t == double.class) {
                    field.setDouble(result, object.getDouble(name));
                }
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException("Cannot convert to " + type.getName(), e);
        }
    }
}
