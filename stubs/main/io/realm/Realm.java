// Stand-in for Realm's io.realm.Realm (the served Realm needs a native library and a Gradle transformer, so it
// cannot run on a JVM): a handle on the shared store of a configuration (see RealmStore). It starts queries,
// runs write transactions and copies objects into and out of the store.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    /** Runs the async transactions one after another. */
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor();

    static volatile File filesDir;
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private volatile boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /** Called as the app starts: the stores are read again from their files, in the context's files dir. */
    public static void init(Context context) {
        filesDir = context.getFilesDir();
        RealmStore.forgetAll();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm(RealmStore.open(defaultConfiguration.file));
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> modelClass) {
        return new RealmQuery<>(store, modelClass);
    }

    /** Runs the transaction on the calling thread, holding the store, then writes the file. */
    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            transaction.execute(this);
            store.save();
        }
    }

    /** Runs the transaction later on the background thread. */
    public void executeTransactionAsync(Transaction transaction) {
        ASYNC.execute(() -> new Realm(store).executeTransaction(transaction));
    }

    /** Stores a copy of the object (its lists' objects copied too) and returns the stored copy. */
    public <E extends RealmObject> E copyToRealm(E object) {
        return store(object, null);
    }

    /** Like copyToRealm, but the copy takes the place of a stored object with the same @PrimaryKey value. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                String key = field.getName();
                return store(object, where(object.getClass()).condition(key, RealmStore.json(object).get(key)).findFirst());
            }
        }
        throw new IllegalArgumentException(object.getClass() + " has no @PrimaryKey field");
    }

    private <E extends RealmObject> E store(E object, RealmObject replaced) {
        synchronized (store) {
            E copy = RealmStore.copy(object);
            copy.store = store;
            List<RealmObject> table = store.table(object.getClass());
            if (replaced == null) {
                table.add(copy);
            } else {
                table.set(table.indexOf(replaced), copy).store = null;
            }
            return copy;
        }
    }

    /** A detached copy of a stored object, usable after the Realm is closed. */
    public <E extends RealmObject> E copyFromRealm(E managedObject) {
        synchronized (store) {
            return RealmStore.copy(managedObject);
        }
    }
}
