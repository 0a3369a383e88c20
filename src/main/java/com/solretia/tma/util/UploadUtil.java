/*
 * Sends one local file, after optional text fields, as a multipart/form-data POST on a new thread.
 * It reports the start, per-chunk progress and the final HTTP result to a listener. It also
 * fetches an image on a new thread and shows the bitmap in an ImageView on the main thread. One
 * shared instance comes from getInstance, and uploadFile reads its listener field once per call,
 * so setOnUploadProcessListener must come first. toUploadFile builds and streams the body and then
 * ends in onUploadDone, either directly or through uploadFailed; imgdow relies on download, and
 * both read responses through readBytes.
 */
package com.solretia.tma.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 图片上传(multipart/form-data，不带登录的 cookie)与下载。
 * 上传在后台线程进行，监听器的回调也在该线程中。
 */
public class UploadUtil {

	private static final String TAG = "UploadUtil";
	/**
	 * Each multipart header line ends in CR LF; PREFIX opens every boundary line and is added
	 * again after the last boundary to close the body.
	 */
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	private static final String CHARSET = "UTF-8";
	/**
	 * Timeouts are in milliseconds: 15 s to connect and 30 s for each read, used by both upload
	 * and download.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	/**
	 * Buffer size of 8192 bytes for file reads and response reads; the upload reports progress
	 * once for each chunk read.
	 */
	private static final int CHUNK_SIZE = 8 * 1024;

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static UploadUtil uploadUtil;

	/**
	 * Shared by all later uploads; replacing it does not affect an upload already started, because
	 * uploadFile captures the current value.
	 */
	private OnUploadProcessListener onUploadProcessListener;

	/**
	 * Bound to the main looper so that imgdow can touch the ImageView from the download thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private UploadUtil() {
	}

	/**
	 * Synchronized so two threads calling at the same moment cannot each create an instance.
	 */
	public static synchronized UploadUtil getInstance() {
		if (null == uploadUtil) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 在后台线程中上传文件
	 *
	 * @param tag        上传的标记，随进度回调返回
	 * @param filePath   文件路径
	 * @param fileKey    文件在表单中的字段名
	 * @param requestURL 上传地址
	 * @param param      其他表单字段
	 */
	public void uploadFile(final String tag, final String filePath, final String fileKey,
			final String requestURL, final Map<String, String> param) {
		// The listener is captured before the thread starts, so every callback of this upload goes
		// to the listener set at call time, even if the field changes meanwhile.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(listener, tag, filePath, fileKey, requestURL, param);
			}
		}, "upload-" + tag).start();
	}

	private void toUploadFile(OnUploadProcessListener listener, String tag, String filePath, String fileKey,
			String requestURL, Map<String, String> param) {
		// A null path, a missing file or a directory fails before any network work, reported with
		// size 0 and code -1.
		File file = filePath == null ? null : new File(filePath);
		if (file == null || !file.isFile()) {
			Log.e(TAG, "upload: no such file " + filePath);
			uploadFailed(listener, tag, 0, -1);
			return;
		}
		long fileSize = file.length();
		if (listener != null) {
			// The long size is cast to int for this callback, while onUploadProcess receives it as
			// a long.
			listener.initUpload((int) fileSize);
		}
		// A random UUID serves as the boundary; the boundary text must not occur inside any part's
		// content.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			// head holds one part per text field and then the headers of the file part; the raw
			// file bytes follow its blank line directly.
			StringBuilder head = new StringBuilder();
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					head.append(PREFIX).append(boundary).append(LINE_END);
					head.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
					head.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
					head.append(LINE_END);
					// A null field value is sent as empty text, not as the word null.
					head.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
				}
			}
			head.append(PREFIX).append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			head.append("Content-Type: ").append(contentType(file.getName())).append(LINE_END);
			head.append(LINE_END);
			byte[] headBytes = head.toString().getBytes(CHARSET);
			// The leading CR LF ends the file content, and the trailing PREFIX marks the closing
			// boundary; with a 36-character UUID the tail is 2+2+36+2+2 = 44 bytes.
			byte[] tailBytes = (LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET);

			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Declares the exact body length, for example head 300 + file 10000 + tail 44 = 10344,
			// so the body streams without being buffered whole. Anything written must add up to
			// exactly this sum, and the file must keep the size read earlier; otherwise the
			// connection throws.
			conn.setFixedLengthStreamingMode(headBytes.length + fileSize + tailBytes.length);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(headBytes);
			InputStream is = new FileInputStream(file);
			try {
				byte[] bytes = new byte[CHUNK_SIZE];
				int len;
				long sent = 0;
				// Progress carries the running total, so for a 20000-byte file with full reads it
				// reports 8192, 16384 and 20000.
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
					sent += len;
					if (listener != null) {
						listener.onUploadProcess((int) sent, tag, fileSize);
					}
				}
			} finally {
				// The file is closed in finally so its handle is released even when a write to the
				// connection fails.
				is.close();
			}
			dos.write(tailBytes);
			dos.flush();
			dos.close();

			// Reading the response code completes the request; only 200 counts as success, so any
			// other status, 201 included, goes to uploadFailed.
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				String body = readAll(conn.getInputStream());
				Log.i(TAG, "upload done: " + code + " " + body);
				if (listener != null) {
					listener.onUploadDone(code, body);
				}
			} else {
				Log.e(TAG, "upload failed: http " + code);
				uploadFailed(listener, tag, fileSize, code);
			}
		} catch (Exception e) {
			Log.e(TAG, "upload failed: " + e);
			uploadFailed(listener, tag, fileSize, -1);
		} finally {
			if (conn != null) {
				// Disconnect runs on every path, after success, after an HTTP failure and after an
				// exception.
				conn.disconnect();
			}
		}
	}

	// 上传失败：进度报 0(界面显示“上传失败”)，结果为空串
	private void uploadFailed(OnUploadProcessListener listener, String tag, long fileSize, int code) {
		// Failure is signalled in a fixed order: first progress 0, then onUploadDone with the code
		// and an empty message.
		if (listener != null) {
			listener.onUploadProcess(0, tag, fileSize);
			listener.onUploadDone(code, "");
		}
	}

	private static String contentType(String fileName) {
		// The extension check ignores case, so "PHOTO.JPG" gives image/jpeg; any other extension,
		// such as .gif, is sent as application/octet-stream.
		String name = fileName.toLowerCase();
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (name.endsWith(".png")) {
			return "image/png";
		}
		return "application/octet-stream";
	}

	private static String readAll(InputStream in) throws IOException {
		return new String(readBytes(in), CHARSET);
	}

	/**
	 * Reads the whole stream into memory until end of stream and closes the stream even if a read
	 * fails.
	 */
	private static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[CHUNK_SIZE];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * 在后台下载图片 urlPrefix + fileName，取到后在主线程显示到 view 上
	 */
	public void imgdow(final String urlPrefix, final String fileName, final ImageView view) {
		// Without a view or with a blank file name the method returns at once and starts no
		// thread.
		if (view == null || fileName == null || fileName.trim().length() == 0) {
			return;
		}
		// A null prefix counts as empty, so fileName alone becomes the URL.
		final String url = (urlPrefix == null ? "" : urlPrefix) + fileName;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// When the download fails the view keeps whatever image it already had.
				if (bitmap == null) {
					return;
				}
				// setImageBitmap must run on the UI thread, so the result is posted to the main
				// handler.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmap(bitmap);
					}
				});
			}
		}, "imgdow").start();
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			// Any status other than 200 yields null; the code is logged by a second call to
			// getResponseCode.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "imgdow: http " + conn.getResponseCode() + " " + url);
				return null;
			}
			byte[] data = readBytes(conn.getInputStream());
			// decodeByteArray returns null for bytes it cannot decode as an image, and imgdow then
			// shows nothing.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			Log.e(TAG, "imgdow failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 上传状态监听
	 */
	public interface OnUploadProcessListener {
		/**
		 * 上传结束
		 *
		 * @param responseCode HTTP 状态码(连接失败时为 -1)
		 * @param message      服务器的应答；失败时为空串
		 */
		void onUploadDone(int responseCode, String message);

		/**
		 * 上传进度
		 *
		 * @param uploadSize 已上传的字节数，0 表示上传失败
		 * @param tag        上传时给的标记
		 * @param fileSize   文件大小
		 */
		void onUploadProcess(int uploadSize, String tag, long fileSize);

		/**
		 * 开始上传
		 *
		 * @param fileSize 文件大小
		 */
		void initUpload(int fileSize);
	}
}
