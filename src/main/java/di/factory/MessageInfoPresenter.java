/*
 * Holds the message info view, plus a MessageService and a MessageRepository that
 * MessageInfoPresenterProvider assigns after construction; only the view is checked for null.
 */
package di.factory;

import com.gartanex.qtconnect.services.MessageService;

import app.data.MessageRepository;

import kotlin.jvm.internal.Intrinsics;

public final class MessageInfoPresenter {
    public final MessageInfoView view;

    public MessageService service;

    public MessageRepository group;

    public MessageInfoPresenter(MessageInfoView mView) {
        Intrinsics.checkNotNullParameter(mView, "mView");
        this.view = mView;
    }
}
