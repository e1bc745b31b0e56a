/*
 * Computes a 16-bit CRC with polynomial 0x8005, most significant bit first and starting from zero,
 * one byte per step through a 256-entry table built once when the class loads. Call reset, feed
 * bytes with either update, then read checksum. The running value grows past 16 bits, so only its
 * low 16 bits, which checksum masks out, are meaningful.
 */
package torveTro;

// CRC-16 with polynomial 0x8005, table driven.

public class CRC16 {
  public static int DEBUG_LEV = 0;
  protected int workingCRC;
  static final int divisorCRC16 = 0x8005;
  private static final short[] xorTable = generateTable();

  public CRC16() {
    reset();
  }

  public void reset() {
    workingCRC = 0;
  }

  public short checksum() {
    return (short) (workingCRC & 0xffff);
  }

  /**
   * The table index is the register's top byte xored with the input byte; the mask also removes
   * the sign extension of b.
   */
  public int update(byte b) {
    workingCRC = (workingCRC << 8)
            ^ xorTable[((workingCRC >>> 8) ^ b) & 0xff];
    return workingCRC;
  }

  public int update(byte[] data, int start, int end) {
    for (int i = start; i < end; i++) {
      workingCRC = (workingCRC << 8)
              ^ xorTable[((workingCRC >>> 8) ^ data[i]) & 0xff];
    }
    return workingCRC;
  }

  private static short[] generateTable() {
    short[] table = new short[256];
    for (int i = 0; i < table.length; i++) {
      // Example for i=1: seven shifts reach 0x8000, the eighth gives 0x10000, the xor makes
      // 0x18005, and masking stores 0x8005.
      int bitSum = (i << 8); // 16 bits in crc
      for (int j = 0; j < 8; j++) {
    	  bitSum = bitSum << 1;
        if ((bitSum & 0x10000) > 0) {
          bitSum = bitSum ^ divisorCRC16;
        }
      }
      // make sure we zero out the 17th bit.
      table[i] = (short) (bitSum & 0xffff);
    }
    return table;
  }
}
