/*
 * Reads and writes the signed-in user's document in the users collection, keyed by the Firebase
 * Auth uid. Results come back through the OnFirestoreTaskComplete listener. When there is no uid,
 * both calls do nothing.
 */
package com.meltanex.hleka.cdj.users

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

class UserRepository(private val onFirestoreTaskComplete: OnFirestoreTaskComplete) {
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
    private val userCollection: CollectionReference = firestore.collection("users")
    /**
     * The uid is read once at construction, so a later sign-in is not seen by this instance.
     */
    private val currentUserUid: String? = auth.currentUser?.uid

    fun fetchCurrent() {
        if (!currentUserUid.isNullOrBlank()) {
            // Firestore returns null from toObject when the document does not exist, and the
            // listener then starts from the first joke.
            userCollection.document(currentUserUid).get()
                .addOnSuccessListener { snapshot ->
                    onFirestoreTaskComplete.currentUserFetched(snapshot.toObject(UserEntity::class.java))
                }
                .addOnFailureListener { exception ->
                    onFirestoreTaskComplete.onError(exception)
                }
        }
    }

    fun save(lastJoke: String) {
        if (!currentUserUid.isNullOrBlank()) {
            val user = hashMapOf("lastJoke" to lastJoke)
            // Merge updates only lastJoke and keeps fields such as createdAt. No listener is
            // attached, so the write's outcome is not passed on.
            userCollection.document(currentUserUid).set(user, SetOptions.merge())
        }
    }

    interface OnFirestoreTaskComplete {
        fun currentUserFetched(user: UserEntity?)

        fun onError(e: Exception)
    }
}
