/*
 * Holds one group's keys, version, status and cached names, with the fields tagged by Gson Expose
 * and SerializedName forming its JSON form. groupIdentityKey ties everything together: equals and
 * hashCode use only it, and getParticipants, getParticipantsWithCard and getQtPinNames filter
 * participant rows by it. The admin, own-participant and by-PIN lookups each loop over a fresh
 * getParticipants result, so every call runs a new query. getQtPinNames joins participants with
 * contacts and accounts and keeps the result in qtPinNamesMap until it is empty or a refresh is
 * forced.
 */
package com.gartanex.qtconnect.model.group;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Account_Table;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Contact_Table;

import d.l.a.a.f.f.f;
import d.l.a.a.f.f.g;
import d.l.a.a.f.f.k_2;
import d.l.a.a.f.f.m_2;
import d.l.a.a.f.f.o_2;
import d.l.a.a.f.f.p_2;
import d.l.a.a.f.f.q_2;
import d.l.a.a.f.f.s_2;
import d.l.a.a.f.f.t_2;
import d.l.a.a.f.f.y_2;
import d.l.a.a.h.a;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupDetails extends a {
	/**
	 * Negative codes mark groups the user no longer takes part in. isExitedOrRemoved accepts only
	 * -4 and -5, and isActive only 1 and 2, so BLOCK (-6) and PENDING (0) satisfy neither check.
	 */
	public static final int GROUP_STATUS_BLOCK = -6;
	public static final int GROUP_STATUS_EXIT = -4;
	public static final int GROUP_STATUS_REMOVED = -5;
	public static final int GROUP_STATUS_PENDING = 0;
	public static final int GROUP_STATUS_ACTIVE = 1;
	public static final int GROUP_STATUS_UPDATE_PENDING = 2;
	/**
	 * hasAdminRights tests groupVersion only against V1 (0), so V2 (2) or any other value takes
	 * the participant-based path.
	 */
	public static final int GROUP_VERSION_V1 = 0;
	public static final int GROUP_VERSION_V2 = 2;
	public static final String TAG_RECOVER_GROUP = "recover_group";

	/**
	 * Must not be null: equals and hashCode call methods on it directly, which is why it starts as
	 * "".
	 */
	@SuppressWarnings("CanBeFinal")
	@Expose
	@SerializedName("group_identity_key")
	public String groupIdentityKey = "";
	//the group identity key in hex
	public String groupIdentityKeyHex = "";
	
	/**
	 * Serialized separately from groupVersion; hasAdminRights reads groupVersion, not this field.
	 */
	@Expose
	@SerializedName("meta_version")
	public int groupMetaDataVersion = GROUP_VERSION_V1;

	public byte[] groupOTPSecret = null;

	@Expose
	@SerializedName("permanent_key")
	public byte[] groupPermanentSecret = null;

	//admin secret key
	@Expose
	@SerializedName("identity_secret")
    public byte[] groupIdentitySecret = null;

	@SuppressWarnings("CanBeFinal")
	public String groupName = null;

	@SuppressWarnings("CanBeFinal")
	public String groupDescription = null;

	//store the number of participants
	public int memberCount = 0;

	public long groupCreationTime = 0;

	public String groupMQTTTopic = "";

	@SuppressWarnings("CanBeFinal")
	public byte[] groupMetaDataKey = null;

	@Expose
	@SerializedName("membership_private_key")
	public byte[] ownMembershipPrivateKey = null;

	@Expose
	@SerializedName("own_exit_sign")
	public byte[] ownSigningKey = null;

	//version of group
	public int groupVersion = GROUP_VERSION_V1;

	@Expose
	@SerializedName("group_status")
	@GroupStatus
	@SuppressWarnings("CanBeFinal")
	public int groupStatus = GROUP_STATUS_PENDING;

	@Expose
	@SerializedName("admin_public_key")
	public byte[] adminSigningPublicKey = null;

	@Expose
	@SerializedName("admin_private_key")
	public byte[] adminSigningPrivateKey = null;

	@SuppressWarnings("CanBeFinal")
	@Expose
	@SerializedName("group_signature")
	public byte[] metaDataSigningKey = null;

	//cached admin name
	public String adminName = "";

	//time of the next retry
	public long nextRetryAt = 0;
	//number of times we retried
	public int nextRetryCount = 1;

	//subscription status
	@SuppressWarnings("CanBeFinal")
	public boolean isSubscribed = false;

	// cache of QT PIN to display name, filled by getQtPinNames
	public final HashMap<String, String> qtPinNamesMap = new HashMap<>();

	public Boolean isPacketCameFromMqtt = true;

	@SuppressWarnings("unused")
	public Boolean verifyAdminSignature = true;

	@SuppressWarnings("unused")
	public long lastUpdateAsk = 0L;

	@SuppressWarnings("SimplifiableIfStatement")
	public boolean isExitedOrRemoved() {
		return this.groupStatus == GROUP_STATUS_EXIT || this.groupStatus == GROUP_STATUS_REMOVED;
	}

	/**
	 * Requires the exact GroupDetails class, so a subclass instance is never equal, and compares
	 * keys only, so two copies with different status but the same key are equal, which keeps it
	 * consistent with hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		//noinspection EqualsReplaceableByObjectsCall
		return this == obj || (obj != null && GroupDetails.class == obj.getClass() && groupIdentityKey.equals(((GroupDetails) obj).groupIdentityKey));
	}

	@Override
	public int hashCode() {
		return groupIdentityKey.hashCode();
	}

	/**
	 * Returns the first admin in query order, or null when the group has none;
	 * getAdminParticipants returns every admin instead.
	 */
	public GroupParticipant getAdminParticipant() {
		for (GroupParticipant groupParticipant : getParticipants()) {
			if (groupParticipant.isAdmin) {
				return groupParticipant;
			}
		}
		return null;
	}

	public List<GroupParticipant> getAdminParticipants() {
		List<GroupParticipant> adminParticipants = new ArrayList<>();
		for (GroupParticipant groupParticipant : getParticipants()) {
			if (groupParticipant.isAdmin) {
				adminParticipants.add(groupParticipant);
			}
		}
		return adminParticipants;
	}

	/**
	 * Uses an empty property array and one condition built from the group_identity_key column and
	 * this group's key, so the rows belong to this group only.
	 */
	public List<GroupParticipant> getParticipants() {
		d.l.a.a.f.f.a0.a[] properties = new d.l.a.a.f.f.a0.a[0];
		t_2 select = new t_2(properties);
		k_2 from = new k_2<>(select, GroupParticipant.class);
		s_2[] conditions = {GroupParticipant_Table.group_identity_key.d(this.groupIdentityKey)};
		return new y_2(from, conditions).m();
	}

	/**
	 * Rechecks the group key even though the query already filters by it, and compares against
	 * Account.instance.qtPin, which must be set and non-null or this throws.
	 */
	public GroupParticipant getOwnParticipant() {
		for (GroupParticipant groupParticipant : getParticipants()) {
			if (this.groupIdentityKey.equals(groupParticipant.groupIdentityKey) && Account.instance.qtPin.equals(groupParticipant.QTPin)) {
				return groupParticipant;
			}
		}
		return null;
	}

	/**
	 * A null PIN returns before any query; because qtPin.equals is called on the argument,
	 * participants with a null QTPin never match.
	 */
	public GroupParticipant getParticipantByQtPin(String qtPin) {
		if (qtPin == null) {
			return null;
		}

		for (GroupParticipant groupParticipant : getParticipants()) {
			if (qtPin.equals(groupParticipant.QTPin)) {
				return groupParticipant;
			}
		}
		return null;
	}

	/**
	 * Loads every participant and counts those whose membershipCard is null; with five
	 * participants of which two lack a card, the result is 2.
	 */
	public int countParticipantsWithoutCard() {
		int count = 0;

		List<GroupParticipant> allParticipants = getParticipants();

		for (GroupParticipant participant : allParticipants) {
			if (participant.membershipCard == null) {
				count++;
			}
		}
		return count;
	}

	// participants of this group, additionally filtered on the membership_card column
	public List<GroupParticipant> getParticipantsWithCard() {
		d.l.a.a.f.f.a0.a[] properties = new d.l.a.a.f.f.a0.a[0];
		t_2 select = new t_2(properties);
		k_2 from = new k_2<>(select, GroupParticipant.class);
		s_2[] conditions = {GroupParticipant_Table.group_identity_key.d(this.groupIdentityKey)};
		y_2 where = new y_2(from, conditions);
		// Joined with AND onto the same where clause, so a row must match both the group key and
		// this membership_card condition.
		p_2 cardCondition = GroupParticipant_Table.membership_card.j();
		where.j.z("AND", cardCondition);
		return where.m();
	}

	/**
	 * Names with participants - helper function
	 *
	 * @param forcePublicName - force the system to refresh public name list
	 * @return map of participant QT PIN to display name
	 */
	@SuppressWarnings("WeakerAccess")
	public HashMap<String, String> getQtPinNames(Boolean forcePublicName) {
		// With an empty map the check short-circuits and forcePublicName is not read, so null is
		// tolerated; with a filled map a null flag fails on unboxing. A group with no participants
		// leaves the map empty, so every call queries again.
		if (this.qtPinNamesMap.isEmpty() || forcePublicName) {
			// Six columns in this order: display name, server name, participant PIN, member public
			// key, admin flag, participant status; they are read into GroupMentionsModel.
			d.l.a.a.f.f.a0.a[] properties = new d.l.a.a.f.f.a0.a[6];

			// display name: "You" for the joined own account, otherwise the contact name or the QT PIN
			q_2 ownAccountCondition = new q_2();
			ownAccountCondition.z("AND", Contact_Table.name.k());
			ownAccountCondition.z("AND", Account_Table.qt_pin.q(new o_2.b("A").a()).j());
			g ownAccountWhen = l.z.y_2.E(ownAccountCondition);
			ownAccountWhen.h = "You";
			f nameCase = ownAccountWhen.f;

			// Inner CASE: the condition combines the contact name column and a contact status of
			// -1 with OR, picks the participant's PIN (alias G) when true, and otherwise picks the
			// contact name.
			q_2 contactNameCondition = new q_2();
			contactNameCondition.z("OR", Contact_Table.name.k());
			contactNameCondition.z("OR", Contact_Table.status.h(-1));
			g contactNameWhen = l.z.y_2.E(contactNameCondition);
			contactNameWhen.i = GroupParticipant_Table.qt_pin.q(new o_2.b("G").a());
			contactNameWhen.j = true;
			f contactNameCase = contactNameWhen.f;
			contactNameCase.a(Contact_Table.name);
			nameCase.h = contactNameCase.b();
			nameCase.i = true;
			properties[0] = nameCase.c(GroupParticipantsDisplayModel_QueryTable.name.toString());

			properties[1] = GroupParticipant_Table.server_name;
			properties[2] = GroupParticipant_Table.qt_pin.q(new o_2.b("G").a());
			properties[3] = GroupParticipant_Table.member_public_key;
			properties[4] = GroupParticipant_Table.admin.a(GroupParticipantsDisplayModel_QueryTable.is_admin.toString());

			// participant status derived from the member public key column
			g publicKeyWhen = l.z.y_2.E(GroupParticipant_Table.member_public_key.k());
			publicKeyWhen.h = Boolean.FALSE;
			f statusCase = publicKeyWhen.f;
			statusCase.a(Boolean.TRUE);
			properties[5] = statusCase.c(GroupParticipantsDisplayModel_QueryTable.participant_status.toString());

			// The alias strings "G", "C" and "A" set here are the same ones used in the select
			// expressions above; both places must change together. Contacts and accounts are
			// joined on their qt_pin column matching the participant's.
			t_2 select = new t_2(properties);
			k_2 from = new k_2<>(select, GroupParticipant.class);
			from.r("G");
			m_2 contactJoin = from.t(Contact.class);
			contactJoin.a("C");
			m_2 accountJoin = contactJoin.b(GroupParticipant_Table.qt_pin.q(new o_2.b("G").a())
					.c(Contact_Table.qt_pin.q(new o_2.b("C").a()))).t(Account.class);
			accountJoin.a("A");
			k_2 joinedFrom = accountJoin.b(GroupParticipant_Table.qt_pin.q(new o_2.b("G").a())
					.c(Account_Table.qt_pin.q(new o_2.b("A").a())));
			s_2[] conditions = {GroupParticipant_Table.group_identity_key.d(this.groupIdentityKey)};
			List<GroupMentionsModel> mentionsModels = new y_2(joinedFrom, conditions).k(GroupMentionsModel.class);

			// Cleared before refilling so a forced refresh drops participants that have left. When
			// the derived name equals the PIN, serverName is used instead: qtPin "1234", name
			// "1234", serverName "srv-name" stores 1234 → srv-name. A repeated PIN keeps the last
			// row's value.
			this.qtPinNamesMap.clear();
			for (GroupMentionsModel mentionsModel : mentionsModels) {
				this.qtPinNamesMap.put(
						mentionsModel.qtPin,
						mentionsModel.qtPin != null && mentionsModel.qtPin.equals(mentionsModel.name) ?
								mentionsModel.serverName
								: mentionsModel.name);
			}
		}
		return this.qtPinNamesMap;
	}

	/**
	 * V1 groups decide by whether the identity secret is held. Other versions call
	 * getOwnParticipant twice, which means two queries that can disagree if rows change in
	 * between.
	 */
	public boolean hasAdminRights() {
		if (this.groupVersion == GROUP_VERSION_V1) {
			return this.groupIdentitySecret != null;
		}
		return getOwnParticipant() != null && getOwnParticipant().isAdmin;
	}

	/**
	 * PENDING (0) and every negative status count as inactive.
	 */
	public boolean isActive() {
		return this.groupStatus == GROUP_STATUS_ACTIVE || this.groupStatus == GROUP_STATUS_UPDATE_PENDING;
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface GroupStatus {
	}
}
