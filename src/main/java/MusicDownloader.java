/*
 * Fetches an XML song list over HTTP and turns it into a Vector of SongGroup objects, each holding
 * SongItem entries, while copying page, image and song details into the song info held by AppCore.
 * download() builds the request from the given address, reads the whole response into memory,
 * normalizes it as UTF-8 text, then hands it to one of two pull-parser loops chosen by list type.
 * A static state value lets other callers see that a download is running and wait for it.
 * interrupt(), called from another thread, sets the cancel flag and closes the open connection so
 * a blocked read ends; the connection and stream are kept in fields so both methods reach them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class MusicDownloader extends Thread {
    /**
     * Static, so one value is shared by every instance: a download() that sees 1 waits instead of
     * starting, and interrupt() on any instance sets it to -1.
     */
    public static volatile int state = 0;
    

    /**
     * Set only by interrupt() and never cleared here, so once cancelled this instance's download()
     * returns null and the parse loops stop at their next event.
     */
    public volatile boolean cancelled = false;
    
    /**
     * Held in fields rather than locals so interrupt(), running on another thread, can close them
     * in the middle of a read.
     */
    private HttpConnection connection = null;
    private InputStream inputStream = null;

    /**
     * Builds groups from a root element named easou_down_list. An item is collected between its
     * start and end tags and added to the current group when it closes; a group joins the result
     * at its end tag. Parse errors are printed and other throwables logged, and in both cases the
     * groups completed so far are returned.
     */
    private Vector parseGroups(XmlStream xis) {
        Vector answer = new Vector();
        
        if (xis == null || cancelled) return answer;

        SongGroup sg = null;
        SongItem si = null;
        try {
            System.gc();
            // Returns null, not an empty vector, when less than 100 KB (102400 bytes) is free
            // after the collection. download() then passes the null on and marks an error.
            if (Runtime.getRuntime().freeMemory() < 1024 * 100) return null;
            try {
                KXmlParser xp = new KXmlParser();
                xp.setInput(xis);
                xp.nextTag();
                // require throws XmlPullParserException when the first tag has another name, which
                // the inner catch turns into an empty result.
                xp.require(XmlPullParser.START_TAG, null, "easou_down_list");
                int event = xp.getEventType();
                String s = null;
                while (event != XmlPullParser.END_DOCUMENT && !cancelled) {
                    if (event == XmlPullParser.START_TAG) {
                        s = xp.getName();
                        if ("group".equals(s)) {
                            sg = new SongGroup();
                            sg.setId(xp.getAttributeValue(null, "id"));
                            sg.setTitle(xp.getAttributeValue(null, "title"));
                            sg.setImagePath(xp.getAttributeValue(null, "imgpath"));
                            // The image path also goes to the shared song info, so with several
                            // groups the last group's path is the one kept.
                            AppCore.getInstance().getSongInfo().setImagePath(sg.getImagePath());
                        }
                        else if ("song".equals(s)) {
                            if (xp.getAttributeValue(null, "value") != null) AppCore.getInstance().getSongInfo().setSongName(xp.getAttributeValue(null, "value"));
                        }
                        else if ("songer".equals(s)) {
                            if (xp.getAttributeValue(null, "value") != null) {
                                String songName = AppCore.getInstance().getSongInfo().getSongName();
                                if (songName != null)
                                    AppCore.getInstance().getSongInfo().setSongName(new StringBuffer(songName).append("-").append(xp.getAttributeValue(null, "value")).toString());
                            }
                        }
                        else if ("item".equals(s)) {
                            si = new SongItem();
                            
                        }
                        else if ("text".equals(s)) {
                            if (si != null) {
                                si.setText(xp.getAttributeValue(null, "value"));
                                // Display text starts out equal to the text.
                                si.setDisplayText(xp.getAttributeValue(null, "value"));
                            }
                        }
                        else if ("url".equals(s)) {
                            if (si != null) {
                                si.setUrl(xp.getAttributeValue(null, "value"));
                                si.setUrlType(xp.getAttributeValue(null, "type"));
                                si.setUrlText(xp.getAttributeValue(null, "urltext"));
                                si.setHasUrl(true);
                            }
                        }
                        else if ("fileid".equals(s)) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the next() below moves past that element.
                            si.setFileId(xp.nextText());
                        }
                    }
                    else if (event == XmlPullParser.END_TAG) {
                        s = xp.getName();
                        if ("item".equals(s)) {
                            // Both must exist, so an item outside any group adds nothing; si is
                            // cleared so later text or url tags cannot change an item already
                            // added.
                            if (sg != null && si != null) {
                                sg.addItem(si);
                                si = null;
                            }
                        }
                        else if ("group".equals(s)) {
                            if (sg != null) answer.addElement(sg);
                        }
                    }
                    event = xp.next();
                }
                xis.close();
            }
            catch (XmlPullParserException xpe) {
                System.out.println(xpe.getMessage());
            }
        }
        catch (Throwable e) {
            Log.print("DownloadMusic>" + e.getMessage(), false);
        }
        return answer;

    }

    /**
     * Parses a root element named ttpod_tj_info, storing song id, page count, page URL and sp code
     * in the shared song info besides building groups. Unlike parseGroups it clears the current
     * group at its end tag, so items that appear after a group closes and before the next one
     * opens are dropped.
     */
    private Vector parseTjInfo(XmlStream xis) {
        Vector answer = new Vector();
        
        if (xis == null || cancelled) return answer;

        SongGroup sg = null;
        SongItem si = null;
        try {
            System.gc();
            // Same low-memory null return as parseGroups.
            if (Runtime.getRuntime().freeMemory() < 1024 * 100) return null;
            try {
                KXmlParser xp = new KXmlParser();
                xp.setInput(xis);
                xp.nextTag();
                xp.require(XmlPullParser.START_TAG, null, "ttpod_tj_info");
                int event = xp.getEventType();
                String s = null;
                while (event != XmlPullParser.END_DOCUMENT && !cancelled) {
                    if (event == XmlPullParser.START_TAG) {
                        s = xp.getName();
                        if ("songid".equals(s)) {
                            // nextText consumes the text and the end tag, so the END_TAG branch
                            // never sees songid.
                            AppCore.getInstance().getSongInfo().setSongId(xp.nextText());
                            
                        }
                        else if ("group".equals(s)) {
                            sg = new SongGroup();
                            sg.setId(xp.getAttributeValue(null, "id"));
                            sg.setTitle(xp.getAttributeValue(null, "title"));
                            sg.setImagePath(xp.getAttributeValue(null, "imgpath"));
                            if (xp.getAttributeValue(null, "allcount") != null) {
                            	// A non-numeric allcount throws NumberFormatException, caught by
                            	// the outer Throwable handler, which ends the parse with the
                            	// groups done so far.
                            	int count=Integer.parseInt(xp.getAttributeValue(null, "allcount"));
                            	int pagecount=0;
                            	// Ceiling division: with a page size of 20, a count of 45 gives
                            	// 45/20+1 = 3 pages and 40 gives exactly 2; a count of 0 gives 0
                            	// pages.
                            	if (count%Config.pageSize!=0)
                            		pagecount=count/Config.pageSize+1;
                            	else
                            		pagecount=count/Config.pageSize;
                            	AppCore.getInstance().getSongInfo().setPageCount(pagecount);
                            	

                            } 
                            if (xp.getAttributeValue(null, "pageurl") != null) {
                            	

                            	AppCore.getInstance().getSongInfo().setPageUrl(xp.getAttributeValue(null, "pageurl"));
                            
                            } 
                        }
                        else if ("item".equals(s)) {
                            si = new SongItem();
                        }
                        else if ("text".equals(s)) {
                            if (si != null) {
                                si.setText(xp.getAttributeValue(null, "value"));
                                si.setDisplayText(xp.getAttributeValue(null, "value"));
                            }
                        }
                        else if ("url".equals(s)) {
                            if (si != null) {
                                si.setUrl(xp.getAttributeValue(null, "value"));
                                si.setUrlType(xp.getAttributeValue(null, "type"));
                                si.setUrlText(xp.getAttributeValue(null, "urltext"));
                                if (xp.getAttributeValue(null, "spcode") != null) {
                                	

                                	// When spcode is absent the setter is not called, so the song
                                	// info keeps whatever sp code it already held.
                                	AppCore.getInstance().getSongInfo().setSpCode(xp.getAttributeValue(null, "spcode"));
                                
                                } 
                                si.setHasUrl(true);
                            }
                        }
                    }
                    else if (event == XmlPullParser.END_TAG) {
                        s = xp.getName();
                        if ("group".equals(s)) {
                            if (sg != null) {
                                answer.addElement(sg);
                                sg = null;
                            }
                        }
                        else if ("item".equals(s)) {
                            if (sg != null && si != null) {
                                sg.addItem(si);
                                si = null;
                            }
                        }
                    }
                    event = xp.next();
                }
            }
            catch (XmlPullParserException xpe) {
                System.out.println(xpe.getMessage());
            }
            // Sits outside the inner catch, so it runs after a parse error as well as after a
            // normal end.
            xis.close();
        }
        catch (Throwable e) {
            Log.print("DownloadMusic>" + e.getMessage(), false);
        }
        return answer;

    }

    public final void run(){
        
        
    }

    /**
     * 需要在关闭之前，在其他线程中调用，否则将不能退出流程序。
     */
    public final void interrupt() {
    	// Does not call super.interrupt(), so a thread sleeping in download()'s wait loop is not
    	// woken early; it leaves the loop when it next sees state -1.
    	cancelled = true;
    	// Set on the static field, which also ends the wait loop of any other caller blocked in
    	// download().
    	MusicDownloader.state=-1;
    	// Releases what a running download reads from; its finally block then finds null
    	try {
    		if (connection != null) connection.close();
    	}
    	catch (IOException e) {
    	}
    	try {
    		if (inputStream != null) inputStream.close();
    	}
    	catch (IOException e) {
    	}
    	inputStream = null;
    	connection = null;
    }

    // state: 1 = running, 2 = done, -1 = error
    public final Vector download(String url, int listType) {
        // Returns null when cancelled, when the parser lacked memory, or when this call only
        // waited for another download; otherwise the parsed groups, which may be empty.
        Vector answer = null;
        // A caller arriving while another download runs polls every 200 ms for at most 5000 ms (25
        // polls), then returns without downloading anything.
        if (state == 1) {
            int countDown = 5000;
            while (state == 1) {
                try {
                    System.out.println("sleep 200");
                    sleep(200);
                }
                catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                countDown = countDown - 200;
                if (countDown <= 0) break;
            }
        }
        else if (!cancelled) {
            state = 1;
            StringBuffer full = new StringBuffer();
            if (!url.startsWith("http://"))
                url = new StringBuffer("http://").append(url).toString();
            int idx = url.indexOf("//");
            int slash = url.indexOf("/", idx + 2);
            String hostport = url.substring(idx + 2, slash);
            String file = url.substring(slash + 1);
            full.append(file);
            // The path is sent without its leading slash; NetConnector gets host and path
            // separately.
            full.append(TTPod.getUrlSuffix());
            try {
                connection = NetConnector.open(full.toString(), hostport);
                inputStream = connection.openInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int b = -1;
                // Reads one byte at a time until end of stream, holding the whole response in
                // memory before any parsing starts.
                while ((b = inputStream.read()) != -1) {
                    baos.write(b);
                }
                byte[] xmlData = baos.toByteArray();
                try {
                    baos.close();
                } catch (Exception ignored) {}
                // Decoded so StringUtil.normalize can work on text, then encoded back to UTF-8
                // bytes for the parser.
                String str = new String(xmlData, "utf-8");
                str = StringUtil.normalize(str);
                XmlStream xis = new XmlStream(new ByteArrayInputStream(str.getBytes("utf-8")), 3);
                // A cancel during the read skips parsing and leaves state as interrupt() set it.
                if (!cancelled) {
                    if (listType == 1) {
                        answer = parseTjInfo(xis);
                    }
                    else {
                        answer = parseGroups(xis);
                    }
                    // An empty list is done too; null means the parser had too little memory.
                    state = (answer != null) ? 2 : -1;
                }
            }
            catch (Exception e) {
                // Any failure marks an error and rethrows the original exception through
                // sneakyThrow, because download declares no checked exceptions; the throw keyword
                // tells the compiler this path ends here.
                state = -1;
                throw sneakyThrow(e);
            }
            finally {
            	
            	
            	// Runs on success, failure and cancel alike; a close that fails sets state -1 even
            	// after a successful parse, while the answer is still returned.
            	try {
            		if (inputStream != null) {
            			inputStream.close();
            		}
            		inputStream = null;
            		}catch (IOException eh){
            			state = -1;
            		}

                try {
                	if (connection != null) {
                		connection.close();
                	}
                	connection = null;

            		}catch (IOException eh){
            			state = -1;
            		}
            	
            	
            	
            	
                
            }
        }
        // Checked again because interrupt() may arrive while parsing, so a cancelled call returns
        // null even if parsing finished.
        return cancelled ? null : answer;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and generic casts are unchecked
        // after erasure, so the original checked exception is thrown as it is.
        throw (T) thrown;
    }

}
