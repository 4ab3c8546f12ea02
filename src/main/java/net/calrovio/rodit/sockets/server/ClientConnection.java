/*
 * Serves one accepted socket on its own thread. The run loop reads frames, each an int length
 * followed by that many payload bytes, and joins the frames already waiting into one array rebuilt
 * through Packet.getSendable. It passes that array to the callback, then sleeps delay
 * milliseconds. send writes to the same socket and closes it if the write fails. When the loop
 * ends through a closed socket, end of stream or an I/O error, run closes the socket and calls
 * onDisconnect.
 */
package net.calrovio.rodit.sockets.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

import net.calrovio.rodit.sockets.Packet;
import net.calrovio.rodit.util.ByteUtil;

public class ClientConnection extends Thread {
	
	private Socket socket;
	
	private DataInputStream in;
	private DataOutputStream out;
	
	private long delay;
	
	private ClientCallback callback;
	
	public ClientConnection(Socket socket, ClientCallback callback, long delay) {
		this.socket = socket;
		try {
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.callback = callback;
		this.delay = delay;
	}
	
	public void disconnect() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void send(Packet packet) {
		try {
			out.write(packet.getSendable());
		} catch (IOException e) {
			e.printStackTrace();
			disconnect();
		}
	}
	
	@Override
	public void run() {
		while(!socket.isClosed()) {
			try {
				byte[] received = new byte[0];
				do {
					// readInt and readFully block until the whole frame has arrived, so a frame
					// split across network reads is still delivered whole.
					byte[] payload = new byte[in.readInt()];
					in.readFully(payload);
					received = ByteUtil.concat(received, new Packet(payload).getSendable());
				} while(in.available() > 0);
				callback.onReceived(this, received);
			} catch (EOFException e) {
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {}
		}
		disconnect();
		callback.onDisconnect(this);
	}
	
	public interface ClientCallback {
		
		public void onDisconnect(ClientConnection client);
		
		public void onReceived(ClientConnection client, byte[] raw);
	}
}
