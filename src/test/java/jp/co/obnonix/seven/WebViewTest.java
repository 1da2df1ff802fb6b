/*
 * Checks the in-game web view that FineModule opens over the game. It covers the loaded address,
 * the view's size, the messages its page sends through the JavaScript bridge, which links leave
 * for the browser, and how certificate errors are answered. The configuration qualifier sets a
 * 2400 by 1080 dp screen at mdpi, where one dp is one pixel, so the layout numbers below are plain
 * pixels.
 */
package jp.co.obnonix.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import jp.co.obnonix.seven.fine.FineModule;
import jp.co.obnonix.seven.fine.JavaScriptInterface;

/** The in-game web view, its size, its JavaScript bridge, the privacy link and SSL errors. */
@Config(qualifiers = "w2400dp-h1080dp-mdpi")
public class WebViewTest extends GameTest {
    private final MainActivity activity = launchGame().get();

    /**
     * Opens the news page and finds the WebView that the call added to the activity; idle() lets
     * the posted open run first.
     */
    private WebView open() {
        FineModule.callWebviewOpen("https://publish.example/news");
        idle();
        return find(activity, WebView.class);
    }

    /**
     * Calls the bridge object the page sees as callbackHandler, just as page script would, then
     * idles so that work posted from the message runs.
     */
    private void post(WebView webView, String message) {
        ((JavaScriptInterface) shadowOf(webView).getJavascriptInterface("callbackHandler")).postMessage(message);
        idle();
    }

    @Test
    public void opensFitsTheScreenAndCloses() {
        WebView webView = open();
        assertEquals("https://publish.example/news", shadowOf(webView).getLastLoadedUrl());
        assertFalse(FineModule.callIsWebviewClose());

        // 1280 by 630 is expected to become 1920 by 945 pixels, a factor of 1.5 on both sides. The
        // 135 below is the 1080-pixel screen height less 945.
        FineModule.callSetWebViewSize(1280f, 630f);
        idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(1920, params.width);
        assertEquals(945, params.height);
        assertEquals(135, params.bottomMargin);

        FineModule.callWebviewClose();
        idle();
        assertNull(find(activity, WebView.class));
        assertTrue(FineModule.callIsWebviewClose());
    }

    @Test
    public void pageMessagesCloseJumpOrOpenTheBrowser() {
        WebView webView = open();
        // A message that is not JSON is ignored: the view stays open, as the check after the next
        // message shows.
        post(webView, "not a message");
        // A command is a name followed by comma-separated arguments. openBrowser sends its address
        // to an outside activity and keeps the view open.
        post(webView, "{\"command\":\"openBrowser,https://publish.example/help\"}");
        assertEquals("https://publish.example/help", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNotNull(find(activity, WebView.class));

        // transScene closes the view and passes the scene number and name on to the engine.
        post(webView, "{\"command\":\"transScene,3,Title\"}");
        assertNull(find(activity, WebView.class));
        assertTrue(saw("engine: webviewAfterJumpScene 3 Title"));

        post(open(), "{\"command\":\"closeWebView\"}");
        assertNull(find(activity, WebView.class));
        assertTrue(FineModule.callIsWebviewClose());
    }

    @Test
    public void privacyLinkGoesToTheBrowser() {
        WebViewClient client = shadowOf(open()).getWebViewClient();

        // Ordinary addresses stay in the view: false means the WebView loads them itself, and
        // nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(null, "https://publish.example/news/2"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The privacy page is taken over: true stops the view from loading it, and a browser view
        // intent is started instead.
        assertTrue(client.shouldOverrideUrlLoading(null, "https://www.publish.example/privacy/index.html"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.publish.example/privacy/index.html", browser.getDataString());
    }

    /**
     * Records which of the two answers the client gave; answer stays null if the client called
     * neither.
     */
    private static class Handler extends SslErrorHandler {
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    private String sslAnswer(WebViewClient client, int error, String url) {
        Handler handler = new Handler();
        // The view is passed as null and the certificate holds placeholder names; only the error
        // kind and the address differ between the cases.
        client.onReceivedSslError(null, handler, new SslError(error, new SslCertificate("a", "b", "c", "d"), url));
        return handler.answer;
    }

    @Test
    public void certificateErrorsCancelTheLoadEvenForTheGameHost() {
        WebViewClient client = shadowOf(open()).getWebViewClient();

        // Both error kinds are cancelled, whether the address is on the game's host or on another.
        assertEquals("cancel", sslAnswer(client, SslError.SSL_UNTRUSTED, "https://publish.example/news"));
        assertEquals("cancel", sslAnswer(client, SslError.SSL_UNTRUSTED, "https://other.example/news"));
        assertEquals("cancel", sslAnswer(client, SslError.SSL_EXPIRED, "https://publish.example/news"));
    }
}
