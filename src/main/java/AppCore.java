/**
 * The app's shared state.
 */
public final class AppCore {
    /**
     * Created when the class loads, so every getInstance call returns this one object.
     */
    private static final AppCore instance = new AppCore();

    /**
     * Final, so every caller shares this one SongInfo for the app's whole run.
     */
    private final SongInfo songInfo = new SongInfo();

    public static AppCore getInstance() {
        return instance;
    }

    public SongInfo getSongInfo() {
        return songInfo;
    }
}
