package app.chat.groupchat;

import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.services.GroupService;

import app.chat.mentions.MentionProcessor;
import app.chat.mentions.MentionReplacement;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SendMessageRunnable implements Runnable {

    public final GroupChatPresenter presenter;
    public final MentionProcessor mentionFormatter;
    public final String messageText;
    public final List replacements;
    public final String replyId;

    public SendMessageRunnable(
            GroupChatPresenter presenter,
            MentionProcessor mentionFormatter,
            String messageText,
            List replacements,
            String replyId){

        this.presenter = presenter;
        this.mentionFormatter = mentionFormatter;
        this.messageText = messageText;
        this.replacements = replacements;
        this.replyId = replyId;
    }

    /**
     * Replacements apply in list order, each to the first remaining match. Search and replacement
     * text are both taken literally.
     */
    @Override
    public final void run() {
        String message = messageText;
        // swap each mention's first occurrence for its replacement text
        for (MentionReplacement replacement : (List<MentionReplacement>) replacements) {
            message = message.replaceFirst(Pattern.quote(replacement.getSearchText()),
                    Matcher.quoteReplacement(replacement.getReplacementText()));
        }
        GroupService service = presenter.groupService;
        Conversation conversation = presenter.conversation;
        Intrinsics.checkNotNullExpressionValue(conversation, "conversation");
        Intrinsics.checkNotNullExpressionValue(message, "message");
        // No display text: the sent body is shown mention-linked ("@" + name), as its spans index it.
        service.sendReply(conversation, message, replyId, "", null);

    }
}
