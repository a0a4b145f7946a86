package com.hp.jcore.clif;

import java.util.Random;

/**
 * Identifier of a handler session. Equal numbers are equal ids.
 */
public class SessionId {

    /**
     * One generator shared by every id.
     */
    private static final Random random = new Random();

    private int id;

    /**
     * A random id.
     */
    public SessionId() {
        randomize();
    }

    public SessionId(int id) {
        this.id = id;
    }

    /**
     * Draw a new random, non-negative number for this id.
     */
    public void randomize() {
        // Gives 0 to 2147483646, so an id is never negative. Two sessions may still draw the same
        // number.
        id = random.nextInt(Integer.MAX_VALUE);
    }

    public boolean equals(Object o) {
        return (o instanceof SessionId) && (((SessionId) o).id == id);
    }

    public int hashCode() {
        // The number itself is the hash, in line with equals.
        return id;
    }

    public String toString() {
        return String.valueOf(id);
    }
}
