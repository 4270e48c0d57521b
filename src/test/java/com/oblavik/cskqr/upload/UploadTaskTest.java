/*
 * Tests resumable multipart uploads by UploadTask against an in-process StubServer, which the
 * Robolectric app and an OSSClient are pointed at before each test. Each test writes random bytes
 * to a temporary file and starts an upload with initiateUpload. It calls pause before uploadParts,
 * so the asserts show a task that sends one part and stops, and it counts what the server holds
 * through listParts on the same client. A later task given the same request and upload ID must
 * finish the upload, and the object fetched back must match the local file byte for byte.
 */
package com.oblavik.cskqr.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.model.ListPartsRequest;
import com.oblavik.cskqr.util.CacheConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stubserver.StubServer;

/** The uploader's task resumes after the parts the server lists, and pauses after a part. */
@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {

    /**
     * 256 KiB per part. A size of 2 * PART + 1000 therefore spans two full parts plus a 1000-byte
     * remainder.
     */
    private static final int PART = 262144;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StubServer server;
    private OSSClient oss;
    private String address;

    /** Records what the task reports. */
    static class Recorder implements UploadCallback {
        final List<Long> progress = new ArrayList<Long>();

        public void onStart() {
        }

        public void onFinish(int status, String fileUrl) {
        }

        public void onProgress(long uploadedSize, long fileSize) {
            progress.add(uploadedSize);
        }
    }

    @Before
    public void pointAtStubServer() {
        // Port 0 lets the system choose a free port, which getPort then reports.
        server = StubServer.start(0);
        address = "http://127.0.0.1:" + server.getPort();
        // The address is saved under pref_server_address and is also given to the OSSClient as its
        // endpoint.
        CacheConfig.put("pref_server_address", address);
        oss = new OSSClient(RuntimeEnvironment.getApplication(), address, new OssCredentialProvider());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private UploadRequest request(String key, int size) throws Exception {
        byte[] content = new byte[size];
        // Seeding with the size makes the bytes repeatable: each run of a test writes the same
        // content.
        new Random(size).nextBytes(content);
        File file = temp.newFile();
        Files.write(file.toPath(), content);
        // userupload is the bucket the stub serves, and PART is handed to the request as its part
        // size.
        return new UploadRequest("userupload", key, file.getPath(), PART);
    }

    private int listedParts(UploadRequest request, String uploadId) throws Exception {
        // The count comes from the server's list for this upload ID, not from the task, so it
        // shows only parts that actually arrived.
        return oss.listParts(new ListPartsRequest("userupload", request.getObjectKey(), uploadId)).getParts().size();
    }

    private byte[] uploaded(UploadRequest request) throws Exception {
        try (InputStream in = new URL(address + "/userupload/" + request.getObjectKey()).openStream()) {
            // The stub serves the object only once the multipart upload has been completed; before
            // that it answers 404, and openStream throws.
            return in.readAllBytes();
        }
    }

    /** Whether this process still holds the file open (Linux lists its descriptors in /proc). */
    private static boolean isOpen(String path) throws Exception {
        // Each entry is a link to an open file, and the canonical path resolves it to the file's
        // own path so it can be compared with the request's file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(new File(path).getCanonicalPath())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pausedTaskResumesAfterListedParts() throws Exception {
        UploadRequest request = request("tbs/resume.bin", 2 * PART + 1000);
        UploadTask first = new UploadTask(oss, request, null);
        // The upload ID is kept in a local variable so a second task can continue the same upload.
        String uploadId = first.initiateUpload();
        // Pausing before any part is sent still lets exactly one part through, as the count of one
        // listed part below shows.
        first.pause();
        first.uploadParts(uploadId);
        assertFalse(first.isFinished());
        assertEquals(1, listedParts(request, uploadId));
        // Stopping early must still close the local file.
        assertFalse(isOpen(request.getLocalFilePath()));

        Recorder recorder = new Recorder();
        // A new task, given the same request and upload ID, continues the upload the first task
        // paused.
        UploadTask second = new UploadTask(oss, request, recorder);
        second.uploadParts(uploadId);
        assertTrue(second.isFinished());
        assertFalse(isOpen(request.getLocalFilePath()));
        assertArrayEquals(Files.readAllBytes(new File(request.getLocalFilePath()).toPath()), uploaded(request));
        // Progress starts past the listed part, never goes back, and ends at the file's length.
        assertTrue(recorder.progress.get(0) > PART);
        for (int i = 1; i < recorder.progress.size(); i++) {
            assertTrue(recorder.progress.get(i) >= recorder.progress.get(i - 1));
        }
        // With PART = 262144, the final report must be 2 * 262144 + 1000 = 525288 bytes, the whole
        // file.
        assertEquals(2 * PART + 1000, (long) recorder.progress.get(recorder.progress.size() - 1));
    }

    @Test
    public void exactMultipleTakesNoExtraPart() throws Exception {
        // 2 * 262144 = 524288 bytes leaves no remainder, so the file splits into exactly two full
        // parts.
        UploadRequest exact = request("tbs/exact.bin", 2 * PART);
        String uploadId = null;
        // Each round builds a new paused task. After round n the server must list n parts.
        for (int part = 1; part <= 2; part++) {
            UploadTask task = new UploadTask(oss, exact, null);
            // Only the first round initiates an upload, so both rounds add parts to the same
            // upload ID.
            if (uploadId == null) {
                uploadId = task.initiateUpload();
            }
            // Paused like the first task in the other test, each task sends one part and then
            // stops.
            task.pause();
            task.uploadParts(uploadId);
            assertFalse(task.isFinished());
            assertEquals(part, listedParts(exact, uploadId));
        }
        // With both parts listed, even a paused task completes, and sends nothing.
        Recorder recorder = new Recorder();
        UploadTask last = new UploadTask(oss, exact, recorder);
        // Both parts are already listed, so the pause leaves this task nothing to hold back.
        last.pause();
        last.uploadParts(uploadId);
        assertTrue(last.isFinished());
        // Recorder stores only onProgress calls, so an empty list means no progress was ever
        // reported.
        assertTrue(recorder.progress.isEmpty());
        // The completed object is built from the two parts the earlier tasks sent.
        assertArrayEquals(Files.readAllBytes(new File(exact.getLocalFilePath()).toPath()), uploaded(exact));
    }
}
