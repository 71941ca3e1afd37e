package flow;

import java.util.ArrayList;
import java.util.List;

import teachflow.FlowItem;

/**
 * A lesson's teaching flow as loaded: its items in order.
 */
public class FlowResult {
    public List<FlowItem> items = new ArrayList<>();
}
