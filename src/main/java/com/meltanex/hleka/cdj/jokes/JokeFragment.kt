/*
 * Shows the current joke from JokeViewModel through data binding and reveals the content once a
 * non-null joke arrives. When the view model signals that its joke limit is reached, the fragment
 * shows an interstitial ad and then calls onJokesCountReset. The share button draws the joke card
 * onto a bordered background bitmap and writes it as a PNG to the cache directory. It then sends
 * that file through a FileProvider URI in a chooser, with call-to-action text. When remote config
 * enables it, an in-app review is requested each time the view is created.
 */
package com.meltanex.hleka.cdj.jokes

import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.meltanex.hleka.cdj.InterstitialAd
import com.meltanex.hleka.cdj.R
import com.meltanex.hleka.cdj.databinding.FragmentJokeBinding
import java.io.File
import java.io.FileOutputStream

class JokeFragment : Fragment() {

    private lateinit var binding: FragmentJokeBinding
    private lateinit var viewModel: JokeViewModel
    private lateinit var interstitialAd: InterstitialAd

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_joke, container, false)

        viewModel = ViewModelProvider(this).get(JokeViewModel::class.java)
        val adUnitId = getString(R.string.interstitial_ad_unit_id)
        interstitialAd = InterstitialAd(requireContext(), adUnitId)

        binding.jokeViewModel = viewModel
        // Setting the lifecycle owner lets LiveData expressions in the layout refresh the views on
        // their own.
        binding.lifecycleOwner = this

        // The bitmap, file and URI are all built on the main thread inside shareIntent() before
        // the chooser opens; the analytics event is logged after startActivity returns.
        binding.shareButton.setOnClickListener {
            startActivity(
                Intent.createChooser(
                    shareIntent(),
                    ""
                )
            )
            Firebase.analytics.logEvent(FirebaseAnalytics.Event.SHARE) {
                param(FirebaseAnalytics.Param.CONTENT_TYPE, "image")
                param(FirebaseAnalytics.Param.ITEM_ID, "share_joke")
            }
        }

        viewModel.currentJoke.observe(
            viewLifecycleOwner,
            Observer {
                // A null joke changes nothing, so the progress bar stays visible until real
                // content arrives.
                it?.let {
                    binding.progressBar.visibility = View.GONE
                    binding.jokesScrollView.visibility = View.VISIBLE
                }
            }
        )

        viewModel.eventJokeLimitReached.observe(
            viewLifecycleOwner,
            Observer {
                // The ad is shown only for a true value, and onJokesCountReset follows every such
                // show so the view model can restart its count.
                if (it) {
                    interstitialAd.show()
                    viewModel.onJokesCountReset()
                }
            }
        )

        // The flag is read on every onCreateView, so the review request repeats with each new
        // view; the analytics event is logged whether or not the flow later launches.
        if (Firebase.remoteConfig.getBoolean("show_review_dialog")) {
            val reviewManager = ReviewManagerFactory.create(requireContext())
            // The review flow launches only if fetching the ReviewInfo succeeds; a failed request
            // is silently dropped.
            reviewManager.requestReviewFlow().addOnCompleteListener { request ->
                if (request.isSuccessful) {
                    reviewManager.launchReviewFlow(requireActivity(), request.result)
                }
            }
            Firebase.analytics.logEvent("review_dialog_requested") {}
        }

        return binding.root
    }

    /**
     * The URI goes into both clipData and EXTRA_STREAM, and the grant flags let the chosen app
     * open the cached file through the FileProvider.
     */
    private fun shareIntent(): Intent {

        val imageUri = getUriForShareFile()
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.clipData = ClipData.newRawUri("", imageUri)
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_joke_cta_text))
        shareIntent.type = "image/png"
        return shareIntent
    }

    /**
     * The fixed file name means each share overwrites the previous image; PNG is lossless, so the
     * quality value 70 has no effect. getUriForFile needs a provider registered under the
     * packageName + ".FileProvider" authority.
     */
    private fun getUriForShareFile(): Uri? {

        val bitmap = generateBitmapToShare()

        val spath = File(requireContext().cacheDir, "share-joke.png")
        val stream = FileOutputStream(spath)
        bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream)
        stream.close()

        return FileProvider.getUriForFile(
            requireContext(),
            requireContext().applicationContext.packageName + ".FileProvider", spath
        )
    }

    /**
     * Uses the card's current laid-out size, so the card must already be measured. A border of 100
     * adds 50 pixels per side: a 600x400 card yields a 700x500 bitmap, the background fills it
     * all, and the card is drawn at offset (50, 50).
     */
    private fun generateBitmapToShare(): Bitmap {

        val jokeTextCardView = binding.jokeTextCardView
        val borderWidth = 100
        val bitmap =
            Bitmap.createBitmap(
                jokeTextCardView.width + borderWidth,
                jokeTextCardView.height + borderWidth,
                Bitmap.Config.ARGB_8888
            )
        val canvas = Canvas(bitmap)
        val background = ContextCompat.getDrawable(requireContext(), R.drawable.background)
        background?.setBounds(0, 0, canvas.width, canvas.height)
        background?.draw(canvas)
        canvas.translate(borderWidth / 2.toFloat(), borderWidth / 2.toFloat())
        jokeTextCardView.draw(canvas)

        return bitmap
    }
}
