// Stand-in for Realm's storage core (its native library, which cannot run on a JVM): one store per Realm file,
// shared by the Realm instances of that configuration. It keeps the stored objects of each model class in memory
// and writes them all to the file as JSON (Gson, over the model's fields) after each write transaction. Threads
// take turns by synchronizing on the store.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

final class RealmStore {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Map<File, RealmStore> OPEN = new HashMap<>();

    private final File file;
    /** The stored objects by model class name, in insertion order. */
    private final Map<String, List<RealmObject>> tables = new LinkedHashMap<>();

    /** The store of the file, read from the file when first opened after Realm.init. */
    static synchronized RealmStore open(File file) {
        return OPEN.computeIfAbsent(file, RealmStore::new);
    }

    static synchronized void forgetAll() {
        OPEN.clear();
    }

    /** Reads the file if there is one; if it cannot be read back, the store starts empty. */
    private RealmStore(File file) {
        this.file = file;
        try (Reader reader = new FileReader(file, UTF_8)) {
            for (Map.Entry<String, JsonElement> table : GSON.fromJson(reader, JsonObject.class).entrySet()) {
                for (JsonElement json : table.getValue().getAsJsonArray()) {
                    RealmObject object = (RealmObject) GSON.fromJson(json, Class.forName(table.getKey()));
                    object.store = this;
                    table(object.getClass()).add(object);
                }
            }
        } catch (Exception e) {
            tables.clear();
        }
    }

    /** Writes the file; called by a write transaction, which holds the store. */
    void save() {
        try (Writer writer = new FileWriter(file, UTF_8)) {
            GSON.toJson(tables, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    List<RealmObject> table(Class<?> modelClass) {
        return tables.computeIfAbsent(modelClass.getName(), name -> new ArrayList<>());
    }

    /** The object's fields (all but transient ones) as JSON. */
    static JsonObject json(Object object) {
        return GSON.toJsonTree(object).getAsJsonObject();
    }

    /** A detached copy of the object, its lists and the objects in them included. */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E copy(E object) {
        return (E) GSON.fromJson(json(object), object.getClass());
    }
}
