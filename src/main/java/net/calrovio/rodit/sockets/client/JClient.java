package net.calrovio.rodit.sockets.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

import net.calrovio.rodit.sockets.Packet;
import net.calrovio.rodit.sockets.PacketReader;
import net.calrovio.rodit.util.ByteUtil;

/**
 * Reads on its own thread, started by connect, and calls the JClientListener on that thread.
 */
public class JClient extends Thread {

	public static final long DEFAULT_DELAY = 50;

	private Socket socket;

	private DataInputStream in;
	private DataOutputStream out;

	private long delay;

	private JClientListener callback;

	/**
	 * Creates a client with default parameters.
	 */
	public JClient() {
		this(DEFAULT_DELAY);
	}

	/**
	 * Creates a client with a custom delay.
	 *
	 * @param delay
	 *            - The delay between receiving data.
	 */
	public JClient(final long delay) {
		try {
			socket = SocketFactory.getDefault().createSocket();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		this.delay = delay;
	}

	/**
	 * Sets a callback for client packet listening.
	 *
	 * @param callback
	 *            - The specified callback.
	 */
	public void setCallback(final JClientListener callback) {
		this.callback = callback;
	}

	/**
	 * Connects to a server using the specified
	 * host and port.
	 *
	 * @param host
	 *            - The target host ip/dns.
	 * @param port
	 *            - The port the server is listening
	 *            on.
	 * @return True if the connection is successful.
	 */
	public boolean connect(final String host, final int port) {
		try {
			// Blocks until connected or refused. A refused connection returns false and the thread
			// never starts.
			socket.connect(new InetSocketAddress(host, port));

			// If the streams cannot be opened, the error is only printed and connect still returns
			// true.
			try {
				in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
			} catch (final IOException e) {
				e.printStackTrace();
			}

			if (callback != null) {
				callback.onConnect(host, port);
			}

			// A Thread can be started only once, so each instance serves one connection.
			start();

			return true;
		} catch (final IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Disconnects the client from the host.
	 */
	public void disconnect() {
		// Closing unblocks readInt in run, which then sees the closed socket and exits without
		// calling onDisconnect.
		try {
			socket.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called during an IOException whilst reading
	 * incoming data.
	 *
	 * @param e
	 *            - The thrown exception.
	 */
	public void disconnect(final IOException e) {
		disconnect();

		if (callback != null) {
			callback.onDisconnect(e);
		}
	}

	/**
	 * Sends a packet to the connected host.
	 *
	 * @param packet
	 *            - The packet to be sent.
	 */
	public void send(final Packet packet) {
		send(packet.getSendable());
	}

	private void send(final byte[] data) {
		try {
			// The frame goes straight to the socket stream, with no buffer to flush.
			out.write(data);
		} catch (final IOException e) {
			e.printStackTrace();
			disconnect();
		}
	}

	@Override
	public void run() {
		// isConnected() stays true after close, so the closed state is checked too.
		while (socket != null && socket.isConnected() && !socket.isClosed()) {
			// Receive data.
			byte[] received = {};

			try {
				do {
					// readFully waits for the whole payload even when it arrives over several
					// reads.
					final byte[] payload = new byte[in.readInt()];
					in.readFully(payload);
					received = ByteUtil.concat(received, new Packet(payload).getSendable());
				} while (in.available() > 0);
			} catch (final IOException e) {
				// Only a local close ends the loop silently. Other errors, including end of stream
				// when the peer closes, reach onDisconnect.
				if (socket.isClosed()) {
					break;
				}
				e.printStackTrace();
				disconnect(e);
			}

			// Frames gathered in this batch are split again, so each reader covers exactly one
			// payload.
			if (received.length > 0 && callback != null) {
				final Packet[] packets = Packet.parse(received);
				final PacketReader[] readers = new PacketReader[packets.length];
				for (int i = 0; i < packets.length; i++) {
					readers[i] = new PacketReader(packets[i]);
				}

				// Notify callback.
				for (final PacketReader reader : readers) {
					callback.onReceived(reader);
				}
			}

			try {
				// Interrupts are ignored, so the thread stops only when the socket closes.
				Thread.sleep(delay);
			} catch (final InterruptedException e) {
			}
		}
	}
}
