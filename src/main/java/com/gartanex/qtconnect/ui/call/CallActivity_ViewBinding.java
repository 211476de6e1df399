/*
 * Binds the call screen's views from the inflated layout onto a CallActivity and gives three of
 * them debounced click handlers: the microphone toggle flips its own state and applies the mute,
 * the speaker toggle either opens the audio output dialog or switches speakerphone, and the chat
 * button opens the contact's private conversation. The handlers read the target's callManager,
 * presenter, call and audioOutputDialog only at click time, so those must be set before the user
 * taps. unbind clears every bound view field and the stored target, and a second call throws.
 */
package com.gartanex.qtconnect.ui.call;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import butterknife.Unbinder;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.ui.call.ui.CheckableImageView;
import com.romainpiel.shimmer.ShimmerTextView;

import k.a0.a0;

public class CallActivity_ViewBinding implements Unbinder {
    /**
     * Kept so unbind can null the view fields; becoming null is what marks the bindings as
     * cleared.
     */
    public CallActivity target;

    public CallActivity_ViewBinding(final CallActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no view with this id; the description string is only used in
        // that error message.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.ic_microphone, "field 'mic_toggle' and method 'onMicbtnClicked'");

        target.mic_toggle = butterknife.internal.Utils.castView(view, R.id.ic_microphone, "field 'mic_toggle'", CheckableImageView.class);


        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The new state is the inverse of the current one, e.g. unchecked gives muted =
                // true, so the icon becomes checked and selected and the mute is set to true.
                boolean muted = !target.mic_toggle.isChecked();
                target.mic_toggle.setChecked(muted);
                target.mic_toggle.setSelected(muted);
                // Applies the mute through whatever a0.s1 returns for the call manager's
                // application context, after the icon has already changed.
                a0.s1(target.callManager.appContext).setMicrophoneMute(muted);
            }
        });

        view = butterknife.internal.Utils.findRequiredView(source, R.id.ic_speaker, "field 'speaker_toggle' and method 'onSpeakerBtnClicked'");

        target.speaker_toggle = butterknife.internal.Utils.castView(view, R.id.ic_speaker, "field 'speaker_toggle'", CheckableImageView.class);


        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Fetched before the branch, but only the non-Bluetooth path uses it.
                AudioManager audioManager = (AudioManager) target.getSystemService(Context.AUDIO_SERVICE);
                // With Bluetooth connected the output choice goes to the dialog and the toggle's
                // checked state is left as it was.
                if (target.callManager.bluetoothConnected) {
                    target.audioOutputDialog.show();
                } else {
                    boolean speakerOn = !target.speaker_toggle.isChecked();
                    target.speaker_toggle.setChecked(speakerOn);
                    target.speaker_toggle.setSelected(speakerOn);
                    audioManager.setSpeakerphoneOn(speakerOn);
                    // Leave Bluetooth SCO so the chosen route takes effect
                    if (audioManager.isBluetoothScoOn()) {
                        audioManager.stopBluetoothSco();
                        audioManager.setBluetoothScoOn(false);
                    }
                }
            }
        });

        view = butterknife.internal.Utils.findRequiredView(source, R.id.ic_chat, "field 'tv_chat' and method 'onChatbtnClicked'");

        target.tv_chat = butterknife.internal.Utils.castView(view, R.id.ic_chat, "field 'tv_chat'", CheckableImageView.class);


        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The lookup must find a conversation for the call contact's qtPin, because its
                // uuid is read directly.
                Conversation conversation = target.presenter.conversationRepository.findConversation(target.call.contact.qtPin);
                target.presenter.callView.openPrivateChat(conversation.uuid);
            }
        });


        // These four views get no listeners; missing ids or wrong view types throw here, during
        // binding.
        target.tvChronometer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_call_duration, "field 'tvChronometer'", Chronometer.class);
        target.tvCurrentState = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.current_state, "field 'tvCurrentState'", TextView.class);
        target.tvContactName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.current_contact_name, "field 'tvContactName'", TextView.class);
        target.tvShimmerText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.spann, "field 'tvShimmerText'", ShimmerTextView.class);

    }

    @Override
    public void unbind() {
        // A local copy lets the fields be cleared after this.target is nulled.
        CallActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mic_toggle = null;
        target.speaker_toggle = null;
        target.tv_chat = null;
        target.tvChronometer = null;
        target.tvCurrentState = null;
        target.tvContactName = null;
        target.tvShimmerText = null;
    }
}
