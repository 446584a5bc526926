/*
 * Reads Url-Suffix and the download settings from the JAD, downloads the list on a thread of its
 * own, and prints each group with its items and then the shared SongInfo fields. startApp stores
 * the suffix before the thread starts, so the download sees it. Any exception is logged, and the
 * MIDlet ends itself in every case.
 */
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The app's MIDlet: downloads the list its JAD names and prints what came back.
 */
public class TTPod extends MIDlet implements Runnable {
    // Appended to every list request; the JAD's Url-Suffix
    static String urlSuffix = "";

    public static String getUrlSuffix() {
        return urlSuffix;
    }

    protected void startApp() {
        String suffix = getAppProperty("Url-Suffix");
        // A missing property becomes an empty string, so the suffix adds nothing to requests.
        urlSuffix = (suffix == null) ? "" : suffix;
        new Thread(this).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void run() {
        try {
            // The tests use list type 0 for the down list and 1 for the tj info; a missing or
            // non-numeric value makes parseInt throw, which the catch logs.
            Vector groups = new MusicDownloader().download(getAppProperty("Download-Url"), Integer.parseInt(getAppProperty("Download-List-Type")));
            // In the tests download returns null when it was interrupted or gave up waiting for
            // another download.
            if (groups == null) {
                System.out.println("groups: null");
            }
            else {
                for (int i = 0; i < groups.size(); i++) {
                    SongGroup sg = (SongGroup) groups.elementAt(i);
                    System.out.println("group " + sg.getId() + ": " + sg.getTitle());
                    Vector items = sg.getItems();
                    for (int j = 0; j < items.size(); j++) {
                        SongItem si = (SongItem) items.elementAt(j);
                        System.out.println("  item " + si.getText() + ", url " + si.getUrl() + ", file id " + si.getFileId());
                    }
                }
            }
            SongInfo info = AppCore.getInstance().getSongInfo();
            System.out.println("song name: " + info.getSongName());
            System.out.println("image path: " + info.getImagePath());
            System.out.println("song id: " + info.getSongId());
            System.out.println("page count: " + info.getPageCount());
            System.out.println("page url: " + info.getPageUrl());
            System.out.println("sp code: " + info.getSpCode());
        }
        catch (Exception e) {
            Log.print("TTPod>" + e, false);
        }
        // Reached after success and failure alike, so the MIDlet exits after one run.
        notifyDestroyed();
    }
}
