/*
 * Runnable that writes a title, plot and audience rating into text views; both mode values run
 * identical steps. Title and plot are set only when non-empty, keeping earlier text otherwise. The
 * rating is scaled by ten and truncated to a whole percentage, and either rating view may be null.
 */
package app.callbacks;

import android.widget.TextView;

public final class RatingUpdater implements Runnable {
    public final int mode;
    public final String title;
    public final TextView titleView;
    public final String plot;
    public final TextView plotView;
    /**
     * Nullable; multiplied by ten for the percentage, so e.g. 7.8 shows 78%.
     */
    public final Double rating;
    public final TextView ratingValueView;
    public final TextView ratingLabelView;

    public RatingUpdater(
            String title,
            TextView titleView,
            String plot,
            TextView plotView,
            Double rating,
            TextView ratingValueView,
            TextView ratingLabelView,
            int mode
    ) {
        this.mode = mode;
        this.title = title;
        this.titleView = titleView;
        this.plot = plot;
        this.plotView = plotView;
        this.rating = rating;
        this.ratingValueView = ratingValueView;
        this.ratingLabelView = ratingLabelView;
    }

    @Override public void run() {
        int mode = this.mode;
        TextView titleView = this.titleView;
        TextView plotView = this.plotView;
        TextView ratingView = this.ratingValueView;
        TextView ratingLabel = this.ratingLabelView;
        switch (mode) {
            case 0: {
                // Only the length is checked, so whitespace-only text still counts as present
                // here.
                if (title != null && title.length() != 0) titleView.setText(title);
                if (plot != null && plot.length() != 0) plotView.setText(plot);
                // The cast truncates toward zero: 7.86 gives 78, 0.05 gives 0 and so 95, null
                // gives -10 and so 95, and 12 gives 120 with no upper limit.
                int value = (int) ((rating != null ? rating.doubleValue() : -1.0d) * 10);
                // Without a positive rating, 95% is shown
                int percent = value > 0 ? value : 95;
                if (ratingView != null) ratingView.setText(percent + "%");
                if (ratingLabel != null) ratingLabel.setText("Avaliação do público");
                return;
            }
            // The same steps as mode 0; the mode value changes nothing.
            default: {
                if (title != null && title.length() != 0) titleView.setText(title);
                if (plot != null && plot.length() != 0) plotView.setText(plot);
                int value2 = (int) ((rating != null ? rating.doubleValue() : -1.0d) * 10);
                int percent2 = value2 > 0 ? value2 : 95;
                if (ratingView != null) ratingView.setText(percent2 + "%");
                if (ratingLabel != null) ratingLabel.setText("Avaliação do público");
                return;
            }
        }
    }
}
