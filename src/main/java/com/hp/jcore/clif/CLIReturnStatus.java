package com.hp.jcore.clif;

import java.io.Serializable;

/**
 * Completion status of a CLI command: its return code, the command it
 * belongs to and an optional text. It is handed from the handler to the
 * client when the command completes.
 */
public class CLIReturnStatus implements Serializable {

    static final long serialVersionUID = 1L;

    protected int code;

    protected String command;

    protected String text;

    protected boolean mute;

    /**
     * Code 0, with no command or text and mute off.
     */
    public CLIReturnStatus() {
        this(0);
    }

    public CLIReturnStatus(int code) {
        this(code, null, null, false);
    }

    /**
     * Nothing is checked; command and text may be null.
     */
    public CLIReturnStatus(int code, String command, String text, boolean mute) {
        this.code = code;
        this.command = command;
        this.text = text;
        this.mute = mute;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getCommand() {
        return command;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
