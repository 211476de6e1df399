/*
 * Protocol Buffers lite message with twelve scalar fields (bytes, strings, an int64 timestamp and
 * an int32 status) numbered 1 to 12. getSerializedSize and writeTo emit only fields that differ
 * from their defaults, in field order. dynamicMethod supplies the runtime's merge, parse, instance
 * and parser operations, and DeviceInfoBuilder edits a private copy through copyOnWrite.
 * DEFAULT_INSTANCE is made immutable once in the static block and is the starting point for
 * builders and the parser.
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

public final class DeviceInfo extends GeneratedMessageLite<DeviceInfo, DeviceInfo.DeviceInfoBuilder> implements MessageLiteOrBuilder {
   public static final DeviceInfo DEFAULT_INSTANCE;
   /**
    * Created lazily on the first parser request in dynamicMethod.
    */
   public static volatile Parser<DeviceInfo> PARSER = null;
   public ByteString blob;
   public ByteString content;
   public String contents;
   public String extension;
   public ByteString extraBytes;
   public ByteString identifier;
   public String label;
   public String name;
   public ByteString nonce;
   public ByteString signature;
   public int status;
   public long timestamp;

   static {
      // The shared default is frozen with makeImmutable, so builders and the parser can start from
      // it without altering it.
      DeviceInfo instance = new DeviceInfo();
      DEFAULT_INSTANCE = instance;
      instance.makeImmutable();
   }

   /**
    * Every string and bytes field starts as "" or ByteString.EMPTY, never null. getSerializedSize() and writeTo() call
    * isEmpty() on them without null checks.
    */
   public DeviceInfo() {
      // All bytes fields share the single ByteString.EMPTY object; the merge in dynamicMethod
      // relies on that identity to tell unset bytes fields.
      ByteString empty = ByteString.EMPTY;
      this.identifier = empty;
      this.name = "";
      this.extension = "";
      this.extraBytes = empty;
      this.label = "";
      this.blob = empty;
      this.content = empty;
      this.signature = empty;
      this.nonce = empty;
      this.contents = "";
   }

   public static DeviceInfo.DeviceInfoBuilder builder() {
      // Builders start from the shared default, and their setters copy it before the first change
      // rather than mutating it.
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static void setName(DeviceInfo info, String name) {
      // throw null raises NullPointerException, so a null name is rejected and the field keeps its
      // previous value.
      if (name == null) {
         throw null;
      }
      info.name = name;
   }

   public static void setContents(DeviceInfo info, String contents) {
      // Same null rule as setName.
      if (contents == null) {
         throw null;
      }
      info.contents = contents;
   }

   @Override
   public int getSerializedSize() {
      // -1 means not yet computed. After the first call the size is cached, so later field changes
      // do not change what this returns.
      int memoizedSize = this.memoizedSerializedSize;
      if (memoizedSize != -1) {
         return memoizedSize;
      } else {
         int size = 0;
         if (!this.identifier.isEmpty()) {
            // Each entry costs a tag plus the encoded value: a 3-byte identifier adds 1 tag byte,
            // 1 length byte and the 3 data bytes, 5 in all.
            size = 0 + CodedOutputStream.computeBytesSize(1, this.identifier);
         }

         if (!this.name.isEmpty()) {
            size += CodedOutputStream.computeStringSize(2, this.name);
         }

         if (!this.extension.isEmpty()) {
            size += CodedOutputStream.computeStringSize(3, this.extension);
         }

         if (!this.extraBytes.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(4, this.extraBytes);
         }

         if (!this.label.isEmpty()) {
            size += CodedOutputStream.computeStringSize(5, this.label);
         }

         if (!this.blob.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(6, this.blob);
         }

         long timestampValue = this.timestamp;
         // Zero counts as unset and adds nothing; a timestamp of 300 adds 1 tag byte plus a 2-byte
         // varint.
         if (timestampValue != 0L) {
            size += CodedOutputStream.computeInt64Size(7, timestampValue);
         }

         if (!this.content.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(8, this.content);
         }

         int statusValue = this.status;
         // computeInt32Size sign-extends a negative status to a 10-byte varint, so -1 costs 11
         // bytes.
         if (statusValue != 0) {
            size += CodedOutputStream.computeInt32Size(9, statusValue);
         }

         if (!this.signature.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(10, this.signature);
         }

         if (!this.nonce.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(11, this.nonce);
         }

         if (!this.contents.isEmpty()) {
            size += CodedOutputStream.computeStringSize(12, this.contents);
         }

         this.memoizedSerializedSize = size;
         return size;
      }
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      // Fields are written in ascending number order with exactly the same skip rules as getSerializedSize(). The
      // two must stay in step, or the written length will not match the computed size.
      if (!this.identifier.isEmpty()) {
         output.writeBytes(1, this.identifier);
      }

      if (!this.name.isEmpty()) {
         output.writeString(2, this.name);
      }

      if (!this.extension.isEmpty()) {
         output.writeString(3, this.extension);
      }

      if (!this.extraBytes.isEmpty()) {
         output.writeBytes(4, this.extraBytes);
      }

      if (!this.label.isEmpty()) {
         output.writeString(5, this.label);
      }

      if (!this.blob.isEmpty()) {
         output.writeBytes(6, this.blob);
      }

      long timestampValue = this.timestamp;
      if (timestampValue != 0L) {
         output.writeInt64(7, timestampValue);
      }

      if (!this.content.isEmpty()) {
         output.writeBytes(8, this.content);
      }

      int statusValue = this.status;
      if (statusValue != 0) {
         output.writeInt32(9, statusValue);
      }

      if (!this.signature.isEmpty()) {
         output.writeBytes(10, this.signature);
      }

      if (!this.nonce.isEmpty()) {
         output.writeBytes(11, this.nonce);
      }

      if (!this.contents.isEmpty()) {
         output.writeString(12, this.contents);
      }

   }

   // dispatches on the ordinal of GeneratedMessageLite.MethodToInvoke
   @Override
   public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke invoke, Object arg0, Object arg1) {
      // The ordinal selects the operation. 0 returns the default instance, 1 merges from another
      // message, and 2 reads from a stream. 3 returns null, and 4 and 5 create an empty message or
      // builder. 6 falls through to return the default instance, and 7 returns the parser.
      int ordinal = invoke.ordinal();
      boolean done = false;
      switch(ordinal) {
      case 0:
         return DEFAULT_INSTANCE;
      case 1: {
         GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
         DeviceInfo other = (DeviceInfo)arg1;
         // A bytes field counts as set when it is not the same object as ByteString.EMPTY. A string
         // counts as set when it is non-empty.
         this.identifier = visitor.visitByteString(this.identifier != ByteString.EMPTY, this.identifier, other.identifier != ByteString.EMPTY, other.identifier);
         this.name = visitor.visitString(!this.name.isEmpty(), this.name, !other.name.isEmpty(), other.name);
         this.extension = visitor.visitString(!this.extension.isEmpty(), this.extension, !other.extension.isEmpty(), other.extension);
         this.extraBytes = visitor.visitByteString(this.extraBytes != ByteString.EMPTY, this.extraBytes, other.extraBytes != ByteString.EMPTY, other.extraBytes);
         this.label = visitor.visitString(!this.label.isEmpty(), this.label, !other.label.isEmpty(), other.label);
         this.blob = visitor.visitByteString(this.blob != ByteString.EMPTY, this.blob, other.blob != ByteString.EMPTY, other.blob);
         // With the merge visitor, a value from other is taken only when other's flag is true, so
         // a zero timestamp in other leaves this one's value alone.
         this.timestamp = visitor.visitLong(this.timestamp != 0L, this.timestamp, other.timestamp != 0L, other.timestamp);
         this.content = visitor.visitByteString(this.content != ByteString.EMPTY, this.content, other.content != ByteString.EMPTY, other.content);
         this.status = visitor.visitInt(this.status != 0, this.status, other.status != 0, other.status);
         this.signature = visitor.visitByteString(this.signature != ByteString.EMPTY, this.signature, other.signature != ByteString.EMPTY, other.signature);
         this.nonce = visitor.visitByteString(this.nonce != ByteString.EMPTY, this.nonce, other.nonce != ByteString.EMPTY, other.nonce);
         this.contents = visitor.visitString(!this.contents.isEmpty(), this.contents, !other.contents.isEmpty(), other.contents);
         GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
         return this;
      }
      case 2: {
         CodedInputStream input = (CodedInputStream)arg0;
         ExtensionRegistryLite registry = (ExtensionRegistryLite)arg1;
         // Reads tags until tag 0 or until skipField() returns false for an unknown tag. A field that
         // appears twice keeps its last value.
         while(!done) {
            try {
               // A tag is the field number times 8 plus the wire type: 10 is field 1
               // length-delimited, 56 is field 7 varint, and 72 is field 9 varint. A field that
               // appears again overwrites the earlier value.
               int tag = input.readTag();
               switch(tag) {
               // Tag 0 means end of input; break leaves the switch and reaches done = true.
               case 0:
                  break;
               case 10:
                  this.identifier = input.readBytes();
                  continue;
               case 18:
                  // Strings must be valid UTF-8; invalid bytes throw
                  // InvalidProtocolBufferException, which the catch below rethrows wrapped.
                  this.name = input.readStringRequireUtf8();
                  continue;
               case 26:
                  this.extension = input.readStringRequireUtf8();
                  continue;
               case 34:
                  this.extraBytes = input.readBytes();
                  continue;
               case 42:
                  this.label = input.readStringRequireUtf8();
                  continue;
               case 50:
                  this.blob = input.readBytes();
                  continue;
               case 56:
                  this.timestamp = input.readInt64();
                  continue;
               case 66:
                  this.content = input.readBytes();
                  continue;
               case 72:
                  this.status = input.readInt32();
                  continue;
               case 82:
                  this.signature = input.readBytes();
                  continue;
               case 90:
                  this.nonce = input.readBytes();
                  continue;
               case 98:
                  this.contents = input.readStringRequireUtf8();
                  continue;
               default:
                  // skipField consumes an unknown field and returns false on an end-group tag,
                  // which also ends the loop.
                  if (!input.skipField(tag)) {
                     break;
                  }
                  continue;
               }
               done = true;
            } catch (InvalidProtocolBufferException exception) {
               throw new RuntimeException(exception);
            } catch (IOException exception) {
               // Plain I/O failures are first turned into InvalidProtocolBufferException, so every
               // failure leaves as a RuntimeException with that cause type.
               throw new RuntimeException(new InvalidProtocolBufferException(exception.getMessage()));
            }
         }
         // Parsing fills this message in place; the value returned afterwards is the shared
         // default.
         break;
      }
      case 3:
         return null;
      case 4:
         return new DeviceInfo();
      case 5:
         // The placeholder argument is null; it only selects this constructor.
         return new DeviceInfo.DeviceInfoBuilder(null);
      case 6:
         break;
      case 7:
         // PARSER is volatile and is checked again under the class lock, so concurrent first calls
         // create one parser.
         if (PARSER == null) {
            synchronized(DeviceInfo.class) {
               if (PARSER == null) {
                  PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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
    * Every setter returns this, so calls chain, and each one copies before writing.
    */
   public static final class DeviceInfoBuilder extends GeneratedMessageLite.Builder<DeviceInfo, DeviceInfo.DeviceInfoBuilder> implements MessageLiteOrBuilder {
      public DeviceInfoBuilder() {
         super(DeviceInfo.DEFAULT_INSTANCE);
      }

      public DeviceInfo.DeviceInfoBuilder name(String value) {
         // copyOnWrite gives the builder its own mutable instance before the first change, so the
         // default instance it started from is left untouched.
         copyOnWrite();
         // Goes through setName, so a null value throws NullPointerException.
         DeviceInfo.setName(instance, value);
         return this;
      }

      public DeviceInfo.DeviceInfoBuilder contents(String value) {
         copyOnWrite();
         DeviceInfo.setContents(instance, value);
         return this;
      }

      public DeviceInfo.DeviceInfoBuilder extension(String value) {
         copyOnWrite();
         instance.extension = value;
         return this;
      }

      public DeviceInfo.DeviceInfoBuilder label(String value) {
         copyOnWrite();
         instance.label = value;
         return this;
      }

      public DeviceInfo.DeviceInfoBuilder status(int value) {
         copyOnWrite();
         instance.status = value;
         return this;
      }

      public DeviceInfo.DeviceInfoBuilder timestamp(long value) {
         copyOnWrite();
         instance.timestamp = value;
         return this;
      }

      public DeviceInfo.DeviceInfoBuilder blob(ByteString value) {
         copyOnWrite();
         instance.blob = value;
         return this;
      }

      public DeviceInfo.DeviceInfoBuilder nonce(ByteString value) {
         copyOnWrite();
         instance.nonce = value;
         return this;
      }

      public DeviceInfo.DeviceInfoBuilder signature(ByteString value) {
         copyOnWrite();
         instance.signature = value;
         return this;
      }

      public DeviceInfo.DeviceInfoBuilder content(ByteString value) {
         copyOnWrite();
         instance.content = value;
         return this;
      }

      public DeviceInfoBuilder(Placeholder placeholder) {
         super(DeviceInfo.DEFAULT_INSTANCE);
      }
   }
}
