// Stand-in for Realm's io.realm.RealmObject (the served Realm needs a native library and a Gradle transformer, so
// it cannot run on a JVM): base class of the model classes; a stored object knows its store.
package io.realm;

public abstract class RealmObject {
    /** The store holding this object, or null while it is not stored. Transient: not one of the model's fields. */
    transient volatile RealmStore store;

    /** Removes this stored object from its store. */
    public final void deleteFromRealm() {
        synchronized (store) {
            store.table(getClass()).remove(this);
            store = null;
        }
    }
}
