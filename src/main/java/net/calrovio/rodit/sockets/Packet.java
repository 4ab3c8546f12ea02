/*
 * Frames byte payloads: getSendable prefixes a payload with its length, and parse splits a buffer
 * of such frames back into packets.
 */
package net.calrovio.rodit.sockets;

import java.util.ArrayList;

import net.calrovio.rodit.util.ByteUtil;

public class Packet {
	
	private byte[] payload;
	
	public Packet() {
		this(new byte[0]);
	}
	
	public Packet(byte[] payload) {
		this.payload = payload;
	}
	
	public byte[] getPayload() {
		return payload;
	}
	
	public int getLength() {
		return payload.length;
	}
	
	public byte[] getSendable() {
		return ByteUtil.concat(ByteUtil.getBytes(payload.length), payload);
	}
	
	public static Packet parseSingle(byte[] data) {
		return new Packet(ByteUtil.read(data, 4, data.length - 4));
	}
	
	/**
	 * Each frame is a 4-byte length followed by that many bytes. A negative length, or one that
	 * runs past the buffer end, stops parsing, so a partial trailing frame is dropped.
	 */
	public static Packet[] parse(byte[] data) {
		ArrayList<Packet> packs = new ArrayList<Packet>();
		
		int read = 0;
		while(data.length - read >= 4) {
			int len = ByteUtil.getInt(ByteUtil.read(data, read, 4));
			read += 4;
			if(len < 0 || len > data.length - read)
				break;
			packs.add(new Packet(ByteUtil.read(data, read, len)));
			read += len;
		}
		
		return packs.toArray(new Packet[0]);
	}
}
