/*
 * Lazily created singleton whose static context and WebView are shared by the JSON page tasks.
 */
package app.ui.kus;

import android.content.Context;
import android.webkit.WebView;

public class WebManager {
  public static Context appContext;
  public static WebView webView;
  public static WebManager self;

  public static WebManager getInstance() {
    // The first call creates self; every later call returns that same object.
    if (null == self) {
      self = new WebManager();
    }
    return self;
  }


}
