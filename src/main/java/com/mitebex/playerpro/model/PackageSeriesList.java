package com.mitebex.playerpro.model;

import java.util.List;

/**
 * Holds a list of PackageSeries entries (bouquets).
 */
public class PackageSeriesList {
    /**
     * Null until assigned; code reading it should not assume an empty list.
     */
    public List<PackageSeries> bouquets;
}
