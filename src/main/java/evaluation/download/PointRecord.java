package evaluation.download;

import java.util.List;

import result.EvaluateResult;

/**
 * The evaluation result files of one point of a point-reading page: their addresses, the local
 * paths they are saved at, and the results read from them (one slot per file).
 */
public class PointRecord {
    private final String id;
    private final List<String> urls;
    private final List<String> paths;
    private final EvaluateResult[] results;

    public PointRecord(String id, List<String> urls, List<String> paths) {
        this.id = id;
        this.urls = urls;
        this.paths = paths;
        this.results = new EvaluateResult[urls == null ? 0 : urls.size()];
    }

    public List<String> getUrls() {
        return urls;
    }

    public List<String> getPaths() {
        return paths;
    }

    public EvaluateResult[] getResults() {
        return results;
    }
}
