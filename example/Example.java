/*
 * Starts a server that replies to each packet by sending the received text back under the
 * MATCH_NAME id, then, for each command-line argument, connects a client, sends the argument as a
 * NAME packet and prints the reply. The client callback passes each reply to main through a
 * blocking queue, and main waits up to five seconds for it. After the last argument, the server is
 * soft-stopped and its socket closed.
 */
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.calrovio.rodit.sockets.Packet;
import net.calrovio.rodit.sockets.PacketReader;
import net.calrovio.rodit.sockets.PacketWriter;
import net.calrovio.rodit.sockets.client.Client;
import net.calrovio.rodit.sockets.client.ClientListener;
import net.calrovio.rodit.sockets.server.ClientConnection;
import net.calrovio.rodit.sockets.server.Server;
import net.calrovio.rodit.sockets.server.ServerListener;
import net.calrovio.rodit.tinyrpg.mp.common.Packets;

public class Example {
	
	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.addListener(new ServerListener() {
			
			@Override
			public void onConnect(ClientConnection client) {
				System.out.println("server: client connected");
			}
			
			@Override
			public void onDisconnect(ClientConnection client) {
				System.out.println("server: client disconnected");
			}
			
			@Override
			public void onReceived(ClientConnection client, PacketReader reader) {
				// Reads the id byte first and then the string, which is the same order that
				// packet() writes them.
				byte id = reader.read();
				String name = reader.readString();
				System.out.println("server: received packet " + id + " with " + name);
				client.send(packet(Packets.Server.MATCH_NAME, name));
			}
		});
		server.start();
		
		for(String name : args) {
			// Each client gets a fresh queue, so a late reply to one client cannot be printed for
			// the next one.
			final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
			Client client = new Client();
			client.setCallback(new ClientListener() {
				
				@Override
				public void onConnect(String host, int port) {}
				
				@Override
				public void onDisconnect(IOException e) {}
				
				@Override
				public void onReceived(PacketReader reader) {
					answers.add("packet " + reader.read() + " with " + reader.readString());
				}
			});
			client.connect("localhost", Server.DEFAULT_PORT);
			client.send(packet(Packets.Client.NAME, name));
			// poll returns null when no reply arrives within five seconds, so a missing answer
			// prints as "null" instead of blocking forever.
			System.out.println("client: received " + answers.poll(5, TimeUnit.SECONDS));
			client.disconnect();
		}
		
		server.softStop();
		server.getSocket().close();
	}
	
	/**
	 * Builds the layout both sides read: one id byte, followed by the text.
	 */
	private static Packet packet(byte id, String text) {
		PacketWriter writer = new PacketWriter();
		writer.write(new byte[] { id });
		writer.writeString(text);
		return writer.getPacket();
	}
}
