/*
 * Passes a JSON string to the page's loadMTForJSWithJson function through WebManager.webView,
 * after escaping it into a single-quoted JavaScript string literal.
 */
package app.ui.kus;

import app.ui.helpers.ViewUtils;

public class MtJsonLoadTask implements Runnable {
    public final String json;

    public MtJsonLoadTask(WebManager webManager, String json) {
        this.json = json;
    }

    @Override
    public void run() {
        // 调用JS函数
        WebManager.webView.loadUrl(ViewUtils.newBuilder("javascript:loadMTForJSWithJson('")
                .append(escapeJsString(json)).append("')").toString());
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // OR-ing with 0x10000 pads the hex to five digits and substring(1) keeps four:
                // '\'' (0x27) gives "10027", then "0027".
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            }
        }
        return sb.toString();
    }
}
