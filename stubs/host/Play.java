// Stand-in host's example: a single-player world in run/, driven by a player's actions read from standard input.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Play {
    private Play() {
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(Path.of("run"), System.out);
        System.out.println("[host] world open; type /commands, key NAME, hold NAME TICKS, click X Y, type TEXT, tick N, respawn, screen");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            host.perform(line);
        }
    }
}
