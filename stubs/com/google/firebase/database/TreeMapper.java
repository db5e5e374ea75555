// Part of the Firebase Realtime Database stand-in (not a public Firebase class): converts between app
// values and the stored tree, as the real SDK does. The tree holds SortedMap branches (never empty)
// and String, Long, Double or Boolean leaves; null means no data. Lists are stored as maps keyed
// "0", "1", ...; whole doubles are stored as Long. Model classes are read and written through their
// public fields and public getters/setters.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

final class TreeMapper {

    private static final Logger LOG = Logger.getLogger("FirebaseDatabase");

    /** Key order of the database: keys that are 32-bit integers first, numerically, then the rest. */
    static final Comparator<String> KEYS = new Comparator<String>() {
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private TreeMapper() {
    }

    static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    static SortedMap<String, Object> branch() {
        return new TreeMap<>(KEYS);
    }

    static Object childAt(Object node, String path) {
        for (String segment : FirebaseDatabase.segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    /** App value to tree (a new tree; null for no data). */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Character || value instanceof Enum) return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        if (value instanceof Number) {
            if (value instanceof Double || value instanceof Float || !(value instanceof Long || value instanceof Integer
                    || value instanceof Short || value instanceof Byte)) {
                double d = ((Number) value).doubleValue();
                return d == Math.rint(d) && Math.abs(d) < 9.0E18 ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        SortedMap<String, Object> out = branch();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Maps with non-string keys are not supported");
                FirebaseDatabase.checkKey((String) e.getKey());
                put(out, (String) e.getKey(), toTree(e.getValue()));
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) put(out, String.valueOf(i++), toTree(item));
        } else if (value.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        } else {
            // Model classes are written without reading the mapping annotations. A getter or
            // public field marked @Exclude is still written, and @PropertyName is not used for the
            // key. The real SDK skips @Exclude members and stores @PropertyName members under the
            // given name.
            Class<?> c = value.getClass();
            try {
                for (Field f : c.getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) put(out, f.getName(), toTree(f.get(value)));
                }
                for (Method m : c.getMethods()) {
                    String property = getterProperty(m);
                    if (property != null && !out.containsKey(property)) put(out, property, toTree(m.invoke(value)));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize " + c.getName(), e);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void put(SortedMap<String, Object> map, String key, Object node) {
        if (node != null) map.put(key, node);
    }

    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0 || m.getDeclaringClass() == Object.class) return null;
        String n = m.getName();
        int skip = n.startsWith("get") && n.length() > 3 ? 3
                : n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class) ? 2 : 0;
        return skip == 0 ? null : Character.toLowerCase(n.charAt(skip)) + n.substring(skip + 1);
    }

    /** Tree to plain Java values: HashMap, ArrayList (for maps keyed 0..n), String, Long, Double, Boolean. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            Integer i = asInt((String) key);
            if (i == null || i < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max != Integer.MAX_VALUE && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    /** Tree to a value of the given type (a class, or a parameterized List/Map type). */
    static Object convert(Object node, Type type) {
        if (node == null) return null;
        Class<?> c = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (c == Object.class) return toPlain(node);
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (c == String.class ? node instanceof String : node instanceof Boolean) return node;
            throw mismatch(node, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) return number(node, c);
        if (c.isEnum()) {
            if (!(node instanceof String)) throw mismatch(node, c);
            for (Object constant : c.getEnumConstants()) if (((Enum<?>) constant).name().equals(node)) return constant;
            throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + node + "\"");
        }
        if (List.class.isAssignableFrom(c) || c == Collection.class) {
            Object plain = toPlain(node);
            if (!(plain instanceof List)) throw new DatabaseException("Expected a List while deserializing, but got a " + plain.getClass());
            if (args == null) return plain;
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) listItems(node)) out.add(convert(item, args[0]));
            return out;
        }
        if (Map.class.isAssignableFrom(c)) {
            if (!(node instanceof Map)) throw mismatch(node, c);
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                out.put((String) e.getKey(), args == null ? toPlain(e.getValue()) : convert(e.getValue(), args[1]));
            }
            return out;
        }
        if (!(node instanceof Map)) throw mismatch(node, c);
        return toObject((Map<?, ?>) node, c);
    }

    /** The items of a list-shaped branch, in index order, still as tree nodes. */
    private static List<Object> listItems(Object node) {
        List<Object> items = new ArrayList<>();
        int size = ((List<?>) toPlain(node)).size();
        for (int i = 0; i < size; i++) items.add(((Map<?, ?>) node).get(String.valueOf(i)));
        return items;
    }

    private static Object toObject(Map<?, ?> node, Class<?> c) {
        Object obj;
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            obj = k.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create " + c.getName(), e);
        }
        for (Map.Entry<?, ?> e : node.entrySet()) {
            String name = (String) e.getKey();
            try {
                Method setter = setter(c, name);
                if (setter != null) {
                    setter.invoke(obj, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field f = field(c, name);
                if (f != null) {
                    f.set(obj, convert(e.getValue(), f.getGenericType()));
                } else if (!c.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    LOG.warning("No setter/field for " + name + " found on class " + c.getName());
                }
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set " + name + " on " + c.getName(), ex);
            }
        }
        return obj;
    }

    private static Method setter(Class<?> c, String name) {
        String wanted = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : c.getMethods()) {
            if (m.getName().equals(wanted) && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) return m;
        }
        return null;
    }

    private static Field field(Class<?> c, String name) {
        try {
            Field f = c.getField(name);
            return Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) ? null : f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Object number(Object node, Class<?> c) {
        if (!(node instanceof Number)) throw mismatch(node, c);
        Number n = (Number) node;
        double d = n.doubleValue();
        if (c == double.class || c == Double.class) return d;
        if (c == float.class || c == Float.class) return n.floatValue();
        if (c == long.class || c == Long.class) {
            if (d < -9.3E18 || d > 9.3E18) throw new DatabaseException("Numeric value out of 64-bit long range: " + n);
            return n.longValue();
        }
        if (c == int.class || c == Integer.class || c == short.class || c == Short.class || c == byte.class || c == Byte.class) {
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + n + ". Did you mean to use a long or double instead of an int?");
            }
            if (c == short.class || c == Short.class) return n.shortValue();
            if (c == byte.class || c == Byte.class) return n.byteValue();
            return n.intValue();
        }
        throw mismatch(node, c);
    }

    private static DatabaseException mismatch(Object node, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + c.getName());
    }
}
