/**
 * An entry of a song list: its text and, where it has one, its link.
 */
public final class SongItem {
    /**
     * The value attribute of the item's text element.
     */
    private String text;
    private String displayText;
    private String url;
    private String urlType;
    private String urlText;
    private boolean hasUrl;
    /**
     * The text content of the item's fileid element, such as f1.
     */
    private String fileId;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public String getUrlText() {
        return urlText;
    }

    public void setUrlText(String urlText) {
        this.urlText = urlText;
    }

    public void setHasUrl(boolean hasUrl) {
        this.hasUrl = hasUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
