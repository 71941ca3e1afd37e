package picker;

/**
 * One option of a picker wheel: its place, the value it stands for, and the label shown
 * (toString gives the label).
 */
public class PickerOption<T> {
    private final int index;
    private final T value;
    private final String label;

    public PickerOption(int index, T value, String label) {
        this.index = index;
        this.value = value;
        this.label = label;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label == null ? String.valueOf(value) : label;
    }
}
