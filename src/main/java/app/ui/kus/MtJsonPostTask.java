/*
 * Runnable that hands a JSON string to the page's loadMTForJSWithJson through the shared
 * WebManager.webView. The string is turned into a safe single-quoted JavaScript literal first.
 */
package app.ui.kus;

import app.ui.helpers.ViewUtils;

public class MtJsonPostTask implements Runnable {
    public final String json;

    public MtJsonPostTask(WebManager webManager, String json) {
        this.json = json;
    }

    @Override
    public void run() {
        // 调用JS函数
        // 页面上要先定义JS函数loadMTForJSWithJson()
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
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            }
        }
        return sb.toString();
    }
}
