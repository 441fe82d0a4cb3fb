import com.mirovio.neptune.common.util.URLCodec;
import com.mirovio.neptune.common.util.URLParser;

/**
 * Parses the URL given on the command line, prints its parts, then encodes and decodes it.
 */
public class UrlExample {
    public static void main(String[] args) {
        String url = args[0];
        URLParser parser = new URLParser(url);
        System.out.println("scheme:    " + parser.getScheme());
        System.out.println("authority: " + parser.getAuthority());
        System.out.println("path:      " + parser.getPath());
        System.out.println("query:     " + parser.getQueryParams());
        System.out.println("fragment:  " + parser.getFragment());
        System.out.println("encodeUrl: " + URLCodec.encodeUrl(url));
        System.out.println("decodeUrl: " + URLCodec.decodeUrl(url));
    }
}
