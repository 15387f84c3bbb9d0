package app.restful;

import app.util.ResultCallback;

/**
 * RestfulClient reads getToken for a first attempt and calls fetchToken after a 401.
 */
public interface TokenProvider {
    // Fetches a new token and hands it to the callback.
    void fetchToken(ResultCallback<String> callback);

    // Returns the current token.
    String getToken();
}
