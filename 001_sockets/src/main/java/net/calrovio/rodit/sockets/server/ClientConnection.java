package net.calrovio.rodit.sockets.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import net.calrovio.rodit.sockets.Packet;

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
				int first = in.read();
				if(first < 0)
					break;
				byte[] received = new byte[in.available() + 1];
				received[0] = (byte) first;
				in.readFully(received, 1, received.length - 1);
				callback.onReceived(this, received);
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
