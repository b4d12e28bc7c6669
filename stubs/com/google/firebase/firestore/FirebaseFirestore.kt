// Stand-in for Cloud Firestore, which no registry here serves: a small in-memory document store,
// one for each FirebaseApp, with only the members that the app calls. A read returns what was
// written; results come through real Tasks, whose listeners run on the main thread.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.lang.reflect.Modifier
import java.util.IdentityHashMap

/** Marks the field that toObject fills with the document's id. */
@Target(AnnotationTarget.FIELD)
annotation class DocumentId

class SetOptions private constructor() {
    companion object {
        @JvmStatic
        fun merge() = SetOptions()
    }
}

class FirebaseFirestore private constructor() {
    private val collections = HashMap<String, MutableMap<String, Map<String, Any?>>>()

    fun collection(path: String) = CollectionReference(collections.getOrPut(path) { LinkedHashMap() })

    companion object {
        private val instances = IdentityHashMap<FirebaseApp, FirebaseFirestore>()

        @JvmStatic
        fun getInstance(): FirebaseFirestore =
            instances.getOrPut(FirebaseApp.getInstance()) { FirebaseFirestore() }
    }
}

open class Query internal constructor(
    protected val documents: MutableMap<String, Map<String, Any?>>,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val orderField: String? = null,
    private val start: DocumentSnapshot? = null
) {
    // Ties in the ordered field go by document id, as in Firestore.
    private val order = compareBy<DocumentSnapshot>({ doc -> orderField?.let { doc.get(it) as Comparable<*>? } }, { it.id })

    fun whereEqualTo(field: String, value: Any?) = Query(documents, filters + (field to value), orderField, start)

    fun orderBy(field: String) = Query(documents, filters, field, start)

    /** Begins at the snapshot's place in the order, with its document included. */
    fun startAt(snapshot: DocumentSnapshot) = Query(documents, filters, orderField, snapshot)

    fun get(): Task<QuerySnapshot> {
        val matching = documents.map { (id, data) -> DocumentSnapshot(id, data) }
            .filter { doc -> filters.all { (field, value) -> doc.get(field) == value } }
            .sortedWith(order)
            .filter { doc -> start == null || order.compare(doc, start) >= 0 }
        return Tasks.forResult(QuerySnapshot(matching))
    }
}

class CollectionReference internal constructor(documents: MutableMap<String, Map<String, Any?>>) : Query(documents) {
    fun document(path: String) = DocumentReference(documents, path)
}

class DocumentReference internal constructor(
    private val documents: MutableMap<String, Map<String, Any?>>,
    private val id: String
) {
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(id, documents[id]))

    /** Replaces the document, or with SetOptions.merge() writes only the given fields. */
    fun set(data: Map<String, Any?>, options: SetOptions? = null): Task<Void> {
        documents[id] = if (options == null) data.toMap() else documents[id].orEmpty() + data
        return Tasks.forResult(null)
    }
}

class DocumentSnapshot internal constructor(val id: String, private val data: Map<String, Any?>?) {
    fun get(field: String) = data?.get(field)

    /** Fills the fields of the same names and the @DocumentId field; null if there is no document. */
    fun <T> toObject(type: Class<T>): T? {
        if (data == null) return null
        val item = type.getDeclaredConstructor().newInstance()
        for (field in type.declaredFields) {
            if (Modifier.isStatic(field.modifiers)) continue
            field.isAccessible = true
            when {
                field.isAnnotationPresent(DocumentId::class.java) -> field.set(item, id)
                data.containsKey(field.name) -> field.set(item, data[field.name])
            }
        }
        return item
    }
}

class QuerySnapshot internal constructor(private val documents: List<DocumentSnapshot>) {
    fun <T> toObjects(type: Class<T>): List<T> = documents.map { it.toObject(type)!! }
}
