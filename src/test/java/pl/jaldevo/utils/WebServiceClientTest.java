package pl.jaldevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.jaldevo.App;

/** WebServiceClient.doPost against a local HTTP server on the settings' port. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServiceClientTest {

    private static final String REQUEST = "{\"mobile_id\":\"x\",\"checksum\":\"c\",\"city\":\"Białystok\"}";

    private HttpServer server;
    private String reply;
    private String requestPath;
    private String requestBody;
    private String requestType;

    @Before
    public void setUp() {
        App.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void startServer(String replyBody) throws IOException {
        reply = replyBody;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            requestPath = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            requestType = exchange.getRequestHeaders().getFirst("Content-Type");
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
    }

    private static String error(int code) {
        return "{\"result\":{\"error\":{\"errorCode\":" + code + ",\"errorMessage\":\"Błąd " + code + "\"}}}";
    }

    private Exception postFailure() {
        try {
            WebServiceClient.doPost(REQUEST, "login");
        } catch (Exception e) {
            return e;
        }
        fail("no exception");
        return null;
    }

    @Test
    public void successReplyIsReturnedUnchanged() throws Exception {
        String body = "{\"result\":{\"result\":{\"name\":\"Łódź\"}}}";
        startServer(body);
        assertEquals(body, WebServiceClient.doPost(REQUEST, "login"));
        assertEquals("POST /ws/login", requestPath);
        assertEquals(REQUEST, requestBody);
        assertEquals("application/json; charset=utf-8", requestType);
    }

    @Test
    public void errorRepliesMapToExceptions() throws Exception {
        startServer(error(150));
        Exception e = postFailure();
        assertSame(SessionExpiredException.class, e.getClass());
        assertEquals(150, (int) ((WebServiceException) e).mErrorInfo.errorCode);

        reply = error(250);
        e = postFailure();
        assertSame(ReservationErrorException.class, e.getClass());
        assertEquals("Błąd 250", ((WebServiceException) e).mErrorInfo.getErrorInfo());

        reply = error(300);
        e = postFailure();
        assertSame(NoRoomException.class, e.getClass());
        assertEquals(300, (int) ((NoRoomException) e).mErrorInfo.errorCode);

        reply = error(1);
        e = postFailure();
        assertSame(WebServiceException.class, e.getClass());
        assertEquals("Błąd 1", ((WebServiceException) e).mErrorInfo.getErrorInfo());
    }

    @Test
    public void offlineGivesNoInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Exception e = postFailure();
        assertSame(IOException.class, e.getClass());
        assertEquals("No Internet connection", e.getMessage());
    }

    @Test
    public void transportFailureGivesIOExceptionWithCause() {
        Exception e = postFailure();
        assertSame(IOException.class, e.getClass());
        assertNotNull(e.getCause());
        assertEquals(e.getCause().toString(), e.getMessage());
    }
}
