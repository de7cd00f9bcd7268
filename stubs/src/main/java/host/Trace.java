// Stand-in support: what the host stand-in records (chat, command replies, sounds, payloads, HUD text, draws), for the launcher to print and tests to read.
package host;

import java.util.ArrayList;
import java.util.List;

public final class Trace {
    private static final List<String> LINES = new ArrayList<>();
    /** Set by the launcher: every recorded line is printed as it happens. */
    public static boolean echo;

    private Trace() {}

    /** Records one line, e.g. log("sound", "lorlatra:item.horn.blow at 1.0 64.0 2.0"). */
    public static synchronized void log(String kind, String text) {
        String line = kind + ": " + text;
        LINES.add(line);
        if (echo) System.out.println("[" + line + "]");
    }

    public static synchronized List<String> lines(String kind) {
        List<String> out = new ArrayList<>();
        for (String l : LINES) if (l.startsWith(kind + ": ")) out.add(l.substring(kind.length() + 2));
        return out;
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}
