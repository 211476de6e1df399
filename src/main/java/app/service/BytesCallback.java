/*
 * Single-method callback that receives a byte array once the producer has it ready.
 */
package app.service;

public interface BytesCallback {
   void onBytesReady(byte[] bytes);
}
