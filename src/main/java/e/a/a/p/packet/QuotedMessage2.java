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
 * Seven fields numbered 2 to 8; number 1 is not used. String and bytes fields start empty so the
 * isEmpty checks need no null test. Zero or empty values are not written.
 */
public final class QuotedMessage2 extends GeneratedMessageLite<QuotedMessage2, QuotedMessage2.QuotedMessageBuilder> implements MessageLiteOrBuilder {
  public static volatile Parser<QuotedMessage2> PARSER;
  public static final QuotedMessage2 DEFAULT_INSTANCE = new QuotedMessage2();

  public long timestamp_;

  public int version_;

  public String host_ = "";

  public String path_ = "";

  public String agent_ = "";

  public String region_ = "";

  public ByteString checksum_ = ByteString.EMPTY;

  static {
    DEFAULT_INSTANCE.makeImmutable();
  }

  /**
   * Null is rejected before the assignment so the string fields never become null; the same holds
   * for setAgent and setRegion.
   */
  public static void setPath(QuotedMessage2 message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.path_ = value;
  }

  public static void setAgent(QuotedMessage2 message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.agent_ = value;
  }

  public static void setRegion(QuotedMessage2 message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.region_ = value;
  }

  /**
   * Writes fields 2 to 8 in ascending order. Each skip test must match the one in a() so the
   * computed size agrees with the output.
   */
  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
      if (this.timestamp_ != 0L) {
        output.writeInt64(2, this.timestamp_);
      }
      if (this.version_ != 0) {
        output.writeInt32(3, this.version_);
      }
      if (!this.host_.isEmpty()) {
        output.writeString(4, this.host_);
      }
      if (!this.path_.isEmpty()) {
        output.writeString(5, this.path_);
      }
      if (!this.agent_.isEmpty()) {
        output.writeString(6, this.agent_);
      }
      if (!this.region_.isEmpty()) {
        output.writeString(7, this.region_);
      }
      if (!this.checksum_.isEmpty()) {
        output.writeBytes(8, this.checksum_);
      }
  }

  /**
   * Encoded size, cached in memoizedSerializedSize; any value other than -1 is returned as is.
   */
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (this.timestamp_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(2, this.timestamp_);
    }
    if (this.version_ != 0) {
      size += CodedOutputStream.computeInt32Size(3, this.version_);
    }
    if (!this.host_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(4, this.host_);
    }
    if (!this.path_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(5, this.path_);
    }
    if (!this.agent_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(6, this.agent_);
    }
    if (!this.region_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(7, this.region_);
    }
    if (!this.checksum_.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(8, this.checksum_);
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
        // Each field passes whether it counts as set, meaning non-zero or non-empty, together with
        // its value on both sides.
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        QuotedMessage2 other = (QuotedMessage2) arg1;
        timestamp_ = visitor.visitLong(timestamp_ != 0L, timestamp_, other.timestamp_ != 0L, other.timestamp_);
        version_ = visitor.visitInt(version_ != 0, version_, other.version_ != 0, other.version_);
        host_ = visitor.visitString(!host_.isEmpty(), host_, !other.host_.isEmpty(), other.host_);
        path_ = visitor.visitString(!path_.isEmpty(), path_, !other.path_.isEmpty(), other.path_);
        agent_ = visitor.visitString(!agent_.isEmpty(), agent_, !other.agent_.isEmpty(), other.agent_);
        region_ = visitor.visitString(!region_.isEmpty(), region_, !other.region_.isEmpty(), other.region_);
        checksum_ = visitor.visitByteString(checksum_ != ByteString.EMPTY, checksum_, other.checksum_ != ByteString.EMPTY, other.checksum_);
        GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
        return this;
      }
      case 2: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite registry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        // Read tags until the end of input or an unskippable field
        while (!done) {
          // Tags are field number << 3 | wire type: 16 is field 2 varint (2<<3|0), 34 is field 4
          // length-delimited (4<<3|2), 66 is field 8 length-delimited (8<<3|2). Repeated
          // occurrences keep the last value.
          try {
            int tag = input.readTag();
            // Tag 0 skips every check and reaches done = true. An unknown tag that skipField
            // refuses ends the loop the same way.
            if (tag != 0) {
              if (tag == 16) {
                timestamp_ = input.readInt64();
                continue;
              }
              if (tag == 24) {
                version_ = input.readInt32();
                continue;
              }
              if (tag == 34) {
                host_ = input.readStringRequireUtf8();
                continue;
              }
              if (tag == 42) {
                path_ = input.readStringRequireUtf8();
                continue;
              }
              if (tag == 50) {
                agent_ = input.readStringRequireUtf8();
                continue;
              }
              if (tag == 58) {
                region_ = input.readStringRequireUtf8();
                continue;
              }
              if (tag == 66) {
                checksum_ = input.readBytes();
                continue;
              }
              if (input.skipField(tag)) {
                continue;
              }
            }
            done = true;
          } catch (InvalidProtocolBufferException e) {
            // IOException is wrapped in InvalidProtocolBufferException so every parse failure
            // carries a cause of that type.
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
        return new QuotedMessage2();
      case 5:
        return new QuotedMessageBuilder(null);
      case 6:
        break;
      case 7: {
        // Double-checked locking on the volatile PARSER makes concurrent first callers receive the
        // same parser.
        Parser<QuotedMessage2> parser = PARSER;
        if (parser == null) {
          synchronized (QuotedMessage2.class) {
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

  public static final class QuotedMessageBuilder extends
      GeneratedMessageLite.Builder<
          QuotedMessage2, QuotedMessageBuilder> implements
      MessageLiteOrBuilder {
    public QuotedMessageBuilder() {
      super(DEFAULT_INSTANCE);
    }

    public QuotedMessageBuilder(Placeholder marker) {
      super(DEFAULT_INSTANCE);
    }
  }

}
