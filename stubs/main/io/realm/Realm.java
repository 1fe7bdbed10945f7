// Stand-in for Realm's io.realm.Realm (the served Realm needs a native library and a Gradle transformer, so it
// cannot run on a JVM): an open handle on the shared store of a configuration (see RealmStore). It starts
// queries, runs write transactions (synchronously on the calling thread, or asynchronously on a background
// thread) and copies objects into and out of the store.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Realm {
    private static final String TAG = "Realm";

    /** Runs executeTransactionAsync's transactions one after another, off the calling threads. */
    private static final ExecutorService ASYNC_TRANSACTIONS = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "realm-async-transactions");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    public interface Transaction {
        void execute(Realm realm);
    }

    final RealmStore store;
    private volatile boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /**
     * Called once as the app starts: keeps the context (its files dir holds the store files), sets a default
     * configuration and forgets stores opened before, so that they are read again from their files.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required");
        }
        synchronized (Realm.class) {
            Context app = context.getApplicationContext();
            applicationContext = app != null ? app : context;
        }
        RealmStore.forgetAll();
        setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }

    static synchronized File filesDir() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return applicationContext.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method");
        }
        return new Realm(RealmStore.open(configuration));
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> modelClass) {
        checkOpen();
        return new RealmQuery<E>(this, modelClass);
    }

    /** Runs the transaction on the calling thread; it is committed, or rolled back if it throws. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        store.runTransaction(this, transaction);
    }

    /**
     * Runs the transaction later on a background thread, with a Realm of its own. If it fails, it is rolled back
     * and the error is thrown on the calling thread's Looper (logged if the caller has none).
     */
    public void executeTransactionAsync(final Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        final Looper callerLooper = Looper.myLooper();
        ASYNC_TRANSACTIONS.execute(new Runnable() {
            @Override
            public void run() {
                Realm backgroundRealm = new Realm(store);
                try {
                    backgroundRealm.executeTransaction(transaction);
                } catch (final Throwable e) {
                    if (callerLooper == null) {
                        Log.e(TAG, "Async transaction failed", e);
                        return;
                    }
                    new Handler(callerLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            throw new IllegalStateException("Async transaction failed", e);
                        }
                    });
                } finally {
                    backgroundRealm.close();
                }
            }
        });
    }

    /** Stores a deep copy of an unmanaged object and returns that managed copy. The key must not be taken. */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkCopyArgument(object);
        return store.insert(object, false);
    }

    /** Like copyToRealm, but an object stored with the same primary key gets the argument's values instead. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkCopyArgument(object);
        return store.insert(object, true);
    }

    /** An unmanaged deep copy of a managed object, usable after the Realm is closed. */
    public <E extends RealmObject> E copyFromRealm(E managedObject) {
        checkOpen();
        if (managedObject == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm");
        }
        RealmStore owner = managedObject.realmStore;
        if (owner == null) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm");
        }
        return owner.detachedCopy(managedObject);
    }

    private void checkCopyArgument(RealmObject object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm");
        }
    }
}
