/*
 * Robolectric tests of the base library's helpers: UtilString.getListMapByJson turning JSON text
 * or a JSONObject into a list of string maps, and UtilFile's shared-preference and file helpers,
 * with the stub server started once for the class.
 */
package xh.basic;

import android.content.Context;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import xh.basic.tool.UtilFile;

import static org.junit.Assert.*;
import static xh.basic.tool.UtilString.getListMapByJson;

/** JSON reading (UtilString), shared preferences and the app's files (UtilFile). */
@RunWith(RobolectricTestRunner.class)
public class BaseLibTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void jsonReading() throws Exception {
        List<Map<String, String>> rows = getListMapByJson("[{\"code\":\"1001\",\"num\":12,\"none\":null,"
                + "\"burden\":[{\"name\":\"盐\"}],\"tag\":{\"a\":1}}, 7, {\"code\":\"1002\"}]");
        // The bare 7 in the array is dropped, so only the two objects become rows.
        assertEquals(2, rows.size());
        assertEquals("12", rows.get(0).get("num"));
        // JSON null comes back as an empty string, and a nested object stays as its JSON text.
        assertEquals("", rows.get(0).get("none"));
        assertEquals("{\"a\":1}", rows.get(0).get("tag"));
        // A nested array stays as text that can be parsed again.
        assertEquals("盐", getListMapByJson(rows.get(0).get("burden")).get(0).get("name"));
        assertEquals("1002", rows.get(1).get("code"));

        // Leading whitespace is allowed, and a single object gives a one-row list.
        assertEquals("x", getListMapByJson(" {\"token\":\"x\"}").get(0).get("token"));
        assertEquals("b", getListMapByJson(new JSONObject("{\"a\":\"b\"}")).get(0).get("a"));
        // Each of these inputs gives an empty list, not an exception: null, empty, not JSON, cut
        // short, a bare string and an array without objects.
        for (Object bad : new Object[]{null, "", "not json", "{\"a\":", "\"text\"", "[1,2]"}) {
            assertTrue(String.valueOf(bad), getListMapByJson(bad).isEmpty());
        }
    }

    @Test
    public void sharedPrefsAndFiles() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        UtilFile.saveShared(ctx, "t3", "word", "红烧肉");
        assertEquals("红烧肉", UtilFile.loadShared(ctx, "t3", "word"));
        // saveShared writes to the private preferences file named by its second argument, and 400
        // checks the reverse direction.
        assertEquals("红烧肉", ctx.getSharedPreferences("t3", Context.MODE_PRIVATE).getString("word", null));
        ctx.getSharedPreferences("t3", Context.MODE_PRIVATE).edit().putString("once", "true").commit();
        assertEquals("true", UtilFile.loadShared(ctx, "t3", "once"));
        // A missing key reads as "", not null.
        assertEquals("", UtilFile.loadShared(ctx, "t3", "missing"));

        String dir = UtilFile.getSDDir();
        assertTrue(dir.endsWith("/"));
        String path = dir + "t3/home.txt";
        // false overwrites the file; the true on the next line appends.
        assertTrue(UtilFile.saveFileToCompletePath(path, "{\"a\":1}", false));
        assertTrue(UtilFile.saveFileToCompletePath(path, new ByteArrayInputStream("\n二".getBytes("UTF-8")), true));
        assertEquals("{\"a\":1}\n二", UtilFile.readFile(path));
        assertTrue(UtilFile.saveFileToCompletePath(path, "new", false));
        assertEquals("new", UtilFile.readFile(path));
        assertTrue(UtilFile.delete(dir + "t3"));
        // delete removes the directory with its contents, and reading a missing file gives "".
        assertEquals("", UtilFile.readFile(path));
    }
}
