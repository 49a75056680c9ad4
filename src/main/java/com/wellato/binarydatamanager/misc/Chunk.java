package com.wellato.binarydatamanager.misc;

/**
 * This class represents a chunk of downloaded data.
 */
public class Chunk {
  /**
   * The buffer length marks the end of the stream: DataPersistentTask treats a chunk whose buffer
   * has length zero as the signal to stop writing, so real data chunks must never be empty.
   */
  private byte[] buffer;
  private int offset;
  private int endByte;

  /**
   * Constructs a Chunk object to store the chunk related metadata along with the chunk Buffer.
   * @param buffer
   * @param offset
   * @param endByte
   */
  public Chunk(byte[] buffer, int offset, int endByte) {
    this.buffer = buffer;
    this.offset = offset;
    this.endByte = endByte;
  }

  /**
   * Returns the Byte array that stores the chunk data.
   * @return
   */
  public byte[] getChunkBuffer() {
    return this.buffer;
  }

  /**
   * Returns the offset of the data stored in the buffer.
   * @return
   */
  public int getOffset() {
    return this.offset;
  }

  /**
   * Returns the last byte index of the data.
   * @return
   */
  public int getEndByte() {
    return this.endByte;
  }
}
