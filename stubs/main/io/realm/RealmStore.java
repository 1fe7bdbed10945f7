// Stand-in for Realm's storage core (its native library, which cannot run on a JVM): one store per Realm file,
// shared by all Realm instances of that configuration. It holds the managed objects of each model class in
// memory, in insertion order, and writes everything to the file as JSON when a write transaction commits.
//
// Threads: one ReentrantLock guards the store. A write transaction holds it from begin to commit or rollback, so
// writes are serialised and other threads' queries wait for the commit (they never see uncommitted changes made
// through the store). Queries hold it only while they scan.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();

    /** Open stores by absolute file path. */
    private static final Map<String, RealmStore> STORES = new HashMap<String, RealmStore>();

    private final RealmConfiguration configuration;
    private final ReentrantLock lock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<Class<?>, List<RealmObject>>();
    /** Results with change listeners: they reload after each commit. */
    private final Set<RealmResults<?>> watchers =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<RealmResults<?>, Boolean>()));

    // The open write transaction: its thread, and the tables and object values to roll back to.
    private volatile Thread writer;
    private Map<Class<?>, List<RealmObject>> tablesBefore;
    private Map<RealmObject, JsonObject> valuesBefore;

    private RealmStore(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The store of this configuration's file, loaded from the file when first opened. */
    static RealmStore open(RealmConfiguration configuration) {
        synchronized (STORES) {
            String path = configuration.getFile().getAbsolutePath();
            RealmStore store = STORES.get(path);
            if (store == null) {
                store = new RealmStore(configuration);
                store.load();
                STORES.put(path, store);
            }
            return store;
        }
    }

    /** Forgets the open stores (a new app start), so the next open reads its file again. */
    static void forgetAll() {
        synchronized (STORES) {
            STORES.clear();
        }
    }

    void lock() {
        lock.lock();
    }

    void unlock() {
        lock.unlock();
    }

    /** The managed objects of a class; call with the lock held. */
    List<RealmObject> rows(Class<?> type) {
        List<RealmObject> rows = tables.get(type);
        return rows != null ? rows : Collections.<RealmObject>emptyList();
    }

    // ---- write transactions ----

    boolean isInTransaction() {
        return writer == Thread.currentThread();
    }

    /** Runs the transaction with the lock held; commits (and writes the file) or, if it throws, rolls back. */
    void runTransaction(Realm realm, Realm.Transaction transaction) {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction; nested transactions are not allowed");
        }
        lock.lock();
        Set<RealmObject> changed;
        try {
            begin();
            try {
                transaction.execute(realm);
                changed = commit();
            } catch (Throwable e) {
                rollback();
                throw e;
            }
        } finally {
            writer = null;
            tablesBefore = null;
            valuesBefore = null;
            lock.unlock();
        }
        if (!changed.isEmpty()) {
            List<RealmResults<?>> toReload;
            synchronized (watchers) {
                toReload = new ArrayList<RealmResults<?>>(watchers);
            }
            for (RealmResults<?> results : toReload) {
                results.reloadLater(changed);
            }
        }
    }

    private void begin() {
        writer = Thread.currentThread();
        tablesBefore = new LinkedHashMap<Class<?>, List<RealmObject>>();
        valuesBefore = new IdentityHashMap<RealmObject, JsonObject>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            tablesBefore.put(table.getKey(), new ArrayList<RealmObject>(table.getValue()));
            for (RealmObject object : table.getValue()) {
                valuesBefore.put(object, RealmFields.toJson(object));
            }
        }
    }

    /** Writes the file if anything changed; returns the objects inserted, modified or deleted. */
    private Set<RealmObject> commit() {
        Set<RealmObject> changed = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
        Set<RealmObject> present = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
        JsonObject jsonTables = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (RealmObject object : table.getValue()) {
                JsonObject json = RealmFields.toJson(object);
                if (!json.equals(valuesBefore.get(object))) {
                    changed.add(object);
                }
                present.add(object);
                rows.add(json);
            }
            jsonTables.add(table.getKey().getName(), rows);
        }
        for (RealmObject object : valuesBefore.keySet()) {
            if (!present.contains(object)) {
                changed.add(object);
            }
        }
        if (!changed.isEmpty()) {
            JsonObject root = new JsonObject();
            root.addProperty("schemaVersion", configuration.getSchemaVersion());
            root.add("tables", jsonTables);
            try {
                write(root);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write the Realm file " + configuration.getFile(), e);
            }
        }
        return changed;
    }

    /** Puts back the tables and every object's field values as they were when the transaction began. */
    private void rollback() {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                if (!valuesBefore.containsKey(object)) {
                    object.realmStore = null; // inserted by the failed transaction
                }
            }
        }
        tables.clear();
        tables.putAll(tablesBefore);
        for (Map.Entry<RealmObject, JsonObject> entry : valuesBefore.entrySet()) {
            RealmFields.fromJson(entry.getKey(), entry.getValue());
            entry.getKey().realmStore = this;
        }
    }

    private void requireTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing the Realm is only allowed inside a write transaction");
        }
    }

    /** Stores a copy of an unmanaged object (or, with update, overwrites the one with its primary key). */
    <E extends RealmObject> E insert(E object, boolean update) {
        requireTransaction();
        if (object.realmStore == this) {
            return object;
        }
        Class<?> type = object.getClass();
        Field primaryKey = RealmFields.primaryKey(type);
        if (update && primaryKey == null) {
            throw new IllegalArgumentException(type.getName() + " has no @PrimaryKey field, so it cannot be updated");
        }
        List<RealmObject> table = tables.get(type);
        if (table == null) {
            table = new ArrayList<RealmObject>();
            tables.put(type, table);
        }
        if (primaryKey != null) {
            Object key = RealmFields.get(primaryKey, object);
            for (RealmObject stored : table) {
                if (Objects.equals(RealmFields.get(primaryKey, stored), key)) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + key);
                    }
                    RealmFields.copyFields(object, stored);
                    @SuppressWarnings("unchecked")
                    E existing = (E) stored;
                    return existing;
                }
            }
        }
        E copy = RealmFields.copy(object);
        copy.realmStore = this;
        table.add(copy);
        return copy;
    }

    void delete(RealmObject object) {
        lock.lock();
        try {
            requireTransaction();
            List<RealmObject> table = tables.get(object.getClass());
            for (int i = 0; table != null && i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    break;
                }
            }
            object.realmStore = null;
        } finally {
            lock.unlock();
        }
    }

    /** An unmanaged deep copy of a managed object, read with the lock held. */
    <E extends RealmObject> E detachedCopy(E object) {
        lock.lock();
        try {
            return RealmFields.copy(object);
        } finally {
            lock.unlock();
        }
    }

    void watch(RealmResults<?> results) {
        watchers.add(results);
    }

    void unwatch(RealmResults<?> results) {
        watchers.remove(results);
    }

    // ---- the file ----
    // {"schemaVersion": 0, "tables": {"<model class name>": [{"<field>": <value>, ...}, ...], ...}}

    private void write(JsonObject root) throws IOException {
        File file = configuration.getFile();
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create directory " + parent);
        }
        File temporary = new File(file.getPath() + ".tmp");
        Writer writer = new OutputStreamWriter(new FileOutputStream(temporary), UTF_8);
        try {
            GSON.toJson(root, writer);
        } finally {
            writer.close();
        }
        try {
            Files.move(temporary.toPath(), file.toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Reads the file if there is one. One that cannot be read back is deleted if the configuration allows it. */
    private void load() {
        File file = configuration.getFile();
        if (!file.exists()) {
            return;
        }
        try {
            read(file);
        } catch (Exception e) {
            tables.clear();
            if (!configuration.shouldDeleteRealmIfMigrationNeeded()) {
                throw new IllegalStateException("The Realm file " + file
                        + " cannot be read with the current model classes: a migration is needed", e);
            }
            if (!file.delete()) {
                throw new IllegalStateException("Cannot delete the unreadable Realm file " + file, e);
            }
        }
    }

    private void read(File file) throws IOException, ClassNotFoundException {
        Reader reader = new InputStreamReader(new FileInputStream(file), UTF_8);
        try {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root.get("schemaVersion").getAsLong() != configuration.getSchemaVersion()) {
                throw new IllegalStateException("The file has schema version " + root.get("schemaVersion"));
            }
            for (Map.Entry<String, JsonElement> table : root.getAsJsonObject("tables").entrySet()) {
                Class<?> type = Class.forName(table.getKey(), false, RealmStore.class.getClassLoader());
                if (!RealmObject.class.isAssignableFrom(type)) {
                    throw new IllegalStateException(type + " is not a RealmObject");
                }
                List<RealmObject> rows = new ArrayList<RealmObject>();
                for (JsonElement json : table.getValue().getAsJsonArray()) {
                    RealmObject object = (RealmObject) RealmFields.newInstance(type);
                    RealmFields.fromJson(object, json.getAsJsonObject());
                    object.realmStore = this;
                    rows.add(object);
                }
                tables.put(type, rows);
            }
        } finally {
            reader.close();
        }
    }
}
