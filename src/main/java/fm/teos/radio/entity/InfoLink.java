package fm.teos.radio.entity;

/**
 * A link on the information screen, with the URL of its icon.
 */
public class InfoLink {
    private String title;
    private String link;
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }
}
