/*
 * Provider whose get() returns the GroupChatView held in the module's view field, passing it
 * through a0.K first.
 */
package app.chat.groupchat;

import k.a0.a0;

public final class ChatViewFactory implements javax.inject.Provider {
  public final GroupChatModule module;

  public ChatViewFactory(GroupChatModule module) {
    this.module = module;
  }

  @Override
  public Object get() {
    GroupChatView view = module.view;
    a0.K(
        view,
        "Cannot return null from a non-@Nullable @Provides method");
    return view;
  }

}
