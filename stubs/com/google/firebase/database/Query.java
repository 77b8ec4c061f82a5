// Replacement for the Firebase Realtime Database SDK (not served by Maven Central): reads nodes once over the REST form (<base>/<path>.json).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class Query {
    /** Listeners that still take reports: from addValueEventListener to removeEventListener. */
    private static final Set<ValueEventListener> LISTENING = Collections.newSetFromMap(new WeakHashMap<>());

    final String baseUrl;
    final String path;

    Query(String baseUrl, String path) {
        this.baseUrl = baseUrl;
        this.path = path;
    }

    /** Children always come ordered by key, so the query stays as it is. */
    public Query orderByKey() {
        return this;
    }

    /**
     * Reads the node once on a background thread and reports on the main thread, unless the
     * listener has been removed by then. Call it on the main thread.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        LISTENING.add(listener);
        Thread reader = new Thread(() -> {
            DataSnapshot snapshot;
            try {
                snapshot = new DataSnapshot(key(), read());
            } catch (Exception e) {
                DatabaseError error = DatabaseError.fromException(e);
                mainHandler.post(() -> {
                    if (LISTENING.contains(listener)) {
                        listener.onCancelled(error);
                    }
                });
                return;
            }
            mainHandler.post(() -> {
                if (LISTENING.contains(listener)) {
                    listener.onDataChange(snapshot);
                }
            });
        }, "firebase-database-read");
        reader.setDaemon(true);
        reader.start();
        return listener;
    }

    /** Stops the reports to the listener, wherever it was added. Call it on the main thread. */
    public void removeEventListener(ValueEventListener listener) {
        LISTENING.remove(listener);
    }

    /** <base>/<path>.json, each path segment percent-encoded; the root is <base>/.json. */
    String url() throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(baseUrl).append('/');
        if (!path.isEmpty()) {
            String separator = "";
            for (String segment : path.split("/")) {
                url.append(separator).append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
                separator = "/";
            }
        }
        return url.append(".json").toString();
    }

    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private Object read() throws Exception {
        String url = url();
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            int status = http.getResponseCode();
            if (status < 200 || status >= 300) {
                InputStream err = http.getErrorStream();
                String body = err == null ? "" : readAll(err);
                throw new IOException("HTTP " + status + " for " + url + (body.isEmpty() ? "" : ": " + body));
            }
        }
        String body;
        try (InputStream in = connection.getInputStream()) {
            body = readAll(in).trim();
        }
        if (body.isEmpty()) {
            throw new IOException("Empty response for " + url);
        }
        JSONTokener tokener = new JSONTokener(body);
        Object value = tokener.nextValue();
        if (tokener.more()) {
            throw tokener.syntaxError("Unexpected text after the JSON value");
        }
        return value;
    }

    private static String readAll(InputStream in) throws IOException {
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
