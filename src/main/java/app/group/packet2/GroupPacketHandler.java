/*
 * Base class for handlers of packets received on a group topic. Subclasses decode raw bytes and
 * apply the result to a GroupDetail, and findGroupDetail decides which group a packet belongs to.
 * The default lookup works from topicPrefix, so that field must be set before the lookup is
 * called. It keeps the roster's in-memory group list as the one copy returned to callers.
 */
package app.group.packet2;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Roster;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupDetail_Table;

import app.group.packet.Packet;

import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;

import kotlin.text.StringsKt;

public abstract class GroupPacketHandler {
    public String topicPrefix;

    public abstract Packet decodePacket(byte[] data, int mode);

    public abstract void handlePacket(Packet packet, GroupDetail groupDetail);

    public GroupDetail findGroupDetail(Packet packet) {
        Roster groupRepository = Account.Companion.getInstance().roster;
        String prefix = this.topicPrefix;

        String topic = StringsKt.substringBefore(prefix, "/latest", prefix);
        // select the first group whose topic starts with this one
        k_2 from = new k_2<>(new t_2(new e.l.a.a.f.f.a0.a[0]), GroupDetail.class);
        String likePattern = topic + "%";
        e.l.a.a.f.f.c condition = GroupDetail_Table.group_mqtt_topic.e();
        condition.o = String.format(" %1s ", "LIKE");
        condition.p = likePattern;
        condition.t = true;
        GroupDetail dbGroupDetail = (GroupDetail) new y(from, new s_2[]{condition}).p();

        GroupDetail groupDetail = null;
        // A null database result means no group matches, and null is returned.
        if (dbGroupDetail != null) {
            // reuse the already loaded group with this topic, else cache the one from the database
            for (GroupDetail group : groupRepository.groupDetailList) {
                GroupDetail m = group;
                if (m.mQTTTopic.equals(dbGroupDetail.mQTTTopic)) {
                    groupDetail = m;
                    break;
                }
            }
            // Adding the database row to the roster list makes later lookups for this topic return
            // this same object.
            if (groupDetail == null) {
                groupRepository.groupDetailList.add(dbGroupDetail);
                groupDetail = dbGroupDetail;
            }

            return groupDetail;
        } else {
            return null;
        }
    }
}
