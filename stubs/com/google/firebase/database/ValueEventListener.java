// Replacement for the Firebase Realtime Database SDK (not served by Maven Central): reads nodes once over the REST form (<base>/<path>.json).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
