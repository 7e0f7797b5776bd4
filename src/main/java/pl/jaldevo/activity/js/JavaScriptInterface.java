/*
 * Exposes Java methods to JavaScript running in a WebView; each method marked @JavascriptInterface
 * passes its arguments unchanged to the listener given at construction. WebView calls these
 * methods on its own background thread, not the UI thread.
 */
package pl.jaldevo.activity.js;

import android.webkit.JavascriptInterface;

public class JavaScriptInterface {

  private OnHtmLoadedListener mListener;

  public JavaScriptInterface(OnHtmLoadedListener listener) {
    this.mListener = listener;
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public void getHtmlFromPage(String html) {
    mListener.loadHtml(html);
  }

  @JavascriptInterface
  public void getHtmlFromPageByAddress(String address) {
    mListener.loadHtmlByAddress(address);
  }

  @JavascriptInterface
  public void parsePage() {
    mListener.onParsePageOrdered();
  }

  @SuppressWarnings("unused")
  @JavascriptInterface
  public void startAutoTransaction(String userId, String orderId) {
    mListener.onStartAutoTransaction(userId, orderId);
  }

  /**
   * Receives the page's HTML or an address, a parse request, and a request to start an automatic
   * transaction for a user and order.
   */
  public interface OnHtmLoadedListener {
    void loadHtml(String html);

    void loadHtmlByAddress(String address);

    void onParsePageOrdered();

    void onStartAutoTransaction(String userId, String orderId);
  }
}
