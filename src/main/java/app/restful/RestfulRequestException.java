/*
 * Marks a bad status reported inside a decoded response envelope, as opposed to a transport
 * failure.
 */
package app.restful;

public class RestfulRequestException extends RestfulException {
    public RestfulRequestException(String method, String uri, int statusCode, String message) {
        super(method, uri, statusCode, message);
    }
}
