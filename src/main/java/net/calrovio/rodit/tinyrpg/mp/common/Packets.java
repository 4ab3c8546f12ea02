/*
 * Defines one-byte packet type IDs for the multiplayer protocol, grouped by sending side.
 */
package net.calrovio.rodit.tinyrpg.mp.common;

public class Packets {

    /**
     * Server IDs overlap Client IDs (0x1 is KICK here, NAME there), so a byte is interpreted by
     * direction.
     */
    public static final class Server {
        /* Global packet IDs */
        public static final byte DISCONNECT = 0x0;
        public static final byte KICK = 0x1;

        /* Matchmaking packet IDs */
        public static final byte MATCH_FOUND = 0x1E;
        public static final byte MATCH_TIMEOUT = 0x1F;
        public static final byte MATCH_DISCONNECT = 0x20;
        /**
         * Each equals 0x20 plus the same-named Client ID, e.g. MATCH_NAME 0x21 = 0x20 + NAME 0x1.
         */
        public static final byte MATCH_NAME = 0x21;
        public static final byte MATCH_ENTITY = 0x22;
        public static final byte MATCH_ATTACK = 0x23;
        public static final byte MATCH_LEVEL = 0x24;
    }

    public static final class Client {
        /* Global packet IDs */
        public static final byte DISCONNECT = 0x0;
        public static final byte NAME = 0x1;
        public static final byte ENTITY = 0x2;
        public static final byte ATTACK = 0x3;
        public static final byte LEVEL = 0x4;

        /* Matchmaking packet IDs */
        public static final byte REQUEST_MATCH_RANDOM = 0x1E;
    }
}
