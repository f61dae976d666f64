package app.platform;

import android.app.job.JobInfo;
import android.content.pm.PackageManager;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;
import android.net.NetworkRequest;


import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.List;

public abstract class MetricsCompat {
    /**
     * Builder is changed in place; nothing is returned.
     */
    public static void setContainerMimeType(TrackChangeEvent.Builder intoBuilder,String mimeType) {
        intoBuilder.setContainerMimeType(mimeType);
    }

    public static void setSampleMimeType(TrackChangeEvent.Builder intoBuilder,String mimeType) {
        intoBuilder.setSampleMimeType(mimeType);
    }

    /**
     * All three variants pass includeSplits false and the same mask 8; change them together.
     */
    public static void requestChecksumsWithList(PackageManager manager, String packageName, List checksums, PackageManager.OnChecksumsReadyListener listener) throws PackageManager.NameNotFoundException, CertificateEncodingException {
        // Throws NameNotFoundException when the package is not installed, and
        // CertificateEncodingException when a listed certificate cannot be encoded.
        manager.requestChecksums(packageName, /* includeSplits = */ false,
                8, checksums, listener);
    }

    public static void requestChecksumsListener(PackageManager manager, String packageName, ArrayList checksums, PackageManager.OnChecksumsReadyListener listener) throws PackageManager.NameNotFoundException, CertificateEncodingException {
        manager.requestChecksums(packageName, /* includeSplits = */ false,
                8,
                checksums, listener);
    }

    /**
     * Same request, with the callback object passed as the checksum listener.
     */
    public static void requestChecksumsCallback(PackageManager manager, String packageName, ArrayList checksums, PackageManager.OnChecksumsReadyListener callback) throws PackageManager.NameNotFoundException, CertificateEncodingException {
        manager.requestChecksums(packageName, /* includeSplits = */ false,
                8,
                checksums, callback);
    }

    public static void setTrackChangeReason(TrackChangeEvent.Builder intoBuilder,int reason) {
        intoBuilder.setTrackChangeReason(reason);
    }

    public static void setIncludeOtherUidNetworks(NetworkRequest.Builder intoBuilder) {
        // Lets the request match networks owned by other apps as well.
        intoBuilder.setIncludeOtherUidNetworks(true);
    }

    /**
     * build() rejects expedited jobs combined with some constraints.
     */
    public static void setExpedited(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }

    public static PlaybackMetrics.Builder setPlayerVersion(PlaybackMetrics.Builder intoBuilder) {
        // Constant string reported as-is; it is not read from the player.
        return intoBuilder.setPlayerVersion("1.9.0-beta01");
    }

}
