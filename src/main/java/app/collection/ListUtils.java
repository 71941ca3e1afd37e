package app.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small list helpers.
 */
public class ListUtils {
    /** A new modifiable list of the elements, in order. */
    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        return elements == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(elements));
    }
}
