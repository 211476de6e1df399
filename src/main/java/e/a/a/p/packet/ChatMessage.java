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

/**
 * Message with fifteen fields numbered 1 to 15. A field holding zero, empty or false is left off
 * the wire and reads back as that same default; nested messages start null and are written
 * whenever set.
 */
public final class ChatMessage extends GeneratedMessageLite<ChatMessage, ChatMessage.ChatMessageBuilder> implements MessageLiteOrBuilder {
  public static volatile Parser<ChatMessage> PARSER;
  /**
   * Shared instance that both builder constructors and the parser start from.
   */
  public static final ChatMessage DEFAULT_INSTANCE = new ChatMessage();

  public ByteString payload_;

  public String title_;

  public int count_;

  public QuotedMessage2 meta_;

  public DeviceInfo info_;

  public int level_;

  public ByteString hash_;

  public ByteString digest_;

  public ByteString token_;

  public ByteString signature_;

  public long timestamp_;

  public String label_;

  public long start_;

  public long end_;

  public boolean enabled_;

  static {
    DEFAULT_INSTANCE.makeImmutable();
  }

  /**
   * Every String and ByteString field gets a non-null value here because writeTo and a() call
   * isEmpty() on them with no null check.
   */
  public ChatMessage() {
    ByteString empty = ByteString.EMPTY;
    payload_ = empty;
    title_ = "";
    hash_ = empty;
    digest_ = empty;
    token_ = empty;
    signature_ = empty;
    label_ = "";
  }

  /**
   * Null is rejected before the assignment, so title_ stays non-null and the message is left
   * unchanged when this throws.
   */
  public static void setTitle(ChatMessage message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.title_ = value;
  }

  /**
   * Same rule as setTitle: label_ must never become null.
   */
  public static void setLabel(ChatMessage message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.label_ = value;
  }

  public String getLabel() {
    return label_;
  }

  public String getTitle() {
    return title_;
  }

  /**
   * Never returns null: an unset meta_ reads as QuotedMessage2's default instance. writeTo tests
   * meta_ itself, so an unset field is omitted while a set but empty one is still written.
   */
  public QuotedMessage2 getMeta() {
    return meta_ == null ? QuotedMessage2.DEFAULT_INSTANCE : meta_;
  }

  public long getTimestamp() {
    return timestamp_;
  }

  public int getCount() {
    return count_;
  }

  public DeviceInfo getInfo() {
    return info_ == null ? DeviceInfo.DEFAULT_INSTANCE : info_;
  }

  public boolean getEnabled() {
    return enabled_;
  }

  /**
   * Fields go out in ascending number order. Each skip test here must match the test for the same
   * field in a(), or the size reported there will disagree with the bytes written.
   */
  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (!this.payload_.isEmpty()) {
      output.writeBytes(1, this.payload_);
    }
    if (!this.title_.isEmpty()) {
      output.writeString(2, getTitle());
    }
    if (this.count_ != 0) {
      output.writeInt32(3, this.count_);
    }
    if (meta_ != null) {
      output.writeMessage(4, getMeta());
    }
    if (info_ != null) {
      output.writeMessage(5, getInfo());
    }
    if (this.level_ != 0) {
      output.writeInt32(6, this.level_);
    }
    if (!this.hash_.isEmpty()) {
      output.writeBytes(7, this.hash_);
    }
    if (!this.digest_.isEmpty()) {
      output.writeBytes(8, this.digest_);
    }
    if (!this.token_.isEmpty()) {
      output.writeBytes(9, this.token_);
    }
    if (!this.signature_.isEmpty()) {
      output.writeBytes(10, this.signature_);
    }
    if (this.timestamp_ != 0L) {
      output.writeInt64(11, this.timestamp_);
    }
    if (!this.label_.isEmpty()) {
      output.writeString(12, getLabel());
    }
    if (this.start_ != 0L) {
      output.writeInt64(13, this.start_);
    }
    if (this.end_ != 0L) {
      output.writeInt64(14, this.end_);
    }
    if (this.enabled_ != false) {
      output.writeBool(15, this.enabled_);
    }
  }

  /**
   * Returns the encoded size and keeps it in memoizedSerializedSize; any value other than -1 there
   * is returned without recomputing.
   */
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!this.payload_.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(1, this.payload_);
    }
    if (!this.title_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(2, getTitle());
    }
    if (this.count_ != 0) {
      size += CodedOutputStream.computeInt32Size(3, this.count_);
    }
    if (meta_ != null) {
      size += CodedOutputStream.computeMessageSize(4, getMeta());
    }
    if (info_ != null) {
      size += CodedOutputStream.computeMessageSize(5, getInfo());
    }
    if (this.level_ != 0) {
      size += CodedOutputStream.computeInt32Size(6, this.level_);
    }
    if (!this.hash_.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(7, this.hash_);
    }
    if (!this.digest_.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(8, this.digest_);
    }
    if (!this.token_.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(9, this.token_);
    }
    if (!this.signature_.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(10, this.signature_);
    }
    if (this.timestamp_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(11, this.timestamp_);
    }
    if (!this.label_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(12, getLabel());
    }
    if (this.start_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(13, this.start_);
    }
    if (this.end_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(14, this.end_);
    }
    if (this.enabled_ != false) {
      size += CodedOutputStream
        .computeBoolSize(15, this.enabled_);
    }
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
        // For each scalar, string and bytes field the visitor gets, for both sides, whether the
        // field counts as set and its value; nested messages pass only the two references.
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        ChatMessage other = (ChatMessage) arg1;
        payload_ = visitor.visitByteString(payload_ != ByteString.EMPTY, payload_, other.payload_ != ByteString.EMPTY, other.payload_);
        title_ = visitor.visitString(!title_.isEmpty(), title_, !other.title_.isEmpty(), other.title_);
        count_ = visitor.visitInt(count_ != 0, count_, other.count_ != 0, other.count_);
        meta_ = visitor.visitMessage(meta_, other.meta_);
        info_ = visitor.visitMessage(info_, other.info_);
        level_ = visitor.visitInt(level_ != 0, level_, other.level_ != 0, other.level_);
        hash_ = visitor.visitByteString(hash_ != ByteString.EMPTY, hash_, other.hash_ != ByteString.EMPTY, other.hash_);
        digest_ = visitor.visitByteString(digest_ != ByteString.EMPTY, digest_, other.digest_ != ByteString.EMPTY, other.digest_);
        token_ = visitor.visitByteString(token_ != ByteString.EMPTY, token_, other.token_ != ByteString.EMPTY, other.token_);
        signature_ = visitor.visitByteString(signature_ != ByteString.EMPTY, signature_, other.signature_ != ByteString.EMPTY, other.signature_);
        timestamp_ = visitor.visitLong(timestamp_ != 0L, timestamp_, other.timestamp_ != 0L, other.timestamp_);
        label_ = visitor.visitString(!label_.isEmpty(), label_, !other.label_.isEmpty(), other.label_);
        start_ = visitor.visitLong(start_ != 0L, start_, other.start_ != 0L, other.start_);
        end_ = visitor.visitLong(end_ != 0L, end_, other.end_ != 0L, other.end_);
        boolean enabled = enabled_;
        boolean otherEnabled = other.enabled_;
        enabled_ = visitor.visitBoolean(enabled, enabled, otherEnabled, otherEnabled);
        GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
        return this;
      }
      case 2: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite registry = (ExtensionRegistryLite) arg1;
        // A tag is the field number shifted left three bits plus the wire type: 10 is field 1
        // length-delimited (1<<3|2), 24 is field 3 varint (3<<3|0), 120 is field 15 varint
        // (15<<3|0).
        boolean done = false;
        // Read tags until the end of input or an unskippable field
        while (!done) {
          try {
            int tag = input.readTag();
            switch (tag) {
              // No field is numbered 0, so tag 0 leaves the switch and ends the loop, the same as
              // an unknown field that skipField refuses.
              case 0:
                break;
              // Scalar, string and bytes fields keep the last occurrence read.
              case 10:
                payload_ = input.readBytes();
                continue;
              case 18:
                title_ = input.readStringRequireUtf8();
                continue;
              case 24:
                count_ = input.readInt32();
                continue;
              case 34: {
                GeneratedMessageLite.Builder builder;
                // When field 4 appears again and meta_ already holds a value, the new message is
                // merged into the existing one instead of replacing it.
                if (meta_ != null) {
                  builder = (QuotedMessage2.QuotedMessageBuilder) meta_.toBuilder();
                } else {
                  builder = null;
                }
                QuotedMessage2 meta = meta_ = input.readMessage(QuotedMessage2.DEFAULT_INSTANCE.getParserForType(), registry);
                if (builder != null) {
                  builder.mergeFrom(meta);
                  meta_ = (QuotedMessage2) builder.buildPartial();
                }
                continue;
              }
              case 42: {
                GeneratedMessageLite.Builder builder;
                // Same merge rule as field 4, for field 5.
                if (info_ != null) {
                  builder = (DeviceInfo.DeviceInfoBuilder) info_.toBuilder();
                } else {
                  builder = null;
                }
                DeviceInfo info = info_ = input.readMessage(DeviceInfo.DEFAULT_INSTANCE.getParserForType(), registry);
                if (builder != null) {
                  builder.mergeFrom(info);
                  info_ = (DeviceInfo) builder.buildPartial();
                }
                continue;
              }
              case 48:
                level_ = input.readInt32();
                continue;
              case 58:
                hash_ = input.readBytes();
                continue;
              case 66:
                digest_ = input.readBytes();
                continue;
              case 74:
                token_ = input.readBytes();
                continue;
              case 82:
                signature_ = input.readBytes();
                continue;
              case 88:
                timestamp_ = input.readInt64();
                continue;
              case 98:
                label_ = input.readStringRequireUtf8();
                continue;
              case 104:
                start_ = input.readInt64();
                continue;
              case 112:
                end_ = input.readInt64();
                continue;
              case 120:
                enabled_ = input.readBool();
                continue;
              default:
                // An unknown tag is skipped and reading goes on.
                if (!input.skipField(tag)) {
                  break;
                }
                continue;
            }
            done = true;
          } catch (InvalidProtocolBufferException e) {
            // Parse failures leave as RuntimeException. A plain IOException is wrapped in
            // InvalidProtocolBufferException first, so the cause always has that type.
            throw new RuntimeException(e);
          } catch (IOException e) {
            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
          }
        }
        break;
      }
      case 3:
        return null;
      case 4:
        return new ChatMessage();
      case 5:
        return new ChatMessageBuilder(null);
      case 6:
        break;
      case 7: {
        // Double-checked lazy creation. PARSER is volatile, and the second read under the class
        // lock makes concurrent first callers share one parser.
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

  public static final class ChatMessageBuilder extends
      GeneratedMessageLite.Builder<
          ChatMessage, ChatMessageBuilder> implements
      MessageLiteOrBuilder {
    public ChatMessageBuilder() {
      super(DEFAULT_INSTANCE);
    }

    /**
     * setLevel and setCount store the int as given. setLabel goes through the static setter, so a
     * null label is rejected there.
     */
    public ChatMessageBuilder setLevel(int level) {
      copyOnWrite();
      ((ChatMessage) instance).level_ = level;
      return this;
    }

    public ChatMessageBuilder setLabel(String label) {
      copyOnWrite();
      ChatMessage.setLabel(instance, label);
      return this;
    }

    public ChatMessageBuilder setCount(int count) {
      copyOnWrite();
      ((ChatMessage) instance).count_ = count;
      return this;
    }

    public ChatMessageBuilder(Placeholder marker) {
      super(DEFAULT_INSTANCE);
    }
  }

}
