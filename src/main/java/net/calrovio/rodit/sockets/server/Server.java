/*
 * Accepts TCP connections on its own thread, wraps each in a ClientConnection and passes events to
 * every registered ServerListener. Connections report through a shared callback that parses
 * received bytes into packets and queues disconnected clients, which the accept loop later drops
 * from the connection list.
 */
package net.calrovio.rodit.sockets.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import javax.net.ServerSocketFactory;

import net.calrovio.rodit.sockets.Packet;
import net.calrovio.rodit.sockets.PacketReader;

public class Server extends Thread {
	
	public static final int DEFAULT_PORT = 16231;
	public static final long DEFAULT_DELAY = 250;
	
	/**
	 * Handed to every ClientConnection. The same PacketReader object goes to each listener in
	 * turn, so a listener that reads moves the cursor for the listeners after it.
	 */
	private final ClientConnection.ClientCallback DEFAULT_CALLBACK = new ClientConnection.ClientCallback() {

		@Override
		public void onDisconnect(ClientConnection client) {
			for(ServerListener listener : listeners)
				listener.onDisconnect(client);
			removeQueue.add(client);
		}

		@Override
		public void onReceived(ClientConnection client, byte[] raw) {
			Packet[] packets = Packet.parse(raw);
			PacketReader[] readers = new PacketReader[packets.length];
			for(int i = 0; i < packets.length; i ++)
				readers[i] = new PacketReader(packets[i]);
			for(ServerListener listener : listeners)
				for(PacketReader reader : readers)
					listener.onReceived(client, reader);
		}
	};
	
	private ServerSocket socket;
	
	private ArrayList<ClientConnection> connections;
	private ArrayList<ClientConnection> removeQueue;
	
	private ArrayList<ServerListener> listeners;
	
	private long delay;
	
	private boolean running;
	
	public Server() {
		this(DEFAULT_PORT, DEFAULT_DELAY);
	}
	
	/**
	 * A port that cannot be bound makes construction fail with an unchecked exception.
	 */
	public Server(int port, long delay) {
		try {
			socket = ServerSocketFactory.getDefault().createServerSocket(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		
		connections = new ArrayList<ClientConnection>();
		removeQueue = new ArrayList<ClientConnection>();
		listeners = new ArrayList<ServerListener>();
		
		this.delay = delay;
	}
	
	public ServerSocket getSocket() {
		return socket;
	}
	
	public void addListener(ServerListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(ServerListener listener) {
		listeners.remove(listener);
	}
	
	public ArrayList<ServerListener> getListeners() {
		return listeners;
	}
	
	public ArrayList<ClientConnection> getConnections() {
		return connections;
	}
	
	/**
	 * Only clears the flag; run keeps waiting in accept until the next client arrives or the
	 * socket closes.
	 */
	public void softStop() {
		running = false;
	}
	
	/**
	 * Sets running before the thread starts so that the loop's first check sees it.
	 */
	@Override
	public void start() {
		running = true;
		super.start();
	}
	
	@Override
	public void run() {
		if(socket == null)
			return;
		
		while(running && !socket.isClosed()) {
			
			try {
				Socket csock = socket.accept();
				ClientConnection con = new ClientConnection(csock, DEFAULT_CALLBACK, delay);
				connections.add(con);
				for(ServerListener listener : listeners)
					listener.onConnect(con);
				con.start();
				// Clients queued as disconnected are removed here, so their removal waits until
				// another client is accepted.
				connections.removeAll(removeQueue);
				removeQueue.clear();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {}
		}
	}
}
