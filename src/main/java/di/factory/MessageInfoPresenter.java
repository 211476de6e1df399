package di.factory;

import com.gartanex.qtconnect.services.MessageService;

import app.data.MessageRepository;

import q.v.c.Intrinsics;

/**
 * Only the view is set at construction. MessageInfoPresenterProvider assigns service and group
 * afterwards.
 */
public final class MessageInfoPresenter {
    public final MessageInfoView view;

    public MessageService service;

    public MessageRepository group;

    public MessageInfoPresenter(MessageInfoView mView) {
        Intrinsics.e(mView, "mView");
        this.view = mView;
    }
}
