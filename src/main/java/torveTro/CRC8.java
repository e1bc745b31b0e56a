/*
 * Computes a CRC-8 bit by bit with polynomial 0x07 and a zero start. workingCRC8 holds a
 * left-aligned bit window and workingCRC8Count the number of pending bits. updateCRC8 shifts out
 * leading zeros and xors in the aligned polynomial while more than 8 bits are pending, and loads
 * the next byte when 8 or fewer remain. checksum flushes the remainder, and reset restores the
 * empty state.
 */
package torveTro;

public class CRC8 {
  public static int DEBUG_LEV = 0;
  int workingCRC8;
  int workingCRC8Count;
  static final int divisorCRC8 = 0x83800000; // polynomial 0x107 aligned to the top bits
  private static final byte[] dummy = new byte[1];

  public CRC8() {
    reset();
  }

//crc-8 - poly = 0x7	init = 0x0
  public byte updateCRC8(byte[] data, int start, int end) {
	  if(DEBUG_LEV > 10) System.err.println("CRC8::updateCRC8: Begin");
	  if(DEBUG_LEV > 20) System.err.println("Start:End : " + start + ":" + end);
	  while (start < end) {
		  if(DEBUG_LEV > 40) System.err.println("CRC8::updateCRC8: looping bytes. current: " + start);
		  if(DEBUG_LEV > 40) System.err.println("workingCRC8Count : " + workingCRC8Count);
		  // Leading zero bits need no division, so they are shifted out while more than 8 bits
		  // remain pending.
		  while(workingCRC8Count > 8 && ((workingCRC8 & 0x80000000) == 0)) {
			  if(DEBUG_LEV > 40) System.err.println("CRC8::updateCRC8:  shifting left");
			  workingCRC8Count--;
			  workingCRC8 <<= 1;
		  }
		  // divide while more than 8 bits are pending, otherwise take in the next byte
		  if(workingCRC8Count > 8) {
			  workingCRC8 = workingCRC8 ^ divisorCRC8;
		  } else {
			  if(DEBUG_LEV > 30) System.err.println("CRC8: Adding byte with workingCRC of: " + (workingCRC8 >>> 24));
			  // The byte lands in bits 16 to 23, just under the top byte; shifting left by 24
			  // first discards its sign-extension bits.
			  workingCRC8 |= ((data[start++]<<24) >>> 8);
			  workingCRC8Count += 8;
		  }
	  }
	  // The top byte holds the current remainder.
	  return (byte)(workingCRC8 >>> 24);
  }

  public byte checksum() {
	  if(DEBUG_LEV > 10) System.err.println("CRC8::checksum : Begin");
	  // Eight pending zero bits are added and divided down before the dummy byte is loaded, so the
	  // returned top byte is the final remainder; the state is changed by this call.
	  workingCRC8Count += 8;
	  byte toRet = updateCRC8(dummy, 0,  1);
	  if(DEBUG_LEV > 10) System.err.println("CRC8::checksum : End");
	  return toRet;
  }

  public void reset() {
	  workingCRC8 = 0;
	  workingCRC8Count = 8;
  }
}
