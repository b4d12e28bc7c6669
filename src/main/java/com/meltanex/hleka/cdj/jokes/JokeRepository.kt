/*
 * Loads published jokes from the Firestore "jokes" collection, ordered by createdAt. Results come
 * back through OnFirestoreTaskComplete callbacks rather than return values. Each success delivers
 * the whole matched set as JokeEntity objects, and each failure is passed to onError.
 */
package com.meltanex.hleka.cdj.jokes

import com.google.firebase.firestore.FirebaseFirestore

class JokeRepository(private val onFirestoreTaskComplete: OnFirestoreTaskComplete) {

    private val firestore = FirebaseFirestore.getInstance()
    private val jokeCollection = firestore.collection("jokes")

    /**
     * The callbacks run on Firestore's listener thread, which is the main thread by default, once
     * the query completes.
     */
    fun fetchAll() {
        jokeCollection
            .whereEqualTo("state", "published")
            .orderBy("createdAt")
            .get()
            .addOnSuccessListener { documentSnapShot ->
                onFirestoreTaskComplete.jokeListDataAdded(
                    documentSnapShot.toObjects(JokeEntity::class.java)
                )
            }.addOnFailureListener { exception ->
                onFirestoreTaskComplete.onError(exception)
            }
    }

    /**
     * The document is fetched first so its snapshot can anchor startAt, which includes that joke
     * itself in the results. A failure at either step reaches onError.
     */
    fun fetchJokesStartAt(documentPath: String) {
        jokeCollection.document(documentPath).get().addOnSuccessListener {
            jokeCollection
                .whereEqualTo("state", "published")
                .orderBy("createdAt")
                .startAt(it)
                .get()
                .addOnSuccessListener { documentSnapShot ->
                    onFirestoreTaskComplete.jokeListDataAdded(
                        documentSnapShot.toObjects(JokeEntity::class.java)
                    )
                }
                .addOnFailureListener { exception ->
                    onFirestoreTaskComplete.onError(exception)
                }
        }.addOnFailureListener { exception ->
            onFirestoreTaskComplete.onError(exception)
        }
    }

    interface OnFirestoreTaskComplete {

        fun jokeListDataAdded(jokeList: List<JokeEntity>)

        fun onError(e: Exception)
    }
}
