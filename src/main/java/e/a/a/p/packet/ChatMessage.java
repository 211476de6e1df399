/*
 * Holds one chat message as a protobuf-lite message with fields numbered 1 to 15, kept in public
 * mutable fields. Callers build instances through ChatMessageBuilder, whose setters copy from
 * DEFAULT_INSTANCE before writing. writeTo turns an instance into bytes and leaves out every field
 * still at its default, which is zero, false, empty, or null for the two nested messages.
 * getSerializedSize applies the same skip tests and caches its total. The protobuf runtime calls
 * dynamicMethod for the default instance, merging, parsing, new builders and the shared parser;
 * parsing writes straight into this instance and merges a nested message that appears more than
 * once.
 */
package e.a.a.p.packet;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class ChatMessage extends GeneratedMessageLite<ChatMessage, ChatMessage.ChatMessageBuilder> implements MessageLiteOrBuilder {
  /**
   * Volatile so that the double-checked locking in dynamicMethod's parser phase hands a fully
   * built parser to other threads. It stays null until the parser is first requested.
   */
  public static volatile Parser<ChatMessage> PARSER;
  /**
   * Every builder starts from this instance, and the default-instance phases return it. Static
   * initializers run in text order, so it exists before the static block below makes it immutable.
   */
  public static final ChatMessage DEFAULT_INSTANCE = new ChatMessage();

  public ByteString padding;

  public String messageUuid;

  public int type;

  /**
   * Null means unset: writeTo emits field 4 only while this is non-null, and the getter
   * substitutes the default instance. fileMessage follows the same rule for field 5.
   */
  public QuotedMessage2 quotedMessage;

  public DeviceInfo fileMessage;

  /**
   * A zero value cannot be told apart from an unset one, because writeTo skips it. The same holds
   * for type and the three long timestamps.
   */
  public int keyId;

  public ByteString nextEncryptionKey;

  public ByteString features;

  public ByteString token;

  public ByteString signature;

  public long timeCreation;

  public String plainText;

  public long timeDeliveredOrReceived;

  public long timeRead;

  public boolean sessionReset;

  static {
    // This must stay after the DEFAULT_INSTANCE initializer. Once the instance is immutable,
    // builders have to copy it before any field changes.
    DEFAULT_INSTANCE.makeImmutable();
  }

  /**
   * Every String and ByteString field gets a non-null value here because writeTo and getSerializedSize() call
   * isEmpty() on them with no null check.
   */
  public ChatMessage() {
    ByteString empty = ByteString.EMPTY;
    padding = empty;
    messageUuid = "";
    nextEncryptionKey = empty;
    features = empty;
    token = empty;
    signature = empty;
    plainText = "";
  }

  /**
   * Null is rejected before the assignment, so messageUuid stays non-null and the message is left
   * unchanged when this throws.
   */
  public static void setMessageUuid(ChatMessage message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.messageUuid = value;
  }

  /**
   * Same rule as setMessageUuid: plainText must never become null.
   */
  public static void setPlainText(ChatMessage message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.plainText = value;
  }

  /**
   * The builder's first setter call copies the default instance, so the shared DEFAULT_INSTANCE
   * itself is not changed.
   */
  public static ChatMessageBuilder builder() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  public String getPlainText() {
    return plainText;
  }

  public String getMessageUuid() {
    return messageUuid;
  }

  /**
   * Never returns null: an unset quotedMessage reads as QuotedMessage2's default instance. writeTo tests
   * quotedMessage itself, so an unset field is omitted while a set but empty one is still written.
   */
  public QuotedMessage2 getQuotedMessage() {
    return quotedMessage == null ? QuotedMessage2.DEFAULT_INSTANCE : quotedMessage;
  }

  public long getTimeCreation() {
    return timeCreation;
  }

  public int getType() {
    return type;
  }

  public DeviceInfo getFileMessage() {
    // Same null handling as getQuotedMessage: an unset field reads as DeviceInfo's default
    // instance and never as null.
    return fileMessage == null ? DeviceInfo.DEFAULT_INSTANCE : fileMessage;
  }

  public boolean isSessionReset() {
    return sessionReset;
  }

  /**
   * Fields go out in ascending number order. Each skip test here must match the test for the same
   * field in getSerializedSize(), or the size reported there will disagree with the bytes written.
   */
  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Example: 3 bytes of padding go out as tag byte 10 (field 1, length-delimited), a length byte
    // of 3 and the 3 bytes, 5 bytes in all.
    if (!this.padding.isEmpty()) {
      output.writeBytes(1, this.padding);
    }
    if (!this.messageUuid.isEmpty()) {
      output.writeString(2, getMessageUuid());
    }
    // Example: type 5 goes out as tag byte 24 (field 3 shifted left by 3, wire type 0) plus the
    // varint 5, 2 bytes in all. A negative int is sign-extended and takes 10 varint bytes.
    if (this.type != 0) {
      output.writeInt32(3, this.type);
    }
    // This tests the field and not getQuotedMessage(), because the getter never returns null and
    // would make field 4 always present.
    if (quotedMessage != null) {
      output.writeMessage(4, getQuotedMessage());
    }
    if (fileMessage != null) {
      output.writeMessage(5, getFileMessage());
    }
    if (this.keyId != 0) {
      output.writeInt32(6, this.keyId);
    }
    if (!this.nextEncryptionKey.isEmpty()) {
      output.writeBytes(7, this.nextEncryptionKey);
    }
    if (!this.features.isEmpty()) {
      output.writeBytes(8, this.features);
    }
    if (!this.token.isEmpty()) {
      output.writeBytes(9, this.token);
    }
    if (!this.signature.isEmpty()) {
      output.writeBytes(10, this.signature);
    }
    if (this.timeCreation != 0L) {
      output.writeInt64(11, this.timeCreation);
    }
    if (!this.plainText.isEmpty()) {
      output.writeString(12, getPlainText());
    }
    if (this.timeDeliveredOrReceived != 0L) {
      output.writeInt64(13, this.timeDeliveredOrReceived);
    }
    if (this.timeRead != 0L) {
      output.writeInt64(14, this.timeRead);
    }
    // false is the default and is left out; true is written as tag 120 followed by the byte 1.
    if (this.sessionReset != false) {
      output.writeBool(15, this.sessionReset);
    }
  }

  @Override
  public int getSerializedSize() {
    // -1 marks a size that has not been computed yet. Any other value is returned as it is, so the
    // fields are summed only once.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!this.padding.isEmpty()) {
      // This gives the same 5 bytes as worked out in writeTo for 3 bytes of padding: 1 tag byte, 1
      // length byte and 3 data bytes.
      size += CodedOutputStream
        .computeBytesSize(1, this.padding);
    }
    if (!this.messageUuid.isEmpty()) {
      size += CodedOutputStream.computeStringSize(2, getMessageUuid());
    }
    if (this.type != 0) {
      size += CodedOutputStream.computeInt32Size(3, this.type);
    }
    if (quotedMessage != null) {
      size += CodedOutputStream.computeMessageSize(4, getQuotedMessage());
    }
    if (fileMessage != null) {
      size += CodedOutputStream.computeMessageSize(5, getFileMessage());
    }
    if (this.keyId != 0) {
      size += CodedOutputStream.computeInt32Size(6, this.keyId);
    }
    if (!this.nextEncryptionKey.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(7, this.nextEncryptionKey);
    }
    if (!this.features.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(8, this.features);
    }
    if (!this.token.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(9, this.token);
    }
    if (!this.signature.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(10, this.signature);
    }
    if (this.timeCreation != 0L) {
      size += CodedOutputStream
        .computeInt64Size(11, this.timeCreation);
    }
    if (!this.plainText.isEmpty()) {
      size += CodedOutputStream.computeStringSize(12, getPlainText());
    }
    if (this.timeDeliveredOrReceived != 0L) {
      size += CodedOutputStream
        .computeInt64Size(13, this.timeDeliveredOrReceived);
    }
    if (this.timeRead != 0L) {
      size += CodedOutputStream
        .computeInt64Size(14, this.timeRead);
    }
    if (this.sessionReset != false) {
      size += CodedOutputStream
        .computeBoolSize(15, this.sessionReset);
    }
    // The total is cached only after all fifteen fields are added, so later calls return it
    // without walking the fields again.
    memoizedSerializedSize = size;
    return size;
  }

  // Dispatch by phase ordinal: 0 and 6 default instance, 1 merge, 2 parse,
  // 3 nothing, 4 new instance, 5 new builder, 7 parser.
  @Override
  public final Object dynamicMethod(
          MethodToInvoke method,
          Object arg0, Object arg1) {
    switch (method.ordinal()) {
      case 0:
        return DEFAULT_INSTANCE;
      case 1: {
        // Merge phase: with protobuf's merge visitor, a non-default value in other replaces this
        // one, and a default value in other leaves this field as it is. visitMessage merges the
        // nested messages instead of replacing them.
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        ChatMessage other = (ChatMessage) arg1;
        // A bytes field counts as present when it is not the same object as ByteString.EMPTY;
        // isEmpty() is not used here, so an empty ByteString that is a different object counts as
        // set.
        padding = visitor.visitByteString(padding != ByteString.EMPTY, padding, other.padding != ByteString.EMPTY, other.padding);
        messageUuid = visitor.visitString(!messageUuid.isEmpty(), messageUuid, !other.messageUuid.isEmpty(), other.messageUuid);
        type = visitor.visitInt(type != 0, type, other.type != 0, other.type);
        quotedMessage = visitor.visitMessage(quotedMessage, other.quotedMessage);
        fileMessage = visitor.visitMessage(fileMessage, other.fileMessage);
        keyId = visitor.visitInt(keyId != 0, keyId, other.keyId != 0, other.keyId);
        nextEncryptionKey = visitor.visitByteString(nextEncryptionKey != ByteString.EMPTY, nextEncryptionKey, other.nextEncryptionKey != ByteString.EMPTY, other.nextEncryptionKey);
        features = visitor.visitByteString(features != ByteString.EMPTY, features, other.features != ByteString.EMPTY, other.features);
        token = visitor.visitByteString(token != ByteString.EMPTY, token, other.token != ByteString.EMPTY, other.token);
        signature = visitor.visitByteString(signature != ByteString.EMPTY, signature, other.signature != ByteString.EMPTY, other.signature);
        timeCreation = visitor.visitLong(timeCreation != 0L, timeCreation, other.timeCreation != 0L, other.timeCreation);
        plainText = visitor.visitString(!plainText.isEmpty(), plainText, !other.plainText.isEmpty(), other.plainText);
        timeDeliveredOrReceived = visitor.visitLong(timeDeliveredOrReceived != 0L, timeDeliveredOrReceived, other.timeDeliveredOrReceived != 0L, other.timeDeliveredOrReceived);
        timeRead = visitor.visitLong(timeRead != 0L, timeRead, other.timeRead != 0L, other.timeRead);
        // sessionReset serves as its own presence flag: only true counts as set, so merging a
        // false into a true leaves it true.
        boolean enabled = sessionReset;
        boolean otherEnabled = other.sessionReset;
        sessionReset = visitor.visitBoolean(enabled, enabled, otherEnabled, otherEnabled);
        GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
        return this;
      }
      case 2: {
        // Parse phase: each value is assigned to this instance as its tag arrives. A field seen
        // twice keeps its last value, except the two nested messages, which merge.
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite registry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        // Read tags until the end of input or an unskippable field
        while (!done) {
          try {
            // readTag returns 0 at the end of input. Each tag packs the field number and the wire
            // type: 10 is field 1 with wire type 2, and 88 is field 11 with wire type 0.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                // Leaves the switch and reaches done = true below, which ends the loop.
                break;
              case 10:
                padding = input.readBytes();
                // continue skips done = true and goes on to read the next tag. Every known field
                // case ends this way.
                continue;
              case 18:
                // Bytes that are not valid UTF-8 raise InvalidProtocolBufferException, which is
                // wrapped below.
                messageUuid = input.readStringRequireUtf8();
                continue;
              case 24:
                type = input.readInt32();
                continue;
              case 34: {
                GeneratedMessageLite.Builder builder;
                // When field 4 appears again and quotedMessage already holds a value, the new message is
                // merged into the existing one instead of replacing it.
                if (quotedMessage != null) {
                  builder = (QuotedMessage2.QuotedMessageBuilder) quotedMessage.toBuilder();
                } else {
                  builder = null;
                }
                // readMessage reads a length prefix and parses that many bytes as a
                // QuotedMessage2. The result is stored first and is replaced by the merged copy
                // only if an earlier value existed.
                QuotedMessage2 meta = quotedMessage = input.readMessage(QuotedMessage2.DEFAULT_INSTANCE.getParserForType(), registry);
                if (builder != null) {
                  builder.mergeFrom(meta);
                  quotedMessage = (QuotedMessage2) builder.buildPartial();
                }
                continue;
              }
              case 42: {
                GeneratedMessageLite.Builder builder;
                if (fileMessage != null) {
                  builder = (DeviceInfo.DeviceInfoBuilder) fileMessage.toBuilder();
                } else {
                  builder = null;
                }
                // Field 5 follows the same merge-on-repeat rule as field 4.
                DeviceInfo info = fileMessage = input.readMessage(DeviceInfo.DEFAULT_INSTANCE.getParserForType(), registry);
                if (builder != null) {
                  builder.mergeFrom(info);
                  fileMessage = (DeviceInfo) builder.buildPartial();
                }
                continue;
              }
              case 48:
                keyId = input.readInt32();
                continue;
              case 58:
                nextEncryptionKey = input.readBytes();
                continue;
              case 66:
                features = input.readBytes();
                continue;
              case 74:
                token = input.readBytes();
                continue;
              case 82:
                signature = input.readBytes();
                continue;
              case 88:
                timeCreation = input.readInt64();
                continue;
              case 98:
                plainText = input.readStringRequireUtf8();
                continue;
              case 104:
                timeDeliveredOrReceived = input.readInt64();
                continue;
              case 112:
                timeRead = input.readInt64();
                continue;
              case 120:
                sessionReset = input.readBool();
                continue;
              default:
                // Unknown fields are skipped and dropped, not kept. skipField returns false on an
                // end-group tag, which stops parsing as if the input had ended.
                if (!input.skipField(tag)) {
                  break;
                }
                continue;
            }
            done = true;
          } catch (InvalidProtocolBufferException e) {
            // dynamicMethod declares no checked exceptions, so parse errors leave as
            // RuntimeException. Other I/O errors are first turned into an
            // InvalidProtocolBufferException with the same message.
            throw new RuntimeException(e);
          } catch (IOException e) {
            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
          }
        }
        // Falls through to the final return of DEFAULT_INSTANCE; the parsed data stays in this
        // instance and not in the returned value.
        break;
      }
      case 3:
        return null;
      case 4:
        return new ChatMessage();
      case 5:
        // Both builder constructors start from DEFAULT_INSTANCE; the null argument only selects
        // this constructor.
        return new ChatMessageBuilder(null);
      case 6:
        break;
      case 7: {
        // The volatile field is read once into a local. The lock is taken only while no parser
        // exists, and the second check inside it keeps two threads from each creating one.
        Parser<ChatMessage> parser = PARSER;
        if (parser == null) {
          synchronized (ChatMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      default:
        throw new UnsupportedOperationException();
    }
    return DEFAULT_INSTANCE;
  }

  /**
   * Each setter calls copyOnWrite before touching instance, so the message this builder started
   * from, the default instance or one already built, is not changed. Every setter returns this so
   * calls can be chained.
   */
  public static final class ChatMessageBuilder extends
      GeneratedMessageLite.Builder<
          ChatMessage, ChatMessageBuilder> implements
      MessageLiteOrBuilder {
    public ChatMessageBuilder() {
      super(DEFAULT_INSTANCE);
    }

    public ChatMessageBuilder timestamp(long value) {
      copyOnWrite();
      instance.timeCreation = value;
      return this;
    }

    /**
     * setMessageId and body go through the static setters, so a null string is rejected there.
     */
    public ChatMessageBuilder setMessageId(String value) {
      copyOnWrite();
      ChatMessage.setMessageUuid(instance, value);
      return this;
    }

    public ChatMessageBuilder body(String value) {
      copyOnWrite();
      ChatMessage.setPlainText(instance, value);
      return this;
    }

    /**
     * value must not be null, because writeTo and getSerializedSize call isEmpty() on it.
     * publicKey and features have the same precondition.
     */
    public ChatMessageBuilder padding(ByteString value) {
      copyOnWrite();
      instance.padding = value;
      return this;
    }

    /**
     * Sets sessionReset, field 15; only true is serialized.
     */
    public ChatMessageBuilder flagged(boolean value) {
      copyOnWrite();
      instance.sessionReset = value;
      return this;
    }

    public ChatMessageBuilder keyId(int value) {
      copyOnWrite();
      instance.keyId = value;
      return this;
    }

    public ChatMessageBuilder publicKey(ByteString value) {
      copyOnWrite();
      instance.nextEncryptionKey = value;
      return this;
    }

    // The message type: a kind (5 retract, 10 file, 11 features) or a status (1 delivered, 3 read).
    public ChatMessageBuilder kind(int value) {
      copyOnWrite();
      instance.type = value;
      return this;
    }

    public ChatMessageBuilder features(ByteString value) {
      copyOnWrite();
      instance.features = value;
      return this;
    }

    /**
     * Passing null clears the field, and field 5 is then left out of the output. quoted behaves
     * the same way for field 4.
     */
    public ChatMessageBuilder file(DeviceInfo value) {
      copyOnWrite();
      instance.fileMessage = value;
      return this;
    }

    public ChatMessageBuilder quoted(QuotedMessage2 value) {
      copyOnWrite();
      instance.quotedMessage = value;
      return this;
    }

    /**
     * A zero value leaves field 13 out of the output, just as readAt does for field 14 and
     * timestamp for field 11.
     */
    public ChatMessageBuilder deliveredAt(long value) {
      copyOnWrite();
      instance.timeDeliveredOrReceived = value;
      return this;
    }

    public ChatMessageBuilder readAt(long value) {
      copyOnWrite();
      instance.timeRead = value;
      return this;
    }

    /**
     * The argument is not used; dynamicMethod's new-builder phase calls this constructor with
     * null.
     */
    public ChatMessageBuilder(Placeholder marker) {
      super(DEFAULT_INSTANCE);
    }
  }

}
