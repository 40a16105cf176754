/*
 * Mutable record of one VOD entry with nine nullable fields. VodChannelDao reads and writes it
 * through its getters and setters and stores it in the VOD_CHANNEL table. PackageUtil also builds
 * it from a Package, storing parentId as text in actors and the package type in date.
 */
package com.mitebex.playerpro.model;

public class VodChannel {

    public String ch;
    public String name;
    public String desc;
    public String actors;
    public String date;
    public String logo;
    /**
     * These are boxed so that a NULL column can be read back as null. The false default applies
     * only when the no-arg constructor is used.
     */
    public Boolean isFavorite = false;
    public Boolean isLock = false;
    /**
     * Written to PACK_ID. PackageUtil fills it from the Package id and passes it back as that id.
     */
    public Long packId;
    
    public VodChannel(String ch, String name, String desc, String actors, String date, String logo, Boolean isFavorite, Boolean isLock, Long packId) {
        this.ch = ch;
        this.name = name;
        this.desc = desc;
        this.actors = actors;
        this.date = date;
        this.logo = logo;
        this.isFavorite = isFavorite;
        this.isLock = isLock;
        this.packId = packId;
    }

    /**
     * Leaves every field null except isFavorite and isLock, which start false.
     */
    public VodChannel() {
    }

    public String getActors() {
        return this.actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getCh() {
        return this.ch;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Boolean getIsFavorite() {
        return this.isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Boolean getIsLock() {
        return this.isLock;
    }

    public void setIsLock(Boolean isLock) {
        this.isLock = isLock;
    }

    public String getLogo() {
        return this.logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getPackId() {
        return this.packId;
    }

    public void setPackId(Long packId) {
        this.packId = packId;
    }

}
