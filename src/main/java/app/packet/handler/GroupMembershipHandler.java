/*
 * Delivers membership cards received from contacts to matching pending channel pass requests.
 * parsePacket hands the bytes to MembershipCardPacket. applyPacket Base64-encodes the packet's
 * uuid and looks up the ChannelPassRequest with that request id in the database. When one exists,
 * it posts a GroupCreateEvent wrapping a ChannelPassTask for that request and card to the group
 * data service's event handler. A card with no matching request is dropped without any action.
 */
package app.packet.handler;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.group.ChannelPassRequest;
import com.gartanex.qtconnect.model.group.ChannelPassRequest_Table;
import com.gartanex.qtconnect.services.GroupDataService;
import com.gartanex.qtconnect.services.GroupService;
import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import app.eventbus.EventBus;
import app.eventbus.AppUtils;
import app.group.message.PacketFactory;
import app.group.packet.MembershipCard;
import app.group.packet.MembershipCardPacket;
import app.service.ChannelPassTask;
import app.service.GroupCreateEvent;
import app.service.PacketListener;
import app.wire.packet.BasePacket;

public final class GroupMembershipHandler extends ContactPacketHandler {
   public GroupMembershipHandler(GroupService groupService, PacketListener packetTransport, PacketFactory packetGenerator) {
      super(packetTransport, packetGenerator);
   }

   @Override
   public BasePacket parsePacket(byte[] data, int type) {
      return new MembershipCardPacket(data);
   }

   @Override
   public void applyPacket(BasePacket packet, Contact contact) {
      MembershipCardPacket groupMembershipPacket = (MembershipCardPacket)packet;
      EventBus eventBus = GroupDataService.instance;
      // The request id is stored in Base64 form, so the raw uuid bytes must be encoded the same
      // way for the equality match.
      String uniqueRequestId = AppUtils.encodeBase64(groupMembershipPacket.uuid);
      MembershipCard membershipCard = groupMembershipPacket.card;
      IProperty[] properties = new IProperty[0];
      Select select = new Select(properties);
      From from = new From<>(select, ChannelPassRequest.class);
      SQLOperator[] conditions = {ChannelPassRequest_Table.request_id.eq(uniqueRequestId)};
      // querySingle yields one request or null, so at most one task is posted per packet.
      ChannelPassRequest request = (ChannelPassRequest) new Where(from, conditions).querySingle();
      if (request != null) {
         timber.log.Timber.d("Received membership card %s", new Object[]{request.identityKey});
         String identityKey = request.identityKey;
         ChannelPassTask task = new ChannelPassTask(request, membershipCard);
         // The event is keyed by the request's identity key, the same value that is logged above.
         GroupCreateEvent event = new GroupCreateEvent(identityKey, task);
         // The handler field is read right after this call, so ensureStarted must come first.
         eventBus.ensureStarted();
         eventBus.handler.post(event);
      }
   }
}
