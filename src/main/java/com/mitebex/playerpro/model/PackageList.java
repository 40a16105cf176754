package com.mitebex.playerpro.model;

import java.util.List;

/**
 * Holds a list of Package entries (bouquets).
 */
public class PackageList {
    /**
     * Null until assigned; a missing list is not replaced by an empty one.
     */
    public List<Package> bouquets;
}
