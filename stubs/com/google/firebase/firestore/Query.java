// Stand-in for com.google.firebase.firestore.Query (firebase-firestore), which no registry here serves:
// equality filters over one collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore firestore;
    final String collection;
    private final Map<String, Object> filters;

    Query(FirebaseFirestore firestore, String collection, Map<String, Object> filters) {
        this.firestore = firestore;
        this.collection = collection;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new HashMap<>(filters);
        more.put(field, FirebaseFirestore.stored(value));
        return new Query(firestore, collection, more);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, HashMap<String, Object>> doc : firestore.documents(collection).entrySet()) {
            boolean matches = true;
            for (Map.Entry<String, Object> filter : filters.entrySet()) {
                // Long 1 and Double 1.0 differ here, while Firestore matches them as equal.
                matches &= doc.getValue().containsKey(filter.getKey())
                        && Objects.equals(doc.getValue().get(filter.getKey()), filter.getValue());
            }
            if (matches) {
                found.add(new DocumentSnapshot(doc.getKey(), new HashMap<>(doc.getValue())));
            }
        }
        // The task is already complete here, while the real get() completes later, after the read.
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
