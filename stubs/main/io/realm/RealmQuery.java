// Stand-in for Realm's io.realm.RealmQuery (the served Realm needs a native library and a Gradle transformer, so
// it cannot run on a JVM): conditions that a stored object's fields (by name) equal given values, compared as
// JSON. It finds the store's own objects, in insertion order.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final RealmStore store;
    private final Class<E> modelClass;
    private final JsonObject conditions = new JsonObject();

    RealmQuery(RealmStore store, Class<E> modelClass) {
        this.store = store;
        this.modelClass = modelClass;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, RealmStore.GSON.toJsonTree(value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, RealmStore.GSON.toJsonTree(value));
    }

    RealmQuery<E> condition(String fieldName, JsonElement value) {
        conditions.add(fieldName, value);
        return this;
    }

    /** The first matching stored object, or null. */
    public E findFirst() {
        List<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Empty results at once, filled (and their change listeners told) later on this thread's Looper. */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = new RealmResults<>();
        new Handler(Looper.myLooper()).post(() -> results.load(findAll()));
        return results;
    }

    private List<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (store) {
            for (RealmObject object : store.table(modelClass)) {
                if (RealmStore.json(object).entrySet().containsAll(conditions.entrySet())) {
                    found.add(modelClass.cast(object));
                }
            }
        }
        return found;
    }
}
