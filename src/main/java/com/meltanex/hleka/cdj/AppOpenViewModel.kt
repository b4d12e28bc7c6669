package com.meltanex.hleka.cdj

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AppOpenViewModel : ViewModel() {
    //El estado de LiveData para evitar borrar el valor de nextScreenIsPrepared cuando haya un cambio de configuración.
    private val _nextScreenIsPrepared = MutableLiveData<Boolean>()
    val nextScreenIsPrepared: LiveData<Boolean>
        get() = _nextScreenIsPrepared

    //Temporizador que permite pasar a la siguiente actividad al terminar
    private val timer = object : CountDownTimer(LOAD_TIME_LIMIT, ONE_SECOND) {
        override fun onFinish() {
            onNextScreenIsPrepared()
        }

        // Only completion matters; ticks are ignored.
        override fun onTick(millisUntilFinished: Long) { }

    }

    //Establece el valor de nextScreenIsPrepared a true, y que nos permite navegar a la siguiente actividad
    fun onNextScreenIsPrepared() {
        // The value setter must run on the main thread; the timer and ad callbacks call it there.
        _nextScreenIsPrepared.value = true
    }

    //Crea y ejecuta CountDownTimer al inicializar el ViewModel
    init {
        // Runs once per ViewModel, so rotation does not restart the 3000 ms limit.
        timer.start()
    }

    companion object {
        //Duración de 3 segundos de la cuenta regresiva
        const val LOAD_TIME_LIMIT = 3000L
        const val ONE_SECOND = 1000L
    }
}
