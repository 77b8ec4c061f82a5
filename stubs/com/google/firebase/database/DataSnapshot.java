// Replacement for the Firebase Realtime Database SDK (not served by Maven Central): reads nodes once over the REST form (<base>/<path>.json).
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Unlike Firebase, getValue supports only String, boxed or primitive numbers and booleans, and
 * classes with a no-argument constructor, so Map and List targets fail.
 */
public class DataSnapshot {
    /** Firebase key order: 32-bit integer keys first, numerically, then other keys as strings. */
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            int byNumber = Integer.compare(ia, ib);
            return byNumber != 0 ? byNumber : a.compareTo(b);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    private final String key;
    private final Object value;

    /** value is as parsed by org.json: JSONObject, JSONArray, String, Number, Boolean, or null. */
    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            keys.sort(KEY_ORDER);
            for (String childKey : keys) {
                Object childValue = object.opt(childKey);
                if (childValue != null && childValue != JSONObject.NULL) {
                    children.add(new DataSnapshot(childKey, childValue));
                }
            }
        } else if (value instanceof JSONArray) {
            // Array indexes are already in integer-key order.
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                Object childValue = array.opt(i);
                if (childValue != null && childValue != JSONObject.NULL) {
                    children.add(new DataSnapshot(String.valueOf(i), childValue));
                }
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return convert(value, valueType, key);
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object value, Class<T> type, String where) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            if (value instanceof JSONObject || value instanceof JSONArray) {
                throw mismatch(value, type, where);
            }
            // Numbers and booleans become their text here, whereas Firebase throws when a
            // non-string value is read as String.
            return (T) String.valueOf(value);
        }
        if (type == Long.class || type == long.class) {
            return (T) Long.valueOf(number(value, type, where).longValue());
        }
        if (type == Integer.class || type == int.class) {
            // An out-of-range long wraps silently, for example 4294967297 gives 1, whereas
            // Firebase throws outside the 32-bit range.
            return (T) Integer.valueOf(number(value, type, where).intValue());
        }
        if (type == Double.class || type == double.class) {
            return (T) Double.valueOf(number(value, type, where).doubleValue());
        }
        if (type == Float.class || type == float.class) {
            return (T) Float.valueOf(number(value, type, where).floatValue());
        }
        if (type == Boolean.class || type == boolean.class) {
            if (!(value instanceof Boolean)) {
                throw mismatch(value, type, where);
            }
            return (T) value;
        }
        if (!(value instanceof JSONObject)) {
            throw mismatch(value, type, where);
        }
        return toBean((JSONObject) value, type, where);
    }

    private static <T> T toBean(JSONObject object, Class<T> type, String where) {
        T bean;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DatabaseException("Class " + type.getName()
                    + " does not define a usable no-argument constructor", e);
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Fields match JSON keys by their Java names only; Firebase's PropertyName and
                // Exclude annotations are ignored here.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                        || !object.has(field.getName())) {
                    continue;
                }
                Object fieldValue = convert(object.opt(field.getName()), field.getType(),
                        where + "." + field.getName());
                if (fieldValue == null && field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(bean, fieldValue);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new DatabaseException("Could not set field " + field.getName()
                            + " of " + type.getName(), e);
                }
            }
        }
        return bean;
    }

    private static Number number(Object value, Class<?> type, String where) {
        if (!(value instanceof Number)) {
            throw mismatch(value, type, where);
        }
        return (Number) value;
    }

    private static DatabaseException mismatch(Object value, Class<?> type, String where) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + type.getName() + " at " + where);
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?[0-9]{1,10}")) {
            return null;
        }
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
