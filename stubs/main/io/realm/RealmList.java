// Stand-in for Realm's io.realm.RealmList (the served Realm needs a native library and a Gradle transformer, so
// it cannot run on a JVM): the list type of model fields (to-many links). Here it is a plain mutable list; the
// store copies its elements along with the object that holds it.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    public RealmList() {
    }
}
