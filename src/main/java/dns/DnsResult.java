/*
 * Plain mutable holder for one DNS lookup's records, raw response, and elapsed time.
 */
package dns;

public final class DnsResult {
    /** A records, comma-joined. */
    public String ips;
    /** CNAME targets, comma-joined. */
    public String cnames;
    public String response;
    public long elapsedTime;
    /** The last A record. */
    public String ip;
}
