// Stand-in for the outside kit's native model client (com.dorberel.client): the bytes of one
// model file, as read from the cache by the coordinator and handed to the classifier.
package com.dorberel.client;

public class ModelFileBuffer {
  private final byte[] data;

  ModelFileBuffer(byte[] data) {
    this.data = data;
  }

  byte[] getData() {
    return data;
  }
}
