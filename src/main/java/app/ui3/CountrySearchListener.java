package app.ui3;

/**
 * Marker type of the country search callback.
 */
public interface CountrySearchListener {
}
