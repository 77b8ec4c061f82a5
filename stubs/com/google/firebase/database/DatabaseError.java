// Replacement for the Firebase Realtime Database SDK (not served by Maven Central): reads nodes once over the REST form (<base>/<path>.json).
package com.google.firebase.database;

import java.io.IOException;

public class DatabaseError {
    private static final int NETWORK_ERROR = -24;
    private static final int UNKNOWN_ERROR = -999;

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        int code = e instanceof IOException ? NETWORK_ERROR : UNKNOWN_ERROR;
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        return new DatabaseError(code, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
