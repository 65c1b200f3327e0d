/*
 * Runs ChannelList through add-and-sort, then flag-all, re-add and sort, asserting the id order
 * and a kept name after each step.
 */
package com.galrebex.mediaserver.models;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {
    /**
     * Lists the ids in channel order so that a whole ordering is checked with one assertEquals.
     */
    private static List<String> ids(ChannelList list) {
        List<String> ids = new ArrayList<>();
        for (NewChannel c : list.getChannels())
            ids.add(c.getChannelId());
        return ids;
    }

    @Test
    public void sortsByNumberAndDropsChannelsNotSeenAgain() {
        ChannelList list = new ChannelList();
        list.addChannel(new NewChannel("10", "Ten"));
        list.addChannel(new NewChannel("2", "Two"));
        list.addChannel(new NewChannel("7", "Seven"));
        list.removeFlaggedAndSort();
        // The expected order is numeric: a text sort would put "10" first.
        assertEquals(List.of("2", "7", "10"), ids(list));

        list.flagAll();
        list.addChannel(new NewChannel("10", "Ten again"));
        list.addChannel(new NewChannel("3", "Three"));
        list.removeFlaggedAndSort();
        assertEquals(List.of("3", "10"), ids(list));
        // The re-added id 10 is expected to keep its first name, "Ten", not "Ten again".
        assertEquals("Ten", list.getChannels().get(1).getName());
    }
}
