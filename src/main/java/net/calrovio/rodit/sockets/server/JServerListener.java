/*
 * Receives JServer events: each accepted client before its connection starts, its reported
 * disconnect, and every packet parsed from its data.
 */
package net.calrovio.rodit.sockets.server;

import net.calrovio.rodit.sockets.PacketReader;

public interface JServerListener {

	public void onConnect(JClientConnection client);

	public void onDisconnect(JClientConnection client);

	public void onReceived(JClientConnection client, PacketReader reader);
}
