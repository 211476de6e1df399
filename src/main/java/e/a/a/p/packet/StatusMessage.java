/*
 * Protocol Buffers lite message with an int32 counter (field 1) and a bytes data field (field 2).
 * Sizing and writing skip a zero counter and empty data. dynamicMethod supplies the merge, parse,
 * instance and parser operations the runtime calls by ordinal, and StatusMessageBuilder changes a
 * private copy via copyOnWrite. parseFrom reads a byte array starting from the immutable
 * DEFAULT_INSTANCE.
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

public final class StatusMessage extends GeneratedMessageLite<StatusMessage, StatusMessage.StatusMessageBuilder> implements MessageLiteOrBuilder {
   public static final StatusMessage DEFAULT_INSTANCE;
   public static volatile Parser<StatusMessage> PARSER;
   public int counter;
   public ByteString data;

   static {
      StatusMessage instance = new StatusMessage();
      DEFAULT_INSTANCE = instance;
      instance.makeImmutable();
   }

   public StatusMessage() {
      // data starts as the shared ByteString.EMPTY object, which the merge uses by identity to
      // tell unset data.
      this.data = ByteString.EMPTY;
   }

   public static StatusMessage.StatusMessageBuilder builder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static StatusMessage parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
      // The stream case of dynamicMethod wraps read failures with an
      // InvalidProtocolBufferException cause.
      return (StatusMessage)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
   }

   @Override
   public int getSerializedSize() {
      int memoizedSize = this.memoizedSerializedSize;
      // -1 means not computed; the first result is cached and returned unchanged afterwards.
      if (memoizedSize != -1) {
         return memoizedSize;
      } else {
         int size = 0;
         int counterValue = this.counter;
         if (counterValue != 0) {
            // A counter of 5 costs 1 tag byte plus 1 varint byte, 2 bytes; a negative counter is a
            // 10-byte varint, 11 bytes in all.
            size = 0 + CodedOutputStream.computeInt32Size(1, counterValue);
         }

         if (!this.data.isEmpty()) {
            // 3 bytes of data add a tag byte, a length byte and the 3 bytes: 5.
            size += CodedOutputStream.computeBytesSize(2, this.data);
         }

         this.memoizedSerializedSize = size;
         return size;
      }
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      // Uses the same order and skip rules as getSerializedSize(), so the bytes written match the computed size.
      int counterValue = this.counter;
      if (counterValue != 0) {
         output.writeInt32(1, counterValue);
      }

      if (!this.data.isEmpty()) {
         output.writeBytes(2, this.data);
      }

   }

   public int getCounter() {
      return this.counter;
   }

   public ByteString getData() {
      return this.data;
   }

   // dispatches on the ordinal of GeneratedMessageLite.MethodToInvoke
   @Override
   public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke invoke, Object arg0, Object arg1) {
      // Ordinal 0 returns the default, 1 merges from another message, 2 parses a stream, and 3
      // returns null. 4 and 5 create a message or builder, 6 falls to the final return, and 7
      // returns the parser.
      int ordinal = invoke.ordinal();
      boolean done = false;
      switch(ordinal) {
      case 0:
         return DEFAULT_INSTANCE;
      case 1: {
         GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
         StatusMessage other = (StatusMessage)arg1;
         // counter counts as set when non-zero. data counts as set when it is not the same object
         // as ByteString.EMPTY.
         this.counter = visitor.visitInt(this.counter != 0, this.counter, other.counter != 0, other.counter);
         // With the merge visitor, other.data replaces data only when it is a distinct object, and
         // a counter of 0 in other likewise leaves counter alone.
         this.data = visitor.visitByteString(this.data != ByteString.EMPTY, this.data, other.data != ByteString.EMPTY, other.data);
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
                  // Tag 8 is field 1 as a varint and tag 18 is field 2 length-delimited; a
                  // repeated field keeps its last value.
                  if (tag == 8) {
                     this.counter = input.readInt32();
                     continue;
                  }

                  if (tag == 18) {
                     this.data = input.readBytes();
                     continue;
                  }

                  // Unknown tags go to skipField(). A false result, or tag 0, ends parsing.
                  if (input.skipField(tag)) {
                     continue;
                  }
               }

               // Reached after tag 0 or when skipField returns false, which ends parsing with the
               // fields read so far.
               done = true;
            } catch (InvalidProtocolBufferException exception) {
               throw new RuntimeException(exception);
            } catch (IOException exception) {
               // Wraps I/O failures as InvalidProtocolBufferException so every failure has that
               // cause type.
               throw new RuntimeException(new InvalidProtocolBufferException(exception.getMessage()));
            }
         }
         break;
      }
      case 3:
         return null;
      case 4:
         return new StatusMessage();
      case 5:
         return new StatusMessage.StatusMessageBuilder(null);
      case 6:
         break;
      case 7:
         // The volatile field is checked again under the class lock, so concurrent first requests
         // build one parser.
         if (PARSER == null) {
            synchronized(StatusMessage.class) {
               if (PARSER == null) {
                  PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<StatusMessage>(DEFAULT_INSTANCE);
               }
            }
         }
         return PARSER;
      default:
         throw new UnsupportedOperationException();
      }

      return DEFAULT_INSTANCE;
   }

   public static final class StatusMessageBuilder extends GeneratedMessageLite.Builder<StatusMessage, StatusMessage.StatusMessageBuilder> implements MessageLiteOrBuilder {
      public StatusMessageBuilder() {
         super(StatusMessage.DEFAULT_INSTANCE);
      }

      public StatusMessage.StatusMessageBuilder counter(int value) {
         // copyOnWrite gives the builder its own instance before the change, leaving the default
         // untouched.
         copyOnWrite();
         instance.counter = value;
         return this;
      }

      public StatusMessage.StatusMessageBuilder data(ByteString value) {
         copyOnWrite();
         instance.data = value;
         return this;
      }

      /**
       * The argument is unused; dynamicMethod passes null to select this constructor.
       */
      public StatusMessageBuilder(Placeholder placeholder) {
         super(StatusMessage.DEFAULT_INSTANCE);
      }
   }
}
