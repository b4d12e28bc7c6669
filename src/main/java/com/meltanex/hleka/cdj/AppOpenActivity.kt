package com.meltanex.hleka.cdj

import android.content.ContentResolver
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

class AppOpenActivity : AppCompatActivity() {
    private lateinit var viewModel: AppOpenViewModel
    var appOpenAd: AppOpenAd? = null


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        //Inicializa AdMob
        MobileAds.initialize(this, {})
        //Descarga anuncio
        fetchAd(this)
        // The load callback reads viewModel; this works because the ad arrives asynchronously,
        // after this assignment.
        viewModel = ViewModelProvider(this).get(AppOpenViewModel::class.java)
        //Observamos el estado de nextScreenIsPrepared
        val nextScreenIsPreparedObserver = Observer<Boolean> { nextScreenIsPrepared ->
            if (nextScreenIsPrepared &&  appOpenAd == null) {
                goToNextActivity()
            }
        }
        // LiveData replays its last value to a new observer, so an activity recreated after the
        // signal still navigates.
        viewModel.nextScreenIsPrepared.observe(this, nextScreenIsPreparedObserver)


        //Condicional para correr la app en Firebase test lab
        if (!isInTestLab(contentResolver)) {
            //Habilita la recopilación de datos de análisis
            FirebaseAnalytics.getInstance(applicationContext).setAnalyticsCollectionEnabled(true)
            //Tarea para autenticación an anónimo
            FirebaseAuth.getInstance().signInAnonymously()
                .addOnCompleteListener(this) {
                    //Agregamos el user id a Firebase Crashlytics
                    Firebase.auth.currentUser?.let { FirebaseCrashlytics.getInstance().setUserId(it.uid) }
                }.addOnFailureListener(this) { e ->
                    //Captura las excepciones relacionadas con la autenticación
                    FirebaseCrashlytics.getInstance().recordException(e)
                }

        }
        //Configuración de Firebase
        Firebase.remoteConfig.apply {
            // Remote values are refetched at most every 900 s (15 minutes); earlier calls use
            // cached values.
            setConfigSettingsAsync(remoteConfigSettings { minimumFetchIntervalInSeconds = 900L })
            setDefaultsAsync(R.xml.remote_config_defaults)
            fetchAndActivate()
        }

    }

    private fun fetchAd(app: AppOpenActivity) {
        val loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                super.onAppOpenAdLoaded(ad)
                // Too late once the timer has already moved on to the next screen.
                if (app.isFinishing) return
                appOpenAd = ad
                // The ad is shown as soon as it loads; navigation then waits until it closes or fails to show.
                appOpenAd?.show(app, object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        // Must be cleared before signalling the ViewModel, otherwise the observer
                        // still sees a non-null ad and never navigates.
                        appOpenAd = null
                        viewModel.onNextScreenIsPrepared()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        appOpenAd = null
                        viewModel.onNextScreenIsPrepared()
                    }
                })

            }

        }
        val request = AdRequest.Builder().build()
        // Only portrait app-open creatives are requested.
        AppOpenAd.load(this, getText(R.string.app_open_ad_unit_id).toString(), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback)

    }

    //Regresa true si la app se está ejecutando desde en la prueba de Laboratorio en Firebase
    private fun isInTestLab(contentResolver: ContentResolver): Boolean {
        //Firebase establecerá esta propiedad cuando se ejecute en el Laboratorio de pruebas
        return Settings.System.getString(contentResolver, "firebase.test.lab") == "true"

    }

    //Inicia la actividad principal y finaliza AppOpenActivity
    private fun goToNextActivity() {
        //Usa un intent para abrir la actividad principal
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so Back does not return to it.
        finish()

    }
}
