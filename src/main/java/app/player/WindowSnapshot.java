/*
 * Holds two playback positions, each a timeline, window index, period id and position, together
 * with a realtime stamp and a buffered duration, all in final fields set by the one constructor.
 * equals and hashCode both cover the same ten fields, so two snapshots are equal only when every
 * field matches, and equal snapshots always share a hash.
 */
package app.player;

import androidx.media3.common.Timeline;

import java.util.Objects;

import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

public final class WindowSnapshot {

    public final long realtime;

    public final Timeline timeline;

    public final int windowIndex;

    /**
     * May be null; object fields are compared with Objects.equals, and SampleWriter.invoke skips
     * its tally when this is null.
     */
    public final MediaPeriodId data;

    public final long position;

    public final Timeline currentTimeline;

    public final int currentWindowIndex;

    public final MediaPeriodId currentData;

    public final long currentPosition;

    public final long bufferedDuration;

    public WindowSnapshot(long realtime, Timeline timeline, int windowIndex, MediaPeriodId data, long position, Timeline currentTimeline, int currentWindowIndex, MediaPeriodId currentData, long currentPosition, long bufferedDuration) {
        this.realtime = realtime;
        this.timeline = timeline;
        this.windowIndex = windowIndex;
        this.data = data;
        this.position = position;
        this.currentTimeline = currentTimeline;
        this.currentWindowIndex = currentWindowIndex;
        this.currentData = currentData;
        this.currentPosition = currentPosition;
        this.bufferedDuration = bufferedDuration;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes rather than using instanceof, so the class being final keeps
        // equality symmetric.
        if (obj == null || WindowSnapshot.class != obj.getClass()) {
            return false;
        }
        WindowSnapshot other = (WindowSnapshot) obj;
        // The six primitive fields are compared first, so a cheap mismatch returns false before
        // any Timeline or MediaPeriodId equals is called.
        return this.realtime == other.realtime && this.windowIndex == other.windowIndex && this.position == other.position && this.currentWindowIndex == other.currentWindowIndex && this.currentPosition == other.currentPosition && this.bufferedDuration == other.bufferedDuration && Objects.equals(this.timeline, other.timeline) && Objects.equals(this.data, other.data) && Objects.equals(this.currentTimeline, other.currentTimeline) && Objects.equals(this.currentData, other.currentData);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Objects.hash boxes each field and hashes them in order, and null fields are accepted,
        // matching the null handling of equals.
        return Objects.hash(Long.valueOf(this.realtime), this.timeline, Integer.valueOf(this.windowIndex), this.data, Long.valueOf(this.position), this.currentTimeline, Integer.valueOf(this.currentWindowIndex), this.currentData, Long.valueOf(this.currentPosition), Long.valueOf(this.bufferedDuration));
    }
}
