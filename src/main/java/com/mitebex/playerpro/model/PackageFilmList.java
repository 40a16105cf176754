package com.mitebex.playerpro.model;

import java.util.List;

/**
 * Holds a list of PackageFilm entries (bouquets).
 */
public class PackageFilmList {
    /**
     * Null until assigned; a missing list is not replaced by an empty one.
     */
    public List<PackageFilm> bouquets;
}
