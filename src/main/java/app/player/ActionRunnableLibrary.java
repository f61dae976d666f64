package app.player;

import android.util.Log;

import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;

import audio.AudioRenderer;
import audio.DownloadState;
import audio.PendingWork;

import camera.CameraHelper;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.journeyapps.barcodescanner.BarcodeView;

import common.StoreHelperN;

import events.EventStore;

import executor.ExecutorHolder;

import frames.FrameCounter;
import frames.SyntheticMarker;

import jobs.Job;

import network.HttpClientProvider;

import okhttp3.Request;
import okhttp3.RequestBody$Companion$toRequestBody$3;
import okhttp3.Response;
import okhttp3.ResponseBody;

import playback.PlaybackController;

import recycler.ViewHolderHost;

import render.OpenHelperFactory;

import scanner.ScannerCommand;
import scanner.ScannerController;
import scanner.ScannerHolder;
import scanner.ScannerOwner;
import scanner.ScannerTask;

import session.CodeToggleTask;

import utils.CloseUtils;

import work.WorkState;

/**
 * Library-internal jobs of the merged Runnable ActionRunnable (media3 player and UI, barcode
 * scanner, Material carousel and side sheet, WorkManager, Room), moved here unchanged: no project
 * file starts these actions, and the served libraries do not expose what they name, so this class
 * is left out of the build.
 *
 * One Runnable type for many unrelated jobs. The action value picks the branch, and target must be
 * of the type that branch casts to. Any action outside 0 to 24 falls to the default branch.
 */
public final class ActionRunnableLibrary implements Runnable {

    public final int action;

    public final Object target;

    public ActionRunnableLibrary(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        String bodyText = null;
        switch (i) {
            case 0:
                EventDispatcher sessionFocusHost = (EventDispatcher) this.target;
                // The event is sent before the listeners are released, so they still receive it.
                sessionFocusHost.sendEvent(sessionFocusHost.createEventContext(), 1028, new NoOpConsumer(11));
                sessionFocusHost.listeners.release();
                break;
            case 2:
                StoreHelperN headerStore = (StoreHelperN) this.target;
                headerStore.sendEvent(-1, new MultiDispatcher(12));
                break;
            case 3:
                DownloadState playerLoop = (DownloadState) this.target;
                long idleTime = playerLoop.idleTimeMs;
                // Once idle time reaches 300000, in the units of idleTimeMs, a reset is requested
                // and the counter restarts at 0. The flag is raised once for each crossing.
                if (idleTime >= 300000) {
                    ((AudioRenderer) playerLoop.listener.renderer).resetRequested = true;
                    playerLoop.idleTimeMs = 0;
                    return;
                }
                return;
            case 4:
                sheet.SettleTracker touchOutside = (sheet.SettleTracker) this.target;
                // posted is cleared before either branch runs, so it is false whatever happens
                // next.
                touchOutside.posted = false;
                SideSheetBehavior sidesheetBehavior = (SideSheetBehavior) touchOutside.behavior;
                drag.RequestAdapter dragHelper = sidesheetBehavior.i_2;
                // When settling can still continue, settleTo runs with the same target state.
                // Otherwise w runs only if h equals 2.
                if (dragHelper == null || !dragHelper.continueSettling()) {
                    if (sidesheetBehavior.h == 2) {
                        sidesheetBehavior.w(touchOutside.targetState);
                        break;
                    }
                } else {
                    touchOutside.settleTo(touchOutside.targetState);
                    return;
                }
                break;
            case 5:
                DefaultTimeBar playerControlView = (DefaultTimeBar) this.target;
                playerControlView.d(false);
                return;
            case 6:
                PlaybackController controller = (PlaybackController) this.target;
                controller.update();
                return;
            case 7:
                PlayerView playerView = (PlayerView) this.target;
                playerView.invalidate();
                return;
            case 8:
                endicon.ClearIconDelegate iconDelegate = (endicon.ClearIconDelegate) this.target;
                iconDelegate.animate(true);
                return;
            case 9:
                endicon.DropdownIconDelegate dropdownDelegate = (endicon.DropdownIconDelegate) this.target;
                // The popup state is read once, so the delegate and its field get the same value.
                boolean isPopupShowing = dropdownDelegate.textView.isPopupShowing();
                dropdownDelegate.setPopupShowing(isPopupShowing);
                dropdownDelegate.popupShowing = isPopupShowing;
                break;
            case 10:
                ((TextInputLayout) this.target).d.requestLayout();
                return;
            case 11:
                ((ViewHolderHost) this.target).refresh();
                return;
            case 12:
                session.SessionController sessionController = (session.SessionController) this.target;
                sessionController.update();
                return;
            case 13:
                session.SelectionState selectionState = (session.SelectionState) this.target;
                selectionState.selectedIndex = -1;
                return;
            case 14:
                ((CodeToggleTask) this.target).toggle();
                return;
            case 15:
                tasks.CountdownTask countdown = (tasks.CountdownTask) this.target;
                // The countdown only changes under the lock, and a finished countdown is left
                // alone. Reaching exactly 0 completes it. Going below 0 stores an
                // IllegalStateException instead. The nested synchronized block uses the same lock,
                // which Java allows because monitors are reentrant.
                synchronized (countdown.lock) {
                    if (!countdown.finished) {
                        long remaining = countdown.remaining - 1;
                        countdown.remaining = remaining;
                        if (remaining <= 0) {
                            if (remaining < 0) {
                                RuntimeException illegalStateException = new IllegalStateException();
                                synchronized (countdown.lock) {
                                    countdown.error = illegalStateException;
                                }
                                return;
                            }
                            countdown.complete();
                            return;
                        }
                    }
                    return;
                }
            case 16:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) this.target;
                carouselLayoutManager.C0();
                return;
            case 17:
                androidx.emoji2.text.t_2 emojiTask = (androidx.emoji2.text.t_2) this.target;
                ((EventStore) (ExecutorHolder) emojiTask.e).post(new OpenHelperFactory(emojiTask, 16));
                return;
            case 18:
                scanner.ScanSession scanSession = (scanner.ScanSession) this.target;
                PendingWork pendingWork = scanSession.work;
                // work is cancelled only if it exists and is neither completed nor cancelled.
                // pending is cleared in every case.
                if (pendingWork != null) {
                    WorkState workState = (WorkState) pendingWork.state;
                    if (!workState.completed && !workState.cancelled) {
                        pendingWork.cancel();
                    }
                }
                scanSession.pending = null;
                return;
            case 19:
                ScannerTask scannerTask = (ScannerTask) this.target;
                scannerTask.execute();
                break;
            case 20:
                ScannerController scannerController = ((ScannerOwner) this.target).controller;
                scannerController.executor.execute(new ScannerCommand(scannerController, 0));
                return;
            case 21:
                Job job = (Job) this.target;
                // This is the only branch where a null target is accepted.
                if (job != null) {
                    job.cancel(null);
                    break;
                }
                break;
            case 22:
                ((frames.FrameTicker) this.target).scheduler.cancel();
                return;
            case 23:
                FrameCounter frameCounter = (FrameCounter) this.target;
                frameCounter.pendingCount--;
                return;
            case 24:
                SyntheticMarker vsyncCallback = (SyntheticMarker) this.target;
                // The marker registers itself again, so each callback schedules the next.
                vsyncCallback.choreographer.postVsyncCallback(vsyncCallback);
                return;
            default:
                CameraHelper.reset((BarcodeView) ((ScannerHolder) this.target).view);
                return;
        }
    }
}
