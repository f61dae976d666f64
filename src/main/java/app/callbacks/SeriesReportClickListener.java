/*
 * Handles the submit button of a whole-series problem report, with the same checks as the episode
 * report but no season or episode fields. The checked options and the trimmed description are
 * validated, and the reporter is the user's uid or "anonimo". A map is then built with mapOf and
 * copied into a HashMap, and DetalhesSeriesActivity.reportIssue is called with a
 * ReportSubmitCallback in mode 0.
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

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

/**
 * Validates and submits a problem report for a series.
 */
public final class SeriesReportClickListener implements View.OnClickListener {

    public final TextInputEditText descriptionInput;
    public final DetalhesSeriesActivity activity;
    public final ContentItem content;

    public final MaterialCheckBox lagBox;
    public final MaterialCheckBox notWorkingBox;
    public final MaterialCheckBox wrongContentBox;
    public final androidx.appcompat.app.AlertDialog reportCallback;

    public SeriesReportClickListener(TextInputEditText commentInput, DetalhesSeriesActivity activity, ContentItem content, DetalhesSeriesActivity hostActivity, MaterialCheckBox lagBox, MaterialCheckBox notWorkingBox, MaterialCheckBox wrongContentBox, androidx.appcompat.app.AlertDialog reportCallback) {
        this.descriptionInput = commentInput;
        this.activity = activity;
        this.content = content;
        this.lagBox = lagBox;
        this.notWorkingBox = notWorkingBox;
        this.wrongContentBox = wrongContentBox;
        this.reportCallback = reportCallback;
    }

    @Override
    public final void onClick(View v) {
        // The three options are checked in a fixed order, and TextUtils.join puts ", " between
        // them in that order; with only the first box checked, "tipo" is just "O player está
        // travando".
        List<String> selectedOptions = new ArrayList<>();
        if (lagBox.isChecked()) selectedOptions.add("O player está travando");
        if (notWorkingBox.isChecked()) selectedOptions.add("O player não funciona");
        if (wrongContentBox.isChecked()) selectedOptions.add("O conteúdo está incorreto");

        Editable commentEdit = descriptionInput.getText();
        String customDescription = null;
        // A missing Editable falls back to "", and trimming makes whitespace-only input count as
        // empty.
        if (commentEdit != null) {
            String s = commentEdit.toString();
            if (s != null) {
                customDescription = StringsKt.trim(s).toString();
            }
        }
        if (customDescription == null) {
            customDescription = "";
        }

        // With no option checked and an empty description, a short toast is shown and no report is
        // sent.
        if (selectedOptions.isEmpty() && customDescription.length() == 0) {
            Toast.makeText(activity, "Selecione uma opção ou escreva uma descrição.", Toast.LENGTH_SHORT).show();
            return;
        }

        FirebaseAuth auth = FirebaseAuth.getInstance();
        String reporterId = "anonimo";
        FirebaseUser current = auth.getCurrentUser();
        // The uid replaces "anonimo" only when a user is signed in, and a null uid puts "anonimo"
        // back.
        if (current != null && (reporterId = current.getUid()) == null) {
            reporterId = "anonimo";
        }

        // The result is not used.
        StringsKt.isBlank("tv");

        Map<String, Object> payload = MapsKt.mapOf(
                new Pair("id", UUID.randomUUID().toString()),
                new Pair("tipo", selectedOptions.isEmpty() ? "outro" : android.text.TextUtils.join(", ", selectedOptions)),
                new Pair("mediaType", "tv"),
                new Pair("contentId", content.getTmdbId()),
                new Pair("descricao", customDescription),
                new Pair("reporterId", reporterId),
                new Pair("createdAt", Long.valueOf(System.currentTimeMillis())),
                new Pair("status", "pendente")
        );

        // reportIssue takes a HashMap, so the mapOf result is copied into one. The callback gets
        // mode 0, where the episode report passes 1.
        DetalhesSeriesActivity.reportIssue(new java.util.HashMap<>(payload), new ReportSubmitCallback(activity, reportCallback, 0));
    }
}
