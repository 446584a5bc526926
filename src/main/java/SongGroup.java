/*
 * Holds one group of a song list: the id, title and image path a parser sets, plus its song
 * entries in the order addItem receives them.
 */
import java.util.Vector;

/**
 * A group of a song list, holding its SongItems.
 */
public final class SongGroup {
    private String id;
    private String title;
    private String imagePath;
    private final Vector items = new Vector();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void addItem(SongItem item) {
        items.addElement(item);
    }

    /**
     * Returns the Vector itself, so changes made by the caller show up in the group.
     */
    public Vector getItems() {
        return items;
    }
}
