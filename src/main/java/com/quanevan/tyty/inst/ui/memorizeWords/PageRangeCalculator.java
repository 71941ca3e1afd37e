package com.quanevan.tyty.inst.ui.memorizeWords;

import com.quanevan.service.user.model.DataStartAndEnd;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the words of a word list into the ranges a special-training round learns: groups of at
 * most ten words, each group one range from start (inclusive) to end (exclusive). 25 words give
 * [0, 10), [10, 20), [20, 25); no words give the single empty range [0, 0).
 */
public class PageRangeCalculator {
    /** Words learned in one round, as in LearnWordsPresenter's batches of ten. */
    public static final int GROUP_SIZE = 10;

    private final int count;

    /** count: the number of words, as shown on a tab; anything not a number counts as none. */
    public PageRangeCalculator(String count) {
        this(parse(count));
    }

    public PageRangeCalculator(int count) {
        this.count = Math.max(0, count);
    }

    public DataStartAndEnd calculate() {
        DataStartAndEnd result = new DataStartAndEnd();
        if (count == 0) {
            result.pageList.add(single(0, 0));
            return result;
        }
        for (int start = 0; start < count; start += GROUP_SIZE) {
            result.pageList.add(single(start, Math.min(start + GROUP_SIZE, count)));
        }
        return result;
    }

    private static List<DataStartAndEnd.PageRange> single(int start, int end) {
        List<DataStartAndEnd.PageRange> group = new ArrayList<>(1);
        group.add(new DataStartAndEnd.PageRange(start, end));
        return group;
    }

    private static int parse(String count) {
        if (count == null) {
            return 0;
        }
        try {
            return Integer.parseInt(count.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
