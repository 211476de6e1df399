/*
 * Builds a new PrivateChatPresenter on each get() from five Providers, casting each result to the
 * type the presenter's constructor expects. The providers are stored in fields and only read when
 * get() is called, so whatever each provider returns at that moment is what the presenter
 * receives. Each call creates a fresh presenter with its own Handlers, executor and timer tasks,
 * so a caller wanting one shared instance has to keep the first one.
 */
package ui.chat.privatechat;

import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;

import app.service.AmigoRequestHandler;
import app.service.FileSendService;

public final class PrivateChatPresenterFactory implements javax.inject.Provider<PrivateChatPresenter> {
    public final javax.inject.Provider messageServiceProvider;
    public final javax.inject.Provider fileServiceProvider;
    public final javax.inject.Provider friendServiceProvider;
    public final javax.inject.Provider groupServiceProvider;
    public final javax.inject.Provider viewProvider;

    /**
     * Arguments arrive as view, message, file, friend and group providers, and get() passes their
     * results in the same order the presenter constructor declares.
     */
    public PrivateChatPresenterFactory(javax.inject.Provider viewProvider,
                                       javax.inject.Provider messageServiceProvider,
                                       javax.inject.Provider fileServiceProvider,
                                       javax.inject.Provider firendServiceProvider,
                                       javax.inject.Provider groupServiceProvider) {
        this.viewProvider = viewProvider;
        this.messageServiceProvider = messageServiceProvider;
        this.fileServiceProvider = fileServiceProvider;
        this.friendServiceProvider = firendServiceProvider;
        this.groupServiceProvider = groupServiceProvider;
    }


    @Override
    public PrivateChatPresenter get() {
        // Each cast succeeds only if its provider returns the matching type, such as
        // ChatViewProvider for the view and FileServiceProvider for the file service; a mismatch
        // throws ClassCastException here.
        return new PrivateChatPresenter((PrivateChatView) viewProvider.get(), (MessageService) messageServiceProvider.get(), (FileSendService) fileServiceProvider.get(), (AmigoRequestHandler) friendServiceProvider.get(), (GroupService) groupServiceProvider.get());
    }
}
