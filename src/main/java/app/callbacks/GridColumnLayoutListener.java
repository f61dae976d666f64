/*
 * Recomputes a grid's column count whenever the observed view's layout changes, for FilmesActivity
 * (variant 0), ProfileActivity (variant 1) or SeriesActivity (any other value). Each arm converts
 * the view width to dp and estimates how many fixed-width cells with gaps fit. It then clamps that
 * count to a range. Only when the result differs from the layout manager's current span count does
 * it update the manager and call the matching activity's applySpanCount with the display metrics.
 * The three arms differ only in which activity they cast to and call.
 */
package app.callbacks;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jalritra.plus.FilmesActivity;
import com.jalritra.plus.ProfileActivity;
import com.jalritra.plus.SeriesActivity;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.ranges.RangesKt;

public final class GridColumnLayoutListener implements View.OnLayoutChangeListener {
    private final int variant;
    private final AppCompatActivity activity;
    private final GridLayoutManager layoutManager;
    private final DisplayMetrics metrics;

    public GridColumnLayoutListener(int variant, DisplayMetrics displayMetrics, GridLayoutManager gridLayoutManager, AppCompatActivity baseActivity) {
        this.variant = variant;
        this.metrics = displayMetrics;
        this.activity = baseActivity;
        this.layoutManager = gridLayoutManager;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // Large-screen flag, set when the configuration's smallest screen width is at least 600
        // dp. It selects larger cells, wider gaps and higher column limits.
        boolean z = false;
        switch (this.variant) {
            case 0:
                FilmesActivity filmesActivity = (FilmesActivity) this.activity;
                int width = view.getWidth();
                // The width is 0 before the view is measured. Skipping that case avoids forcing
                // the grid down to its minimum column count.
                if (width > 0) {
                    // Converts pixels to dp; for example, 1080 px at density 2.625 is about 411
                    // dp.
                    float f = width / this.metrics.density;
                    if (filmesActivity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                        z = true;
                    }
                    float f2 = z ? 140.0f : 110.0f;
                    float f3 = z ? 16.0f : 10.0f;
                    // Each column takes one cell width plus one gap, but the last column has no
                    // trailing gap, which is why the gap is also added to the width. Phone
                    // example: (411 + 10) / (110 + 10) = 3.5, floored to 3 columns.
                    int floor = (int) (float) Math.floor((f + f3) / (f2 + f3));
                    // Clamped to 2..6 columns on phones and 3..8 on large screens. For example, a
                    // 1280 dp screen gives (1280 + 16) / 156 = 8.3, which becomes 8 columns.
                    int m = RangesKt.coerceIn(floor, z ? 3 : 2, z ? 8 : 6);
                    // Comparing first means that repeated layout passes at the same width neither
                    // reset the span nor call applySpanCount again.
                    if (m != this.layoutManager.getSpanCount()) {
                        this.layoutManager.setSpanCount(m);
                        FilmesActivity.applySpanCount(filmesActivity, this.metrics, m);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                ProfileActivity profileActivity = (ProfileActivity) this.activity;
                int width2 = view.getWidth();
                if (width2 > 0) {
                    float f4 = width2 / this.metrics.density;
                    if (profileActivity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                        z = true;
                    }
                    float f5 = z ? 140.0f : 110.0f;
                    float f6 = z ? 16.0f : 10.0f;
                    int floor2 = (int) (float) Math.floor((f4 + f6) / (f5 + f6));
                    int m2 = RangesKt.coerceIn(floor2, z ? 3 : 2, z ? 8 : 6);
                    if (m2 != this.layoutManager.getSpanCount()) {
                        this.layoutManager.setSpanCount(m2);
                        ProfileActivity.applySpanCount(profileActivity, this.metrics, m2);
                        return;
                    }
                    return;
                }
                return;
            default:
                SeriesActivity seriesActivity = (SeriesActivity) this.activity;
                int width3 = view.getWidth();
                if (width3 > 0) {
                    float f7 = width3 / this.metrics.density;
                    if (seriesActivity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                        z = true;
                    }
                    float f8 = z ? 140.0f : 110.0f;
                    float f9 = z ? 16.0f : 10.0f;
                    int floor3 = (int) (float) Math.floor((f7 + f9) / (f8 + f9));
                    int m3 = RangesKt.coerceIn(floor3, z ? 3 : 2, z ? 8 : 6);
                    if (m3 != this.layoutManager.getSpanCount()) {
                        this.layoutManager.setSpanCount(m3);
                        SeriesActivity.applySpanCount(seriesActivity, this.metrics, m3);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
