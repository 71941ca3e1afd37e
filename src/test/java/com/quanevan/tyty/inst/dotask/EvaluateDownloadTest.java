/*
 * Checks that downloading an evaluation record's result files gives one overall answer and stores
 * each page's results under its page id, in the order of its file URLs. A file the server lacks,
 * or one that cannot be read as a result, leaves a null in its slot and makes the overall answer
 * false. record() turns JSON into a record whose URLs point at the test server. download() blocks
 * until the downloader's callback fires and requires that it fired exactly once.
 */
package com.quanevan.tyty.inst.dotask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.quanevan.service.media.model.evaluate.EvaluateRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import evaluation.download.EvaluateDownloader;
import evaluation.download.PageRecord;
import testsupport.AppDriver;

/** An evaluation's result files by page, when one is missing or is not a result. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateDownloadTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("dotask_evaluate.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private EvaluateRecord record(String json) {
        // Every literal "URL" in the JSON is replaced with the test server's files path, so
        // 'URLr2' becomes the file r2 on that server.
        return new Gson().fromJson(json.replace("URL", driver.serverUrl + "/files/"), EvaluateRecord.class);
    }

    private static boolean download(EvaluateDownloader downloader) {
        List<Boolean> answers = new ArrayList<>();
        // The callback may arrive later on another thread, so the test waits for the list to fill.
        // A second call would break the size check below.
        downloader.download(answers::add);
        AppDriver.waitUntil("the download", () -> !answers.isEmpty());
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void pagesWithAMissingOrUnreadableFileReportFailure() {
        EvaluateDownloader downloader = new EvaluateDownloader(record("{evaluateType:'PageRead', pageEvaluateRecords:["
                + "{id:'10', index:2, fileUrls:['URLr2', 'URLgone']}, {id:'2', index:1, fileUrls:['URLr1', 'URLr3']}]}"));
        assertFalse(download(downloader));
        // Results are looked up by page id, not by position or index: page '10' has index 2 but is
        // listed first, and its results still follow its own URL order.
        PageRecord second = downloader.getPageRecordsById().get("10");
        assertEquals("How are you", second.getResults()[0].context);
        assertNull("not on the server", second.getResults()[1]);
        PageRecord first = downloader.getPageRecordsById().get("2");
        assertEquals("Good morning", first.getResults()[0].context);
        assertNull("not a result", first.getResults()[1]);

        // A record without its pages fails at once.
        assertFalse(download(new EvaluateDownloader(record("{evaluateType:'PointRead'}"))));
    }
}
