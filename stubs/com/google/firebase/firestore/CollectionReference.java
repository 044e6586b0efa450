// Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore), which no registry
// here serves: one collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String collection) {
        super(firestore, collection, new HashMap<>());
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        String id = firestore.newId();
        HashMap<String, Object> fields = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            fields.put(entry.getKey(), FirebaseFirestore.stored(entry.getValue()));
        }
        firestore.documents(collection).put(id, fields);
        return Tasks.forResult(new DocumentReference(firestore, collection, id));
    }

    public DocumentReference document(String id) {
        // Accepts any id; the library throws for a null, empty or collection path.
        return new DocumentReference(firestore, collection, id);
    }
}
