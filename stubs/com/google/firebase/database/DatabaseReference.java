// Replacement for the Firebase Realtime Database SDK (not served by Maven Central): reads nodes once over the REST form (<base>/<path>.json).
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(String baseUrl, String path) {
        super(baseUrl, path);
    }

    /** Joins the path with '/', ignoring empty segments. */
    public DatabaseReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                if (joined.length() > 0) {
                    joined.append('/');
                }
                joined.append(segment);
            }
        }
        return new DatabaseReference(baseUrl, joined.toString());
    }
}
