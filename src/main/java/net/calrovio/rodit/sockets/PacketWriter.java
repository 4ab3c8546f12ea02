/*
 * Builds a packet by appending encoded values to its payload; each write copies the old payload
 * and the new bytes into a fresh array and replaces the packet.
 */
package net.calrovio.rodit.sockets;

import net.calrovio.rodit.util.ByteUtil;

public class PacketWriter {
	
	private Packet packet;
	
	private int offset;
	
	public PacketWriter() {
		this(new Packet());
	}
	
	public PacketWriter(Packet packet) {
		this.packet = packet;
		this.offset = 0;
	}
	
	public void position(int position) {
		this.offset = position;
	}
	
	public void offset(int amount) {
		offset ++;
		if(offset >= packet.getPayload().length)
			offset = 0;
	}
	
	public void reset() {
		offset = 0;
	}
	
	public void write(byte[] data) {
		write(data, 0, data.length);
	}
	
	/**
	 * The new bytes always go after the existing payload, whatever the cursor says; the offset
	 * parameter indexes data, not the payload.
	 */
	public void write(byte[] data, int offset, int length) {
		byte[] nbuff = new byte[packet.getLength() + length];
		System.arraycopy(packet.getPayload(), 0, nbuff, 0, packet.getLength());
		System.arraycopy(data, offset, nbuff, packet.getLength(), length);
		replaceBuffer(nbuff);
		offset(length);
	}
	
	public void writeInt(int data) {
		write(ByteUtil.getBytes(data));
	}
	
	public void writeLong(long data) {
		write(ByteUtil.getBytes(data));
	}
	
	public void writeString(String data) {
		write(data.getBytes());
	}
	
	/**
	 * The packet is a different object after every write, so fetch it once writing is done.
	 */
	public Packet getPacket() {
		return packet;
	}
	
	private void replaceBuffer(byte[] nbuff) {
		packet = new Packet(nbuff);
	}
}
