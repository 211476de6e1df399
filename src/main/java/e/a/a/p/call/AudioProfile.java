/*
 * Describes a call audio configuration and converts it to and from a fixed 6-byte form. The mode
 * given to setMode decides the two timeouts and the default retry count. The byte form carries
 * sample rate, mode, retry count, level and the two extra values, but not the timeouts, which are
 * rebuilt from the mode when the bytes are read back. Every constructor starts from 8000 Hz and
 * level 10 before applying a mode.
 */
package e.a.a.p.call;

import java.io.Serializable;
import java.security.InvalidParameterException;

public class AudioProfile implements Serializable {
   public int extraA;
   public int extraB;
   public int level;
   public int longTimeout;
   public int mode;
   public int retryCount;
   public int sampleRate;
   public int shortTimeout;

   public AudioProfile() {
      this.sampleRate = 8000;
      this.mode = 0;
      this.level = 10;
      this.extraA = 0;
      this.extraB = 0;
      this.setMode(0);
   }

   public AudioProfile(int mode) {
      this.sampleRate = 8000;
      this.mode = 0;
      this.level = 10;
      this.extraA = 0;
      this.extraB = 0;
      this.setMode(mode);
   }

   public AudioProfile(byte[] bytes) {
      this.sampleRate = 8000;
      this.mode = 0;
      this.level = 10;
      this.extraA = 0;
      this.extraB = 0;
      // Only a 6-byte array is accepted: any other length throws InvalidParameterException, and an
      // unknown mode in byte 1 throws the same from setMode.
      if (bytes.length == 6) {
         // Byte 0 is the rate in thousands, so 16 gives 16000; bytes are signed, so values over
         // 127 come out negative.
         this.sampleRate = bytes[0] * 1000;
         // setMode runs before byte 2 is copied, so the stored retry count overrides the mode's
         // default. Mode 1 then replaces byte 0's rate with 16000.
         this.setMode(bytes[1]);
         this.retryCount = bytes[2];
         this.level = bytes[3];
         this.extraA = bytes[4];
         this.extraB = bytes[5];
      } else {
         throw new InvalidParameterException();
      }
   }

   public int getSampleRate() {
      return this.sampleRate;
   }

   public int getMode() {
      return this.mode;
   }

   public int getRetryCount() {
      return this.retryCount;
   }

   public int getLevel() {
      return this.level;
   }

   public int getShortTimeout() {
      return this.shortTimeout;
   }

   public int getLongTimeout() {
      return this.longTimeout;
   }

   public byte[] toBytes() {
      byte[] bytes = new byte[6];
      // 44100 is written as 44 and reads back as 44000; every cast keeps only the low 8 bits, so
      // values outside -128..127 do not survive the round trip.
      bytes[0] = (byte)(this.sampleRate / 1000);
      bytes[1] = (byte)this.mode;
      bytes[2] = (byte)this.retryCount;
      bytes[3] = (byte)this.level;
      bytes[4] = (byte)this.extraA;
      bytes[5] = (byte)this.extraB;
      return bytes;
   }

   // each mode sets its own timeouts and retry count; mode 1 also switches to 16 kHz
   public void setMode(int mode) {
      if (mode != -2) {
         if (mode != 0) {
            if (mode != 1) {
               if (mode != 2) {
                  if (mode != 3) {
                     if (mode != 4) {
                        if (mode != 5) {
                           if (mode != 6) {
                              // Values other than -2 and 0 to 6 throw here before any field
                              // changes.
                              throw new InvalidParameterException();
                           }

                           this.shortTimeout = 1000;
                           this.longTimeout = 4800;
                           this.retryCount = 60;
                        } else {
                           this.shortTimeout = 300;
                           this.longTimeout = 1800;
                           this.retryCount = 40;
                        }
                     } else {
                        this.shortTimeout = 600;
                        this.longTimeout = 1800;
                        this.retryCount = 60;
                     }
                  } else {
                     this.shortTimeout = 300;
                     this.longTimeout = 1200;
                     this.retryCount = 20;
                  }
               } else {
                  this.shortTimeout = 120;
                  this.longTimeout = 1200;
                  this.retryCount = 20;
               }
            } else {
               this.shortTimeout = 50;
               this.retryCount = 20;
               this.longTimeout = 300;
               // No other branch sets sampleRate, so switching away from mode 1 keeps 16000.
               this.sampleRate = 16000;
            }
         } else {
            this.shortTimeout = 60;
            this.longTimeout = 300;
            this.retryCount = 5;
         }
      } else {
         this.shortTimeout = 600;
         this.longTimeout = 2000;
         this.retryCount = 60;
      }

      this.mode = mode;
   }
}
