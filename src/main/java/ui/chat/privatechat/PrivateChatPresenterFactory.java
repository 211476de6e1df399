package ui.chat.privatechat;

import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;

import app.service.AmigoRequestHandler;
import app.service.FileSendService;

/**
 * Each get() builds a new PrivateChatPresenter, pulling every dependency from its provider at that
 * moment.
 */
public final class PrivateChatPresenterFactory implements p.a.a {
    public final p.a.a<MessageService> messageServiceProvider;
    public final p.a.a<FileSendService> fileServiceProvider;
    public final p.a.a<AmigoRequestHandler> friendServiceProvider;
    public final p.a.a<GroupService> groupServiceProvider;
    public final p.a.a<PrivateChatView> viewProvider;

    public PrivateChatPresenterFactory(p.a.a<PrivateChatView> viewProvider,
                                       p.a.a<MessageService> messageServiceProvider,
                                       p.a.a<FileSendService> fileServiceProvider,
                                       p.a.a<AmigoRequestHandler> firendServiceProvider,
                                       p.a.a<GroupService> groupServiceProvider) {
        this.viewProvider = viewProvider;
        this.messageServiceProvider = messageServiceProvider;
        this.fileServiceProvider = fileServiceProvider;
        this.friendServiceProvider = firendServiceProvider;
        this.groupServiceProvider = groupServiceProvider;
    }


    @Override
    public Object get() {
        // The presenter constructor takes view, message, file, friend and group service in this
        // order, which differs from this factory's own parameter order.
        return new PrivateChatPresenter(viewProvider.get(), messageServiceProvider.get(), fileServiceProvider.get(), friendServiceProvider.get(), groupServiceProvider.get());
    }
}
