package app.callbacks;

import com.jalritra.plus.DetalhesSeriesActivity;
import com.jalritra.plus.model.ContentItem;

/** Acoes da DetalhesSeriesActivity (3 variantes, discriminadas por
 *  kind): 0 e 1 fecham o LoadingDialog capturado e depois openPlayer;
 *  2 chama enqueueDownload com o item capturado. */
public final class SeriesActionInvoker implements kotlin.jvm.functions.Function0<Object> {

    /**
     * kinds 0 and 1 behave the same way. item holds a LoadingDialog for those kinds and a ContentItem
     * for kind 2.
     */
    public final int kind;
    public final DetalhesSeriesActivity activity;
    public final Object item;
    public final int season;
    public final int episode;
    public final String token;

    /**
     * Use this constructor only with kind 0 or 1. With kind 2 the default branch casts the LoadingDialog
     * to ContentItem and fails.
     */
    public SeriesActionInvoker(app.ads2.LoadingDialog loading, DetalhesSeriesActivity activity, String token, int season, int episode, int kind) {
        this.kind = kind;
        this.item = loading;
        this.activity = activity;
        this.token = token;
        this.season = season;
        this.episode = episode;
    }

    /**
     * Always kind 2. season and episode come first here, unlike the other constructor.
     */
    public SeriesActionInvoker(int season, int episode, DetalhesSeriesActivity activity, ContentItem item, String token) {
        this.kind = 2;
        this.activity = activity;
        this.item = item;
        this.season = season;
        this.episode = episode;
        this.token = token;
    }

    @Override
    public Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (kind) {
            case 0 -> {
                app.ads2.LoadingDialog loading = (app.ads2.LoadingDialog) item;
                // The dialog closes before openPlayer. If it throws, the player is not opened.
                loading.dismiss2();
                activity.openPlayer(season, episode, token);
                return unit;
            }
            case 1 -> {
                app.ads2.LoadingDialog loading2 = (app.ads2.LoadingDialog) item;
                loading2.dismiss2();
                activity.openPlayer(season, episode, token);
                return unit;
            }
            default -> {
                ContentItem contentItem = (ContentItem) item;
                activity.enqueueDownload(contentItem, season, episode, token);
                return unit;
            }
        }
    }
}
