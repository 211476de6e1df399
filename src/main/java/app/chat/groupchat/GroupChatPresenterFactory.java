/*
 * Supplies GroupChatPresenter instances to injection from four untyped providers: the view, the
 * message service, the file-send service and the group service.
 */
package app.chat.groupchat;

import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;

import app.service.FileSendService;

/**
 * Each get() builds a new GroupChatPresenter, pulling every dependency from its provider at that
 * moment.
 */
public final class GroupChatPresenterFactory implements javax.inject.Provider<GroupChatPresenter> {
    /**
     * The four fields are raw Providers, so nothing checks at construction what each one yields;
     * get casts each result.
     */
    public final javax.inject.Provider viewProvider;
    public final javax.inject.Provider messageServiceProvider;
    public final javax.inject.Provider fileServiceProvider;
    public final javax.inject.Provider groupServiceProvider;

    /**
     * Only stores the providers; none of them is called before get.
     */
    public GroupChatPresenterFactory(javax.inject.Provider viewProvider,
                                     javax.inject.Provider messageServiceProvider,
                                     javax.inject.Provider fileServiceProvider,
                                     javax.inject.Provider groupServiceProvider) {
        this.viewProvider = viewProvider;
        this.messageServiceProvider = messageServiceProvider;
        this.fileServiceProvider = fileServiceProvider;
        this.groupServiceProvider = groupServiceProvider;
    }

    @Override
    public GroupChatPresenter get() {
        // A provider that yields the wrong type fails here with ClassCastException, only when a
        // presenter is requested; the casts fix the argument order view, messages, files, groups.
        return new GroupChatPresenter((GroupChatView) viewProvider.get(), (MessageService) messageServiceProvider.get(),
                (FileSendService) fileServiceProvider.get(), (GroupService) groupServiceProvider.get());
    }
}
