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
 * Protobuf lite message with fields 1 to 12. A string or bytes field that is empty, or a number
 * that is 0, is neither counted nor written, so a default value cannot be told apart from an unset
 * one.
 */
public final class DeviceInfo extends GeneratedMessageLite<DeviceInfo, DeviceInfo.DeviceInfoBuilder> implements MessageLiteOrBuilder {
   public static final DeviceInfo DEFAULT_INSTANCE;
   public static volatile Parser<DeviceInfo> PARSER = null;
   public ByteString blob;
   public ByteString content;
   public String contents;
   public String description;
   public ByteString extraBytes;
   public ByteString identifier;
   public String label;
   public String name;
   public ByteString nonce;
   public ByteString signature;
   public int status;
   public long timestamp;

   static {
      DeviceInfo instance = new DeviceInfo();
      DEFAULT_INSTANCE = instance;
      instance.p();
   }

   /**
    * Every string and bytes field starts as "" or ByteString.p, never null. a() and f() call
    * isEmpty() on them without null checks.
    */
   public DeviceInfo() {
      ByteString empty = ByteString.p;
      this.identifier = empty;
      this.name = "";
      this.description = "";
      this.extraBytes = empty;
      this.label = "";
      this.blob = empty;
      this.content = empty;
      this.signature = empty;
      this.nonce = empty;
      this.contents = "";
   }

   /**
    * Passing null throws NullPointerException, which keeps name non-null.
    */
   public static void setName(DeviceInfo info, String name) {
      if (name == null) {
         throw null;
      }
      info.name = name;
   }

   /**
    * Passing null throws NullPointerException, which keeps contents non-null.
    */
   public static void setContents(DeviceInfo info, String contents) {
      if (contents == null) {
         throw null;
      }
      info.contents = contents;
   }

   @Override
   public int a() {
      // memoizedSerializedSize of -1 means the size has not been computed yet. Changing a field
      // after the first call leaves the cached size stale.
      int memoizedSize = this.memoizedSerializedSize;
      if (memoizedSize != -1) {
         return memoizedSize;
      } else {
         int size = 0;
         if (!this.identifier.isEmpty()) {
            size = 0 + CodedOutputStream.d(1, this.identifier);
         }

         if (!this.name.isEmpty()) {
            size += CodedOutputStream.i(2, this.name);
         }

         if (!this.description.isEmpty()) {
            size += CodedOutputStream.i(3, this.description);
         }

         if (!this.extraBytes.isEmpty()) {
            size += CodedOutputStream.d(4, this.extraBytes);
         }

         if (!this.label.isEmpty()) {
            size += CodedOutputStream.i(5, this.label);
         }

         if (!this.blob.isEmpty()) {
            size += CodedOutputStream.d(6, this.blob);
         }

         long timestampValue = this.timestamp;
         if (timestampValue != 0L) {
            size += CodedOutputStream.m(7, timestampValue);
         }

         if (!this.content.isEmpty()) {
            size += CodedOutputStream.d(8, this.content);
         }

         int statusValue = this.status;
         if (statusValue != 0) {
            size += CodedOutputStream.k(9, statusValue);
         }

         if (!this.signature.isEmpty()) {
            size += CodedOutputStream.d(10, this.signature);
         }

         if (!this.nonce.isEmpty()) {
            size += CodedOutputStream.d(11, this.nonce);
         }

         if (!this.contents.isEmpty()) {
            size += CodedOutputStream.i(12, this.contents);
         }

         this.memoizedSerializedSize = size;
         return size;
      }
   }

   @Override
   public void f(CodedOutputStream output) throws CodedOutputStream.OutOfSpaceException {
      // Fields are written in ascending number order with exactly the same skip rules as a(). The
      // two must stay in step, or the written length will not match the computed size.
      if (!this.identifier.isEmpty()) {
         output.s(1, this.identifier);
      }

      if (!this.name.isEmpty()) {
         output.w(2, this.name);
      }

      if (!this.description.isEmpty()) {
         output.w(3, this.description);
      }

      if (!this.extraBytes.isEmpty()) {
         output.s(4, this.extraBytes);
      }

      if (!this.label.isEmpty()) {
         output.w(5, this.label);
      }

      if (!this.blob.isEmpty()) {
         output.s(6, this.blob);
      }

      long timestampValue = this.timestamp;
      if (timestampValue != 0L) {
         output.z(7, timestampValue);
      }

      if (!this.content.isEmpty()) {
         output.s(8, this.content);
      }

      int statusValue = this.status;
      if (statusValue != 0) {
         output.x(9, statusValue);
      }

      if (!this.signature.isEmpty()) {
         output.s(10, this.signature);
      }

      if (!this.nonce.isEmpty()) {
         output.s(11, this.nonce);
      }

      if (!this.contents.isEmpty()) {
         output.w(12, this.contents);
      }

   }

   // dispatches on the ordinal of GeneratedMessageLite.MethodToInvoke
   @Override
   public final Object m(GeneratedMessageLite.MethodToInvoke invoke, Object arg0, Object arg1) {
      int ordinal = invoke.ordinal();
      boolean done = false;
      // Case 1 merges from another instance, case 2 parses into this instance, cases 4 and 5 make
      // a new message or builder, case 7 returns the shared parser, and cases 3 and 6 do no work.
      switch(ordinal) {
      case 0:
         return DEFAULT_INSTANCE;
      case 1: {
         GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
         DeviceInfo other = (DeviceInfo)arg1;
         // A bytes field counts as set when it is not the same object as ByteString.p. A string
         // counts as set when it is non-empty.
         this.identifier = visitor.g(this.identifier != ByteString.p, this.identifier, other.identifier != ByteString.p, other.identifier);
         this.name = visitor.b(!this.name.isEmpty(), this.name, !other.name.isEmpty(), other.name);
         this.description = visitor.b(!this.description.isEmpty(), this.description, !other.description.isEmpty(), other.description);
         this.extraBytes = visitor.g(this.extraBytes != ByteString.p, this.extraBytes, other.extraBytes != ByteString.p, other.extraBytes);
         this.label = visitor.b(!this.label.isEmpty(), this.label, !other.label.isEmpty(), other.label);
         this.blob = visitor.g(this.blob != ByteString.p, this.blob, other.blob != ByteString.p, other.blob);
         this.timestamp = visitor.h(this.timestamp != 0L, this.timestamp, other.timestamp != 0L, other.timestamp);
         this.content = visitor.g(this.content != ByteString.p, this.content, other.content != ByteString.p, other.content);
         this.status = visitor.i(this.status != 0, this.status, other.status != 0, other.status);
         this.signature = visitor.g(this.signature != ByteString.p, this.signature, other.signature != ByteString.p, other.signature);
         this.nonce = visitor.g(this.nonce != ByteString.p, this.nonce, other.nonce != ByteString.p, other.nonce);
         this.contents = visitor.b(!this.contents.isEmpty(), this.contents, !other.contents.isEmpty(), other.contents);
         GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.a;
         return this;
      }
      case 2: {
         CodedInputStream input = (CodedInputStream)arg0;
         ExtensionRegistryLite registry = (ExtensionRegistryLite)arg1;
         // Reads tags until tag 0 or until q() returns false for an unknown tag. A field that
         // appears twice keeps its last value.
         while(!done) {
            try {
               int tag = input.n();
               // tag = field number × 8 + wire type. For example, 10 = 1×8+2 (length-delimited),
               // 56 = 7×8+0 and 72 = 9×8+0 (varints).
               switch(tag) {
               case 0:
                  break;
               case 10:
                  this.identifier = input.e();
                  continue;
               case 18:
                  this.name = input.m();
                  continue;
               case 26:
                  this.description = input.m();
                  continue;
               case 34:
                  this.extraBytes = input.e();
                  continue;
               case 42:
                  this.label = input.m();
                  continue;
               case 50:
                  this.blob = input.e();
                  continue;
               case 56:
                  this.timestamp = input.j();
                  continue;
               case 66:
                  this.content = input.e();
                  continue;
               case 72:
                  this.status = input.i();
                  continue;
               case 82:
                  this.signature = input.e();
                  continue;
               case 90:
                  this.nonce = input.e();
                  continue;
               case 98:
                  this.contents = input.m();
                  continue;
               default:
                  if (!input.q(tag)) {
                     break;
                  }
                  continue;
               }
               done = true;
            } catch (InvalidProtocolBufferException exception) {
               // Parse failures escape as RuntimeException. An IOException is first wrapped as
               // InvalidProtocolBufferException.
               throw new RuntimeException(exception);
            } catch (IOException exception) {
               throw new RuntimeException(new InvalidProtocolBufferException(exception.getMessage()));
            }
         }
         // The parsed values live in this instance; the method itself returns DEFAULT_INSTANCE
         // after the switch.
         break;
      }
      case 3:
         return null;
      case 4:
         return new DeviceInfo();
      case 5:
         return new DeviceInfo.DeviceInfoBuilder(null);
      case 6:
         break;
      case 7:
         // Double-checked locking: the volatile PARSER makes the parser built inside the lock
         // visible to other threads, and at most one is stored.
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
    * Both constructors start from DEFAULT_INSTANCE. The Placeholder overload lets case 5 construct
    * one with null.
    */
   public static final class DeviceInfoBuilder extends GeneratedMessageLite.Builder<DeviceInfo, DeviceInfo.DeviceInfoBuilder> implements MessageLiteOrBuilder {
      public DeviceInfoBuilder() {
         super(DeviceInfo.DEFAULT_INSTANCE);
      }

      public DeviceInfoBuilder(Placeholder placeholder) {
         super(DeviceInfo.DEFAULT_INSTANCE);
      }
   }
}
