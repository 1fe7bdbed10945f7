// Stand-in for Realm's io.realm.RealmConfiguration (the served Realm needs a native library and a Gradle
// transformer, so it cannot run on a JVM): the store's file, in the files dir given to Realm.init. A file that
// cannot be read back is always dropped (as deleteRealmIfMigrationNeeded asks); the schema version is unused.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final File file;

    private RealmConfiguration(File file) {
        this.file = file;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.filesDir, name));
        }
    }
}
