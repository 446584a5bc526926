import java.io.IOException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * kXML's pull parser, reporting its parse errors as XmlParseException.
 */
public class XmlParser extends KXmlParser {
    public int next() throws XmlPullParserException, IOException {
        try {
            return super.next();
        }
        catch (XmlPullParserException e) {
            throw wrap(e);
        }
    }

    public int nextTag() throws XmlPullParserException, IOException {
        try {
            return super.nextTag();
        }
        catch (XmlPullParserException e) {
            throw wrap(e);
        }
    }

    public String nextText() throws XmlPullParserException, IOException {
        try {
            return super.nextText();
        }
        catch (XmlPullParserException e) {
            throw wrap(e);
        }
    }

    public void require(int type, String namespace, String name) throws XmlPullParserException, IOException {
        try {
            super.require(type, namespace, name);
        }
        catch (XmlPullParserException e) {
            throw wrap(e);
        }
    }

    private static XmlParseException wrap(XmlPullParserException e) {
        return (e instanceof XmlParseException) ? (XmlParseException) e : new XmlParseException(e.getMessage());
    }
}
