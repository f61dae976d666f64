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

import collections.CollectionUtils;
import collections.MapUtils;
import core.FieldPair;
import text.StringUtils;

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
    public final dialogs.DialogHolder reportCallback;

    public EpisodeReportClickListener(TextInputEditText commentInput, DetalhesSeriesActivity activity, ContentItem content, int season, int episode, DetalhesSeriesActivity hostActivity, MaterialCheckBox lagBox, MaterialCheckBox notWorkingBox, MaterialCheckBox wrongContentBox, dialogs.DialogHolder reportCallback) {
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
        // Options are added in checkbox order, so a joined tipo keeps that order. For example, lag
        // plus not working gives "O player está travando, O player não funciona".
        List<String> selectedOptions = new ArrayList<>();
        if (lagBox.isChecked()) selectedOptions.add("O player está travando");
        if (notWorkingBox.isChecked()) selectedOptions.add("O player não funciona");
        if (wrongContentBox.isChecked()) selectedOptions.add("O conteúdo está incorreto");

        // A missing text, or a comment that trims to nothing, leaves customDescription as an empty
        // string and never null.
        Editable commentEdit = descriptionInput.getText();
        String customDescription = null;
        if (commentEdit != null) {
            String s = commentEdit.toString();
            if (s != null) {
                customDescription = StringUtils.trim(s).toString();
            }
        }
        if (customDescription == null) {
            customDescription = "";
        }

        // A report needs at least one checked option or a non-empty comment. Otherwise a toast is
        // shown and nothing is sent.
        if (selectedOptions.isEmpty() && customDescription.length() == 0) {
            Toast.makeText(activity, "Selecione uma opção ou escreva uma descrição.", Toast.LENGTH_SHORT).show();
            return;
        }

        FirebaseAuth auth = FirebaseAuth.getInstance();
        String reporterId = "anonimo";
        FirebaseUser current = auth.getCurrentUser();
        // Signed-out users, and users whose uid is null, are reported as "anonimo".
        if (current != null && (reporterId = current.getUid()) == null) {
            reporterId = "anonimo";
        }

        // This is the same payload as the series report, plus the season and episode fixed at
        // construction. tipo is "outro" when only a comment was given.
        Map<String, Object> payload = MapUtils.mapOf(
                new FieldPair("id", UUID.randomUUID().toString()),
                new FieldPair("tipo", selectedOptions.isEmpty() ? "outro" : CollectionUtils.joinToString(selectedOptions, ", ", null, null, null, 62)),
                new FieldPair("mediaType", "tv"),
                new FieldPair("contentId", content.getTmdbId()),
                new FieldPair("season", season),
                new FieldPair("episode", episode),
                new FieldPair("descricao", customDescription),
                new FieldPair("reporterId", reporterId),
                new FieldPair("createdAt", Long.valueOf(System.currentTimeMillis())),
                new FieldPair("status", "pendente")
        );

        // Passes mode 1 to ReportSubmitCallback, while the series listener passes 0.
        DetalhesSeriesActivity.reportIssue(payload, new ReportSubmitCallback(activity, reportCallback, 1));
    }
}
