/*
 * Gives a grouped report row two click behaviors, chosen by which constructor built the listener.
 * Both constructors take the same two types in swapped order. (holder, report) sets kind 0 and
 * hands the report to the holder's status-change callback. (report, holder) sets kind 1 and opens
 * UngroupedReportsActivity with the report's media type and content id.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.callbacks.GroupedReport;

import com.jalritra.plus.UngroupedReportsActivity;

/** Click listener for a grouped report.
 *  kind=0 passes the report to the holder's status listener; kind=1 opens the ungrouped reports when there are several. */
public final class ReportClickListener implements View.OnClickListener {
    public final int kind;
    public final GroupedReport report;
    public final ReportViewHolder holder;

    /**
     * Argument order alone decides the kind, so swapping the arguments changes what the click
     * does.
     */
    public ReportClickListener(ReportViewHolder holder, GroupedReport report) {
        this.kind = 0;
        this.holder = holder;
        this.report = report;
    }

    public ReportClickListener(GroupedReport report, ReportViewHolder holder) {
        this.kind = 1;
        this.report = report;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: { GroupedReport report = this.report;
                     holder.getOnChangeStatus().invoke(report); break; }
            default: { GroupedReport report = this.report;
                     // A group of one report does nothing. For example, count 3 opens the list and
                     // count 1 does not.
                     if (report.count > 1) {
                Context ctx = holder.itemView.getContext();
                Intent intent = new Intent(ctx, UngroupedReportsActivity.class);
                intent.putExtra("mediaType", report.mediaType);
                intent.putExtra("contentId", report.contentId);
                ctx.startActivity(intent);
            } break; }
        }
    }
}
