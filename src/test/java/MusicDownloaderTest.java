/*
 * Drives MusicDownloader against a local HTTP server on a free port that records each request URI
 * and answers with the body field, or with 404 when it is null. Each test resets the static
 * MusicDownloader.state to 0 first and clears TTPod.urlSuffix afterwards, since both are static
 * and would carry over into the next test. The tests cover parsing of both list kinds, cancelling
 * before and during a download, HTTP errors, a wrong root element, and waiting while another
 * download is marked running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class MusicDownloaderTest {
    private HttpServer server;
    // What the server answers; null answers 404
    private String body;
    /**
     * Request URIs in arrival order, path and query, such as /list.xml?s=1.
     */
    private final Vector requests = new Vector();

    @Before
    public void startServer() throws IOException {
        // Resets the shared static state; in these tests 1 makes download wait, a failed or
        // cancelled run leaves -1 and a finished one leaves 2.
        MusicDownloader.state = 0;
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.addElement(exchange.getRequestURI().toString());
            if (body == null) {
                // A length of -1 sends the status with no response body.
                exchange.sendResponseHeaders(404, -1);
            }
            else {
                // The length is the UTF-8 byte count, not the character count, so the byte-order
                // mark and any non-ASCII text are sent whole.
                byte[] data = body.getBytes("utf-8");
                exchange.sendResponseHeaders(200, data.length);
                OutputStream out = exchange.getResponseBody();
                out.write(data);
                out.close();
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        TTPod.urlSuffix = "";
    }

    private String url(String file) {
        return "127.0.0.1:" + server.getAddress().getPort() + "/" + file;
    }

    @Test
    public void downloadParsesGroupsAndSongInfo() {
        // A list with no groups must not keep later downloads waiting
        body = "<easou_down_list/>";
        assertEquals(0, new MusicDownloader().download(url("empty.xml"), 0).size());

        TTPod.urlSuffix = "?s=1";
        // The leading byte-order mark and newline check that text before the root is skipped, and
        // the item outside any group checks that it is dropped.
        body = "\uFEFF\n<easou_down_list><item><text value=\"lost\"/></item>"
                + "<group id=\"g1\" title=\"One\" imgpath=\"i1\"><song value=\"name\"/><songer value=\"singer\"/>"
                + "<item><text value=\"a\"/><url value=\"http://x/a\" type=\"mp3\" urltext=\"get\"/><fileid>f1</fileid></item></group>"
                + "<group id=\"g2\" title=\"Two\" imgpath=\"i2\"><item><text value=\"b\"/></item></group></easou_down_list>";
        Vector groups = new MusicDownloader().download(url("list.xml"), 0);

        // Index 1, since the empty.xml request came first; the suffix is appended after the path.
        assertEquals("/list.xml?s=1", requests.elementAt(1));
        assertEquals(2, groups.size());
        SongGroup first = (SongGroup) groups.elementAt(0);
        assertEquals("g1", first.getId());
        assertEquals("One", first.getTitle());
        assertEquals("i1", first.getImagePath());
        assertEquals(1, first.getItems().size());
        SongItem item = (SongItem) first.getItems().elementAt(0);
        assertEquals("a", item.getText());
        assertEquals("http://x/a", item.getUrl());
        assertEquals("mp3", item.getUrlType());
        assertEquals("get", item.getUrlText());
        assertEquals("f1", item.getFileId());
        SongGroup second = (SongGroup) groups.elementAt(1);
        assertEquals("b", ((SongItem) second.getItems().elementAt(0)).getText());
        SongInfo info = AppCore.getInstance().getSongInfo();
        assertEquals("name-singer", info.getSongName());
        // The image path is the last group's, i2, not the first group's i1.
        assertEquals("i2", info.getImagePath());
        // 2 is the state a finished download leaves.
        assertEquals(2, MusicDownloader.state);
    }

    @Test
    public void downloadParsesTjInfo() {
        // The item after the group stands outside any group and must not be added; allcount 25
        // over page size 10 rounds up to 3 pages.
        body = "<ttpod_tj_info><songid>7</songid><group id=\"g\" title=\"T\" allcount=\"25\" pageurl=\"p\">"
                + "<item><text value=\"a\"/><url value=\"u\" type=\"mp3\" urltext=\"get\" spcode=\"sp\"/></item></group>"
                + "<item><text value=\"late\"/></item></ttpod_tj_info>";
        Vector groups = new MusicDownloader().download(url("tj.xml"), 1);

        assertEquals(1, groups.size());
        Vector items = ((SongGroup) groups.elementAt(0)).getItems();
        assertEquals(1, items.size());
        assertEquals("u", ((SongItem) items.elementAt(0)).getUrl());
        SongInfo info = AppCore.getInstance().getSongInfo();
        assertEquals("7", info.getSongId());
        assertEquals(3, info.getPageCount());
        assertEquals("p", info.getPageUrl());
        assertEquals("sp", info.getSpCode());
    }

    @Test
    public void interruptCancelsDownload() {
        body = "<easou_down_list/>";
        MusicDownloader downloader = new MusicDownloader();
        // Interrupting before download starts makes it return null without sending any request.
        downloader.interrupt();

        assertNull(downloader.download(url("list.xml"), 0));
        assertEquals(-1, MusicDownloader.state);
        assertEquals(0, requests.size());
    }

    @Test
    public void interruptClosesARunningDownload() throws Exception {
        // A raw socket lets the test send part of a response and hold back the rest.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final String listUrl = "127.0.0.1:" + listener.getLocalPort() + "/list.xml";
        final MusicDownloader downloader = new MusicDownloader();
        Thread reader = new Thread(() -> {
            try {
                downloader.download(listUrl, 0);
            }
            catch (Exception e) {
            }
        });
        reader.start();
        Socket socket = listener.accept();
        OutputStream out = socket.getOutputStream();
        // Content-Length 35 covers both halves of the body, 17 plus 18 bytes, so the client keeps
        // waiting for more after the first half.
        out.write("HTTP/1.1 200 OK\r\nContent-Length: 35\r\n\r\n<easou_down_list>".getBytes("utf-8"));
        // The sleeps give the reader time to block mid-body before the interrupt, and give the
        // interrupt time to take effect before the rest is written.
        Thread.sleep(200);
        // interrupt runs on its own thread, apart from the blocked reader.
        new Thread(() -> downloader.interrupt()).start();
        Thread.sleep(200);
        out.write("</easou_down_list>".getBytes("utf-8"));

        // The client must close the connection: reading past its request ends instead of timing out
        socket.setSoTimeout(3000);
        InputStream in = socket.getInputStream();
        while (in.read() != -1);
        reader.join(3000);
        // download must have returned, whatever its result, within the join's 3 seconds.
        assertTrue(!reader.isAlive());
        socket.close();
        listener.close();
    }

    @Test
    public void wrongRootGivesNoGroups() {
        // Neither list type accepts another root element, so both give an empty Vector, not null.
        body = "<other><group id=\"g\"><item/></group></other>";
        assertEquals(0, new MusicDownloader().download(url("list.xml"), 0).size());
        assertEquals(0, new MusicDownloader().download(url("tj.xml"), 1).size());
    }

    @Test
    public void httpErrorThrowsIOException() {
        try {
            // missing.xml gets a 404 because body is null.
            new MusicDownloader().download(url("missing.xml"), 0);
            fail();
        }
        catch (Exception e) {
            assertTrue(e instanceof IOException);
        }
        // A failed download leaves state -1, as a cancelled one does.
        assertEquals(-1, MusicDownloader.state);
    }

    @Test
    public void downloadWaitsWhileAnotherRuns() {
        // Marks another download as running, so this one has to wait.
        MusicDownloader.state = 1;
        long start = System.currentTimeMillis();

        assertNull(new MusicDownloader().download(url("list.xml"), 0));
        // download waits at least 5 seconds, then gives up with null and sends no request.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(0, requests.size());
    }
}
