/*
 * A single object whose constructor-fixed kind chooses which branch runs in each interface method
 * it implements, so one class stands in for many small callbacks. createExtractors maps kinds 6 to
 * 10 to specific stream extractors, apply turns a ValueHolder or PlayerState into a request list,
 * invoke reacts to session, track and sink events, and dispatchTo forwards a transition callback.
 * Callers must pass objects of the type the chosen branch casts to; a mismatch throws
 * ClassCastException. onFailure and handleEvent ignore their inputs.
 */
package app.player;

import android.os.Handler;
import android.os.SystemClock;

import app.callback.ViewCallback;
import app.http.ErrorHandler;
import app.http.StreamExtractor;

import audio.AudioRenderer;
import audio.DownloadState;
import audio.EventNotifier;
import audio.MasterCodeEntry;
import audio.NotifyTask;
import audio.SinkConfiguration;
import audio.SinkEvent;
import audio.TrackHolder;
import audio.TrackSession;

import callbacks.SinkListener;

import collection.ListTransforms;
import collection.ReadOnlyIterator;
import collection.RequestList;
import collection.Requests;

import common.ChannelAdapter;
import common.ListenerEvent;
import common.MediaUtil;

import completion.TaskCompletion;

import container.ContainerExtractor;

import endicon.JournalMode;

import errors.ErrorListener;

import extractor.AudioExtractor;
import extractor.FrameExtractor;
import extractor.HeaderExtractor;
import extractor.ProgramExtractor;
import extractor.TransportExtractor;

import functional.Transformer;

import render.BaseRenderer;
import render.ConfirmDeleteListener;

import request.PendingRequest;

import shape.ParserFactory;

import source.SortKeyComparator;

import state.PlayerState;

import subtitle.ParserFactories;

import transition.ChangeListener;
import transition.ListenerAdapter;
import transition.StoreHelperP;

import values.ValueHolder;

/**
 * No method rejects a kind: a kind its branches don't name falls to that method's default, e.g.
 * new MultiDispatcher(25).createExtractors() yields a ContainerExtractor and new
 * MultiDispatcher(0).dispatchTo(...) calls onResume.
 */
public final class MultiDispatcher implements ListenerEvent, ErrorHandler, Transformer, TaskCompletion, JournalMode, ErrorListener, StoreHelperP {

    /**
     * Read on every call and final, so a given instance always takes the same branch of each
     * method.
     */
    public final int kind;

    /**
     * The exception is dropped; nothing is logged or rethrown.
     */
    @Override
    public void onFailure(Exception exc) {
    }

    /**
     * Returns false for every combination of arguments.
     */
    @Override
    public boolean handleEvent(int value1, int value2, int value3, int value4, int value5) {
        return false;
    }

    /**
     * Each call builds new extractor instances, so arrays from separate calls share no extractor
     * state; kinds 6, 7, 8, 9 and 10 each pick one extractor and every other kind gets a
     * ContainerExtractor.
     */
    @Override // app.http.ErrorHandler
    public StreamExtractor[] createExtractors() {
        int i = this.kind;
        if (i != 6) {
            if (i != 7) {
                if (i != 8) {
                    if (i == 9) {
                        return new StreamExtractor[]{new ProgramExtractor()};
                    }
                    if (i != 10) {
                        return new StreamExtractor[]{new ContainerExtractor()};
                    }
                    // Kind 10 is the only branch that needs collaborators: a ChannelAdapter
                    // constructed with 0, a ViewCallback over the empty request list, and the
                    // default parser factory are handed to the TransportExtractor.
                    ChannelAdapter u = new ChannelAdapter(0L);
                    ReadOnlyIterator emptyIterator = Requests.EMPTY_ITERATOR;
                    ViewCallback payloadFactory = new ViewCallback(0, RequestList.EMPTY, 4);
                    ParserFactory parserFactory = ParserFactories.DEFAULT;
                    return new StreamExtractor[]{new TransportExtractor(1, 1, parserFactory, u, payloadFactory)};
                }
                return new StreamExtractor[]{new HeaderExtractor(0)};
            }
            return new StreamExtractor[]{new FrameExtractor()};
        }
        return new StreamExtractor[]{new AudioExtractor()};
    }

    /**
     * Kind 17 passes a ValueHolder's value to Requests.of; every other kind requires a
     * PlayerState.
     */
    @Override // functional.Transformer
    public Object apply(Object obj) {
        switch (this.kind) {
            case 17:
                return Requests.of(((ValueHolder) obj).value);
            default:
                PlayerState playerState = (PlayerState) obj;
                // verifyThread runs before snapshot.entries is read; the entries are then
                // transformed with SortKeyComparator(3) and passed to Requests.copyOf.
                playerState.verifyThread();
                return Requests.copyOf(ListTransforms.transform(playerState.snapshot.entries, new SortKeyComparator(3)));
        }
    }

    @Override // common.ListenerEvent
    public void invoke(Object obj) {
        ConfirmDeleteListener adVar;
        switch (this.kind) {
            // Kinds 0 to 5 only cast and call getClass, so their sole effect is a
            // ClassCastException for a non-SessionTracker or a NullPointerException for null.
            case 0:
                ((SessionTracker) obj).getClass();
                return;
            case 1:
                ((SessionTracker) obj).getClass();
                return;
            case 2:
                ((SessionTracker) obj).getClass();
                return;
            case 3:
                ((SessionTracker) obj).getClass();
                return;
            case 4:
                ((SessionTracker) obj).getClass();
                return;
            case 5:
                ((SessionTracker) obj).getClass();
                return;
            // Kind 11 reports only for the sink's active track and only when a listener is
            // attached; events for any other session are ignored.
            case 11: {
                TrackSession trackSession = (TrackSession) obj;
                DownloadState sink = trackSession.sink;
                if (trackSession.equals(sink.activeTrack) && sink.listener != null) {
                    SinkConfiguration configuration = sink.configuration;
                    int frameSize = configuration.frameSize;
                    long durationUs;
                    // With frameSize 4 and bufferSize 4096, frames is 1024; integer division drops
                    // any partial frame. When frameSize is -1 the fixed constant below is used as
                    // the duration.
                    if (frameSize != -1) {
                        long frames = configuration.format.bufferSize / frameSize;
                        TrackHolder trackHolder = sink.trackHolder;
                        trackHolder.getClass();
                        durationUs = MediaUtil.framesToDurationUs(trackHolder.audioTrack.getSampleRate(), frames);
                    } else {
                        durationUs = -9223372036854775807L;
                    }
                    // elapsedRealtime is monotonic, so the elapsed time is unaffected by
                    // wall-clock changes.
                    long elapsedSinceStart = SystemClock.elapsedRealtime() - sink.startTimeMs;
                    SinkListener listener = sink.listener;
                    int bufferSize = sink.configuration.format.bufferSize;
                    long durationMs = MediaUtil.usToMs(durationUs);
                    EventNotifier notifier = ((AudioRenderer) listener.renderer).eventNotifier;
                    Handler handler = notifier.handler;
                    // Posting moves delivery onto the handler's thread; with no handler the
                    // notification is dropped.
                    if (handler != null) {
                        handler.post(new NotifyTask(notifier, bufferSize, durationMs, elapsedSinceStart));
                    }
                }
                return;
            }
            // Kind 12 decrements the shared static pendingReleaseCount on every call, before the
            // listener check, so the count drops even when no listener is attached.
            case 12: {
                TrackSession trackSession = (TrackSession) obj;
                trackSession.getClass();
                DownloadState.pendingReleaseCount.getAndDecrement();
                SinkListener listener = trackSession.sink.listener;
                if (listener != null) {
                    int configId = trackSession.config.id;
                    SinkEvent event = new SinkEvent();
                    EventNotifier notifier = ((AudioRenderer) listener.renderer).eventNotifier;
                    Handler handler = notifier.handler;
                    if (handler != null) {
                        handler.post(new NotifyTask(notifier, event, 3));
                    }
                }
                return;
            }
            // All four conditions must hold; short-circuiting means the renderer cast is reached
            // only once a listener exists and listenerEnabled is true.
            case 13: {
                TrackSession trackSession = (TrackSession) obj;
                DownloadState sink = trackSession.sink;
                if (trackSession.equals(sink.activeTrack) && sink.listener != null && sink.listenerEnabled && (adVar = ((AudioRenderer) sink.listener.renderer).wakeupListener) != null) {
                    adVar.trigger();
                    return;
                }
                return;
            }
            // Only the active track can mark the sink released; calls for any other session leave
            // it unchanged.
            case 14: {
                TrackSession trackSession = (TrackSession) obj;
                DownloadState sink = trackSession.sink;
                if (trackSession.equals(sink.activeTrack)) {
                    sink.released = true;
                    return;
                }
                return;
            }
            // The remaining kinds expect a MasterCodeEntry. renderer.request is read under
            // renderer.lock, and that lock is released before pendingRequest.lock is taken, so the
            // two locks are never held together.
            default: {
                SinkListener listener = ((MasterCodeEntry) obj).sink.listener;
                if (listener != null) {
                    BaseRenderer renderer = (AudioRenderer) listener.renderer;
                    PendingRequest pendingRequest;
                    synchronized (renderer.lock) {
                        pendingRequest = renderer.request;
                    }
                    if (pendingRequest != null) {
                        Object lock = pendingRequest.lock;
                        synchronized (lock) {
                            pendingRequest.target.getClass();
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Any int is accepted; its meaning depends on which interface method is called.
     */
    public MultiDispatcher(int kind) {
        this.kind = kind;
    }

    /**
     * Kinds 25 to 27 pass listenerAdapter on to the listener; kind 28 and every other kind call
     * onPause or onResume without it.
     */
    @Override // transition.StoreHelperP
    public void dispatchTo(ChangeListener changeListener, ListenerAdapter listenerAdapter) {
        switch (this.kind) {
            case 25:
                changeListener.onStart(listenerAdapter);
                return;
            case 26:
                changeListener.onEnd(listenerAdapter);
                return;
            case 27:
                changeListener.onCancel(listenerAdapter);
                return;
            case 28:
                changeListener.onPause();
                return;
            default:
                changeListener.onResume();
                return;
        }
    }
}
