/*
 * Keeps a mutable list of NewChannel objects and reconciles it against each fresh batch of
 * received channels. A caller runs flagAll, then addChannel for every received channel, then
 * removeFlaggedAndSort, so only channels seen in this round survive, ordered by numeric id.
 * getChannels hands out the list itself, so callers share its state.
 */
package com.galrebex.mediaserver.models;

import com.galrebex.mediaserver.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the channel list during an update: all channels are flagged first,
 * channels that are received again get unflagged, and the channels still
 * flagged afterwards are removed.
 */
public class ChannelList {
    public static class ListMarker {};
    public static class EntryMarker {};
    public static class ChannelListLoadedEvent {};
    public static class ChannelListChangedEvent {};

    private List<NewChannel> channels = null;

    /**
     * Orders by the integer value of each id, so every id must parse as an int or sorting throws
     * NumberFormatException; "2" sorts before "10".
     */
    private static final Comparator<NewChannel> channelNumberComparator = new Comparator<NewChannel>() {
        @Override
        public int compare(NewChannel lhs, NewChannel rhs) {
            return Integer.parseInt(lhs.getChannelId()) - Integer.parseInt(rhs.getChannelId());
        }
    };
    public ChannelList() {
        channels = new ArrayList<>();
    }
    private void sortByNumber() {
        Collections.sort(channels, channelNumberComparator);
    }
    public void flagAll() {
        for(NewChannel channel : channels)
            channel.setFlagged(true);
    }
    public void addChannel(NewChannel found) {
        for(NewChannel channel : channels) {
            // Ids match ignoring case; on a match the stored channel is kept and unflagged and
            // found is dropped, so its programs are not merged.
            if(channel.getChannelId().equalsIgnoreCase(found.getChannelId())) {
                channel.setFlagged(false);
                return;
            }
        }
        // A newly seen channel starts unflagged, so it survives the following removal.
        channels.add(found);
    }
    public void removeFlaggedAndSort() {
        for(Iterator<NewChannel> i = channels.iterator(); i.hasNext(); ) {
            if(i.next().isFlagged())
                i.remove();
        }
        Logger.debug("NewEPG", "Before");
        sortByNumber();
        Logger.debug("NewEPG", "After");
    }
    public List<NewChannel> getChannels() {
        return channels;
    }
}
