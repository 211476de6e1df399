package app.chat.groupchat;

import q.v.c.j_2;

/**
 * Holds the group chat view that ChatViewFactory returns from get().
 */
public final class GroupChatModule {

     public final GroupChatView view;

    public GroupChatModule(GroupChatView mView) {
        j_2.e(mView, "mView");
        this.view = mView;
    }

}
