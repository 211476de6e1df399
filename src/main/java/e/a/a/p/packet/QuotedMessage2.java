/*
 * Holds a quoted message as a protobuf-lite message with fields numbered 2 to 8. Nothing here
 * reads or writes field 1, so a field 1 on input is skipped like any unknown field. The scheme
 * matches ChatMessage: public fields whose default values writeTo leaves out, getSerializedSize
 * with the same skip tests and a cached total, builder setters that copy before writing, and
 * dynamicMethod serving the default instance, merging, parsing and a lazily created shared parser.
 * It has no nested messages, so every field is a scalar, string or bytes value.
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

public final class QuotedMessage2 extends GeneratedMessageLite<QuotedMessage2, QuotedMessage2.QuotedMessageBuilder> implements MessageLiteOrBuilder {
  public static volatile Parser<QuotedMessage2> PARSER;
  /**
   * The constructor runs the field initializers, so the strings start empty and thumbnail starts
   * as ByteString.EMPTY before the static block makes this instance immutable.
   */
  public static final QuotedMessage2 DEFAULT_INSTANCE = new QuotedMessage2();

  public long senderQtPin;

  public int type;

  /**
   * The strings are initialized at their declarations because writeTo calls isEmpty() on each
   * string and on thumbnail, so none of them may be null.
   */
  public String parentMessageId = "";

  public String fileName = "";

  public String caption = "";

  public String body = "";

  public ByteString thumbnail = ByteString.EMPTY;

  static {
    DEFAULT_INSTANCE.makeImmutable();
  }

  /**
   * Works as ChatMessage.builder() does: the first setter call copies the default instance.
   */
  public static QuotedMessageBuilder builder() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  /**
   * Null is rejected before the assignment so the string fields never become null; the same holds
   * for setCaption and setBody.
   */
  public static void setFileName(QuotedMessage2 message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.fileName = value;
  }

  public static void setCaption(QuotedMessage2 message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.caption = value;
  }

  public static void setBody(QuotedMessage2 message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.body = value;
  }

  /**
   * Writes fields 2 to 8 in ascending order. Each skip test must match the one in getSerializedSize() so the
   * computed size agrees with the output.
   */
  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
      // Example: senderQtPin 300 goes out as tag byte 16 (field 2, wire type 0) and the two-byte
      // varint for 300, 3 bytes in all.
      if (this.senderQtPin != 0L) {
        output.writeInt64(2, this.senderQtPin);
      }
      if (this.type != 0) {
        output.writeInt32(3, this.type);
      }
      if (!this.parentMessageId.isEmpty()) {
        output.writeString(4, this.parentMessageId);
      }
      if (!this.fileName.isEmpty()) {
        output.writeString(5, this.fileName);
      }
      if (!this.caption.isEmpty()) {
        output.writeString(6, this.caption);
      }
      // Example: a body of two ASCII characters takes tag byte 58, length byte 2 and 2 data bytes,
      // 4 bytes in all. The length counts UTF-8 bytes, not characters.
      if (!this.body.isEmpty()) {
        output.writeString(7, this.body);
      }
      if (!this.thumbnail.isEmpty()) {
        output.writeBytes(8, this.thumbnail);
      }
  }

  @Override
  public int getSerializedSize() {
    // -1 marks a size that has not been computed yet; any other value is the cached total.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (this.senderQtPin != 0L) {
      size += CodedOutputStream
        .computeInt64Size(2, this.senderQtPin);
    }
    if (this.type != 0) {
      size += CodedOutputStream.computeInt32Size(3, this.type);
    }
    if (!this.parentMessageId.isEmpty()) {
      size += CodedOutputStream.computeStringSize(4, this.parentMessageId);
    }
    if (!this.fileName.isEmpty()) {
      size += CodedOutputStream.computeStringSize(5, this.fileName);
    }
    if (!this.caption.isEmpty()) {
      size += CodedOutputStream.computeStringSize(6, this.caption);
    }
    if (!this.body.isEmpty()) {
      size += CodedOutputStream.computeStringSize(7, this.body);
    }
    if (!this.thumbnail.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(8, this.thumbnail);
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
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        QuotedMessage2 other = (QuotedMessage2) arg1;
        // Same merge rule as in ChatMessage: a non-default value in other replaces this one, and a
        // default value in other changes nothing.
        senderQtPin = visitor.visitLong(senderQtPin != 0L, senderQtPin, other.senderQtPin != 0L, other.senderQtPin);
        type = visitor.visitInt(type != 0, type, other.type != 0, other.type);
        parentMessageId = visitor.visitString(!parentMessageId.isEmpty(), parentMessageId, !other.parentMessageId.isEmpty(), other.parentMessageId);
        fileName = visitor.visitString(!fileName.isEmpty(), fileName, !other.fileName.isEmpty(), other.fileName);
        caption = visitor.visitString(!caption.isEmpty(), caption, !other.caption.isEmpty(), other.caption);
        body = visitor.visitString(!body.isEmpty(), body, !other.body.isEmpty(), other.body);
        // thumbnail counts as present when it is not the same object as ByteString.EMPTY, so an
        // empty ByteString that is a different object counts as set.
        thumbnail = visitor.visitByteString(thumbnail != ByteString.EMPTY, thumbnail, other.thumbnail != ByteString.EMPTY, other.thumbnail);
        GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
        return this;
      }
      case 2: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite registry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        // Read tags until the end of input or an unskippable field
        while (!done) {
          try {
            // Tags combine the field number and the wire type: 16 is field 2 as a varint, 34 is
            // field 4 and 66 is field 8, both length-delimited.
            int tag = input.readTag();
            // Tag 0 means end of input and goes straight to done = true.
            if (tag != 0) {
              if (tag == 16) {
                senderQtPin = input.readInt64();
                continue;
              }
              if (tag == 24) {
                type = input.readInt32();
                continue;
              }
              if (tag == 34) {
                // Invalid UTF-8 raises InvalidProtocolBufferException, which is rethrown below as
                // a RuntimeException.
                parentMessageId = input.readStringRequireUtf8();
                continue;
              }
              if (tag == 42) {
                fileName = input.readStringRequireUtf8();
                continue;
              }
              if (tag == 50) {
                caption = input.readStringRequireUtf8();
                continue;
              }
              if (tag == 58) {
                body = input.readStringRequireUtf8();
                continue;
              }
              if (tag == 66) {
                thumbnail = input.readBytes();
                continue;
              }
              // Unknown fields, field 1 among them, are read past and discarded. skipField returns
              // false on an end-group tag, and control then falls through to done = true.
              if (input.skipField(tag)) {
                continue;
              }
            }
            done = true;
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e);
          } catch (IOException e) {
            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
          }
        }
        // The parsed values stay in this instance; the method then returns DEFAULT_INSTANCE from
        // its last line.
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
        // Same double-checked locking as in ChatMessage: PARSER is volatile and is created at most
        // once under the class lock.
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

  /**
   * Each setter calls copyOnWrite before writing instance, so the source message is not changed;
   * every setter returns this.
   */
  public static final class QuotedMessageBuilder extends
      GeneratedMessageLite.Builder<
          QuotedMessage2, QuotedMessageBuilder> implements
      MessageLiteOrBuilder {
    public QuotedMessageBuilder() {
      super(DEFAULT_INSTANCE);
    }

    /**
     * The null check comes after copyOnWrite, so a rejected value may already have copied the
     * message but leaves parentMessageId as it was.
     */
    public QuotedMessageBuilder uuid(String value) {
      copyOnWrite();
      if (value == null) {
        throw new NullPointerException();
      }
      instance.parentMessageId = value;
      return this;
    }

    public QuotedMessageBuilder sequence(long value) {
      copyOnWrite();
      instance.senderQtPin = value;
      return this;
    }

    public QuotedMessageBuilder type(int value) {
      copyOnWrite();
      instance.type = value;
      return this;
    }

    /**
     * value must not be null, since writeTo and getSerializedSize call isEmpty() on thumbnail.
     */
    public QuotedMessageBuilder thumbnail(ByteString value) {
      copyOnWrite();
      instance.thumbnail = value;
      return this;
    }

    public QuotedMessageBuilder fileName(String value) {
      copyOnWrite();
      QuotedMessage2.setFileName(instance, value);
      return this;
    }

    public QuotedMessageBuilder caption(String value) {
      copyOnWrite();
      QuotedMessage2.setCaption(instance, value);
      return this;
    }

    public QuotedMessageBuilder body(String value) {
      copyOnWrite();
      QuotedMessage2.setBody(instance, value);
      return this;
    }

    /**
     * The argument is not used; dynamicMethod's new-builder phase calls this constructor with
     * null.
     */
    public QuotedMessageBuilder(Placeholder marker) {
      super(DEFAULT_INSTANCE);
    }
  }

}
