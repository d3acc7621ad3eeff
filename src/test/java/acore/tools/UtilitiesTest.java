/*
 * Robolectric tests of the acore helper classes, each feeding known inputs and checking exact
 * outputs. They cover report log shaping, MD5 and Base64 round trips, bitmap compression to a
 * size, URL host switching, file modified dates, channel lookup from the package file and the
 * password input filter. Files are written under the test application's files directory, and the
 * stub server is started once for the class.
 */
package acore.tools;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import acore.interfaces.override.PwdInputFilter;
import stubserver.StubServer;

import static org.junit.Assert.*;

/** The acore utilities, one method per family. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    final Application ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void reportLogContentForms() throws Exception {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("a", 1);
        map.put("sub", new LinkedHashMap<>(java.util.Collections.singletonMap("k", "v")));
        LinkedHashMap<String, String> log = LogManager.getReportLog("loadImg", "s", "2024-01-02 03:04:05", map);
        // The keys must come out in this fixed order, checked as text.
        assertEquals("[type, status, addTime, content]", log.keySet().toString());
        // A map is split into one single-key object per entry, in insertion order, and a nested
        // map is stored as its JSON text, hence the escaped quotes.
        assertEquals("[{\"a\":1},{\"sub\":\"{\\\"k\\\":\\\"v\\\"}\"}]", log.get("content"));
        // An array passes through unchanged, an object is wrapped in an array, and plain text
        // becomes one object under the key content.
        assertEquals("[1,2]", LogManager.getReportLog("t", "s", "d", new JSONArray("[1,2]")).get("content"));
        assertEquals("[{\"x\":1}]", LogManager.getReportLog("t", "s", "d", new JSONObject("{\"x\":1}")).get("content"));
        assertEquals("[{\"content\":\"line\"}]", LogManager.getReportLog("t", "s", "d", "line").get("content"));
    }

    @Test
    public void md5AndBase64RoundTrips() throws Exception {
        // The expected digest is the standard MD5 of "abc" in lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.encode("abc"));
        assertEquals(Md5Util.encode("菜谱"), StringManager.stringToMD5("菜谱"));
        // The values cover a single hex digit that needs a leading zero (0, 15), a carry into two
        // digits (16) and negative bytes (-1, -128), so sign handling in the hex conversion is
        // exercised.
        byte[] bytes = {0, 15, 16, -1, -128, 127};
        assertArrayEquals(bytes, Md5Util.hexStringtoByteArray(Md5Util.byteArrayToHexString(bytes)));
        // Odd-length hex cannot form whole bytes, so the parser must return null.
        assertNull(Md5Util.hexStringtoByteArray("abc"));
        String file = ctx.getFilesDir() + "/b64/a.bin";
        // Writes the decoded bytes into a directory that does not exist yet, then reads them back
        // both raw and re-encoded.
        Base64Utils.decodeToFile(file, Base64Utils.encode("abc".getBytes()));
        assertEquals("abc", new String(Base64Utils.fileToByte(file)));
        assertEquals("YWJj\n", Base64Utils.encodeFile(file));
        assertEquals(Md5Util.encode("abc"), Md5Util.encode(new File(file)));
        // The digest of the file and the digest of the Base64 text must both match the digest of
        // the plain bytes.
        assertEquals(Md5Util.encode("abc"), Md5Util.encodeBase64String("YWJj"));
        byte[] big = new byte[100];
        // A fixed seed makes the 100 random bytes the same on every run.
        new Random(1).nextBytes(big);
        assertArrayEquals(big, Base64Utils.decode(Base64Utils.encode(big)));
    }

    @Test
    public void bitmapCompressedUnderAskedSize() throws Exception {
        int[] pixels = new int[300 * 300];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Random opaque pixels compress poorly, so the unlimited stream of 300x300 pixels
            // stays large enough for the bounds below.
            pixels[i] = 0xff000000 | random.nextInt();
        }
        Bitmap noise = Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
        InputStream whole = ImgManager.bitmapToInputStream(noise, 0);
        assertTrue(whole.available() > 100 * 1024);
        // The assertions treat the second argument as a size limit in kilobytes, with 0 meaning no
        // limit: the limited stream must fall under 100 KB without dropping below 10 KB.
        InputStream small = ImgManager.bitmapToInputStream(noise, 100);
        assertTrue(small.available() < 100 * 1024 && small.available() > 10 * 1024);
        assertNull(ImgManager.bitmapToInputStream(null, 100));
    }

    @Test
    public void stringManagerUrlsAndFirstMap() {
        String suffix = StringManager.hostSuffix;
        // The host suffix is static, so the finally block restores it for later tests even when an
        // assertion fails.
        try {
            // A suffix of "x" is expected to be refused, leaving URLs unchanged.
            StringManager.changeUrl("x");
            assertEquals(StringManager.dishInfoUrl, StringManager.replaceUrl(StringManager.dishInfoUrl));
            StringManager.changeUrl(".other.example");
            assertEquals("https://apiand_dq.other.example/v4/dish/info", StringManager.replaceUrl(StringManager.dishInfoUrl));
            assertEquals("https://www_dq.other.example/a", StringManager.replaceUrl("https://www_dq" + suffix + "/a"));
            // Only hosts built on the current suffix change; an unrelated image host is kept.
            assertEquals("https://img.cookbook.example/a.jpg", StringManager.replaceUrl("https://img.cookbook.example/a.jpg"));
        } finally {
            StringManager.changeUrl(suffix);
        }
        assertEquals("https://apiand_dq" + suffix + "/", StringManager.apiBaseUrl);
        // Only the first object of the array is returned, with its values as text.
        assertEquals("{a=1}", StringManager.getFirstMap("[{\"a\":\"1\"},{\"a\":\"2\"}]").toString());
        assertTrue(StringManager.getFirstMap("not json").isEmpty());
    }

    @Test
    public void fileModifiedDates() throws Exception {
        File file = new File(ctx.getFilesDir(), "dated.txt");
        new FileOutputStream(file).close();
        // A freshly created empty file was modified just now, so it counts as today.
        assertTrue(FileManager.isTodayModify(file.getPath()));
        Calendar day = Calendar.getInstance();
        day.set(2020, Calendar.MARCH, 5, 12, 0);
        file.setLastModified(day.getTimeInMillis());
        assertEquals("2020-03-05", FileManager.getFileLastModifiedStr(file.getPath()));
        assertFalse(FileManager.isTodayModify(file.getPath()));
        // A missing file reports the epoch day, since File.lastModified gives 0 for it.
        assertEquals("1970-01-01", FileManager.getFileLastModifiedStr(ctx.getFilesDir() + "/none"));
        assertFalse(FileManager.isTodayModify(ctx.getFilesDir() + "/none"));
    }

    @Test
    public void channelFromApkAndManifest() throws Exception {
        File apk = new File(ctx.getFilesDir(), "channel.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        // An APK is a zip file; the channel travels in the name of an empty META-INF entry, and
        // the assertion expects the part after the cztchannel_ prefix.
        zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        zip.putNextEntry(new ZipEntry("META-INF/cztchannel_shop_2"));
        zip.close();
        // Pointing sourceDir at the fake zip makes the lookup read it instead of the real package.
        ContextWrapper packaged = new ContextWrapper(ctx) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                ApplicationInfo info = new ApplicationInfo(super.getApplicationInfo());
                info.sourceDir = apk.getPath();
                return info;
            }
        };
        assertEquals("shop_2", ChannelUtil.getChannel(packaged, "def"));
        apk.delete();
        // Once the zip is gone, the lookup falls back to the supplied default.
        assertEquals("def", ChannelUtil.getChannel(packaged, "def"));
        // Clears the static field before the one-argument lookup, which must then give the channel
        // set in the manifest.
        ChannelUtil.channel = "";
        assertEquals("garretix", ChannelUtil.getChannel(ctx));
    }

    @Test
    public void pwdFilterKeepsLettersAndDigits() {
        EditText edit = new EditText(ctx);
        edit.setFilters(new InputFilter[]{new PwdInputFilter()});
        edit.setText("ab_C1!密码 9");
        // The underscore, the punctuation, the Chinese characters and the space are dropped;
        // letters and digits keep their order.
        assertEquals("abC19", edit.getText().toString());
    }
}
