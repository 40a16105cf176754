package com.mitebex.playerpro.model;

/**
 * Each field maps to a PACKAGE_FILM column, with id as the primary key.
 */
public class PackageFilm {

    /**
     * Null until inserted; PackageFilmDao writes the new row id back here.
     */
    public Long id;
    public String name;
    public String logo;
    /** "1" holds channels or films, "2" holds further packages. */
    public String type;
    /**
     * These defaults apply only to the no-argument constructor; the full constructor may store
     * null.
     */
    public Boolean isFavorite = false;
    public Boolean isLock = false;
    public Long parentId;

    public PackageFilm(Long id, String name, String logo, String type, Boolean isFavorite, Boolean isLock, Long parentId) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.type = type;
        this.isFavorite = isFavorite;
        this.isLock = isLock;
        this.parentId = parentId;
    }

    public PackageFilm() {
    }

    public Long getId() {
        return this.id;
    }
}
