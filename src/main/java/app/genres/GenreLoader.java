/*
 * Fetches a genre list through TmdbApi's cached fetch, parses the JSON "genres" array into
 * id-to-name entries and hands the map to the callback. The kind given at construction picks the
 * TV or the movie endpoint; both branches share the same parsing and fallback steps.
 */
package app.genres;


import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Invokes the callback on the thread that runs it, with a map of genre id to name, or with an empty map
 * when the fetch returns null or fetching or parsing throws.
 */
public final class GenreLoader implements Runnable {
    // 0 loads the TV genre list, any other value the movie genre list.
    public final int kind;
    public final Function1 callback;

    public GenreLoader(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Function1 tvCallback = this.callback;
                // The fallback is the immutable shared empty map, so the callback must not try to
                // modify it.
                Map tvEmptyMap = java.util.Collections.emptyMap();
                try {
                    // Asks for the TV genre list with pt-BR names.
                    String tvResponse = TmdbApi.INSTANCE.fetchCached(86400000L, "https://api.themoviedb.org/3/genre/tv/list?api_key=YOUR_TMDB_API_KEY&language=pt-BR");
                    if (tvResponse != null) {
                        // A malformed body, or a missing or non-array "genres" key, throws here
                        // and ends in the empty-map fallback.
                        JSONArray tvGenres = new JSONObject(tvResponse).getJSONArray("genres");
                        // LinkedHashMap keeps the response's order; a repeated id keeps its first
                        // position but the last name.
                        Map tvGenreNames = new LinkedHashMap();
                        int tvCount = tvGenres.length();
                        for (int i = 0; i < tvCount; i++) {
                            JSONObject tvGenre = tvGenres.getJSONObject(i);
                            // For example {"genres":[{"id":28,"name":"Ação"}]} yields {28="Ação"};
                            // an entry missing "id" or "name" throws and discards the whole
                            // partial map.
                            tvGenreNames.put(Integer.valueOf(tvGenre.getInt("id")), tvGenre.getString("name"));
                        }
                        tvCallback.invoke(tvGenreNames);
                        return;
                    }
                    tvCallback.invoke(tvEmptyMap);
                    return;
                } catch (Exception e) {
                    tvCallback.invoke(tvEmptyMap);
                    return;
                }
            // Mirrors the TV branch, but queries the movie genre endpoint.
            default:
                Function1 movieCallback = this.callback;
                Map movieEmptyMap = java.util.Collections.emptyMap();
                try {
                    String movieResponse = TmdbApi.INSTANCE.fetchCached(86400000L, "https://api.themoviedb.org/3/genre/movie/list?api_key=YOUR_TMDB_API_KEY&language=pt-BR");
                    if (movieResponse != null) {
                        JSONArray movieGenres = new JSONObject(movieResponse).getJSONArray("genres");
                        Map movieGenreNames = new LinkedHashMap();
                        int movieCount = movieGenres.length();
                        for (int i = 0; i < movieCount; i++) {
                            JSONObject movieGenre = movieGenres.getJSONObject(i);
                            movieGenreNames.put(Integer.valueOf(movieGenre.getInt("id")), movieGenre.getString("name"));
                        }
                        movieCallback.invoke(movieGenreNames);
                        return;
                    }
                    movieCallback.invoke(movieEmptyMap);
                    return;
                } catch (Exception e) {
                    movieCallback.invoke(movieEmptyMap);
                    return;
                }
        }
    }
}
