/*
 * Reads primitive values one after another from a byte array, between a moving position and a
 * fixed limit, in big- or little-endian order. Each read checks the remaining room first and
 * throws DataNotReadyException with a localized message if it is short. Otherwise it advances the
 * shared position, so successive calls consume successive fields.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.dto;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.tools.bluetoothdevice.R;

public class BinaryHolder {
    private boolean bigEndian = false;
    
    private byte[] buffer;
    private int limit;
    private int position;

    public BinaryHolder(boolean bigEndian, byte[] buffer, int position, int limit) {
        // Rejects a negative start or a limit past the end of the array.
        if(position < 0 || limit > buffer.length){
            throw new DataNotReadyException(String.format(BaseApplication.getDefault().getString(R.string.position_not_correct), position, limit, buffer.length));
        }
        this.bigEndian = bigEndian;
        this.buffer = buffer;
        this.position = position;
        this.limit = limit;
    }

    public BinaryHolder(boolean bigEndian, byte[] buffer) {
        this(bigEndian, buffer, 0, buffer.length);
    }
    
    public BinaryHolder(boolean bigEndian, byte[] buffer, int position) {
        this(bigEndian, buffer, position, buffer.length);
    }

    public void assertRest(int size){
       
        // With position 6, limit 8 and size 4, 6 + 4 = 10 > 8, so the read fails before anything
        // is consumed.
        if(this.position < 0  || this.position + size > this.limit ){
            throw new DataNotReadyException(String.format(BaseApplication.getDefault().getString(R.string.position_out_of_boundery), position , limit, size));
        }
        
    }
    
    /**
     * Builds an unsigned value of up to 8 bytes by shifting left. Little-endian walks the bytes
     * backwards, so the first byte lands lowest: bytes 01 02 give 0x0201 = 513.
     */
    private long getIntFromBytes(int size) {
        assertRest(size);
        long r = 0;
        if (bigEndian) {
            for (int i = 0; i < size; i++) {
                int x = buffer[position + i];
                // Undoes Java's signed bytes, so -1 becomes 255 before it is added.
                if (x < 0) {
                    x += 256;
                }
                r = (r << 8) + x;
            }
        } else {
            for (int i = size - 1; i >= 0; i--) {
                int x = buffer[position + i];
                if (x < 0) {
                    x += 256;
                }
                r = (r << 8) + x;
            }
        }
        position += size;
        return r;
    }
    
    public byte getByte() {
        assertRest(1);
        return buffer[position++];
    }

    public short getShort() {
        // The narrowing cast keeps the low 16 bits, so bytes FF FF read as -1.
        return (short)getIntFromBytes(2);
    }

    public int getInt() {
        return (int) getIntFromBytes(4);
    }

    public long getLong() {
        return getIntFromBytes(8);
    }

    public void getBytes(byte[] dest, int offset, int length) {
        assertRest(length);
        System.arraycopy(buffer, position, dest, offset, length);
        position += length;
    }

    public float getFloat() {
        // Reinterprets the raw 32 bits as an IEEE float rather than converting the number.
        return Float.intBitsToFloat((int)getIntFromBytes(4));
    }

    public double getDouble() {
        return Double.longBitsToDouble(getIntFromBytes(8));
    }

    public int restBytes(){
        return limit - position;
    }

	public int getPosition() {
		return position;
	}

	/**
	 * The position is not checked here; the next read's assertRest rejects it if it is out of
	 * range.
	 */
	public void setPosition(int position) {
		this.position = position;
	}
}
