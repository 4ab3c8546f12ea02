/*
 * Checks that Packet.parse splits a buffer holding two whole frames plus a cut-off copy of the
 * first into only the two whole packets. It also checks that PacketReader returns fields in the
 * order PacketWriter wrote them.
 */
package net.calrovio.rodit.sockets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import net.calrovio.rodit.tinyrpg.mp.common.Packets;
import net.calrovio.rodit.util.ByteUtil;

public class PacketTest {
	
	@Test
	public void parsesFramedPacketsAndDropsCutOffOne() {
		PacketWriter first = new PacketWriter();
		first.write(new byte[] { Packets.Client.ENTITY });
		first.writeInt(-42);
		first.writeLong(1234567890123L);
		first.writeString("hello");
		PacketWriter second = new PacketWriter();
		second.write(new byte[] { Packets.Client.NAME });
		second.writeString("ana");
		// The first 7 bytes of the first frame are too few to complete it, so parse must drop this
		// tail.
		byte[] cut = ByteUtil.read(first.getPacket().getSendable(), 0, 7);
		byte[] data = ByteUtil.concat(ByteUtil.concat(first.getPacket().getSendable(), second.getPacket().getSendable()), cut);
		
		Packet[] packets = Packet.parse(data);
		
		assertEquals(2, packets.length);
		PacketReader reader = new PacketReader(packets[0]);
		assertEquals(Packets.Client.ENTITY, reader.read());
		assertEquals(-42, reader.readInt());
		assertEquals(1234567890123L, reader.readLong());
		assertEquals("hello", reader.readString());
		reader = new PacketReader(packets[1]);
		assertEquals(Packets.Client.NAME, reader.read());
		assertEquals("ana", reader.readString());
		// Byte 0 of the payload is the id, and the assertion expects the three text bytes to
		// follow it directly.
		assertEquals("ana", new String(Packet.parseSingle(second.getPacket().getSendable()).getPayload(), 1, 3));
	}
}
