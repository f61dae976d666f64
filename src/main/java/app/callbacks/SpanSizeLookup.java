package app.callbacks;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jalritra.plus.FilmesActivity;
import com.jalritra.plus.SeriesActivity;

/** Lookup de span dos grids de FilmesActivity/SeriesActivity
 *  (2 variantes, discriminadas por kind): os tipos de view 2 e 1
 *  ocupam a linha inteira, os demais ocupam 1 - so a Activity dona
 *  do adapter difere. */
public final class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    /**
     * kind 0 reads the adapter from FilmesActivity and any other value reads it from
     * SeriesActivity. A holder of the wrong class throws ClassCastException.
     */
    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity adapterHolder;
    public final GridLayoutManager layoutManager;

    public SpanSizeLookup(androidx.appcompat.app.AppCompatActivity adapterHolder, GridLayoutManager layoutManager, int kind) {
        this.kind = kind;
        this.adapterHolder = adapterHolder;
        this.layoutManager = layoutManager;
    }

    /**
     * View types 2 and 1 return layoutManager.getSpanCount() and every other type returns 1. getItemViewType
     * may be called twice for one position.
     */
    @Override
    public int getSpanSize(int position) {
        switch (kind) {
            case 0 -> {
                FilmesActivity f = (FilmesActivity) adapterHolder;
                return f.adapter.getItemViewType(position) == 2 ? layoutManager.getSpanCount()
                        : f.adapter.getItemViewType(position) == 1 ? layoutManager.getSpanCount() : 1;
            }
            default -> {
                SeriesActivity sActivity = (SeriesActivity) adapterHolder;
                return sActivity.adapter.getItemViewType(position) == 2 ? layoutManager.getSpanCount()
                        : sActivity.adapter.getItemViewType(position) == 1 ? layoutManager.getSpanCount() : 1;
            }
        }
    }
}
