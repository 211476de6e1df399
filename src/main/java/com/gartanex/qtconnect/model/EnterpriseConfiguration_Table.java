/*
 * Maps EnterpriseConfiguration objects to the SQLite table enterprise_configurations. It holds
 * column descriptors and SQL strings, binds model fields into statement slots, and reads cursor
 * columns back into a model. The id is a plain INTEGER primary key without AUTOINCREMENT, so the
 * insert carries the id and i binds it too. Boolean flags are stored as 1 or 0 in INTEGER columns,
 * and an absent or NULL flag column reads back as false. g supplies a model built with fixed
 * constructor arguments.
 */
package com.gartanex.qtconnect.model;

import app.eventbus.AppConfig;

import e.l.a.a.b.c;
import e.l.a.a.f.f.a0.a;
import e.l.a.a.f.f.a0.b;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.q_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.y;
import e.l.a.a.h.e_2;
import e.l.a.a.h.j.g;
import e.l.a.a.h.j.h_2;
import e.l.a.a.h.j.i;

import k.a0.a0;

public final class EnterpriseConfiguration_Table extends e_2 {

    public static final b<Integer> id = new b<>((Class<?>) EnterpriseConfiguration.class, "id");

    /**
     * Column names differ from field names: i, k and f map maximum_characters_per_message to
     * maxCharInMessage, maximum_file_size to maxFileSize, and maximum_group_members to
     * maxGroupSize.
     */
    public static final b<Integer> maximum_characters_per_message = new b<>((Class<?>) EnterpriseConfiguration.class, "maximum_characters_per_message");

    public static final b<Integer> maximum_file_size = new b<>((Class<?>) EnterpriseConfiguration.class, "maximum_file_size");

    public static final b<Integer> maximum_group_members = new b<>((Class<?>) EnterpriseConfiguration.class, "maximum_group_members");

    /**
     * The flag columns map to fields as follows: store_one_to_one_files_on_server to
     * isAllowPrivateFileOnServer, allow_copy_text_to_clipboard to isAllowCopyToClipBoard,
     * allow_sharing_files_to_external_applications to isExternalShareAllow, enable_lan_messaging
     * to isLanMessagingE, and allow_profile_picture to isProfilePictureAllow.
     */
    public static final b<Boolean> store_one_to_one_files_on_server = new b<>((Class<?>) EnterpriseConfiguration.class, "store_one_to_one_files_on_server");

    /**
     * Maps to incorrectPinAttempt, the one integer column placed among the flags.
     */
    public static final b<Integer> maximum_incorrect_pin_attempts = new b<>((Class<?>) EnterpriseConfiguration.class, "maximum_incorrect_pin_attempts");

    public static final b<Boolean> allow_copy_text_to_clipboard = new b<>((Class<?>) EnterpriseConfiguration.class, "allow_copy_text_to_clipboard");

    public static final b<Boolean> allow_sharing_files_to_external_applications = new b<>((Class<?>) EnterpriseConfiguration.class, "allow_sharing_files_to_external_applications");

    public static final b<Boolean> enable_lan_messaging = new b<>((Class<?>) EnterpriseConfiguration.class, "enable_lan_messaging");

    public static final b<Boolean> allow_profile_picture = new b<>((Class<?>) EnterpriseConfiguration.class, "allow_profile_picture");

    /**
     * Ten entries in table column order; the SQL strings and the slot numbers in i and k depend on
     * that order.
     */
    public static final a[] ALL_COLUMN_PROPERTIES = {
            id, maximum_characters_per_message, maximum_file_size, maximum_group_members,
            store_one_to_one_files_on_server, maximum_incorrect_pin_attempts, allow_copy_text_to_clipboard,
            allow_sharing_files_to_external_applications, enable_lan_messaging, allow_profile_picture
    };

    public EnterpriseConfiguration_Table(c holder) {
        super(holder);
    }

    @Override
    public final Class<EnterpriseConfiguration> c() {
        return EnterpriseConfiguration.class;
    }

    @Override
    public final String v() {
        return "`enterprise_configurations`";
    }

    @Override
    public final String x() {
        // Eleven placeholders: ten SET values in column order, then the id again for WHERE, which
        // k fills as slot 11.
        return "UPDATE `enterprise_configurations` SET `id`=?,`maximum_characters_per_message`=?,`maximum_file_size`=?,`maximum_group_members`=?,`store_one_to_one_files_on_server`=?,`maximum_incorrect_pin_attempts`=?,`allow_copy_text_to_clipboard`=?,`allow_sharing_files_to_external_applications`=?,`enable_lan_messaging`=?,`allow_profile_picture`=? WHERE `id`=?";
    }

    @Override
    public final String p() {
        // Ten placeholders with id first; i with start 0 fills slots 1 to 10.
        return "INSERT INTO `enterprise_configurations`(`id`,`maximum_characters_per_message`,`maximum_file_size`,`maximum_group_members`,`store_one_to_one_files_on_server`,`maximum_incorrect_pin_attempts`,`allow_copy_text_to_clipboard`,`allow_sharing_files_to_external_applications`,`enable_lan_messaging`,`allow_profile_picture`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String q() {
        // Without AUTOINCREMENT the model's id, 0 included, is stored as given, so a second insert
        // with an existing id violates the primary key.
        return "CREATE TABLE IF NOT EXISTS `enterprise_configurations`(`id` INTEGER, `maximum_characters_per_message` INTEGER, `maximum_file_size` INTEGER, `maximum_group_members` INTEGER, `store_one_to_one_files_on_server` INTEGER, `maximum_incorrect_pin_attempts` INTEGER, `allow_copy_text_to_clipboard` INTEGER, `allow_sharing_files_to_external_applications` INTEGER, `enable_lan_messaging` INTEGER, `allow_profile_picture` INTEGER, PRIMARY KEY(`id`))";
    }

    @Override
    public final String r() {
        // h binds the id as the only parameter.
        return "DELETE FROM `enterprise_configurations` WHERE `id`=?";
    }

    @Override
    public void i(g sqLiteStatement, Object object, int start) {
        EnterpriseConfiguration model = (EnterpriseConfiguration) object;
        // The id takes slot start+1 here, so this one method covers all ten INSERT columns.
        sqLiteStatement.e(1 + start, model.id);
        sqLiteStatement.e(2 + start, model.maxCharInMessage);
        sqLiteStatement.e(3 + start, model.maxFileSize);
        sqLiteStatement.e(4 + start, model.maxGroupSize);
        // Each flag becomes 1L for true and 0L for false; for example, isLanMessagingE true with
        // start 0 puts 1 in slot 10 for enable_lan_messaging.
        sqLiteStatement.e(5 + start, (model.isAllowPrivateFileOnServer ? 1L : 0L));
        sqLiteStatement.e(6 + start, model.incorrectPinAttempt);
        sqLiteStatement.e(7 + start, (model.isAllowCopyToClipBoard ? 1L : 0L));
        sqLiteStatement.e(8 + start, (model.isExternalShareAllow ? 1L : 0L));
        sqLiteStatement.e(9 + start, (model.isLanMessagingE ? 1L : 0L));
        sqLiteStatement.e(10 + start, (model.isProfilePictureAllow ? 1L : 0L));
    }

    @Override
    public void k(g sqLiteStatement, Object object) {
        EnterpriseConfiguration model = (EnterpriseConfiguration) object;
        // The same values i binds with start 0, in slots 1 to 10 in SET order.
        sqLiteStatement.e(1, model.id);
        sqLiteStatement.e(2, model.maxCharInMessage);
        sqLiteStatement.e(3, model.maxFileSize);
        sqLiteStatement.e(4, model.maxGroupSize);
        sqLiteStatement.e(5, (model.isAllowPrivateFileOnServer ? 1L : 0L));
        sqLiteStatement.e(6, model.incorrectPinAttempt);
        sqLiteStatement.e(7, (model.isAllowCopyToClipBoard ? 1L : 0L));
        sqLiteStatement.e(8, (model.isExternalShareAllow ? 1L : 0L));
        sqLiteStatement.e(9, (model.isLanMessagingE ? 1L : 0L));
        sqLiteStatement.e(10, (model.isProfilePictureAllow ? 1L : 0L));
        // The id again, for the WHERE clause.
        sqLiteStatement.e(11, model.id);
    }

    @Override
    public void h(g sqLiteStatement, Object object) {
        sqLiteStatement.e(1, ((EnterpriseConfiguration) object).id);
    }

    @Override
    public void f(i cursor, Object object) {
        EnterpriseConfiguration model = (EnterpriseConfiguration) object;
        // The integer columns are read by name, with no absent or NULL check here, unlike the
        // flags below.
        model.id = cursor.f("id");
        model.maxCharInMessage = cursor.f("maximum_characters_per_message");
        model.maxFileSize = cursor.f("maximum_file_size");
        model.maxGroupSize = cursor.f("maximum_group_members");
        // A flag column that is absent (index -1) or NULL sets the field to false, replacing
        // whatever the model held; otherwise the value comes from cursor.d at that index.
        int columnIndex4 = cursor.getColumnIndex("store_one_to_one_files_on_server");
        if (columnIndex4 == -1 || cursor.isNull(columnIndex4)) {
            model.isAllowPrivateFileOnServer = false;
        } else {
            model.isAllowPrivateFileOnServer = cursor.d(columnIndex4);
        }

        model.incorrectPinAttempt = cursor.f("maximum_incorrect_pin_attempts");
        int columnIndex7 = cursor.getColumnIndex("allow_copy_text_to_clipboard");
        if (columnIndex7 == -1 || cursor.isNull(columnIndex7)) {
            model.isAllowCopyToClipBoard = false;
        } else {
            model.isAllowCopyToClipBoard = cursor.d(columnIndex7);
        }
        int columnIndex8 = cursor.getColumnIndex("allow_sharing_files_to_external_applications");
        if (columnIndex8 == -1 || cursor.isNull(columnIndex8)) {
            model.isExternalShareAllow = false;
        } else {
            model.isExternalShareAllow = cursor.d(columnIndex8);
        }
        int columnIndex9 = cursor.getColumnIndex("enable_lan_messaging");
        if (columnIndex9 == -1 || cursor.isNull(columnIndex9)) {
            model.isLanMessagingE = false;
        } else {
            model.isLanMessagingE = cursor.d(columnIndex9);
        }

        int columnIndex10 = cursor.getColumnIndex("allow_profile_picture");
        if (columnIndex10 == -1 || cursor.isNull(columnIndex10)) {
            model.isProfilePictureAllow = false;
        } else {
            model.isProfilePictureAllow = cursor.d(columnIndex10);
        }
    }

    @Override
    public Object g() {
        // The new model gets fixed constructor arguments, one of them AppConfig.maxRetries; f
        // assigns all ten column fields, so a model passed through f keeps none of these values in
        // those fields.
        return new EnterpriseConfiguration(1, 20000, 524288, 512, false
                , AppConfig.maxRetries, false, true, true, false);
    }

    /**
     * The clause is built from the id column with model.id only.
     */
    public final q_2 d(EnterpriseConfiguration model) {
        q_2 clause = new q_2();
        clause.E("AND", id.c(model.id));
        return clause;
    }

    @Override
    public q_2 d(Object object) {
        return d((EnterpriseConfiguration) object);
    }

    @Override
    public boolean a(Object object, h_2 queryExecutor) {
        EnterpriseConfiguration model = (EnterpriseConfiguration) object;
        // There is no id > 0 check here, so the query runs for every model, id 0 included.
        return new y(new k_2<>(a0.Y4(), EnterpriseConfiguration.class), new s_2[]{d(model)}).c(queryExecutor);
    }
}
