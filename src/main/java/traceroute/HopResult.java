/*
 * Mutable result of one probe. The defaults mean "no answer" until parsing finds a responder.
 */
package traceroute;

import command.CommandStatus;

/**
 * One probe of one hop: the responder's ip, or "*" when none answered.
 */
public final class HopResult {
    public String ip = "*";
    public CommandStatus status = CommandStatus.CMD_STATUS_FAILED;
    public boolean error;
    /** Whether the target itself answered. */
    public boolean finalHop;
    public int delay;
}
