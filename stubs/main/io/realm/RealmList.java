// Stand-in for Realm's io.realm.RealmList (the served Realm needs a native library and a Gradle transformer, so
// it cannot run on a JVM): the list type of model fields, a plain list here; the store copies its elements with
// the object that holds it.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
