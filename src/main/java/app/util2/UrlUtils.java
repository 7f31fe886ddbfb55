/*
 * Form-style URL encoding and decoding in UTF-8. Null, empty input or any error gives an empty
 * string instead of an exception.
 */
package app.util2;

import com.aldaria.library.base.log.L;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * This class provides the functions for converting the string to "URL Encoded" format
 * or "URL Decoded" format.
 */
public class UrlUtils {

    public static String urlDecode(String url) {
        if (url == null || url.equals("")) {
            L.d("toURLDecoded error:" + url);
            return "";
        }
        try {
            String dstUrl = new String(url.getBytes(), "UTF-8");
            // Plus signs decode to spaces and %XX to bytes, so "a+b%26c" becomes "a b&c"; a
            // malformed escape such as %zz throws and yields "".
            return URLDecoder.decode(dstUrl, "UTF-8");
        } catch (Exception e) {
            L.e("toURLDecoded error:" + url, e);
            return "";
        }
    }


    public static String urlEncode(String url) {
        if (url == null || url.equals("")) {
            L.d("toURLEncoded error:" + url);
            return "";
        }
        try {
            String dstUrl = new String(url.getBytes(), "UTF-8");
            // Spaces become + and reserved characters become %XX, so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(dstUrl, "UTF-8");
        } catch (Exception e) {
            L.e("toURLEncoded error:" + url, e);
            return "";
        }
    }
}
