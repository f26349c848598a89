/*
 * A link of an element: url and icon, with the name held by Entity.
 * Entity.retrieveHyperlinksByEntityId fills it, and url and icon are not parcelled.
 */
package net.lanranor.model;

/**
 * A link shown on an element's detail, with the name of its icon.
 */
public class Hyperlink extends Entity {

    public static final String ENTITY = "hyperlink";

    private String url;
    private String icon;

    public Hyperlink() {
        super(ENTITY);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
