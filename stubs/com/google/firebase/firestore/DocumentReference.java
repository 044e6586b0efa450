// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore), which no registry
// here serves: one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<Void> update(Map<String, Object> data) {
        HashMap<String, Object> fields = firestore.documents(collection).get(id);
        if (fields == null) {
            return Tasks.forException(new IllegalStateException("No document to update: " + collection + "/" + id));
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // A dotted key stays one top-level field, where the library updates the nested field
            // it names.
            fields.put(entry.getKey(), FirebaseFirestore.stored(entry.getValue()));
        }
        return Tasks.forResult(null);
    }
}
