/*
 * Holds one channel's id, name and program list, plus the flag ChannelList uses to mark channels
 * missing from the current update. Programs enter through addProgram, which drops duplicate start
 * times and programs that have ended or start too far ahead. removeEnded prunes the list later,
 * and getProgramAt looks up what is running. The object travels as a Parcelable, writing id, name
 * and programs in a fixed order that the private constructor reads back.
 */
package com.galrebex.mediaserver.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class NewChannel implements Parcelable {
    private final String channelId;
    private String name;
    private List<NewChannelProgram> programs = new ArrayList<>();
    private boolean flagged = false;

    public NewChannel(String id, String name) {
        this.channelId = id;
        this.name = name;
    }

    private NewChannel(Parcel in) {
        channelId = in.readString();
        name = in.readString();
        in.readTypedList(programs, NewChannelProgram.CREATOR);
    }

    private boolean isUnsuitable(NewChannelProgram p) {
        Date now = new Date();
        // whole hours until the program starts
        return p.getEndTime().before(now) || (p.getStartTime().getTime() - now.getTime()) / DateUtils.HOUR_IN_MILLIS > 12.0;
    }
    public NewChannelProgram getProgramAt(Date d) {
        for(NewChannelProgram p : programs) {
            // Both bounds are exclusive, so a time exactly at a start or end does not match that
            // program; the first match in list order wins, and null means nothing is on.
            if(d.after(p.getStartTime()) && d.before(p.getEndTime())) {
                return p;
            }
        }
        return null;
    }
    public void removeEnded() {
        final Date now = new Date();

        Iterator<NewChannelProgram> it = programs.iterator();
        while(it.hasNext()) {
            NewChannelProgram p = it.next();
            if(p.getEndTime().before(now)) {
                it.remove();
            }
        }
    }
    public void addProgram(NewChannelProgram p) {
        // contains uses NewChannelProgram.equals, which compares start times only, so a second
        // program with the same start is ignored whatever its title.
        if(!programs.contains(p) && !isUnsuitable(p)) {
            programs.add(p);
        }
    }
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getChannelId() {
        return channelId;
    }
    public String getName() {
        return name;
    }
    public List<NewChannelProgram> getPrograms() {
        return programs;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(channelId);
        out.writeString(name);
        // The flag is not written, so a channel read back from a parcel is unflagged.
        out.writeTypedList(programs);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public NewChannel createFromParcel(Parcel source) {
            return new NewChannel(source);
        }

        @Override
        public NewChannel[] newArray(int size) {
            return new NewChannel[size];
        }
    };

    public static class ChannelUpdatedEvent {
        private NewChannel channel;
        public ChannelUpdatedEvent(NewChannel channel) {
            this.channel = channel;
        }
        public NewChannel getChannel() {
            return channel;
        }
    }
}
