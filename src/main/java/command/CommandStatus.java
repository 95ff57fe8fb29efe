/*
 * Two-valued outcome used by the diagnostic results, such as hop probes and traceroute runs.
 */
package command;

/**
 * Outcome of one diagnostic command.
 */
public enum CommandStatus {
    CMD_STATUS_SUCCESSFUL, CMD_STATUS_FAILED
}
