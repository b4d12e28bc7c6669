// Stand-in for Firebase Auth, a sign-in service that no registry here serves and that is not
// rebuilt: anonymous sign-in succeeds with a user of a fresh random uid, who stays the current
// user of the FirebaseApp.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.IdentityHashMap
import java.util.UUID

class FirebaseUser internal constructor(val uid: String)

interface AuthResult

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInAnonymously(): Task<AuthResult> {
        if (currentUser == null) currentUser = FirebaseUser(UUID.randomUUID().toString())
        return Tasks.forResult(object : AuthResult {})
    }

    companion object {
        private val instances = IdentityHashMap<FirebaseApp, FirebaseAuth>()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instances.getOrPut(FirebaseApp.getInstance()) { FirebaseAuth() }
    }
}
