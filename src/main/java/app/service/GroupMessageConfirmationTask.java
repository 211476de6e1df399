/*
 * Sends pending read and delivered confirmations for one group's messages. It reads the group's
 * conversation and selects its messages with status 2, a seen-confirmation condition and a set
 * delivered or read time, limited by a cutoff four days back and ordered by creation time. For
 * each message whose sender has a membership card, it builds either a read record or a delivered
 * record and passes it to the packet dispatcher with the sender's MAC tag. The finally block
 * clears service.sendScheduled under service.lock however the pass ends.
 */
package app.service;

import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.Message_Table;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupParticipant;
import com.gartanex.qtconnect.services.GroupService;

import app.data.MessageRepository;
import app.group.message.GroupMessageEncoder;
import app.group.packet.MembershipCard;
import app.group.packet.SessionPacket;
import e.l.a.a.f.f.a0.a;
import e.l.a.a.f.f.a0.b;
import e.l.a.a.f.f.c;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.o_2;
import e.l.a.a.f.f.p_2;
import e.l.a.a.f.f.q_2;
import e.l.a.a.f.f.r_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class GroupMessageConfirmationTask implements Runnable {
   public final GroupService service;
   public final GroupDetail detail;

   @Override
   public final void run() {
      try {
      // If findConversation returns null, conversation.uuid below throws. The finally block still
      // clears the flag.
      Conversation conversation = this.service.messageService.findConversation(this.detail.groupIdentityKey);
      // Four days is 345,600,000 ms, so the cutoff lies that far before now. It is applied to
      // time_delivered_or_received.
      long cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4L);
      a[] properties = new a[0];
      t_2 select = new t_2(properties);
      k_2 from = new k_2<>(select, Message.class);
      s_2[] conditions = {Message_Table.conversation_uuid.c(conversation.uuid)};
      y where = new y(from, conditions);
      p_2 statusCondition = Message_Table.status.c(2);
      where.s.E("AND", statusCondition);
      p_2 confirmationCondition = Message_Table.seen_confirmation_status.n(0);
      where.s.E("AND", confirmationCondition);
      // delivered or read at some point
      q_2 timeGroup = new q_2();
      b<Long> timeDelivered = Message_Table.time_delivered_or_received;
      Long deliveredMin = 0L;
      c deliveredCondition = timeDelivered.e();
      deliveredCondition.o = ">";
      deliveredCondition.p = deliveredMin;
      deliveredCondition.t = true;
      timeGroup.E("OR", deliveredCondition);
      b<Long> timeRead = Message_Table.time_read;
      Long readMin = 0L;
      c readCondition = timeRead.e();
      readCondition.o = ">";
      readCondition.p = readMin;
      readCondition.t = true;
      timeGroup.E("OR", readCondition);
      where.s.E("AND", timeGroup);
      p_2 cutoffCondition = Message_Table.time_delivered_or_received.g(cutoff);
      where.s.E("AND", cutoffCondition);
      o_2 creationTime = Message_Table.time_creation.l();
      where.u.add(new r_2(creationTime, false));
      List messages = where.o();

      // Every selected message gets the conversation before any record is built in the next loop.
      for (Message message : (List<Message>) messages) {
         message.setConversation(conversation);
      }

      for (Message message : (List<Message>) messages) {
         MessageRepository messageRepository = this.service.databaseHelper;
         String remoteQTPin = message.remoteQTPin;
         GroupParticipant participant = messageRepository.getGroupParticipant(remoteQTPin, this.detail.groupIdentityKey);
         GroupParticipant ownParticipant = this.detail.getOwnParticipant();
         // A message is skipped, with only the log line, when this device has no own participant
         // in the group or the sender's participant or membership card is missing.
         if (ownParticipant != null && participant != null && participant.membershipCard != null) {
            // Read takes priority. A read message with seenConfirmationStatus 0 or below gets only
            // a read record, and the continue skips the delivered check.
            if (message.timeRead > 0L && message.seenConfirmationStatus <= 0) {
               GroupMessageEncoder encoder = this.service.packetGenerator;
               SessionPacket read = encoder.buildReadRecord(message, ownParticipant);
               byte[] payload = read.prependHeader(read.toBytes());
               PacketDispatcher dispatcher = this.service.packetService;
               MembershipCard membershipCard = participant.membershipCard;
               byte[] macTag = membershipCard.macTag;
               Charset charset = StandardCharsets.UTF_8;
               // The MAC tag bytes are decoded as UTF-8, and every NUL char is removed, so zero
               // padding does not reach the string passed with the payload.
               dispatcher.onControl(payload, new String(macTag, charset).replace(String.valueOf((char) 0), ""));
               continue;
            }
            // A delivered record goes out only when the status is exactly -1. For example, status
            // 0 with timeRead 0 sends nothing, and the message is left as it is.
            if (message.timeDeliveredOrReceived > 0L && message.seenConfirmationStatus == -1) {
               GroupMessageEncoder encoder = this.service.packetGenerator;
               SessionPacket delivered = encoder.buildDeliveredRecord(message, ownParticipant);
               byte[] payload = delivered.prependHeader(delivered.toBytes());
               PacketDispatcher dispatcher = this.service.packetService;
               MembershipCard membershipCard = participant.membershipCard;
               byte[] macTag = membershipCard.macTag;
               Charset charset = StandardCharsets.UTF_8;
               dispatcher.onControl(payload, new String(macTag, charset).replace(String.valueOf((char) 0), ""));
            }
            continue;
         }
         timber.log.Timber.d("Group participant details is null");
      }

      } finally {
         // The flag is cleared under service.lock when this pass ends, even if it fails, so a new
         // pass can be scheduled once this one ends.
         synchronized (this.service.lock) {
            this.service.sendScheduled = false;
         }
      }
   }

   public GroupMessageConfirmationTask(GroupService service, GroupDetail detail) {
      this.service = service;
      this.detail = detail;
   }
}
