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
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.ui.gallery.view.SquareImageView
import media.picker.model.MediaItem

import java.io.File
import java.util.HashMap

/**
 * Shows one media item. Playable items go to an ExoPlayer view; anything else is loaded as an
 * image into a zoomable PhotoView.
 */
class PreviewFragment : Fragment(), ExoPlayer.EventListener {

    private var mediaItem: MediaItem? = null
    private var player: SimpleExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null

    private var requestOptions = RequestOptions()

    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_preview_item, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Nothing is shown unless the arguments carry a MediaItem under ITEM. A missing bundle or
        // item leaves the layout as inflated.
        arguments?.let { bundle ->
            val item = bundle.getParcelable<MediaItem>(ITEM)
            if (item != null) {
                this.mediaItem = item
                requestOptions = requestOptions.x(
                    ColorDrawable(
                        ContextCompat.getColor(
                            this.context!!,
                            R.color.black35Trans
                        )
                    )
                )
                if (mediaItem?.isPlayable() == true) {
                    (getCachedView(ViewIds.video_player_view) as SimpleExoPlayerView).visibility = View.VISIBLE

                    initPlayer()
                    // media type 2 is audio
                    if (mediaItem?.mediaType == 2) {
                        (getCachedView(ViewIds.audio_icon) as SquareImageView).visibility = View.VISIBLE
                        (getCachedView(ViewIds.video_player_view) as SimpleExoPlayerView).setUseArtwork(false)
                    }
                } else {
                    val fileID = mediaItem?.filePath()
                    val isRemote = fileID.isNullOrBlank()
                    if (!isRemote) {
                        mediaItem?.filePath()
                    }

                    Glide.with(this)
                            .load(mediaItem?.uri)
                            .apply(requestOptions)
                            .into((getCachedView(ViewIds.imgPreview) as PhotoView))
                }
            }
        }

    }

    /**
     * Caches findViewById results by id. A null lookup is stored but still counts as a miss, so
     * absent ids are searched again on every call. Entries point into the current view hierarchy,
     * which is why onDestroyView clears the cache.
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
        // An item without a URI gets one built from filePath, which must then be non-null. The URI
        // is written back to the item so later calls skip this step.
        if (mediaItem?.uri == null) {
            val file = File(mediaItem?.filePath()!!)
            mediaItem?.uri = Uri.fromFile(file)
        }
        val mediaSource: ExtractorMediaSource
        // Audio uses the default track selector. Video gets adaptive selection, with one bandwidth
        // meter shared by the selector and the data source.
        if (mediaItem?.mediaType == 2) {
            trackSelector = DefaultTrackSelector()
            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
            mediaSource =
                    ExtractorMediaSource(
                        mediaItem!!.uri, DefaultDataSourceFactory(context,
                            Util.getUserAgent(
                                context,
                                getString(com.karumi.dexter.R.string.app_name)
                            ),
                            DefaultBandwidthMeter()
                        ), DefaultExtractorsFactory(), null, null
                    )
        } else {
            val bandwidthMeter = DefaultBandwidthMeter()
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
            trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
            val extractorsFactory = DefaultExtractorsFactory()
            val dataSourceFactory = DefaultDataSourceFactory(context,
                Util.getUserAgent(context, getString(com.karumi.dexter.R.string.app_name)), bandwidthMeter)
            mediaSource = ExtractorMediaSource(
                mediaItem?.uri, dataSourceFactory, extractorsFactory, null, null
            )
        }

        player?.b?.b(false)
        player?.b?.k(mediaSource)


        (getCachedView(ViewIds.video_player_view) as SimpleExoPlayerView).setPlayer(player)


        player?.b?.c(this)

        // The layout must contain exo_on_touch_view, or the !! throws. Tapping it only dismisses
        // the soft keyboard.
        getCachedView(ViewIds.exo_on_touch_view)!!
            .setOnClickListener { hideKeyboard() }
    }



    /**
     * On API 23 and below the player is built here and released in onPause. On newer APIs this
     * only builds one when none exists.
     */
    override fun onResume() {
        super.onResume()
        if (Util.SDK_INT <= 23 || player == null) {
            if (mediaItem?.isPlayable() == true) initPlayer()
        }
    }


    /**
     * From API 24 an activity can stay visible while paused in multi-window mode, so the player is
     * tied to onStart and onStop instead.
     */
    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT > 23) {
            if (mediaItem?.isPlayable() == true) initPlayer()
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

    override fun onPositionDiscontinuity() {
    }

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?) {
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray?,
        trackSelections: TrackSelectionArray?
    ) {
    }

    override fun onPlayerError(error: ExoPlaybackException?) {
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (player?.h() == true) {
            hideKeyboard()
        }
        // The follow-up runs 500 ms later on a Handler bound to the calling thread's looper.
        // player is read at that time, so a release in between turns these calls into no-ops.
        if (playbackState == ExoPlayer.STATE_ENDED)
            Handler().postDelayed({
                player?.b?.o(0)
                player?.b?.b(false)
            }, 500)

    }

    /**
     * Nulling player and trackSelector makes repeated releases harmless and tells onResume that a
     * new player is needed.
     */
    private fun releasePlayer() {
        if (player != null) {
            player?.a()
            player = null
            trackSelector = null
        }
    }

    /**
     * Requires an attached activity: when activity is null, the cast to InputMethodManager throws.
     */
    private fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    companion object {

        /**
         * Argument key for the MediaItem parcelable that onViewCreated reads.
         */
        const val ITEM = "ITEM"
    }
}
