/*
 * A ListView adapter that shows each list element as a row with poster, title and year, using the
 * item_search_result layout. Every element must be a SearchItem, because getView casts to it.
 */
package app.callbacks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalritra.app.R;
import com.jalritra.plus.MyOrdersActivity;

import java.util.ArrayList;

public final class MyOrdersAdapter extends BaseAdapter {

    public final ArrayList items;
    public final MyOrdersActivity context;

    public MyOrdersAdapter(ArrayList arrayList, MyOrdersActivity myOrdersActivity) {
        this.items = arrayList;
        this.context = myOrdersActivity;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The id is just the position, so it does not stay with an item if the list changes order.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled rows are reused; inflation happens only when none is given. attachToRoot is
        // false because the ListView adds the row itself.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_search_result, viewGroup, false);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.imagePoster);
        TextView textView = (TextView) view.findViewById(R.id.textTitle);
        TextView yearView = (TextView) view.findViewById(R.id.textYear);
        SearchItem searchItem = (SearchItem) this.items.get(i);
        textView.setText(searchItem.getTitle());
        // A null year shows an em dash instead of empty text.
        yearView.setText(searchItem.getYear() == null ? "—" : searchItem.getYear());
        String str = searchItem.getPosterPath();
        // The poster path is appended to the TMDB w185 image base. A null path passes null to
        // Glide instead of a URL, and the gray placeholder covers the view while loading.
        Glide.with(imageView.getContext()).load(str != null ? "https://image.tmdb.org/t/p/w185".concat(str) : null).placeholder(android.R.color.darker_gray).into(imageView);
        return view;
    }
}
