package com.mitebex.playerpro.model;

/**
 * Answer of the new-code request: status 1 with the new code, anything else a refusal.
 */
public class NewCodeEntry {
    /**
     * Read new_code only when status is 1.
     */
    public int status;
    public String new_code;
}
