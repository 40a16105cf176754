/*
 * Wraps one row of a Channel, a Package or a VodChannel so that a single list can hold all three
 * kinds. Title, favorite and lock are read from whichever row is set. Each constructor sets one
 * field, and every accessor checks channel, then vodChannel, then falls back to pack. A container
 * therefore needs one non-null row, or the fallback reads a null pack. The flag setters change the
 * wrapped row and then call store to write it back.
 */
package com.mitebex.playerpro.model;

import com.mitebex.playerpro.util.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a mixed list: a Channel, a Package or a VodChannel. The flag setters change the
 * wrapped row and store it.
 */
public class ChannelContainer {

    private Channel channel;
    private Package pack;
    private VodChannel vodChannel;

    public ChannelContainer(Channel channel) {
        this.channel = channel;
    }

    public ChannelContainer(Package pack) {
        this.pack = pack;
    }

    public ChannelContainer(VodChannel vodChannel) {
        this.vodChannel = vodChannel;
    }

    /**
     * Each input row becomes its own container, in the same order.
     */
    public static List<ChannelContainer> convertChannel(List<Channel> channels) {
        List<ChannelContainer> res = new ArrayList<>();
        for (Channel channel : channels) {
            res.add(new ChannelContainer(channel));
        }
        return res;
    }

    public static List<ChannelContainer> convertPackage(List<Package> packages) {
        List<ChannelContainer> res = new ArrayList<>();
        for (Package pack : packages) {
            res.add(new ChannelContainer(pack));
        }
        return res;
    }

    public static List<ChannelContainer> convertVodChannel(List<VodChannel> vodChannels) {
        List<ChannelContainer> res = new ArrayList<>();
        for (VodChannel vodChannel : vodChannels) {
            res.add(new ChannelContainer(vodChannel));
        }
        return res;
    }

    public Channel getChannel() {
        return channel;
    }

    public Package getPack() {
        return pack;
    }

    public VodChannel getVodChannel() {
        return vodChannel;
    }

    public String getTitle() {
        if (channel != null) {
            return channel.name;
        } else if (vodChannel != null) {
            return vodChannel.name;
        }
        return pack.name;
    }

    public boolean isFavorite() {
        // A null flag counts as false, the same as an explicit false.
        Boolean favorite = channel != null ? channel.isFavorite : vodChannel != null ? vodChannel.isFavorite : pack.isFavorite;
        return Boolean.TRUE.equals(favorite);
    }

    public boolean isLock() {
        Boolean lock = channel != null ? channel.isLock : vodChannel != null ? vodChannel.isLock : pack.isLock;
        return Boolean.TRUE.equals(lock);
    }

    /**
     * The new value goes into the row before store writes it.
     */
    public void setIsFavorite(boolean favorite) {
        if (channel != null) {
            channel.isFavorite = favorite;
        } else if (vodChannel != null) {
            vodChannel.isFavorite = favorite;
        } else {
            pack.isFavorite = favorite;
        }
        store();
    }

    public void setIsLock(boolean lock) {
        if (channel != null) {
            channel.isLock = lock;
        } else if (vodChannel != null) {
            vodChannel.isLock = lock;
        } else {
            pack.isLock = lock;
        }
        store();
    }

    /**
     * A package is stored in the table that holds its id: live packages, then series, then films.
     */
    private void store() {
        // A package goes to the first table whose lookup finds its id: live, then series, then
        // films. A package found in none of them is not written.
        DaoSession session = DatabaseManager.getDaoSession();
        if (channel != null) {
            DatabaseManager.updateChannel(channel);
        } else if (vodChannel != null) {
            DatabaseManager.updateVodChannel(vodChannel);
        } else if (session.getPackageDao().load(pack.id) != null) {
            session.getPackageDao().update(pack);
        } else if (session.getPackageSeriesDao().load(pack.id) != null) {
            // Series rows are written from a copy converted by PackageUtil; film rows are built
            // field by field from the package.
            DatabaseManager.updatePackageSeries(PackageUtil.packageToSeries(pack));
        } else if (session.getPackageFilmDao().load(pack.id) != null) {
            session.getPackageFilmDao().update(new PackageFilm(pack.id, pack.name, pack.logo, pack.type, pack.isFavorite, pack.isLock, pack.parentId));
        }
    }
}
