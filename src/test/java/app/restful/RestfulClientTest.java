/*
 * Tests RestfulClient against two local HTTP servers. WeatherApiServer, loaded with its DATA set,
 * supplies real metadata and a 404. A JDK HttpServer gives hand-made answers for a token check,
 * HTTP 500, an unparsable body and a two-payload reply. Each answer is a ResponseMessage protobuf
 * whose status code and payload byte strings the client turns into parsed messages or exceptions.
 * Results arrive in an AwaitCallback, which idles the main looper until Volley delivers them.
 */
package app.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;

import app.util.AwaitCallback;
import app.util.ResultCallback;
import model.Metadata;
import model.MetadataPoint;
import model.TargetType;
import proto.ResponseMessage;
import weatherserver.WeatherApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestfulClientTest {
    private WeatherApiServer api;
    private HttpServer other;
    private RestfulClient client;
    /**
     * Counts fetchToken calls. JUnit makes a new instance for each test, so the count starts at 0
     * in every test and accumulates across that test's requests.
     */
    private int renewals;

    @Before
    public void setUp() throws IOException {
        api = WeatherApiServer.start(WeatherApiServer.DATA);
        // Answers the stand-in never gives: a token check, an HTTP error and a broken body.
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/secret", exchange -> {
            // Only the query auth=fresh gets a 200 with one Metadata payload whose time is 7; any
            // other token gets a 401 ResponseMessage. The test therefore expects the client to
            // send the token as the auth query value.
            boolean fresh = exchange.getRequestURI().getQuery().equals("auth=fresh");
            reply(exchange, (fresh
                    ? ResponseMessage.newBuilder().setStatusCode(200)
                            .addPayload(Metadata.newBuilder().setTime(7).build().toByteString())
                    : ResponseMessage.newBuilder().setStatusCode(401).setStatusMessage("Unauthorized"))
                    .build().toByteArray());
        });
        other.createContext("/broken", exchange -> {
            // A 500 status with a 4-byte body that is not a ResponseMessage. The test expects a
            // plain RestfulException carrying 500, not a parse error.
            exchange.sendResponseHeaders(500, 4);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("down".getBytes());
            }
        });
        other.createContext("/garbage", exchange ->
                reply(exchange, new byte[] {(byte) 0xff, 0x01}));
        // Two payloads with one point each. If the client merged both into the one builder it is
        // given, the second message would hold 2 points and not 1.
        other.createContext("/two", exchange -> reply(exchange, ResponseMessage.newBuilder().setStatusCode(200)
                .addPayload(Metadata.newBuilder().addPoints(MetadataPoint.newBuilder().setId("P1")).build().toByteString())
                .addPayload(Metadata.newBuilder().addPoints(MetadataPoint.newBuilder().setId("P2")).build().toByteString())
                .build().toByteArray()));
        other.start();
    }

    /**
     * Sends body.length as the content length. Closing the stream in try-with-resources ends the
     * exchange.
     */
    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void tearDown() {
        // Stops both servers after each test so that no listener is left running into the next
        // one.
        api.stop();
        other.stop(0);
    }

    @Test
    public void fetchesPayloadsAndTurnsBadStatusesIntoRequestExceptions() {
        client = RestfulClient.create(RuntimeEnvironment.getApplication(), api.getUrl());
        AwaitCallback<List<Metadata>> metadata = new AwaitCallback<>();
        // The path already carries lang=EN as its query.
        client.fetchList("/restful/v3/metadata/mountain?lang=EN", Metadata.newBuilder(), metadata);
        assertEquals(TargetType.MOUNTAIN, metadata.result().get(0).getType());
        // 12 points is what DATA holds for the mountain metadata.
        assertEquals(12, metadata.result().get(0).getPointsCount());

        AwaitCallback<List<Metadata>> missing = new AwaitCallback<>();
        client.fetchList("/restful/v3/weather/X999", Metadata.newBuilder(), missing);
        RestfulRequestException error = (RestfulRequestException) missing.error();
        assertEquals(404, error.getStatusCode());
        // The message joins the method, the path, the status code and the status text.
        assertEquals("GET /restful/v3/weather/X999: 404 Not Found", error.getMessage());
    }

    @Test
    public void renewsTheTokenOnceAfter401() throws Exception {
        client = RestfulClient.create(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + other.getAddress().getPort());
        // getToken gives "stale", which /secret refuses with 401. The client then calls
        // fetchToken, retries with "fresh" and gets time 7, so renewals is 1.
        AwaitCallback<List<Metadata>> renewed = send(tokens("fresh", null));
        assertEquals(7, renewed.result().get(0).getTime());
        assertEquals(1, renewals);

        // The renewed token is used once: a second 401 is reported, not retried.
        AwaitCallback<List<Metadata>> refused = send(tokens("wrong", null));
        // The renewal gives "wrong", so the retry also gets 401, and renewals reaches 2 in this
        // test.
        assertEquals(401, ((RestfulRequestException) refused.error()).getStatusCode());
        assertEquals(2, renewals);

        IOException offline = new IOException("offline");
        // When renewal fails, that exact Throwable is passed on unwrapped.
        assertSame(offline, send(tokens(null, offline)).error());
    }

    @Test
    public void passesOnTransportAndParseErrors() {
        client = RestfulClient.create(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + other.getAddress().getPort());
        AwaitCallback<List<Metadata>> broken = new AwaitCallback<>();
        client.fetchList("/broken", Metadata.newBuilder(), broken);
        RestfulException error = (RestfulException) broken.error();
        // An HTTP 500 gives the base RestfulException with that status, kept apart from
        // RestfulRequestException, which the ResponseMessage status cases give.
        assertFalse(error instanceof RestfulRequestException);
        assertEquals(500, error.getStatusCode());

        AwaitCallback<List<Metadata>> garbage = new AwaitCallback<>();
        client.fetchList("/garbage", Metadata.newBuilder(), garbage);
        assertTrue(garbage.error() instanceof InvalidProtocolBufferException);
    }

    @Test
    public void givesOneSeparateMessagePerPayload() {
        client = RestfulClient.create(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + other.getAddress().getPort());
        AwaitCallback<List<Metadata>> two = new AwaitCallback<>();
        client.fetchList("/two", Metadata.newBuilder(), two);
        // Each payload becomes its own message, in payload order.
        assertEquals(2, two.result().size());
        assertEquals("P1", two.result().get(0).getPoints(0).getId());
        assertEquals(1, two.result().get(1).getPointsCount());
        assertEquals("P2", two.result().get(1).getPoints(0).getId());
    }

    // A provider whose token is stale and whose renewal gives the token or fails with the error.
    private TokenProvider tokens(String token, Throwable failure) {
        return new TokenProvider() {
            @Override
            public void fetchToken(ResultCallback<String> callback) {
                // Counts every renewal attempt, whether it then fails or succeeds.
                renewals++;
                if (failure != null) {
                    callback.onError(failure);
                } else {
                    callback.onSuccess(token);
                }
            }

            @Override
            public String getToken() {
                return "stale";
            }
        };
    }

    // The app hands no token provider in yet, so the request that takes one is reached directly.
    private AwaitCallback<List<Metadata>> send(TokenProvider tokens) throws Exception {
        // Looks up sendRequest by reflection. The parameter types must match its declaration
        // exactly, or getDeclaredMethod throws NoSuchMethodException.
        Method send = RestfulClient.class.getDeclaredMethod("sendRequest", TokenProvider.class,
                String.class, int.class, String.class, MessageLite.class, MessageLite.Builder.class,
                ResultCallback.class);
        send.setAccessible(true);
        AwaitCallback<List<Metadata>> callback = new AwaitCallback<>();
        // Passes the arguments in declared order: the provider, a null String, 0 for the int, the
        // path, a null message, the payload builder and the callback.
        send.invoke(client, tokens, null, 0, "/secret", null, Metadata.newBuilder(), callback);
        return callback;
    }
}
