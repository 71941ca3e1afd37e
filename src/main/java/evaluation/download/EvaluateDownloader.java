/*
 * Downloads the result files for one evaluation record into a per-type folder under the app's
 * download directory, then parses each file into an EvaluateResult. The constructor sets up either
 * a flat list of whole-evaluation paths or PageRecord objects, depending on the evaluation type.
 * download first clears the folder off the main thread. It then starts one tracked download per
 * URL and stores each parsed result in the array slot matching that URL's index. The caller's
 * callback is handed to a FinishTracker that gathers all of those waits.
 */
package evaluation.download;

import app.common.CacheFiles;
import app.common.FinishTracker;

import com.quanevan.common.downloader.eDownloadQuene;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.evaluate.EvaluateRecord;
import com.quanevan.service.media.model.evaluate.eEvaluateOrigin;
import com.quanevan.service.media.model.evaluate.eEvaluateType;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;

import callback.FinishCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import download.DownloadCallback;

import result.EvaluateResult;

import download.DownloadResult;

import parser.EvaluateResultParser;

public class EvaluateDownloader {
    /**
     * Allocated by buildWholePaths with one slot per whole-file URL; it stays null for other types
     * or when no URLs exist, and a slot stays null when its file fails to download or parse.
     */
    private EvaluateResult[] results;

    /**
     * Local targets for whole-file downloads, kept index-aligned with wholeFileUrls.
     */
    private List<String> paths = new ArrayList<>();

    private Map<String, PageRecord> pageRecordsById = new HashMap<>();

    private List<PageRecord> pageRecords = new ArrayList<>();

    private eContentType contentType;
    private eEvaluateType evaluateType;
    private eEvaluateOrigin evaluateOrigin;
    private String serverId;
    private String instId;
    private String userId;
    private String contentId;

    private List<String> wholeFileUrls;
    /**
     * Shared root for every download path, and also the folder that clearDownloadDir deletes
     * before a download begins.
     */
    String downloadDir = String.format("%s/download", AppContext.environment.rootPath);

    public Map<String, PageRecord> getPageRecordsById() {
        return pageRecordsById;
    }

    /** The page records, sorted by id. */
    public List<PageRecord> getPageRecords() {
        return pageRecords;
    }

    public EvaluateDownloader(EvaluateRecord evaluateRecord) {
        serverId = evaluateRecord.getServerId();
        instId = evaluateRecord.getInstId();
        userId = evaluateRecord.getUserId();
        contentId = evaluateRecord.getContentId();
        contentType = evaluateRecord.getContentType();
        evaluateOrigin = evaluateRecord.getEvaluateOrigin();
        evaluateType = evaluateRecord.getEvaluateType();
        if (evaluateType == eEvaluateType.WholeRead) {
            wholeFileUrls = evaluateRecord.getWholeFileUrls();
            buildWholePaths();
        } else {
            if (evaluateRecord.getPageEvaluateRecords() != null) {
                // Index i is the record's position in the incoming list, before sorting, so
                // pagePath(i) follows that order and not the id order.
                for (int i = 0; i < evaluateRecord.getPageEvaluateRecords().size(); i++) {
                    if (evaluateType == eEvaluateType.PageRead) {
                        PageRecord pageRecord = new PageRecord(evaluateRecord.getPageEvaluateRecords().get(i), pagePath(i), evaluateType);
                        // A duplicate id replaces the earlier map entry, but both records stay in
                        // the list.
                        pageRecordsById.put(pageRecord.getId(), pageRecord);
                        pageRecords.add(pageRecord);
                    } else if (evaluateType == eEvaluateType.PointRead) {
                        PageRecord pageRecord = new PageRecord(evaluateRecord.getPageEvaluateRecords().get(i), pagePath(i), evaluateType);
                        pageRecordsById.put(pageRecord.getId(), pageRecord);
                        pageRecords.add(pageRecord);
                    }

                }
                // This runs for any non-whole type, even one that added no records, in which case
                // it sorts an empty list.
                sortPageRecords();
            } else {
                LSLogUtils.dAli("EvaluateServiceError", "getPageEvaluateRecords==null");
            }
        }

    }

    private void buildWholePaths() {
        if (wholeFileUrls == null || wholeFileUrls.size() == 0) {
            LSLogUtils.dTagAli("EvaluateServiceError", "整体测评缺少xml文件");
            return;
        }
        // Sized before any download so the callbacks can write into a fixed slot in any completion
        // order.
        results = new EvaluateResult[wholeFileUrls.size()];
        for (int i = 0; i < wholeFileUrls.size(); i++) {
            // For example, the third URL gets downloadDir/<type>/2.xml.
            String path = downloadDir + "/" + evaluateType.toString() + "/" + i + ".xml";
            paths.add(path);
        }
    }


    private void downloadWholeRecords(FinishTracker tracker) {
        // An empty list leaves getResults null, as buildWholePaths returned before allocating it,
        // so it registers one failed wait, the same as a null list.
        if (wholeFileUrls == null || wholeFileUrls.isEmpty()) {
            tracker.newWaiting("WholeRecord").onFinish(false);
            return;
        }
        for (int loop = 0; loop < wholeFileUrls.size(); loop++) {
            // Each URL gets its own named wait, so the tracker counts every file separately.
            final FinishCallback callback = tracker.newWaiting("WholeRecord" + loop);
            final int finalLoop = loop;
            downloadFile(wholeFileUrls.get(loop), paths.get(loop), new FinishCallback() {
                @Override
                public void onFinish(boolean success) {
                    if (success) {
                        EvaluateResult result = loadResult(paths.get(finalLoop));
                        if (result != null) {
                            // A parse failure leaves the slot null, but the wait still reports the
                            // download's own success flag.
                            results[finalLoop] = result;
                        }
                    }
                    callback.onFinish(success);
                }
            });
        }
    }

    /**
     * Only the downloader's success flag reaches the caller; the DownloadResult itself is ignored.
     */
    public void downloadFile(String fileUrl, String path, final FinishCallback callback) {
        AppContext.downloader.download(
                fileUrl,
                true,
                path,
                eDownloadQuene.normal,
                null,
                null,
                new DownloadCallback<DownloadResult>() {
                    @Override
                    public void onResult(boolean isSuccess, DownloadResult result) {
                        callback.onFinish(isSuccess);
                    }
                });
    }

    public void downloadPageRecords(FinishTracker tracker) {
        boolean isZero = true;
        int index = 0;
        // index counts only records that have a URL list, because the continue below skips the
        // increment.
        for (final PageRecord pageRecord : pageRecords) {
            if (pageRecord.getUrls() == null) {
                continue;
            }

            for (int loop = 0; loop < pageRecord.getUrls().size(); loop++) {
                isZero = false;
                // The wait name is plain string concatenation, so index 1 and loop 2 give
                // "PageRecord12".
                final FinishCallback callback = tracker.newWaiting("PageRecord" + index + loop);
                final int finalLoop = loop;
                // URLs and paths are read by the same loop index, so each record's path list must
                // be at least as long as its URL list.
                downloadFile(pageRecord.getUrls().get(loop), pageRecord.getPaths().get(loop), new FinishCallback() {
                    @Override
                    public void onFinish(boolean success) {
                        if (success) {
                            EvaluateResult result = loadResult(pageRecord.getPaths().get(finalLoop));
                            if (result != null) {
                                pageRecord.getResults()[finalLoop] = result;
                            }
                        }
                        callback.onFinish(success);
                    }
                });
            }
            index++;
        }
        // When no record has any URL, a single failed wait is registered, so the tracker receives
        // a failure rather than no waits at all.
        if (isZero) {
            tracker.newWaiting("PageRecord").onFinish(false);
        }
    }

    public EvaluateResult loadResult(String path) {
        File file = new File(path);
        // A missing file gives null, and every caller then skips storing a result.
        if (!file.exists()) {
            return null;
        }
        // The path variable is reused to hold the file's text, which is then passed to the parser.
        path = CacheFiles.readFile(path);
        EvaluateResult evaluateResult = new EvaluateResultParser().parse(path);
        if (evaluateResult != null && evaluateResult.items != null) {
            for (int index = 0; index < evaluateResult.items.size(); index++) {
                // Each item gets the parsed result's shared context, so an item can be used
                // without its parent.
                evaluateResult.items.get(index).context = evaluateResult.context;
            }
        }
        return evaluateResult;
    }

    private void clearDownloadDir(final FinishCallback callback) {
        // Deleting runs on the executor thread, and the callback is posted back to the main
        // handler, so the later download setup happens on the main thread.
        AppContext.environment.executor.execute(new Runnable() {
            @Override
            public void run() {
                CacheFiles.deleteFile(downloadDir);
                AppContext.environment.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reports true whatever the delete did, so download always goes on to
                        // start its downloads.
                        callback.onFinish(true);
                    }
                });
            }
        });
    }

    private String pagePath(int index) {
        // A folder per page, such as downloadDir/<type>/0; the individual file paths are held by
        // the PageRecord.
        return downloadDir + "/" + evaluateType.toString() + "/" + index;
    }

    private void sortPageRecords() {
        Collections.sort(pageRecords, new Comparator<PageRecord>() {
            @Override
            public int compare(PageRecord pageRecord1, PageRecord pageRecord2) {
                // Ids must parse as integers, or Integer.parseInt throws NumberFormatException.
                // Ordering is numeric, so ids "10" and "2" sort as 2 then 10.
                return Integer.parseInt(pageRecord1.getId()) - Integer.parseInt(pageRecord2.getId());
            }
        });
    }


    public eEvaluateType getEvaluateType() {
        return evaluateType;
    }

    public EvaluateResult[] getResults() {
        return results;
    }

    public void download(final FinishCallback callback) {
        // Clearing comes first, so no file from an earlier run can be loaded by loadResult as
        // though it had just been downloaded.
        clearDownloadDir(new FinishCallback() {
            @Override
            public void onFinish(boolean success) {
                FinishTracker finishTracker = new FinishTracker("downloadEvaluateRecord");
                if (evaluateType == eEvaluateType.WholeRead) {
                    downloadWholeRecords(finishTracker);
                } else if (evaluateType == eEvaluateType.PageRead) {
                    downloadPageRecords(finishTracker);
                } else if (evaluateType == eEvaluateType.PointRead) {
                    downloadPointRecords(finishTracker);
                }
                // The caller's callback is attached only after the branch above has registered
                // every wait. For an evaluation type outside the three handled, no wait is
                // registered at all.
                finishTracker.setPendingCallback(callback);
            }
        });
    }

    private void downloadPointRecords(FinishTracker tracker) {
        boolean isZero = true;
        int index = 0;
        // Works like downloadPageRecords, but one level deeper: each page holds point records, and
        // each point record holds its own URLs, paths and results.
        for (final PageRecord pageRecord : pageRecords) {
            if (pageRecord.getPointRecords() == null) {
                continue;
            }
            for (int loop = 0; loop < pageRecord.getPointRecords().size(); loop++) {
                if (pageRecord.getPointRecords().get(loop).getUrls() == null) {
                    continue;
                }
                for (int in = 0; in < pageRecord.getPointRecords().get(loop).getUrls().size(); in++) {
                    isZero = false;
                    // The wait name joins the page index, point index and URL index, so 0, 1 and 2
                    // give "PointRecord012".
                    final FinishCallback callback = tracker.newWaiting("PointRecord" + index + loop + in);
                    // Captures the point record itself, so the callback writes into that record's
                    // results array.
                    final PointRecord finalLoop = pageRecord.getPointRecords().get(loop);
                    final int finalIn = in;
                    downloadFile(pageRecord.getPointRecords().get(loop).getUrls().get(in), pageRecord.getPointRecords().get(loop).getPaths().get(in), new FinishCallback() {
                        @Override
                        public void onFinish(boolean success) {
                            if (success) {
                                EvaluateResult result = loadResult(finalLoop.getPaths().get(finalIn));
                                if (result != null) {
                                    finalLoop.getResults()[finalIn] = result;
                                }
                            }
                            callback.onFinish(success);
                        }
                    });
                }
            }
            index++;
        }
        if (isZero) {
            // This uses the same "PageRecord" name as the page path, registering one failed wait
            // when no point record has any URL.
            tracker.newWaiting("PageRecord").onFinish(false);
        }
    }
}
