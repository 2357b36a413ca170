/*
 * Runs OssStandInServer on a free port over a temporary folder, then issues oss_upload and
 * oss_init through AndroidThirdApi. It checks that an upload sent before init never lands, that
 * one sent after init is stored byte for byte under dominogl-upload, and that a missing source
 * file is logged under the OssService tag. Uploads complete asynchronously, so each outcome is
 * awaited by polling.
 */
package com.pelranor.sdk;

import static com.pelranor.common.AndroidThirdApi.sdkThirdApiCommand;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelranor.host.OssStandInServer;
import com.pelranor.lobby.lobby;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OssUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadLandsOnTheServerOnlyAfterInitAndAMissingFileIsLogged() throws Exception {
        // Port 0 lets the system choose a free port, which the init command later reads back from
        // the server's address.
        HttpServer server = OssStandInServer.start(0, tmp.newFolder("oss"));
        try {
            Robolectric.buildActivity(lobby.class).setup();
            // The zero byte among the others makes the byte-for-byte comparison cover a zero
            // inside the content.
            byte[] bytes = {1, 2, 3, 0, 42};
            String path = Files.write(tmp.newFile("shot.png").toPath(), bytes).toString();
            File stored = new File(tmp.getRoot(), "oss/dominogl-upload/shots/after.png");
            sdkThirdApiCommand("oss_upload", "shots/before.png", path, "", "", "");
            sdkThirdApiCommand("oss_init", "http://127.0.0.1:" + server.getAddress().getPort(), "key-id", "key-secret", "", "");
            sdkThirdApiCommand("oss_upload", "shots/after.png", path, "", "", "");
            // The source path gets ".gone" appended, so this file does not exist.
            sdkThirdApiCommand("oss_upload", "shots/missing.png", path + ".gone", "", "", "");
            await(() -> stored.length() == bytes.length);
            assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
            // The tag is matched with its trailing space exactly as written.
            await(() -> ShadowLog.getLogsForTag("OssService ").stream()
                    .anyMatch(l -> l.msg.startsWith("upload failed shots/missing.png")));
            // Checked last, after the later uploads have landed, so the pre-init upload has had as
            // long as they did to appear.
            assertFalse(new File(stored.getParentFile(), "before.png").exists());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Tries up to 100 times, 100 ms apart, so about ten seconds. It then asserts once more, so a
     * condition that never turned true fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }
}
