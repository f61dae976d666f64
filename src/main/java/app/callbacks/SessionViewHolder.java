package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalritra.app.R;

/** ViewHolder de sessao - guarda a raiz e os 6 campos de texto
 *  (IP, pais, token, duracao, bitrate, user agent), evitando
 *  findViewById por bind. */
public final class SessionViewHolder extends RecyclerView.ViewHolder {
    public final View root;
    public final TextView ipView;
    public final TextView countryView;
    public final TextView tokenView;
    public final TextView durationView;
    public final TextView bitrateView;
    public final TextView userAgentView;

    /**
     * Each view is looked up once per holder. An id missing from the layout leaves its field null,
     * and binding code must allow for that.
     */
    public SessionViewHolder(View itemView) {
        super(itemView);
        root = itemView;
        ipView = itemView.findViewById(R.id.textIp);
        countryView = itemView.findViewById(R.id.textCountry);
        tokenView = itemView.findViewById(R.id.textToken);
        durationView = itemView.findViewById(R.id.textDuration);
        bitrateView = itemView.findViewById(R.id.textBitrate);
        userAgentView = itemView.findViewById(R.id.textUA);
    }
}
