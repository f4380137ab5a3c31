package app.theme;

/**
 * Menu entry holding a display title and a type code that is stored as the row tag.
 */
public final class MenuItem2 {
    
    public final String title;
    public final int type;
    
    public MenuItem2(String title, int type) {
        this.title = title;
        this.type = type;
    }
}
