/*
 * Builds an http URL from a host:port and a path, and opens it as an HttpConnection.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NetConnector {
    // file is given without its leading slash
    public static HttpConnection open(String file, String hostport) throws IOException {
        return (HttpConnection) Connector.open(new StringBuffer("http://").append(hostport).append("/").append(file).toString());
    }
}
