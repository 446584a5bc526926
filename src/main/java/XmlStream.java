import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * The reader the list parsers read; encoding 3 is UTF-8, the only one the app uses.
 */
public class XmlStream extends InputStreamReader {
    public XmlStream(InputStream in, int encoding) throws UnsupportedEncodingException {
        super(in, "utf-8");
    }
}
