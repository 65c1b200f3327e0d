/*
 * Describes one broadcast: start time, duration in seconds, title, description and tags. The end
 * time is derived from start plus duration rather than stored. Identity is the start time alone,
 * through equals and hashCode, which is how NewChannel spots duplicates. Parcelling writes the
 * fields in a fixed order that the private constructor must read back in the same order.
 */
package com.galrebex.mediaserver.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class NewChannelProgram implements Parcelable {
    private Date startTime = null;
    private int durationSeconds = 0;
    private String title = "";
    private String description = "";
    private HashSet<String> tags = new HashSet<>();

    public NewChannelProgram() {
    }

    private NewChannelProgram(Parcel in) {
        startTime = new Date(in.readLong());
        title = in.readString();
        description = in.readString();
        durationSeconds = in.readInt();
        // Tags travel as a serialized HashSet, so the cast restores the set type that
        // writeToParcel wrote.
        tags = (HashSet<String>)in.readSerializable();
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
    public void setTags(HashSet<String> tags) {
        this.tags = tags;
    }
    public boolean isValid() {
        // getEndTime, equals, hashCode and writeToParcel all dereference startTime, so they throw
        // NullPointerException on a program with no start time.
        return startTime != null && durationSeconds > 0;
    }
    public Date getStartTime() {
        return startTime;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public Date getEndTime() {
        // Example: a start of 20:00 with 5400 seconds adds 5,400,000 ms and gives an end of 21:30.
        return new Date(startTime.getTime() + getDurationMillis());
    }
    public int getDurationMillis() {
        return durationSeconds * 1000;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof NewChannelProgram) {
            Date d = ((NewChannelProgram) o).getStartTime();
            return startTime.equals(d);
        }
        return false;
    }
    @Override
    public int hashCode() {
        return startTime.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(startTime.getTime());
        out.writeString(title);
        out.writeString(description);
        out.writeInt(durationSeconds);
        out.writeSerializable(tags);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public NewChannelProgram createFromParcel(Parcel source) {
            return new NewChannelProgram(source);
        }

        @Override
        public NewChannelProgram[] newArray(int size) {
            return new NewChannelProgram[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
    public Set<String> getTags() {
        return tags;
    }
}
