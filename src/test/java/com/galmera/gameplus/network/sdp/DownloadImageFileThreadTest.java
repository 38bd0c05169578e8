/*
 * Tests the image download worker against a local MockWebServer. Each test queues canned replies
 * and builds a DownloadBean that points at the server. It then runs the worker on a one-thread
 * executor and drains the main looper so the success or failure callback lands in outcome. The
 * content is 5000 seeded random bytes, so a partial file is simply its first 1000 bytes and every
 * result can be compared byte for byte. Fresh, resumed and whole-reply downloads are covered,
 * along with an error status, a pause, a dead server and a broken read.
 */
package com.galmera.gameplus.network.sdp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadImageFileThreadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Bound to loopback on port 0 in setUp, so each test gets a free port of its own.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * One thread runs one download at a time; shutdownNow in tearDown interrupts a download that
     * is still running.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * 5000 bytes; the resume tests split it at 1000, so 1000 are on disk and 4000 are served.
     */
    private final byte[] content = new byte[5000];
    /**
     * Null until the first callback, then the callback words joined by spaces, so three failed
     * runs give "failure failure failure".
     */
    private String outcome;

    @Before
    public void setUp() throws Exception {
        // A fixed seed of 1 gives the same bytes on every run, which keeps failures repeatable.
        new Random(1).nextBytes(content);
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
    }

    @After
    public void tearDown() throws Exception {
        executor.shutdownNow();
        server.shutdown();
    }

    /**
     * Only url and savePath are set; each test sets size, loadedSize and enable itself where its
     * case needs them.
     */
    private DownloadBean bean(String savePath) {
        DownloadBean bean = new DownloadBean();
        bean.url = server.url("/image.png").toString();
        bean.savePath = savePath;
        return bean;
    }

    // Runs the download on a worker thread as the program does, then lets the handler answer
    private void download(DownloadBean bean) throws Exception {
        DownloadImageFileThread thread = new DownloadImageFileThread(bean, RuntimeEnvironment.getApplication()) {
            @Override
            public void downloadSuccess() {
                outcome = outcome == null ? "success" : outcome + " success";
            }

            @Override
            public void downloadFailure() {
                outcome = outcome == null ? "failure" : outcome + " failure";
            }
        };
        // The future is given back to the worker, and get waits at most 10 seconds, so a hung
        // download fails with a TimeoutException instead of blocking the run.
        thread.setResult(executor.submit(thread));
        thread.getResult().get(10, TimeUnit.SECONDS);
        // The handler's messages wait in Robolectric's paused main looper until idle runs them;
        // without this, outcome would stay null.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MockResponse body(byte[] bytes) {
        // Writing raw bytes into an okio Buffer sends the binary body as it is, with no charset
        // conversion.
        return new MockResponse().setBody(new Buffer().write(bytes));
    }

    @Test
    public void freshDownloadSavesTheFileInItsNewFolder() throws Exception {
        // Two replies: the first answers the size probe and the second the download itself.
        server.enqueue(body(content));
        server.enqueue(body(content));
        // The images/a folders do not exist yet, so the test expects the worker to create them.
        File target = new File(folder.getRoot(), "images/a/image.png");

        download(bean(target.getPath()));

        assertEquals("success", outcome);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        // the size probe gave its connection back, so the download reuses it
        server.takeRequest();
        // getSequenceNumber counts requests per connection from 0, so 1 means the download was the
        // second request on the probe's connection; a new connection would give 0.
        assertEquals(1, server.takeRequest().getSequenceNumber());
    }

    @Test
    public void resumedDownloadAsksForTheRestAndCompletesTheFile() throws Exception {
        // The first 1000 bytes on disk, together with loadedSize 1000 of size 5000, describe a
        // half-done download; no probe reply is queued.
        File target = folder.newFile("image.png");
        Files.write(target.toPath(), Arrays.copyOf(content, 1000));
        server.enqueue(body(Arrays.copyOfRange(content, 1000, 5000)).setResponseCode(206));
        DownloadBean bean = bean(target.getPath());
        bean.size = 5000;
        bean.loadedSize = 1000;

        download(bean);

        // The range end is inclusive: size 5000 minus 1 gives 4999.
        assertEquals("bytes=1000-4999", server.takeRequest().getHeader("Range"));
        assertEquals("success", outcome);
        // 1000 already loaded plus the 4000 served gives 5000.
        assertEquals(5000, bean.loadedSize);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aResumeTheServerAnswersWholeRewritesTheFile() throws Exception {
        File target = folder.newFile("image.png");
        Files.write(target.toPath(), Arrays.copyOf(content, 1000));
        // A plain 200 with all 5000 bytes ignores the Range. The file must come out as exactly
        // content, so appending to the 1000 bytes already there (6000 bytes in all) would fail.
        server.enqueue(body(content));
        DownloadBean bean = bean(target.getPath());
        bean.size = 5000;
        bean.loadedSize = 1000;

        download(bean);

        assertEquals("success", outcome);
        assertEquals(5000, bean.loadedSize);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void anErrorStatusAPauseAndAnUnreachableServerReportFailure() throws Exception {
        // size is set, so the one queued 404 goes to the download request.
        server.enqueue(body(content).setResponseCode(404));
        DownloadBean bean = bean(new File(folder.getRoot(), "image.png").getPath());
        bean.size = 5000;
        download(bean);
        assertEquals("failure", outcome);

        server.enqueue(body(content));
        bean.enable = false; // paused, as pause() leaves it
        download(bean);
        // The callbacks add up in outcome, so each step checks one more failure word.
        assertEquals("failure failure", outcome);

        // With the server shut down the connection is refused.
        server.shutdown();
        bean.enable = true;
        bean.loadedSize = 0;
        download(bean);
        assertEquals("failure failure failure", outcome);
    }

    @Test
    public void aReadThatFailsReportsFailure() throws Exception {
        // The server drops the socket partway through the body, so the failure comes from the read
        // and not from the connect.
        server.enqueue(body(content).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        DownloadBean bean = bean(new File(folder.getRoot(), "image.png").getPath());
        bean.size = 5000;

        download(bean);

        assertEquals("failure", outcome);
    }
}
