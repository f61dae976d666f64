/*
 * Applies seek bar moves to the music volume or the window brightness, depending on the mode. Each
 * listener serves one seek bar. onProgressChanged does all the work, while the start and stop
 * tracking callbacks only read the mode.
 */
package app.callbacks;

import android.media.AudioManager;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.jalritra.plus.PlayerChannelActivity;

/**
 * Seek bar listener shared by the volume and brightness controls.
 *
 * mode 0 / 1 — target is an AudioManager; sets the music stream volume
 * other      — target is a PlayerChannelActivity; sets the window brightness
 *
 * Only changes made by the user are applied.
 */
public final class VolumeBrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final Object target;

    public VolumeBrightnessSeekListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    private final void onVolumeStartTracking(SeekBar seekBar) { }
    private final void onVolumeStopTracking(SeekBar seekBar) { }
    private final void onMediaVolumeStartTracking(SeekBar seekBar) { }
    private final void onMediaVolumeStopTracking(SeekBar seekBar) { }
    private final void onBrightnessStartTracking(SeekBar seekBar) { }
    private final void onBrightnessStopTracking(SeekBar seekBar) { }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.mode) {
            case 0:
                // Stream 3 is STREAM_MUSIC, and flags 0 means no system volume panel is shown.
                // Progress is used directly as the volume index, so the bar's maximum should match
                // that stream's maximum.
                if (fromUser) ((AudioManager) this.target).setStreamVolume(3, progress, 0);
                break;
            case 1:
                if (fromUser) ((AudioManager) this.target).setStreamVolume(3, progress, 0);
                break;
            default:
                // This cast runs before the fromUser check, so a wrong target fails even on
                // programmatic changes.
                PlayerChannelActivity activity = (PlayerChannelActivity) this.target;
                if (fromUser) {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    // Maps a 0 to 255 bar onto the 0.0 to 1.0 brightness range; for example,
                    // progress 128 gives about 0.502. Only this window's brightness changes.
                    lp.screenBrightness = progress / 255.0f;
                    activity.getWindow().setAttributes(lp);
                }
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        int i = this.mode;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int i = this.mode;
    }
}
