/*
 * Carries a user name and password as a fixed, serializable pair. ClientTest hands one to
 * CLIClient.exec, and ShowLoginHandler prints both back from the server side.
 */
package com.hp.jcore.clif;

import java.io.Serializable;

/**
 * User login handed with a command to its handler.
 */
public class CLILogin implements Serializable {

    static final long serialVersionUID = 1L;

    private final String user;

    private final String password;

    public CLILogin(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
