/*
 * Treats a byte stream as one continuous stream of bits, least significant bit first, so fields
 * need not be byte-aligned. All readers share one bit buffer, so values must be read in the order
 * they were written.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class BitReader {
    
	private InputStream input;
	private int bitBuffer;
	private int bitCount;
	
	public BitReader(InputStream input){
		this.input = input;
		bitBuffer = 0;
		bitCount = 0;
	}
	
	/**
	 * Takes bits from bit 0 upward in each byte and puts the i-th at bit i of the result; e.g.
	 * byte 0x05 read with amount 3 gives bits 1, 0, 1 and returns 5.
	 */
	private int readBits(int amount) throws IOException{
		int out = 0, i=0;
		while (i < amount){
			if (bitCount == 0){
				bitBuffer = input.read();
				bitCount = 8;
			}
			out |= ((bitBuffer >>> (8 - bitCount)) & 1) << i;
			bitCount--;
			i++;
		}
		return out;
	}
	
	public final boolean readBoolean() throws IOException {
		if (readBits(1) == 1) {
			return true;
		} else {
			return false;
		}
	}
 	
	// 12-bit sign-magnitude value: bit 11 is the sign
	public final short readShort() throws IOException {
		int b = readBits(12);		
		// E.g. 0x805 has the sign bit set, so it is cleared to 5 and negated to -5.
		int i = b & 0x800;
		if (i != 0) {
			b = -(b ^ i);
		}
		return (short) b;
	}
	
	public final int readInt() throws IOException {
		return readBits(32);
	}

	/**
	 * A 32-bit length comes first; the bytes are then decoded with the platform default charset.
	 */
	public final String readString() throws IOException {
		int l = readBits(32);
		byte[] b = new byte[l];
		for (int i = 0; i < l; i++) {
			b[i] = (byte) readBits(8);
		}
		return new String(b, 0, l);
	}

}
