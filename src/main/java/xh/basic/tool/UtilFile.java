/*
 * Reads and writes small pieces of app data: string values in private SharedPreferences files,
 * text from assets or plain files, and text or streams written to a full path. Every text read
 * goes through readText, and every byte transfer goes through copy with an 8 KB buffer, always in
 * UTF-8. Read and write failures are logged as warnings through UtilLog.print and turned into ""
 * or false instead of exceptions. getSDDir needs BasicConf.context to be set first.
 */
package xh.basic.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import xh.basic.BasicConf;

/**
 * 文件与SharedPreferences工具
 */
public class UtilFile {
    /**
     * One charset is used both for encoding written text and for decoding read bytes, so saved
     * files read back unchanged.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 读取SharedPreferences
     * @param file SharedPreferences文件名(与context.getSharedPreferences(file, MODE_PRIVATE)相同)
     * @return 键对应的String，没有时为""
     */
    public static Object loadShared(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * 保存到SharedPreferences
     * @param file SharedPreferences文件名
     */
    public static void saveShared(Context context, String file, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously and returns only once the preferences file has been stored.
        editor.commit();
    }

    /**
     * 应用的文件目录：外部存储上的应用目录(没有外部存储时为内部files目录)，以"/"结尾
     * 需先调用XHConf.init设置BasicConf.context
     */
    public static String getSDDir() {
        Context context = BasicConf.context;
        // The null argument asks for the app's own directory on external storage; this can come
        // back null when that storage is unavailable, hence the fallback to internal files.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Creates the directory and any missing parents so callers can write straight into the
        // returned path; an existing directory is left as it is.
        dir.mkdirs();
        // The trailing slash lets callers append a file name directly, e.g. getSDDir() +
        // "warn_log.txt".
        return dir.getAbsolutePath() + "/";
    }

    /**
     * 读取assets中的文本文件
     * @return 文件内容，读取失败时为""
     */
    public static String getFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readText(in);
        } catch (IOException e) {
            UtilLog.print(BasicConf.logTag, "w", "getFromAssets " + fileName + ": " + e.getMessage(), 0);
            return "";
        }
    }

    /**
     * 读取文本文件
     * @return 文件内容，文件不存在或读取失败时为""
     */
    public static String readFile(String filePath) {
        // A missing path or a directory returns "" without opening anything, so only real read
        // errors reach the warning log.
        if (!new File(filePath).isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(filePath)) {
            return readText(in);
        } catch (IOException e) {
            UtilLog.print(BasicConf.logTag, "w", "readFile " + filePath + ": " + e.getMessage(), 0);
            return "";
        }
    }

    /**
     * 保存文本到完整路径，目录不存在时创建
     * @param append true追加到文件末尾，false覆盖
     * @return 是否保存成功
     */
    public static boolean saveFileToCompletePath(String filePath, String content, boolean append) {
        // The text goes out as UTF-8 bytes through the stream overload, which also creates
        // directories and closes the stream.
        return saveFileToCompletePath(filePath, new ByteArrayInputStream(content.getBytes(UTF8)), append);
    }

    /**
     * 把输入流保存到完整路径，目录不存在时创建；保存后关闭输入流
     * @param append true追加到文件末尾，false覆盖
     * @return 是否保存成功
     */
    public static boolean saveFileToCompletePath(String filePath, InputStream in, boolean append) {
        File parent = new File(filePath).getParentFile();
        if (parent != null) {
            // Builds any missing parent directories; a bare file name has no parent and needs
            // none.
            parent.mkdirs();
        }
        // Declaring the caller's stream as a resource closes it on both success and failure;
        // append false truncates an existing file.
        try (InputStream input = in; OutputStream out = new FileOutputStream(filePath, append)) {
            copy(input, out);
            return true;
        } catch (IOException e) {
            UtilLog.print(BasicConf.logTag, "w", "saveFile " + filePath + ": " + e.getMessage(), 0);
            return false;
        }
    }

    /**
     * 删除文件或目录(含其中所有文件)
     * @return 路径已不存在时为true；路径为空时为false
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }

    /**
     * Deletes depth first, because a directory must be empty before it can be removed. The result
     * only reports whether this path itself is gone, so a path that never existed gives true.
     */
    private static boolean deleteFile(File file) {
        // listFiles returns null for plain files and missing paths, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return !file.exists() || file.delete();
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // The whole stream is buffered before decoding, so a multibyte UTF-8 character split
        // across two 8 KB reads still decodes correctly.
        return new String(out.toByteArray(), UTF8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 only at end of stream; a count of 0 writes nothing and the loop
        // continues.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
