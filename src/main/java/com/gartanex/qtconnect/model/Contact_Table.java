/*
 * Maps Contact objects to and from the `contacts` SQL table, whose only primary key is `qt_pin`,
 * by supplying the CREATE, INSERT, UPDATE and DELETE text and filling their `?` placeholders from
 * Contact fields. The three converter fields are shared by the write methods, the read method and
 * the static column descriptors, which look them up at run time. The INSERT and UPDATE binders
 * fill 28 positions in the same column order as the SQL text and ALL_COLUMN_PROPERTIES. The UPDATE
 * binder then repeats the pin at position 29 for its WHERE. The read method fills a Contact made
 * by g() from one cursor row, falling back to converter results for blob columns that are absent
 * or null.
 */
package com.gartanex.qtconnect.model;

import com.raizlabs.android.dbflow.config.FlowManager;

import app.data.BlobConverter;
import app.data.KeyConverter;
import app.data.SessionPayloadConverter;
import app.wire.packet.InfoBlock;
import app.wire.packet.KeyValueBlock;

import e.l.a.a.c.h_2;
import e.l.a.a.d.a;
import e.l.a.a.f.f.a0.b;
import e.l.a.a.f.f.a0.c;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.q_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;
import e.l.a.a.h.e_2;
import e.l.a.a.h.j.d;
import e.l.a.a.h.j.g;
import e.l.a.a.h.j.i;

import kotlin.jvm.internal.Intrinsics;

/**
 * Every read, write and lookup keys a row on `qt_pin` alone, so two Contacts with the same pin
 * share one row.
 */
public final class Contact_Table extends e_2 {
    public static final b<String> qt_pin = new b(Contact.class, "qt_pin");
    public static final b<String> name = new b(Contact.class, "name");
    public static final b<Long> inward_id = new b(Contact.class, "inward_id");
    public static final b<Long> outward_id = new b(Contact.class, "outward_id");
    public static final b<Long> peer_common_id = new b(Contact.class, "peer_common_id");
    /**
     * Shared converter instances: the blob columns at positions 6 to 10, 16 to 19 on write and the
     * static descriptors at the bottom of the class all resolve to these fields on the instance
     * FlowManager.h returns.
     */
    public final KeyConverter typeConverterCorrectedAddressCardConverter = new KeyConverter();
    public final SessionPayloadConverter typeConverterSignatureCertificateConverter = new SessionPayloadConverter();
    public final BlobConverter typeConverterBlobConverter = new BlobConverter();

    /**
     * The holder is passed unchanged to the superclass; this class keeps no reference to it.
     */
    public Contact_Table(e.l.a.a.b.c databaseHolder) {
        super(databaseHolder);
    }

    @Override
    public boolean a(Object model, e.l.a.a.h.j.h_2 queryExecutor) {
        t_2 databaseWrapper = new t_2();
        k_2 from = new k_2<>(databaseWrapper, Contact.class);
        s_2[] conditionArr = new s_2[1];
        q_2 clause = new q_2();
        clause.E("AND", qt_pin.c(((Contact) model).qtPin));
        conditionArr[0] = clause;
        return new y(from, conditionArr).c(queryExecutor);
    }

    @Override
    public final Class<Contact> c() {
        return Contact.class;
    }

    @Override
    public q_2 d(Object model) {
        q_2 clause = new q_2();
        clause.E("AND", qt_pin.c(((Contact) model).qtPin));
        return clause;
    }

    @Override
    public void f(i cursor, Object model) {
        Contact contact = (Contact) model;
        // The pin and the other text columns read with s pass "" as a second argument, matching
        // the empty string the binders write in place of null.
        contact.setQtPin(cursor.s("qt_pin", ""));
        contact.setContactName(cursor.s("name", ""));
        contact.inwardId = cursor.m("inward_id");
        contact.outwardId = cursor.m("outward_id");
        contact.commonID = cursor.m("peer_common_id");
        int columnIndex = cursor.getColumnIndex("peer_common_key");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            contact.commonKey = cursor.getBlob(columnIndex);
        } else {
            // Fallback for a missing or null `peer_common_key`; the same blob converter supplies
            // the fallback for the other four byte-array columns below.
            contact.commonKey = this.typeConverterBlobConverter.c(null);
        }
        int columnIndex2 = cursor.getColumnIndex("peer_common_verifier");
        if (columnIndex2 != -1 && !cursor.isNull(columnIndex2)) {
            contact.commonVerifier = cursor.getBlob(columnIndex2);
        } else {
            contact.commonVerifier = this.typeConverterBlobConverter.c(null);
        }
        int columnIndex3 = cursor.getColumnIndex("amigo_sigining_seed");
        if (columnIndex3 != -1 && !cursor.isNull(columnIndex3)) {
            contact.amigoSigningSeed = cursor.getBlob(columnIndex3);
        } else {
            contact.amigoSigningSeed = this.typeConverterBlobConverter.c(null);
        }
        int columnIndex4 = cursor.getColumnIndex("peer_amigo_token");
        if (columnIndex4 != -1 && !cursor.isNull(columnIndex4)) {
            contact.peerAmigoToken = cursor.getBlob(columnIndex4);
        } else {
            contact.peerAmigoToken = this.typeConverterBlobConverter.c(null);
        }
        int columnIndex5 = cursor.getColumnIndex("peer_amigo_verifier");
        if (columnIndex5 != -1 && !cursor.isNull(columnIndex5)) {
            contact.peerAmigoVerifier = cursor.getBlob(columnIndex5);
        } else {
            contact.peerAmigoVerifier = this.typeConverterBlobConverter.c(null);
        }
        contact.uniqueFriendId = cursor.r("unique_friend_id");
        contact.privateChannel = cursor.r("private_channel");
        contact.publicChannel = cursor.r("public_channel");
        contact.status = cursor.f("status");
        contact.lastSeen = cursor.m("last_seen");
        int columnIndex6 = cursor.getColumnIndex("amigo_request_auth_cert");
        if (columnIndex6 != -1 && !cursor.isNull(columnIndex6)) {
            // Stored certificate bytes are wrapped straight into a KeyValueBlock here; the
            // signature-certificate converter is used only for the null or absent fallback.
            contact.amigoRequestAuthCerf = new KeyValueBlock(cursor.getBlob(columnIndex6));
        } else {
            contact.amigoRequestAuthCerf = this.typeConverterSignatureCertificateConverter.c(null);
        }
        int columnIndex7 = cursor.getColumnIndex("current_peer_signature_cert");
        if (columnIndex7 != -1 && !cursor.isNull(columnIndex7)) {
            // The current certificate goes through updatePeerSignatureCert rather than a direct
            // field write, unlike the next certificate at 124. Whatever that method does also runs
            // on every load, including the null fallback case.
            contact.updatePeerSignatureCert(new KeyValueBlock(cursor.getBlob(columnIndex7)));
        } else {
            contact.updatePeerSignatureCert(this.typeConverterSignatureCertificateConverter.c(null));
        }
        int columnIndex8 = cursor.getColumnIndex("next_peer_signature_cert");
        // The test is the inverse of the others, but the outcome is the same: the converter
        // fallback when the column is absent or null, the stored bytes otherwise.
        if (columnIndex8 == -1 || cursor.isNull(columnIndex8)) {
            contact.nextPeerSignatureCert = this.typeConverterSignatureCertificateConverter.c(null);
        } else {
            contact.nextPeerSignatureCert = new KeyValueBlock(cursor.getBlob(columnIndex8));
        }
        int columnIndex9 = cursor.getColumnIndex("address_card");
        // When `address_card` is absent or null, nothing is assigned, so extendedAddressCard keeps
        // whatever value the Contact already held. This differs from every other blob column,
        // which gets a converter fallback.
        if (!(columnIndex9 == -1 || cursor.isNull(columnIndex9))) {
            KeyConverter keyConverter = this.typeConverterCorrectedAddressCardConverter;
            byte[] blob = cursor.getBlob(columnIndex9);
            if (keyConverter != null) {
                // The Kotlin Intrinsics checks throw if the cursor returned a null array despite
                // the isNull test above.
                Intrinsics.checkNotNullExpressionValue(blob, "data.blob");
                Intrinsics.checkNotNullParameter(blob, "packet");
                // The bytes are parsed into a fresh InfoBlock here rather than through a call on
                // the converter; the converter field is only tested for null first.
                InfoBlock correctedAddressCard = new InfoBlock(51);
                correctedAddressCard.parseRecords(blob, true);
                contact.setExtendedAddressCard(correctedAddressCard);
            } else {
                // Reached only when the address-card converter field is null; `throw null` raises
                // a NullPointerException.
                throw null;
            }
        }
        contact.canChatError = cursor.f("can_chat_error");
        contact.setPeerName(cursor.s("peer_name", ""));
        contact.setOrganizationName(cursor.s("org_name", ""));
        int columnIndex10 = cursor.getColumnIndex("is_pull_key_chain");
        // An absent or null `is_pull_key_chain` reads as false; the write side stores this flag as
        // 1 or 0 at position 23.
        if (columnIndex10 == -1 || cursor.isNull(columnIndex10)) {
            contact.isKeyChainPull = false;
        } else {
            contact.isKeyChainPull = cursor.d(columnIndex10);
        }
        // `retryCount` is read with a 0L second argument, while `keyChainRetryCount` on the next
        // line is read without one.
        contact.retryCount = cursor.n("retryCount", 0L);
        contact.keyChainRetryCount = cursor.m("keyChainRetryCount");
        contact.deliveryStatus = cursor.f("delivery_status");
        contact.setProfileImageUrl(cursor.s("profile_image_url", ""));
        contact.profileImageLastFetchTime = cursor.m("profile_image_last_fetch");
    }

    @Override
    public Object g() {
        return new Contact();
    }

    @Override
    public void h(g statement, Object model) {
        String qtPin = ((Contact) model).qtPin;
        if (qtPin != null) {
            statement.b(1, qtPin);
        } else {
            statement.b(1, "");
        }
    }

    @Override
    public void i(g statement, Object model, int start) {
        Contact contact = (Contact) model;
        String qtPin = contact.qtPin;
        if (qtPin != null) {
            statement.b(start + 1, qtPin);
        } else {
            statement.b(start + 1, "");
        }
        String contactName = contact.contactName;
        if (contactName != null) {
            statement.b(start + 2, contactName);
        } else {
            statement.b(start + 2, "");
        }
        statement.e(start + 3, contact.inwardId);
        statement.e(start + 4, contact.outwardId);
        statement.e(start + 5, contact.commonID);
        byte[] commonKey = contact.commonKey;
        // Declared before the other blob steps but used only for peerAmigoVerifier at 205 to 208.
        // It stays null when that field is null, so null reaches position start + 10.
        a blobValue = null;
        // Each byte-array field goes through the blob converter, and the `a` field of its result
        // is what is passed. A null field, or a null converter result, passes null.
        a commonKeyBlob = commonKey != null ? this.typeConverterBlobConverter.a(commonKey) : null;
        byte[] commonKeyBytes = commonKeyBlob != null ? commonKeyBlob.a : null;
        // The blob and channel positions call methods on type d, so a statement that is not a d
        // fails here with a ClassCastException before position 6 is filled.
        d sqlStatement = (d) statement;
        sqlStatement.i(start + 6, commonKeyBytes);
        byte[] commonVerifier = contact.commonVerifier;
        a blobValue2 = commonVerifier != null ? this.typeConverterBlobConverter.a(commonVerifier) : null;
        sqlStatement.i(start + 7, blobValue2 != null ? blobValue2.a : null);
        byte[] amigoSigningSeed = contact.amigoSigningSeed;
        a blobValue3 = amigoSigningSeed != null ? this.typeConverterBlobConverter.a(amigoSigningSeed) : null;
        sqlStatement.i(start + 8, blobValue3 != null ? blobValue3.a : null);
        byte[] peerAmigoToken = contact.peerAmigoToken;
        a blobValue4 = peerAmigoToken != null ? this.typeConverterBlobConverter.a(peerAmigoToken) : null;
        sqlStatement.i(start + 9, blobValue4 != null ? blobValue4.a : null);
        byte[] peerAmigoVerifier = contact.peerAmigoVerifier;
        if (peerAmigoVerifier != null) {
            blobValue = this.typeConverterBlobConverter.a(peerAmigoVerifier);
        }
        sqlStatement.i(start + 10, blobValue != null ? blobValue.a : null);
        // These three text columns are passed as they are, with no empty-string substitution, so a
        // null field can reach the statement.
        sqlStatement.k(start + 11, contact.uniqueFriendId);
        sqlStatement.k(start + 12, contact.privateChannel);
        sqlStatement.k(start + 13, contact.publicChannel);
        statement.e(start + 14, contact.status);
        statement.e(start + 15, contact.lastSeen);
        KeyValueBlock amigoRequestAuthCert = contact.amigoRequestAuthCerf;
        a blobValue5 = amigoRequestAuthCert != null ? this.typeConverterSignatureCertificateConverter.a(amigoRequestAuthCert) : null;
        sqlStatement.i(start + 16, blobValue5 != null ? blobValue5.a : null);
        // The current certificate is required: a null value makes the Kotlin check throw, leaving
        // positions start + 17 to start + 28 unfilled. Every other certificate field may be null.
        Intrinsics.checkNotNull(contact.currentPeerSignatureCert);
        SessionPayloadConverter signatureCertificateConverter = this.typeConverterSignatureCertificateConverter;
        KeyValueBlock currentPeerSignatureCert = contact.currentPeerSignatureCert;
        Intrinsics.checkNotNull(currentPeerSignatureCert);
        a currentCertBlob = signatureCertificateConverter.a(currentPeerSignatureCert);
        sqlStatement.i(start + 17, currentCertBlob != null ? currentCertBlob.a : null);
        KeyValueBlock nextPeerSignatureCert = contact.nextPeerSignatureCert;
        a blobValue6 = nextPeerSignatureCert != null ? this.typeConverterSignatureCertificateConverter.a(nextPeerSignatureCert) : null;
        sqlStatement.i(start + 18, blobValue6 != null ? blobValue6.a : null);
        InfoBlock correctedAddressCard = contact.extendedAddressCard;
        // The address card uses the KeyConverter field, the only use of that converter on the
        // write side.
        a blobValue7 = correctedAddressCard != null ? this.typeConverterCorrectedAddressCardConverter.a(correctedAddressCard) : null;
        sqlStatement.i(start + 19, blobValue7 != null ? blobValue7.a : null);
        statement.e(start + 20, contact.canChatError);
        String peerName = contact.peerName;
        if (peerName != null) {
            statement.b(start + 21, peerName);
        } else {
            statement.b(start + 21, "");
        }
        String organizationName = contact.organizationName;
        if (organizationName != null) {
            statement.b(start + 22, organizationName);
        } else {
            statement.b(start + 22, "");
        }
        // The boolean is stored as 1 or 0, which f() reads back at 143 to 147.
        statement.e(start + 23, contact.isKeyChainPull ? 1L : 0L);
        statement.e(start + 24, contact.retryCount);
        statement.e(start + 25, contact.keyChainRetryCount);
        statement.e(start + 26, contact.deliveryStatus);
        String profileImageUrl = contact.profileImageUrl;
        if (profileImageUrl != null) {
            statement.b(start + 27, profileImageUrl);
        } else {
            statement.b(start + 27, "");
        }
        statement.e(start + 28, contact.profileImageLastFetchTime);
    }

    @Override
    public void k(g statement, Object model) {
        Contact contact = (Contact) model;
        String qtPin = contact.qtPin;
        if (qtPin != null) {
            statement.b(1, qtPin);
        } else {
            statement.b(1, "");
        }
        String contactName = contact.contactName;
        if (contactName != null) {
            statement.b(2, contactName);
        } else {
            statement.b(2, "");
        }
        statement.e(3, contact.inwardId);
        statement.e(4, contact.outwardId);
        statement.e(5, contact.commonID);
        byte[] commonKey = contact.commonKey;
        a blobValue = null;
        a commonKeyBlob = commonKey != null ? this.typeConverterBlobConverter.a(commonKey) : null;
        byte[] commonKeyBytes = commonKeyBlob != null ? commonKeyBlob.a : null;
        // Same cast as in i(); the blob and channel positions need a d.
        d sqlStatement = (d) statement;
        sqlStatement.i(6, commonKeyBytes);
        byte[] commonVerifier = contact.commonVerifier;
        a blobValue2 = commonVerifier != null ? this.typeConverterBlobConverter.a(commonVerifier) : null;
        sqlStatement.i(7, blobValue2 != null ? blobValue2.a : null);
        byte[] amigoSigningSeed = contact.amigoSigningSeed;
        a blobValue3 = amigoSigningSeed != null ? this.typeConverterBlobConverter.a(amigoSigningSeed) : null;
        sqlStatement.i(8, blobValue3 != null ? blobValue3.a : null);
        byte[] peerAmigoToken = contact.peerAmigoToken;
        a blobValue4 = peerAmigoToken != null ? this.typeConverterBlobConverter.a(peerAmigoToken) : null;
        sqlStatement.i(9, blobValue4 != null ? blobValue4.a : null);
        byte[] peerAmigoVerifier = contact.peerAmigoVerifier;
        if (peerAmigoVerifier != null) {
            blobValue = this.typeConverterBlobConverter.a(peerAmigoVerifier);
        }
        sqlStatement.i(10, blobValue != null ? blobValue.a : null);
        sqlStatement.k(11, contact.uniqueFriendId);
        sqlStatement.k(12, contact.privateChannel);
        sqlStatement.k(13, contact.publicChannel);
        statement.e(14, contact.status);
        statement.e(15, contact.lastSeen);
        KeyValueBlock amigoRequestAuthCert = contact.amigoRequestAuthCerf;
        a blobValue5 = amigoRequestAuthCert != null ? this.typeConverterSignatureCertificateConverter.a(amigoRequestAuthCert) : null;
        sqlStatement.i(16, blobValue5 != null ? blobValue5.a : null);
        // As on insert, a null current certificate throws here, so an update fails part-way rather
        // than storing a null in that column.
        Intrinsics.checkNotNull(contact.currentPeerSignatureCert);
        SessionPayloadConverter signatureCertificateConverter = this.typeConverterSignatureCertificateConverter;
        KeyValueBlock currentPeerSignatureCert = contact.currentPeerSignatureCert;
        Intrinsics.checkNotNull(currentPeerSignatureCert);
        a currentCertBlob = signatureCertificateConverter.a(currentPeerSignatureCert);
        sqlStatement.i(17, currentCertBlob != null ? currentCertBlob.a : null);
        KeyValueBlock nextPeerSignatureCert = contact.nextPeerSignatureCert;
        a blobValue6 = nextPeerSignatureCert != null ? this.typeConverterSignatureCertificateConverter.a(nextPeerSignatureCert) : null;
        sqlStatement.i(18, blobValue6 != null ? blobValue6.a : null);
        InfoBlock correctedAddressCard = contact.extendedAddressCard;
        a blobValue7 = correctedAddressCard != null ? this.typeConverterCorrectedAddressCardConverter.a(correctedAddressCard) : null;
        sqlStatement.i(19, blobValue7 != null ? blobValue7.a : null);
        statement.e(20, contact.canChatError);
        String peerName = contact.peerName;
        if (peerName != null) {
            statement.b(21, peerName);
        } else {
            statement.b(21, "");
        }
        String organizationName = contact.organizationName;
        if (organizationName != null) {
            statement.b(22, organizationName);
        } else {
            statement.b(22, "");
        }
        statement.e(23, contact.isKeyChainPull ? 1L : 0L);
        statement.e(24, contact.retryCount);
        statement.e(25, contact.keyChainRetryCount);
        statement.e(26, contact.deliveryStatus);
        String profileImageUrl = contact.profileImageUrl;
        if (profileImageUrl != null) {
            statement.b(27, profileImageUrl);
        } else {
            statement.b(27, "");
        }
        statement.e(28, contact.profileImageLastFetchTime);
        // Primary key for the WHERE clause of the update statement
        String whereQtPin = contact.qtPin;
        if (whereQtPin != null) {
            statement.b(29, whereQtPin);
        } else {
            statement.b(29, "");
        }
    }

    @Override
    public final String p() {
        // Column order here defines the meaning of positions 1 to 28 in i(); `qt_pin` first is why
        // the pin is always at start + 1.
        return "INSERT INTO `contacts`(`qt_pin`,`name`,`inward_id`,`outward_id`,`peer_common_id`,`peer_common_key`,`peer_common_verifier`,`amigo_sigining_seed`,`peer_amigo_token`,`peer_amigo_verifier`,`unique_friend_id`,`private_channel`,`public_channel`,`status`,`last_seen`,`amigo_request_auth_cert`,`current_peer_signature_cert`,`next_peer_signature_cert`,`address_card`,`can_chat_error`,`peer_name`,`org_name`,`is_pull_key_chain`,`retryCount`,`keyChainRetryCount`,`delivery_status`,`profile_image_url`,`profile_image_last_fetch`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String q() {
        // `IF NOT EXISTS` makes repeated creation harmless. `qt_pin` is the sole primary key,
        // which is why a(), d(), h() and the UPDATE WHERE all use only that column.
        return "CREATE TABLE IF NOT EXISTS `contacts`(`qt_pin` TEXT, `name` TEXT, `inward_id` INTEGER, `outward_id` INTEGER, `peer_common_id` INTEGER, `peer_common_key` BLOB, `peer_common_verifier` BLOB, `amigo_sigining_seed` BLOB, `peer_amigo_token` BLOB, `peer_amigo_verifier` BLOB, `unique_friend_id` TEXT, `private_channel` TEXT, `public_channel` TEXT, `status` INTEGER, `last_seen` INTEGER, `amigo_request_auth_cert` BLOB, `current_peer_signature_cert` BLOB, `next_peer_signature_cert` BLOB, `address_card` BLOB, `can_chat_error` INTEGER, `peer_name` TEXT, `org_name` TEXT, `is_pull_key_chain` INTEGER, `retryCount` INTEGER, `keyChainRetryCount` INTEGER, `delivery_status` INTEGER, `profile_image_url` TEXT, `profile_image_last_fetch` INTEGER, PRIMARY KEY(`qt_pin`))";
    }

    @Override
    public final String r() {
        // One placeholder, filled by h() at position 1.
        return "DELETE FROM `contacts` WHERE `qt_pin`=?";
    }

    @Override
    public final String v() {
        // The name is returned with backticks already in place, so callers can splice it into SQL
        // as it is.
        return "`contacts`";
    }

    @Override
    public final String x() {
        // 28 SET placeholders plus one WHERE placeholder, 29 in all, which is why k() fills
        // position 29 with the pin.
        return "UPDATE `contacts` SET `qt_pin`=?,`name`=?,`inward_id`=?,`outward_id`=?,`peer_common_id`=?,`peer_common_key`=?,`peer_common_verifier`=?,`amigo_sigining_seed`=?,`peer_amigo_token`=?,`peer_amigo_verifier`=?,`unique_friend_id`=?,`private_channel`=?,`public_channel`=?,`status`=?,`last_seen`=?,`amigo_request_auth_cert`=?,`current_peer_signature_cert`=?,`next_peer_signature_cert`=?,`address_card`=?,`can_chat_error`=?,`peer_name`=?,`org_name`=?,`is_pull_key_chain`=?,`retryCount`=?,`keyChainRetryCount`=?,`delivery_status`=?,`profile_image_url`=?,`profile_image_last_fetch`=? WHERE `qt_pin`=?";
    }

    /**
     * Converted columns pass true and a lookup that casts FlowManager.h(cls) to Contact_Table and
     * returns one of its converter fields. This ties each descriptor to the same converter
     * instance the bind and read code use. Any other class there would fail the cast.
     */
    public static final c<a, byte[]> peer_common_key = new c<>(Contact.class, "peer_common_key", true, new c.a() {
        @Override
        public h_2 a(Class<?> cls) {
            return ((Contact_Table) FlowManager.h(cls)).typeConverterBlobConverter;
        }
    });
    public static final c<a, byte[]> peer_common_verifier = new c<>(Contact.class, "peer_common_verifier", true, new c.a() {
        @Override
        public h_2 a(Class<?> cls) {
            return ((Contact_Table) FlowManager.h(cls)).typeConverterBlobConverter;
        }
    });
    public static final c<a, byte[]> amigo_sigining_seed = new c<>(Contact.class, "amigo_sigining_seed", true, new c.a() {
        @Override
        public h_2 a(Class<?> cls) {
            return ((Contact_Table) FlowManager.h(cls)).typeConverterBlobConverter;
        }
    });
    public static final c<a, byte[]> peer_amigo_token = new c<>(Contact.class, "peer_amigo_token", true, new c.a() {
        @Override
        public h_2 a(Class<?> cls) {
            return ((Contact_Table) FlowManager.h(cls)).typeConverterBlobConverter;
        }
    });
    public static final c<a, byte[]> peer_amigo_verifier = new c<>(Contact.class, "peer_amigo_verifier", true, new c.a() {
        @Override
        public h_2 a(Class<?> cls) {
            return ((Contact_Table) FlowManager.h(cls)).typeConverterBlobConverter;
        }
    });
    /**
     * Plain columns carry only the Contact class and the column name, with no converter lookup.
     */
    public static final b<String> unique_friend_id = new b(Contact.class, "unique_friend_id");
    public static final b<String> private_channel = new b(Contact.class, "private_channel");
    public static final b<String> public_channel = new b(Contact.class, "public_channel");
    public static final b<Integer> status = new b(Contact.class, "status");
    public static final b<Long> last_seen = new b(Contact.class, "last_seen");
    /**
     * The three certificate columns resolve to the SessionPayloadConverter field, the same
     * converter the binders use for positions 16 to 18.
     */
    public static final c<a, KeyValueBlock> amigo_request_auth_cert = new c<>(Contact.class, "amigo_request_auth_cert", true, new c.a() {
        @Override
        public h_2 a(Class<?> cls) {
            return ((Contact_Table) FlowManager.h(cls)).typeConverterSignatureCertificateConverter;
        }
    });
    public static final c<a, KeyValueBlock> current_peer_signature_cert = new c<>(Contact.class, "current_peer_signature_cert", true, new c.a() {
        @Override
        public h_2 a(Class<?> cls) {
            return ((Contact_Table) FlowManager.h(cls)).typeConverterSignatureCertificateConverter;
        }
    });
    public static final c<a, KeyValueBlock> next_peer_signature_cert = new c<>(Contact.class, "next_peer_signature_cert", true, new c.a() {
        @Override
        public h_2 a(Class<?> cls) {
            return ((Contact_Table) FlowManager.h(cls)).typeConverterSignatureCertificateConverter;
        }
    });
    /**
     * The address-card descriptor resolves to the KeyConverter field, the one i() and k() use at
     * position 19.
     */
    public static final c<a, InfoBlock> address_card = new c<>(Contact.class, "address_card", true, new c.a() {
        @Override
        public h_2 a(Class<?> cls) {
            return ((Contact_Table) FlowManager.h(cls)).typeConverterCorrectedAddressCardConverter;
        }
    });
    public static final b<Integer> can_chat_error = new b(Contact.class, "can_chat_error");
    public static final b<String> peer_name = new b(Contact.class, "peer_name");
    public static final b<String> org_name = new b(Contact.class, "org_name");
    public static final b<Boolean> is_pull_key_chain = new b(Contact.class, "is_pull_key_chain");
    public static final b<Long> retryCount = new b(Contact.class, "retryCount");
    public static final b<Long> keyChainRetryCount = new b(Contact.class, "keyChainRetryCount");
    public static final b<Integer> delivery_status = new b(Contact.class, "delivery_status");
    public static final b<String> profile_image_url = new b(Contact.class, "profile_image_url");
    public static final b<Long> profile_image_last_fetch = new b(Contact.class, "profile_image_last_fetch");
    /**
     * The entries follow the INSERT column order exactly. They are declared last because static
     * fields initialise in text order; moving this array above any descriptor would store null for
     * it.
     */
    public static final e.l.a.a.f.f.a0.a[] ALL_COLUMN_PROPERTIES = {qt_pin, name, inward_id, outward_id, peer_common_id, peer_common_key, peer_common_verifier, amigo_sigining_seed, peer_amigo_token, peer_amigo_verifier, unique_friend_id, private_channel, public_channel, status, last_seen, amigo_request_auth_cert, current_peer_signature_cert, next_peer_signature_cert, address_card, can_chat_error, peer_name, org_name, is_pull_key_chain, retryCount, keyChainRetryCount, delivery_status, profile_image_url, profile_image_last_fetch};
}
