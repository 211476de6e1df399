/*
 * Runs the full-screen screen for the current voice call, which it reads from a CallManager
 * obtained from the app's AppComponent in onCreate. onCreate builds the bottom controls in code:
 * when the call is not incoming, a swipe row with two swipe views, two round buttons and a hidden
 * hang-up button; otherwise only a visible hang-up button. updateCallState turns each call state
 * into status text, the in-call controls with a running chronometer, or end-of-call handling that
 * finishes the activity, and showInCallControls animates from the swipe controls to the in-call
 * ones. Between onStart and onStop the activity is the CallManager's callScreen and listens to the
 * proximity sensor, holding a shared proximity wake lock while something is near.
 * refreshAudioState and selectAudioOutput keep the mic and speaker toggles in step with
 * AudioManager and the chosen audio route.
 */
package com.gartanex.qtconnect.ui.call;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.ui.call.ui.CheckableImageView;
import com.gartanex.qtconnect.ui.chat.privatechat.PrivateChatActivity;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import app.data.PreferenceStore;
import app.di.AppComponent;
import app.service.CallManager;
import app.base.BaseActivity;
import app.core.main.ui.call.SwipeAnswerListener;
import app.core.main.ui.call.SwipeDeclineListener;
import app.core.main.ui.call.di.CallPresenter;
import app.core.main.ui.call.di.CallPresenterFactory;
import app.core.main.ui.call.di.CallView;
import app.core.main.ui.call.di.CallViewModule;
import app.core.main.ui.call.di.ComponentDependencyProvider;
import app.core.main.ui.call.di.ProvideCallViewFactory;
import app.core.main.ui.call.widget.AnimationInterpolators;
import app.core.main.ui.call.widget.CircleDrawable;
import app.core.main.ui.call.widget.SwipeButtonView;
import app.eventbus.AppUtils;
import app.voice.VoiceCall;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import k.a0.a0;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the presenter's view (CallView), the CallManager's call screen, the proximity sensor
 * listener and the receiver of the microphone permission result.
 */
public class CallActivity extends BaseActivity implements CallView, androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback, SensorEventListener, CallManager.CallScreen {
    /**
     * Static, so one wake lock is shared by every instance. onCreate creates it only when it is
     * null, and onStop nulls it after releasing it. A new lock is therefore made by a later
     * onCreate or onStart, and onSensorChanged does nothing while it is null.
     */
    public static PowerManager.WakeLock proximityWakeLock;
    /**
     * Last status text set by updateCallState; the branch that starts the in-call controls leaves
     * it unchanged.
     */
    public String currentStateText = "";
    /**
     * Read once from callManager2 in onCreate, which finishes the activity when it is null;
     * onStart and onSensorChanged use it without a null check.
     */
    public VoiceCall call;
    public SensorManager sensorManager;
    public Sensor proximitySensor;
    /**
     * Assigned only when refreshAudioState runs with a Bluetooth device connected;
     * selectAudioOutput dismisses it.
     */
    public BottomSheetDialog audioOutputDialog;
    @BindView(R.id.current_contact_name) public TextView tvContactName;
    @BindView(R.id.current_state) public TextView tvCurrentState;
    @BindView(R.id.tv_call_duration) public Chronometer tvChronometer;
    public CallPresenter presenter;
    /**
     * Holds the same chatState() result that onCreate also stores in callManager; every
     * call-related step in this class goes through this field.
     */
    public CallManager callManager2;
    @BindView(R.id.spann) public ShimmerTextView tvShimmerText;
    public Shimmer shimmerController;
    @BindView(R.id.ic_microphone) public CheckableImageView mic_toggle;
    @BindView(R.id.ic_speaker) public CheckableImageView speaker_toggle;
    @BindView(R.id.ic_chat) public CheckableImageView tv_chat;
    /**
     * Built when the activity is constructed, so its posts run on the main thread; updateCallState
     * uses it to delay finish() after a call ends.
     */
    public Handler handler = new Handler();

    /**
     * Chooses which animation showInCallControls runs and whether it accepts the call first;
     * updateCallState clears it when the call becomes active.
     */
    public boolean ringing;
    /**
     * The circle behind the hang-up button; showInCallControls animates its colour.
     */
    public CircleDrawable hangUpBackground;
    public View hangUpButton;
    public View hangUpIcon;
    /**
     * This field, endSwipeButton, swipeButtonsLayout, acceptButton and declineButton are set only
     * when onCreate builds the swipe controls for a call that is not incoming, and stay null
     * otherwise.
     */
    public View declineSwipeButton;
    public View endSwipeButton;
    public LinearLayout swipeButtonsLayout;
    public SwipeButtonView acceptButton;
    public SwipeButtonView declineButton;
    public Animator activeAnimator;
    public Animator inactiveAnimator;

    @Override public void showShortResourceToastOnUiThread(int resource) {
        // Posting through runOnUiThread lets the presenter or call code ask for a toast from any
        // thread.
        runOnUiThread(() -> Toast.makeText(this, resource, Toast.LENGTH_SHORT).show());
    }

    @Override
    public boolean checkAudioPermission() {
        // 23 is Build.VERSION_CODES.M
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 204; the answer comes back in onRequestPermissionsResult, which shows
            // the controls on a grant and hangs up otherwise.
            requestPermissions(new String[] {
                    Manifest.permission.RECORD_AUDIO
            }, 204);
            // False means the dialog is pending and the caller must not assume the microphone is
            // usable yet.
            return false;
        }
        return true;
    }

    /**
     * Called from onStart once the service is bound, so a screen reopened during an active call
     * shows the live state and a timer counting from the real connect time instead of from zero.
     */
    @Override public void onCallServiceReady() {
        if (callManager2 != null
                && callManager2.currentCall() != null
                && callManager2.currentCall().getCallState() == VoiceCall.CallState.CALL_ACTIVE) {
            updateCallState(callManager2.currentCall());
            tvChronometer.setBase(callManager2.currentCall().getConnectTime());
            tvChronometer.start();
        }
    }

    /**
     * Makes the in-call toggles and hang-up button visible, then animates from the swipe controls
     * to them; the views start fading from alpha 0, so they appear without a jump.
     */
    public final void showInCallControls() {
        hangUpButton.setVisibility(View.VISIBLE);
        mic_toggle.setVisibility(View.VISIBLE);
        speaker_toggle.setVisibility(View.VISIBLE);
        tv_chat.setVisibility(View.VISIBLE);
        if (ringing) {
            // acceptCall is posted to the call's own handler, so accepting runs on that handler's
            // thread, not inside this UI method.
            call.handler.post(() -> {
                call.acceptCall();
            });
            declineSwipeButton.setVisibility(View.GONE);

            // Moves the hang-up circle from the fill of the swipe button built in onCreate to the
            // hang-up button's own fill, while the icon turns from -135 to 0 degrees, the same
            // angle the swipe button's icon matrix uses.
            ObjectAnimator hangUpBackgroundColorAnimator = ObjectAnimator.ofArgb(hangUpBackground, "color", 0xFF45BC4D, 0xFFE61E44);
            AnimatorSet animatorSet = new AnimatorSet();

            AnimatorSet animatorSet1 = new AnimatorSet();
            animatorSet1.playTogether(
                    ObjectAnimator.ofFloat(mic_toggle, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(speaker_toggle, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(tv_chat, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(tvChronometer, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(hangUpIcon, "rotation", -135, 0),
                    hangUpBackgroundColorAnimator
            );
            animatorSet1.setInterpolator(AnimationInterpolators.SLOW_INTERPOLATOR);
            animatorSet1.setDuration(500);

            AnimatorSet animatorSet2 = new AnimatorSet();
            animatorSet2.playTogether(
                    ObjectAnimator.ofFloat(swipeButtonsLayout, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(endSwipeButton, "alpha", 0));
            animatorSet2.setInterpolator(AnimationInterpolators.FAST_INTERPOLATOR);
            animatorSet2.setDuration(125);

            // The 500 ms fade-in of the controls and the 125 ms fade-out of the swipe row play
            // together, so the old controls are gone well before the new ones are fully shown.
            animatorSet.playTogether(animatorSet1, animatorSet2);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // After fading, the swipe views are set GONE so they stop taking layout space
                    // and touches; alpha 0 alone would leave them clickable.
                    swipeButtonsLayout.setVisibility(View.GONE);
                    endSwipeButton.setVisibility(View.GONE);
                }
            });
            animatorSet.start();

        } else {
            // No accept step here; declineSwipeButton is faded with the others because only the
            // ringing branch hides it instantly.
            AnimatorSet animatorSet = new AnimatorSet();

            AnimatorSet animatorSet1 = new AnimatorSet();
            animatorSet1.playTogether(
                    ObjectAnimator.ofFloat(mic_toggle, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(speaker_toggle, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(tv_chat, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(tvChronometer, "alpha", 0, 1)
            );
            animatorSet1.setInterpolator(AnimationInterpolators.SLOW_INTERPOLATOR);
            animatorSet1.setDuration(500);

            AnimatorSet animatorSet2 = new AnimatorSet();
            animatorSet2.playTogether(
                    ObjectAnimator.ofFloat(swipeButtonsLayout, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(endSwipeButton, "alpha", 0),
                    ObjectAnimator.ofFloat(declineSwipeButton, "alpha", 0));
            animatorSet2.setInterpolator(AnimationInterpolators.FAST_INTERPOLATOR);
            animatorSet2.setDuration(125);

            animatorSet.playTogether(animatorSet1, animatorSet2);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // These fields are only assigned in onCreate's swipe-controls branch, so each
                    // is checked before use.
                    if (swipeButtonsLayout != null) {
                        swipeButtonsLayout.setVisibility(View.GONE);
                    }
                    if (endSwipeButton != null) {
                        endSwipeButton.setVisibility(View.GONE);
                    }
                    if (declineSwipeButton != null) {
                        declineSwipeButton.setVisibility(View.GONE);
                    }
                }
            });
            animatorSet.start();
        }

    }

    /**
     * Detaches the proximity handling first, then hangs up the current call if CallManager still
     * has one; with no call, only the detach happens.
     */
    public void hangUp() {
        callManager2.proximitySensor.detach(true);
        if (callManager2.currentCall() != null) {
            callManager2.currentCall().hangUp();
        }
    }


    /**
     * Re-reads AudioManager on every onResume so the toggles match routes changed while the screen
     * was away.
     */
    public final void refreshAudioState() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The mic toggle is checked while the microphone is muted.
        mic_toggle.setChecked(am.isMicrophoneMute());
        mic_toggle.setSelected(am.isMicrophoneMute());

        // With Bluetooth connected, the speaker toggle becomes a route picker: a bottom sheet with
        // three choices is built and its icon shows the current route instead of a checked state.
        if (callManager2.bluetoothConnected) {

            View audioOutput = getLayoutInflater().inflate(R.layout.layout_audio_output, null);
            TextView btn_bluetooth = audioOutput.findViewById(R.id.tv_btn_bluetooth);
            TextView btn_speaker = audioOutput.findViewById(R.id.tv_btn_speaker);
            TextView btn_earphone = audioOutput.findViewById(R.id.tv_btn_earphone);

            btn_bluetooth.setOnClickListener(v -> selectAudioOutput(btn_bluetooth));
            btn_speaker.setOnClickListener(v -> selectAudioOutput(btn_speaker));
            btn_earphone.setOnClickListener(v -> selectAudioOutput(btn_earphone));

            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, 0);
            bottomSheetDialog.setContentView(audioOutput);
            // Stored so selectAudioOutput can dismiss it after a choice; a new dialog replaces the
            // old one on each resume.
            audioOutputDialog = bottomSheetDialog;

            // Priority is speakerphone, then Bluetooth SCO, then earpiece; e.g. with both on, the
            // speaker icon wins.
            if (am.isSpeakerphoneOn()) {
                speaker_toggle.setImageDrawable(getDrawable(R.drawable.ic_volume_up_grey_24dp));
                speaker_toggle.setChecked(false);
                speaker_toggle.setSelected(false);
            } else if (am.isBluetoothScoOn()) {
                speaker_toggle.setImageDrawable(getDrawable(R.drawable.ic_bluetooth_audio_black_24dp));
            } else {
                speaker_toggle.setImageDrawable(getDrawable(R.drawable.ic_phone_in_talk_black_24dp));
            }

        } else {
            // Without Bluetooth the toggle is a plain on/off speaker switch: checked exactly while
            // speakerphone is on.
            if (am.isSpeakerphoneOn()) {
                speaker_toggle.setChecked(true);
                speaker_toggle.setSelected(true);

            } else {
                speaker_toggle.setChecked(false);
                speaker_toggle.setSelected(false);
                speaker_toggle.setImageDrawable(getDrawable(R.drawable.ic_volume_up_grey_24dp));
            }
        }
    }

    /**
     * Handles a tap in the route sheet: each button passes its own route number (speaker 3,
     * Bluetooth 2, earphone 1) to CallManager.setAudioRoute.
     */
    public void selectAudioOutput(TextView textView) {
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        if (textView.getId() == R.id.tv_btn_speaker) {
            callManager2.setAudioRoute(3);
            // AudioManager is read again right after setAudioRoute, so the icon changes only if
            // the route is already on; the earphone choice updates the icon unconditionally.
            if (am.isSpeakerphoneOn()) {
                speaker_toggle.setImageDrawable(getDrawable(R.drawable.ic_volume_up_grey_24dp));
            }
        } else if (textView.getId() == R.id.tv_btn_bluetooth) {
            callManager2.setAudioRoute(2);
            if (am.isBluetoothScoOn()) {
                speaker_toggle.setImageDrawable(getDrawable(R.drawable.ic_bluetooth_audio_black_24dp));
            }
        } else if (textView.getId() == R.id.tv_btn_earphone) {
            callManager2.setAudioRoute(1);
            speaker_toggle.setImageDrawable(getDrawable(R.drawable.ic_phone_in_talk_black_24dp));
        }

        // The toggle is left unchecked for every choice, since in Bluetooth mode the icon, not the
        // checked state, shows the route.
        speaker_toggle.setChecked(false);
        speaker_toggle.setSelected(false);
        // Needs refreshAudioState to have built the dialog in its Bluetooth branch; otherwise the
        // field is null.
        audioOutputDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Builds the whole screen; when there is no current call it finishes right away and builds
     * nothing else.
     */
    @Override public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags let the call screen show over the lock screen, turn the display on and keep
        // it on for the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        ButterKnife.bind(this);

        QTConnectApp app = (QTConnectApp) getApplication();
        AppComponent appComponent = app.appComponent;
        // The application's component must exist before this screen starts; without it the
        // activity fails at once.
        if (appComponent == null) {
            throw new NullPointerException();
        }

        // dependency graph for this screen
        CallViewModule callViewModule = new CallViewModule(this);
        a0.H(callViewModule, CallViewModule.class);
        a0.H(appComponent, AppComponent.class);
        ProvideCallViewFactory callViewFactory = new ProvideCallViewFactory(callViewModule);
        ComponentDependencyProvider dependencyProvider = new ComponentDependencyProvider(appComponent);
        // DoubleCheck.provider caches the first presenter created, so presenterProvider.get()
        // always returns the same one; the factory gets a view module built from this activity,
        // making it the presenter's CallView.
        Provider presenterProvider = DoubleCheck.provider(new CallPresenterFactory(callViewFactory, dependencyProvider));

        MessageService messageService = appComponent.messageService();
        a0.K(messageService, "Cannot return null from a non-@Nullable component method");
        // messageService, callManager and settings are inherited fields, filled here from the same
        // component.
        this.messageService = messageService;
        CallManager callManager = appComponent.chatState();
        a0.K(callManager, "Cannot return null from a non-@Nullable component method");
        this.callManager = callManager;
        PreferenceStore preferenceStore = appComponent.preferenceStore();
        a0.K(preferenceStore, "Cannot return null from a non-@Nullable component method");
        this.settings = preferenceStore;

        presenter = (CallPresenter) presenterProvider.get();
        CallManager chatState = appComponent.chatState();
        a0.K(chatState, "Cannot return null from a non-@Nullable component method");
        callManager2 = chatState;
        // The shimmer runs on its text view until the call becomes active or the activity is
        // destroyed.
        shimmerController = new Shimmer();
        shimmerController.start(tvShimmerText);


        WeakReference<CallActivity> currentActivity = new WeakReference<>(this);

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (pm != null && proximityWakeLock == null) {
            proximityWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getLocalClassName());
        }
        // proximitySensor stays null when no sensor manager is returned; onStart registers with
        // whatever this leaves.
        sensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }

        RelativeLayout topLayout = findViewById(R.id.topLayout);
        // Full width and pinned to the bottom of topLayout; both branches use it to add their
        // button layer.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        call = callManager2.currentCall();
        if (call != null) {
            // A call that is not incoming gets the swipe controls: two round buttons, a swipe row
            // between them and a hang-up button hidden until showInCallControls.
            if (!call.incoming) {

                FrameLayout hangUpLayout = new FrameLayout(this);
                hangUpLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                ImageView outgoingCallToggles = new ImageView(this);
                outgoingCallToggles.setScaleType(ImageView.ScaleType.CENTER_CROP);
                outgoingCallToggles.setAlpha(0.0f);
                hangUpLayout.addView(outgoingCallToggles);

                ImageView outgoingActiveToggles = new ImageView(this);
                outgoingActiveToggles.setScaleType(ImageView.ScaleType.CENTER_CROP);
                outgoingActiveToggles.setAlpha(0.0f);
                hangUpLayout.addView(outgoingActiveToggles);

                // This round button's icon is drawn through a matrix: moved by 17 dp, then rotated
                // -135 degrees around the point (35 dp, 35 dp).
                ImageView bottomButton2 = new ImageView(this);
                CircleDrawable circleDrawable = new CircleDrawable();
                circleDrawable.setFillColor(0xFF45BC4D);
                bottomButton2.setBackground(circleDrawable);
                bottomButton2.setImageResource(R.drawable.ic_call_end_white_36dp);
                bottomButton2.setScaleType(ImageView.ScaleType.MATRIX);
                Matrix matrix = new Matrix();
                matrix.setTranslate(AppUtils.dpToPx(17), AppUtils.dpToPx(17));
                matrix.postRotate(-135, AppUtils.dpToPx(35), AppUtils.dpToPx(35));
                bottomButton2.setImageMatrix(matrix);

                // Kept as declineSwipeButton so showInCallControls can hide or fade it.
                declineSwipeButton = bottomButton2;
                hangUpLayout.addView(bottomButton2, a0.w0(78, 78, Gravity.LEFT | Gravity.BOTTOM, 20, 0, 0, 78));


                // The second round button shows the same icon unrotated, centred, and is kept as
                // endSwipeButton.
                ImageView endButton = new ImageView(this);
                circleDrawable = new CircleDrawable();
                circleDrawable.setFillColor(0xFFE61E44);
                endButton.setBackground(circleDrawable);
                endButton.setImageResource(R.drawable.ic_call_end_white_36dp);
                endButton.setScaleType(ImageView.ScaleType.CENTER);
                endSwipeButton = endButton;
                hangUpLayout.addView(endButton, a0.w0(78, 78, Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 20, 78));


                // Two swipe views, each weight 1, share the row's width; each one's -35 margin on
                // its inner side is where it meets the other.
                LinearLayout swipeButtonsLayout = new LinearLayout(this);
                swipeButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);

                SwipeButtonView acceptButton = new SwipeButtonView(this);
                acceptButton.setColor(0xFF45BC4D);
                this.acceptButton = acceptButton;
                swipeButtonsLayout.addView(acceptButton, a0.C0(ViewGroup.LayoutParams.MATCH_PARENT, 70, 1.0f, 4, 4, -35, 4));

                SwipeButtonView declineButton = new SwipeButtonView(this);
                declineButton.setColor(0xFFE61E44);
                this.declineButton = declineButton;
                swipeButtonsLayout.addView(declineButton, a0.C0(ViewGroup.LayoutParams.MATCH_PARENT, 70, 1.0f, -35, 4, 4, 4));
                this.swipeButtonsLayout = swipeButtonsLayout;

                hangUpLayout.addView(swipeButtonsLayout, a0.w0(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, 20, 0, 20, 78));


                // The hang-up button: a round background holding the icon; its background is kept
                // in hangUpBackground for the colour animation.
                FrameLayout frameLayout = new FrameLayout(this);
                circleDrawable = new CircleDrawable();
                circleDrawable.setFillColor(0xFFE61E44);
                hangUpBackground = circleDrawable;
                frameLayout.setBackground(circleDrawable);

                ImageView hangUp = new ImageView(this);
                hangUp.setImageResource(R.drawable.ic_call_end_white_36dp);
                hangUp.setScaleType(ImageView.ScaleType.CENTER);
                hangUpIcon = hangUp;
                frameLayout.addView(hangUp, new FrameLayout.LayoutParams(a0.r2(70), a0.r2(70.0f)));
                frameLayout.setForeground(getResources().getDrawable(R.drawable.fab_highlight_dark));
                // Hidden until showInCallControls makes it visible.
                frameLayout.setVisibility(View.GONE);
                this.hangUpButton = frameLayout;

                hangUpLayout.addView(frameLayout, a0.w0(78, 78, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 78));

                // Each swipe view is paired with one round button, then both get listeners that
                // also receive the views they need.
                acceptButton.setButton(bottomButton2, false);
                declineButton.setButton(endButton, true);
                acceptButton.init();
                declineButton.init();
                this.acceptButton.setListener(new SwipeAnswerListener(this, acceptButton, declineButton, endButton));
                this.declineButton.setListener(new SwipeDeclineListener(this, acceptButton, declineButton, bottomButton2));
                topLayout.addView(hangUpLayout, layoutParams);

            } else {

                //Hangup Layout
                FrameLayout hangUpLayout = new FrameLayout(this);
                // An incoming call gets only the hang-up button, visible at once, and the mic,
                // speaker and chat toggles are shown immediately.
                hangUpLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                //Hangup Layout Child
                FrameLayout frameLayout = new FrameLayout(this);
                CircleDrawable circleDrawable = new CircleDrawable();
                circleDrawable.setFillColor(0xFFE61E44);
                hangUpBackground = circleDrawable;
                frameLayout.setBackground(circleDrawable);

                ImageView hangUp = new ImageView(this);
                hangUp.setImageResource(R.drawable.ic_call_end_white_36dp);
                hangUp.setScaleType(ImageView.ScaleType.CENTER);
                hangUpIcon = hangUp;
                frameLayout.addView(hangUp, new FrameLayout.LayoutParams(a0.r2(70), a0.r2(70.0f)));

                frameLayout.setForeground(getResources().getDrawable(R.drawable.fab_highlight_dark));
                this.hangUpButton = frameLayout;

                hangUpLayout.addView(frameLayout, a0.w0(78, 78, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 78));
                topLayout.addView(hangUpLayout, layoutParams);
                mic_toggle.setVisibility(View.VISIBLE);
                speaker_toggle.setVisibility(View.VISIBLE);
                tv_chat.setVisibility(View.VISIBLE);
            }
            // A call that is already active when the screen is created goes straight to the
            // in-call controls.
            if (call.getCallState() == VoiceCall.CallState.CALL_ACTIVE) {
                showInCallControls();
            }
            updateCallState(call);
            // The button disables itself after the first tap, so repeated taps cannot issue
            // further hang-ups.
            hangUpButton.setOnClickListener(v -> {
                hangUp();
                hangUpButton.setEnabled(false);
            });
        } else {
            // Without a call there is nothing to show, so the activity closes.
            Timber.d("VoiceCall object is null");
            finish();
        }
    }

    /**
     * Cancels the shimmer and drops both references so no animation keeps running on a destroyed
     * view.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (shimmerController != null) {
            shimmerController.cancel();
            shimmerController = null;
            tvShimmerText = null;
        }
    }

    /**
     * While a call that is not incoming is not yet active, both volume keys act on the system
     * stream instead of the default volume handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (call != null && call.getCallState() != VoiceCall.CallState.CALL_ACTIVE && !call.incoming) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                AudioManager audioManager = a0.s1(callManager2.proximitySensor.preferences);
                // API 23 added ADJUST_MUTE; older versions can only lower the volume.
                if (Build.VERSION.SDK_INT >= 23) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
                // Returning true consumes the key, so the activity's default handling does not
                // also adjust a volume.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read because one permission was requested; an empty array, as
        // when the request is interrupted, counts as a denial and ends the call.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showInCallControls();
        } else {
            hangUp();
            showShortResourceToastOnUiThread(R.string.error_mic_permission);
        }
    }

    /**
     * Refreshing here keeps the toggles in step with audio changes made while another screen was
     * in front.
     */
    @Override public void onResume() {
        super.onResume();
        refreshAudioState();
    }

    /**
     * Acts only during an active call: holds the proximity wake lock while an object is near and
     * releases it when the object moves away.
     */
    @Override public void onSensorChanged(SensorEvent event) {
        if (call.getCallState() != VoiceCall.CallState.CALL_ACTIVE) {
            return;
        }
        // The threshold is the smaller of 4.001 and the sensor's maximum range. E.g. range 5: a
        // reading of 0 is below 4.001 and acquires the lock; a reading of 5 releases it. With
        // range 1, a reading of 1 is not below 1, so it releases.
        float maxValue = 4.001f;
        float distanceInCm = event.values[0];
        float maxDistance;
        float realMaxDistance = event.sensor.getMaximumRange();
        if (realMaxDistance <= maxValue) {
            maxDistance = realMaxDistance;
        } else {
            maxDistance = maxValue;
        }
        boolean newIsOut = distanceInCm < maxDistance;
        if (newIsOut) {
            // isHeld checks keep repeated readings from acquiring or releasing the lock more than
            // once.
            if (proximityWakeLock != null && !proximityWakeLock.isHeld()) {
                proximityWakeLock.acquire();
            }
        } else {
            if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
                proximityWakeLock.release();
            }
        }
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Runs after onCreate only when a call was found, so call is not null here.
     */
    @Override public void onStart() {
        super.onStart();
        tvContactName.setText(call.contact.getDisplayName());
        // onStop nulls the shared lock, so returning to the screen needs a new one.
        if (proximityWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                proximityWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getLocalClassName());
            }
        }
        // Paired with unregisterListener in onStop, so sensor events arrive only while the screen
        // is started.
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        // CallManager can reach this screen only while it is started; onStop clears the reference
        // again.
        callManager2.callScreen = this;
        // If the service is not yet bound, onCallServiceReady runs later, outside this method.
        if (serviceBound) {
            onCallServiceReady();
        }
    }

    /**
     * Undoes onStart in reverse: sensor, call screen link, then the wake lock.
     */
    @Override public void onStop() {
        super.onStop();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        callManager2.callScreen = null;
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
        }
        // Releasing first matters: a held proximity lock would keep the screen turning off after
        // the call screen is gone.
        proximityWakeLock = null;
    }

    /**
     * The chronometer is made INVISIBLE, not GONE, so it keeps its place while the status text is
     * shown.
     */
    public void showCallState(String s) {
        tvChronometer.setVisibility(View.INVISIBLE);
        tvCurrentState.setVisibility(View.VISIBLE);
        tvCurrentState.setText(s);
    }

    /**
     * Maps the call's state ordinal to the screen: several ordinals show connecting, ringing,
     * incoming, on-hold or disconnecting text, one starts the in-call controls and timer, one runs
     * end-of-call handling, and any other value changes nothing.
     */
    public void updateCallState(VoiceCall call) {
        // cases are ordinals of VoiceCall.CallState
        switch (call.getCallState().ordinal()) {
            case 0:
            case 1:
            case 2:
                currentStateText = getString(R.string.call_state_connecting);
                showCallState(getString(R.string.call_state_connecting));
                break;
            case 5:
                currentStateText = getString(R.string.call_state_ringing);
                showCallState(getString(R.string.call_state_ringing));
                break;
            case 6:
                currentStateText = getString(R.string.call_state_incoming);
                showCallState(getString(R.string.call_state_incoming));
                break;
            case 7:
                // The chronometer's base is the call's connect time, so the shown duration counts
                // from when the call connected.
                tvChronometer.setBase(callManager2.currentCall().getConnectTime());
                ringing = false;
                showInCallControls();
                tvCurrentState.setVisibility(View.INVISIBLE);
                tvShimmerText.setVisibility(View.INVISIBLE);
                tvChronometer.setVisibility(View.VISIBLE);
                mic_toggle.setVisibility(View.VISIBLE);
                speaker_toggle.setVisibility(View.VISIBLE);
                tv_chat.setVisibility(View.VISIBLE);
                if (ringing && call.incoming) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(
                            ObjectAnimator.ofFloat(mic_toggle, "alpha", 0, 1),
                            ObjectAnimator.ofFloat(speaker_toggle, "alpha", 0, 1),
                            ObjectAnimator.ofFloat(tv_chat, "alpha", 0, 1),
                            ObjectAnimator.ofFloat(tvChronometer, "alpha", 0, 1));
                    animatorSet.setInterpolator(AnimationInterpolators.FAST_INTERPOLATOR);
                    animatorSet.setDuration(125);
                    animatorSet.start();
                }
                tvChronometer.start();
                // The shimmer is stopped once the timer takes over the status area.
                shimmerController.cancel();
                break;
            case 8:
                tvShimmerText.setVisibility(View.GONE);
                currentStateText = getString(R.string.call_state_on_hold);
                showCallState(getString(R.string.call_state_on_hold));
                break;
            case 9:
                currentStateText = getString(R.string.call_state_disconnecting);
                showCallState(getString(R.string.call_state_disconnecting));
                break;
            // End of call: for an incoming call the end reason picks a message; otherwise the
            // reason decides between a dialog, a delayed finish or an immediate finish.
            case 10:
                tvShimmerText.setVisibility(View.GONE);
                String endReason = "callEndUI " + call.endReason;
                if (call.incoming) {
                    String finalEndReason;
                    // cases are ordinals of VoiceCall.EndReason
                    switch (call.endReason.ordinal()) {
                        case 0:
                            finalEndReason = getString(R.string.call_state_user_on_another_call);
                            break;
                        case 1:
                        case 10:
                            finalEndReason = getString(R.string.call_state_not_answered);
                            break;
                        case 2:
                            finalEndReason = getString(R.string.call_state_user_busy);
                            break;
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                        case 12:
                            finalEndReason = getString(R.string.call_state_ending);
                            break;
                        case 4:
                        case 8:
                        case 11:
                            finalEndReason = getString(R.string.call_state_can_not_connect);
                            break;
                        default:
                            finalEndReason = null;
                            break;
                    }

                    // Reasons without a case leave finalEndReason null, which is still shown and
                    // stored.
                    currentStateText = finalEndReason;
                    showCallState(finalEndReason);
                    // Finishes after 2 seconds when the peer declined because of another call and
                    // after 1 second for any other reason, so the message can be read.
                    handler.postDelayed(this::finish, TimeUnit.SECONDS.toMillis(call.endReason == VoiceCall.EndReason.PEER__DECLINED_DUE_TO_ANOTHER_CALL ? 2 : 1));
                } else {
                    // A recorder error stops the timer and shows a dialog that cannot be
                    // cancelled; only its OK button finishes the activity.
                    if (call.endReason == VoiceCall.EndReason.ME_HUNG_UP_DUE_TO_RECORDER_ERROR) {
                        tvChronometer.stop();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setMessage(getString(R.string.error_call_can_not_record_audio)).setCancelable(false).setPositiveButton("OK", (dialog, which) -> finish()).create().show();
                    } else if (call.endReason == VoiceCall.EndReason.ME_HUNG_UP_AS_FAILED_TO_CONNECT) {
                        tvShimmerText.setVisibility(View.GONE);
                        currentStateText = getString(R.string.call_state_can_not_connect);
                        showCallState(getString(R.string.call_state_can_not_connect));
                        // The can-not-connect message stays for 2 seconds before the screen
                        // closes.
                        new Handler().postDelayed(this::finish, TimeUnit.SECONDS.toMillis(2));
                    } else {
                        // Any other end reason closes the screen at once, with no message.
                        finish();
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes the elapsed call time to the chat screen. E.g. base 100000 and elapsedRealtime 165000
     * give 65000 ms in BUNDLE_CALL_TIME.
     */
    @Override public void openPrivateChat(String deviceId) {
        long time = SystemClock.elapsedRealtime() - tvChronometer.getBase();
        Intent intent = new Intent(this, PrivateChatActivity.class);
        intent.putExtra("BUNDLE_CONVERSATION", deviceId);
        intent.putExtra("BUNDLE_CALL_TIME", time);
        startActivity(intent);
        // The call screen closes after starting the chat, so the chat replaces it rather than
        // stacking on top of it.
        finish();
    }
}
