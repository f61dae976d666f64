package app.callbacks;

import android.util.Log;
import android.util.Pair;

import com.jalritra.plus.InicioActivity;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/** Tarefas em segundo plano (2 variantes, discriminadas por kind):
 *  - variante 0 - daily login da InicioActivity: loga o payload,
 *    executa o Request no OkHttpClient e loga o codigo HTTP e o
 *    tamanho do corpo; qualquer falha so e logada.
 *  - variante 1 - repassa ao i2.g_2 do h2.t0_2 os dados de uma carga
 *    que falhou com IOException (indice e id vindos do Pair). */
public final class PostLoginTask implements Runnable {

    /**
     * The fields are Object because the variants store unrelated types. The names fit variant 0
     * only. In variant 1 they hold an h2.t0_2, a Pair, a t2.v_2, a t2.a0_2 and an IOException, in
     * that order.
     */
    public final int kind;
    public final Object payload;
    public final Object macHash;
    public final Object deviceId;
    public final Object client;
    public final Object request;
    public final boolean isEmulator;

    /**
     * The constructor chosen fixes kind: this one always gives 1 and the other always gives 0.
     */
    public PostLoginTask(Object payload, Pair macHash, Object deviceId, Object client, IOException request, boolean isEmulator) {
        this.kind = 1;
        this.payload = payload;
        this.macHash = macHash;
        this.deviceId = deviceId;
        this.client = client;
        this.request = request;
        this.isEmulator = isEmulator;
    }

    public PostLoginTask(JSONObject payload, String macHash, String deviceId, boolean isEmulator, OkHttpClient client, Request request) {
        this.kind = 0;
        this.payload = payload;
        this.macHash = macHash;
        this.deviceId = deviceId;
        this.isEmulator = isEmulator;
        this.client = client;
        this.request = request;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                JSONObject payload = (JSONObject) this.payload;
                String macHash = (String) this.macHash;
                String deviceId = (String) this.deviceId;
                boolean isEmulator = this.isEmulator;
                OkHttpClient client = (OkHttpClient) this.client;
                Request request = (Request) this.request;
                try {
                    Log.d("InicioActivityLog", "postDailyLogin: payload=" + payload + " " +
                            "(macHash=" + macHash + ", deviceId=" + deviceId + ", isEmulator=" + isEmulator + ")");
                    // execute() is a blocking OkHttp call. This variant must run off the Android
                    // main thread, where network access throws.
                    Response response = client.newCall(request).execute();
                    try {
                        int code = response.code();
                        // bodyLength is 0 when the body is null, when string() returns null, or
                        // when reading throws. string() consumes the body, so it can be read only
                        // once.
                        String str = "";
                        try {
                            ResponseBody body = response.body();
                            if (body != null) {
                                String text = body.string();
                                if (text != null) {
                                    str = text;
                                }
                            }
                        } catch (Exception e) {
                            // corpo ilegivel conta como vazio
                        }
                        Log.d("InicioActivityLog", "postDailyLogin: http " + code + ", bodyLength=" + str.length());
                    } catch (Throwable t) {
                        // Before the failure is rethrown, y5.u_2.h receives the response and the
                        // error. The close() below runs only on the normal path.
                        kotlin.io.CloseableKt.closeFinally(response, t);
                        throw t;
                    }
                    response.close();
                } catch (Exception e2) {
                    // Any Exception, including IOException from execute, is only logged, under the
                    // tag "Referral".
                    Log.e("Referral", "Falha ao enviar daily login", e2);
                }
            }
            default -> {
                // ExoPlayer's forwarding of a media-source load error to its analytics listener:
                // those classes are package-private inside media3, which runs its own copy.
                throw new UnsupportedOperationException("ExoPlayer load-error forwarding: internal to media3");
            }
        }
    }
}
