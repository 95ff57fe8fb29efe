/*
 * The diagnosis steps a caller can list for one run.
 */
package evrovia;

public enum DiagnoseType {
    DNS, PING, TRACEROUTE, HTTP
}
