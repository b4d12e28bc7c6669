/*
 * Runs the whole app under Robolectric through Phone, against an in-memory Firestore and an ad
 * service that only prints. The tests check the splash's ad, sign-in and remote config, which
 * jokes show and in what order, the saved last joke, the spinner, how often the interstitial
 * shows, sharing, and the joke mediator. Standard output is captured because a shown ad leaves
 * only a printed line, which adLines counts.
 */
package com.meltanex.hleka.cdj

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.google.firebase.FirebaseApp
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.meltanex.hleka.cdj.jokes.JokeEntity
import com.meltanex.hleka.cdj.jokes.JokeMediatorLiveData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val realOut = System.out
    /**
     * setUp swaps System.out for this buffer and tearDown restores it, so each test counts only
     * its own ad lines.
     */
    private val out = ByteArrayOutputStream()
    private lateinit var phone: Phone
    private val store get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        // Auth and Firestore keep one instance per FirebaseApp, so clearing the apps gives each
        // test no user and no documents.
        FirebaseApp.clearInstancesForTest()
        phone = Phone()
        System.setOut(PrintStream(out, true))
    }

    @After
    fun tearDown() = System.setOut(realOut)

    /**
     * The content is the id in bold, so a shown joke's plain text equals its id; createdAt seconds
     * set the order.
     */
    private fun addJoke(id: String, createdAt: Long, state: String = "published") = store.collection("jokes").document(id)
        .set(mapOf("state" to state, "content" to "<b>$id</b>", "createdAt" to Timestamp(createdAt, 0)))

    private fun signedInUser() = FirebaseAuth.getInstance().run {
        // Signs in first so that currentUser exists; the returned document stays unwritten until a
        // test sets it.
        signInAnonymously()
        store.collection("users").document(currentUser!!.uid)
    }

    private fun adLines(kind: String) = out.toString().lines().count { "$kind ad" in it }

    @Test
    fun splashShowsTheAdSignsInSetsRemoteConfigAndOpensTheJokes() {
        val splash = Robolectric.buildActivity(AppOpenActivity::class.java).setup().get()
        // One second covers the app-open ad's 500 ms load delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(1, adLines("app-open"))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(Firebase.remoteConfig.getBoolean("show_review_dialog"))
        assertEquals(900L, Firebase.remoteConfig.info.configSettings.minimumFetchIntervalInSeconds)
    }

    @Test
    fun splashOpensTheJokesWhenOfflineAndTheAdFailsToShow() {
        // With no active network, anonymous sign-in fails.
        shadowOf(phone.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Stopping before the ad loads keeps the activity below STARTED, so the ad fails to show
        // and the splash must still move on.
        val splash = Robolectric.buildActivity(AppOpenActivity::class.java).setup().pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppOpenViewModel.LOAD_TIME_LIMIT))
        splash.start().resume()

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(0, adLines("app-open"))
        assertEquals(MainActivity::class.java.name, shadowOf(splash.get()).nextStartedActivity?.component?.className)
    }

    @Test
    fun jokesShowPublishedOldestFirst() {
        // Ids run against createdAt: a at 1 and c at 3 are published, and draft b must be filtered
        // out.
        addJoke("c", 3)
        addJoke("b", 2, "draft")
        addJoke("a", 1)
        phone.launch()
        assertEquals(View.GONE, phone.activity.requireViewById<View>(R.id.progress_bar).visibility)
        assertEquals("a", phone.joke.toString())
        phone.tap("next_button")
        assertEquals("c", phone.joke.toString())
    }

    @Test
    fun jokesResumeAtTheSavedLastJoke() {
        listOf("a", "b", "c").forEachIndexed { i, id -> addJoke(id, i.toLong()) }
        signedInUser().set(mapOf("lastJoke" to "b"))
        phone.launch()
        assertEquals("b", phone.joke.toString())
    }

    @Test
    fun spinnerStaysWithoutJokes() {
        phone.launch()
        assertEquals(View.VISIBLE, phone.activity.requireViewById<View>(R.id.progress_bar).visibility)
        assertEquals(View.GONE, phone.activity.requireViewById<View>(R.id.jokes_scroll_view).visibility)
    }

    @Test
    fun nextSavesLastJokeAndWrapsAfterTheLast() {
        addJoke("a", 1)
        addJoke("b", 2)
        val user = signedInUser()
        // This createdAt must survive the save, so saving lastJoke has to merge rather than
        // replace the document.
        user.set(mapOf("createdAt" to Timestamp(5, 0)))
        phone.launch()
        phone.tap("next_button")
        assertEquals("b", phone.joke.toString())
        assertEquals(listOf("b", Timestamp(5, 0)), user.get().result.run { listOf(get("lastJoke"), get("createdAt")) })
        phone.tap("next_button")
        // After the last joke, b, the next tap wraps round to a.
        assertEquals("a", phone.joke.toString())
        assertEquals("a", user.get().result.get("lastJoke"))
    }

    @Test
    fun everyFifthNextShowsTheInterstitialAndMovesOn() {
        listOf("a", "b", "c").forEachIndexed { i, id -> addJoke(id, i.toLong()) }
        phone.launch()
        // Starting at a with jokes a, b and c, each tap shows b, c, a in turn; the count rises on
        // taps 5 and 10, and those taps still advance the joke.
        val shown = (1..10).map {
            phone.tap("next_button")
            adLines("interstitial") to phone.joke.toString()
        }
        assertEquals(listOf(0, 0, 0, 0, 1, 1, 1, 1, 1, 2), shown.map { it.first })
        assertEquals("bcabcabcab", shown.joinToString("") { it.second })
    }

    @Test
    fun shareSendsTheCardAsAnImageThroughTheFileProvider() {
        addJoke("a", 1)
        phone.launch()
        phone.tap("share_button")

        val chooser = phone.sent.single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        assertEquals(phone.app.getString(R.string.share_joke_cta_text), send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("com.meltanex.hleka.cdj.FileProvider", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        val card = phone.activity.requireViewById<View>(R.id.joke_text_card_view)
        val image = BitmapFactory.decodeFile(File(phone.app.cacheDir, "share-joke.png").path)
        // The image is 100 px larger than the card in each dimension, so a 300 by 200 card gives a
        // 400 by 300 PNG.
        assertEquals(listOf(card.width + 100, card.height + 100), listOf(image.width, image.height))
    }

    @Test
    fun mediatorWaitsForJokesAndKeepsItsValue() {
        val list = MutableLiveData<List<JokeEntity>>()
        val index = MutableLiveData(0)
        // observeForever keeps the mediator active; MediatorLiveData observes its sources only
        // while it has an active observer.
        val joke = JokeMediatorLiveData(list, index).apply { observeForever {} }
        list.value = emptyList()
        // An empty list gives no joke.
        assertNull(joke.value)
        list.value = listOf(JokeEntity("a", "<b>uno</b>"), JokeEntity("b", "dos"))
        index.value = 1
        assertEquals("dos", joke.value.toString())
        // A null index followed by an empty list leaves the last value in place.
        index.value = null
        list.value = emptyList()
        assertEquals("dos", joke.value.toString())
    }
}
