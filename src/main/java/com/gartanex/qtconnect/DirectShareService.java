/*
 * Supplies direct-share targets to the system share sheet on API 23 and later. When the sheet
 * asks, it walks the conversations held by the running QTConnectService's message service and
 * turns each eligible one into a ChooserTarget. A direct conversation (mode 0) qualifies when its
 * loaded contact has status 5. A group conversation (mode 1) qualifies when its group detail
 * reports active. Each target carries the conversation uuid in its extras under
 * "BUNDLE_CONVERSATION".
 */
package com.gartanex.qtconnect;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.services.QTConnectService;

import app.ui.widget.FileIconUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@TargetApi(23)
public class DirectShareService extends ChooserTargetService {

    /**
     * Uses the conversation's own bitmap when present, otherwise a letter icon drawn from its
     * initials; the score is fixed at .5f, so every target ranks the same.
     */
    public final void addChooserTarget(final ComponentName componentName, final ArrayList<ChooserTarget> chooserTargetList, Conversation conversation) {
        final Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_CONVERSATION", conversation.uuid);
        chooserTargetList.add(new ChooserTarget(conversation.resolveDisplayName(),
                conversation.imageIcon != null ? Icon.createWithBitmap(conversation.imageIcon)
                        : Icon.createWithBitmap(FileIconUtils.drawableToBitmap(FileIconUtils.getLetterIcon(conversation.getInitials()))),
                .5f, componentName, bundle));
    }

    @Override
    public List<ChooserTarget> onGetChooserTargets(final ComponentName componentName, final IntentFilter matchedFilter) {
        final ArrayList<ChooserTarget> chooserTargetList = new ArrayList<>();
        try {
            // With no running service instance, the sheet gets an empty list.
            if (QTConnectService.instance != null) {
                for (final Conversation conversation : QTConnectService.instance.messageService.conversations) {
                    if (conversation.mode == 0 && conversation.loadContact() != null && conversation.loadContact().status == 5) {
                        addChooserTarget(componentName, chooserTargetList, conversation);
                    } else if (conversation.mode == 1 && conversation.getGroupDetail() != null && conversation.getGroupDetail().isActive()) {
                        addChooserTarget(componentName, chooserTargetList, conversation);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while walking the conversations is logged and reported; targets added
            // before the failure are still returned.
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return chooserTargetList;
    }
}
