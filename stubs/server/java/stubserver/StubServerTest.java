// Self-check of the stand-in API server (plain JUnit, no Android): paging, tokens, error answers, search and the
// down mode, through OkHttp and the JVM proxy settings exactly as the app reaches it.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class StubServerTest {
    private static final String API = "https://apiand_dq.cookbook.example/";

    @BeforeClass
    public static void up() {
        StubServer.start();
    }

    private static JSONObject call(Request request) throws Exception {
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    private static JSONObject post(String path, String name, String value, String name2, String value2) throws Exception {
        FormBody body = new FormBody.Builder().add(name, value).add(name2, value2).build();
        return call(new Request.Builder().url(API + path).post(body).build());
    }

    private static JSONObject get(String path, String token) throws Exception {
        return call(new Request.Builder().url(API + path).header("token", token).build());
    }

    @Test
    public void pagesWeekDishes() throws Exception {
        JSONArray first = post("v2/dish/weekDish", "size", "3", "page", "1").getJSONArray("data");
        JSONArray second = post("v2/dish/weekDish", "size", "3", "page", "2").getJSONArray("data");
        assertEquals(3, second.length());
        assertNotEquals(first.getJSONObject(0).getString("code"), second.getJSONObject(0).getString("code"));
        assertEquals(0, post("v2/dish/weekDish", "size", "10", "page", "9").getJSONArray("data").length());
    }

    @Test
    public void dishInfoNeedsTokenAndKnownCode() throws Exception {
        String token = get("v1/index/token", "").getJSONObject("data").getString("token");
        JSONObject dish = get("v4/dish/info?code=1001", token);
        assertEquals(0, dish.getInt("code"));
        assertEquals("红烧肉", dish.getJSONObject("data").getString("name"));
        JSONObject unknown = get("v4/dish/info?code=4242", token);
        assertEquals(1, unknown.getInt("code"));
        assertTrue(unknown.getString("msg").length() > 0);
        assertEquals(401, get("v4/dish/info?code=1001", "not-issued").getInt("code"));
        JSONArray found = get("v4/search/searchDish?word=土豆&pg=1", token).getJSONArray("data");
        assertEquals("1008", found.getJSONObject(0).getString("code"));
        assertTrue(found.getJSONObject(0).getString("uri").startsWith("DishDetail.app?code=1008"));
    }

    @Test
    public void downModeFailsThenRecovers() throws Exception {
        StubServer.stop();
        try {
            call(new Request.Builder().url(API + "v2/dish/meals").build());
            fail("a stopped server answered");
        } catch (IOException expected) {
            // the connection is dropped without an answer
        } finally {
            StubServer.start();
        }
        assertEquals(3, call(new Request.Builder().url(API + "v2/dish/meals").build()).getJSONArray("data").length());
    }
}
