/*
 * Protocol Buffers lite message pairing an optional ChatMessage header (field 1) with a bytes
 * payload (field 2). getSerializedSize and writeTo emit the header whenever it is non-null and the
 * payload only when non-empty. dynamicMethod supplies merge, stream parsing, instance creation and
 * a lazily made parser, and EnvelopeBuilder edits a copy through copyOnWrite. parseFrom reads a
 * byte array starting from the shared default instance.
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

public final class Envelope extends GeneratedMessageLite<Envelope, Envelope.EnvelopeBuilder> implements MessageLiteOrBuilder {
   public static final Envelope DEFAULT_INSTANCE;
   public static volatile Parser<Envelope> PARSER;
   public ChatMessage header;
   public ByteString payload;

   static {
      Envelope instance = new Envelope();
      DEFAULT_INSTANCE = instance;
      instance.makeImmutable();
   }

   public Envelope() {
      // header stays null until set; getHeader substitutes ChatMessage.DEFAULT_INSTANCE for reads.
      this.payload = ByteString.EMPTY;
   }

   public static Envelope.EnvelopeBuilder builder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static Envelope parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
      // The stream case below wraps every read failure as a RuntimeException caused by an
      // InvalidProtocolBufferException.
      return (Envelope)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
   }

   @Override
   public int getSerializedSize() {
      int memoizedSize = this.memoizedSerializedSize;
      // -1 means not computed. Once cached, the size stays fixed even if header or payload change
      // later.
      if (memoizedSize != -1) {
         return memoizedSize;
      } else {
         int size = 0;
         if (this.header != null) {
            // A header that is set but empty still counts, costing a tag byte and a zero length
            // byte, 2 bytes.
            size = 0 + CodedOutputStream.computeMessageSize(1, this.getHeader());
         }

         if (!this.payload.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(2, this.payload);
         }

         this.memoizedSerializedSize = size;
         return size;
      }
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      // Must match getSerializedSize: header when non-null, payload when non-empty, in field
      // order.
      if (this.header != null) {
         output.writeMessage(1, this.getHeader());
      }

      if (!this.payload.isEmpty()) {
         output.writeBytes(2, this.payload);
      }

   }

   // dispatches on the ordinal of GeneratedMessageLite.MethodToInvoke
   @Override
   public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke invoke, Object arg0, Object arg1) {
      // Ordinal 0 returns the default, 1 merges, 2 parses a stream, and 3 returns null. 4 and 5
      // create a message or builder, 6 falls through to the default, and 7 returns the parser.
      int ordinal = invoke.ordinal();
      boolean done = false;
      switch(ordinal) {
      case 0:
         return DEFAULT_INSTANCE;
      case 1: {
         GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
         Envelope other = (Envelope)arg1;
         // Header is merged through visitor.visitMessage, while payload follows the same set-or-not rule as
         // other bytes fields.
         this.header = (ChatMessage)visitor.visitMessage(this.header, other.header);
         this.payload = visitor.visitByteString(this.payload != ByteString.EMPTY, this.payload, other.payload != ByteString.EMPTY, other.payload);
         GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
         return this;
      }
      case 2: {
         CodedInputStream input = (CodedInputStream)arg0;
         ExtensionRegistryLite registry = (ExtensionRegistryLite)arg1;
         while(!done) {
            try {
               int tag = input.readTag();
               if (tag != 0) {
                  // Tag 10 is field 1, length-delimited: the header message.
                  if (tag == 10) {
                     GeneratedMessageLite.Builder builder;
                     // When a header was already read, the new one is merged into a builder of the
                     // old one, so a repeated field 1 combines both instead of replacing.
                     if (this.header != null) {
                        builder = (ChatMessage.ChatMessageBuilder)this.header.toBuilder();
                     } else {
                        builder = null;
                     }

                     // Reads the nested message with ChatMessage's own parser and the same
                     // extension registry.
                     ChatMessage message = (ChatMessage)input.readMessage(ChatMessage.DEFAULT_INSTANCE.getParserForType(), registry);
                     this.header = message;
                     if (builder != null) {
                        builder.mergeFrom(message);
                        this.header = (ChatMessage)builder.buildPartial();
                     }
                     continue;
                  }

                  // Tag 18 is field 2, length-delimited; a repeated payload keeps the last one.
                  if (tag == 18) {
                     this.payload = input.readBytes();
                     continue;
                  }

                  // Unknown tags go to skipField(). A false result, or tag 0, ends the loop.
                  if (input.skipField(tag)) {
                     continue;
                  }
               }

               done = true;
            } catch (InvalidProtocolBufferException exception) {
               throw new RuntimeException(exception);
            } catch (IOException exception) {
               // I/O failures are converted to InvalidProtocolBufferException before wrapping, so
               // callers see one cause type.
               throw new RuntimeException(new InvalidProtocolBufferException(exception.getMessage()));
            }
         }
         break;
      }
      case 3:
         return null;
      case 4:
         return new Envelope();
      case 5:
         return new Envelope.EnvelopeBuilder(null);
      case 6:
         break;
      case 7:
         // The volatile field is checked again under the class lock, so concurrent first requests
         // create one parser.
         if (PARSER == null) {
            synchronized(Envelope.class) {
               if (PARSER == null) {
                  PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<Envelope>(DEFAULT_INSTANCE);
               }
            }
         }
         return PARSER;
      default:
         throw new UnsupportedOperationException();
      }

      return DEFAULT_INSTANCE;
   }

   public ChatMessage getHeader() {
      ChatMessage current = this.header;
      if (current == null) {
         current = ChatMessage.DEFAULT_INSTANCE;
      }

      return current;
   }

   public ByteString getPayload() {
      return this.payload;
   }

   public static final class EnvelopeBuilder extends GeneratedMessageLite.Builder<Envelope, Envelope.EnvelopeBuilder> implements MessageLiteOrBuilder {
      public EnvelopeBuilder() {
         super(Envelope.DEFAULT_INSTANCE);
      }

      public Envelope.EnvelopeBuilder header(ChatMessage value) {
         // copyOnWrite gives the builder a private instance before the change, so the default it
         // started from is not altered.
         copyOnWrite();
         instance.header = value;
         return this;
      }

      public Envelope.EnvelopeBuilder payload(ByteString value) {
         copyOnWrite();
         instance.payload = value;
         return this;
      }

      public EnvelopeBuilder(Placeholder placeholder) {
         // The argument is ignored; dynamicMethod passes null to select this constructor.
         super(Envelope.DEFAULT_INSTANCE);
      }
   }
}
