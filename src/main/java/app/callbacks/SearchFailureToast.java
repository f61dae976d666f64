package app.callbacks;

import android.widget.Toast;

import com.jalritra.plus.SearchActivity;

import okhttp3.Response;

public final class SearchFailureToast implements Runnable {
    public final int mode;
    public final SearchActivity activity;
    public final Response response;

    public SearchFailureToast(SearchActivity activity, Response response, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.response = response;
    }

    @Override public void run() {
        int mode = this.mode;
        Response response = this.response;
        SearchActivity activity = this.activity;
        // Shows a long toast with the HTTP code in parentheses. Mode 0 names an Xtream search, any
        // other mode a general search. It must run on the main thread to show the toast.
        switch (mode) {
            case 0: {
                Toast.makeText(activity, "Falha na busca Xtream (" + response.code() + ")", Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                Toast.makeText(activity, "Falha na busca (" + response.code() + ")", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
