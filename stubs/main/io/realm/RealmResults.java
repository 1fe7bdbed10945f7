// Stand-in for Realm's io.realm.RealmResults (the served Realm needs a native library and a Gradle transformer,
// so it cannot run on a JVM): the read-only list of managed objects that an async query found. It is filled on
// the Looper of the thread that ran the query; its change listeners are called then (always, for the first
// load) and again whenever a later commit changes which objects match or any matching object.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final Handler handler;
    private final List<RealmChangeListener<RealmResults<E>>> listeners =
            new CopyOnWriteArrayList<RealmChangeListener<RealmResults<E>>>();
    private volatile List<E> rows = Collections.emptyList();
    private boolean loaded; // only touched on the handler's thread

    RealmResults(RealmQuery<E> query, Looper looper) {
        this.query = query;
        this.handler = new Handler(looper);
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.add(listener);
        query.realm().store.watch(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            query.realm().store.unwatch(this);
        }
    }

    /** Reruns the query on the results' Looper. changed: the objects a commit changed (null: first load). */
    void reloadLater(final Set<RealmObject> changed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                reload(changed);
            }
        });
    }

    private void reload(Set<RealmObject> changed) {
        if (query.realm().isClosed()) {
            return;
        }
        List<E> found = query.find(false);
        boolean notify = !loaded || !sameObjects(rows, found) || containsAny(found, changed);
        rows = Collections.unmodifiableList(found);
        loaded = true;
        if (notify) {
            for (RealmChangeListener<RealmResults<E>> listener : listeners) {
                if (listeners.contains(listener)) { // not removed by an earlier listener of this round
                    listener.onChange(this);
                }
            }
        }
    }

    private static boolean sameObjects(List<?> a, List<?> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i) != b.get(i)) {
                return false;
            }
        }
        return true;
    }

    private static boolean containsAny(List<?> objects, Set<RealmObject> changed) {
        if (changed == null) {
            return false;
        }
        for (Object object : objects) {
            if (changed.contains(object)) {
                return true;
            }
        }
        return false;
    }
}
