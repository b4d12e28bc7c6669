/*
 * Joke document model; the defaults let Firestore build it, and @DocumentId fills id from the
 * document.
 */
package com.meltanex.hleka.cdj.jokes

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import java.util.Date

data class JokeEntity(
    @DocumentId
    var id: String = "",
    var content: String = "",
    val createdAt: Timestamp = Timestamp(Date(System.currentTimeMillis()))
)
