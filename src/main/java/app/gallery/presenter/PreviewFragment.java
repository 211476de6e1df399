/*
 * Shows one message full screen as a page of PreviewPagerAdapter, reading the message from the
 * ARG_MESSAGE argument. onViewCreated chooses between a zoomable image loaded by Glide and an
 * ExoPlayer PlayerView, and adds an icon for audio. initializePlayer builds a paused player over
 * the message's file and binds it to playerView. The player's state listener keeps the screen on
 * while ready, clears that at idle or end, and rewinds after the end. Taps on the image, and
 * onClick, are passed to the hosting activity through PreviewListener.
 */
package app.gallery.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Message;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import k.a0.a0;
import androidx.core.content.ContextCompat;

/**
 * Preview of one message: images in a PhotoView, video and audio in a player. onStop and onPause release
 * the player and null it, so onResume and onStart can build a fresh one.
 */
public class PreviewFragment extends Fragment implements View.OnClickListener {

    /**
     * Key under which PreviewPagerAdapter stores the parcelable Message that onViewCreated reads
     * back.
     */
    public static final String ARG_MESSAGE = "args_message";
    public PlayerView playerView;
    public Message message;
    /**
     * Null before the first build and after each release in onPause or onStop. onResume, onStart
     * and the delayed rewind check it before use.
     */
    public SimpleExoPlayer player;
    /**
     * Replaced on each player build and set to null together with the player.
     */
    public DefaultTrackSelector trackSelector;
    /**
     * Set in onAttach from the host activity. Every call site checks it for null first.
     */
    public PreviewListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PhotoView photoView = view.findViewById(R.id.imgPreview);
        ImageView audioIcon = view.findViewById(R.id.audio_icon);

        playerView = view.findViewById(R.id.video_player_view);

        // The progress container is given full width, wrapped height and alignment to the bottom
        // of its parent. These RelativeLayout rules take effect only inside a RelativeLayout
        // parent.
        ViewGroup rootLayout = view.findViewById(R.id.exo_progress_linear);
        RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        margin.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.setLayoutParams(margin);

        // Without a message nothing is shown. onResume and onStart also check message before building a
        // player.
        message = requireArguments().getParcelable(ARG_MESSAGE);
        if(message==null)
            return;

        // 0: image, 1: video, 2: audio
        if (message.type == 1 || message.type == 2) {
            playerView.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
            audioIcon.setVisibility(View.GONE);
            // Audio keeps the player view and also shows the audio icon.
            if(message.type == 2) {
                audioIcon.setVisibility(View.VISIBLE);
            }
            // Because the player is built here, the onStart and onResume that follow find a player
            // and skip their own build.
            initializePlayer();

        } else if (message.type == 0) {
            playerView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            audioIcon.setVisibility(View.GONE);

            // dontTransform stops Glide from cropping or scaling the image before PhotoView gets
            // it. DiskCacheStrategy.ALL keeps both the source and the result on disk.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(new ColorDrawable(ContextCompat.getColor(requireContext(), R.color.grey800)))
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // relativeFilePath is loaded as it is when present. Otherwise the file from
            // a0.G1(message) is turned into a file Uri.
            Object image= message.relativeFilePath==null ?
            Uri.fromFile(a0.G1(message)) : message.relativeFilePath;

            Glide.with(this)
                    .load(image)
                    .apply(requestOptions)
                    .into(photoView);

            photoView.setOnClickListener(v -> {
                if(listener!=null)
                    listener.onPreviewClick();
            });
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds a player whenever none exists and a message was read, which brings playback back
        // after onPause or onStop.
        if (player == null && message != null) {
            initializePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same check as onResume, so whichever of the two runs first builds the player and the
        // other skips.
        if (player == null && message != null) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Release, then null out, so the next onResume or onStart builds a new player. Detaching also clears
        // playerView's reference.
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
            playerView.setPlayer(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same release as onStop. Whichever runs second finds player null and skips it.
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
            playerView.setPlayer(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is used, and it is cast to PreviewListener, so a hosting
        // activity that does not implement that interface throws ClassCastException here.
        if (context instanceof Activity) {
            listener = (PreviewListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Forwards to the listener if one is attached.
        if(listener!=null)
            listener.onPreviewClick();
    }

    public interface PreviewListener {
        void onPreviewClick();
    }

    /**
     * Needs message to be set and the fragment to be attached, since it calls requireContext and
     * builds the Uri from a0.G1(message). The new player is prepared but paused, gets a state
     * listener, and is bound to playerView.
     */
    private void initializePlayer() {

        Uri videoURI = Uri.fromFile(a0.G1(message));

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        ProgressiveMediaSource mediaSource;
        // audio uses the default track selector, everything else adaptive selection
        if (message.type != 2) {
            // The bandwidth meter is passed to the data source factory, which reports its
            // transfers to it.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();

            // The adaptive selection factory goes into the track selector, and the selector goes
            // into the player builder.
            trackSelector = new DefaultTrackSelector(requireContext(), videoTrackSelectionFactory);

            player = new SimpleExoPlayer.Builder(requireContext()).setTrackSelector(trackSelector).build();

            // The user agent string is built from the app_name resource.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(requireContext(),
                    Util.getUserAgent(requireContext(),getString(R.string.app_name)), bandwidthMeter);

            mediaSource = new ProgressiveMediaSource.Factory(
                    dataSourceFactory, extractorsFactory).createMediaSource(videoURI);

        } else {
            // Audio builds the same chain with a default selector, a new meter and its own
            // extractors factory.
            trackSelector = new DefaultTrackSelector(requireContext());
            player = new SimpleExoPlayer.Builder(requireContext()).setTrackSelector(trackSelector).build();
            DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(requireContext(),
                    Util.getUserAgent(requireContext(),getString(R.string.app_name)), defaultBandwidthMeter);
            DefaultExtractorsFactory extractorsFactory1 = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(
                    dataSourceFactory, extractorsFactory1).createMediaSource(videoURI);

        }
        // With playWhenReady false, prepare loads the media but leaves it paused until
        // playWhenReady is set.
        player.setPlayWhenReady(false);
        player.prepare(mediaSource);

        //noinspection deprecation
        player.addListener(new Player.EventListener() {

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // On any state change while playWhenReady is set, the soft keyboard is hidden from
                // the fragment view's window.
                if (player.getPlayWhenReady()) {
                    InputMethodManager imm = (InputMethodManager) requireActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(requireView().getWindowToken(), 0);
                    }
                }

                // 1: idle, 3: ready, 4: ended
                if (playbackState == 3) {
                    // Ready also covers being paused at a loaded position, so the screen stays on
                    // while paused. Buffering (2) leaves the flag as it was.
                    requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                if (playbackState == 1 || playbackState == 4) {
                    requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                if (playbackState == 4) {
                    // Half a second after ending, and only while still visible, the player is
                    // rewound and paused. The null check covers a release by A0 or s0 during the delay.
                    new Handler().postDelayed(() -> {
                        // isVisible needs the fragment to be added and not hidden, with its view
                        // shown, so a page in any other state is left as it is.
                        if (isVisible()) {

                            if (player != null) {
                                player.seekTo(0);
                                player.setPlayWhenReady(false);
                            }
                        }

                    }, 500);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
            }
        });
        // Binding lets the PlayerView show this player's output and controls.
        if (playerView != null)
            this.playerView.setPlayer(player);
    }

}
