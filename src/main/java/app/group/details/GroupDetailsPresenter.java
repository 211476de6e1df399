/*
 * Drives the group details screen. It looks up a conversation by group id; when that conversation
 * has a group detail, it launches a coroutine on the IO dispatcher that builds the participant
 * list and hands it, with the detail, to the view. Pending pass requests for the group are read
 * from the database and turned into display models first, and the repository's participants are
 * then appended through a callback. Formatted string resources are forwarded to the view.
 * messageService and databaseHelper must be assigned before loadGroupMetaData runs.
 */
package app.group.details;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Contact_Table;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.group.ChannelPassRequest;
import com.gartanex.qtconnect.model.group.ChannelPassRequest_Table;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupParticipantsDisplayModel;
import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;
import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import app.base.ServiceListenerBinder;
import app.data.MessageRepository;
import app.listener.group.GroupFormatListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import k.a0.a0;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;


public final class GroupDetailsPresenter extends ServiceListenerBinder implements
    GroupFormatListener {

  public MessageRepository databaseHelper;

  public MessageService messageService;

  public GroupService groupService;

  public final GroupDetailsView view;

  public List<Message> messages;

  public GroupDetail groupDetail;

  public Conversation conversation;

  /**
   * A cached thread pool owned by this presenter; CloneGroupDialogAction submits
   * GroupDetailsRefreshTask to it.
   */
  public final ExecutorService executor;

  public GroupDetailsPresenter(GroupDetailsView mView) {
    super();
    Intrinsics.checkNotNullParameter(mView, "mView");
    this.view = mView;
    executor = Executors.newCachedThreadPool();

  }

  @Override
  public void onFormatted(int resId, Object[] formatArgs) {
    this.view.showStringResource(resId, formatArgs);
  }

  /**
   * Throws an uninitialized-property exception when groupService is null and returns normally
   * otherwise.
   */
  public final void ensureGroupService() {

    GroupService service = groupService;
    if (service == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mGroupService");
      throw null;
    }
    if (service == null) {
      throw null;
    }
  }

  public void loadGroupMetaData(String groupId) {
    Intrinsics.checkNotNullParameter(groupId, "groupId");

    // findConversation must return non-null for this id; a null result throws here, before any
    // field changes.
    Conversation foundConversation = messageService.findConversation(groupId);
    Intrinsics.checkNotNullExpressionValue(foundConversation, "mMessageService.findConversation(groupId)");
    this.conversation = foundConversation;
    // Without a group detail, the view is told to show null and no database work is started.
    if (this.conversation.getGroupDetail() != null) {

      Conversation current = conversation;
      groupDetail = (current.getGroupDetail());
      // groupDetail and conversation are both assigned before the launch, because the coroutine
      // reads them from the presenter when it runs on an IO thread.
      kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new LoadGroupMetaDataCoroutine(null));
    } else {
      view.showGroupDetail(null);
      return;
    }
  }

  /**
   * The coroutine body for loadGroupMetaData. create and invoke are the two-argument
   * suspend-lambda plumbing: each invoke builds a fresh instance through create and runs
   * invokeSuspend on it.
   */
  final class LoadGroupMetaDataCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    LoadGroupMetaDataCoroutine(Continuation completion) {
      super(2, completion);
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
      Intrinsics.checkNotNullParameter(completion, "completion");
      return (Continuation<Unit>) (Continuation) new LoadGroupMetaDataCoroutine(completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
      return ((LoadGroupMetaDataCoroutine) (Continuation) this.create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
      a0.t5(result);
      // The repository is checked before any query, so a presenter without one fails with an
      // uninitialized-property exception.
      if (databaseHelper == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mDatabaseHelper");
        throw null;
      } else {
        GroupDetail detail = groupDetail;
        Intrinsics.checkNotNull(detail);
        String groupIdentityKey = detail.groupIdentityKey;
        // With no fields given, Select reads whole rows, so every ChannelPassRequest whose
        // identityKey equals the group's key is returned. For example, three matching rows can
        // yield up to three display models below.
        IProperty[] requestFields = new IProperty[0];
        Select requestSelect = new Select(requestFields);
        From requestFrom = new From<>(requestSelect, ChannelPassRequest.class);
        SQLOperator[] requestConditions = {ChannelPassRequest_Table.identityKey.eq(groupIdentityKey)};
        List requests = new Where(requestFrom, requestConditions).queryList();
        ArrayList pendingParticipants = new ArrayList();

        for (ChannelPassRequest request : (List<ChannelPassRequest>) requests) {
          // Each model starts blank and is added only when a contact with the request's pin
          // exists, so requests without a matching contact are dropped.
          GroupParticipantsDisplayModel model = new GroupParticipantsDisplayModel(null, null,
              "", false, null, null, false);
          IProperty[] contactFields = new IProperty[0];
          Select contactSelect = new Select(contactFields);
          From contactFrom = new From<>(contactSelect, Contact.class);
          SQLOperator[] contactConditions = {Contact_Table.qt_pin.eq(request.qTPin)};
          Contact contact = (Contact) new Where(contactFrom, contactConditions).querySingle();
          if (contact != null) {
            model.qtPin = request.qTPin;
            String profileImageUrl = contact.profileImageUrl;
            // A null profileImageUrl makes this check throw, which ends the coroutine before the
            // view is updated.
            Intrinsics.checkNotNullParameter(profileImageUrl, "<set-?>");
            model.profileUrl = profileImageUrl;
            model.name = contact.getDisplayName();
            // hasPending is set to true only on entries built from pass requests.
            model.hasPending = true;
            pendingParticipants.add(model);
          }
        }

        MessageRepository repository = databaseHelper;

        GroupDetail conversationDetail = conversation.getGroupDetail();
        Intrinsics.checkNotNull(conversationDetail);

        // Pending requesters come first, then the group's current participants are appended
        repository.loadGroupParticipantsDisplay(conversationDetail.groupIdentityKey, participants -> {
          // The view receives the combined list first and the detail second, on whatever thread
          // the repository invokes this callback.
          Intrinsics.checkNotNullParameter(participants, "groupParticipantsDisplayModels");
          pendingParticipants.addAll(participants);
          view.showParticipants(pendingParticipants);
          view.showGroupDetail(groupDetail);
        });
        return Unit.INSTANCE;
      }
    }
  }
}
