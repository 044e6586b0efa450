// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore), which no registry
// here serves. Not the real database server: a small in-memory document store that does the work the
// app asks for (collection, add, document, whereEqualTo, get, update). Whole numbers are stored as Long
// as Firestore does. Only the members the app calls, plus the test hook clearAll().
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    /** collection name -> document id -> fields */
    final Map<String, Map<String, HashMap<String, Object>>> collections = new HashMap<>();
    private int nextId = 1;

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    Map<String, HashMap<String, Object>> documents(String collection) {
        Map<String, HashMap<String, Object>> docs = collections.get(collection);
        if (docs == null) {
            docs = new LinkedHashMap<>();
            collections.put(collection, docs);
        }
        return docs;
    }

    /**
     * Ids here run doc1, doc2 and so on, while real Firestore generates random 20-character ids.
     */
    String newId() {
        return "doc" + nextId++;
    }

    /** Firestore keeps integers as 64-bit: values come back as Long whatever was written. */
    static Object stored(Object value) {
        // Float stays Float here, while Firestore gives it back as Double.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }

    /** Test hook: drop every document. */
    public void clearAll() {
        collections.clear();
    }
}
