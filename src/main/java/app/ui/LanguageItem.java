package app.ui;

/**
 * One row of the language list: the locale code, the name written in that language, the English
 * name and whether the language is written right to left.
 */
public final class LanguageItem {

    public final String code;
    public final String nativeName;
    public final String englishName;
    public final boolean rtl;

    /**
     * rtl is given per item, not derived from the code, so it must be set to match the language.
     */
    public LanguageItem(String code, String nativeName, String englishName, boolean rtl) {
        this.code = code;
        this.nativeName = nativeName;
        this.englishName = englishName;
        this.rtl = rtl;
    }
}
