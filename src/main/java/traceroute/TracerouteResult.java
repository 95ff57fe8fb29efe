/*
 * Summary of one traceroute run, fixed at construction except for nodes. nodes starts as an empty
 * list whose contents can still change.
 */
package traceroute;

import command.CommandStatus;

import java.util.ArrayList;
import java.util.List;

public final class TracerouteResult {
    public final String ip;
    /** Start, in seconds. */
    public final long timestamp;
    public final CommandStatus status;
    public final String domain;
    public final long elapsedTime;
    public final List<TraceNode> nodes = new ArrayList<>();

    public TracerouteResult(String ip, long timestamp, CommandStatus status, String domain, long elapsedTime) {
        this.ip = ip;
        this.timestamp = timestamp;
        this.status = status;
        this.domain = domain;
        this.elapsedTime = elapsedTime;
    }
}
