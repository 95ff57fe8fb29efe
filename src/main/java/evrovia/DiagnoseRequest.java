/*
 * Target of a diagnosis run; ip and networkAvailable are filled in or overwritten while the run
 * proceeds.
 */
package evrovia;

public final class DiagnoseRequest {
    public final String domain;
    public String ip;
    public boolean networkAvailable;

    public DiagnoseRequest(String domain) {
        this.domain = domain;
    }

    public DiagnoseRequest(String domain, String ip) {
        this.domain = domain;
        this.ip = ip;
    }
}
