/*
 * Writes or tallies timed data depending on which constructor built it: target holds a
 * CueSampleExtractor for accept or a WindowSnapshot for invoke. accept encodes a sample's cues and
 * writes the bytes and their metadata to the extractor's output at a resolved time. invoke adds
 * timeUs and flags to a SessionTracker's per-session totals. Calling the method that doesn't match
 * the constructor throws ClassCastException.
 */
package app.player;

import app.rpc.DataSerializer;

import common.ListenerEvent;
import common.RecoverPasswordAction;

import encoding.SampleEncoder;

import java.util.HashMap;
import java.util.Objects;

import source.ResponseData;

import subtitle.CueSampleExtractor;
import subtitle.TimedSample;

public final class SampleWriter implements ListenerEvent, RecoverPasswordAction {

    public final Object target;

    public final int flags;

    public final long timeUs;

    @Override // common.RecoverPasswordAction
    public void accept(Object obj) {
        CueSampleExtractor extractor = (CueSampleExtractor) this.target;
        TimedSample sample = (TimedSample) obj;
        Objects.requireNonNull(extractor.config);
        byte[] encoded = SampleEncoder.encode(sample.cues, sample.durationUs);
        extractor.scratch.reset(encoded.length, encoded);
        extractor.output.sampleData(encoded.length, extractor.scratch);
        long sampleTimeUs = sample.startTimeUs;
        // A sample with no start time requires an unset offset (Long.MAX_VALUE) and takes timeUs
        // as is. Otherwise, with start 1000, an offset of 500 gives 1500, and an unset offset
        // gives 1000 plus timeUs.
        if (sampleTimeUs == -9223372036854775807L) {
            DataSerializer.checkState(extractor.config.timeOffsetUs == Long.MAX_VALUE);
            sampleTimeUs = this.timeUs;
        } else {
            long offsetUs = extractor.config.timeOffsetUs;
            if (offsetUs == Long.MAX_VALUE) {
                sampleTimeUs += this.timeUs;
            } else {
                sampleTimeUs += offsetUs;
            }
        }
        // OR-ing with 1 sets the lowest flag bit on every sample, whatever flags held.
        extractor.output.sampleMetadata(sampleTimeUs, this.flags | 1, encoded.length, 0, null);
    }

    @Override // common.ListenerEvent
    public void invoke(Object obj) {
        WindowSnapshot snapshot = (WindowSnapshot) this.target;
        SessionTracker tracker = (SessionTracker) obj;
        HashMap hashMap = tracker.countTotals;
        HashMap hashMap2 = tracker.timeTotals;
        ResponseData data = snapshot.data;
        if (data != null) {
            String sessionId = tracker.sessionManager.sessionIdFor(snapshot.timeline, data);
            // A session with no entry counts as 0, so the first call stores timeUs itself; with
            // 200 stored and timeUs 50, 250 is stored.
            long longValue = (((Long) hashMap2.get(sessionId)) == null ? 0 : ((Long) hashMap2.get(sessionId)).longValue()) + this.timeUs;
            long longValue2 = (((Long) hashMap.get(sessionId)) == null ? 0 : ((Long) hashMap.get(sessionId)).longValue()) + this.flags;
            hashMap2.put(sessionId, Long.valueOf(longValue));
            hashMap.put(sessionId, Long.valueOf(longValue2));
        }
    }

    public SampleWriter(WindowSnapshot snapshot, int flags, long timeUs, long unused) {
        this.target = snapshot;
        this.flags = flags;
        this.timeUs = timeUs;
    }

    /**
     * This constructor takes timeUs before flags, the reverse of the WindowSnapshot constructor.
     */
    public SampleWriter(CueSampleExtractor extractor, long timeUs, int flags) {
        this.target = extractor;
        this.timeUs = timeUs;
        this.flags = flags;
    }
}
