package com.mitebex.playerpro.model;

import java.util.List;

/**
 * Answer of the authentication calls: a list whose first entry carries the status ("001" active)
 * and the server's message.
 */
public class Authentification {

    /**
     * Null when the answer has no such field, since Gson leaves missing fields unset.
     */
    public List<Entry> authentification;

    public static class Entry {
        public String status;
        public String msg;
    }
}
