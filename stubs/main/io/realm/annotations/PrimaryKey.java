// Stand-in for Realm's io.realm.annotations.PrimaryKey (the served Realm needs a native library and a Gradle
// transformer, so it cannot run on a JVM): marks the field that Realm.copyToRealmOrUpdate matches by, found by
// reflection on the property's backing field.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
