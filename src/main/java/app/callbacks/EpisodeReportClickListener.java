/*
 * Handles the submit button of an episode problem report. It gathers the checked problem options
 * and the trimmed free-text description, and refuses to send when both are empty. Otherwise it
 * builds a report map carrying the season and episode and passes it to
 * DetalhesSeriesActivity.reportIssue. The reporter is the signed-in Firebase user's uid, or
 * "anonimo" when no user is signed in, and a ReportSubmitCallback in mode 1 receives the outcome
 * together with the dialog.
 */
package app.callbacks;

import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.jalritra.plus.DetalhesSeriesActivity;
import com.jalritra.plus.model.ContentItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.text.StringsKt;

/**
 * Validates and submits a problem report for a series episode.
 */
public final class EpisodeReportClickListener implements View.OnClickListener {

    public final TextInputEditText descriptionInput;
    public final DetalhesSeriesActivity activity;
    public final ContentItem content;
    public final int season;
    public final int episode;

    public final MaterialCheckBox lagBox;
    public final MaterialCheckBox notWorkingBox;
    public final MaterialCheckBox wrongContentBox;
    public final androidx.appcompat.app.AlertDialog reportCallback;

    public EpisodeReportClickListener(TextInputEditText commentInput, DetalhesSeriesActivity activity, ContentItem content, int season, int episode, DetalhesSeriesActivity hostActivity, MaterialCheckBox lagBox, MaterialCheckBox notWorkingBox, MaterialCheckBox wrongContentBox, androidx.appcompat.app.AlertDialog reportCallback) {
        this.descriptionInput = commentInput;
        this.activity = activity;
        this.content = content;
        this.season = season;
        this.episode = episode;
        this.lagBox = lagBox;
        this.notWorkingBox = notWorkingBox;
        this.wrongContentBox = wrongContentBox;
        this.reportCallback = reportCallback;
    }

    @Override
    public final void onClick(View v) {
        // Options are added in the fixed order lag, not working, wrong content, so the joined
        // "tipo" text always lists them in that order; checking only the last two gives "O player
        // não funciona, O conteúdo está incorreto".
        List<String> selectedOptions = new ArrayList<>();
        if (lagBox.isChecked()) selectedOptions.add("O player está travando");
        if (notWorkingBox.isChecked()) selectedOptions.add("O player não funciona");
        if (wrongContentBox.isChecked()) selectedOptions.add("O conteúdo está incorreto");

        Editable commentEdit = descriptionInput.getText();
        String customDescription = null;
        // A null Editable or string falls back to an empty description, so the check below never
        // sees null. Whitespace-only text trims to empty and counts as no description.
        if (commentEdit != null) {
            String s = commentEdit.toString();
            if (s != null) {
                customDescription = StringsKt.trim((CharSequence) s).toString();
            }
        }
        if (customDescription == null) {
            customDescription = "";
        }

        // A report needs at least one checked option or non-blank text; otherwise a short toast
        // asks for one and nothing is sent.
        if (selectedOptions.isEmpty() && customDescription.length() == 0) {
            Toast.makeText(activity, "Selecione uma opção ou escreva uma descrição.", Toast.LENGTH_SHORT).show();
            return;
        }

        FirebaseAuth auth = FirebaseAuth.getInstance();
        String reporterId = "anonimo";
        FirebaseUser current = auth.getCurrentUser();
        // The assignment inside the condition takes the uid when a user is signed in, and restores
        // "anonimo" only if that uid is null.
        if (current != null && (reporterId = current.getUid()) == null) {
            reporterId = "anonimo";
        }

        // With no option checked the type is "outro". The joinToString limit of -1 joins every
        // selected option without truncation. createdAt is the device clock in epoch milliseconds,
        // and status always starts as "pendente".
        java.util.HashMap<String, Object> payload = MapsKt.hashMapOf(
                new Pair<String, Object>("id", UUID.randomUUID().toString()),
                new Pair<String, Object>("tipo", selectedOptions.isEmpty() ? "outro" : CollectionsKt.joinToString(selectedOptions, ", ", "", "", -1, "...", null)),
                new Pair<String, Object>("mediaType", "tv"),
                new Pair<String, Object>("contentId", content.getTmdbId()),
                new Pair<String, Object>("season", season),
                new Pair<String, Object>("episode", episode),
                new Pair<String, Object>("descricao", customDescription),
                new Pair<String, Object>("reporterId", reporterId),
                new Pair<String, Object>("createdAt", Long.valueOf(System.currentTimeMillis())),
                new Pair<String, Object>("status", "pendente")
        );

        DetalhesSeriesActivity.reportIssue(payload, new ReportSubmitCallback(activity, reportCallback, 1));
    }
}
