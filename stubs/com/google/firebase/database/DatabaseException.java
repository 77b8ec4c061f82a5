// Replacement for the Firebase Realtime Database SDK (not served by Maven Central): reads nodes once over the REST form (<base>/<path>.json).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
