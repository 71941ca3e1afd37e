package evaluation.download;

import com.quanevan.service.media.model.evaluate.EvaluateRecord;
import com.quanevan.service.media.model.evaluate.eEvaluateType;

import java.util.ArrayList;
import java.util.List;

import result.EvaluateResult;

/**
 * The evaluation results of one page (or sentence) to download: the result files' addresses, the
 * local paths they are saved at (folder/0.json, folder/1.json, ...) and the results read from
 * them. For point reading each result file is one point, kept as a point record of its own.
 */
public class PageRecord {
    private final String id;
    private final List<String> urls;
    private final List<String> paths = new ArrayList<>();
    private final EvaluateResult[] results;
    private final List<PointRecord> pointRecords;

    public PageRecord(EvaluateRecord.PageEvaluateRecord record, String folder, eEvaluateType type) {
        this.id = record.id;
        this.urls = record.fileUrls == null ? new ArrayList<>() : new ArrayList<>(record.fileUrls);
        for (int i = 0; i < urls.size(); i++) {
            paths.add(folder + "/" + i + ".json");
        }
        this.results = new EvaluateResult[urls.size()];
        if (type == eEvaluateType.PointRead) {
            pointRecords = new ArrayList<>();
            for (int i = 0; i < urls.size(); i++) {
                List<String> pointUrls = new ArrayList<>();
                pointUrls.add(urls.get(i));
                List<String> pointPaths = new ArrayList<>();
                pointPaths.add(paths.get(i));
                pointRecords.add(new PointRecord(id + "_" + i, pointUrls, pointPaths));
            }
        } else {
            pointRecords = null;
        }
    }

    public String getId() {
        return id;
    }

    public List<String> getUrls() {
        return urls;
    }

    public List<String> getPaths() {
        return paths;
    }

    /** One slot per result file, filled as the files are read. */
    public EvaluateResult[] getResults() {
        return results;
    }

    /** The points of a point-reading page; null for other kinds. */
    public List<PointRecord> getPointRecords() {
        return pointRecords;
    }
}
