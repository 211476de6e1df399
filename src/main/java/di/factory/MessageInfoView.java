/*
 * Contract for the message info screen: show a recipient list and display toasts.
 */
package di.factory;

import app.base.ToastDisplay;
import app.data.ParticipantSummary;

import java.util.List;

public interface MessageInfoView extends ToastDisplay {
    void showRecipients(List<ParticipantSummary> recipients);
}
