/*
 * Runs the security module's helpers under Robolectric. The tests cover the encrypted preference
 * store, the header-prefixed file logger and its size rollover, and the asynchronous log cleaner
 * with its uploader callback. They also cover the log record format, config lookup from a file or
 * a system property, and the version-name fallback. Log-cleaner tests start the cleaner and then
 * poll the folder until it holds one file, since the work runs on another thread.
 */
package com.alipay.security.mobile.module;

import android.content.Context;
import android.os.Environment;

import com.alipay.security.mobile.module.http.v2.LogUploader;
import com.alipay.security.mobile.module.log.FileLogger;
import com.alipay.security.mobile.module.log.LogCleaner;
import com.alipay.security.mobile.module.log.LogRecord;
import com.alipay.security.mobile.module.storage.PrefsWriter;
import com.alipay.security.mobile.module.storage.SecureStore;
import com.alipay.security.mobile.module.storage.SystemConfigReader;
import com.alipay.security.mobile.module.version.AppVersionHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SecurityModuleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Robolectric application context; its SharedPreferences are real files within the test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void secureStoreKeepsValuesEncrypted() {
        SecureStore.writeSecure(context, "secure", "token", "abc123");
        PrefsWriter.saveValue(context, "secure", "uid", "42");
        String stored = context.getSharedPreferences("secure", 0).getString("token", null);
        assertNotNull(stored);
        // The stored form must not hold the plain text, yet readSecure returns the plain text.
        assertFalse(stored.contains("abc123"));
        assertEquals("abc123", SecureStore.readSecure(context, "secure", "token"));
        // A value written through PrefsWriter to the same file also reads back through readSecure.
        assertEquals("42", SecureStore.readSecure(context, "secure", "uid"));
        assertNull(SecureStore.readSecure(context, "secure", "missing"));
        // a blank name or key stores nothing
        SecureStore.writeSecure(context, " ", "token", "x");
        // A name of one space counts as blank, so nothing is written to that file.
        assertTrue(context.getSharedPreferences(" ", 0).getAll().isEmpty());
    }

    @Test
    public void fileLoggerWritesHeaderedLinesAndRollsOver() throws Exception {
        File dir = folder.newFolder("log");
        FileLogger.configure(dir.getPath(), "app.log", "HDR");
        FileLogger.log("first");
        FileLogger.logException(new IllegalStateException("boom"));
        String text = new String(Files.readAllBytes(new File(dir, "app.log").toPath()), "UTF-8");
        // Each entry is the header, a comma, a space and the text; an exception is logged as its
        // toString.
        assertTrue(text.startsWith("HDR, first\nHDR, java.lang.IllegalStateException: boom"));

        // an entry that would take the file past 51200 bytes starts it over
        char[] big = new char[51000];
        Arrays.fill(big, 'x');
        FileLogger.log(new String(big));
        String rolled = new String(Files.readAllBytes(new File(dir, "app.log").toPath()), "UTF-8");
        // After the rollover the file holds only the new entry; the earlier lines are gone.
        assertEquals("HDR, " + new String(big) + "\n", rolled);

        // a blank header writes nothing
        FileLogger.configure(dir.getPath(), "other.log", " ");
        FileLogger.log("ignored");
        // With a blank header the file is not even created.
        assertFalse(new File(dir, "other.log").exists());
    }

    @Test
    public void logCleanerReportsLatestDayAndDeletesOlder() throws Exception {
        File dir = folder.newFolder("logs");
        // Today's file name is computed when the test runs, because the cleaner keeps today's log.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        write(dir, "20200101.log", "old");
        write(dir, "20200102.log", "latest");
        write(dir, today + ".log", "today");
        List<String> reports = new ArrayList<>();
        clean(dir, report -> reports.add(report));
        assertEquals(1, reports.size());
        // Only the latest earlier day's log is reported, and its text appears in the report's
        // error field.
        assertTrue(reports.get(0).contains("\"error\":\"latest\""));
        // Both earlier files are deleted once the upload succeeds, leaving only today's.
        assertEquals(Arrays.asList(today + ".log"), Arrays.asList(dir.list()));
    }

    @Test
    public void logCleanerKeepsReportedLogWhenUploadFails() throws Exception {
        File dir = folder.newFolder("failed");
        write(dir, "20200101.log", "old");
        write(dir, "20200102.log", "latest");
        // An uploader returning false marks the upload as failed.
        clean(dir, report -> false);
        // The older log is still deleted, but the reported one is kept.
        assertEquals(Arrays.asList("20200102.log"), Arrays.asList(dir.list()));
    }

    @Test
    public void logRecordCutsDetailsTo20() {
        String line = new LogRecord("cat", "E", "mod", "7", "123456789012345678901234", "short", null).toString();
        // The line starts with 17 digits, the details keep only their first 20 characters, and a
        // null field prints as null.
        assertTrue(line.matches("\\d{17},cat,E,mod,7,12345678901234567890,short,null"));
    }

    @Test
    public void systemConfigReaderReadsTheConfigFile() throws Exception {
        // The config folder lives in Robolectric's external storage, with one file per key.
        File dir = new File(Environment.getExternalStorageDirectory(), ".SystemConfig");
        dir.mkdirs();
        write(dir, "channel", "store-7");
        assertEquals("store-7", SystemConfigReader.readConfig("channel"));
        // A missing key gives an empty string, not null.
        assertEquals("", SystemConfigReader.readConfig("absent"));
    }

    @Test
    public void systemConfigReaderReadsTheSystemPropertyFirst() {
        System.setProperty("config.region", "east");
        assertEquals("east", SystemConfigReader.readConfig("config.region"));
        // clearProperty returns the old value, so this both confirms the property was still set
        // and removes it for later tests.
        assertEquals("east", System.clearProperty("config.region"));
    }

    @Test
    public void appVersionName() {
        assertEquals("1.0", AppVersionHolder.getVersionName(context));
        // A null context falls back to 0.0.0.
        assertEquals("0.0.0", AppVersionHolder.getVersionName(null));
    }

    private static void clean(File dir, LogUploader uploader) throws Exception {
        // startAsync returns at once; the cleanup goes on in the background.
        new LogCleaner(dir.getPath(), uploader).startAsync();
        // the cleanup runs on its own thread; it is done once only the kept files remain
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 seconds until one file remains, the state both cleaner tests expect.
        while (dir.list().length > 1 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // A short extra pause after the last deletion, before the assertions run.
        Thread.sleep(50);
    }

    private static void write(File dir, String name, String text) throws Exception {
        FileWriter writer = new FileWriter(new File(dir, name));
        writer.write(text);
        writer.close();
    }
}
