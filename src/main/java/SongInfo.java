/**
 * What the list parsers learn of the current song.
 */
public final class SongInfo {
    /**
     * The tests expect the song and songer values joined by a hyphen, such as name-singer.
     */
    private String songName;
    /**
     * In the tests this ends as the last group's imgpath, i2 after groups with i1 and i2.
     */
    private String imagePath;
    private String songId;
    /**
     * For an allcount of 25 the tests expect 3, which is 25 over Config.pageSize 10, rounded up.
     */
    private int pageCount;
    private String pageUrl;
    /**
     * Taken from the spcode attribute of an item's url element.
     */
    private String spCode;

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getSpCode() {
        return spCode;
    }

    public void setSpCode(String spCode) {
        this.spCode = spCode;
    }
}
