/*
 * Firestore user record. @DocumentId fills id from the document's own id.
 */
package com.meltanex.hleka.cdj.users

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId

data class UserEntity(
    @DocumentId
    var id: String? = null,
    var lastJoke: String? = null,
    val createdAt: Timestamp? = null
)
