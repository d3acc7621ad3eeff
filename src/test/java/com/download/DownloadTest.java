/*
 * Robolectric tests drive the download module the way a calling app would: DownLoad with its
 * progress dialog and notifications, ReqInternetFile with progress and header callbacks,
 * MyDownloadManager over the system DownloadManager, UpdateService through its binder, and
 * VersionUpload's update dialogs and silent-install rules. Each callback appends a string to the
 * shared calls list. The test thread polls that list with AppDriver.waitFor or settle and then
 * compares it as a whole, so the order of entries matters. The stub server starts once per class,
 * and tests that stop it start it again in a finally block.
 */
package com.download;

import android.app.*;
import android.content.Intent;
import android.net.*;
import android.os.Environment;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;

import com.download.acore.ReqInternetFile;
import com.download.container.DownloadCallBack;
import com.download.container.MyDownloadManager;
import com.download.container.UpdateService;
import com.download.down.DownLoad;
import com.download.down.VersionUpload;
import com.download.tools.FileUtils;
import com.garretix.homecoke.R;
import com.garretix.homecoke.testing.AppDriver;
import com.xh.windowview.VersionDialog;
import com.xh.windowview.XhHintDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.*;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import stubserver.StubServer;
import xh.basic.internet.FileDownloadCallback;
import xh.basic.internet.InterCallback;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The download module's calls as a caller uses them, against the stub server's file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The file most tests fetch; reported paths and notification texts are checked against what
     * saving it produces.
     */
    static final String APK = "https://dl.cookbook.example/download/homecoke.apk";
    final AppDriver app = new AppDriver();
    final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the download callbacks append from worker threads while the test thread
     * polls its size in waitFor.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void server() {
        // Runs once before any test of the class; tests that stop the server restart it in finally
        // blocks so later tests still find it up.
        StubServer.start();
    }

    /** FileProvider keeps the storage roots of the first test in this JVM; Robolectric gives each test new ones. */
    @Before
    public void freshFileProviderRoots() throws Exception {
        // The cache is private and static, hence the reflection and get(null); clearing it makes
        // FileProvider read this test's storage roots again, which the install intent checked in
        // versionUploadUpdatesOrCloses relies on.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A screen of the caller's own that hosts the calls. */
    public static class Host extends Activity {
    }

    /**
     * Entries read "start", "progress 42", "ok <full path>" or "error <message>"; the exact-list
     * assertions in downLoadSavesFailsAndCancels expect no progress entries from DownLoad.
     */
    DownloadCallBack record() {
        return new DownloadCallBack() {
            public void starDown() { calls.add("start"); }
            public void onProgressUpdate(int p) { calls.add("progress " + p); }
            public void downOk(File f) { calls.add("ok " + f); }
            public void downError(String e) { calls.add("error " + e); }
        };
    }

    /**
     * The trailing slash lets a file name be appended directly: dir("d") + "a.apk" is the full
     * path that the "ok" entry is compared with.
     */
    String dir(String name) {
        return ctx.getExternalFilesDir(null) + "/" + name + "/";
    }

    /** The shown notifications' texts, sorted. */
    List<String> notifications() {
        List<String> texts = new ArrayList<>();
        // Each notification's RemoteViews is inflated into a throwaway FrameLayout only to read
        // the text of R.id.content.
        for (Notification n : shadowOf((NotificationManager) ctx.getSystemService(NotificationManager.class)).getAllNotifications()) {
            texts.add(AppDriver.text(n.contentView.apply(ctx, new FrameLayout(ctx)).findViewById(R.id.content)));
        }
        // Sorting makes the comparison independent of posting order, e.g. "下载失败" sorts before
        // "下载完成" once both are shown.
        Collections.sort(texts);
        return texts;
    }

    static DownLoad tip(Host host) {
        return new DownLoad(host).setDownLoadTip("下载", "菜谱", "新版", android.R.drawable.ic_menu_save, false);
    }

    @Test
    public void downLoadSavesFailsAndCancels() throws IOException {
        Host host = app.launch(Host.class, null);
        DownLoad down = tip(host);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        down.starDownLoad(APK, dir("d"), "a.apk", false, record());
        // The download runs off the test thread, so the test waits for both the start and the ok
        // entry before asserting.
        AppDriver.waitFor(() -> calls.size() == 2);
        assertEquals(asList("start", "ok " + dir("d") + "a.apk"), calls);
        // More than 40000 bytes shows the served content was written, not just an empty file
        // created.
        assertTrue(new File(dir("d") + "a.apk").length() > 40000);
        assertFalse(progress.isShowing());
        assertEquals(asList("下载完成"), notifications());

        calls.clear();
        // A path the server answers with 404: the callback gets "error HTTP 404" and a second
        // notification appears next to the first.
        tip(host).starDownLoad("https://dl.cookbook.example/none.txt", dir("d"), "b.apk", false, record());
        AppDriver.waitFor(() -> calls.size() == 2);
        assertEquals(asList("start", "error HTTP 404"), calls);
        assertEquals(asList("下载失败", "下载完成"), notifications());

        // cancel: nothing more is reported, the unfinished file is deleted, its notification goes
        calls.clear();
        // c.apk is created before the download starts so that its deletion on cancel can be seen;
        // without it the exists check would pass trivially.
        new File(dir("d")).mkdirs();
        new FileWriter(dir("d") + "c.apk").append("unfinished").close();
        DownLoad third = tip(host);
        third.starDownLoad(APK, dir("d"), "c.apk", false, record());
        // Cancelled right after starting; settle then lets any pending work run, so a late ok or
        // error entry would still show up in calls.
        third.cancelDownLoad();
        AppDriver.settle();
        assertEquals(asList("start"), calls);
        assertFalse(new File(dir("d") + "c.apk").exists());
        assertEquals(asList("下载失败", "下载完成"), notifications());

        // the caller asks for no progress dialog
        Dialog latest = ShadowDialog.getLatestDialog();
        // The flag is set before setDownLoadTip, the call that otherwise shows the dialog;
        // assertSame proves no new dialog appeared.
        DownLoad quiet = new DownLoad(host);
        quiet.setShowProgressDialog(false);
        quiet.setDownLoadTip("下载", "菜谱", "新版", android.R.drawable.ic_menu_save, false);
        assertSame(latest, ShadowDialog.getLatestDialog());
    }

    @Test
    public void reqInternetFileSavesWithProgress() {
        String path = dir("f") + "a.apk";
        // Each entry is {read, length, done as 1 or 0}; the list is synchronized because the
        // callback runs on the download thread.
        List<long[]> progress = Collections.synchronizedList(new ArrayList<long[]>());
        InterCallback loaded = new InterCallback() {
            public void loaded(int flag, String url, Object data) { calls.add(flag + " " + url + " " + data); }
        };
        // init(ctx) creates the instance that the later in() calls reuse, so it has to come first
        // in this test.
        ReqInternetFile.init(ctx).downloadFileProgress(APK, path, loaded, (read, length, done) -> progress.add(new long[]{read, length, done ? 1 : 0}));
        AppDriver.waitFor(() -> calls.size() == 1);
        // The data passed to loaded is the saved path; the test expects flag 70 for this first
        // save.
        assertEquals("70 " + APK + " " + path, calls.get(0));
        long[] last = progress.get(progress.size() - 1);
        // More than two entries with a growing read count shows progress arrives in several steps,
        // not once at the end.
        assertTrue(progress.size() > 2 && progress.get(0)[0] < last[0]);
        // The last entry reports read and length both equal to the file's size on disk, with done
        // set.
        assertArrayEquals(new long[]{new File(path).length(), new File(path).length(), 1}, last);
        // the same file again is kept as it is
        FileDownloadCallback none = (read, length, done) -> { };
        ReqInternetFile.in().downloadFileProgress(APK, path, loaded, none);
        AppDriver.waitFor(() -> calls.size() == 2);
        // A second request for a path that already holds the file is answered with flag 89 instead
        // of being downloaded again.
        assertEquals("89 " + APK + " " + path, calls.get(1));
        // With the server down the request fails; the restart sits in finally so a timeout in
        // waitFor does not leave the server stopped for other tests.
        StubServer.stop();
        try {
            ReqInternetFile.in().downloadFileProgress(APK, dir("f") + "b.apk", loaded, none);
            AppDriver.waitFor(() -> calls.size() == 3);
        } finally {
            StubServer.start();
        }
        // A failed connection is reported with flag 10 and "加载失败" as data instead of a path.
        assertEquals("10 " + APK + " 加载失败", calls.get(2));
        // an error answer is no file
        String missing = "https://dl.cookbook.example/none.txt";
        ReqInternetFile.in().downloadFileProgress(missing, dir("f") + "n.apk", loaded, none);
        AppDriver.waitFor(() -> calls.size() == 4);
        assertEquals("10 " + missing + " 加载失败", calls.get(3));
        // The 404 case gets the same failure report and leaves no file behind at the target path.
        assertFalse(new File(dir("f") + "n.apk").exists());
    }

    @Test
    public void reqInternetFileSendsTheCallersHeaders() throws Exception {
        // A separate MockWebServer is used so the received request, and its headers, can be
        // inspected with takeRequest.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("apk"));
        InterCallback withHeader = new InterCallback() {
            public void loaded(int flag, String url, Object data) { calls.add(flag + " " + data); }
            public Map<String, String> getReqHeader(HashMap<String, String> header, String url, LinkedHashMap<String, String> params) {
                header.put("channel", "store");
                return header;
            }
        };
        ReqInternetFile.init(ctx).downloadFileProgress(server.url("/h.apk").toString(), dir("f") + "h.apk", withHeader, (read, length, done) -> { });
        AppDriver.waitFor(() -> calls.size() == 1);
        assertEquals("store", server.takeRequest().getHeader("channel"));
        // This callback records only flag and data, so the entry is the flag followed by the saved
        // path.
        assertEquals("70 " + dir("f") + "h.apk", calls.get(0));
        server.shutdown();
    }

    /*
     * Where Robolectric's host differs from Android for an app targeting 28: a finished download's media type (the
     * cursor has no such column), and legacy storage, where a public folder is any folder under the storage root.
     */
    @Implements(DownloadManager.class)
    public static class MediaTypeShadow extends ShadowDownloadManager {
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            // Returns the MIME type that was set on the queued request, or null when none was set.
            CharSequence type = shadowOf(getRequest(id)).getMimeType();
            return type == null ? null : type.toString();
        }
    }

    @Implements(Environment.class)
    public static class StorageShadow extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            // Under legacy storage a public directory is simply the named folder under the
            // external storage root.
            return new File(Environment.getExternalStorageDirectory(), type);
        }
    }

    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageShadow extends ShadowDownloadManager.ShadowRequest {
        /**
         * Robolectric injects the real Request being shadowed, so the method can return it for
         * call chaining.
         */
        @RealObject
        DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dirType), subPath);
            return request;
        }
    }

    @Test
    @Config(shadows = {MediaTypeShadow.class, LegacyStorageShadow.class, StorageShadow.class})
    public void myDownloadManagerQueuesReportsAndStops() throws IOException {
        // Registers the apk extension in Robolectric's MimeTypeMap so that lookups for .apk files
        // in this test return the package-archive type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
        MyDownloadManager manager = MyDownloadManager.getInstance(ctx);
        String dir = FileUtils.getExternalPath() + "/homecoke/";
        String other = "https://dl.cookbook.example/download/other.apk";
        manager.starDownLoad(ctx, APK, dir, "a.apk", false, record());
        manager.starDownLoad(ctx, other, dir, "b.apk", false, record());
        ShadowDownloadManager system = shadowOf((DownloadManager) ctx.getSystemService(DownloadManager.class));
        // Both starDownLoad calls enqueue a request with the system DownloadManager.
        assertEquals(2, system.getRequestCount());
        List<Long> ids = new ArrayList<>();
        for (long id = 0; ids.size() < 2; id++) {
            if (system.getRequest(id) != null) ids.add(id);
        }
        assertEquals(Uri.fromFile(new File(dir + "a.apk")), shadowOf(system.getRequest(ids.get(0))).getDestination());
        // Neither request is marked successful yet, so only the two start entries are recorded.
        manager.downLoadOk();
        assertEquals(asList("start", "start"), calls);

        // stopping one download leaves the other running
        new FileWriter(dir + "a.apk").append("unfinished").close();
        new FileWriter(dir + "b.apk").append("unfinished").close();
        manager.stopDownLoad(other);
        // Stopping by URL removes only that download's request from the system DownloadManager.
        assertNull(system.getRequest(ids.get(1)));
        assertFalse(new File(dir + "b.apk").exists());
        assertTrue(new File(dir + "a.apk").exists());
        // Once a's request is marked successful, downLoadOk reports only that file, bringing calls
        // to exactly three entries.
        shadowOf(system.getRequest(ids.get(0))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        manager.downLoadOk();
        assertEquals("ok " + dir + "a.apk", calls.get(2));
        assertEquals(3, calls.size());
    }

    @Test
    public void updateServiceDownloadsOnceAndReports() {
        String path = dir("u") + "u.apk";
        Intent intent = new Intent(ctx, UpdateService.class).putExtra(UpdateService.EXTRA_DOWNLOAD_URL, APK)
                .putExtra(UpdateService.EXTRA_DOWN_PATH, path);
        // The callback is set through the LocalBinder before startCommand, so the start entry is
        // already recorded.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, intent).create();
        ((UpdateService.LocalBinder) service.get().onBind(intent)).setCallBack(record());
        service.startCommand(0, 1);
        AppDriver.waitFor(() -> calls.contains("ok " + path));
        assertEquals("start", calls.get(0));
        // Progress entries sit between start and ok; the next-to-last one starts with "progress
        // 9", a value in the nineties.
        assertTrue(calls.size() > 4 && calls.get(1).startsWith("progress ") && calls.get(calls.size() - 2).startsWith("progress 9"));
        int reported = calls.size();
        // A second start command after the download finished must report nothing further.
        service.startCommand(0, 2);
        AppDriver.settle();
        assertEquals(reported, calls.size());
    }

    VersionUpload upload(Host host, String newVersion, boolean force, int hintLimit) {
        // Delegates with silentDownload false.
        return upload(host, newVersion, force, false, hintLimit);
    }

    VersionUpload upload(Host host, String newVersion, boolean force, boolean silentDownload, int hintLimit) {
        return new VersionUpload(host, "修复了一些问题", android.R.drawable.ic_menu_save, "1.0.0", newVersion, force, silentDownload, hintLimit, 2,
                APK, dir("v"), "homecoke", new VersionUpload.VersionUpdateListener() {
            public void downOk(File result, boolean isSilent) { calls.add("ok " + result + " " + isSilent); }
            public void onActionDown() { calls.add("update"); }
            public void onLaterUpdate() { calls.add("later"); }
            public void onUnShowDialog(int tag) { calls.add("unshown " + tag); }
        }) {
            // Overridden so the dialogs attach to the test's host activity.
            public Activity getCurrentActivity() { return host; }
        };
    }

    @Test
    public void versionUploadUpdatesOrCloses() {
        Host host = app.launch(Host.class, null);
        // A connected Wi-Fi network; versionUploadHintLimitAndSilentRules keeps Robolectric's
        // default mobile network instead.
        shadowOf((ConnectivityManager) ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        upload(host, "1.0.5", false, 3).starUpdate(false, null);
        VersionDialog dialog = (VersionDialog) ShadowDialog.getLatestDialog();
        // The 5 in the title is the difference between the last parts of 1.0.0 and 1.0.5.
        assertEquals("你已经错过5个版本了哦！当前版本修改内容：", AppDriver.text(dialog.findViewById(R.id.xh_version_title)));
        assertTrue(app.tap("立即更新"));
        AppDriver.waitFor(() -> calls.size() == 2);
        assertEquals(asList("update", "ok " + dir("v") + "homecoke_1.0.5.apk false"), calls);
        Intent install = shadowOf(ctx).getNextStartedActivity();
        // The install intent views the apk type through the app's FileProvider authority, which
        // depends on the roots cleared in freshFileProviderRoots.
        assertEquals("android.intent.action.VIEW application/vnd.android.package-archive com.garretix.homecoke.fileprovider",
                install.getAction() + " " + install.getType() + " " + install.getData().getAuthority());

        upload(host, "1.0.5", false, 3).starUpdate(false, null);
        dialog = (VersionDialog) ShadowDialog.getLatestDialog();
        assertTrue(app.tap("以后再说"));
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // a forced update: no "missed versions" title, and "later" leaves the app
        upload(host, "1.0.5", true, 3).starUpdate(false, null);
        assertEquals("", AppDriver.text(ShadowDialog.getLatestDialog().findViewById(R.id.xh_version_title)));
        assertTrue(app.tap("以后再说"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Both taps on later are reported, as the third and fourth entries.
        assertEquals(asList("later", "later"), calls.subList(2, 4));

        // a forced update whose download fails: its hint goes, so the update can be tapped again
        StubServer.stop();
        try {
            upload(host, "1.0.6", true, 3).starUpdate(false, null);
            assertTrue(app.tap("立即更新")); // its download fails at once
            Dialog hint = null;
            // Keeps the last XhHintDialog among all dialogs shown so far, the hint belonging to
            // the failed forced update.
            for (Dialog each : ShadowDialog.getShownDialogs()) {
                hint = each instanceof XhHintDialog ? each : hint;
            }
            assertFalse(hint.isShowing());
        } finally {
            StubServer.start();
        }
    }

    final VersionUpload.VersionUpdateSilentListener silentListener = new VersionUpload.VersionUpdateSilentListener() {
        public void onShow() { calls.add("show"); }
        public void onCancel() { calls.add("cancel"); }
        public void onSureClick() { calls.add("sure"); }
    };

    /** silentInstall (install) or isSilentInstall from 1.0.0, a threshold of 2 (+8) and a start limit of 1. */
    boolean silent(boolean install, boolean force, File apk, int mode, boolean allowed, String newVersion) {
        // Uses whichever activity AppDriver currently has on top.
        Activity host = app.top();
        // The same arguments go to both calls; only silentInstall takes the File itself,
        // isSilentInstall takes its file Uri.
        return install ? VersionUpload.silentInstall(force, host, apk, mode, allowed, "1.0.0", newVersion, 2, 1, silentListener)
                : VersionUpload.isSilentInstall(force, host, Uri.fromFile(apk), mode, allowed, "1.0.0", newVersion, 2, 1, silentListener);
    }

    @Test
    public void versionUploadHintLimitAndSilentRules() throws IOException {
        Host host = app.launch(Host.class, null);
        VersionUpload limited = upload(host, "1.0.3", false, 2);
        for (int i = 0; i < 3; i++) {
            // Three calls against a hint limit of 2; only the third records "unshown 100".
            limited.starUpdate(true, null);
        }
        // shown twice, then no more
        assertEquals(asList("unshown 100"), calls);
        assertFalse(limited.isUpdata(true));
        assertTrue(limited.isUpdata(false));
        // A new version equal to the current 1.0.0 gives false.
        assertFalse(upload(host, "1.0.0", false, 2).isUpdata(false));
        // enough versions behind for a silent download: not allowed, the dialog shows; allowed, but not on Wi-Fi
        // (Robolectric's network is a mobile one)
        Dialog earlier = ShadowDialog.getLatestDialog();
        upload(host, "1.1.0", false, 2).starUpdate(true, null);
        assertNotSame(earlier, ShadowDialog.getLatestDialog());
        // Silent download allowed, but on the default mobile network the dialog is skipped with
        // "unshown 102".
        upload(host, "1.1.0", false, true, 2).starUpdate(true, null);
        assertEquals("unshown 102", calls.get(1));

        File apk = new File(dir("v") + "s.apk");
        // Nine zero bytes are enough for the apk file to exist on disk.
        FileUtils.saveSDFile(apk.getPath(), new java.io.ByteArrayInputStream(new byte[9]), false);
        int limit = VersionUpload.MODE_STAR_LIMIT;
        // Four refusals: 1.0.9 is too few versions behind, a forced update, silent install not
        // allowed, and a file that does not exist.
        assertFalse(silent(true, false, apk, limit, true, "1.0.9"));
        assertFalse(silent(true, true, apk, limit, true, "1.1.0"));
        assertFalse(silent(true, false, apk, limit, false, "1.1.0"));
        assertFalse(silent(false, false, new File(dir("v") + "no.apk"), limit, true, "1.1.0"));
        // a start limit of 1: installed twice, then no more
        for (int i = 0; i < 2; i++) {
            assertTrue(silent(false, false, apk, limit, true, "1.1.0"));
            assertTrue(silent(true, false, apk, limit, true, "1.1.0"));
        }
        assertFalse(silent(false, false, apk, limit, true, "1.1.0"));
        assertFalse(silent(true, false, apk, limit, true, "1.1.0"));
        // MODE_INSTALL still succeeds after MODE_STAR_LIMIT has refused twice.
        assertTrue(silent(false, false, apk, VersionUpload.MODE_INSTALL, true, "1.1.0"));
        assertEquals(asList("show", "show"), calls.subList(2, calls.size()));
        // Tapping "立即安装" records "sure" and starts an ACTION_VIEW install activity.
        assertTrue(app.tap("立即安装"));
        assertEquals("sure", calls.get(4));
        assertEquals(Intent.ACTION_VIEW, shadowOf(ctx).getNextStartedActivity().getAction());
    }
}
