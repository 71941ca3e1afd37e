package result;

import java.util.List;

/**
 * A speech evaluation result as the evaluation service saves it (JSON): the context it was made
 * in (the text read) and its items, each of which can carry that context itself.
 */
public class EvaluateResult {
    public String context;
    public List<Item> items;

    /** One evaluated part of the reading. */
    public static class Item {
        public String context;
    }
}
