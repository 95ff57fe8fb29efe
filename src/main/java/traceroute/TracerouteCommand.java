/*
 * Runs one ping command for a hop and turns its text into a HopResult. execute collects the
 * process output and flags a ping failure. parse then takes the first responder address found in
 * that text.
 */
package traceroute;

import command.CommandStatus;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Probes one hop with a ping whose TTL runs out there.
 */
public final class TracerouteCommand {
    /**
     * [Ff]rom matches both "From x" and the "from" in "bytes from", optionally skipping a hostname
     * and "(". It captures hex digits, dots, and colons that end in a hex digit, so both IPv4 and
     * IPv6 forms fit.
     */
    private static final Pattern FROM = Pattern.compile("[Ff]rom (?:\\S+ \\()?([0-9a-fA-F.:]*[0-9a-fA-F])");

    /** Cleared when the command could not run; the hop is then dropped. */
    public boolean running;
    public String command;
    /** Probes per hop. */
    public int count = 1;

    /** The target and TTL reach the probe through the command the caller builds. */
    public TracerouteCommand(String targetIp, int ttl) {
    }

    /**
     * Runs the command and returns what it printed. Exit code 2 means ping itself failed.
     */
    public String execute(String command) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(command);
        try (InputStream out = process.getInputStream(); InputStream err = process.getErrorStream()) {
            // stdout is read to its end before stderr, and the two texts are joined in that order
            // using the default charset.
            String output = new String(out.readAllBytes()) + new String(err.readAllBytes());
            if (process.waitFor() == 2) {
                running = false;
            }
            return output;
        } finally {
            // destroy in finally ends the process even when reading or waiting throws.
            process.destroy();
        }
    }

    /**
     * Reads the hop from ping's output: "bytes from" is the target's reply, "From x" a router
     * whose TTL ran out, anything else no answer.
     */
    public HopResult parse(String output) {
        HopResult hop = new HopResult();
        // Null or empty output marks an error and keeps ip "*" and the failed status.
        hop.error = output == null || output.isEmpty();
        if (hop.error) {
            return hop;
        }
        Matcher matcher = FROM.matcher(output);
        if (matcher.find()) {
            hop.ip = matcher.group(1);
            hop.status = CommandStatus.CMD_STATUS_SUCCESSFUL;
            // For example, "From gw (x): Time to live exceeded" gives ip x and is not final, while
            // "64 bytes from host (x)" gives x and is final.
            hop.finalHop = output.contains("bytes from");
        }
        return hop;
    }
}
