/*
 * Holds one ping's output, domain, and ip. elapsedTime is the only field that can change later.
 */
package ping;

public final class PingResult {
    public final String output;
    public final String domain;
    public final String ip;
    public long elapsedTime;

    public PingResult(String output, String domain, String ip) {
        this.output = output;
        this.domain = domain;
        this.ip = ip;
    }
}
