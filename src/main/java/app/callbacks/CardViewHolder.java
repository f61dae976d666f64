package app.callbacks;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import app.holder.TaggedHolder;

/** ViewHolder de card cuja raiz e um MaterialCardView. */
public final class CardViewHolder extends RecyclerView.ViewHolder {

    public final TaggedHolder binding;

    public CardViewHolder(TaggedHolder binding) {
        // binding.first must be a MaterialCardView. It becomes the holder's itemView.
        super((MaterialCardView) binding.first);
        this.binding = binding;
    }
}
