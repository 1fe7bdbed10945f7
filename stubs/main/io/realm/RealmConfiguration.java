// Stand-in for Realm's io.realm.RealmConfiguration (the served Realm needs a native library and a Gradle
// transformer, so it cannot run on a JVM): names the store's file (in the files dir of the context given to
// Realm.init), its schema version and whether an unreadable file may be deleted.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final File file;
    private final long schemaVersion;
    private final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(File file, long schemaVersion, boolean deleteRealmIfMigrationNeeded) {
        this.file = file;
        this.schemaVersion = schemaVersion;
        this.deleteRealmIfMigrationNeeded = deleteRealmIfMigrationNeeded;
    }

    File getFile() {
        return file;
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    boolean shouldDeleteRealmIfMigrationNeeded() {
        return deleteRealmIfMigrationNeeded;
    }

    public static class Builder {
        private final File directory;
        private String name = "default.realm";
        private long schemaVersion = 0;
        private boolean deleteRealmIfMigrationNeeded = false;

        /** Realm.init(Context) must have run: the file goes into that context's files dir. */
        public Builder() {
            directory = Realm.filesDir();
        }

        public Builder name(String name) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher");
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, name), schemaVersion, deleteRealmIfMigrationNeeded);
        }
    }
}
