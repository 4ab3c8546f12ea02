/*
 * Server events for one ClientConnection: accepted, disconnected, and each received packet.
 */
package net.calrovio.rodit.sockets.server;

import net.calrovio.rodit.sockets.PacketReader;

public interface ServerListener {
	
	public void onConnect(ClientConnection client);
	
	public void onDisconnect(ClientConnection client);
	
	public void onReceived(ClientConnection client, PacketReader reader);
}
