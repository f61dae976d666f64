package app.callbacks;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

/** ViewHolder de card cuja raiz e um MaterialCardView. */
public final class CardViewHolder extends RecyclerView.ViewHolder {

    public final a2.g0_2 binding;

    public CardViewHolder(a2.g0_2 binding) {
        // binding.b must be a MaterialCardView. It becomes the holder's itemView.
        super((MaterialCardView) binding.b);
        this.binding = binding;
    }
}
