/*
 * Builds one traceroute row from the probes sent at one TTL.
 */
package traceroute;

import android.text.TextUtils;

import java.util.List;

/**
 * The hop at one TTL: the first responder among its probes, or "*".
 */
public final class TraceNode {
    public final int ttl;
    public final List<HopResult> hops;
    public final String ip;
    public final boolean finalHop;

    public TraceNode(String targetIp, int ttl, List<HopResult> hops) {
        this.ttl = ttl;
        this.hops = hops;
        String ip = "*";
        boolean finalHop = false;
        for (HopResult hop : hops) {
            // ip stays "*" until a probe names a responder. For example, probes "*", "a", "b" give
            // "a"; an empty list gives "*".
            if (TextUtils.equals("*", ip)) {
                ip = hop.ip;
            }
            // The row is final if any probe reached the target.
            finalHop |= hop.finalHop;
        }
        this.ip = ip;
        this.finalHop = finalHop;
    }

    @Override
    public String toString() {
        // For example, ttl 3 with ip "a" and a final probe prints "3 a (final)".
        return ttl + " " + ip + (finalHop ? " (final)" : "");
    }
}
