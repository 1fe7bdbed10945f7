// Stand-in for Realm's io.realm.RealmObject (the served Realm needs a native library and a Gradle transformer, so
// it cannot run on a JVM): base class of the model classes. An object is "managed" while it is the stored copy
// of a RealmStore; only managed objects can be deleted from the store.
package io.realm;

public abstract class RealmObject {
    /** The store holding this object, or null while it is unmanaged (or after it was deleted). */
    transient volatile RealmStore realmStore;

    /** Removes this managed object from its store. Only allowed inside a write transaction. */
    public final void deleteFromRealm() {
        RealmStore store = realmStore;
        if (store == null) {
            throw new IllegalStateException("Only managed objects can be deleted; this one is unmanaged or already deleted");
        }
        store.delete(this);
    }
}
