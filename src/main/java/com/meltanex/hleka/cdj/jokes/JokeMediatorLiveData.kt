/*
 * Combines a joke list and an index into the selected joke's content, parsed from HTML, and
 * recomputes whenever either source emits. A null emission keeps the previous list or index.
 */
package com.meltanex.hleka.cdj.jokes

import android.text.Spanned
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class JokeMediatorLiveData(jokeList: LiveData<List<JokeEntity>>, jokeListIndex: LiveData<Int>) : MediatorLiveData<Spanned>() {

    private var list = emptyList<JokeEntity>()
    private var index = 0

    init {
        addSource(jokeList, Observer {
            it?.let {
                list = it
            }
            update()
        })
        addSource(jokeListIndex, Observer {
            it?.let {
                index = it
            }
            update()
        })
    }

    /**
     * Emits nothing while the list is empty; otherwise index must lie within the list's bounds.
     */
    private fun update() {
        if (list.isNotEmpty()) {
            value = HtmlCompat.fromHtml(
                list[index].content,
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        }
    }
}
