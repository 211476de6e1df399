/*
 * Holds the GroupChatView that ChatViewFactory hands out, and the constructor rejects a null view.
 */
package app.chat.groupchat;

import kotlin.jvm.internal.Intrinsics;

public final class GroupChatModule {

     public final GroupChatView view;

    public GroupChatModule(GroupChatView mView) {
        Intrinsics.checkNotNullParameter(mView, "mView");
        this.view = mView;
    }

}
