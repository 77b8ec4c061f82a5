// Replacement for the Firebase Realtime Database SDK (not served by Maven Central): reads nodes once over the REST form (<base>/<path>.json).
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError();
    }
}
