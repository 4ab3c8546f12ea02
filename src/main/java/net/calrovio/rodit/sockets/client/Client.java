/*
 * Connects to a server and runs as its own thread, reading length-prefixed frames from the socket
 * and handing each one to the ClientListener as a PacketReader. connect opens the streams and then
 * starts the thread itself, while send writes frames on the caller's thread.
 */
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

public class Client extends Thread {
	
	/**
	 * Milliseconds slept between polls of the input stream.
	 */
	public static final long DEFAULT_DELAY = 50;
	
	private Socket socket;
	
	private DataInputStream in;
	private DataOutputStream out;
	
	private long delay;
	
	private ClientListener callback;
	
	public Client() {
		this(DEFAULT_DELAY);
	}
	
	public Client(long delay) {
		try {
			socket = SocketFactory.getDefault().createSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.delay = delay;
	}
	
	public void setCallback(ClientListener callback) {
		this.callback = callback;
	}
	
	public boolean connect(String host, int port) {
		try {
			socket.connect(new InetSocketAddress(host, port));
			try {
				in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(callback != null)
				callback.onConnect(host, port);
			// A Thread can be started only once, so a Client can connect only once.
			start();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public void disconnect() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes the socket, then reports the cause to the callback; plain disconnect notifies no one.
	 */
	public void disconnect(IOException e) {
		disconnect();
		if(callback != null)
			callback.onDisconnect(e);
	}
	
	public void send(Packet packet) {
		send(packet.getSendable());
	}
	
	private void send(byte[] data) {
		try {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
			disconnect();
		}
	}
	
	@Override
	public void run() {
		// isConnected() stays true after close, so the closed state is checked too
		while(socket != null && socket.isConnected() && !socket.isClosed()) {
			byte[] received = new byte[0];
			try {
				// Frames already waiting in the stream are read as one batch. Each payload is
				// re-framed with its length so that Packet.parse can split the batch afterwards.
				do {
					byte[] payload = new byte[in.readInt()];
					in.readFully(payload);
					received = ByteUtil.concat(received, new Packet(payload).getSendable());
				} while(in.available() > 0);
			} catch (IOException e) {
				// A socket closed locally ends the loop without calling onDisconnect.
				if(socket.isClosed())
					break;
				e.printStackTrace();
				disconnect(e);
			}
			
			if(received.length > 0 && callback != null) {
				Packet[] packets = Packet.parse(received);
				PacketReader[] readers = new PacketReader[packets.length];
				for(int i = 0; i < packets.length; i ++)
					readers[i] = new PacketReader(packets[i]);
				for(PacketReader reader : readers)
					callback.onReceived(reader);
			}
			
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {}
		}
	}
}
