/*
 * Checked exception whose message joins method, URI, status code and message, keeping the status
 * code for getStatusCode.
 */
package app.restful;

public class RestfulException extends Exception {
    private int statusCode;

    public RestfulException(String method, String uri, int statusCode, String message) {
        super(method + " " + uri + ": " + statusCode + " " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
