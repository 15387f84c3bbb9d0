/*
 * Sends protobuf requests through a Volley queue and hands decoded results to a ResultCallback.
 * sendRequest builds the URL, adds an auth parameter when a token is available and queues a
 * ProtoRequest; its response listener leads to handleResponse, which checks the status inside the
 * ResponseMessage envelope, and its error listener to handleError. A 401 envelope status with a
 * TokenProvider fetches a new token and resends once with the provider dropped, so a second 401 is
 * reported. Every failure reaches the caller through notifyError.
 */
package app.restful;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ResultCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import proto.RequestMessage;
import proto.ResponseMessage;

public class RestfulClient {
    /**
     * One queue per client, created and started by Volley.newRequestQueue; every request is added
     * to it.
     */
    private RequestQueue queue;
    private String baseUrl;

    public RestfulClient(Context context, String baseUrl) {
        this.queue = Volley.newRequestQueue(context);
        this.baseUrl = baseUrl;
    }

    public static RestfulClient create(Context context, String baseUrl) {
        return new RestfulClient(context, baseUrl);
    }

    /**
     * Volley request whose body wraps the payload in a RequestMessage and whose response bytes are
     * parsed into a ResponseMessage.
     */
    public static class ProtoRequest extends Request<ResponseMessage> {
        private final Response.Listener<ResponseMessage> listener;
        private MessageLite payload;

        public ProtoRequest(int method, String url, MessageLite payload,
                            Response.Listener<ResponseMessage> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.listener = listener;
            this.payload = payload;
        }

        @Override
        protected Response<ResponseMessage> parseNetworkResponse(NetworkResponse response) {
            // Any parse failure becomes a ParseError, so it reaches the error listener, and
            // handleError passes on its cause.
            try {
                return Response.success(
                        ResponseMessage.parseFrom(response.data),
                        HttpHeaderParser.parseCacheHeaders(response)
                );
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(ResponseMessage response) {
            listener.onResponse(response);
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // With no payload, Volley's default body, built from getParams, is used instead.
            if (payload == null) return super.getBody();
            // The payload is re-serialised to bytes and set as the payload field of the envelope.
            return RequestMessage.newBuilder().setPayload(payload.toByteString()).build().toByteArray();
        }

        @Override
        public String getBodyContentType() {
            return "application/x-protobuf";
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Charset", "UTF-8");
            params.put("Content-Type", "application/x-protobuf");
            params.put("Accept", "application/x-protobuf");
            return params;
        }
    }

    /** Sends the request, as well as any retries if the token needs to be renewed. */
    private <T extends MessageLite> void sendRequest(
            final TokenProvider tp, final String token, int method, final String uri, final MessageLite payload,
            MessageLite.Builder converter, final ResultCallback<List<T>> callback)
    {
        String url = baseUrl + uri;
        // An explicit token wins; the provider's current token is read only when none was passed,
        // as on a first attempt.
        String actualToken = (token == null && tp != null) ? tp.getToken() : token;
        // For example, uri "/items" with token "abc" gives baseUrl + "/items?auth=abc", and uri
        // "/items?page=2" gives baseUrl + "/items?page=2&auth=abc"; with no token the URL is left
        // bare.
        String requestUrl = actualToken != null
                ? url + ((uri.indexOf('?') == -1) ? "?" : "&") + "auth=" + actualToken
                : url;

        Log.d("Restful", "Making request: " + methodName(method) + " " + uri);

        // Both listeners capture the original provider and arguments so a 401 can replay the same
        // call; the error side gets url without the auth parameter.
        Request<ResponseMessage> req = new ProtoRequest(method, requestUrl, payload,
                response -> onResponse(tp, method, uri, payload, converter, callback, response),
                error -> handleError(callback, method, url, error)
        );
        // Twenty-second timeout, zero retries and backoff multiplier 1, so a timeout reaches
        // handleError as a TimeoutError without resending.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        queue.add(req);
    }

    /**
     * Bridges the listener's raw callback type to the generic handleResponse.
     */
    private void onResponse(TokenProvider tp, int method, String uri, MessageLite payload, MessageLite.Builder converter, ResultCallback callback, ResponseMessage response) {
        handleResponse(tp, method, uri, payload, response, converter, callback);
    }

    // Handles the raw proto response from the request.
    // Handles the case of 401: Unauthorized by refreshing the token.
    // Turns bad statuses into RestfulRequestExceptions with readable messages.
    private <T extends MessageLite> void handleResponse(
            final TokenProvider tp, final int method, final String uri, final MessageLite payload,
            ResponseMessage response, MessageLite.Builder converter, final ResultCallback<List<T>> callback)
    {
        // This is the status inside the decoded envelope; a failing HTTP status goes to
        // handleError instead.
        final int statusCode = response.getStatusCode();
        final String statusMessage = response.getStatusMessage();
        if (statusCode == HttpURLConnection.HTTP_OK) {
            try {
                List<T> transformed = new ArrayList<T>();
                for (ByteString p : response.getPayloadList()) {
                    if (p != null) {
                        // The shared builder is cleared before each merge so fields from one
                        // element do not leak into the next; a null element stays null to keep
                        // positions aligned.
                        transformed.add((T)converter.clear().mergeFrom(p).build());
                    } else {
                        transformed.add(null);
                    }
                }
                callback.onSuccess(transformed);
            } catch (Exception ex) {
                notifyError(callback, ex);
            }
            return;
        }
        // Try to retry if unauthorized.
        else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && tp != null) {
            tp.fetchToken(new ResultCallback<String>() {
                @Override
                public void onSuccess(String token) {
                    // Resends with a null provider and the fresh token, so this retry happens at
                    // most once per call.
                    sendRequest(null, token, method, uri, payload, converter, callback);
                }

                @Override
                public void onError(Throwable error) {
                    Log.e("Restful", "Failed to renew token; escalating error...", error);
                    notifyError(callback, error);
                }
            });
        }
        // Otherwise notify of the bad status.
        else {
            // For example, status 404 with message "Not Found" on a GET of "/items" gives the
            // message "GET /items: 404 Not Found".
            notifyError(callback, new RestfulRequestException(methodName(method), uri, statusCode, statusMessage));
        }
    }

    // The retrieval has errored out. Some error types are passed on as they are;
    // otherwise the cause is passed on, or, if there is none, the error is
    // wrapped in a RestfulException.
    private void handleError(ResultCallback callback, int method, String url, VolleyError error) {
        // Timeouts are passed on unchanged.
        if (error instanceof TimeoutError) {
            notifyError(callback, error);
        } else {
            Throwable cause = error.getCause();
            if (cause == null) {
                NetworkResponse res = error.networkResponse;
                // Uses -1 when Volley supplied no network response.
                int statusCode = res != null ? res.statusCode : -1;
                cause = new RestfulException(methodName(method), url, statusCode, error.getMessage());
            }
            notifyError(callback, cause);
        }
    }

    private String methodName(int method) {
        switch (method) {
            case Request.Method.GET: return "GET";
            case Request.Method.POST: return "POST";
            case Request.Method.PUT: return "PUT";
            case Request.Method.DELETE: return "DELETE";
            case Request.Method.HEAD: return "HEAD";
        }
        // Any other method code, such as PATCH, is named "(UNKNOWN)" in logs and exception
        // messages.
        return "(UNKNOWN)";
    }

    protected void notifyError(ResultCallback<?> callback, Throwable error) {
        // Exceptions thrown by the caller's onError are logged and swallowed so they never escape
        // into Volley's delivery or the token callback.
        try {
            callback.onError(error);
        } catch (Exception ex) {
            Log.e("Restful", "Failed to dispatch error.", ex);
        }
    }

    public <T extends MessageLite> void fetchList(String uri,
                                          MessageLite.Builder converter,
                                          final ResultCallback<List<T>> callback)
    {
        // Sends a GET with no body and no token provider, so it has no auth parameter and no
        // 401 retry.
        sendRequest(null, null, Request.Method.GET, uri, null, converter, callback);
    }
}
