import org.xmlpull.v1.XmlPullParserException;

/**
 * A parse error of XmlParser, the type the list parsers catch.
 */
public class XmlParseException extends XmlPullParserException {
    public XmlParseException(String message) {
        super(message);
    }
}
