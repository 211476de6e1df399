package ui.chat.privatechat;

import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;

import app.service.AmigoRequestHandler;
import app.service.FileSendService;

/**
 * Each get() builds a new PrivateChatPresenter, pulling every dependency from its provider at that
 * moment.
 */
public final class PrivateChatPresenterFactory implements javax.inject.Provider {
    public final javax.inject.Provider<MessageService> messageServiceProvider;
    public final javax.inject.Provider<FileSendService> fileServiceProvider;
    public final javax.inject.Provider<AmigoRequestHandler> friendServiceProvider;
    public final javax.inject.Provider<GroupService> groupServiceProvider;
    public final javax.inject.Provider<PrivateChatView> viewProvider;

    public PrivateChatPresenterFactory(javax.inject.Provider<PrivateChatView> viewProvider,
                                       javax.inject.Provider<MessageService> messageServiceProvider,
                                       javax.inject.Provider<FileSendService> fileServiceProvider,
                                       javax.inject.Provider<AmigoRequestHandler> firendServiceProvider,
                                       javax.inject.Provider<GroupService> groupServiceProvider) {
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
