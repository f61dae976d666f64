package app.feed;

import android.view.View;

import app.callbacks.OrderActionDialog;

/** Click listener that passes a request's media type and content id to one of the order callbacks.
 *  kind=0 uses labels, kind=1 uses icons, any other kind uses boostedIds. */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final OrderAdapter holder;
    public final GroupedRequest args;
    public ActionClickListener(OrderAdapter holder, GroupedRequest args, int kind) { this.kind = kind; this.holder = holder; this.args = args; }
    @Override
    public void onClick(View v) {
        // Each kind casts a different holder field to OrderActionDialog. The chosen field must
        // hold one, or the click throws ClassCastException. All kinds pass the same mediaType and
        // contentId.
        switch (kind) {
            case 0: { OrderActionDialog onOrderAction = ((OrderActionDialog) holder.labels); 
                     onOrderAction.invoke(args.mediaType, args.contentId); break; }
            case 1: { OrderActionDialog onOrderAction = ((OrderActionDialog) holder.icons); 
                     onOrderAction.invoke(args.mediaType, args.contentId); break; }
            default: { OrderActionDialog onOrderAction = ((OrderActionDialog) holder.boostedIds); 
                     onOrderAction.invoke(args.mediaType, args.contentId); break; }
        }
    }
}
