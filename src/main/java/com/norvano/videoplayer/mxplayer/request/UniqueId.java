/*
 * Identifies a request by an int id, given directly or drawn at random, optionally paired with an
 * ActionListener; equality and hashing use the id alone.
 */
package com.norvano.videoplayer.mxplayer.request;

import java.util.ArrayList;
import java.util.Random;

public class UniqueId {
    private ActionListener listener;

    /**
     * One Random is shared by every instance and created on first use by the listener constructor.
     */
    private static Random random = null;
    private int id;

    public UniqueId(int id) {
        this.id = id;
    }

    public UniqueId(ArrayList<String> videos, ActionListener listener) {
        this.listener = listener;
        if (random==null) random = new Random();
        // nextInt(32768) yields an id from 0 to 32767 inclusive, so two requests can draw the same
        // id.
        id = random.nextInt(Short.MAX_VALUE + 1);
    }

    public ActionListener getListener() {
        return listener;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof UniqueId)) {
            return false;
        } else {
            UniqueId uniqueId = (UniqueId) obj;
            // Two instances with the same id are equal even if their listeners differ.
            return (uniqueId.id == id);
        }
    }

    @Override
    public int hashCode() {
        return id;
    }
}
