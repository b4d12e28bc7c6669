/*
 * Puts the joke fragment straight into the window's content view, and adds it only on a fresh
 * start, so a restored activity does not stack a second fragment over the first.
 */
package com.meltanex.hleka.cdj

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meltanex.hleka.cdj.jokes.JokeFragment

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Muestra los chistes; al recrearse, el fragmento ya está restaurado
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, JokeFragment())
                .commit()
        }
    }
}
