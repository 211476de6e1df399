/*
 * Holds one group's keys, topic, status and cached display data, and answers membership questions
 * by asking QTConnectService.instance.groupStore for participant rows. Identity rests only on
 * groupIdentityKey, which equals and hashCode compare. loadQtPinNames runs a joined query over
 * participants, contacts and the own account to fill a map from QT pin to display name. That map
 * is reused until a refresh.
 */
package com.gartanex.qtconnect.model.group;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Account_Table;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Contact_Table;
import com.gartanex.qtconnect.services.QTConnectService;

import e.l.a.a.f.f.f;
import e.l.a.a.f.f.g;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.m_2;
import e.l.a.a.f.f.o_2;
import e.l.a.a.f.f.q_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;
import e.l.a.a.h.a;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import k.a0.a0;

public class GroupDetail extends a {
  public static final String TAG_RECOVER_GROUP = "recover_group";
  public static final int GROUP_UNDER_RE_ADD = -100;

  @Retention(RetentionPolicy.SOURCE)
  public @interface GroupStatus {
  }

  /**
   * Pending, active and update pending are non-negative; exit, removed and block are negative.
   * isActive counts 1 and 2 and isExited counts -4 and -5, so 0 and -6 fall in neither.
   */
  public static final int GROUP_STATUS_PENDING = 0;
  public static final int GROUP_STATUS_ACTIVE = 1;
  public static final int GROUP_STATUS_UPDATE_PENDING = 2;
  public static final int GROUP_STATUS_EXIT = -4;
  public static final int GROUP_STATUS_REMOVED = -5;
  public static final int GROUP_STATUS_BLOCK = -6;

  public static final int GROUP_VERSION_V2 = 2;

  @Expose
  @SerializedName("group_identity_key")
  public String groupIdentityKey = null;

  @Expose
  @SerializedName("permanent_key")
  public byte[] permanentSecret;

  @Expose
  @SerializedName("identity_secret")
  public byte[] identitySecret = null;

  public String name = null;

  public String description = null;


  public int memberCount = 0;

  public long creationTime = 0;

  @Expose
  @SerializedName(value = "mqtt_topic")
  public String mQTTTopic = "";

  @Expose
  public byte[] metaDataKey = null;

  @Expose
  @SerializedName(value = "membership_private_key")
  public byte[] ownMembershipPrivateKey = null;

  @Expose
  @SerializedName(value = "membership_public_key")
  public byte[] ownMembershipPublicKey = null;

  @Expose
  @SerializedName(value = "own_exit_sign")
  public byte[] exitSigningKey = null;

  @Expose
  @SerializedName(value = "own_exit_verify")
  public byte[] exitVerifyKey = null;

  public int groupVersion = GROUP_VERSION_V2;

  @Expose
  @SerializedName(value = "group_status")
  public int status = GROUP_STATUS_PENDING;

  @Expose
  @SerializedName(value = "boarding_version_hint")
  public int boardingVersionHint = 0;

  @SkipSerialisation
  public long nextRetryAt = 0;

  @SkipSerialisation
  public boolean isSubscribed = false;


  /**
   * Filled and returned by loadQtPinNames; callers receive this same instance, so a later refresh
   * clears and refills the map they already hold.
   */
  @SkipSerialisation
  public final HashMap<String, String> qtPinNamesMap = new HashMap<>();

  @SkipSerialisation
  public Boolean isPacketCameFromMqtt = true;

  @SkipSerialisation
  public Boolean verifyAdminSignature = true;

  @SkipSerialisation
  public long lastUpdateAsk = 0;


  public GroupDetail() {
    super();
    this.groupVersion = GROUP_VERSION_V2;
  }

  /**
   * groupBlobUrl is stored as mQTTTopic and secret as permanentSecret; every other field keeps its
   * initializer, so status starts as GROUP_STATUS_PENDING.
   */
  public GroupDetail(int groupVersion, String groupIdentityKey, String groupBlobUrl, byte[] secret, String name, String description) {
    if (this.groupIdentityKey != null) {
      throw new RuntimeException("GroupIdentityKey is immutable on GroupDetails. Attempt to modify");
    }
    this.groupIdentityKey = groupIdentityKey;
    this.name = name;
    this.description = description;
    this.mQTTTopic = groupBlobUrl;
    this.permanentSecret = secret;
    this.groupVersion = groupVersion;
  }

  /**
   * Two details are equal when their groupIdentityKey strings are equal, whatever their other
   * fields hold. A detail whose groupIdentityKey is still null throws NullPointerException here
   * and in hashCode, so the key must be set before instances are compared or put in hashed
   * collections.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || GroupDetail.class != o.getClass()) return false;
    GroupDetail that = (GroupDetail) o;
    return this.groupIdentityKey.equals(that.groupIdentityKey);

  }

  @Override
  public int hashCode() {
    return groupIdentityKey.hashCode();
  }


  /**
   * Returns a new list on each call, in the store's order, holding only participants whose isAdmin
   * is set.
   */
  public List<GroupParticipant> getAdmins() {
    ArrayList<GroupParticipant> admins = new ArrayList<>();
    final List<GroupParticipant> participants = QTConnectService.instance.groupStore.getParticipantsByGroupKey(groupIdentityKey);
    for (GroupParticipant participant : participants) {
      if (participant.isAdmin) {
        admins.add(participant);
      }
    }
    return admins;
  }

  public String getGroupIdentityKey() {
    return groupIdentityKey;
  }

  /**
   * Looks up the participant row for Account.instance.qtPin in this group; isOwnAdmin treats a
   * null result as not admin.
   */
  public GroupParticipant getOwnParticipant() {
    return QTConnectService.instance.groupStore.getGroupParticipant(Account.instance.qtPin, groupIdentityKey);
  }


  /**
   * Maps each participant's QT pin to a display name; the database is queried
   * when the map is still empty or a refresh is requested.
   */
  public HashMap<String, String> loadQtPinNames(Boolean refresh) {
    // The query runs only when the map is empty or refresh is true. Because || stops at an empty
    // map, refresh is unboxed only when the map already has entries.
    if (qtPinNamesMap.isEmpty() || refresh) {
      e.l.a.a.f.f.a0.a[] columns = new e.l.a.a.f.f.a0.a[7];

      // display name: "You" for the own account, else a nested case on the contact name
      q_2 ownAccountCondition = new q_2();
      ownAccountCondition.E("AND", Contact_Table.name.k());
      ownAccountCondition.E("AND", Account_Table.qt_pin.q(new o_2.b("A").a()).j());
      g ownAccountCase = a0.E(ownAccountCondition);
      ownAccountCase.q = "You";
      f nameCase = ownAccountCase.o;
      q_2 contactCondition = new q_2();
      contactCondition.E("OR", Contact_Table.name.k());
      contactCondition.E("OR", Contact_Table.status.h(-1));
      g contactCase = a0.E(contactCondition);
      contactCase.r = GroupParticipant_Table.qt_pin.q(new o_2.b("G").a());
      contactCase.s = true;
      f contactNameCase = contactCase.o;
      contactNameCase.a(Contact_Table.name);
      nameCase.q = contactNameCase.b();
      nameCase.r = true;
      // Columns 0, 5 and 6 are renamed to GroupParticipantsDisplayModel_QueryTable's name,
      // is_admin and participant_status; the others keep their own column names.
      columns[0] = nameCase.c(GroupParticipantsDisplayModel_QueryTable.name.toString());
      columns[1] = GroupParticipant_Table.server_name;
      columns[2] = GroupParticipant_Table.qt_pin.q(new o_2.b("G").a());
      columns[3] = GroupParticipant_Table.member_public_key;
      columns[4] = Contact_Table.profile_image_url;
      columns[5] = GroupParticipant_Table.admin.a(GroupParticipantsDisplayModel_QueryTable.is_admin.toString());
      g statusCase = a0.E(GroupParticipant_Table.member_public_key.k());
      statusCase.q = Boolean.FALSE;
      f participantStatusCase = statusCase.o;
      participantStatusCase.a(Boolean.TRUE);
      columns[6] = participantStatusCase.c(GroupParticipantsDisplayModel_QueryTable.participant_status.toString());

      t_2 select = new t_2(columns);
      k_2<GroupParticipant> fromClause = new k_2<>(select, GroupParticipant.class);
      // Participants are aliased G, then joined to Contact as C and Account as A through their
      // qt_pin columns; the aliases used in the case conditions above must match these.
      fromClause.s("G");
      m_2 contactJoin = fromClause.u(Contact.class);
      contactJoin.a("C");
      m_2 accountJoin = contactJoin.b(
          GroupParticipant_Table.qt_pin.q(new o_2.b("G").a())
              .b(Contact_Table.qt_pin.q(new o_2.b("C").a()))
      ).u(Account.class);
      accountJoin.a("A");
      k_2 joinedFrom = accountJoin.b(
          GroupParticipant_Table.qt_pin.q(new o_2.b("G").a())
              .b(Account_Table.qt_pin.q(new o_2.b("A").a()))
      );
      s_2[] conditions = {GroupParticipant_Table.group_identity_key.c(groupIdentityKey)};

      final List<GroupMentionsModel> mentionsWithQt = new y(joinedFrom, conditions).m(GroupMentionsModel.class);
      // Cleared before refilling so pins the query no longer returns drop out; for a duplicate pin
      // the last row wins, since HashMap.put replaces.
      qtPinNamesMap.clear();
      for (GroupMentionsModel groupMentionsModel : mentionsWithQt) {
        // When the computed name equals the pin itself, serverName is used instead: qtPin p1 with
        // name p1 and serverName s1 maps p1 to s1, while name n1 would map p1 to n1.
        qtPinNamesMap.put(groupMentionsModel.qtPin,
            (groupMentionsModel.qtPin != null && groupMentionsModel.qtPin.equals(groupMentionsModel.name)) ?
                groupMentionsModel.serverName : groupMentionsModel.name);
      }
    }
    return qtPinNamesMap;
  }


  public boolean isOwnAdmin() {
    return (getOwnParticipant() != null && getOwnParticipant().isAdmin);
  }


  public boolean isActive() {
    return status == GROUP_STATUS_ACTIVE || status == GROUP_STATUS_UPDATE_PENDING;
  }

  public boolean isExited() {
    return status == GROUP_STATUS_EXIT || status == GROUP_STATUS_REMOVED;
  }
}
