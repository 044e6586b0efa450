package app.audiobook.util;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import app.audiobook.model.PremiumStatus;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class FirestoreUserRepository {

    public final FirebaseFirestore firestore;

    /**
     * Writes all seven status fields, userId included, as a new document; the listener gets the
     * generated document ID on success or null on failure, never both.
     */
    public final void createUser(PremiumStatus user, @NotNull Function1<? super String, Unit> listener) {
        CollectionReference ref = this.firestore.collection("users");
        Pair[] fields = new Pair[7];
        fields[0] = new Pair("userId", user.userId);
        fields[1] = new Pair("paid_version", user.isPaid);
        fields[2] = new Pair("paidPlatform", user.paidPlatform);
        fields[3] = new Pair("activeTrial", user.isTrialActive);
        fields[4] = new Pair("endedTrial", user.isTrialEnded);
        fields[5] = new Pair("startTrial", user.trialStart);
        fields[6] = new Pair("endTrial", user.trialEnd);

        // The userId key written here is the one fetchUser and updateExistingUser filter on, so
        // renaming it would leave stored users unfindable.
        Map<String, Object> map = MapsKt.hashMapOf(fields);
        Task<DocumentReference> task = ref.add(map);
        task.addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            public final void onSuccess(DocumentReference documentReference) {
                listener.invoke(documentReference.getId());
            }
        }).addOnFailureListener(new OnFailureListener() {
            public final void onFailure(@NotNull Exception it) {
                Log.w("FirestoreUtils", "Error adding user", it);
                listener.invoke(null);
            }
        });
    }

    /**
     * Looks up documents whose userId field equals the argument; the listener gets null when none
     * match or the query fails, otherwise a PremiumStatus built from each matching document.
     */
    public final void fetchUser(@NotNull String userId, @NotNull Function1<? super PremiumStatus, Unit> listener) {
        Query query = this.firestore.collection("users").whereEqualTo("userId", userId);
        Task<QuerySnapshot> task = query.get();

        OnSuccessListener<QuerySnapshot> successListener = new OnSuccessListener<QuerySnapshot>() {
            public final void onSuccess(QuerySnapshot querySnapshot) {
                Iterator iterator = querySnapshot.iterator();
                boolean isEmpty = querySnapshot.isEmpty();
                if (!isEmpty) {
                    while (true) {
                        while (iterator.hasNext()) {
                            DocumentSnapshot document = (DocumentSnapshot) iterator.next();
                            String message = document.getId() + " => " + document.getData();
                            Log.d("FirestoreUtils", message);

                            // Documents whose data is not a HashMap are skipped without notifying
                            // the listener, so if every match is skipped the listener is never
                            // called at all.
                            if (!(document.getData() instanceof HashMap)) {
                                continue;
                            }
                            // The listener runs once per matching document, so several documents
                            // with the same userId produce several callbacks.
                            listener.invoke(PremiumStatus.fromMap((HashMap) document.getData()));
                        }
                        // The outer loop only runs once: this return ends it after the inner loop
                        // has drained the iterator.
                        return;
                    }
                } else {
                    listener.invoke(null);
                }

            }
        };
        // Both listeners are attached on the main-thread executor, so the callback can touch the
        // UI directly.
        Executor executor = TaskExecutors.MAIN_THREAD;
        task.addOnSuccessListener(executor, successListener);
        task.addOnFailureListener(executor, new OnFailureListener() {
            public final void onFailure(@NotNull Exception it) {
                Log.w("FirestoreUtils", "Error getting user", it);
                listener.invoke(null);
            }
        });
    }

    /**
     * Finds the user's document by userId and overwrites its status fields; the listener receives
     * true only after the Firestore update succeeds, and false on a failed query, no match, or a
     * failed update.
     */
    public final void updateExistingUser(PremiumStatus user, Function1<? super Boolean, Unit> listener) {
        Query query = this.firestore.collection("users").whereEqualTo("userId", user.userId);
        Task<QuerySnapshot> task = query.get();
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<QuerySnapshot>() {
            public final void onSuccess(@NotNull QuerySnapshot querySnapshot) {
                Iterator iterator = querySnapshot.iterator();
                boolean isEmpty = querySnapshot.isEmpty();
                if (!isEmpty) {
                    while (iterator.hasNext()) {
                        DocumentSnapshot document = (DocumentSnapshot) iterator.next();
                        String message = document.getId() + " => " + document.getData();
                        Log.d("FirestoreUtils", message);
                        // The userId from the parsed map is compared again with the one being
                        // saved, as a check on top of the query filter.
                        if (document.getData() instanceof HashMap && Intrinsics.areEqual(PremiumStatus.fromMap((HashMap) document.getData()).userId, user.userId)) {
                            DocumentReference ref = FirestoreUserRepository.this.firestore.collection("users").document(document.getId());
                            // Only six fields are written; userId is left out because the document
                            // was selected by it and it already matches.
                            final Pair[] fields = new Pair[6];
                            fields[0] = new Pair("paid_version", user.isPaid);
                            fields[1] = new Pair("paidPlatform", user.paidPlatform);
                            fields[2] = new Pair("activeTrial", user.isTrialActive);
                            fields[3] = new Pair("endedTrial", user.isTrialEnded);
                            fields[4] = new Pair("startTrial", user.trialStart);
                            fields[5] = new Pair("endTrial", user.trialEnd);
                            final Map<String, Object> map = MapsKt.hashMapOf(fields);
                            Task<Void> updateTask = ref.update(map);
                            updateTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                                public final void onSuccess(Void unused) {
                                    Log.w("FirestoreUtils", "User updated");
                                    listener.invoke(true);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                public final void onFailure(@NotNull Exception e) {
                                    Log.w("FirestoreUtils", "Error updating user", e);
                                    listener.invoke(false);
                                }
                            });
                            // Only the first matching document is updated; returning here also
                            // skips the false callback below, which would otherwise fire before
                            // the update completes.
                            return;
                        }
                    }
                }
                // Reached when the result is empty or no document passed the check above.
                listener.invoke(false);
            }
        });
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
            public final void onFailure(@NotNull Exception it) {
                Log.w("FirestoreUtils", "Error getting user", it);
                listener.invoke(false);
            }
        });
    }


    static {
        new ThreadPoolExecutor(2, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
    }


    public FirestoreUserRepository(@NotNull FirebaseFirestore db) {
        this.firestore = db;
    }

}
