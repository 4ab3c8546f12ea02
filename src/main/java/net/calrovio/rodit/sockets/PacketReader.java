/*
 * Reads values in order from one packet's payload through a shared cursor; each read returns bytes
 * at the cursor and advances it by the amount consumed.
 */
package net.calrovio.rodit.sockets;

import net.calrovio.rodit.util.ByteUtil;

public class PacketReader {
	
	private Packet packet;
	
	private int offset;
	
	public PacketReader(Packet packet) {
		this.packet = packet;
		this.offset = 0;
	}
	
	public void position(int position) {
		this.offset = position;
	}
	
	/**
	 * Once the cursor reaches or passes the payload end it returns to 0, so a read that consumes
	 * the last byte leaves the reader back at the start.
	 */
	public void offset(int amount) {
		offset += amount;
		if(offset >= packet.getPayload().length)
			offset = 0;
	}
	
	public void reset() {
		offset = 0;
	}
	
	public byte[] readAll() {
		int remain = packet.getPayload().length - offset;
		return readBytes(remain);
	}
	
	public byte read() {
		byte b = packet.getPayload()[offset];
		offset(1);
		return b;
	}
	
	public byte[] readBytes(int length) {
		byte[] data = ByteUtil.read(packet.getPayload(), offset, length);
		offset(length);
		return data;
	}
	
	public int readInt() {
		int read = ByteUtil.getInt(ByteUtil.read(packet.getPayload(), offset, 4));
		offset(4);
		return read;
	}
	
	public long readLong() {
		long read = ByteUtil.getLong(ByteUtil.read(packet.getPayload(), offset, 8));
		offset(8);
		return read;
	}
	
	/**
	 * Takes every byte from the cursor to the end and decodes them with the platform default
	 * charset.
	 */
	public String readString() {
		return readString(packet.getLength() - offset);
	}
	
	public String readString(int length) {
		return new String(readBytes(length));
	}
	
	public Packet getPacket() {
		return packet;
	}
}
