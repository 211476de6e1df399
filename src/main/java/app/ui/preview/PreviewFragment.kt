/*
 * Shows one media item taken from the fragment arguments under ITEM. When isPlayable holds, the
 * item plays in an ExoPlayer attached to a PlayerView; otherwise Glide loads it into a zoomable
 * PhotoView. initPlayer creates the player and releasePlayer tears it down. Above API 23 these run
 * in onStart/onStop, and at or below it in onResume/onPause. The fragment listens to its own
 * player: playing hides the keyboard, and reaching the end rewinds and pauses. View lookups go
 * through getCachedView, whose cache is cleared in onDestroyView.
 */
package app.ui.preview

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import app.common.ViewIds
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.ui.gallery.view.SquareImageView

import java.io.File
import java.util.HashMap

class PreviewFragment : Fragment(), Player.EventListener {

    /**
     * Set from the arguments in onViewCreated; initPlayer may fill in its v from r.
     */
    private var mediaItem: h.a.p.a? = null
    var player: SimpleExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null

    private var requestOptions = RequestOptions()

    /**
     * Created lazily by getCachedView and emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_preview_item, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Nothing is shown when the arguments or the ITEM entry are missing.
        arguments?.let { bundle ->
            val item = bundle.getParcelable<h.a.p.a>(ITEM)
            if (item != null) {
                this.mediaItem = item
                requestOptions = requestOptions.placeholder(
                    ColorDrawable(
                        ContextCompat.getColor(
                            this.context!!,
                            R.color.black35Trans
                        )
                    )
                )
                if (isPlayable()) {
                    (getCachedView(ViewIds.video_player_view) as PlayerView).visibility = View.VISIBLE

                    initPlayer()
                    // media type 2 is audio
                    if (mediaItem?.o == 2) {
                        (getCachedView(ViewIds.audio_icon) as SquareImageView).visibility = View.VISIBLE
                        (getCachedView(ViewIds.video_player_view) as PlayerView).setUseArtwork(false)
                    }
                } else {
                    // When r is non-blank and v is null, v becomes a file Uri built from r.
                    // Otherwise v goes to Glide unchanged.
                    val fileID = mediaItem?.r
                    val isRemote = fileID.isNullOrBlank()
                    if (!isRemote && mediaItem?.v == null) {
                        mediaItem?.v = Uri.fromFile(File(fileID!!))
                    }

                    Glide.with(this)
                            .load(mediaItem?.v)
                            .apply(requestOptions)
                            .into((getCachedView(ViewIds.imgPreview) as PhotoView))
                }
            }
        }

    }

    /**
     * Stores each id's lookup from the current view. A null result is stored too but fails the
     * null check next time, so a missing id is searched on every call.
     */
    private fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var cached: View?
        if (viewCache!![id] == null) {
            cached = view?.findViewById(id)
            viewCache!![id] = cached
        } else {
            cached = viewCache!![id]
        }
        return cached
    }

    private fun initPlayer() {
        // Requires r to be non-null when v is unset. The Uri is written back to the item, so later
        // calls reuse it.
        if (mediaItem?.v == null) {
            val file = File(mediaItem?.r!!)
            mediaItem?.v = Uri.fromFile(file)
        }
        val mediaSource: ProgressiveMediaSource
        // Both branches build the same player and source type. Only the track selector differs:
        // the non-audio case adds AdaptiveTrackSelection.Factory.
        if (mediaItem?.o == 2) {
            trackSelector = DefaultTrackSelector(requireContext())
            player = SimpleExoPlayer.Builder(requireContext()).setTrackSelector(trackSelector!!).build()
            mediaSource =
                    ProgressiveMediaSource.Factory(
                        DefaultDataSourceFactory(requireContext(),
                            Util.getUserAgent(
                                requireContext(),
                                getString(R.string.app_name)
                            ),
                            DefaultBandwidthMeter()
                        ), DefaultExtractorsFactory()
                    ).createMediaSource(mediaItem!!.v)
        } else {
            val bandwidthMeter = DefaultBandwidthMeter()
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
            trackSelector = DefaultTrackSelector(requireContext(), videoTrackSelectionFactory)
            player = SimpleExoPlayer.Builder(requireContext()).setTrackSelector(trackSelector!!).build()
            val extractorsFactory = DefaultExtractorsFactory()
            val dataSourceFactory = DefaultDataSourceFactory(requireContext(),
                Util.getUserAgent(requireContext(), getString(R.string.app_name)), bandwidthMeter)
            mediaSource = ProgressiveMediaSource.Factory(
                dataSourceFactory, extractorsFactory
            ).createMediaSource(mediaItem!!.v)
        }

        // Prepared but paused; playback starts only once playWhenReady becomes true.
        player?.playWhenReady = false
        player?.prepare(mediaSource)


        (getCachedView(ViewIds.video_player_view) as PlayerView).setPlayer(player)


        // Lets onPlayerStateChanged receive this player's state changes.
        player?.addListener(this)

        // The layout must contain this view, or the !! throws.
        getCachedView(ViewIds.exo_on_touch_view)!!
            .setOnClickListener { hideKeyboard() }
    }



    override fun onResume() {
        super.onResume()
        // At or below API 23 the player is rebuilt on every resume, paired with the release in
        // onPause. Above it, this runs only if onStart left no player.
        if (Util.SDK_INT <= 23 || player == null) {
            if (isPlayable()) {
                releasePlayer()
                initPlayer()
            }
        }
    }


    override fun onStart() {
        super.onStart()
        // Above API 23 the player lives from start to stop. The null check prevents a second
        // player.
        if (Util.SDK_INT > 23) {
            if (isPlayable() && player == null) initPlayer()
        }
    }


    override fun onPause() {
        super.onPause()
        if (Util.SDK_INT <= 23) {
            releasePlayer()
        }
    }


    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > 23) {
            releasePlayer()
        }
    }

    /**
     * These callbacks are empty; only onPlayerStateChanged acts on player events.
     */
    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
    }

    override fun onPlayerError(error: ExoPlaybackException) {
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Reads the player's own flag rather than the parameter, so a null player skips the hide.
        if (player?.playWhenReady == true) {
            hideKeyboard()
        }
        if (playbackState == ExoPlayer.STATE_ENDED)
            // Handler() binds to the current thread's looper. After 500 ms the player is rewound
            // and paused; the ?. calls do nothing if releasePlayer ran meanwhile.
            Handler().postDelayed({
                player?.seekTo(0)
                player?.playWhenReady = false
            }, 500)

    }

    /**
     * Nulling player tells onStart and onResume to build a new one; a second call does nothing.
     */
    fun releasePlayer() {
        if (player != null) {
            player?.release()
            player = null
            trackSelector = null
        }
    }

    private fun hideKeyboard() {
        // Expects the fragment to be attached to an activity; the token comes from the fragment's
        // view.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /** Video (1) and audio (2) play in the player; anything else is shown as an image. */
    private fun isPlayable(): Boolean = mediaItem?.o == 1 || mediaItem?.o == 2

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so a recreated view is looked up afresh.
        viewCache?.clear()
    }

    companion object {

        /**
         * Bundle key under which onViewCreated reads the item.
         */
        const val ITEM = "ITEM"
    }
}
