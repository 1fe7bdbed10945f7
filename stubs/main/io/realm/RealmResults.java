// Stand-in for Realm's io.realm.RealmResults (the served Realm needs a native library and a Gradle transformer,
// so it cannot run on a JVM): the stored objects that an async query found, filled once on the Looper of the
// querying thread, which then tells the change listeners.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
    }

    void load(List<E> found) {
        addAll(found);
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}
