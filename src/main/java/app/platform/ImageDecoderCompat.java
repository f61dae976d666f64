package app.platform;

import android.app.job.JobInfo;
import android.graphics.ImageDecoder;
import android.media.AudioManager;
import android.net.NetworkRequest;
import android.view.WindowManager;

/**
 * Despite the name, this also holds audio, job and window helpers.
 */
public abstract class ImageDecoderCompat {

    public static void setAllocatorSoftware(ImageDecoder decoder) {
        // Software allocation keeps pixels in normal memory, so they can be read.
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    public static void setMemorySizePolicyLowRam(ImageDecoder decoder) {
        decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
    }

    public static int getMinVolume(AudioManager audioManager) {
        // Reports the minimum for the music stream only.
        return audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setImportantWhileForeground(JobInfo.Builder intoBuilder) {
        intoBuilder.setImportantWhileForeground(true);
    }

    public static void setRequiredNetwork(JobInfo.Builder intoBuilder, NetworkRequest network) {
        intoBuilder.setRequiredNetwork(network);
    }

    public static void setAllocatorHardware(ImageDecoder decoder) {
        // Hardware bitmaps live in graphics memory and are immutable; pixel reads are not
        // supported.
        decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
    }

    public static void setCutoutModeShortEdges(WindowManager.LayoutParams params) {
        // Lets content extend into the cutout along the short edges.
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    public static void setCutoutMode(WindowManager.LayoutParams params,int cutoutMode) {
        // No check here; the value should be one of the cutout-mode constants.
        params.layoutInDisplayCutoutMode = cutoutMode;
    }

}
