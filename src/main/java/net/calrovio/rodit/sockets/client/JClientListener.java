/*
 * Receives JClient events: the connection before reading starts, a read failure that closes the
 * socket, and each packet parsed from incoming data.
 */
package net.calrovio.rodit.sockets.client;

import java.io.IOException;

import net.calrovio.rodit.sockets.PacketReader;

public interface JClientListener {

	public void onConnect(String host, int port);

	public void onDisconnect(IOException e);

	public void onReceived(PacketReader reader);
}
