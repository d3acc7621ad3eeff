// Stand-in for the app's API server: answers every endpoint the app calls (StringManager's URLs, the crash-log
// report, images, web pages and a downloadable file) from stubserver/recipes.json, in the envelope the app reads
// ({"code":0,"msg":...,"data":...}; a code other than 0 is a failure with its msg, as plug.basic.ReqInternet reads it).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

final class RecipeApi {

    /** Resource ids of the count icons AdapterSimple shows for "ico<id>" (public.xml pins them). */
    private static final String FAVOR_ICON = "ico2131099811";
    private static final String CLICK_ICON = "ico2131099810";
    private static final int DEFAULT_SIZE = 10;

    private static JSONObject data;
    private static final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private static byte[] downloadFile;

    private RecipeApi() {
    }

    static synchronized JSONObject data() {
        if (data == null) {
            try (InputStream in = RecipeApi.class.getResourceAsStream("/stubserver/recipes.json")) {
                data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("stubserver/recipes.json unreadable", e);
            }
        }
        return data;
    }

    static Response handle(Request r) throws JSONException, IOException {
        String path = r.path.toLowerCase(Locale.ROOT);
        if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".gif")
                || path.endsWith(".webp")) {
            return image(path);
        }
        if (path.endsWith(".apk") || path.startsWith("/download/")) {
            return new Response(200, "application/vnd.android.package-archive", downloadFile());
        }
        switch (path) {
            case "/crash/report2":
                return crashReport(r);
            case "/v1/index/token":
                return token();
            case "/v2/index/data":
                return ok(home());
            case "/v2/category/dish":
                return ok(data().getJSONObject("dish_class"));
            case "/v2/category/ingre":
                return ok(data().getJSONObject("class_foot"));
            case "/v2/dish/weekdish":
                return ok(page(sortedDishes("week", 0), r.intParam("page", 1), r.intParam("size", DEFAULT_SIZE)));
            case "/v2/dish/daydish":
                return ok(page(sortedDishes("day", 0), r.intParam("page", 1), r.intParam("size", DEFAULT_SIZE)));
            case "/v2/dish/lists":
                return mealDishes(r);
            case "/v2/dish/meals":
                return ok(meals());
            case "/v1/dish/caidanlist":
                return ok(page(menus(), r.intParam("page", 1), r.intParam("size", DEFAULT_SIZE)));
            case "/v2/dish/caidaninfo":
                return menuInfo(r);
            case "/v4/search/searchdish":
                return search(r);
            case "/v4/dish/info":
                return dishInfo(r);
            case "/v4/other/getconf":
                return ok(data().getJSONObject("conf"));
            case "/v4/dialog/getinfo":
                return ok(dialog());
            case "/v4/dialog/send":
                return dialogSend(r);
            default:
                break;
        }
        if (r.host.startsWith("appweb") || r.host.startsWith("www") || r.host.startsWith("mm")) {
            return webPage(r);
        }
        return error(404, "没有这个地址：" + r.path);
    }

    // ---------------------------------------------------------------- envelope

    static Response ok(Object payload) {
        return envelope(200, 0, "ok", payload);
    }

    /** An error answer (HTTP 200): code != 0 and the message the app shows. */
    static Response fail(int code, String msg) {
        return envelope(200, code, msg, JSONObject.NULL);
    }

    /** An HTTP error status with the envelope as body. */
    static Response error(int status, String msg) {
        return envelope(status, status, msg, JSONObject.NULL);
    }

    private static Response envelope(int status, int code, String msg, Object payload) {
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
            body.put("msg", msg);
            body.put("data", payload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Response(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- tokens

    private static Response token() throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        StubServer.Records.add(StubServer.Records.TOKENS, token);
        return ok(new JSONObject().put("token", token));
    }

    /** The encrypted GETs carry a token issued by the token URL in their "token" header. */
    private static boolean tokenValid(Request r) {
        String token = r.header("token");
        return !token.isEmpty() && StubServer.Records.strings(StubServer.Records.TOKENS).contains(token);
    }

    private static Response tokenFail() {
        return fail(401, "登录信息已失效，请重试");
    }

    // ---------------------------------------------------------------- dishes

    private static List<JSONObject> dishes() throws JSONException {
        JSONArray all = data().getJSONArray("dishes");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            list.add(all.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject dish(String code) throws JSONException {
        for (JSONObject dish : dishes()) {
            if (dish.getString("code").equals(code)) {
                return dish;
            }
        }
        return null;
    }

    /** Dishes, most hits of the given counter first; mealType 0 = all, else only dishes of that meal. */
    private static List<JSONObject> sortedDishes(final String counter, int mealType) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject dish : dishes()) {
            if (mealType == 0 || contains(dish.getJSONArray("meals"), String.valueOf(mealType))) {
                list.add(dish);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong(counter), a.optLong(counter));
            }
        });
        return list;
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** One page (1-based) of list rows; a page past the end is empty. */
    private static JSONArray page(List<JSONObject> dishesOrRows, int page, int size) throws JSONException {
        if (page < 1) {
            page = 1;
        }
        if (size < 1) {
            size = DEFAULT_SIZE;
        }
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < dishesOrRows.size() && i < page * size; i++) {
            JSONObject item = dishesOrRows.get(i);
            rows.put(item.has("makes") ? listRow(item) : item);
        }
        return rows;
    }

    /** A dish as list screens read it (week, hot, meal, menu and search lists). */
    private static JSONObject listRow(JSONObject dish) throws JSONException {
        String code = dish.getString("code");
        StringBuilder burdens = new StringBuilder();
        JSONArray burden = dish.getJSONArray("burden");
        for (int i = 0; i < burden.length(); i++) {
            burdens.append(i > 0 ? "、" : "").append(burden.getJSONObject(i).getString("name"));
        }
        JSONObject row = new JSONObject();
        row.put("code", code);
        row.put("name", dish.getString("name"));
        row.put("info", dish.getString("info"));
        row.put("img", imageUrl("dish/" + code));
        row.put("burdens", burdens.toString());
        row.put("all_click", dish.getLong("all_click"));
        row.put("favorites", dish.getLong("favorites"));
        row.put("browse", dish.getLong("all_click"));
        row.put("collection", dish.getLong("favorites"));
        row.put("clickImg", CLICK_ICON);
        row.put("favorImg", FAVOR_ICON);
        row.put("uri", dishLink(dish));
        row.put("appurl", dishLink(dish));
        return row;
    }

    /** The in-app link opening the dish: "Activity.app?key=value&...", as acore.Logic.AppCommon.openUrl reads it. */
    private static String dishLink(JSONObject dish) throws JSONException {
        return "DishDetail.app?code=" + encode(dish.getString("code")) + "&name=" + encode(dish.getString("name"));
    }

    private static String imageUrl(String name) throws JSONException {
        return data().getString("imageHost") + "/" + name + ".jpg";
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static Response dishInfo(Request r) throws JSONException {
        if (!tokenValid(r)) {
            return tokenFail();
        }
        String code = r.param("code");
        if (code.isEmpty()) {
            return fail(1, "缺少菜谱编号");
        }
        JSONObject dish = dish(code);
        if (dish == null) {
            return fail(1, "菜谱不存在或已下架");
        }
        JSONObject info = new JSONObject();
        info.put("code", code);
        info.put("name", dish.getString("name"));
        info.put("info", dish.getString("info"));
        info.put("img", imageUrl("dish/" + code));
        info.put("all_click", dish.getLong("all_click"));
        info.put("favorites", dish.getLong("favorites"));
        info.put("burden", dish.getJSONArray("burden"));
        JSONArray makes = new JSONArray();
        JSONArray steps = dish.getJSONArray("makes");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = new JSONObject(steps.getJSONObject(i).toString());
            step.put("img", imageUrl("step/" + code + "-" + step.getString("num")));
            makes.put(step);
        }
        info.put("makes", makes);
        info.put("remark", dish.getString("remark"));
        return ok(info);
    }

    private static Response mealDishes(Request r) throws JSONException {
        int timeType = r.intParam("timeType", 0);
        if (timeType < 1 || timeType > 3) {
            return fail(1, "timeType 只能是 1（早餐）、2（午餐）、3（晚餐）");
        }
        return ok(page(sortedDishes("day", timeType), r.intParam("page", 1), r.intParam("size", DEFAULT_SIZE)));
    }

    /** Matches the word in dish names first, then in categories, meal names and ingredients; most viewed first. */
    private static Response search(Request r) throws JSONException {
        if (!tokenValid(r)) {
            return tokenFail();
        }
        String word = r.param("word");
        if (word.isEmpty()) {
            return fail(1, "请输入要搜索的菜谱或食材");
        }
        JSONArray meals = data().getJSONArray("meals");
        List<JSONObject> byName = new ArrayList<>();
        List<JSONObject> byOther = new ArrayList<>();
        for (JSONObject dish : sortedDishes("all_click", 0)) {
            if (dish.getString("name").contains(word)) {
                byName.add(dish);
                continue;
            }
            boolean hit = false;
            JSONArray category = dish.getJSONArray("category");
            for (int i = 0; i < category.length() && !hit; i++) {
                hit = category.getString(i).contains(word);
            }
            for (int i = 0; i < meals.length() && !hit; i++) {
                JSONObject meal = meals.getJSONObject(i);
                hit = meal.getString("name").contains(word) && contains(dish.getJSONArray("meals"), meal.getString("timeType"));
            }
            JSONArray burden = dish.getJSONArray("burden");
            for (int i = 0; i < burden.length() && !hit; i++) {
                hit = burden.getJSONObject(i).getString("name").contains(word);
            }
            if (hit) {
                byOther.add(dish);
            }
        }
        byName.addAll(byOther);
        int page = r.params.containsKey("pg") ? r.intParam("pg", 1) : r.intParam("page", 1);
        return ok(page(byName, page, r.intParam("size", DEFAULT_SIZE)));
    }

    // ---------------------------------------------------------------- home, menus, meals

    private static List<JSONObject> menus() throws JSONException {
        JSONArray all = data().getJSONArray("menus");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            list.add(menuRow(all.getJSONObject(i)));
        }
        return list;
    }

    private static JSONObject menuRow(JSONObject menu) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("code", menu.getString("code"));
        row.put("name", menu.getString("name"));
        row.put("info", menu.getString("info"));
        row.put("img", imageUrl("menu/" + menu.getString("code")));
        row.put("num", menu.getJSONArray("dishes").length());
        return row;
    }

    /** A menu with its dishes in "list"; all of them, or one page when "page" is sent. */
    private static Response menuInfo(Request r) throws JSONException {
        String code = r.param("code");
        JSONArray all = data().getJSONArray("menus");
        for (int i = 0; i < all.length(); i++) {
            JSONObject menu = all.getJSONObject(i);
            if (menu.getString("code").equals(code)) {
                List<JSONObject> menuDishes = new ArrayList<>();
                JSONArray codes = menu.getJSONArray("dishes");
                for (int k = 0; k < codes.length(); k++) {
                    menuDishes.add(dish(codes.getString(k)));
                }
                JSONObject info = menuRow(menu);
                info.put("list", r.params.containsKey("page")
                        ? page(menuDishes, r.intParam("page", 1), r.intParam("size", DEFAULT_SIZE))
                        : page(menuDishes, 1, menuDishes.size()));
                return ok(info);
            }
        }
        return fail(1, code.isEmpty() ? "缺少菜单编号" : "菜单不存在或已下架");
    }

    /** The three meal banners, breakfast, lunch, dinner. */
    private static JSONArray meals() throws JSONException {
        JSONArray meals = data().getJSONArray("meals");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < meals.length(); i++) {
            JSONObject row = new JSONObject(meals.getJSONObject(i).toString());
            row.put("img", imageUrl("banner/meal" + row.getString("timeType")));
            rows.put(row);
        }
        return rows;
    }

    /** The "home" page that config.Config reads: keys hotSearch, hotCategory and dishRec (recommended dishes). */
    private static JSONObject home() throws JSONException {
        JSONObject home = data().getJSONObject("home");
        JSONObject page = new JSONObject();
        page.put("hotSearch", names(home.getJSONArray("hotSearch")));
        page.put("hotCategory", names(home.getJSONArray("hotCategory")));
        JSONArray rec = new JSONArray();
        JSONArray codes = home.getJSONArray("dishRec");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject row = listRow(dish(codes.getString(i)));
            JSONObject item = new JSONObject();
            for (String key : new String[]{"code", "name", "img", "info", "favorites", "all_click", "appurl"}) {
                item.put(key, row.get(key));
            }
            rec.put(item);
        }
        page.put("dishRec", rec);
        return page;
    }

    private static JSONArray names(JSONArray words) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < words.length(); i++) {
            rows.put(new JSONObject().put("name", words.getString(i)));
        }
        return rows;
    }

    // ---------------------------------------------------------------- feedback and crash reports

    /** The conversation, oldest first; begins with the data file's greeting. */
    private static JSONArray dialog() throws JSONException {
        synchronized (System.getProperties()) {
            if (System.getProperty(StubServer.Records.DIALOG) == null) {
                JSONArray greeting = data().getJSONArray("dialog");
                for (int i = 0; i < greeting.length(); i++) {
                    StubServer.Records.add(StubServer.Records.DIALOG, greeting.getJSONObject(i));
                }
            }
            return StubServer.Records.read(StubServer.Records.DIALOG);
        }
    }

    private static Response dialogSend(Request r) throws JSONException {
        String content = r.param("content");
        if (content.isEmpty()) {
            return fail(1, "请输入反馈内容");
        }
        JSONObject message = new JSONObject();
        message.put("content", content);
        message.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        message.put("type", "1");
        synchronized (System.getProperties()) {
            dialog();
            StubServer.Records.add(StubServer.Records.DIALOG, message);
        }
        return ok(message);
    }

    private static Response crashReport(Request r) throws JSONException {
        if (r.param("content").isEmpty()) {
            return fail(1, "日志内容为空");
        }
        JSONObject report = new JSONObject();
        for (Map.Entry<String, String> field : r.params.entrySet()) {
            report.put(field.getKey(), field.getValue());
        }
        int id;
        synchronized (System.getProperties()) {
            StubServer.Records.add(StubServer.Records.CRASH, report);
            id = StubServer.Records.read(StubServer.Records.CRASH).length();
        }
        return ok(new JSONObject().put("id", id));
    }

    // ---------------------------------------------------------------- files

    /** A solid-colour PNG per image path (the colour follows the path, so different images look different). */
    private static Response image(String path) throws IOException {
        byte[] png = images.get(path);
        if (png == null) {
            boolean banner = path.contains("/banner/");
            int width = banner ? 750 : 320;
            int height = banner ? 190 : 240;
            CRC32 crc = new CRC32();
            crc.update(path.getBytes(StandardCharsets.UTF_8));
            int rgb = Color.HSBtoRGB((crc.getValue() % 360) / 360f, 0.55f, 0.85f);
            BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    picture.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", out);
            png = out.toByteArray();
            images.put(path, png);
        }
        return new Response(200, "image/png", png);
    }

    /** The update package: a zip (as an .apk is) with a manifest line and sizeKb of filler. */
    private static synchronized byte[] downloadFile() throws JSONException, IOException {
        if (downloadFile == null) {
            JSONObject download = data().getJSONObject("download");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                // uncompressed, so the file keeps its size
                zip.setLevel(Deflater.NO_COMPRESSION);
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write(("Manifest-Version: 1.0\r\nName: " + download.getString("name") + "\r\n").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("assets/filler.bin"));
                zip.write(new byte[download.getInt("sizeKb") * 1024]);
            }
            downloadFile = out.toByteArray();
        }
        return downloadFile;
    }

    /** The web pages the app opens (privacy policy, recommendations, download page). */
    private static Response webPage(Request r) throws JSONException {
        JSONObject pages = data().getJSONObject("pages");
        String title = "家常菜谱";
        String text = "";
        for (java.util.Iterator<String> keys = pages.keys(); keys.hasNext(); ) {
            String prefix = keys.next();
            if (r.path.startsWith(prefix)) {
                title = pages.getJSONObject(prefix).getString("title");
                text = pages.getJSONObject(prefix).getString("text");
            }
        }
        if (text.isEmpty()) {
            return error(404, "没有这个页面：" + r.path);
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
