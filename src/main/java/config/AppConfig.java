package config;

/**
 * Small value checks for the pickers' results.
 */
public class AppConfig {

    /** Null, empty or only blanks. */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
