/*
 * Maps GroupDetails objects to rows of the `group_details` SQLite table. It holds the column
 * descriptors, the CREATE, INSERT, UPDATE and DELETE SQL, and the code that copies model fields
 * into statement slots and reads them back from a cursor. The 19 columns are keyed on
 * group_identity_key and bound in one fixed order that must match the column lists in the SQL
 * strings. The insert binder shifts every slot by a start index, the update binder appends the key
 * as a twentieth value for the WHERE clause, and the delete binder binds only the key. The nine
 * byte-array columns go through the instance's typeConverterBlobConverter in both directions, and
 * the static blob descriptors reach that instance by casting what FlowManager.g returns for the
 * table class.
 */
package com.gartanex.qtconnect.model.group;

import com.raizlabs.android.dbflow.config.FlowManager;

import d.a.a.h.d_2;
import d.l.a.a.c.h;
import d.l.a.a.d.a;
import d.l.a.a.f.f.a0.b;
import d.l.a.a.f.f.a0.c;
import d.l.a.a.f.f.k_2;
import d.l.a.a.f.f.q_2;
import d.l.a.a.f.f.s_2;
import d.l.a.a.f.f.t_2;
import d.l.a.a.h.e;
import d.l.a.a.h.j.g;
import d.l.a.a.h.j.i;

import l.z.y_2;

/**
 * Column order is fixed in several places that must agree: ALL_COLUMN_PROPERTIES, the SQL strings
 * returned by o, p and w, and the numbered slots bound in i and k. Adding, removing or moving a
 * column means changing all of them together, or values land in the wrong columns.
 */
public final class GroupDetails_Table extends e {
   /**
    * Each descriptor is built from GroupDetails.class and the exact column name used in the SQL
    * strings. Text and number columns use b, and the blob columns use c with a converter getter.
    */
   public static final b<String> group_identity_key;
   public static final b<String> group_identity_key_hex;
   public static final b<Integer> group_meta_data_version;
   public static final c<a, byte[]> group_otp_secret;
   public static final c<a, byte[]> group_permanent_secret;
   public static final c<a, byte[]> group_identity_secret;
   public static final b<String> group_name;
   public static final b<String> group_description;
   public static final b<Integer> member_count;
   public static final b<Long> group_create_time;
   public static final b<String> group_mqtt_topic;
   public static final c<a, byte[]> group_meta_data_key;
   public static final c<a, byte[]> own_membership_private_key;
   public static final c<a, byte[]> own_member_signing_key;
   public static final b<Integer> group_version;
   public static final b<Integer> group_status;
   public static final c<a, byte[]> signing_admin_public_key;
   public static final c<a, byte[]> signing_admin_private_key;
   public static final c<a, byte[]> meta_data_signing_key;
   public static final d.l.a.a.f.f.a0.a[] ALL_COLUMN_PROPERTIES;
   /**
    * Created once per instance in the constructor and used for every blob column, both when
    * binding in i and k and when loading in f. The static blob descriptors find it through the
    * table instance, not through a captured reference.
    */
   public final d_2 typeConverterBlobConverter;

   static {
      // Descriptors are created in schema order. The local variables are reused across String,
      // Integer and Long columns, so each column's generic type comes only from its field
      // declaration above.
      b property = new b(GroupDetails.class, "group_identity_key");
      group_identity_key = property;
      property = new b(GroupDetails.class, "group_identity_key_hex");
      group_identity_key_hex = property;
      b intProperty = new b(GroupDetails.class, "group_meta_data_version");
      group_meta_data_version = intProperty;
      // Blob columns look up the converter of the registered adapter instance.
      c.a converterGetter = new c.a() {
         // Looks the converter up on every call. The static block runs before any
         // GroupDetails_Table exists, so it cannot capture the instance field directly.
         public h a(Class<?> tableClass) {
            return ((GroupDetails_Table)FlowManager.g(tableClass)).typeConverterBlobConverter;
         }
      };
      // Each of the nine blob descriptors gets its own getter object with the same body, so all of
      // them end up using the same instance's converter.
      c blobProperty = new c(GroupDetails.class, "group_otp_secret", true, converterGetter);
      group_otp_secret = blobProperty;
      converterGetter = new c.a() {
         public h a(Class<?> tableClass) {
            return ((GroupDetails_Table)FlowManager.g(tableClass)).typeConverterBlobConverter;
         }
      };
      blobProperty = new c(GroupDetails.class, "group_permanent_secret", true, converterGetter);
      group_permanent_secret = blobProperty;
      converterGetter = new c.a() {
         public h a(Class<?> tableClass) {
            return ((GroupDetails_Table)FlowManager.g(tableClass)).typeConverterBlobConverter;
         }
      };
      blobProperty = new c(GroupDetails.class, "group_identity_secret", true, converterGetter);
      group_identity_secret = blobProperty;
      property = new b(GroupDetails.class, "group_name");
      group_name = property;
      property = new b(GroupDetails.class, "group_description");
      group_description = property;
      intProperty = new b(GroupDetails.class, "member_count");
      member_count = intProperty;
      // group_create_time is the only Long descriptor. It is bound with the same e call as the
      // integer columns and read back with the cursor's f accessor.
      b longProperty = new b(GroupDetails.class, "group_create_time");
      group_create_time = longProperty;
      property = new b(GroupDetails.class, "group_mqtt_topic");
      group_mqtt_topic = property;
      converterGetter = new c.a() {
         public h a(Class<?> tableClass) {
            return ((GroupDetails_Table)FlowManager.g(tableClass)).typeConverterBlobConverter;
         }
      };
      blobProperty = new c(GroupDetails.class, "group_meta_data_key", true, converterGetter);
      group_meta_data_key = blobProperty;
      converterGetter = new c.a() {
         public h a(Class<?> tableClass) {
            return ((GroupDetails_Table)FlowManager.g(tableClass)).typeConverterBlobConverter;
         }
      };
      blobProperty = new c(GroupDetails.class, "own_membership_private_key", true, converterGetter);
      own_membership_private_key = blobProperty;
      converterGetter = new c.a() {
         public h a(Class<?> tableClass) {
            return ((GroupDetails_Table)FlowManager.g(tableClass)).typeConverterBlobConverter;
         }
      };
      blobProperty = new c(GroupDetails.class, "own_member_signing_key", true, converterGetter);
      own_member_signing_key = blobProperty;
      intProperty = new b(GroupDetails.class, "group_version");
      group_version = intProperty;
      intProperty = new b(GroupDetails.class, "group_status");
      group_status = intProperty;
      converterGetter = new c.a() {
         public h a(Class<?> tableClass) {
            return ((GroupDetails_Table)FlowManager.g(tableClass)).typeConverterBlobConverter;
         }
      };
      blobProperty = new c(GroupDetails.class, "signing_admin_public_key", true, converterGetter);
      signing_admin_public_key = blobProperty;
      converterGetter = new c.a() {
         public h a(Class<?> tableClass) {
            return ((GroupDetails_Table)FlowManager.g(tableClass)).typeConverterBlobConverter;
         }
      };
      blobProperty = new c(GroupDetails.class, "signing_admin_private_key", true, converterGetter);
      signing_admin_private_key = blobProperty;
      converterGetter = new c.a() {
         public h a(Class<?> tableClass) {
            return ((GroupDetails_Table)FlowManager.g(tableClass)).typeConverterBlobConverter;
         }
      };
      blobProperty = new c(GroupDetails.class, "meta_data_signing_key", true, converterGetter);
      meta_data_signing_key = blobProperty;
      // Order matches the INSERT and UPDATE column lists position for position: group_identity_key
      // first, meta_data_signing_key nineteenth.
      d.l.a.a.f.f.a0.a[] allProperties = new d.l.a.a.f.f.a0.a[]{group_identity_key, group_identity_key_hex, group_meta_data_version, group_otp_secret, group_permanent_secret, group_identity_secret, group_name, group_description, member_count, group_create_time, group_mqtt_topic, group_meta_data_key, own_membership_private_key, own_member_signing_key, group_version, group_status, signing_admin_public_key, signing_admin_private_key, meta_data_signing_key};
      ALL_COLUMN_PROPERTIES = allProperties;
   }

   /**
    * Passes the database definition to the superclass and then creates the blob converter. Until
    * this has run, the static blob getters have no converter to return for this instance.
    */
   public GroupDetails_Table(d.l.a.a.b.c databaseDefinition) {
      super(databaseDefinition);
      this.typeConverterBlobConverter = new d_2();
   }

   /**
    * Builds a SELECT on GroupDetails filtered by group_identity_key equal to the model's key,
    * using the same condition that d builds. It returns the boolean that running the query against
    * wrapper yields. The model must already hold the key it is checked by.
    */
   public final boolean a(Object model, d.l.a.a.h.j.h wrapper) {
      GroupDetails details = (GroupDetails)model;
      t_2 select = y_2.S4();
      k_2 from = new k_2(select, GroupDetails.class);
      q_2 clause = new q_2();
      b keyProperty = group_identity_key;
      String identityKey = details.groupIdentityKey;
      clause.z("AND", keyProperty.d(identityKey));
      s_2[] clauses = new s_2[]{clause};
      boolean exists = (new d.l.a.a.f.f.y_2(from, clauses)).c(wrapper);
      return exists;
   }

   /**
    * Gives the model class that all descriptors, the query in a and the cast in every method are
    * tied to.
    */
   public final Class<GroupDetails> c() {
      return GroupDetails.class;
   }

   /**
    * Returns a new clause on every call, holding only the primary-key equality. Because p declares
    * group_identity_key as PRIMARY KEY, the condition can match at most one row.
    */
   public final q_2 d(Object model) {
      GroupDetails details = (GroupDetails)model;
      q_2 clause = new q_2();
      b keyProperty = group_identity_key;
      String identityKey = details.groupIdentityKey;
      clause.z("AND", keyProperty.d(identityKey));
      return clause;
   }

   /**
    * Fills an existing GroupDetails from the cursor's current row, looking each column up by name,
    * so the cursor's column order does not matter. Text and number columns use the wrapper's
    * accessors. Each blob column is first looked up by index, so that an absent column or an SQL
    * NULL is handled apart from real data.
    */
   public final void f(i cursor, Object model) {
      GroupDetails details = (GroupDetails)model;
      details.groupIdentityKey = cursor.i("group_identity_key");
      details.groupIdentityKeyHex = cursor.i("group_identity_key_hex");
      details.groupMetaDataVersion = cursor.d("group_meta_data_version");
      int index = cursor.getColumnIndex("group_otp_secret");
      // getColumnIndex returns -1 when the cursor lacks the column. For example, if a query
      // selected only group_identity_key, index is -1 here and groupOTPSecret is set from the
      // converter's c(null) instead of calling getBlob with an invalid index.
      if (index != -1 && !cursor.isNull(index)) {
         // Bytes read from the cursor are stored as-is; the converter is used only for the missing
         // or NULL case. All nine blob columns below follow this pattern.
         details.groupOTPSecret = cursor.getBlob(index);
      } else {
         details.groupOTPSecret = this.typeConverterBlobConverter.c(null);
      }

      index = cursor.getColumnIndex("group_permanent_secret");
      if (index != -1 && !cursor.isNull(index)) {
         details.groupPermanentSecret = cursor.getBlob(index);
      } else {
         details.groupPermanentSecret = this.typeConverterBlobConverter.c(null);
      }

      index = cursor.getColumnIndex("group_identity_secret");
      if (index != -1 && !cursor.isNull(index)) {
         details.groupIdentitySecret = cursor.getBlob(index);
      } else {
         details.groupIdentitySecret = this.typeConverterBlobConverter.c(null);
      }

      details.groupName = cursor.i("group_name");
      details.groupDescription = cursor.i("group_description");
      details.memberCount = cursor.d("member_count");
      details.groupCreationTime = cursor.f("group_create_time");
      details.groupMQTTTopic = cursor.i("group_mqtt_topic");
      index = cursor.getColumnIndex("group_meta_data_key");
      if (index != -1 && !cursor.isNull(index)) {
         details.groupMetaDataKey = cursor.getBlob(index);
      } else {
         details.groupMetaDataKey = this.typeConverterBlobConverter.c(null);
      }

      index = cursor.getColumnIndex("own_membership_private_key");
      if (index != -1 && !cursor.isNull(index)) {
         details.ownMembershipPrivateKey = cursor.getBlob(index);
      } else {
         details.ownMembershipPrivateKey = this.typeConverterBlobConverter.c(null);
      }

      index = cursor.getColumnIndex("own_member_signing_key");
      if (index != -1 && !cursor.isNull(index)) {
         details.ownSigningKey = cursor.getBlob(index);
      } else {
         details.ownSigningKey = this.typeConverterBlobConverter.c(null);
      }

      // group_version is read with e and an explicit 0. group_status and the other integer columns
      // are read with d.
      details.groupVersion = cursor.e("group_version", 0);
      details.groupStatus = cursor.d("group_status");
      index = cursor.getColumnIndex("signing_admin_public_key");
      if (index != -1 && !cursor.isNull(index)) {
         details.adminSigningPublicKey = cursor.getBlob(index);
      } else {
         details.adminSigningPublicKey = this.typeConverterBlobConverter.c(null);
      }

      index = cursor.getColumnIndex("signing_admin_private_key");
      if (index != -1 && !cursor.isNull(index)) {
         details.adminSigningPrivateKey = cursor.getBlob(index);
      } else {
         details.adminSigningPrivateKey = this.typeConverterBlobConverter.c(null);
      }

      index = cursor.getColumnIndex("meta_data_signing_key");
      if (index != -1 && !cursor.isNull(index)) {
         details.metaDataSigningKey = cursor.getBlob(index);
      } else {
         details.metaDataSigningKey = this.typeConverterBlobConverter.c(null);
      }
   }

   /**
    * Supplies an empty model for f to fill, so GroupDetails needs a no-argument constructor.
    */
   public final Object g() {
      return new GroupDetails();
   }

   /**
    * Binds only the key into slot 1. This lines up with the single placeholder in the DELETE
    * statement from q.
    */
   public final void h(g statement, Object model) {
      String identityKey = ((GroupDetails)model).groupIdentityKey;
      ((d.l.a.a.h.j.d_2)statement).k(1, identityKey);
   }

   /**
    * Binds all 19 columns into slots start+1 through start+19, in the INSERT column order of o.
    * start lets these values follow parameters already bound. For example, with start 0 the key
    * goes in slot 1, groupOTPSecret in slot 4 and metaDataSigningKey in slot 19.
    */
   public final void i(g statement, Object model, int start) {
      GroupDetails details = (GroupDetails)model;
      d.l.a.a.h.j.d_2 target = (d.l.a.a.h.j.d_2)statement;
      target.k(start + 1, details.groupIdentityKey);
      target.k(start + 2, details.groupIdentityKeyHex);
      target.e(start + 3, details.groupMetaDataVersion);
      byte[] value = details.groupOTPSecret;
      // lastConverted starts as null and is replaced only for the final blob, so that case needs
      // no else branches. converted is set on every path before each bind, so no value carries
      // over from one blob column to the next.
      byte[] lastConverted = null;
      byte[] converted;
      // A blob is bound as the a field of the converter's result. A null model field and a null
      // converter result both bind null.
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      target.i(start + 4, converted);
      value = details.groupPermanentSecret;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      target.i(start + 5, converted);
      value = details.groupIdentitySecret;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      target.i(start + 6, converted);
      target.k(start + 7, details.groupName);
      target.k(start + 8, details.groupDescription);
      target.e(start + 9, details.memberCount);
      // The long creation time goes into slot start+10 through the same e call used for integers.
      target.e(start + 10, details.groupCreationTime);
      target.k(start + 11, details.groupMQTTTopic);
      value = details.groupMetaDataKey;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      target.i(start + 12, converted);
      value = details.ownMembershipPrivateKey;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      target.i(start + 13, converted);
      value = details.ownSigningKey;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      target.i(start + 14, converted);
      target.e(start + 15, details.groupVersion);
      target.e(start + 16, details.groupStatus);
      value = details.adminSigningPublicKey;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      target.i(start + 17, converted);
      value = details.adminSigningPrivateKey;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      // The eighth blob column, adminSigningPrivateKey, uses the shared converted variable. The
      // ninth uses lastConverted.
      target.i(start + 18, converted);
      value = details.metaDataSigningKey;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            lastConverted = blob.a;
         }
      }

      target.i(start + 19, lastConverted);
   }

   /**
    * Binds the UPDATE statement from w. Slots 1 to 19 get the same values and conversions as i
    * with start 0, and slot 20 gets the key again for the WHERE clause.
    */
   public final void k(g statement, Object model) {
      GroupDetails details = (GroupDetails)model;
      d.l.a.a.h.j.d_2 target = (d.l.a.a.h.j.d_2)statement;
      target.k(1, details.groupIdentityKey);
      target.k(2, details.groupIdentityKeyHex);
      target.e(3, details.groupMetaDataVersion);
      byte[] value = details.groupOTPSecret;
      byte[] lastConverted = null;
      byte[] converted;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      target.i(4, converted);
      value = details.groupPermanentSecret;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      target.i(5, converted);
      value = details.groupIdentitySecret;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      target.i(6, converted);
      target.k(7, details.groupName);
      target.k(8, details.groupDescription);
      target.e(9, details.memberCount);
      target.e(10, details.groupCreationTime);
      target.k(11, details.groupMQTTTopic);
      value = details.groupMetaDataKey;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      target.i(12, converted);
      value = details.ownMembershipPrivateKey;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      target.i(13, converted);
      value = details.ownSigningKey;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      target.i(14, converted);
      target.e(15, details.groupVersion);
      target.e(16, details.groupStatus);
      value = details.adminSigningPublicKey;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      target.i(17, converted);
      value = details.adminSigningPrivateKey;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            converted = blob.a;
         } else {
            converted = null;
         }
      } else {
         converted = null;
      }

      target.i(18, converted);
      value = details.metaDataSigningKey;
      if (value != null) {
         a blob = this.typeConverterBlobConverter.a(value);
         if (blob != null) {
            lastConverted = blob.a;
         }
      }

      target.i(19, lastConverted);
      // The WHERE match uses the current groupIdentityKey, which is also written into slot 1. If
      // the key field is changed in memory before an update, the statement looks for a row with
      // the new key, not the row stored under the old one.
      target.k(20, details.groupIdentityKey);
   }

   public final String o() {
      // Nineteen placeholders, one per column, filled by i in exactly this order.
      return "INSERT INTO `group_details`(`group_identity_key`,`group_identity_key_hex`,`group_meta_data_version`,`group_otp_secret`,`group_permanent_secret`,`group_identity_secret`,`group_name`,`group_description`,`member_count`,`group_create_time`,`group_mqtt_topic`,`group_meta_data_key`,`own_membership_private_key`,`own_member_signing_key`,`group_version`,`group_status`,`signing_admin_public_key`,`signing_admin_private_key`,`meta_data_signing_key`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   }

   public final String p() {
      // IF NOT EXISTS leaves an existing table untouched, so this statement can run more than
      // once. group_identity_key is the primary key that a, d, h and k all match on. Both int and
      // long fields map to INTEGER columns, and every byte-array field maps to a BLOB column.
      return "CREATE TABLE IF NOT EXISTS `group_details`(`group_identity_key` TEXT, `group_identity_key_hex` TEXT, `group_meta_data_version` INTEGER, `group_otp_secret` BLOB, `group_permanent_secret` BLOB, `group_identity_secret` BLOB, `group_name` TEXT, `group_description` TEXT, `member_count` INTEGER, `group_create_time` INTEGER, `group_mqtt_topic` TEXT, `group_meta_data_key` BLOB, `own_membership_private_key` BLOB, `own_member_signing_key` BLOB, `group_version` INTEGER, `group_status` INTEGER, `signing_admin_public_key` BLOB, `signing_admin_private_key` BLOB, `meta_data_signing_key` BLOB, PRIMARY KEY(`group_identity_key`))";
   }

   public final String q() {
      // Its one placeholder is filled by h with groupIdentityKey.
      return "DELETE FROM `group_details` WHERE `group_identity_key`=?";
   }

   public final String u() {
      // Table name quoted with backticks, the same way as in the other SQL strings.
      return "`group_details`";
   }

   public final String w() {
      // Twenty placeholders: the 19 SET columns in INSERT order, then the key in WHERE. k fills
      // them in that order.
      return "UPDATE `group_details` SET `group_identity_key`=?,`group_identity_key_hex`=?,`group_meta_data_version`=?,`group_otp_secret`=?,`group_permanent_secret`=?,`group_identity_secret`=?,`group_name`=?,`group_description`=?,`member_count`=?,`group_create_time`=?,`group_mqtt_topic`=?,`group_meta_data_key`=?,`own_membership_private_key`=?,`own_member_signing_key`=?,`group_version`=?,`group_status`=?,`signing_admin_public_key`=?,`signing_admin_private_key`=?,`meta_data_signing_key`=? WHERE `group_identity_key`=?";
   }
}
