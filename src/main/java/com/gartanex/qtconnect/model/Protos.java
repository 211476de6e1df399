/*
 * Defines the protocol buffer lite messages for contacts, groups, participants, rich messages with
 * file attachments and per-recipient states, and the list, request and response wrappers that nest
 * them. Each nested class keeps public fields; a() sums the encoded size of non-default fields and
 * caches it in memoizedSerializedSize; f() writes those same fields in field-number order. m()
 * dispatches on an operation ordinal to merge, parse, create instances or builders, or lazily
 * build the parser. Every class shares one static DEFAULT_INSTANCE and one volatile PARSER among
 * all callers. Static string setters reject null, so the isEmpty() checks in a() and f() never
 * receive null from them.
 */
package com.gartanex.qtconnect.model;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtobufArrayList;

import java.io.IOException;

public final class Protos {

    /**
     * Marker interface that adds no members beyond MessageLiteOrBuilder. Both
     * GroupMessageRecipient and its Builder implement it, so code typed against it accepts either
     * one.
     */
    public interface GroupMessageRecipientOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * Per-recipient entry of a group message, using field numbers 2, 3, 4, 5 and 7. Numbers 1 and
     * 6 are not declared, so their tags fall into the default branch of the parse loop in m()
     * instead of being stored.
     */
    public static final class GroupMessageRecipient extends
            GeneratedMessageLite<
                    GroupMessageRecipient,
                    GroupMessageRecipient.Builder> implements
            GroupMessageRecipientOrBuilder {
        /**
         * Strings start empty rather than null because a(), f() and the merge call isEmpty() on
         * them with no null check. The two longs keep Java's default of 0, which a() and f() both
         * treat as nothing to encode.
         */
        public GroupMessageRecipient() {
            name_ = "";
            qtpin_ = "";
            profileUrl_ = "";
        }

        public static final int NAME_FIELD_NUMBER = 2;
        public String name_;

        /**
         * A static helper rather than an instance setter, so the target recipient is passed in
         * explicitly. It throws NullPointerException before assigning, so a null input leaves
         * name_ at its previous value.
         */
        public static void setName(GroupMessageRecipient recipient,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            recipient.name_ = value;
        }

        public static final int QTPIN_FIELD_NUMBER = 3;
        public String qtpin_;

        /**
         * Uses the same null rule as setName. This keeps qtpin_ non-null for the isEmpty() tests
         * that decide whether field 3 is sized and written.
         */
        public static void setQtpin(GroupMessageRecipient recipient,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            recipient.qtpin_ = value;
        }

        /**
         * A zero here cannot be told apart from an absent value: a() and f() skip it, and the
         * parse leaves it at 0. A recipient with timeRead_ 0 therefore round-trips exactly as if
         * field 4 had never been sent.
         */
        public static final int TIMEREAD_FIELD_NUMBER = 4;
        public long timeRead_;

        public static final int TIMEDELIVERED_FIELD_NUMBER = 5;
        /**
         * Same zero rule as timeRead_, applied under field number 5.
         */
        public long timeDelivered_;

        /**
         * No setter is declared for profileUrl_. It changes only by parsing tag 58, through the
         * merge in m(), or by writing the public field directly, and that last route skips the
         * null check the setters apply.
         */
        public static final int PROFILEURL_FIELD_NUMBER = 7;
        public String profileUrl_;

        /**
         * Returns the encoded size and computes it only once: memoizedSerializedSize holds -1
         * until the first call, and later calls return the cached sum without re-reading any
         * field. Each field contributes only when it is non-default. For example, a recipient with
         * just name_ and timeRead_ set adds the i(2, name_) and m(4, timeRead_) results and
         * nothing else.
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (!name_.isEmpty()) {
                size += CodedOutputStream
                        .i(2, name_);
            }
            if (!qtpin_.isEmpty()) {
                size += CodedOutputStream
                        .i(3, qtpin_);
            }
            if (timeRead_ != 0L) {
                size += CodedOutputStream
                        .m(4, timeRead_);
            }
            if (timeDelivered_ != 0L) {
                size += CodedOutputStream
                        .m(5, timeDelivered_);
            }
            if (!profileUrl_.isEmpty()) {
                size += CodedOutputStream
                        .i(7, profileUrl_);
            }
            // This is the cache point for the early return above. Fields assigned after this line
            // do not change the size reported by later calls.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Writes the same fields under the same conditions as a(), in ascending field order 2, 3,
         * 4, 5, 7. Every field counted in the size is written here, and every field skipped there
         * is skipped here too.
         */
        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (!name_.isEmpty()) {
                output.w(2, name_);
            }
            if (!qtpin_.isEmpty()) {
                output.w(3, qtpin_);
            }
            if (timeRead_ != 0L) {
                output.z(4, timeRead_);
            }
            if (timeDelivered_ != 0L) {
                output.z(5, timeDelivered_);
            }
            if (!profileUrl_.isEmpty()) {
                output.w(7, profileUrl_);
            }
        }

        /**
         * A Builder with no setters of its own, seeded from DEFAULT_INSTANCE. Changes to a
         * recipient go through the static helpers or the public fields.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        GroupMessageRecipient, Builder> implements
                GroupMessageRecipientOrBuilder {
            public Builder() {
                super(GroupMessageRecipient.DEFAULT_INSTANCE);
            }
        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // The cases work as follows. Case 0 returns the shared default and 1 merges another
            // instance in. Case 2 parses from a stream, and 3 returns null because there are no
            // list fields. Cases 4 and 5 create a fresh message and a fresh builder, 6 breaks to
            // the final return, and 7 lazily builds the parser. Any other ordinal throws
            // UnsupportedOperationException.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                // Each field is passed to the visitor along with a presence flag for this instance
                // and one for other. The flag means non-empty for strings and nonzero for longs.
                // The visitor's return value replaces the field, so this instance is updated in
                // place and then returned.
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    GroupMessageRecipient other = (GroupMessageRecipient) arg1;
                    name_ = visitor.b(
                            !name_.isEmpty(), name_,
                            !other.name_.isEmpty(), other.name_);
                    qtpin_ = visitor.b(
                            !qtpin_.isEmpty(), qtpin_,
                            !other.qtpin_.isEmpty(), other.qtpin_);
                    timeRead_ = visitor.h(
                            timeRead_ != 0L, timeRead_,
                            other.timeRead_ != 0L, other.timeRead_);
                    timeDelivered_ = visitor.h(
                            timeDelivered_ != 0L, timeDelivered_,
                            other.timeDelivered_ != 0L, other.timeDelivered_);
                    profileUrl_ = visitor.b(
                            !profileUrl_.isEmpty(), profileUrl_,
                            !other.profileUrl_.isEmpty(), other.profileUrl_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                    }
                    return this;
                }
                // Reads tag after tag until the loop is told to stop. Each case label is a
                // protocol buffer tag: the field number shifted left by three, plus the wire type
                // (0 for varint, 2 for length-delimited). Tags may arrive in any order. A repeated
                // tag for one of these scalar fields simply overwrites the value read earlier.
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                // Tag 0 cannot belong to any field, because field numbers start at
                                // 1, so it ends the loop.
                                case 0: {
                                    done = true;
                                    break;
                                }
                                // 18 is field 2 (name_) with wire type 2: 2 << 3 | 2 = 18.
                                case 18: {
                                    name_ = input.m();
                                    break;
                                }
                                // 26 is field 3 (qtpin_) with wire type 2: 3 << 3 | 2 = 26.
                                case 26: {
                                    qtpin_ = input.m();
                                    break;
                                }
                                // 32 is field 4 with wire type 0: 4 << 3 = 32. The long is read
                                // with j(), the same call used for every long field in this file.
                                case 32: {
                                    timeRead_ = input.j();
                                    break;
                                }
                                // 40 is field 5 with wire type 0: 5 << 3 = 40.
                                case 40: {
                                    timeDelivered_ = input.j();
                                    break;
                                }
                                // 58 is field 7 with wire type 2: 7 << 3 | 2 = 58. Fields 1 and 6
                                // have no case here.
                                case 58: {
                                    profileUrl_ = input.m();
                                    break;
                                }
                                // Any tag not listed above lands here, including those of the
                                // undeclared fields 1 and 6. The loop continues when q(tag)
                                // returns true and stops when it returns false.
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // InvalidProtocolBufferException extends IOException, so it must be caught
                        // first, or the compiler rejects the later catch as unreachable. It is
                        // wrapped in a RuntimeException because m() declares no checked
                        // exceptions.
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        // Any other IOException becomes an InvalidProtocolBufferException that
                        // carries only the original message text, not the original exception as
                        // its cause. Callers unwrapping the RuntimeException therefore see one
                        // exception type for every read failure.
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    // Parsing ends with break, not return this, so m() returns DEFAULT_INSTANCE
                    // for this operation. The parsed values live in the fields of this instance.
                    break;
                }
                // With no list fields there is nothing to process before returning null. The
                // classes that hold lists call y() on each of them at this point.
                case 3:
                    return null;
                case 4:
                    return new GroupMessageRecipient();
                case 5:
                    return new GroupMessageRecipient.Builder();
                case 6:
                    break;
                // This is double-checked locking. The unlocked read skips the lock once PARSER
                // exists. The second read under the class lock stops two threads from each
                // creating a parser. Because PARSER is volatile, the fully built parser is visible
                // even to threads that never take the lock.
                case 7:
                    if (PARSER == null) {
                        synchronized (GroupMessageRecipient.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            // Reached by cases 2 and 6 after their break.
            return DEFAULT_INSTANCE;
        }

        /**
         * A shared instance with every field at its default, and case 0 hands it to every caller.
         * Changing its public fields would change what all those callers receive.
         */
        public static final GroupMessageRecipient DEFAULT_INSTANCE = new GroupMessageRecipient();
        /**
         * Null until case 7 first runs. It is volatile so the double-checked creation there
         * publishes the object correctly.
         */
        public static volatile Parser<GroupMessageRecipient> PARSER;

        static {
            // Static initializers run in textual order, so this block must stay below the
            // DEFAULT_INSTANCE declaration, or p() would be called on null.
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface shared by GroupParticipant and its Builder. It declares nothing beyond
     * MessageLiteOrBuilder.
     */
    public interface GroupParticipantOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * One member of a group as listed in Group.groupParticipant_, using field numbers 1, 2 and 4
     * through 8; field 3 is not declared. Here qtPin_ is a String, while Contact.qtPin_ is a long,
     * so values cannot be copied between them without conversion.
     */
    public static final class GroupParticipant extends
            GeneratedMessageLite<
                    GroupParticipant,
                    GroupParticipant.Builder> implements
            GroupParticipantOrBuilder {
        /**
         * Only the three string fields need a starting value. id_ and the three booleans rely on
         * Java's 0 and false defaults, which a() and f() both skip.
         */
        public GroupParticipant() {
            name_ = "";
            qtPin_ = "";
            profileUrl_ = "";
        }

        public static final int ID_FIELD_NUMBER = 1;
        /**
         * A long sized with m() and written with z(); a value of 0 is left out of the encoding.
         */
        public long id_;

        public static final int NAME_FIELD_NUMBER = 2;
        public String name_;

        /**
         * Rejects null before assigning, so name_ stays usable by the isEmpty() checks. The
         * participant is passed in as an argument rather than being this.
         */
        public static void setName(GroupParticipant participant,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            participant.name_ = value;
        }

        public static final int QTPIN_FIELD_NUMBER = 4;
        public String qtPin_;

        /**
         * The null check keeps qtPin_ non-null for the size, write and merge code, all of which
         * call isEmpty() on it.
         */
        public static void setQtPin(GroupParticipant participant,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            participant.qtPin_ = value;
        }

        /**
         * Booleans are encoded only when true. False is both the Java default and the skipped
         * value, so a participant with inRoster_ false sends nothing for field 5.
         */
        public static final int INROSTER_FIELD_NUMBER = 5;
        public boolean inRoster_;

        public static final int PROFILEURL_FIELD_NUMBER = 6;
        public String profileUrl_;

        /**
         * The same guard as setName: a null profile URL throws NullPointerException and keeps the
         * old value.
         */
        public static void setProfileUrl(GroupParticipant participant,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            participant.profileUrl_ = value;
        }

        public static final int ISADMIN_FIELD_NUMBER = 7;
        /**
         * Like inRoster_, isAdmin_ is sized with c() and written with r(), and only when true.
         */
        public boolean isAdmin_;

        public static final int ISPENDING_FIELD_NUMBER = 8;
        public boolean isPending_;

        /**
         * Sums the contributions of the non-default fields and caches the total in
         * memoizedSerializedSize, where -1 means not yet computed. For example, a participant with
         * id_ 7, isAdmin_ true and every other field at its default adds only m(1, id_) and c(7,
         * isAdmin_).
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (id_ != 0L) {
                size += CodedOutputStream
                        .m(1, id_);
            }

            if (!name_.isEmpty()) {
                size += CodedOutputStream
                        .i(2, name_);
            }
            if (!qtPin_.isEmpty()) {
                size += CodedOutputStream
                        .i(4, qtPin_);
            }
            if (inRoster_) {
                size += CodedOutputStream
                        .c(5, inRoster_);
            }
            if (!profileUrl_.isEmpty()) {
                size += CodedOutputStream
                        .i(6, profileUrl_);
            }
            if (isAdmin_) {
                size += CodedOutputStream
                        .c(7, isAdmin_);
            }
            if (isPending_) {
                size += CodedOutputStream
                        .c(8, isPending_);
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Mirrors a() condition for condition and writes in field order 1, 2, 4, 5, 6, 7, 8. Each
         * of the three booleans goes through r(), and only when true.
         */
        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (id_ != 0L) {
                output.z(1, id_);
            }
            if (!name_.isEmpty()) {
                output.w(2, name_);
            }
            if (!qtPin_.isEmpty()) {
                output.w(4, qtPin_);
            }
            if (inRoster_) {
                output.r(5, inRoster_);
            }
            if (!profileUrl_.isEmpty()) {
                output.w(6, profileUrl_);
            }
            if (isAdmin_) {
                output.r(7, isAdmin_);
            }
            if (isPending_) {
                output.r(8, isPending_);
            }
        }

        /**
         * Seeded from DEFAULT_INSTANCE and declares no setters. GroupParticipant values are
         * changed through the static helpers or the public fields.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        GroupParticipant, Builder> implements
                GroupParticipantOrBuilder {
            public Builder() {
                super(GroupParticipant.DEFAULT_INSTANCE);
            }
        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // Follows the same operation table as the other message classes. Case 3 only returns
            // null because GroupParticipant holds no list fields.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                // The long and the strings are passed with nonzero or non-empty presence flags.
                // Each boolean is passed as both its own flag and its value, so the flag is true
                // exactly when the value is true.
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    GroupParticipant other = (GroupParticipant) arg1;
                    id_ = visitor.h(
                            id_ != 0L, id_,
                            other.id_ != 0L, other.id_);
                    name_ = visitor.b(
                            !name_.isEmpty(), name_,
                            !other.name_.isEmpty(), other.name_);
                    qtPin_ = visitor.b(
                            !qtPin_.isEmpty(), qtPin_,
                            !other.qtPin_.isEmpty(), other.qtPin_);
                    inRoster_ = visitor.f(
                            inRoster_, inRoster_,
                            other.inRoster_, other.inRoster_);
                    profileUrl_ = visitor.b(
                            !profileUrl_.isEmpty(), profileUrl_,
                            !other.profileUrl_.isEmpty(), other.profileUrl_);
                    isAdmin_ = visitor.f(
                            isAdmin_, isAdmin_,
                            other.isAdmin_, other.isAdmin_);
                    isPending_ = visitor.f(
                            isPending_, isPending_,
                            other.isPending_, other.isPending_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                    }
                    return this;
                }
                // The same read loop as the other classes. Seven declared fields give seven tag
                // cases besides 0 and the default.
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                // 8 is field 1 (id_) with wire type 0: 1 << 3 = 8.
                                case 8: {
                                    id_ = input.j();
                                    break;
                                }
                                case 18: {
                                    name_ = input.m();
                                    break;
                                }
                                // 34 is field 4 with wire type 2: 4 << 3 | 2 = 34. There is no
                                // case for field 3 (tags 24 through 29, depending on wire type),
                                // so such data reaches the default branch.
                                case 34: {
                                    qtPin_ = input.m();
                                    break;
                                }
                                // 40 is field 5 with wire type 0: 5 << 3 = 40. Booleans are read
                                // with d(), as they are everywhere in this file.
                                case 40: {
                                    inRoster_ = input.d();
                                    break;
                                }
                                // 50 is field 6 (profileUrl_) with wire type 2: 6 << 3 | 2 = 50.
                                case 50: {
                                    profileUrl_ = input.m();
                                    break;
                                }
                                // 56 is field 7 with wire type 0: 7 << 3 = 56.
                                case 56: {
                                    isAdmin_ = input.d();
                                    break;
                                }
                                // 64 is field 8 with wire type 0: 8 << 3 = 64.
                                case 64: {
                                    isPending_ = input.d();
                                    break;
                                }
                                // Tags of undeclared fields, such as field 3, end up here. Whether
                                // the loop continues depends only on q(tag).
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse failures surface as RuntimeException because m() has no throws
                        // clause. Callers must unwrap the cause to reach the protocol error.
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                case 3:
                    return null;
                case 4:
                    return new GroupParticipant();
                case 5:
                    return new GroupParticipant.Builder();
                case 6:
                    break;
                // Creates the shared parser at most once, even when several threads make their
                // first call at the same time. Later calls see the non-null volatile value and
                // skip the lock.
                case 7:
                    if (PARSER == null) {
                        synchronized (GroupParticipant.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default participant: empty strings, id_ 0 and all booleans false, so every condition
         * in a() and f() is false for it.
         */
        public static final GroupParticipant DEFAULT_INSTANCE = new GroupParticipant();
        public static volatile Parser<GroupParticipant> PARSER;

        static {
            // Must follow the DEFAULT_INSTANCE declaration because static initializers run from
            // top to bottom.
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface implemented by both Group and Group.Builder.
     */
    public interface GroupOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * A conversation group holding an id, name, description, group ID string, mute flag and unread
     * count. It also has two repeated fields: the messages (field 4) and the participants (field
     * 6). It exposes newBuilder() and parser(), which other classes use when they nest Group
     * values.
     */
    public static final class Group extends
            GeneratedMessageLite<
                    Group,
                    Group.Builder> implements
            GroupOrBuilder {
        /**
         * Both lists start as the object in the static ProtobufArrayList.q, which every new Group
         * shares. For that reason the add helpers and the parse loop check a0() and, when needed,
         * swap in GeneratedMessageLite.q(...) before adding.
         */
        public Group() {
            name_ = "";
            description_ = "";
            richMessages_ = (Internal.ProtobufList<RichMessage>) (Internal.ProtobufList) ProtobufArrayList.q;
            groupID_ = "";
            groupParticipant_ = (Internal.ProtobufList<GroupParticipant>) (Internal.ProtobufList) ProtobufArrayList.q;
        }

        /**
         * Written only by the merge in m(), where the bits of the other instance are OR-ed in.
         */
        public int bitField0_;

        public static final int ID_FIELD_NUMBER = 1;
        public long id_;

        public static final int NAME_FIELD_NUMBER = 2;
        public String name_;

        /**
         * Rejects null before writing, which keeps name_ valid for isEmpty(). Builder.setName
         * routes through here.
         */
        public static void setName(Group group,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            group.name_ = value;
        }

        public static final int DESCRIPTION_FIELD_NUMBER = 3;
        public String description_;

        /**
         * The same null guard for description_, field 3. The Builder has no counterpart for it, so
         * this static method is the only setter.
         */
        public static void setDescription(Group group,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            group.description_ = value;
        }

        public static final int RICHMESSAGES_FIELD_NUMBER = 4;
        public Internal.ProtobufList<RichMessage> richMessages_;

        /**
         * Appends one message. A null is rejected first. Then, if a0() returns false for the
         * current list, the list is replaced by GeneratedMessageLite.q of it, and only then is the
         * value added. Skipping the a0() step would add into whatever object the field currently
         * refers to, which may be the starting list shared by every new Group.
         */
        public static void addRichMessages(Group group, RichMessage value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (!group.richMessages_.a0()) {
                group.richMessages_ = GeneratedMessageLite.q(group.richMessages_);
            }
            group.richMessages_.add(value);
        }

        public static final int GROUPID_FIELD_NUMBER = 5;
        public String groupID_;

        /**
         * Null guard for groupID_, field 5, the string identifier. id_ (field 1, a long) is a
         * separate value, and nothing here derives one from the other.
         */
        public static void setGroupID(Group group,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            group.groupID_ = value;
        }

        public static final int GROUPPARTICIPANT_FIELD_NUMBER = 6;
        public Internal.ProtobufList<GroupParticipant> groupParticipant_;

        /**
         * Applies the same a0()/q sequence as addRichMessages, to groupParticipant_. Participants
         * keep insertion order, which is also the order in which f() writes them and the parser
         * appends them.
         */
        public static void addGroupParticipant(Group group, GroupParticipant value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (!group.groupParticipant_.a0()) {
                group.groupParticipant_ = GeneratedMessageLite.q(group.groupParticipant_);
            }
            group.groupParticipant_.add(value);
        }

        public static final int ISMUTE_FIELD_NUMBER = 7;
        public boolean isMute_;

        /**
         * An int sized with e() and written with t(), like the unread count in Contact and
         * NewMessage. The parse reads it with i().
         */
        public static final int UNREADCOUNT_FIELD_NUMBER = 8;
        public int unreadCount_;

        /**
         * Adds up the scalar fields that differ from their defaults, plus one contribution per
         * list element. A Group with two messages and three participants calls g(4, ...) twice and
         * g(6, ...) three times. The total is cached in memoizedSerializedSize, where -1 means not
         * computed.
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (id_ != 0L) {
                size += CodedOutputStream
                        .m(1, id_);
            }

            if (!name_.isEmpty()) {
                size += CodedOutputStream
                        .i(2, name_);
            }
            if (!description_.isEmpty()) {
                size += CodedOutputStream
                        .i(3, description_);
            }
            for (int i = 0; i < richMessages_.size(); i++) {
                size += CodedOutputStream
                        .g(4, richMessages_.get(i));
            }
            if (!groupID_.isEmpty()) {
                size += CodedOutputStream
                        .i(5, groupID_);
            }
            for (int i = 0; i < groupParticipant_.size(); i++) {
                size += CodedOutputStream
                        .g(6, groupParticipant_.get(i));
            }
            if (isMute_) {
                size += CodedOutputStream
                        .c(7, isMute_);
            }
            if (unreadCount_ != 0) {
                size += CodedOutputStream
                        .e(8, unreadCount_);
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Writes fields 1 to 8 in order, under the same tests as a(). Each list element is written
         * separately with its field number, so an empty list writes nothing for that field.
         */
        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (id_ != 0L) {
                output.z(1, id_);
            }
            if (!name_.isEmpty()) {
                output.w(2, name_);
            }
            if (!description_.isEmpty()) {
                output.w(3, description_);
            }
            for (int i = 0; i < richMessages_.size(); i++) {
                output.u(4, richMessages_.get(i));
            }
            if (!groupID_.isEmpty()) {
                output.w(5, groupID_);
            }
            for (int i = 0; i < groupParticipant_.size(); i++) {
                output.u(6, groupParticipant_.get(i));
            }
            if (isMute_) {
                output.r(7, isMute_);
            }
            if (unreadCount_ != 0) {
                output.t(8, unreadCount_);
            }
        }

        /**
         * Entry point for building a Group. The Builder obtained from DEFAULT_INSTANCE.c()
         * provides setName, setGroupID, setIsMute and setUnreadCount.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.c();
        }

        /**
         * Returns the parser obtained from DEFAULT_INSTANCE.h(). ContactsList,
         * InitialDataResponse, WriteMessage, NewMessage, MessageList and MessageRequest all parse
         * their nested groups through this method.
         */
        public static Parser<Group> parser() {
            return DEFAULT_INSTANCE.h();
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        Group, Builder> implements
                GroupOrBuilder {
            public Builder() {
                super(Group.DEFAULT_INSTANCE);
            }

            /**
             * Calls l() first, as every setter in these builders does, and then delegates to the
             * static Group.setName. A null value therefore throws after l() has already run.
             */
            public Builder setName(
                    String value) {
                l();
                Group.setName(instance, value);
                return this;
            }

            /**
             * Same order as setName: l() runs first, then Group.setGroupID applies its null check.
             */
            public Builder setGroupID(
                    String value) {
                l();
                Group.setGroupID(instance, value);
                return this;
            }

            /**
             * Writes the boolean straight into instance after l(). A primitive needs no null
             * check.
             */
            public Builder setIsMute(boolean value) {
                l();
                ((Group) instance).isMute_ = value;
                return this;
            }

            /**
             * Accepts any int, including negatives. A value of 0 is not encoded by a() or f().
             */
            public Builder setUnreadCount(int value) {
                l();
                ((Group) instance).unreadCount_ = value;
                return this;
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // Case 3 is where this class differs from the list-free messages: it calls y() on both
            // richMessages_ and groupParticipant_ before returning null. The other ordinals behave
            // as they do in the rest of the file.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                // Scalar fields go through the visitor with presence flags. The two lists go
                // through e() with no flags. Each result replaces its field.
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    Group other = (Group) arg1;
                    id_ = visitor.h(
                            id_ != 0L, id_,
                            other.id_ != 0L, other.id_);
                    name_ = visitor.b(
                            !name_.isEmpty(), name_,
                            !other.name_.isEmpty(), other.name_);
                    description_ = visitor.b(
                            !description_.isEmpty(), description_,
                            !other.description_.isEmpty(), other.description_);
                    richMessages_ = visitor.e(
                            richMessages_, other.richMessages_);
                    groupID_ = visitor.b(
                            !groupID_.isEmpty(), groupID_,
                            !other.groupID_.isEmpty(), other.groupID_);
                    groupParticipant_ = visitor.e(
                            groupParticipant_, other.groupParticipant_);
                    isMute_ = visitor.f(
                            isMute_, isMute_,
                            other.isMute_, other.isMute_);
                    unreadCount_ = visitor.i(
                            unreadCount_ != 0, unreadCount_,
                            other.unreadCount_ != 0, other.unreadCount_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                        // Runs only when the visitor is MergeFromVisitor.a. The |= keeps bits
                        // already set here and adds the bits set in other.
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                // The read loop for a Group. Each list tag appends one element per occurrence, so
                // a list of n messages arrives as n separate field-4 entries.
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                case 8: {
                                    id_ = input.j();
                                    break;
                                }
                                case 18: {
                                    name_ = input.m();
                                    break;
                                }
                                case 26: {
                                    description_ = input.m();
                                    break;
                                }
                                // 34 is field 4 with wire type 2: 4 << 3 | 2 = 34. The list goes
                                // through the same a0()/q step the add helpers use, and then one
                                // RichMessage parsed with RichMessage.parser() is appended.
                                case 34: {
                                    if (!richMessages_.a0()) {
                                        richMessages_ = GeneratedMessageLite.q(
                                                richMessages_);
                                    }
                                    richMessages_.add(
                                            input.f(
                                                    RichMessage.parser(), extensionRegistry));

                                    break;
                                }
                                // 42 is field 5 (groupID_) with wire type 2: 5 << 3 | 2 = 42.
                                case 42: {
                                    groupID_ = input.m();
                                    break;
                                }
                                // 50 is field 6 with wire type 2: 6 << 3 | 2 = 50.
                                // GroupParticipant declares no parser() method, so the parser
                                // comes from calling h() on its DEFAULT_INSTANCE directly.
                                case 50: {
                                    if (!groupParticipant_.a0()) {
                                        groupParticipant_ = GeneratedMessageLite.q(
                                                groupParticipant_);
                                    }
                                    groupParticipant_.add(
                                            input.f(
                                                    GroupParticipant.DEFAULT_INSTANCE.h(), extensionRegistry));

                                    break;
                                }
                                // 56 is field 7 (isMute_) with wire type 0: 7 << 3 = 56.
                                case 56: {
                                    isMute_ = input.d();
                                    break;
                                }
                                // 64 is field 8 with wire type 0: 8 << 3 = 64. unreadCount_ is
                                // read with i().
                                case 64: {
                                    unreadCount_ = input.i();
                                    break;
                                }
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                case 3:
                    richMessages_.y();
                    groupParticipant_.y();
                    return null;
                case 4:
                    return new Group();
                case 5:
                    return new Group.Builder();
                case 6:
                    break;
                // Parser creation is lazy and guarded by the Group class lock, as in the other
                // messages.
                case 7:
                    if (PARSER == null) {
                        synchronized (Group.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default group: empty strings, both lists set to the shared starting object, id_ 0,
         * isMute_ false and unreadCount_ 0.
         */
        public static final Group DEFAULT_INSTANCE = new Group();
        public static volatile Parser<Group> PARSER;

        static {
            // Placed after DEFAULT_INSTANCE so that p() runs on an object that already exists.
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface for Contact and Contact.Builder, adding no members.
     */
    public interface ContactOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * A one-to-one conversation partner. It holds a numeric qtPin_, a name, a profile URL, server
     * and organisation names, mute and unread state, a status int and a hasConversation flag, plus
     * a repeated list of RichMessage entries under field 3.
     */
    public static final class Contact extends
            GeneratedMessageLite<
                    Contact,
                    Contact.Builder> implements
            ContactOrBuilder {
        /**
         * The four strings start empty and the message list starts as the static
         * ProtobufArrayList.q object. The numeric and boolean fields keep Java defaults.
         */
        public Contact() {
            name_ = "";
            richMessages_ = (Internal.ProtobufList<RichMessage>) (Internal.ProtobufList) ProtobufArrayList.q;
            profileUrl_ = "";
            serverName_ = "";
            orgName_ = "";
        }

        /**
         * Written only by the merge branch of m(), which ORs in the bits of the other Contact.
         */
        public int bitField0_;

        public static final int QTPIN_FIELD_NUMBER = 1;
        /**
         * Numeric here, unlike the String qtPin_ in GroupParticipant and the String qtpin_ in
         * GroupMessageRecipient. A value of 0 leaves field 1 off the wire.
         */
        public long qtPin_;

        public static final int NAME_FIELD_NUMBER = 2;
        public String name_;

        /**
         * Null guard for name_, field 2. Builder.setName calls this after l().
         */
        public static void setName(Contact contact,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            contact.name_ = value;
        }

        public static final int RICHMESSAGES_FIELD_NUMBER = 3;
        public Internal.ProtobufList<RichMessage> richMessages_;

        /**
         * Appends to richMessages_ after rejecting null. When a0() returns false, it first
         * replaces the list with GeneratedMessageLite.q of it, so the add happens on the list
         * returned by that call.
         */
        public static void addRichMessages(Contact contact, RichMessage value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (!contact.richMessages_.a0()) {
                contact.richMessages_ = GeneratedMessageLite.q(contact.richMessages_);
            }
            contact.richMessages_.add(value);
        }

        public static final int PROFILEURL_FIELD_NUMBER = 4;
        public String profileUrl_;

        /**
         * The only setter for profileUrl_, field 4; the Builder has none.
         */
        public static void setProfileUrl(Contact contact,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            contact.profileUrl_ = value;
        }

        public static final int ISMUTE_FIELD_NUMBER = 5;
        public boolean isMute_;

        public static final int UNREADCOUNT_FIELD_NUMBER = 6;
        /**
         * Sized by e() and written by t(), the same pair status_ uses, and read back with i().
         */
        public int unreadCount_;

        public static final int SERVERNAME_FIELD_NUMBER = 7;
        public String serverName_;

        /**
         * Null guard for serverName_, field 7.
         */
        public static void setServerName(Contact contact,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            contact.serverName_ = value;
        }

        public static final int ORGNAME_FIELD_NUMBER = 8;
        public String orgName_;

        /**
         * Null guard for orgName_, field 8. Assigning null to the public field directly would make
         * a() throw NullPointerException at its isEmpty() call.
         */
        public static void setOrgName(Contact contact,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            contact.orgName_ = value;
        }

        public static final int STATUS_FIELD_NUMBER = 9;
        /**
         * status_ here is an int encoded with e() and t() and parsed with i(). RichMessage.status_
         * and MessageDigest.status_ instead use h(), v() and l(). Keep each class's size, write
         * and parse calls paired as they are.
         */
        public int status_;

        public static final int HASCONVERSATION_FIELD_NUMBER = 10;
        /**
         * The last field, number 10. It is encoded only when true.
         */
        public boolean hasConversation_;

        /**
         * Sums contributions for ten fields, with one per RichMessage in the list. For a contact
         * with qtPin_ 5, name_ "A" and one message, the result is m(1, 5) + i(2, "A") + g(3,
         * message), which is cached for later calls.
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (qtPin_ != 0L) {
                size += CodedOutputStream
                        .m(1, qtPin_);
            }

            if (!name_.isEmpty()) {
                size += CodedOutputStream
                        .i(2, name_);
            }
            for (int i = 0; i < richMessages_.size(); i++) {
                size += CodedOutputStream
                        .g(3, richMessages_.get(i));
            }
            if (!profileUrl_.isEmpty()) {
                size += CodedOutputStream
                        .i(4, profileUrl_);
            }
            if (isMute_) {
                size += CodedOutputStream
                        .c(5, isMute_);
            }
            if (unreadCount_ != 0) {
                size += CodedOutputStream
                        .e(6, unreadCount_);
            }
            if (!serverName_.isEmpty()) {
                size += CodedOutputStream
                        .i(7, serverName_);
            }
            if (!orgName_.isEmpty()) {
                size += CodedOutputStream
                        .i(8, orgName_);
            }
            if (status_ != 0) {
                size += CodedOutputStream
                        .e(9, status_);
            }
            if (hasConversation_) {
                size += CodedOutputStream
                        .c(10, hasConversation_);
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Writes fields 1 to 10 in order, with the same conditions as a(). The message list sits
         * between name_ and profileUrl_ because its field number is 3.
         */
        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (qtPin_ != 0L) {
                output.z(1, qtPin_);
            }
            if (!name_.isEmpty()) {
                output.w(2, name_);
            }
            for (int i = 0; i < richMessages_.size(); i++) {
                output.u(3, richMessages_.get(i));
            }
            if (!profileUrl_.isEmpty()) {
                output.w(4, profileUrl_);
            }
            if (isMute_) {
                output.r(5, isMute_);
            }
            if (unreadCount_ != 0) {
                output.t(6, unreadCount_);
            }
            if (!serverName_.isEmpty()) {
                output.w(7, serverName_);
            }
            if (!orgName_.isEmpty()) {
                output.w(8, orgName_);
            }
            if (status_ != 0) {
                output.t(9, status_);
            }
            if (hasConversation_) {
                output.r(10, hasConversation_);
            }
        }

        /**
         * The parser used wherever a Contact appears inside ContactsList, InitialDataResponse,
         * WriteMessage, NewMessage, MessageList or MessageRequest.
         */
        public static Parser<Contact> parser() {
            return DEFAULT_INSTANCE.h();
        }

        /**
         * Seeded from DEFAULT_INSTANCE, with setters for qtPin_, name_, isMute_ and unreadCount_.
         * Every other field needs the static helpers or direct assignment.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        Contact, Builder> implements
                ContactOrBuilder {
            public Builder() {
                super(Contact.DEFAULT_INSTANCE);
            }

            /**
             * l() comes first, then the long goes straight into instance. 0 is accepted and simply
             * leaves field 1 out of the encoding.
             */
            public Builder setQtPin(long value) {
                l();
                ((Contact) instance).qtPin_ = value;
                return this;
            }

            /**
             * Delegates to the static null-checking setter after l(), so a null name throws
             * NullPointerException and leaves name_ unchanged.
             */
            public Builder setName(
                    String value) {
                l();
                Contact.setName(instance, value);
                return this;
            }

            /**
             * Sets the mute flag after l(). Only true is encoded, as field 5.
             */
            public Builder setIsMute(boolean value) {
                l();
                ((Contact) instance).isMute_ = value;
                return this;
            }

            /**
             * Sets the unread count after l(). Negative values are accepted, and 0 is not encoded.
             */
            public Builder setUnreadCount(int value) {
                l();
                ((Contact) instance).unreadCount_ = value;
                return this;
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // Same operation table as Group, except that case 3 calls y() only on richMessages_,
            // the one list in this class.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                // Ten visitor calls, one per field, in field order. richMessages_ is combined with
                // e(), the others with presence flags. Bits are OR-ed into bitField0_ only for
                // MergeFromVisitor.a.
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    Contact other = (Contact) arg1;
                    qtPin_ = visitor.h(
                            qtPin_ != 0L, qtPin_,
                            other.qtPin_ != 0L, other.qtPin_);
                    name_ = visitor.b(
                            !name_.isEmpty(), name_,
                            !other.name_.isEmpty(), other.name_);
                    richMessages_ = visitor.e(
                            richMessages_, other.richMessages_);
                    profileUrl_ = visitor.b(
                            !profileUrl_.isEmpty(), profileUrl_,
                            !other.profileUrl_.isEmpty(), other.profileUrl_);
                    isMute_ = visitor.f(
                            isMute_, isMute_,
                            other.isMute_, other.isMute_);
                    unreadCount_ = visitor.i(
                            unreadCount_ != 0, unreadCount_,
                            other.unreadCount_ != 0, other.unreadCount_);
                    serverName_ = visitor.b(
                            !serverName_.isEmpty(), serverName_,
                            !other.serverName_.isEmpty(), other.serverName_);
                    orgName_ = visitor.b(
                            !orgName_.isEmpty(), orgName_,
                            !other.orgName_.isEmpty(), other.orgName_);
                    status_ = visitor.i(
                            status_ != 0, status_,
                            other.status_ != 0, other.status_);
                    hasConversation_ = visitor.f(
                            hasConversation_, hasConversation_,
                            other.hasConversation_, other.hasConversation_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                // The parse loop covering all ten fields. Every case from 8 to 80 is the field
                // number times eight plus the wire type.
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                // 8 is field 1 (qtPin_) with wire type 0, read as a long with j().
                                case 8: {
                                    qtPin_ = input.j();
                                    break;
                                }
                                case 18: {
                                    name_ = input.m();
                                    break;
                                }
                                // 26 is field 3 with wire type 2: 3 << 3 | 2 = 26. Each occurrence
                                // appends one RichMessage, so the list keeps the order in which
                                // the entries appear on the wire.
                                case 26: {
                                    if (!richMessages_.a0()) {
                                        richMessages_ = GeneratedMessageLite.q(
                                                richMessages_);
                                    }
                                    richMessages_.add(
                                            input.f(
                                                    RichMessage.parser(), extensionRegistry));

                                    break;
                                }
                                // 34 is field 4 (profileUrl_) with wire type 2: 4 << 3 | 2 = 34.
                                case 34: {
                                    profileUrl_ = input.m();
                                    break;
                                }
                                case 40: {
                                    isMute_ = input.d();
                                    break;
                                }
                                // 48 is field 6 with wire type 0: 6 << 3 = 48, the unread count.
                                case 48: {
                                    unreadCount_ = input.i();
                                    break;
                                }
                                // 58 is field 7 (serverName_) and 66 below is field 8 (orgName_),
                                // both with wire type 2.
                                case 58: {
                                    serverName_ = input.m();
                                    break;
                                }
                                case 66: {
                                    orgName_ = input.m();
                                    break;
                                }
                                // 72 is field 9 with wire type 0: 9 << 3 = 72. status_ is read
                                // with i(), like unreadCount_.
                                case 72: {
                                    status_ = input.i();
                                    break;
                                }
                                // 80 is field 10 with wire type 0: 10 << 3 = 80.
                                case 80: {
                                    hasConversation_ = input.d();
                                    break;
                                }
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                // The only list here is passed to y() before returning null.
                case 3:
                    richMessages_.y();
                    return null;
                case 4:
                    return new Contact();
                case 5:
                    return new Contact.Builder();
                case 6:
                    break;
                // Lazy parser creation under the Contact class lock.
                case 7:
                    if (PARSER == null) {
                        synchronized (Contact.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default contact: qtPin_ 0, empty strings, the shared starting list and false flags.
         */
        public static final Contact DEFAULT_INSTANCE = new Contact();
        public static volatile Parser<Contact> PARSER;

        static {
            // Order-dependent: this block must come after DEFAULT_INSTANCE is assigned.
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface for ActionFromDesktop and its Builder.
     */
    public interface ActionFromDesktopOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * A four-field message: a conversation ID, an isRead flag, an int action_ and a message UUID.
     * It has no static setters and an empty Builder, so its fields are filled by parsing, by
     * merging, or by assigning the public fields.
     */
    public static final class ActionFromDesktop extends
            GeneratedMessageLite<
                    ActionFromDesktop,
                    ActionFromDesktop.Builder> implements
            ActionFromDesktopOrBuilder {
        /**
         * The two strings start empty. isRead_ and action_ rely on false and 0.
         */
        public ActionFromDesktop() {
            conversationID_ = "";
            messageUuid_ = "";
        }

        public static final int CONVERSATIONID_FIELD_NUMBER = 1;
        public String conversationID_;

        public static final int ISREAD_FIELD_NUMBER = 2;
        public boolean isRead_;

        public static final int ACTION_FIELD_NUMBER = 3;
        /**
         * An int sized with k() and written with x(). ContactsList.from_, FileData.fileType_,
         * ContactRequest.from_ and Request.command_ use the same pair. It is parsed with i().
         */
        public int action_;

        public static final int MESSAGEUUID_FIELD_NUMBER = 4;
        public String messageUuid_;

        /**
         * Adds up to four contributions. For example, isRead_ true and action_ 2 with both strings
         * empty gives c(2, true) + k(3, 2).
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (!conversationID_.isEmpty()) {
                size += CodedOutputStream
                        .i(1, conversationID_);
            }
            if (isRead_) {
                size += CodedOutputStream
                        .c(2, isRead_);
            }
            if (action_ != 0) {
                size += CodedOutputStream
                        .k(3, action_);
            }
            if (!messageUuid_.isEmpty()) {
                size += CodedOutputStream
                        .i(4, messageUuid_);
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Writes fields 1 to 4 in order, under the same tests as a().
         */
        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (!conversationID_.isEmpty()) {
                output.w(1, conversationID_);
            }
            if (isRead_) {
                output.r(2, isRead_);
            }
            if (action_ != 0) {
                output.x(3, action_);
            }
            if (!messageUuid_.isEmpty()) {
                output.w(4, messageUuid_);
            }
        }

        /**
         * Has no setters; case 5 of m() returns a new instance of it.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        ActionFromDesktop, Builder> implements
                ActionFromDesktopOrBuilder {
            public Builder() {
                super(ActionFromDesktop.DEFAULT_INSTANCE);
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // There are no list fields, so case 3 just returns null. The other cases follow the
            // common table.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                // String presence means non-empty, action_ presence means nonzero, and isRead_
                // serves as its own flag.
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    ActionFromDesktop other = (ActionFromDesktop) arg1;
                    conversationID_ = visitor.b(
                            !conversationID_.isEmpty(), conversationID_,
                            !other.conversationID_.isEmpty(), other.conversationID_);
                    isRead_ = visitor.f(
                            isRead_, isRead_,
                            other.isRead_, other.isRead_);
                    action_ = visitor.i(
                            action_ != 0, action_,
                            other.action_ != 0, other.action_);
                    messageUuid_ = visitor.b(
                            !messageUuid_.isEmpty(), messageUuid_,
                            !other.messageUuid_.isEmpty(), other.messageUuid_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                    }
                    return this;
                }
                // The parse loop for four fields, with tags 10, 16, 24 and 34.
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                // 10 is field 1 with wire type 2: 1 << 3 | 2 = 10.
                                case 10: {
                                    conversationID_ = input.m();
                                    break;
                                }
                                // 16 is field 2 with wire type 0: 2 << 3 = 16.
                                case 16: {
                                    isRead_ = input.d();
                                    break;
                                }
                                // 24 is field 3 with wire type 0: 3 << 3 = 24.
                                case 24: {
                                    action_ = input.i();
                                    break;
                                }
                                // 34 is field 4 with wire type 2: 4 << 3 | 2 = 34.
                                case 34: {
                                    messageUuid_ = input.m();
                                    break;
                                }
                                // Tags above 34, or any tag not listed, fall through to q(tag).
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                case 3:
                    return null;
                case 4:
                    return new ActionFromDesktop();
                case 5:
                    return new ActionFromDesktop.Builder();
                case 6:
                    break;
                // Builds the parser lazily, once. The volatile PARSER lets later readers skip the
                // lock.
                case 7:
                    if (PARSER == null) {
                        synchronized (ActionFromDesktop.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default action: empty IDs, isRead_ false and action_ 0.
         */
        public static final ActionFromDesktop DEFAULT_INSTANCE = new ActionFromDesktop();
        public static volatile Parser<ActionFromDesktop> PARSER;

        static {
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface implemented by ContactsList and its Builder.
     */
    public interface ContactsListOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * Carries snapshotTime_ (long), from_ (int) and hasMore_ (boolean), plus repeated Contact
     * entries (field 4) and Group entries (field 5).
     */
    public static final class ContactsList extends
            GeneratedMessageLite<
                    ContactsList,
                    ContactsList.Builder> implements
            ContactsListOrBuilder {
        /**
         * Both lists begin as the static ProtobufArrayList.q object. The scalars keep Java
         * defaults.
         */
        public ContactsList() {
            contacts_ = (Internal.ProtobufList<Contact>) (Internal.ProtobufList) ProtobufArrayList.q;
            groups_ = (Internal.ProtobufList<Group>) (Internal.ProtobufList) ProtobufArrayList.q;
        }

        /**
         * OR-ed with other's bits in the merge branch of m(), and not written anywhere else in
         * this class.
         */
        public int bitField0_;

        public static final int SNAPSHOTTIME_FIELD_NUMBER = 1;
        public long snapshotTime_;

        public static final int FROM_FIELD_NUMBER = 2;
        /**
         * An int here, encoded with k() and x(). MessageList.from_ and MessageRequest.from_ are
         * longs, so a value taken from them needs a narrowing cast to fit here.
         */
        public int from_;

        public static final int HASMORE_FIELD_NUMBER = 3;
        public boolean hasMore_;

        public static final int CONTACTS_FIELD_NUMBER = 4;
        public Internal.ProtobufList<Contact> contacts_;

        /**
         * Inserts at index instead of appending. The a0()/q replacement happens before List.add,
         * so an out-of-range index (below 0 or above the size) throws IndexOutOfBoundsException
         * after the list field may already have been replaced. For example, on an empty list index
         * 0 works and index 1 throws.
         */
        public static void addContacts(ContactsList list,
                int index, Contact value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (!list.contacts_.a0()) {
                list.contacts_ = GeneratedMessageLite.q(list.contacts_);
            }
            list.contacts_.add(index, value);
        }

        public static final int GROUPS_FIELD_NUMBER = 5;
        public Internal.ProtobufList<Group> groups_;

        /**
         * The same indexed insertion, for groups_. Inserting at 0 puts the group first, and f()
         * keeps that position because it writes elements in list order.
         */
        public static void addGroups(ContactsList list,
                int index, Group value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (!list.groups_.a0()) {
                list.groups_ = GeneratedMessageLite.q(list.groups_);
            }
            list.groups_.add(index, value);
        }

        /**
         * Each Contact and each Group adds its own g() contribution. For 3 contacts and 1 group
         * with snapshotTime_ set, the total is m(1, …) plus three g(4, …) plus one g(5, …).
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (snapshotTime_ != 0L) {
                size += CodedOutputStream
                        .m(1, snapshotTime_);
            }

            if (from_ != 0) {
                size += CodedOutputStream
                        .k(2, from_);
            }
            if (hasMore_) {
                size += CodedOutputStream
                        .c(3, hasMore_);
            }
            for (int i = 0; i < contacts_.size(); i++) {
                size += CodedOutputStream
                        .g(4, contacts_.get(i));
            }
            for (int i = 0; i < groups_.size(); i++) {
                size += CodedOutputStream
                        .g(5, groups_.get(i));
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Writes in field order 1 to 5: the scalars, then every contact, then every group.
         * Contacts and groups are never interleaved on output, even though the parser accepts them
         * in any order.
         */
        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (snapshotTime_ != 0L) {
                output.z(1, snapshotTime_);
            }
            if (from_ != 0) {
                output.x(2, from_);
            }
            if (hasMore_) {
                output.r(3, hasMore_);
            }
            for (int i = 0; i < contacts_.size(); i++) {
                output.u(4, contacts_.get(i));
            }
            for (int i = 0; i < groups_.size(); i++) {
                output.u(5, groups_.get(i));
            }
        }

        /**
         * An empty Builder. List contents are changed with the static addContacts and addGroups
         * helpers.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        ContactsList, Builder> implements
                ContactsListOrBuilder {
            public Builder() {
                super(ContactsList.DEFAULT_INSTANCE);
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // Case 3 calls y() on contacts_ and groups_. The other ordinals follow the shared
            // pattern.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                // The long snapshot time and the int from_ use nonzero flags, hasMore_ serves as
                // its own flag, and both lists go through e().
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    ContactsList other = (ContactsList) arg1;
                    snapshotTime_ = visitor.h(
                            snapshotTime_ != 0L, snapshotTime_,
                            other.snapshotTime_ != 0L, other.snapshotTime_);
                    from_ = visitor.i(
                            from_ != 0, from_,
                            other.from_ != 0, other.from_);
                    hasMore_ = visitor.f(
                            hasMore_, hasMore_,
                            other.hasMore_, other.hasMore_);
                    contacts_ = visitor.e(
                            contacts_, other.contacts_);
                    groups_ = visitor.e(
                            groups_, other.groups_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                // Reads snapshotTime_, from_, hasMore_ and any number of contact and group
                // entries.
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                // 8 is field 1 with wire type 0. 16 and 24 below are fields 2 and
                                // 3, also varints.
                                case 8: {
                                    snapshotTime_ = input.j();
                                    break;
                                }
                                case 16: {
                                    from_ = input.i();
                                    break;
                                }
                                case 24: {
                                    hasMore_ = input.d();
                                    break;
                                }
                                // 34 is field 4 with wire type 2. Each entry is parsed by
                                // Contact.parser() and appended at the end, unlike addContacts,
                                // which inserts at an index.
                                case 34: {
                                    if (!contacts_.a0()) {
                                        contacts_ = GeneratedMessageLite.q(
                                                contacts_);
                                    }
                                    contacts_.add(
                                            input.f(
                                                    Contact.parser(), extensionRegistry));

                                    break;
                                }
                                // 42 is field 5 with wire type 2: 5 << 3 | 2 = 42. Groups are
                                // parsed through Group.parser().
                                case 42: {
                                    if (!groups_.a0()) {
                                        groups_ = GeneratedMessageLite.q(
                                                groups_);
                                    }
                                    groups_.add(
                                            input.f(
                                                    Group.parser(), extensionRegistry));

                                    break;
                                }
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                // Both lists are passed to y() before null is returned.
                case 3:
                    contacts_.y();
                    groups_.y();
                    return null;
                case 4:
                    return new ContactsList();
                case 5:
                    return new ContactsList.Builder();
                case 6:
                    break;
                // Parser creation is guarded by the ContactsList class lock.
                case 7:
                    if (PARSER == null) {
                        synchronized (ContactsList.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default list: both collections point at the shared starting object, with
         * snapshotTime_ 0, from_ 0 and hasMore_ false.
         */
        public static final ContactsList DEFAULT_INSTANCE = new ContactsList();
        public static volatile Parser<ContactsList> PARSER;

        static {
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface implemented by FileData and its Builder.
     */
    public interface FileDataOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * An attachment description with twelve fields: four strings (media URL, extension, file name,
     * caption), six ByteString fields, a long total size and an int file type. Only caption_ has a
     * static setter; the rest are filled by parsing, merging or direct assignment.
     */
    public static final class FileData extends
            GeneratedMessageLite<
                    FileData,
                    FileData.Builder> implements
            FileDataOrBuilder {
        /**
         * The four strings start empty, so their isEmpty() tests in a() and f() have a non-null
         * receiver. The six byte fields all start as ByteString.p.
         */
        public FileData() {
            thumbnail_ = ByteString.p;
            mediaUrl_ = "";
            fileExtension_ = "";
            fileChecksum_ = ByteString.p;
            fileName_ = "";
            fileEncryptionKey_ = ByteString.p;
            filePieces_ = ByteString.p;
            fileNonce_ = ByteString.p;
            fileAddress_ = ByteString.p;
            caption_ = "";
        }

        public static final int THUMBNAIL_FIELD_NUMBER = 1;
        /**
         * A ByteString field sized with d() and written with s(). All six byte fields use that
         * pair and are read back with e().
         */
        public ByteString thumbnail_;

        public static final int MEDIAURL_FIELD_NUMBER = 2;
        public String mediaUrl_;

        public static final int FILEEXTENSION_FIELD_NUMBER = 3;
        public String fileExtension_;

        public static final int FILECHECKSUM_FIELD_NUMBER = 4;
        public ByteString fileChecksum_;

        public static final int FILENAME_FIELD_NUMBER = 5;
        public String fileName_;

        public static final int FILEENCRYPTIONKEY_FIELD_NUMBER = 6;
        public ByteString fileEncryptionKey_;

        public static final int FILETOTALSIZE_FIELD_NUMBER = 7;
        /**
         * Long field 7, sized with m(7, …) and written with z(7, …) like the other longs.
         */
        public long fileTotalSize_;

        public static final int FILEPIECES_FIELD_NUMBER = 8;
        public ByteString filePieces_;

        public static final int FILETYPE_FIELD_NUMBER = 9;
        /**
         * An int sized with k() and written with x(), and read with i().
         */
        public int fileType_;

        public static final int FILENONCE_FIELD_NUMBER = 10;
        public ByteString fileNonce_;

        public static final int FILEADDRESS_FIELD_NUMBER = 11;
        public ByteString fileAddress_;

        public static final int CAPTION_FIELD_NUMBER = 12;
        public String caption_;

        /**
         * Null guard for caption_, field 12. This is the only static setter in the class.
         */
        public static void setCaption(FileData data,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            data.caption_ = value;
        }

        /**
         * Sums up to twelve contributions. A FileData with only fileName_ and fileTotalSize_ set
         * adds i(5, fileName_) and m(7, fileTotalSize_). Any byte field whose isEmpty() returns
         * true adds nothing.
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (!thumbnail_.isEmpty()) {
                size += CodedOutputStream
                        .d(1, thumbnail_);
            }

            if (!mediaUrl_.isEmpty()) {
                size += CodedOutputStream
                        .i(2, mediaUrl_);
            }
            if (!fileExtension_.isEmpty()) {
                size += CodedOutputStream
                        .i(3, fileExtension_);
            }
            if (!fileChecksum_.isEmpty()) {
                size += CodedOutputStream
                        .d(4, fileChecksum_);
            }
            if (!fileName_.isEmpty()) {
                size += CodedOutputStream
                        .i(5, fileName_);
            }
            if (!fileEncryptionKey_.isEmpty()) {
                size += CodedOutputStream
                        .d(6, fileEncryptionKey_);
            }
            if (fileTotalSize_ != 0L) {
                size += CodedOutputStream
                        .m(7, fileTotalSize_);
            }
            if (!filePieces_.isEmpty()) {
                size += CodedOutputStream
                        .d(8, filePieces_);
            }
            if (fileType_ != 0) {
                size += CodedOutputStream
                        .k(9, fileType_);
            }
            if (!fileNonce_.isEmpty()) {
                size += CodedOutputStream
                        .d(10, fileNonce_);
            }
            if (!fileAddress_.isEmpty()) {
                size += CodedOutputStream
                        .d(11, fileAddress_);
            }
            if (!caption_.isEmpty()) {
                size += CodedOutputStream
                        .i(12, caption_);
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Writes fields 1 to 12 in order. The byte fields, strings, long and int are interleaved
         * by field number, not grouped by type.
         */
        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (!thumbnail_.isEmpty()) {
                output.s(1, thumbnail_);
            }
            if (!mediaUrl_.isEmpty()) {
                output.w(2, mediaUrl_);
            }
            if (!fileExtension_.isEmpty()) {
                output.w(3, fileExtension_);
            }
            if (!fileChecksum_.isEmpty()) {
                output.s(4, fileChecksum_);
            }
            if (!fileName_.isEmpty()) {
                output.w(5, fileName_);
            }
            if (!fileEncryptionKey_.isEmpty()) {
                output.s(6, fileEncryptionKey_);
            }
            if (fileTotalSize_ != 0L) {
                output.z(7, fileTotalSize_);
            }
            if (!filePieces_.isEmpty()) {
                output.s(8, filePieces_);
            }
            if (fileType_ != 0) {
                output.x(9, fileType_);
            }
            if (!fileNonce_.isEmpty()) {
                output.s(10, fileNonce_);
            }
            if (!fileAddress_.isEmpty()) {
                output.s(11, fileAddress_);
            }
            if (!caption_.isEmpty()) {
                output.w(12, caption_);
            }
        }

        /**
         * A Builder without setters; case 5 of m() returns a new one.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        FileData, Builder> implements
                FileDataOrBuilder {
            public Builder() {
                super(FileData.DEFAULT_INSTANCE);
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // FileData has no lists, so case 3 only returns null.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                // Byte fields go through g() with flags computed by comparing against ByteString.p
                // by reference. Strings go through b() with non-empty flags, the long through h(),
                // and the int through i().
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    FileData other = (FileData) arg1;
                    thumbnail_ = visitor.g(
                            thumbnail_ != ByteString.p, thumbnail_,
                            other.thumbnail_ != ByteString.p, other.thumbnail_);
                    mediaUrl_ = visitor.b(
                            !mediaUrl_.isEmpty(), mediaUrl_,
                            !other.mediaUrl_.isEmpty(), other.mediaUrl_);
                    fileExtension_ = visitor.b(
                            !fileExtension_.isEmpty(), fileExtension_,
                            !other.fileExtension_.isEmpty(), other.fileExtension_);
                    fileChecksum_ = visitor.g(
                            fileChecksum_ != ByteString.p, fileChecksum_,
                            other.fileChecksum_ != ByteString.p, other.fileChecksum_);
                    fileName_ = visitor.b(
                            !fileName_.isEmpty(), fileName_,
                            !other.fileName_.isEmpty(), other.fileName_);
                    fileEncryptionKey_ = visitor.g(
                            fileEncryptionKey_ != ByteString.p, fileEncryptionKey_,
                            other.fileEncryptionKey_ != ByteString.p, other.fileEncryptionKey_);
                    fileTotalSize_ = visitor.h(
                            fileTotalSize_ != 0L, fileTotalSize_,
                            other.fileTotalSize_ != 0L, other.fileTotalSize_);
                    filePieces_ = visitor.g(
                            filePieces_ != ByteString.p, filePieces_,
                            other.filePieces_ != ByteString.p, other.filePieces_);
                    fileType_ = visitor.i(
                            fileType_ != 0, fileType_,
                            other.fileType_ != 0, other.fileType_);
                    fileNonce_ = visitor.g(
                            fileNonce_ != ByteString.p, fileNonce_,
                            other.fileNonce_ != ByteString.p, other.fileNonce_);
                    fileAddress_ = visitor.g(
                            fileAddress_ != ByteString.p, fileAddress_,
                            other.fileAddress_ != ByteString.p, other.fileAddress_);
                    caption_ = visitor.b(
                            !caption_.isEmpty(), caption_,
                            !other.caption_.isEmpty(), other.caption_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                    }
                    return this;
                }
                // Twelve tag cases, from 10 to 98, one per declared field.
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                // 10 is field 1 (thumbnail_) with wire type 2. Byte fields are
                                // read with e().
                                case 10: {
                                    thumbnail_ = input.e();
                                    break;
                                }
                                case 18: {
                                    mediaUrl_ = input.m();
                                    break;
                                }
                                case 26: {
                                    fileExtension_ = input.m();
                                    break;
                                }
                                // 34 is field 4 (fileChecksum_) with wire type 2: 4 << 3 | 2 = 34.
                                case 34: {
                                    fileChecksum_ = input.e();
                                    break;
                                }
                                case 42: {
                                    fileName_ = input.m();
                                    break;
                                }
                                // 50 is field 6 with wire type 2: 6 << 3 | 2 = 50.
                                case 50: {
                                    fileEncryptionKey_ = input.e();
                                    break;
                                }
                                // 56 is field 7 with wire type 0: 7 << 3 = 56. This is the only
                                // long in the class.
                                case 56: {
                                    fileTotalSize_ = input.j();
                                    break;
                                }
                                // 66 is field 8 (filePieces_) with wire type 2: 8 << 3 | 2 = 66.
                                case 66: {
                                    filePieces_ = input.e();
                                    break;
                                }
                                // 72 is field 9 with wire type 0: 9 << 3 = 72.
                                case 72: {
                                    fileType_ = input.i();
                                    break;
                                }
                                // 82 is field 10 with wire type 2: 10 << 3 | 2 = 82.
                                case 82: {
                                    fileNonce_ = input.e();
                                    break;
                                }
                                // 90 is field 11 with wire type 2: 11 << 3 | 2 = 90.
                                case 90: {
                                    fileAddress_ = input.e();
                                    break;
                                }
                                // 98 is field 12 with wire type 2: 12 << 3 | 2 = 98.
                                case 98: {
                                    caption_ = input.m();
                                    break;
                                }
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                case 3:
                    return null;
                case 4:
                    return new FileData();
                case 5:
                    return new FileData.Builder();
                case 6:
                    break;
                // The parser is created once, under the FileData class lock.
                case 7:
                    if (PARSER == null) {
                        synchronized (FileData.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default FileData. RichMessage.getFileData() returns it when fileData_ is null, and
         * RichMessage's parse calls h() on it.
         */
        public static final FileData DEFAULT_INSTANCE = new FileData();
        public static volatile Parser<FileData> PARSER;

        static {
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface for RichMessage and its Builder.
     */
    public interface RichMessageOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * The central message record, with sixteen fields in all: text, IDs, status and type ints,
     * flags, sender name, timestamps, an optional quoted RichMessage, optional FileData and a
     * repeated list of GroupMessageRecipient entries. Group, Contact, IntegrityData, MessageList,
     * WriteMessage and NewMessage all embed it.
     */
    public static final class RichMessage extends
            GeneratedMessageLite<
                    RichMessage,
                    RichMessage.Builder> implements
            RichMessageOrBuilder {
        /**
         * Strings start empty and the recipient list starts as the static ProtobufArrayList.q
         * object. quotedMessage_ and fileData_ stay null until set, and a() and f() treat null as
         * absent.
         */
        public RichMessage() {
            text_ = "";
            globalID_ = "";
            senderName_ = "";
            uuid_ = "";
            groupMessageRecipient_ = (Internal.ProtobufList<GroupMessageRecipient>) (Internal.ProtobufList) ProtobufArrayList.q;
        }

        /**
         * Takes other's bits through |= in the merge branch of m().
         */
        public int bitField0_;

        public static final int TEXT_FIELD_NUMBER = 1;
        public String text_;

        /**
         * Null guard for text_, field 1.
         */
        public static void setText(RichMessage message,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            message.text_ = value;
        }

        public static final int GLOBALID_FIELD_NUMBER = 2;
        public String globalID_;

        /**
         * Null guard for globalID_, which is field 2 here, while MessageDigest carries its
         * globalID_ as field 1.
         */
        public static void setGlobalID(RichMessage message,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            message.globalID_ = value;
        }

        public static final int QUOTEDMESSAGE_FIELD_NUMBER = 3;
        /**
         * A self-referencing field: a RichMessage can quote another, which can quote another in
         * turn. Parsing goes through RichMessage.parser() once per nesting level.
         */
        public RichMessage quotedMessage_;

        /**
         * Stores whatever builderForValue.d() returns. There is no null check, so a null builder
         * throws NullPointerException at the d() call.
         */
        public static void setQuotedMessage(RichMessage message, Builder builderForValue) {
            message.quotedMessage_ = builderForValue.d();
        }

        /**
         * Never returns null: an absent quote yields RichMessage.DEFAULT_INSTANCE. a() and f()
         * test the raw field before calling this, so an absent quote is not encoded even though
         * the getter returns an object.
         */
        public RichMessage getQuotedMessage() {
            RichMessage quotedMessage_ = this.quotedMessage_;
            return quotedMessage_ == null ? DEFAULT_INSTANCE : quotedMessage_;
        }

        public static final int STATUS_FIELD_NUMBER = 4;
        /**
         * An int encoded with h() and v() and parsed with l(), a different set of calls from the
         * e(), t() and i() used by Contact.status_.
         */
        public int status_;

        public static final int ISGROUPMESSAGE_FIELD_NUMBER = 5;
        /**
         * Flags 5, 6 and 7 are each encoded only when true.
         */
        public boolean isGroupMessage_;

        public static final int ISFILE_FIELD_NUMBER = 6;
        public boolean isFile_;

        public static final int ISRECEIVED_FIELD_NUMBER = 7;
        public boolean isReceived_;

        public static final int CREATIONTIME_FIELD_NUMBER = 8;
        /**
         * Long timestamp, field 8. A value of 0 is omitted.
         */
        public long creationTime_;

        public static final int SENDERNAME_FIELD_NUMBER = 9;
        public String senderName_;

        /**
         * Null guard for senderName_. Builder.setSenderName delegates here after l().
         */
        public static void setSenderName(RichMessage message,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            message.senderName_ = value;
        }

        public static final int FILEDATA_FIELD_NUMBER = 10;
        public FileData fileData_;

        /**
         * Works like setQuotedMessage: it assigns builderForValue.d() with no null check on the
         * builder.
         */
        public static void setFileData(RichMessage message, FileData.Builder builderForValue) {
            message.fileData_ = builderForValue.d();
        }

        /**
         * Returns FileData.DEFAULT_INSTANCE when no file is attached, so callers can read its
         * fields without a null test. Use fileData_ != null to learn whether one was set.
         */
        public FileData getFileData() {
            FileData fileData_ = this.fileData_;
            return fileData_ == null ? FileData.DEFAULT_INSTANCE : fileData_;
        }

        public static final int TYPE_FIELD_NUMBER = 11;
        /**
         * Int type field 11, using the same h(), v() and l() calls as status_.
         */
        public int type_;

        public static final int UUID_FIELD_NUMBER = 12;
        public String uuid_;

        public static void setUuid(RichMessage message,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            message.uuid_ = value;
        }

        public static final int DELIVEREDORRECEIVEDTIME_FIELD_NUMBER = 13;
        /**
         * Long field 13. Like the other times, 0 is treated as absent.
         */
        public long deliveredOrReceivedTime_;

        public static final int READTIME_FIELD_NUMBER = 14;
        /**
         * Long field 14, with the same zero rule.
         */
        public long readTime_;

        public static final int GROUPMESSAGERECIPIENT_FIELD_NUMBER = 15;
        /**
         * No add helper is declared for this list. Within this class it grows only by parsing tag
         * 122 and through the merge in m().
         */
        public Internal.ProtobufList<GroupMessageRecipient> groupMessageRecipient_;

        public static final int ISSTATUS_FIELD_NUMBER = 16;
        /**
         * Field 16 is the highest field number in the file. Its tag, 128, does not fit in a single
         * varint byte, so it takes two.
         */
        public boolean isStatus_;

        /**
         * Sums sixteen possible contributions plus one per recipient. With text_ "hi", a quoted
         * message and two recipients, the total is i(1, text_) + g(3, quote) + g(15, r0) + g(15,
         * r1). The quoted message goes through getQuotedMessage() only after the null test.
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (!text_.isEmpty()) {
                size += CodedOutputStream
                        .i(1, text_);
            }
            if (!globalID_.isEmpty()) {
                size += CodedOutputStream
                        .i(2, globalID_);
            }
            if (quotedMessage_ != null) {
                size += CodedOutputStream
                        .g(3, getQuotedMessage());
            }
            if (status_ != 0) {
                size += CodedOutputStream
                        .h(4, status_);
            }
            if (isGroupMessage_) {
                size += CodedOutputStream
                        .c(5, isGroupMessage_);
            }
            if (isFile_) {
                size += CodedOutputStream
                        .c(6, isFile_);
            }
            if (isReceived_) {
                size += CodedOutputStream
                        .c(7, isReceived_);
            }
            if (creationTime_ != 0L) {
                size += CodedOutputStream
                        .m(8, creationTime_);
            }
            if (!senderName_.isEmpty()) {
                size += CodedOutputStream
                        .i(9, senderName_);
            }
            if (fileData_ != null) {
                size += CodedOutputStream
                        .g(10, getFileData());
            }
            if (type_ != 0) {
                size += CodedOutputStream
                        .h(11, type_);
            }
            if (!uuid_.isEmpty()) {
                size += CodedOutputStream
                        .i(12, uuid_);
            }
            if (deliveredOrReceivedTime_ != 0L) {
                size += CodedOutputStream
                        .m(13, deliveredOrReceivedTime_);
            }
            if (readTime_ != 0L) {
                size += CodedOutputStream
                        .m(14, readTime_);
            }
            for (int i = 0; i < groupMessageRecipient_.size(); i++) {
                size += CodedOutputStream
                        .g(15, groupMessageRecipient_.get(i));
            }
            if (isStatus_) {
                size += CodedOutputStream
                        .c(16, isStatus_);
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Writes fields 1 to 16 in order, under the same conditions as a(). The nested
         * quotedMessage_ and fileData_ are written through their getters, which return the stored
         * object here because the field was just tested non-null.
         */
        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (!text_.isEmpty()) {
                output.w(1, text_);
            }
            if (!globalID_.isEmpty()) {
                output.w(2, globalID_);
            }
            if (quotedMessage_ != null) {
                output.u(3, getQuotedMessage());
            }
            if (status_ != 0) {
                output.v(4, status_);
            }
            if (isGroupMessage_) {
                output.r(5, isGroupMessage_);
            }
            if (isFile_) {
                output.r(6, isFile_);
            }
            if (isReceived_) {
                output.r(7, isReceived_);
            }
            if (creationTime_ != 0L) {
                output.z(8, creationTime_);
            }
            if (!senderName_.isEmpty()) {
                output.w(9, senderName_);
            }
            if (fileData_ != null) {
                output.u(10, getFileData());
            }
            if (type_ != 0) {
                output.v(11, type_);
            }
            if (!uuid_.isEmpty()) {
                output.w(12, uuid_);
            }
            if (deliveredOrReceivedTime_ != 0L) {
                output.z(13, deliveredOrReceivedTime_);
            }
            if (readTime_ != 0L) {
                output.z(14, readTime_);
            }
            for (int i = 0; i < groupMessageRecipient_.size(); i++) {
                output.u(15, groupMessageRecipient_.get(i));
            }
            if (isStatus_) {
                output.r(16, isStatus_);
            }
        }

        /**
         * Returns the parser from DEFAULT_INSTANCE.h(). Group, Contact, IntegrityData,
         * MessageList, WriteMessage, NewMessage and this class's own quote parsing all call it.
         */
        public static Parser<RichMessage> parser() {
            return DEFAULT_INSTANCE.h();
        }

        /**
         * A Builder providing setStatus, setIsFile and setSenderName. Other fields need the static
         * helpers or direct assignment.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        RichMessage, Builder> implements
                RichMessageOrBuilder {
            public Builder() {
                super(RichMessage.DEFAULT_INSTANCE);
            }

            /**
             * l() runs first, then the int goes into instance. Any value is accepted, and 0 is
             * left out of the encoding.
             */
            public Builder setStatus(int value) {
                l();
                ((RichMessage) instance).status_ = value;
                return this;
            }

            /**
             * Sets isFile_ after l(). Only true is encoded, as field 6.
             */
            public Builder setIsFile(boolean value) {
                l();
                ((RichMessage) instance).isFile_ = value;
                return this;
            }

            /**
             * Runs l() and then the static null-checking setSenderName. A null throws after l()
             * has run.
             */
            public Builder setSenderName(
                    String value) {
                l();
                RichMessage.setSenderName(instance, value);
                return this;
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // Case 3 calls y() only on groupMessageRecipient_, the one list in this class.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                // Strings and numbers use presence flags, the two nested messages go through c()
                // with no flags, and the recipient list goes through e(). bitField0_ picks up
                // other's bits in the MergeFromVisitor.a branch.
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    RichMessage other = (RichMessage) arg1;
                    text_ = visitor.b(
                            !text_.isEmpty(), text_,
                            !other.text_.isEmpty(), other.text_);
                    globalID_ = visitor.b(
                            !globalID_.isEmpty(), globalID_,
                            !other.globalID_.isEmpty(), other.globalID_);
                    quotedMessage_ = (RichMessage) visitor.c(
                            quotedMessage_, other.quotedMessage_);
                    status_ = visitor.i(
                            status_ != 0, status_,
                            other.status_ != 0, other.status_);
                    isGroupMessage_ = visitor.f(
                            isGroupMessage_, isGroupMessage_,
                            other.isGroupMessage_, other.isGroupMessage_);
                    isFile_ = visitor.f(
                            isFile_, isFile_,
                            other.isFile_, other.isFile_);
                    isReceived_ = visitor.f(
                            isReceived_, isReceived_,
                            other.isReceived_, other.isReceived_);
                    creationTime_ = visitor.h(
                            creationTime_ != 0L, creationTime_,
                            other.creationTime_ != 0L, other.creationTime_);
                    senderName_ = visitor.b(
                            !senderName_.isEmpty(), senderName_,
                            !other.senderName_.isEmpty(), other.senderName_);
                    fileData_ = (FileData) visitor.c(
                            fileData_, other.fileData_);
                    type_ = visitor.i(
                            type_ != 0, type_,
                            other.type_ != 0, other.type_);
                    uuid_ = visitor.b(
                            !uuid_.isEmpty(), uuid_,
                            !other.uuid_.isEmpty(), other.uuid_);
                    deliveredOrReceivedTime_ = visitor.h(
                            deliveredOrReceivedTime_ != 0L, deliveredOrReceivedTime_,
                            other.deliveredOrReceivedTime_ != 0L, other.deliveredOrReceivedTime_);
                    readTime_ = visitor.h(
                            readTime_ != 0L, readTime_,
                            other.readTime_ != 0L, other.readTime_);
                    groupMessageRecipient_ = visitor.e(
                            groupMessageRecipient_, other.groupMessageRecipient_);
                    isStatus_ = visitor.f(
                            isStatus_, isStatus_,
                            other.isStatus_, other.isStatus_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                // The parse loop for sixteen fields. The nested messages get extra handling so
                // that a second occurrence is not simply dropped.
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                // 10 is field 1 (text_) and 18 below is field 2 (globalID_), both
                                // with wire type 2.
                                case 10: {
                                    text_ = input.m();
                                    break;
                                }
                                case 18: {
                                    globalID_ = input.m();
                                    break;
                                }
                                // 26 is field 3 with wire type 2. If a quote is already present,
                                // c() is called on it first to get a RichMessage.Builder. The
                                // newly parsed quote is then passed to that builder's m(), and the
                                // field becomes j()'s result, so the earlier quote feeds into the
                                // final value instead of being replaced outright.
                                case 26: {
                                    RichMessage.Builder subBuilder = null;
                                    if (quotedMessage_ != null) {
                                        subBuilder = quotedMessage_.c();
                                    }
                                    quotedMessage_ = input.f(RichMessage.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.m(quotedMessage_);
                                        quotedMessage_ = subBuilder.j();
                                    }

                                    break;
                                }
                                // 32 is field 4 with wire type 0. status_ is read with l(), the
                                // same call type_ and MessageDigest.status_ use.
                                case 32: {
                                    status_ = input.l();
                                    break;
                                }
                                // 40, 48 and 56 are fields 5, 6 and 7 with wire type 0, the three
                                // boolean flags.
                                case 40: {
                                    isGroupMessage_ = input.d();
                                    break;
                                }
                                case 48: {
                                    isFile_ = input.d();
                                    break;
                                }
                                case 56: {
                                    isReceived_ = input.d();
                                    break;
                                }
                                // 64 is field 8 with wire type 0: 8 << 3 = 64.
                                case 64: {
                                    creationTime_ = input.j();
                                    break;
                                }
                                // 74 is field 9 (senderName_) with wire type 2: 9 << 3 | 2 = 74.
                                case 74: {
                                    senderName_ = input.m();
                                    break;
                                }
                                // 82 is field 10 with wire type 2: 10 << 3 | 2 = 82. An existing
                                // value is handled the same way as the quote. FileData has no
                                // parser() method, so the parser comes from h() on
                                // FileData.DEFAULT_INSTANCE.
                                case 82: {
                                    FileData.Builder subBuilder = null;
                                    if (fileData_ != null) {
                                        subBuilder = fileData_.c();
                                    }
                                    fileData_ = input.f(FileData.DEFAULT_INSTANCE.h(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.m(fileData_);
                                        fileData_ = subBuilder.j();
                                    }

                                    break;
                                }
                                // 88 is field 11 with wire type 0: 11 << 3 = 88.
                                case 88: {
                                    type_ = input.l();
                                    break;
                                }
                                // 98 is field 12 (uuid_) with wire type 2: 12 << 3 | 2 = 98.
                                case 98: {
                                    uuid_ = input.m();
                                    break;
                                }
                                // 104 is field 13 with wire type 0: 13 << 3 = 104.
                                case 104: {
                                    deliveredOrReceivedTime_ = input.j();
                                    break;
                                }
                                // 112 is field 14 with wire type 0: 14 << 3 = 112.
                                case 112: {
                                    readTime_ = input.j();
                                    break;
                                }
                                // 122 is field 15 with wire type 2: 15 << 3 | 2 = 122. One
                                // recipient is appended per occurrence, parsed through h() on
                                // GroupMessageRecipient.DEFAULT_INSTANCE because that class
                                // declares no parser().
                                case 122: {
                                    if (!groupMessageRecipient_.a0()) {
                                        groupMessageRecipient_ = GeneratedMessageLite.q(
                                                groupMessageRecipient_);
                                    }
                                    groupMessageRecipient_.add(
                                            input.f(
                                                    GroupMessageRecipient.DEFAULT_INSTANCE.h(), extensionRegistry));

                                    break;
                                }
                                // 128 is field 16 with wire type 0: 16 << 3 = 128.
                                case 128: {
                                    isStatus_ = input.d();
                                    break;
                                }
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                case 3:
                    groupMessageRecipient_.y();
                    return null;
                case 4:
                    return new RichMessage();
                case 5:
                    return new RichMessage.Builder();
                case 6:
                    break;
                // Created lazily, under the RichMessage class lock.
                case 7:
                    if (PARSER == null) {
                        synchronized (RichMessage.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default message. getQuotedMessage() returns it when no quote is set.
         */
        public static final RichMessage DEFAULT_INSTANCE = new RichMessage();
        public static volatile Parser<RichMessage> PARSER;

        static {
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface implemented by IntegrityData and its Builder.
     */
    public interface IntegrityDataOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * A per-conversation record combining a conversation ID, cleared and deleted flags, a repeated
     * MessageDigest list (field 4) and a repeated RichMessage list (field 5).
     */
    public static final class IntegrityData extends
            GeneratedMessageLite<
                    IntegrityData,
                    IntegrityData.Builder> implements
            IntegrityDataOrBuilder {
        /**
         * conversationID_ starts empty, and both lists start as the static ProtobufArrayList.q
         * object.
         */
        public IntegrityData() {
            conversationID_ = "";
            messageDigests_ = (Internal.ProtobufList<MessageDigest>) (Internal.ProtobufList) ProtobufArrayList.q;
            richMessages_ = (Internal.ProtobufList<RichMessage>) (Internal.ProtobufList) ProtobufArrayList.q;
        }

        /**
         * Receives other's bits through |=, in the merge branch only.
         */
        public int bitField0_;

        public static final int CONVERSATIONID_FIELD_NUMBER = 1;
        public String conversationID_;

        /**
         * Null guard for conversationID_, field 1.
         */
        public static void setConversationID(IntegrityData data,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            data.conversationID_ = value;
        }

        public static final int ISCLEARED_FIELD_NUMBER = 2;
        public boolean isCleared_;

        public static final int ISDELETED_FIELD_NUMBER = 3;
        public boolean isDeleted_;

        public static final int MESSAGEDIGESTS_FIELD_NUMBER = 4;
        public Internal.ProtobufList<MessageDigest> messageDigests_;

        /**
         * Appends one digest, after the null check and, if a0() returns false, after replacing the
         * list with GeneratedMessageLite.q of it. Digests are written in the order they were
         * added.
         */
        public static void addMessageDigests(IntegrityData data, MessageDigest value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (!data.messageDigests_.a0()) {
                data.messageDigests_ = GeneratedMessageLite.q(data.messageDigests_);
            }
            data.messageDigests_.add(value);
        }

        public static final int RICHMESSAGES_FIELD_NUMBER = 5;
        public Internal.ProtobufList<RichMessage> richMessages_;

        /**
         * The same append sequence, for richMessages_.
         */
        public static void addRichMessages(IntegrityData data, RichMessage value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (!data.richMessages_.a0()) {
                data.richMessages_ = GeneratedMessageLite.q(data.richMessages_);
            }
            data.richMessages_.add(value);
        }

        /**
         * Sums the ID, the two flags and one contribution per digest and per message. For example,
         * isDeleted_ true with 2 digests and no messages gives c(3, true) + g(4, d0) + g(4, d1).
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (!conversationID_.isEmpty()) {
                size += CodedOutputStream
                        .i(1, conversationID_);
            }
            if (isCleared_) {
                size += CodedOutputStream
                        .c(2, isCleared_);
            }
            if (isDeleted_) {
                size += CodedOutputStream
                        .c(3, isDeleted_);
            }
            for (int i = 0; i < messageDigests_.size(); i++) {
                size += CodedOutputStream
                        .g(4, messageDigests_.get(i));
            }
            for (int i = 0; i < richMessages_.size(); i++) {
                size += CodedOutputStream
                        .g(5, richMessages_.get(i));
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Writes fields 1 to 5 in order. All digests come before all messages on output.
         */
        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (!conversationID_.isEmpty()) {
                output.w(1, conversationID_);
            }
            if (isCleared_) {
                output.r(2, isCleared_);
            }
            if (isDeleted_) {
                output.r(3, isDeleted_);
            }
            for (int i = 0; i < messageDigests_.size(); i++) {
                output.u(4, messageDigests_.get(i));
            }
            for (int i = 0; i < richMessages_.size(); i++) {
                output.u(5, richMessages_.get(i));
            }
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        IntegrityData, Builder> implements
                IntegrityDataOrBuilder {
            public Builder() {
                super(IntegrityData.DEFAULT_INSTANCE);
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // Case 3 calls y() on both lists before returning null.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                // The flags pass themselves as presence, the ID uses a non-empty flag, and the two
                // lists go through e().
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    IntegrityData other = (IntegrityData) arg1;
                    conversationID_ = visitor.b(
                            !conversationID_.isEmpty(), conversationID_,
                            !other.conversationID_.isEmpty(), other.conversationID_);
                    isCleared_ = visitor.f(
                            isCleared_, isCleared_,
                            other.isCleared_, other.isCleared_);
                    isDeleted_ = visitor.f(
                            isDeleted_, isDeleted_,
                            other.isDeleted_, other.isDeleted_);
                    messageDigests_ = visitor.e(
                            messageDigests_, other.messageDigests_);
                    richMessages_ = visitor.e(
                            richMessages_, other.richMessages_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                // Reads the ID, the flags and both repeated fields. The two lists may arrive
                // interleaved; each occurrence is appended to its own list.
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                case 10: {
                                    conversationID_ = input.m();
                                    break;
                                }
                                // 16 is field 2 with wire type 0 (2 << 3 = 16), and 24 below is
                                // field 3 (3 << 3 = 24).
                                case 16: {
                                    isCleared_ = input.d();
                                    break;
                                }
                                case 24: {
                                    isDeleted_ = input.d();
                                    break;
                                }
                                // 34 is field 4 with wire type 2. MessageDigest declares no
                                // parser(), so h() is called on its DEFAULT_INSTANCE to get one.
                                case 34: {
                                    if (!messageDigests_.a0()) {
                                        messageDigests_ = GeneratedMessageLite.q(
                                                messageDigests_);
                                    }
                                    messageDigests_.add(
                                            input.f(
                                                    MessageDigest.DEFAULT_INSTANCE.h(), extensionRegistry));

                                    break;
                                }
                                // 42 is field 5 with wire type 2: 5 << 3 | 2 = 42.
                                case 42: {
                                    if (!richMessages_.a0()) {
                                        richMessages_ = GeneratedMessageLite.q(
                                                richMessages_);
                                    }
                                    richMessages_.add(
                                            input.f(
                                                    RichMessage.parser(), extensionRegistry));

                                    break;
                                }
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                case 3:
                    messageDigests_.y();
                    richMessages_.y();
                    return null;
                case 4:
                    return new IntegrityData();
                case 5:
                    return new IntegrityData.Builder();
                case 6:
                    break;
                case 7:
                    if (PARSER == null) {
                        // The IntegrityData class lock guards parser creation.
                        synchronized (IntegrityData.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default record: empty ID, false flags and both lists at the shared starting object.
         */
        public static final IntegrityData DEFAULT_INSTANCE = new IntegrityData();
        public static volatile Parser<IntegrityData> PARSER;

        static {
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface for WriteMessage and its Builder.
     */
    public interface WriteMessageOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * A wrapper with an optional RichMessage (field 1), an optional Group (3), an optional Contact
     * (4) and an isGroupMessage_ flag (5); field 2 is not declared. There is no constructor, so
     * the three message fields start as null and the flag as false.
     */
    public static final class WriteMessage extends
            GeneratedMessageLite<
                    WriteMessage,
                    WriteMessage.Builder> implements
            WriteMessageOrBuilder {

        public static final int RICHMESSAGE_FIELD_NUMBER = 1;
        public RichMessage richMessage_;

        public static final int GROUP_FIELD_NUMBER = 3;
        public Group group_;

        public static final int CONTACT_FIELD_NUMBER = 4;
        public Contact contact_;

        public static final int ISGROUPMESSAGE_FIELD_NUMBER = 5;
        public boolean isGroupMessage_;

        /**
         * Each nested message is counted only when non-null, using the raw field because
         * WriteMessage declares no getters. With a RichMessage and a Contact set, the sum is g(1,
         * richMessage_) + g(4, contact_).
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (richMessage_ != null) {
                size += CodedOutputStream
                        .g(1, richMessage_);
            }
            if (group_ != null) {
                size += CodedOutputStream
                        .g(3, group_);
            }
            if (contact_ != null) {
                size += CodedOutputStream
                        .g(4, contact_);
            }
            if (isGroupMessage_) {
                size += CodedOutputStream
                        .c(5, isGroupMessage_);
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Writes fields 1, 3, 4 and 5 in that order, under the same null and true tests as a().
         */
        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (richMessage_ != null) {
                output.u(1, richMessage_);
            }
            if (group_ != null) {
                output.u(3, group_);
            }
            if (contact_ != null) {
                output.u(4, contact_);
            }
            if (isGroupMessage_) {
                output.r(5, isGroupMessage_);
            }
        }

        /**
         * An empty Builder. WriteMessage fields are set by parsing, merging or direct assignment.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        WriteMessage, Builder> implements
                WriteMessageOrBuilder {
            public Builder() {
                super(WriteMessage.DEFAULT_INSTANCE);
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // There are no lists, so case 3 returns null. The merge uses c() for the three nested
            // messages and f() for the flag.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    WriteMessage other = (WriteMessage) arg1;
                    richMessage_ = (RichMessage) visitor.c(
                            richMessage_, other.richMessage_);
                    group_ = (Group) visitor.c(
                            group_, other.group_);
                    contact_ = (Contact) visitor.c(
                            contact_, other.contact_);
                    isGroupMessage_ = visitor.f(
                            isGroupMessage_, isGroupMessage_,
                            other.isGroupMessage_, other.isGroupMessage_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                    }
                    return this;
                }
                // Each nested-message case keeps any value already present by feeding it into a
                // builder before the new one is stored.
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                // 10 is field 1 with wire type 2. If richMessage_ is set, c() on
                                // it gives a builder, the parsed message goes to that builder's
                                // m(), and j()'s result becomes the field.
                                case 10: {
                                    RichMessage.Builder subBuilder = null;
                                    if (richMessage_ != null) {
                                        subBuilder = richMessage_.c();
                                    }
                                    richMessage_ = input.f(RichMessage.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.m(richMessage_);
                                        richMessage_ = subBuilder.j();
                                    }

                                    break;
                                }
                                // 26 is field 3 with wire type 2: 3 << 3 | 2 = 26, parsed through
                                // Group.parser().
                                case 26: {
                                    Group.Builder subBuilder = null;
                                    if (group_ != null) {
                                        subBuilder = group_.c();
                                    }
                                    group_ = input.f(Group.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.m(group_);
                                        group_ = subBuilder.j();
                                    }

                                    break;
                                }
                                // 34 is field 4 with wire type 2, parsed through Contact.parser().
                                case 34: {
                                    Contact.Builder subBuilder = null;
                                    if (contact_ != null) {
                                        subBuilder = contact_.c();
                                    }
                                    contact_ = input.f(Contact.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.m(contact_);
                                        contact_ = subBuilder.j();
                                    }

                                    break;
                                }
                                // 40 is field 5 with wire type 0: 5 << 3 = 40.
                                case 40: {
                                    isGroupMessage_ = input.d();
                                    break;
                                }
                                // Any tag for field 2 (16 through 21, depending on wire type) ends
                                // up here, because that field is not declared.
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                case 3:
                    return null;
                case 4:
                    return new WriteMessage();
                case 5:
                    return new WriteMessage.Builder();
                case 6:
                    break;
                case 7:
                    if (PARSER == null) {
                        synchronized (WriteMessage.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default wrapper: all three nested messages null and the flag false.
         */
        public static final WriteMessage DEFAULT_INSTANCE = new WriteMessage();
        public static volatile Parser<WriteMessage> PARSER;

        static {
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface for NewMessage and its Builder.
     */
    public interface NewMessageOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * Carries a RichMessage (field 1), conversationID_ (2), an optional Group (3) or Contact (4),
     * isGroupMessage_ (5) and unreadCount_ (6).
     */
    public static final class NewMessage extends
            GeneratedMessageLite<
                    NewMessage,
                    NewMessage.Builder> implements
            NewMessageOrBuilder {
        /**
         * Only conversationID_ needs a starting value. The nested messages start as null, and the
         * flag and count start at false and 0.
         */
        public NewMessage() {
            conversationID_ = "";
        }

        public static final int RICHMESSAGE_FIELD_NUMBER = 1;
        public RichMessage richMessage_;

        /**
         * Assigns builderForValue.d() to richMessage_. A null builder throws NullPointerException
         * at the call.
         */
        public static void setRichMessage(NewMessage message, RichMessage.Builder builderForValue) {
            message.richMessage_ = builderForValue.d();
        }

        /**
         * Returns RichMessage.DEFAULT_INSTANCE instead of null. a() and f() use it only after
         * testing the raw field.
         */
        public RichMessage getRichMessage() {
            RichMessage richMessage_ = this.richMessage_;
            return richMessage_ == null ? RichMessage.DEFAULT_INSTANCE : richMessage_;
        }

        public static final int CONVERSATIONID_FIELD_NUMBER = 2;
        public String conversationID_;

        /**
         * Null guard for conversationID_, field 2.
         */
        public static void setConversationID(NewMessage message,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            message.conversationID_ = value;
        }

        public static final int GROUP_FIELD_NUMBER = 3;
        public Group group_;

        /**
         * The same builder-based assignment as setRichMessage, applied to group_.
         */
        public static void setGroup(NewMessage message, Group.Builder builderForValue) {
            message.group_ = builderForValue.d();
        }

        /**
         * Never returns null: Group.DEFAULT_INSTANCE is returned when group_ is unset.
         */
        public Group getGroup() {
            Group group_ = this.group_;
            return group_ == null ? Group.DEFAULT_INSTANCE : group_;
        }

        public static final int CONTACT_FIELD_NUMBER = 4;
        public Contact contact_;

        /**
         * A builder-based setter for contact_, with no null check on the builder.
         */
        public static void setContact(NewMessage message, Contact.Builder builderForValue) {
            message.contact_ = builderForValue.d();
        }

        /**
         * Returns Contact.DEFAULT_INSTANCE when contact_ is null.
         */
        public Contact getContact() {
            Contact contact_ = this.contact_;
            return contact_ == null ? Contact.DEFAULT_INSTANCE : contact_;
        }

        public static final int ISGROUPMESSAGE_FIELD_NUMBER = 5;
        public boolean isGroupMessage_;

        public static final int UNREADCOUNT_FIELD_NUMBER = 6;
        /**
         * An int sized with e(), written with t() and parsed with i(), like Group.unreadCount_.
         */
        public int unreadCount_;

        /**
         * Adds up to six contributions. For example, a message with richMessage_, conversationID_
         * and isGroupMessage_ true adds g(1, …) + i(2, …) + c(5, true).
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (richMessage_ != null) {
                size += CodedOutputStream
                        .g(1, getRichMessage());
            }
            if (!conversationID_.isEmpty()) {
                size += CodedOutputStream
                        .i(2, conversationID_);
            }
            if (group_ != null) {
                size += CodedOutputStream
                        .g(3, getGroup());
            }
            if (contact_ != null) {
                size += CodedOutputStream
                        .g(4, getContact());
            }
            if (isGroupMessage_) {
                size += CodedOutputStream
                        .c(5, isGroupMessage_);
            }
            if (unreadCount_ != 0) {
                size += CodedOutputStream
                        .e(6, unreadCount_);
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Writes fields 1 to 6 in order. Nested messages go through their getters, after the null
         * test.
         */
        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (richMessage_ != null) {
                output.u(1, getRichMessage());
            }
            if (!conversationID_.isEmpty()) {
                output.w(2, conversationID_);
            }
            if (group_ != null) {
                output.u(3, getGroup());
            }
            if (contact_ != null) {
                output.u(4, getContact());
            }
            if (isGroupMessage_) {
                output.r(5, isGroupMessage_);
            }
            if (unreadCount_ != 0) {
                output.t(6, unreadCount_);
            }
        }

        /**
         * A Builder with only setIsGroupMessage. The other fields go through the static helpers.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        NewMessage, Builder> implements
                NewMessageOrBuilder {
            public Builder() {
                super(NewMessage.DEFAULT_INSTANCE);
            }

            /**
             * l() runs first, then the flag goes into instance.
             */
            public Builder setIsGroupMessage(boolean value) {
                l();
                ((NewMessage) instance).isGroupMessage_ = value;
                return this;
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // There are no lists, so case 3 returns null.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                // Nested messages merge through c(), the ID through b() with a non-empty flag, the
                // boolean through f() and the count through i().
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    NewMessage other = (NewMessage) arg1;
                    richMessage_ = (RichMessage) visitor.c(
                            richMessage_, other.richMessage_);
                    conversationID_ = visitor.b(
                            !conversationID_.isEmpty(), conversationID_,
                            !other.conversationID_.isEmpty(), other.conversationID_);
                    group_ = (Group) visitor.c(
                            group_, other.group_);
                    contact_ = (Contact) visitor.c(
                            contact_, other.contact_);
                    isGroupMessage_ = visitor.f(
                            isGroupMessage_, isGroupMessage_,
                            other.isGroupMessage_, other.isGroupMessage_);
                    unreadCount_ = visitor.i(
                            unreadCount_ != 0, unreadCount_,
                            other.unreadCount_ != 0, other.unreadCount_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                    }
                    return this;
                }
                // A parse loop with three nested-message cases, each of which reuses an existing
                // value through a builder.
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                // 10 is field 1 with wire type 2. An existing richMessage_ is fed
                                // to the builder from c() before j() produces the stored value.
                                case 10: {
                                    RichMessage.Builder subBuilder = null;
                                    if (richMessage_ != null) {
                                        subBuilder = richMessage_.c();
                                    }
                                    richMessage_ = input.f(RichMessage.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.m(richMessage_);
                                        richMessage_ = subBuilder.j();
                                    }

                                    break;
                                }
                                // 18 is field 2 with wire type 2: 2 << 3 | 2 = 18.
                                case 18: {
                                    conversationID_ = input.m();
                                    break;
                                }
                                // 26 is field 3, group_, parsed with Group.parser() and given the
                                // same existing-value handling.
                                case 26: {
                                    Group.Builder subBuilder = null;
                                    if (group_ != null) {
                                        subBuilder = group_.c();
                                    }
                                    group_ = input.f(Group.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.m(group_);
                                        group_ = subBuilder.j();
                                    }

                                    break;
                                }
                                // 34 is field 4, contact_, parsed with Contact.parser().
                                case 34: {
                                    Contact.Builder subBuilder = null;
                                    if (contact_ != null) {
                                        subBuilder = contact_.c();
                                    }
                                    contact_ = input.f(Contact.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.m(contact_);
                                        contact_ = subBuilder.j();
                                    }

                                    break;
                                }
                                case 40: {
                                    isGroupMessage_ = input.d();
                                    break;
                                }
                                // 48 is field 6 with wire type 0: 6 << 3 = 48.
                                case 48: {
                                    unreadCount_ = input.i();
                                    break;
                                }
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                case 3:
                    return null;
                case 4:
                    return new NewMessage();
                case 5:
                    return new NewMessage.Builder();
                case 6:
                    break;
                case 7:
                    if (PARSER == null) {
                        synchronized (NewMessage.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default NewMessage: an empty conversation ID and no nested messages.
         */
        public static final NewMessage DEFAULT_INSTANCE = new NewMessage();
        public static volatile Parser<NewMessage> PARSER;

        static {
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface for MessageDigest and its Builder.
     */
    public interface MessageDigestOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * A per-message summary carried inside IntegrityData: a global ID, an int status_ and five
     * flags, using field numbers 1, 2 and 4 to 8. Field 3 is not declared.
     */
    public static final class MessageDigest extends
            GeneratedMessageLite<
                    MessageDigest,
                    MessageDigest.Builder> implements
            MessageDigestOrBuilder {
        /**
         * Only globalID_ needs a starting value. status_ and the flags keep 0 and false.
         */
        public MessageDigest() {
            globalID_ = "";
        }

        public static final int GLOBALID_FIELD_NUMBER = 1;
        public String globalID_;

        /**
         * Null guard for globalID_, field 1.
         */
        public static void setGlobalID(MessageDigest digest,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            digest.globalID_ = value;
        }

        public static final int STATUS_FIELD_NUMBER = 2;
        /**
         * An int using h(), v() and l(), like RichMessage.status_.
         */
        public int status_;

        public static final int ISDELETED_FIELD_NUMBER = 4;
        public boolean isDeleted_;

        public static final int ISRETRACTED_FIELD_NUMBER = 5;
        public boolean isRetracted_;

        public static final int DIDDELETE_FIELD_NUMBER = 6;
        public boolean didDelete_;

        public static final int DIDREAD_FIELD_NUMBER = 7;
        public boolean didRead_;

        public static final int DIDRETRACT_FIELD_NUMBER = 8;
        public boolean didRetract_;

        /**
         * Adds the ID, the status and each true flag. For a digest with globalID_ set and didRead_
         * true, that is i(1, globalID_) + c(7, true).
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (!globalID_.isEmpty()) {
                size += CodedOutputStream
                        .i(1, globalID_);
            }
            if (status_ != 0) {
                size += CodedOutputStream
                        .h(2, status_);
            }
            if (isDeleted_) {
                size += CodedOutputStream
                        .c(4, isDeleted_);
            }
            if (isRetracted_) {
                size += CodedOutputStream
                        .c(5, isRetracted_);
            }
            if (didDelete_) {
                size += CodedOutputStream
                        .c(6, didDelete_);
            }
            if (didRead_) {
                size += CodedOutputStream
                        .c(7, didRead_);
            }
            if (didRetract_) {
                size += CodedOutputStream
                        .c(8, didRetract_);
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Writes fields 1 and 2, then the five flags 4 to 8 in order, each only when true.
         */
        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (!globalID_.isEmpty()) {
                output.w(1, globalID_);
            }
            if (status_ != 0) {
                output.v(2, status_);
            }
            if (isDeleted_) {
                output.r(4, isDeleted_);
            }
            if (isRetracted_) {
                output.r(5, isRetracted_);
            }
            if (didDelete_) {
                output.r(6, didDelete_);
            }
            if (didRead_) {
                output.r(7, didRead_);
            }
            if (didRetract_) {
                output.r(8, didRetract_);
            }
        }

        /**
         * An empty Builder. Digests are filled through setGlobalID, parsing, merging or direct
         * assignment.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        MessageDigest, Builder> implements
                MessageDigestOrBuilder {
            public Builder() {
                super(MessageDigest.DEFAULT_INSTANCE);
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // There are no lists, so case 3 returns null.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                // The ID and status use non-empty and nonzero flags, and each boolean serves as
                // its own flag.
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    MessageDigest other = (MessageDigest) arg1;
                    globalID_ = visitor.b(
                            !globalID_.isEmpty(), globalID_,
                            !other.globalID_.isEmpty(), other.globalID_);
                    status_ = visitor.i(
                            status_ != 0, status_,
                            other.status_ != 0, other.status_);
                    isDeleted_ = visitor.f(
                            isDeleted_, isDeleted_,
                            other.isDeleted_, other.isDeleted_);
                    isRetracted_ = visitor.f(
                            isRetracted_, isRetracted_,
                            other.isRetracted_, other.isRetracted_);
                    didDelete_ = visitor.f(
                            didDelete_, didDelete_,
                            other.didDelete_, other.didDelete_);
                    didRead_ = visitor.f(
                            didRead_, didRead_,
                            other.didRead_, other.didRead_);
                    didRetract_ = visitor.f(
                            didRetract_, didRetract_,
                            other.didRetract_, other.didRetract_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                    }
                    return this;
                }
                // The parse loop. Tags 24 through 29 (field 3) are not listed and reach the
                // default branch.
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                case 10: {
                                    globalID_ = input.m();
                                    break;
                                }
                                // 16 is field 2 with wire type 0. status_ is read with l().
                                case 16: {
                                    status_ = input.l();
                                    break;
                                }
                                // 32 is field 4 with wire type 0: 4 << 3 = 32.
                                case 32: {
                                    isDeleted_ = input.d();
                                    break;
                                }
                                case 40: {
                                    isRetracted_ = input.d();
                                    break;
                                }
                                // 48 is field 6 and 56 below is field 7, both varints.
                                case 48: {
                                    didDelete_ = input.d();
                                    break;
                                }
                                case 56: {
                                    didRead_ = input.d();
                                    break;
                                }
                                // 64 is field 8 with wire type 0: 8 << 3 = 64.
                                case 64: {
                                    didRetract_ = input.d();
                                    break;
                                }
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                case 3:
                    return null;
                case 4:
                    return new MessageDigest();
                case 5:
                    return new MessageDigest.Builder();
                case 6:
                    break;
                case 7:
                    if (PARSER == null) {
                        synchronized (MessageDigest.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default digest. IntegrityData's parse calls h() on it to get the parser for each
         * entry.
         */
        public static final MessageDigest DEFAULT_INSTANCE = new MessageDigest();
        public static volatile Parser<MessageDigest> PARSER;

        static {
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface for InitialDataResponse and its Builder.
     */
    public interface InitialDataResponseOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * Carries a requestID_ string (field 1) and repeated Contact (4) and Group (5) entries. Fields
     * 2 and 3 are not declared.
     */
    public static final class InitialDataResponse extends
            GeneratedMessageLite<
                    InitialDataResponse,
                    InitialDataResponse.Builder> implements
            InitialDataResponseOrBuilder {
        /**
         * requestID_ starts empty, and both lists start as the static ProtobufArrayList.q object.
         */
        public InitialDataResponse() {
            requestID_ = "";
            contacts_ = (Internal.ProtobufList<Contact>) (Internal.ProtobufList) ProtobufArrayList.q;
            groups_ = (Internal.ProtobufList<Group>) (Internal.ProtobufList) ProtobufArrayList.q;
        }

        public int bitField0_;

        public static final int REQUESTID_FIELD_NUMBER = 1;
        public String requestID_;

        /**
         * Null guard for requestID_. InitialDataRequest uses the same field number for its own
         * requestID_ but has no setter.
         */
        public static void setRequestID(InitialDataResponse response,
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            response.requestID_ = value;
        }

        public static final int CONTACTS_FIELD_NUMBER = 4;
        public Internal.ProtobufList<Contact> contacts_;

        /**
         * Appends, unlike ContactsList.addContacts, which inserts at an index. The a0()/q
         * replacement comes before the add.
         */
        public static void addContacts(InitialDataResponse response, Contact value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (!response.contacts_.a0()) {
                response.contacts_ = GeneratedMessageLite.q(response.contacts_);
            }
            response.contacts_.add(value);
        }

        public static final int GROUPS_FIELD_NUMBER = 5;
        public Internal.ProtobufList<Group> groups_;

        /**
         * The appending counterpart for groups_.
         */
        public static void addGroups(InitialDataResponse response, Group value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (!response.groups_.a0()) {
                response.groups_ = GeneratedMessageLite.q(response.groups_);
            }
            response.groups_.add(value);
        }

        /**
         * One contribution for a non-empty ID plus one per contact and per group. Two contacts and
         * no groups, with an ID, give i(1, …) + g(4, c0) + g(4, c1).
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (!requestID_.isEmpty()) {
                size += CodedOutputStream
                        .i(1, requestID_);
            }
            for (int i = 0; i < contacts_.size(); i++) {
                size += CodedOutputStream
                        .g(4, contacts_.get(i));
            }
            for (int i = 0; i < groups_.size(); i++) {
                size += CodedOutputStream
                        .g(5, groups_.get(i));
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Writes the ID, then every contact, then every group.
         */
        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (!requestID_.isEmpty()) {
                output.w(1, requestID_);
            }
            for (int i = 0; i < contacts_.size(); i++) {
                output.u(4, contacts_.get(i));
            }
            for (int i = 0; i < groups_.size(); i++) {
                output.u(5, groups_.get(i));
            }
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        InitialDataResponse, Builder> implements
                InitialDataResponseOrBuilder {
            public Builder() {
                super(InitialDataResponse.DEFAULT_INSTANCE);
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // Case 3 calls y() on both lists.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                // The ID uses a non-empty flag, and both lists go through e(). bitField0_ takes
                // other's bits for MergeFromVisitor.a.
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    InitialDataResponse other = (InitialDataResponse) arg1;
                    requestID_ = visitor.b(
                            !requestID_.isEmpty(), requestID_,
                            !other.requestID_.isEmpty(), other.requestID_);
                    contacts_ = visitor.e(
                            contacts_, other.contacts_);
                    groups_ = visitor.e(
                            groups_, other.groups_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                // Reads the ID and any number of contact and group entries. Unknown tags,
                // including those of fields 2 and 3, go to default.
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                case 10: {
                                    requestID_ = input.m();
                                    break;
                                }
                                // 34 is field 4 with wire type 2; one Contact is appended per
                                // occurrence.
                                case 34: {
                                    if (!contacts_.a0()) {
                                        contacts_ = GeneratedMessageLite.q(
                                                contacts_);
                                    }
                                    contacts_.add(
                                            input.f(
                                                    Contact.parser(), extensionRegistry));

                                    break;
                                }
                                // 42 is field 5 with wire type 2; one Group is appended per
                                // occurrence.
                                case 42: {
                                    if (!groups_.a0()) {
                                        groups_ = GeneratedMessageLite.q(
                                                groups_);
                                    }
                                    groups_.add(
                                            input.f(
                                                    Group.parser(), extensionRegistry));

                                    break;
                                }
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                case 3:
                    contacts_.y();
                    groups_.y();
                    return null;
                case 4:
                    return new InitialDataResponse();
                case 5:
                    return new InitialDataResponse.Builder();
                case 6:
                    break;
                case 7:
                    if (PARSER == null) {
                        synchronized (InitialDataResponse.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default response: an empty ID, with both lists at the shared starting object.
         */
        public static final InitialDataResponse DEFAULT_INSTANCE = new InitialDataResponse();
        public static volatile Parser<InitialDataResponse> PARSER;

        static {
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface for InitialDataRequest and its Builder.
     */
    public interface InitialDataRequestOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * A single-field message holding requestID_ as field 1. It has no setter, so the ID is set by
     * parsing, merging or direct assignment.
     */
    public static final class InitialDataRequest extends
            GeneratedMessageLite<
                    InitialDataRequest,
                    InitialDataRequest.Builder> implements
            InitialDataRequestOrBuilder {
        public InitialDataRequest() {
            requestID_ = "";
        }

        public static final int REQUESTID_FIELD_NUMBER = 1;
        public String requestID_;

        /**
         * The result is either 0 or the i(1, requestID_) contribution, depending on whether
         * requestID_ is empty.
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (!requestID_.isEmpty()) {
                size += CodedOutputStream
                        .i(1, requestID_);
            }
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (!requestID_.isEmpty()) {
                output.w(1, requestID_);
            }
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        InitialDataRequest, Builder> implements
                InitialDataRequestOrBuilder {
            public Builder() {
                super(InitialDataRequest.DEFAULT_INSTANCE);
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // There are no lists, so case 3 returns null.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    InitialDataRequest other = (InitialDataRequest) arg1;
                    requestID_ = visitor.b(
                            !requestID_.isEmpty(), requestID_,
                            !other.requestID_.isEmpty(), other.requestID_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                    }
                    return this;
                }
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                // 10 is field 1 with wire type 2: 1 << 3 | 2 = 10.
                                case 10: {
                                    requestID_ = input.m();
                                    break;
                                }
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                case 3:
                    return null;
                case 4:
                    return new InitialDataRequest();
                case 5:
                    return new InitialDataRequest.Builder();
                case 6:
                    break;
                case 7:
                    if (PARSER == null) {
                        synchronized (InitialDataRequest.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default request, with an empty requestID_.
         */
        public static final InitialDataRequest DEFAULT_INSTANCE = new InitialDataRequest();
        public static volatile Parser<InitialDataRequest> PARSER;

        static {
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface for ContactRequest and its Builder.
     */
    public interface ContactRequestOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * Two numeric fields and no constructor: snapshotTime_ (long, field 1) and from_ (int, field
     * 2), both starting at 0.
     */
    public static final class ContactRequest extends
            GeneratedMessageLite<
                    ContactRequest,
                    ContactRequest.Builder> implements
            ContactRequestOrBuilder {

        public static final int SNAPSHOTTIME_FIELD_NUMBER = 1;
        public long snapshotTime_;

        public static final int FROM_FIELD_NUMBER = 2;
        /**
         * An int encoded with k() and x(), while MessageRequest.from_ is a long. A long value
         * needs a narrowing cast to be stored here.
         */
        public int from_;

        /**
         * The size is 0 for a request with both fields at 0. Otherwise it adds m(1, …), k(2, …),
         * or both.
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (snapshotTime_ != 0L) {
                size += CodedOutputStream
                        .m(1, snapshotTime_);
            }

            if (from_ != 0) {
                size += CodedOutputStream
                        .k(2, from_);
            }
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (snapshotTime_ != 0L) {
                output.z(1, snapshotTime_);
            }
            if (from_ != 0) {
                output.x(2, from_);
            }
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        ContactRequest, Builder> implements
                ContactRequestOrBuilder {
            public Builder() {
                super(ContactRequest.DEFAULT_INSTANCE);
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // There are no lists, so case 3 returns null.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    ContactRequest other = (ContactRequest) arg1;
                    snapshotTime_ = visitor.h(
                            snapshotTime_ != 0L, snapshotTime_,
                            other.snapshotTime_ != 0L, other.snapshotTime_);
                    from_ = visitor.i(
                            from_ != 0, from_,
                            other.from_ != 0, other.from_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                    }
                    return this;
                }
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                // 8 is field 1 with wire type 0, and 16 below is field 2.
                                case 8: {
                                    snapshotTime_ = input.j();
                                    break;
                                }
                                case 16: {
                                    from_ = input.i();
                                    break;
                                }
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                case 3:
                    return null;
                case 4:
                    return new ContactRequest();
                case 5:
                    return new ContactRequest.Builder();
                case 6:
                    break;
                case 7:
                    if (PARSER == null) {
                        synchronized (ContactRequest.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default request, with both numbers at 0.
         */
        public static final ContactRequest DEFAULT_INSTANCE = new ContactRequest();
        public static volatile Parser<ContactRequest> PARSER;

        static {
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface for MessageList and its Builder.
     */
    public interface MessageListOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * Carries snapshotTime_ and a long from_ (fields 1 and 2), an optional Contact (8) or Group
     * (9), and repeated RichMessage entries (field 12). Fields 3 to 7, 10 and 11 are not declared.
     */
    public static final class MessageList extends
            GeneratedMessageLite<
                    MessageList,
                    MessageList.Builder> implements
            MessageListOrBuilder {
        /**
         * Only the list needs a starting value. The nested messages start as null.
         */
        public MessageList() {
            richMessages_ = (Internal.ProtobufList<RichMessage>) (Internal.ProtobufList) ProtobufArrayList.q;
        }

        public int bitField0_;

        public static final int SNAPSHOTTIME_FIELD_NUMBER = 1;
        public long snapshotTime_;

        public static final int FROM_FIELD_NUMBER = 2;
        /**
         * A long here, unlike the int from_ of ContactsList and ContactRequest. a() builds its
         * size from two calls rather than the single m() call the other longs use.
         */
        public long from_;

        public static final int CONTACT_FIELD_NUMBER = 8;
        public Contact contact_;

        public static final int GROUP_FIELD_NUMBER = 9;
        public Group group_;

        public static final int RICHMESSAGES_FIELD_NUMBER = 12;
        public Internal.ProtobufList<RichMessage> richMessages_;

        /**
         * Indexed insertion through add(index, value), so index must lie between 0 and the current
         * size. The a0()/q swap runs before the insert.
         */
        public static void addRichMessages(MessageList list,
                int index, RichMessage value) {
            if (value == null) {
                throw new NullPointerException();
            }
            if (!list.richMessages_.a0()) {
                list.richMessages_ = GeneratedMessageLite.q(list.richMessages_);
            }
            list.richMessages_.add(index, value);
        }

        /**
         * For from_, the tag size j(2) and the value size n(from_) are added separately, while f()
         * still writes it with z(2, from_). Nested messages count when non-null, and each
         * RichMessage adds a g(12, …) contribution.
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (snapshotTime_ != 0L) {
                size += CodedOutputStream
                        .m(1, snapshotTime_);
            }

            if (from_ != 0L) {
                int tagSize = CodedOutputStream.j(2);
                size += CodedOutputStream.n(from_) + tagSize;
            }
            if (contact_ != null) {
                size += CodedOutputStream
                        .g(8, contact_);
            }
            if (group_ != null) {
                size += CodedOutputStream
                        .g(9, group_);
            }
            for (int i = 0; i < richMessages_.size(); i++) {
                size += CodedOutputStream
                        .g(12, richMessages_.get(i));
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Writes fields 1, 2, 8 and 9, then each message as field 12, with the same tests as a().
         */
        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (snapshotTime_ != 0L) {
                output.z(1, snapshotTime_);
            }
            if (from_ != 0L) {
                output.z(2, from_);
            }
            if (contact_ != null) {
                output.u(8, contact_);
            }
            if (group_ != null) {
                output.u(9, group_);
            }
            for (int i = 0; i < richMessages_.size(); i++) {
                output.u(12, richMessages_.get(i));
            }
        }

        /**
         * An empty Builder. The list is changed with addRichMessages, and the other fields by
         * direct assignment.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        MessageList, Builder> implements
                MessageListOrBuilder {
            public Builder() {
                super(MessageList.DEFAULT_INSTANCE);
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // Case 3 calls y() on richMessages_.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                // Both longs use nonzero flags, the nested messages go through c(), and the list
                // through e().
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    MessageList other = (MessageList) arg1;
                    snapshotTime_ = visitor.h(
                            snapshotTime_ != 0L, snapshotTime_,
                            other.snapshotTime_ != 0L, other.snapshotTime_);
                    from_ = visitor.h(
                            from_ != 0L, from_,
                            other.from_ != 0L, other.from_);
                    contact_ = (Contact) visitor.c(
                            contact_, other.contact_);
                    group_ = (Group) visitor.c(
                            group_, other.group_);
                    richMessages_ = visitor.e(
                            richMessages_, other.richMessages_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                // The parse loop. The nested contact and group reuse an existing value through a
                // builder, while messages are appended.
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                case 8: {
                                    snapshotTime_ = input.j();
                                    break;
                                }
                                // 16 is field 2 with wire type 0. from_ is read with j() as a
                                // long.
                                case 16: {
                                    from_ = input.j();
                                    break;
                                }
                                // 66 is field 8 with wire type 2: 8 << 3 | 2 = 66.
                                case 66: {
                                    Contact.Builder subBuilder = null;
                                    if (contact_ != null) {
                                        subBuilder = contact_.c();
                                    }
                                    contact_ = input.f(Contact.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.m(contact_);
                                        contact_ = subBuilder.j();
                                    }

                                    break;
                                }
                                // 74 is field 9 with wire type 2: 9 << 3 | 2 = 74.
                                case 74: {
                                    Group.Builder subBuilder = null;
                                    if (group_ != null) {
                                        subBuilder = group_.c();
                                    }
                                    group_ = input.f(Group.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.m(group_);
                                        group_ = subBuilder.j();
                                    }

                                    break;
                                }
                                // 98 is field 12 with wire type 2: 12 << 3 | 2 = 98. Each
                                // occurrence appends one RichMessage.
                                case 98: {
                                    if (!richMessages_.a0()) {
                                        richMessages_ = GeneratedMessageLite.q(
                                                richMessages_);
                                    }
                                    richMessages_.add(
                                            input.f(
                                                    RichMessage.parser(), extensionRegistry));

                                    break;
                                }
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                case 3:
                    richMessages_.y();
                    return null;
                case 4:
                    return new MessageList();
                case 5:
                    return new MessageList.Builder();
                case 6:
                    break;
                case 7:
                    if (PARSER == null) {
                        synchronized (MessageList.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default list, with no nested contact or group.
         */
        public static final MessageList DEFAULT_INSTANCE = new MessageList();
        public static volatile Parser<MessageList> PARSER;

        static {
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface for MessageRequest and its Builder.
     */
    public interface MessageRequestOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * A message with snapshotTime_ and a long from_ (fields 1 and 2), a till_ string (3) and an
     * optional Contact (8) or Group (9). It has no setters, so its fields are set by parsing,
     * merging or assignment.
     */
    public static final class MessageRequest extends
            GeneratedMessageLite<
                    MessageRequest,
                    MessageRequest.Builder> implements
            MessageRequestOrBuilder {
        /**
         * till_ starts empty. The nested messages start as null.
         */
        public MessageRequest() {
            till_ = "";
        }

        public static final int SNAPSHOTTIME_FIELD_NUMBER = 1;
        public long snapshotTime_;

        public static final int FROM_FIELD_NUMBER = 2;
        public long from_;

        public static final int TILL_FIELD_NUMBER = 3;
        public String till_;

        public static final int CONTACT_FIELD_NUMBER = 8;
        public Contact contact_;

        /**
         * Returns Contact.DEFAULT_INSTANCE when unset. a() and f() call it only after testing the
         * raw field for null.
         */
        public Contact getContact() {
            Contact contact_ = this.contact_;
            return contact_ == null ? Contact.DEFAULT_INSTANCE : contact_;
        }

        public static final int GROUP_FIELD_NUMBER = 9;
        public Group group_;

        /**
         * The Group counterpart of getContact().
         */
        public Group getGroup() {
            Group group_ = this.group_;
            return group_ == null ? Group.DEFAULT_INSTANCE : group_;
        }

        /**
         * from_ is sized from j(2) plus n(from_), as in MessageList. till_ adds i(3, …) when
         * non-empty, and each nested message counts only when non-null.
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (snapshotTime_ != 0L) {
                size += CodedOutputStream
                        .m(1, snapshotTime_);
            }

            if (from_ != 0L) {
                int tagSize = CodedOutputStream.j(2);
                size += CodedOutputStream.n(from_) + tagSize;
            }
            if (!till_.isEmpty()) {
                size += CodedOutputStream
                        .i(3, till_);
            }
            if (contact_ != null) {
                size += CodedOutputStream
                        .g(8, getContact());
            }
            if (group_ != null) {
                size += CodedOutputStream
                        .g(9, getGroup());
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Writes fields 1, 2, 3, 8 and 9 in order, with the tests of a().
         */
        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (snapshotTime_ != 0L) {
                output.z(1, snapshotTime_);
            }
            if (from_ != 0L) {
                output.z(2, from_);
            }
            if (!till_.isEmpty()) {
                output.w(3, till_);
            }
            if (contact_ != null) {
                output.u(8, getContact());
            }
            if (group_ != null) {
                output.u(9, getGroup());
            }
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        MessageRequest, Builder> implements
                MessageRequestOrBuilder {
            public Builder() {
                super(MessageRequest.DEFAULT_INSTANCE);
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // There are no lists, so case 3 returns null.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                // The merge calls are listed as snapshotTime_, contact_, group_, from_, till_.
                // Each one reads and writes only its own field.
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    MessageRequest other = (MessageRequest) arg1;
                    snapshotTime_ = visitor.h(
                            snapshotTime_ != 0L, snapshotTime_,
                            other.snapshotTime_ != 0L, other.snapshotTime_);
                    contact_ = (Contact) visitor.c(
                            contact_, other.contact_);
                    group_ = (Group) visitor.c(
                            group_, other.group_);
                    from_ = visitor.h(
                            from_ != 0L, from_,
                            other.from_ != 0L, other.from_);
                    till_ = visitor.b(
                            !till_.isEmpty(), till_,
                            !other.till_.isEmpty(), other.till_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                    }
                    return this;
                }
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                case 8: {
                                    snapshotTime_ = input.j();
                                    break;
                                }
                                case 16: {
                                    from_ = input.j();
                                    break;
                                }
                                // 26 is field 3 with wire type 2: 3 << 3 | 2 = 26.
                                case 26: {
                                    till_ = input.m();
                                    break;
                                }
                                // 66 is field 8 (contact_). An existing contact is passed through
                                // its builder before the new one is stored.
                                case 66: {
                                    Contact.Builder subBuilder = null;
                                    if (contact_ != null) {
                                        subBuilder = contact_.c();
                                    }
                                    contact_ = input.f(Contact.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.m(contact_);
                                        contact_ = subBuilder.j();
                                    }

                                    break;
                                }
                                // 74 is field 9 (group_), handled the same way as the contact.
                                case 74: {
                                    Group.Builder subBuilder = null;
                                    if (group_ != null) {
                                        subBuilder = group_.c();
                                    }
                                    group_ = input.f(Group.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.m(group_);
                                        group_ = subBuilder.j();
                                    }

                                    break;
                                }
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                case 3:
                    return null;
                case 4:
                    return new MessageRequest();
                case 5:
                    return new MessageRequest.Builder();
                case 6:
                    break;
                case 7:
                    if (PARSER == null) {
                        synchronized (MessageRequest.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default request, with both nested messages null.
         */
        public static final MessageRequest DEFAULT_INSTANCE = new MessageRequest();
        public static volatile Parser<MessageRequest> PARSER;

        static {
            DEFAULT_INSTANCE.p();
        }
    }

    /**
     * Marker interface for Request and its Builder.
     */
    public interface RequestOrBuilder extends
            MessageLiteOrBuilder {
    }

    /**
     * A single int command_ as field 1, encoded with k() and x(). It starts at 0 because there is
     * no constructor.
     */
    public static final class Request extends
            GeneratedMessageLite<
                    Request,
                    Request.Builder> implements
            RequestOrBuilder {

        public static final int COMMAND_FIELD_NUMBER = 1;
        public int command_;

        /**
         * The result is 0 when command_ is 0, and otherwise the k(1, command_) contribution.
         */
        @Override
        public int a() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (command_ != 0) {
                size += CodedOutputStream
                        .k(1, command_);
            }
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
            if (command_ != 0) {
                output.x(1, command_);
            }
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        Request, Builder> implements
                RequestOrBuilder {
            public Builder() {
                super(Request.DEFAULT_INSTANCE);
            }

        }

        // Dispatches on the ordinal of the requested runtime operation.
        @Override
        public final Object m(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // There are no lists, so case 3 returns null.
            switch (method.ordinal()) {
                case 0:
                    return DEFAULT_INSTANCE;
                case 1: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    Request other = (Request) arg1;
                    command_ = visitor.i(
                            command_ != 0, command_,
                            other.command_ != 0, other.command_);
                    if (visitor == GeneratedMessageLite
                            .MergeFromVisitor.a) {
                    }
                    return this;
                }
                case 2: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            int tag = input.n();
                            switch (tag) {
                                case 0: {
                                    done = true;
                                    break;
                                }
                                // 8 is field 1 with wire type 0.
                                case 8: {
                                    command_ = input.i();
                                    break;
                                }
                                default: {
                                    if (!input.q(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                    break;
                }
                case 3:
                    return null;
                case 4:
                    return new Request();
                case 5:
                    return new Request.Builder();
                case 6:
                    break;
                case 7:
                    if (PARSER == null) {
                        synchronized (Request.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }

        /**
         * The default request, with command_ 0.
         */
        public static final Request DEFAULT_INSTANCE = new Request();
        public static volatile Parser<Request> PARSER;

        static {
            DEFAULT_INSTANCE.p();
        }
    }


}
