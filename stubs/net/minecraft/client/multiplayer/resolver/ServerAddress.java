// Stand-in für Minecraft 26.x (ServerAddress): Host und Port aus "host[:port]" (Standard 25565).
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    public static ServerAddress parseString(String s) {
        int i = s.lastIndexOf(':');
        if (i > 0 && s.indexOf(':') == i) {
            try { return new ServerAddress(s.substring(0, i), Integer.parseInt(s.substring(i + 1))); }
            catch (NumberFormatException ignored) {}
        }
        // A bad port leaves the whole text as host on 25565, while Minecraft returns its invalid
        // address.
        return new ServerAddress(s, 25565);
    }

    /** Gültig: nicht leer, ohne Leerzeichen, Port 1..65535. */
    public static boolean isValidAddress(String s) {
        if (s == null || s.isBlank() || s.chars().anyMatch(Character::isWhitespace)) return false;
        ServerAddress a = parseString(s);
        return !a.host().isEmpty() && !a.host().contains(":") && a.port() > 0 && a.port() <= 65535;
    }

    public String getHost() { return host; }
    public int getPort() { return port; }
}
