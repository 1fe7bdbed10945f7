// Stand-in for the code that Realm's Gradle transformer and annotation processor generate per model class (the
// served Realm needs a native library and that transformer, so it cannot run on a JVM): reads and writes a model
// object's stored fields by reflection, makes deep copies, and turns objects into JSON and back for the file.
// Stored fields: every non-static, non-transient field declared below RealmObject. Supported types: String,
// boolean, the number types (primitive or boxed), java.util.Date, a RealmObject and a RealmList of those.
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class RealmFields {
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<Class<?>, List<Field>>();

    private RealmFields() {
    }

    /** The stored fields of a model class, its superclasses' first. */
    static List<Field> stored(Class<?> type) {
        List<Field> fields = FIELDS.get(type);
        if (fields == null) {
            List<Class<?>> hierarchy = new ArrayList<Class<?>>();
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                hierarchy.add(0, c);
            }
            fields = new ArrayList<Field>();
            for (Class<?> c : hierarchy) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            fields = Collections.unmodifiableList(fields);
            FIELDS.put(type, fields);
        }
        return fields;
    }

    static Field named(Class<?> type, String name) {
        for (Field field : stored(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + type.getName());
    }

    /** The field marked @PrimaryKey, or null. */
    static Field primaryKey(Class<?> type) {
        for (Field field : stored(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == char.class) return Character.class;
        return type;
    }

    static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new object made with the class's no-argument constructor. */
    static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    /** An unmanaged deep copy: nested objects and lists are copied too. */
    static <E extends RealmObject> E copy(E source) {
        @SuppressWarnings("unchecked")
        E target = (E) newInstance(source.getClass());
        copyFields(source, target);
        return target;
    }

    /** Sets every stored field of target (same class as source) to a deep copy of source's value. */
    static void copyFields(Object source, Object target) {
        for (Field field : stored(source.getClass())) {
            set(field, target, copyValue(get(field, source)));
        }
    }

    private static Object copyValue(Object value) {
        if (value instanceof RealmObject) {
            return copy((RealmObject) value);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<Object>();
            for (Object element : (RealmList<?>) value) {
                list.add(copyValue(element));
            }
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value; // String, Boolean, numbers: immutable
    }

    // ---- JSON form (the file, and the snapshot a write transaction rolls back to) ----

    static JsonObject toJson(Object object) {
        JsonObject json = new JsonObject();
        for (Field field : stored(object.getClass())) {
            json.add(field.getName(), valueToJson(get(field, object), field));
        }
        return json;
    }

    private static JsonElement valueToJson(Object value, Field field) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof String) return new JsonPrimitive((String) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Character) return new JsonPrimitive((Character) value);
        if (value instanceof Date) return new JsonPrimitive(((Date) value).getTime());
        if (value instanceof RealmObject) return toJson(value);
        if (value instanceof RealmList) {
            JsonArray array = new JsonArray();
            for (Object element : (RealmList<?>) value) {
                array.add(valueToJson(element, field));
            }
            return array;
        }
        throw new IllegalArgumentException("Field '" + field.getName() + "' of " + field.getDeclaringClass().getName()
                + " has a type that cannot be stored: " + value.getClass().getName());
    }

    /**
     * Sets target's stored fields from its JSON form. The JSON must hold exactly the class's stored fields with
     * values of their types; otherwise (the schema changed) this throws.
     */
    static void fromJson(Object target, JsonObject json) {
        List<Field> fields = stored(target.getClass());
        if (json.entrySet().size() != fields.size()) {
            throw new IllegalStateException("Stored " + target.getClass().getName() + " has other fields than the class");
        }
        for (Field field : fields) {
            JsonElement value = json.get(field.getName());
            if (value == null) {
                throw new IllegalStateException("Stored " + target.getClass().getName() + " lacks field " + field.getName());
            }
            set(field, target, valueFromJson(value, field.getType(), field.getGenericType()));
        }
    }

    private static Object valueFromJson(JsonElement json, Class<?> type, Type genericType) {
        if (json.isJsonNull()) {
            if (type.isPrimitive()) {
                throw new IllegalStateException("null stored for a " + type + " field");
            }
            return null;
        }
        Class<?> boxed = boxed(type);
        if (boxed == String.class) return primitive(json, "string").getAsString();
        if (boxed == Boolean.class) return primitive(json, "boolean").getAsBoolean();
        if (boxed == Character.class) return primitive(json, "string").getAsString().charAt(0);
        if (boxed == Integer.class) return primitive(json, "number").getAsInt();
        if (boxed == Long.class) return primitive(json, "number").getAsLong();
        if (boxed == Short.class) return primitive(json, "number").getAsShort();
        if (boxed == Byte.class) return primitive(json, "number").getAsByte();
        if (boxed == Float.class) return primitive(json, "number").getAsFloat();
        if (boxed == Double.class) return primitive(json, "number").getAsDouble();
        if (boxed == Date.class) return new Date(primitive(json, "number").getAsLong());
        if (RealmObject.class.isAssignableFrom(type)) {
            Object object = newInstance(type);
            fromJson(object, json.getAsJsonObject());
            return object;
        }
        if (RealmList.class.isAssignableFrom(type)) {
            Class<?> elementType = elementType(genericType);
            RealmList<Object> list = new RealmList<Object>();
            for (JsonElement element : json.getAsJsonArray()) {
                list.add(valueFromJson(element, elementType, elementType));
            }
            return list;
        }
        throw new IllegalStateException("A field of type " + type.getName() + " cannot be stored");
    }

    private static JsonPrimitive primitive(JsonElement json, String kind) {
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        boolean matches = kind.equals("string") ? primitive.isString()
                : kind.equals("boolean") ? primitive.isBoolean() : primitive.isNumber();
        if (!matches) {
            throw new IllegalStateException("Expected a " + kind + " but found " + json);
        }
        return primitive;
    }

    private static Class<?> elementType(Type genericType) {
        if (genericType instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            if (argument instanceof Class) {
                return (Class<?>) argument;
            }
        }
        throw new IllegalStateException("A RealmList field needs a concrete element type, not " + genericType);
    }
}
