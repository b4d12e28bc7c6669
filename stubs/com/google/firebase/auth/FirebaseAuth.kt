// Stand-in for Firebase Auth, a sign-in service that no registry here serves and that is not
// rebuilt: anonymous sign-in succeeds with a user of a fresh random uid, who stays the current
// user of the FirebaseApp, and fails when the device has no network connection.
package com.google.firebase.auth

import android.net.ConnectivityManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseNetworkException
import java.util.IdentityHashMap
import java.util.UUID

class FirebaseUser internal constructor(val uid: String)

interface AuthResult

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInAnonymously(): Task<AuthResult> {
        val network = FirebaseApp.getInstance().applicationContext.getSystemService(ConnectivityManager::class.java)!!.activeNetworkInfo
        if (network?.isConnected != true) return Tasks.forException(FirebaseNetworkException("No network connection"))
        if (currentUser == null) currentUser = FirebaseUser(UUID.randomUUID().toString())
        return Tasks.forResult(object : AuthResult {})
    }

    companion object {
        private val instances = IdentityHashMap<FirebaseApp, FirebaseAuth>()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instances.getOrPut(FirebaseApp.getInstance()) { FirebaseAuth() }
    }
}
