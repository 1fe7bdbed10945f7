// Stand-in for Realm's io.realm.RealmQuery (the served Realm needs a native library and a Gradle transformer, so
// it cannot run on a JVM): equality conditions on stored fields (by the field's name, compared with equals),
// all of which an object must meet. Results are the store's managed objects, in insertion order.
package io.realm;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> modelClass;
    private final List<Field> fields = new ArrayList<Field>();
    private final List<Object> values = new ArrayList<Object>();

    RealmQuery(Realm realm, Class<E> modelClass) {
        this.realm = realm;
        this.modelClass = modelClass;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addEqualTo(fieldName, value, String.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addEqualTo(fieldName, value, Boolean.class);
    }

    private RealmQuery<E> addEqualTo(String fieldName, Object value, Class<?> valueType) {
        Field field = RealmFields.named(modelClass, fieldName);
        if (RealmFields.boxed(field.getType()) != valueType) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of " + modelClass.getName()
                    + " is not of type " + valueType.getSimpleName());
        }
        fields.add(field);
        values.add(value);
        return this;
    }

    /** The first matching managed object, or null. */
    public E findFirst() {
        List<E> found = find(true);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Returns empty results at once; the query runs later on the calling thread's Looper, which then fills the
     * results and calls their change listeners.
     */
    public RealmResults<E> findAllAsync() {
        realm.checkOpen();
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Async queries need a thread with a Looper");
        }
        RealmResults<E> results = new RealmResults<E>(this, looper);
        results.reloadLater(null);
        return results;
    }

    Realm realm() {
        return realm;
    }

    /** Runs the query now, with the store locked while it scans. */
    List<E> find(boolean firstOnly) {
        realm.checkOpen();
        List<E> found = new ArrayList<E>();
        RealmStore store = realm.store;
        store.lock();
        try {
            for (RealmObject object : store.rows(modelClass)) {
                if (matches(object)) {
                    found.add(modelClass.cast(object));
                    if (firstOnly) {
                        break;
                    }
                }
            }
        } finally {
            store.unlock();
        }
        return found;
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < fields.size(); i++) {
            if (!Objects.equals(RealmFields.get(fields.get(i), object), values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
