package rules;

import java.io.Serializable;

/**
 * A rule for laying out an assignment's days (such as every day, or weekdays only), known by the
 * name it is shown with; the assignment's default title starts with it.
 */
public class AssignRule implements Serializable {
    private final String name;

    public AssignRule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
