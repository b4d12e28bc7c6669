/*
 * Drives a joke-browsing screen. On creation it fetches the signed-in user's record, and that
 * callback loads jokes either from the start or from the user's last saved joke; JokeRepository
 * returns the list through jokeListDataAdded. The list and a current index both feed
 * JokeMediatorLiveData, exposed as currentJoke. onNextJoke advances the index, wraps and refetches
 * at the end, and saves the new joke's id; once the count hits the limit it raises an event
 * instead, and onJokesCountReset clears the event and advances again. Errors from either
 * repository go to Crashlytics.
 */
package com.meltanex.hleka.cdj.jokes

import android.text.Spanned

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.meltanex.hleka.cdj.users.UserEntity
import com.meltanex.hleka.cdj.users.UserRepository

class JokeViewModel : ViewModel(), JokeRepository.OnFirestoreTaskComplete,
    UserRepository.OnFirestoreTaskComplete {

    /**
     * Both repositories get this view model as their listener, so their async results arrive in
     * the override methods below.
     */
    private val jokeRepository: JokeRepository = JokeRepository(this)
    private val userRepository: UserRepository = UserRepository(this)
    private val _jokeList: MutableLiveData<List<JokeEntity>> = MutableLiveData<List<JokeEntity>>()
    private val _jokeListIndex: MutableLiveData<Int> = MutableLiveData<Int>()
    /**
     * Starts at 1, so with JOKES_LIMIT 5 the calls at counts 1 to 4 advance and the fifth call
     * raises the limit event.
     */
    private var _jokesCount = JOKES_COUNT_INITIAL_VALUE
    private val _currentJoke = JokeMediatorLiveData(_jokeList, _jokeListIndex)
    val currentJoke: LiveData<Spanned> get() = _currentJoke

    private val _eventJokeLimitReached = MutableLiveData<Boolean>()
    val eventJokeLimitReached: LiveData<Boolean> get() = _eventJokeLimitReached

    init {
        userRepository.fetchCurrent()
        _jokeListIndex.value = JOKE_LIST_INITIAL_INDEX
    }

    fun onNextJoke() {
        if (_jokesCount == JOKES_LIMIT) {
            _eventJokeLimitReached.value = true
        } else {
            _jokesCount++
            nextJoke()
            Firebase.analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM) {
                param(FirebaseAnalytics.Param.ITEM_ID, "joke")
            }
        }
    }

    fun onJokesCountReset() {
        _eventJokeLimitReached.value = false
        _jokesCount = JOKES_COUNT_INITIAL_VALUE
        // This advance does not increment the count, so after a reset four more jokes are counted
        // before the next limit.
        nextJoke()
    }

    private fun nextJoke() {
        // Does nothing until the first list arrives.
        _jokeList.value?.let { jokeList ->
            // Don't show jokes out of bounds
            val listMaxLimit: Int = jokeList.size

            if (_jokeListIndex.value != null) {
                // With 3 jokes at index 2, the check 2 < 2 fails, so the index wraps to 0 and the
                // list is fetched again.
                if ((_jokeListIndex.value as Int) < (listMaxLimit - 1)) {
                    _jokeListIndex.value = (_jokeListIndex.value)?.plus(1)
                } else {
                    // Start over the jokes list
                    _jokeListIndex.value = 0
                    jokeRepository.fetchAll()
                    Firebase.analytics.logEvent("all_jokes_viewed") {}
                }
                // Saves the id of the joke now shown, so the next launch resumes from it through
                // fetchJokesStartAt.
                userRepository.save(_jokeList.value!![_jokeListIndex.value!!].id)
            }
        }
    }

    override fun jokeListDataAdded(jokeList: List<JokeEntity>) {
        _jokeList.value = jokeList
    }

    override fun currentUserFetched(user: UserEntity?) {
        // A missing user document or an unset lastJoke both load the full list.
        if (user?.lastJoke == null) {
            jokeRepository.fetchAll()
        } else {
            jokeRepository.fetchJokesStartAt(user.lastJoke!!)
        }
    }

    override fun onError(e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    companion object {
        const val JOKES_LIMIT = 5
        const val JOKES_COUNT_INITIAL_VALUE = 1
        const val JOKE_LIST_INITIAL_INDEX = 0
    }
}
