/*
 * Converts Package objects to and from VodChannel, PackageSeries and PackageFilm by copying fields
 * by position into new objects, either one at a time or over whole lists. changeToVodChannel and
 * vodChannelToPackage work as a pair. The first stores a package's parentId as text in
 * VodChannel.actors and its type in date, and the second reads them back from there.
 */
package com.mitebex.playerpro.model;

import java.util.ArrayList;
import java.util.List;

public class PackageUtil {

    public static List<VodChannel> changeToVodChannel(List<Package> packages) {
        List<VodChannel> vodChannels = new ArrayList<>();
        // A null or empty list gives an empty result, never null. ch and desc stay null in each
        // VodChannel built here.
        if (packages != null && packages.size() > 0) {
            for (Package aPackage : packages) {
                VodChannel vodChannel = new VodChannel(null, aPackage.name, null, String.valueOf(aPackage.parentId), aPackage.type, aPackage.logo, aPackage.isFavorite, aPackage.isLock, aPackage.getId());
                vodChannels.add(vodChannel);
            }
        }
        return vodChannels;
    }

    public static Package vodChannelToPackage(VodChannel channel) {
        // actors must hold a decimal number, as changeToVodChannel writes it, or Long.valueOf
        // throws NumberFormatException. date fills the position that seriesToPackage fills with
        // type.
        return new Package(channel.packId, channel.name, channel.logo, channel.date, channel.isFavorite, channel.isLock, Long.valueOf(channel.actors));
    }


    public static PackageSeries packageToSeries(Package apackage){
        return new PackageSeries(apackage.id, apackage.name, apackage.logo, apackage.type, apackage.isFavorite, apackage.isLock, apackage.parentId);
    }

    public static Package seriesToPackage(PackageSeries series){
        return new Package(series.id, series.name, series.logo, series.type, series.isFavorite, series.isLock, series.parentId);
    }

    public static List<Package> seriesListToPackages(List<PackageSeries> list){
        List<Package> packages = new ArrayList<>();
        // A null list throws NullPointerException here, and an empty one gives an empty list.
        // filmListToPackages behaves the same way.
        for(PackageSeries series : list){
            packages.add(new Package(series.id, series.name, series.logo, series.type, series.isFavorite, series.isLock, series.parentId));
        }
        return packages;
    }

    public static List<Package> filmListToPackages(List<PackageFilm> list){
        List<Package> packages = new ArrayList<>();
        for (PackageFilm film : list){
            packages.add(new Package(film.id, film.name, film.logo, film.type, film.isFavorite, film.isLock, film.parentId));
        }
        return packages;
    }

    public static Package filmToPackage(PackageFilm film){
        return new Package(film.id, film.name, film.logo, film.type, film.isFavorite, film.isLock, film.parentId);
    }




}
