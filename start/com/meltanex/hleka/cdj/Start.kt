// The app's start on this machine, where Robolectric is its host: a phone's part played for real
// (FirebaseApp initialised as its init provider would, the launcher activity started, the looper
// run and its clock advanced, each in-app activity the app starts brought up, one that finishes
// destroyed), with the Firestore stand-in filled from a jokes file. Each line of standard input
// names the id of a view to tap; after the splash and after each tap, the screen is printed.
package com.meltanex.hleka.cdj

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.FirebaseApp
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.sessions.SessionLifecycleService
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/** What the phone does around the app: starts its activities, runs its looper, taps its views. */
class Phone {
    val app = RuntimeEnvironment.getApplication()!!
    private val looper = shadowOf(Looper.getMainLooper())
    private var controller: ActivityController<out Activity>? = null
    val activity: Activity get() = controller!!.get()
    /** The intents that the app sent to other apps, oldest first. */
    val sent = mutableListOf<Intent>()

    init {
        // A bound service answers with its own binder, as the system would hand it on.
        val sessions = Robolectric.setupService(SessionLifecycleService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, sessions.javaClass), sessions.onBind(Intent()))
        FirebaseApp.initializeApp(app)
    }

    /** Starts the launcher activity and lets the clock run through the splash. */
    fun launch() {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        run(AppOpenViewModel.LOAD_TIME_LIMIT)
    }

    fun run(millis: Long = 0) {
        looper.idleFor(Duration.ofMillis(millis))
        while (true) {
            val intent = shadowOf(activity).nextStartedActivity ?: return
            if (intent.component?.packageName == app.packageName) start(intent) else sent += intent
            looper.idle()
        }
    }

    private fun start(intent: Intent) {
        val finished = controller?.takeIf { it.get().isFinishing }?.pause()
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        controller = Robolectric.buildActivity(type, intent).setup()
        finished?.stop()?.destroy()
    }

    fun tap(id: String) {
        activity.requireViewById<View>(app.resources.getIdentifier(id, "id", app.packageName)).performClick()
        run()
    }

    val joke: CharSequence
        get() = (activity.requireViewById<ViewGroup>(R.id.joke_text_card_view).getChildAt(0) as TextView).text
}

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val phone = Phone()
        val jokes = FirebaseFirestore.getInstance().collection("jokes")
        File(System.getProperty("jokes")).readLines().filter { it.isNotBlank() }.forEachIndexed { i, line ->
            val (id, state, content) = line.split('\t', limit = 3)
            jokes.document(id).set(mapOf("state" to state, "content" to content, "createdAt" to Timestamp(i + 1L, 0)))
        }
        phone.launch()
        show(phone)
        generateSequence(::readLine).filter { it.isNotBlank() }.forEach {
            phone.tap(it.trim())
            show(phone)
        }
    }

    private fun show(phone: Phone) {
        println("screen: ${phone.joke}")
        for (sent in phone.sent) {
            val intent = if (sent.action == Intent.ACTION_CHOOSER) sent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else sent
            println("intent: ${sent.action} of ${intent.action} ${intent.type} text=${intent.getStringExtra(Intent.EXTRA_TEXT)} " +
                "stream=${intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)}")
        }
        phone.sent.clear()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            System.setProperty("jokes", args.firstOrNull() ?: "stubs/jokes.tsv")
            val result = JUnitCore().run(Start::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            // Firebase's worker threads never end by themselves.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
