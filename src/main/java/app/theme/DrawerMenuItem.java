/*
 * Immutable pair of a localized menu title and its numeric type code.
 */
package app.theme;

public final class DrawerMenuItem {
    
    public final String title;
    public final int type;
    
    public DrawerMenuItem(String title, int type) {
        this.title = title;
        this.type = type;
    }
}
