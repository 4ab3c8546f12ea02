package net.calrovio.rodit.sockets.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import javax.net.ServerSocketFactory;

import net.calrovio.rodit.sockets.Packet;
import net.calrovio.rodit.sockets.PacketReader;

/**
 * Accepts clients on its own thread. Each client gets a JClientConnection thread that reports back
 * through DEFAULT_CALLBACK.
 */
public class JServer extends Thread {

	public static final int DEFAULT_PORT = 16231;
	public static final long DEFAULT_DELAY = 250;

	/**
	 * These methods run on each connection's thread, not the server thread, so listeners are
	 * called from several threads.
	 */
	private final JClientConnection.ClientCallback DEFAULT_CALLBACK = new JClientConnection.ClientCallback() {
		@Override
		public void onDisconnect(final JClientConnection client) {
			for (final JServerListener listener : listeners) {
				listener.onDisconnect(client);
			}
			// Removal waits for the accept loop, so a disconnected client stays in getConnections
			// until another client is accepted.
			removeQueue.add(client);
		}

		@Override
		public void onReceived(final JClientConnection client, final byte[] raw) {
			final Packet[] packets = Packet.parse(raw);
			final PacketReader[] readers = new PacketReader[packets.length];
			for (int i = 0; i < packets.length; i++) {
				readers[i] = new PacketReader(packets[i]);
			}

			// Each listener gets every packet of the batch before the next listener gets any.
			for (final JServerListener listener : listeners) {
				for (final PacketReader reader : readers) {
					listener.onReceived(client, reader);
				}
			}
		}
	};

	private ServerSocket socket;

	private ArrayList<JClientConnection> connections;
	private ArrayList<JClientConnection> removeQueue;

	private ArrayList<JServerListener> listeners;

	private long delay;

	private boolean running;

	/**
	 * Creates a server on the default port and with the
	 * default delay.
	 */
	public JServer() {
		this(DEFAULT_PORT, DEFAULT_DELAY);
	}

	/**
	 * Creates a server with specified parameters.
	 *
	 * @param port
	 *            - The port to listen on.
	 * @param delay
	 *            - The delay to wait between incoming
	 *            messages.
	 */
	public JServer(final int port, final long delay) {
		try {
			// The port is bound here, so a taken port fails at construction as an
			// UncheckedIOException.
			socket = ServerSocketFactory.getDefault().createServerSocket(port);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}

		connections = new ArrayList<JClientConnection>();
		removeQueue = new ArrayList<JClientConnection>();

		listeners = new ArrayList<JServerListener>();

		this.delay = delay;
	}

	/**
	 * Gets the socket being used for listening.
	 *
	 * @return The listening socket instance.
	 */
	public ServerSocket getSocket() {
		return socket;
	}

	/**
	 * Adds a new listener to the server.
	 *
	 * @param listener
	 *            - The listener to add.
	 */
	public void addListener(final JServerListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a listener from the server.
	 *
	 * @param listener
	 *            - The listener to remove.
	 */
	public void removeListener(final JServerListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Gets all listeners.
	 *
	 * @return A list of all listeners.
	 */
	public ArrayList<JServerListener> getListeners() {
		return listeners;
	}

	/**
	 * Gets a list of all current client
	 * connections.
	 *
	 * @return An arraylist containing all
	 *         connected clients.
	 */
	public ArrayList<JClientConnection> getConnections() {
		return connections;
	}

	/**
	 * Sets a marker to tell the server to stop
	 * listening for connections.
	 */
	public void softStop() {
		running = false;
	}

	@Override
	public void start() {
		// Set before the thread starts, so the loop's first check passes.
		running = true;
		super.start();
	}

	@Override
	public void run() {
		if (socket == null) {
			return;
		}

		// softStop is seen only after the current accept returns. Closing the socket is what ends
		// a blocked accept.
		while (running && !socket.isClosed()) {
			try {
				// Accept the client.
				final Socket csock = socket.accept();
				// Each connection uses the same delay as its pause between reads.
				final JClientConnection con = new JClientConnection(csock, DEFAULT_CALLBACK, delay);

				// Add and start the connection.
				connections.add(con);
				// Listeners hear onConnect before the connection thread starts, so it always comes
				// before any onReceived for that client.
				for (final JServerListener listener : listeners) {
					listener.onConnect(con);
				}
				con.start();

				// Remove old clients.
				connections.removeAll(removeQueue);
				removeQueue.clear();
			} catch (final IOException e) {
				// Once the socket is closed, accept throws here and the loop then exits on the
				// closed check.
				e.printStackTrace();
			}

			try {
				// Also limits accepts to at most one per delay.
				Thread.sleep(delay);
			} catch (final InterruptedException e) {
			}
		}
	}
}
