/*
 * Runs Server and Client against each other on loopback. The tests cover a name round trip with
 * connect and disconnect events, connecting where nothing listens, frames split across TCP writes
 * in each direction, and a server whose port is already taken. Listener callbacks push strings
 * into blocking queues, and the test thread polls them with a five-second timeout. This lets the
 * asserts wait for events from other threads without fixed sleeps.
 */
package net.calrovio.rodit.sockets.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import net.calrovio.rodit.sockets.Packet;
import net.calrovio.rodit.sockets.PacketReader;
import net.calrovio.rodit.sockets.PacketWriter;
import net.calrovio.rodit.sockets.client.Client;
import net.calrovio.rodit.sockets.client.ClientListener;
import net.calrovio.rodit.tinyrpg.mp.common.Packets;
import net.calrovio.rodit.util.ByteUtil;

public class ServerTest {
	
	@Test
	public void serverAndClientTalk() throws Exception {
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		// The first argument is the port; 0 lets the system choose a free one, which the test
		// reads back through getSocket().
		Server server = new Server(0, 10);
		server.addListener(new ServerListener() {
			
			@Override
			public void onConnect(ClientConnection client) {
				events.add("connect");
			}
			
			@Override
			public void onDisconnect(ClientConnection client) {
				events.add("disconnect");
			}
			
			@Override
			public void onReceived(ClientConnection client, PacketReader reader) {
				byte id = reader.read();
				String name = reader.readString();
				events.add(id + ":" + name);
				PacketWriter writer = new PacketWriter();
				writer.write(new byte[] { Packets.Server.MATCH_NAME });
				writer.writeString(name);
				client.send(writer.getPacket());
			}
		});
		server.start();
		final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		Client client = new Client(10);
		client.setCallback(new ClientListener() {
			
			@Override
			public void onConnect(String host, int port) {}
			
			@Override
			public void onDisconnect(IOException e) {}
			
			@Override
			public void onReceived(PacketReader reader) {
				answers.add(reader.read() + ":" + reader.readString());
			}
		});
		try {
			// connect reports success as a boolean, which the test asserts before sending.
			assertTrue(client.connect("localhost", server.getSocket().getLocalPort()));
			PacketWriter writer = new PacketWriter();
			writer.write(new byte[] { Packets.Client.NAME });
			writer.writeString("ana");
			client.send(writer.getPacket());
			
			// The events must come in this order: connect, then the received name.
			assertEquals("connect", events.poll(5, TimeUnit.SECONDS));
			assertEquals(Packets.Client.NAME + ":ana", events.poll(5, TimeUnit.SECONDS));
			assertEquals(Packets.Server.MATCH_NAME + ":ana", answers.poll(5, TimeUnit.SECONDS));
			// Disconnecting the client must make the server raise onDisconnect, which the next
			// poll waits for.
			client.disconnect();
			assertEquals("disconnect", events.poll(5, TimeUnit.SECONDS));
		} finally {
			// Runs even when an assert fails, so the client connection and the listening socket
			// are released.
			client.disconnect();
			server.getSocket().close();
		}
	}
	
	@Test
	public void connectFailsWhereNothingListens() throws Exception {
		// Binding and then closing a socket yields a port with nothing listening on it.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// connect must return false here instead of throwing.
		assertFalse(new Client().connect("localhost", closed.getLocalPort()));
	}
	
	@Test
	public void serverGetsPacketsSplitOverReads() throws Exception {
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		Server server = new Server(0, 10);
		server.addListener(new ServerListener() {
			
			@Override
			public void onConnect(ClientConnection client) {}
			
			@Override
			public void onDisconnect(ClientConnection client) {
				events.add("disconnect");
			}
			
			@Override
			public void onReceived(ClientConnection client, PacketReader reader) {
				// sendSplit's frames carry only text and no id byte, so the listener reads just a
				// string.
				events.add(reader.readString());
			}
		});
		server.start();
		try {
			// A raw socket replaces Client, so the test decides exactly where the bytes are split.
			Socket peer = new Socket("localhost", server.getSocket().getLocalPort());
			sendSplit(peer);
			assertEquals("ana", events.poll(5, TimeUnit.SECONDS));
			assertEquals("bo", events.poll(5, TimeUnit.SECONDS));
			// peer.close() inside sendSplit ends the stream, which must produce the server's
			// disconnect event.
			assertEquals("disconnect", events.poll(5, TimeUnit.SECONDS));
		} finally {
			server.getSocket().close();
		}
	}
	
	@Test
	public void clientGetsPacketsSplitOverReadsAndServerClose() throws Exception {
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		// A plain ServerSocket plays the server, so the split bytes go to Client's reading side.
		ServerSocket listening = new ServerSocket(0);
		Client client = new Client(10);
		client.setCallback(new ClientListener() {
			
			@Override
			public void onConnect(String host, int port) {}
			
			@Override
			public void onDisconnect(IOException e) {
				events.add("disconnect");
			}
			
			@Override
			public void onReceived(PacketReader reader) {
				events.add(reader.readString());
			}
		});
		try {
			assertTrue(client.connect("localhost", listening.getLocalPort()));
			// accept runs after connect has returned; until then the connection waits in the
			// socket's backlog.
			sendSplit(listening.accept());
			assertEquals("ana", events.poll(5, TimeUnit.SECONDS));
			assertEquals("bo", events.poll(5, TimeUnit.SECONDS));
			// Closing the accepted socket ends the client's stream, which must reach onDisconnect.
			assertEquals("disconnect", events.poll(5, TimeUnit.SECONDS));
		} finally {
			client.disconnect();
			listening.close();
		}
	}
	
	/**
	 * Sends the two framed texts in two writes: first 5 bytes, then the rest. A break after five
	 * bytes falls inside the first frame, so the receiver has to wait for the remainder instead of
	 * handling a partial packet. The flush and the 100 ms pause make it likely that the two parts
	 * arrive as separate reads. Closing the socket afterwards gives the receiver end of stream.
	 */
	private static void sendSplit(Socket peer) throws Exception {
		byte[] data = ByteUtil.concat(new Packet("ana".getBytes()).getSendable(), new Packet("bo".getBytes()).getSendable());
		OutputStream out = peer.getOutputStream();
		out.write(data, 0, 5);
		out.flush();
		Thread.sleep(100);
		out.write(data, 5, data.length - 5);
		peer.close();
	}
	
	/**
	 * The Server constructor is expected to fail with UncheckedIOException when it cannot bind the
	 * port.
	 */
	@Test(expected = UncheckedIOException.class)
	public void serverFailsWherePortIsTaken() throws Exception {
		ServerSocket taken = new ServerSocket(0);
		try {
			new Server(taken.getLocalPort(), 10);
		} finally {
			// Releases the port even though the constructor threw.
			taken.close();
		}
	}
}
