// Stand-in for Realm's io.realm.RealmChangeListener (the served Realm needs a native library and a Gradle
// transformer, so it cannot run on a JVM): told when RealmResults have loaded.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
