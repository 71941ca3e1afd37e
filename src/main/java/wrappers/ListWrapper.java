package wrappers;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a server list on to a page: a copy of its own, empty for no list.
 */
public class ListWrapper {
    public static <T> List<T> wrap(List<T> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
