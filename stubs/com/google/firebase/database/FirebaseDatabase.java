// Replacement for the Firebase Realtime Database SDK (not served by Maven Central): reads nodes once over the REST form (<base>/<path>.json).
package com.google.firebase.database;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class FirebaseDatabase {
    private static final String URL_NAME = "firebase_database_url";

    private final String baseUrl;

    private FirebaseDatabase(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Base URL from the JVM system property firebase_database_url, else from the default
     * FirebaseApp's string resource of the same name.
     */
    public static FirebaseDatabase getInstance() {
        String url = System.getProperty(URL_NAME);
        if (url == null || url.trim().isEmpty()) {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            int id = context.getResources().getIdentifier(URL_NAME, "string", context.getPackageName());
            url = id == 0 ? null : context.getString(id);
        }
        if (url == null || url.trim().isEmpty()) {
            throw new IllegalStateException("No database URL: set the " + URL_NAME
                    + " system property or string resource");
        }
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return new FirebaseDatabase(url);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(baseUrl, "");
    }
}
