// Stand-in for the game's launcher: starts the mod through host.Start, ticks server and client 20 times a second, and runs each line typed on standard input as a server command; end of input saves and stops.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Launcher {
    private static final String END = new String("end of input");

    private Launcher() {}

    public static void main(String[] args) throws InterruptedException {
        Trace.echo = true;
        if (System.getProperty("host.world") == null) System.setProperty("host.world", "world");
        Start start = Start.get();
        System.out.println("Started. Type a server command (e.g. lorlatra whale berth); end of input (Ctrl-D) saves and stops.");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                System.out.println("Console closed: " + e.getMessage());
            }
            lines.add(END);
        }, "console");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line == END) {
                    start.client.disconnect();
                    start.server.stopServer();
                    System.out.println("Saved to " + start.server.getWorldPath().toAbsolutePath() + "; stopped.");
                    return;
                }
                if (!line.isBlank()) start.command(line.strip());
            }
            start.tick(1);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
    }
}
