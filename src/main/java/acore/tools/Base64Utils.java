/*
 * Converts between files, byte arrays and Base64 text with Android's Base64 and DEFAULT flags, so
 * encoded text carries line breaks. encodeFile reads a file through fileToByte and then encodes
 * it, and decodeToFile decodes text and then writes it through byteArrayToFile. Every method is
 * static and shares only the copy buffer size.
 */
package acore.tools;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base64工具类
 */
public class Base64Utils {

	/**
	 * Chunk size for both copy loops: a 1500-byte input is copied as 1024 bytes, then 476.
	 */
	private static final int bufferSize = 1024;
	/** 将指定byte数组写入指定文件 */
	public static void byteArrayToFile(byte[] bytes, String savepath) throws Exception {
		InputStream in = new ByteArrayInputStream(bytes);
		File file = new File(savepath);
		// Missing parent directories are created first, because FileOutputStream cannot open a
		// file in a directory that doesn't exist.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// An existing file is kept here and then truncated when FileOutputStream opens it, so old
		// content is overwritten.
		file.createNewFile();
		// 创建输出流
		OutputStream out = new FileOutputStream(file);
		// 创建缓存大小
		byte[] buffer = new byte[bufferSize];
		// 每次读取到内容的长度
		int len = -1;
		// 读取文件内容
		while ((len = in.read(buffer)) != -1) {
			// 把缓存区内容写入到目标文件
			out.write(buffer, 0, len);
			out.flush();
		}
		// 关闭流
		out.close();
		in.close();
	}

	/** base64解码 */
	public static byte[] decode(String base64str) throws Exception {
		// DEFAULT decoding accepts the line breaks that encode produces.
		return Base64.decode(base64str.getBytes(), Base64.DEFAULT);
	}

	/** 将指定的base64字符串解码为byte数组，并写入指定文件 */
	public static void decodeToFile(String savepath, String base64str) throws Exception {
		byte[] bytes = decode(base64str);
		byteArrayToFile(bytes, savepath);
	}

	/** base64编码 */
	public static String encode(byte[] bytes) throws Exception {
		return new String(Base64.encode(bytes, Base64.DEFAULT));
	}

	/** 将指定文件编码为base64字符串 */
	public static String encodeFile(String path) throws Exception {
		byte[] bytes = fileToByte(path);
		return encode(bytes);
	}

	/** 将指定文件转换为byte数组 */
	public static byte[] fileToByte(String path) throws Exception {
		// A missing path yields this empty array, so encodeFile on it returns an empty string.
		byte[] data = new byte[0];
		File file = new File(path);
		if (file.exists()) {
			//获取文件输入流
			FileInputStream in = new FileInputStream(file);
			//数组输出流
			ByteArrayOutputStream out = new ByteArrayOutputStream(2048);
			// 目标数组
			byte[] buffer = new byte[bufferSize];
			int len = -1;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				out.flush();
			}
			out.close();
			in.close();
			// Reading the bytes after close() still works, because closing a ByteArrayOutputStream
			// keeps its buffer.
			return out.toByteArray();
		} else {
			return data;
		}
	}

	public static void main(String[] args) {
		try {
			System.out.println(encode("sampleuser".getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
