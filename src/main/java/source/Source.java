package source;

/**
 * A source of weather for a place.
 */
public interface Source {
}
