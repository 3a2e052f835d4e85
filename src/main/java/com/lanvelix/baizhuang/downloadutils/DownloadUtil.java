package com.lanvelix.baizhuang.downloadutils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP into filePath/fileName, split into threadCount byte ranges that are
 * fetched by threads of their own and written in place. The listener is called on the main thread:
 * downloadStart with the file size, downloadProgress with the bytes written so far, downloadEnd
 * once every range is complete. A failed request is dropped silently, as in UiUtils.sendHttpRequest.
 */
public class DownloadUtil {
	private static final int DOWNLOAD_START = 1;
	private static final int DOWNLOAD_PROGRESS = 2;
	private static final int DOWNLOAD_END = 3;

	private int threadCount;
	private String filePath;
	private String fileName;
	private String urlString;
	private OnDownloadListener onDownloadListener;
	private int fileSize;
	private int downloadedSize;
	private int finishedThreads;
	private Handler myHandler;

	public DownloadUtil(int threadCount, String filePath, String fileName, String urlString, Context context) {
		this.threadCount = threadCount;
		this.filePath = filePath;
		this.fileName = fileName;
		this.urlString = urlString;
		// The handler runs on the main looper, so the listener is always called on the main
		// thread, even though the messages are posted from the download threads.
		myHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive before a listener is set are dropped, so the listener
				// should be set before start().
				if (onDownloadListener == null) {
					return;
				}
				switch (msg.what) {
				case DOWNLOAD_START:
					onDownloadListener.downloadStart(msg.arg1);
					break;
				case DOWNLOAD_PROGRESS:
					onDownloadListener.downloadProgress(msg.arg1);
					break;
				case DOWNLOAD_END:
					onDownloadListener.downloadEnd();
					break;
				}
			}
		};
	}

	public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
	}

	/**
	 * Asks the server for the file size, makes a file of that size and starts one thread per
	 * range; the last range also takes the bytes left over by the division.
	 */
	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(urlString);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					// The 8000 ms limits apply separately to connecting and to each read.
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return;
					}
					// The size is an int, as are the arg1 values that carry it. Without a
					// Content-Length the value is -1, setLength throws, and the download stops
					// with no callback.
					fileSize = connection.getContentLength();
					// This first request is only used to learn the size. Its body is never read;
					// the ranges fetch the bytes again.
					connection.disconnect();
					connection = null;

					File dir = new File(filePath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					RandomAccessFile raf = new RandomAccessFile(new File(filePath, fileName), "rw");
					// The file is sized in advance so that each range thread can seek to its own
					// offset and write there, whatever order the ranges finish in.
					raf.setLength(fileSize);
					raf.close();

					// The counters are reset before any range thread starts, so they always count
					// this download only.
					downloadedSize = 0;
					finishedThreads = 0;
					// START is queued before any range thread exists. The handler runs messages in
					// order, so downloadStart always comes before the first downloadProgress.
					Message message = myHandler.obtainMessage(DOWNLOAD_START, fileSize, 0);
					myHandler.sendMessage(message);

					// threadCount must be positive; 0 throws here and the error is swallowed. For
					// example, 10 bytes over 3 threads gives a block of 3 and the ranges 0-2, 3-5
					// and 6-9.
					int block = fileSize / threadCount;
					for (int i = 0; i < threadCount; i++) {
						int startPos = i * block;
						int endPos = (i == threadCount - 1) ? fileSize - 1 : (i + 1) * block - 1;
						new Thread(new DownloadThread(startPos, endPos)).start();
					}
				} catch (Exception e) {
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * This is synchronized because every range thread adds to the same total. The total posted is
	 * summed across all ranges.
	 */
	private synchronized void addDownloadedSize(int len) {
		downloadedSize += len;
		Message message = myHandler.obtainMessage(DOWNLOAD_PROGRESS, downloadedSize, 0);
		myHandler.sendMessage(message);
	}

	/**
	 * END is sent once threadCount threads have reached here. A range that throws never calls this
	 * method, so downloadEnd is then never sent.
	 */
	private synchronized void threadFinished() {
		finishedThreads++;
		if (finishedThreads == threadCount) {
			myHandler.sendEmptyMessage(DOWNLOAD_END);
		}
	}

	/**
	 * Fetches the bytes startPos..endPos (inclusive) with a Range request and writes them at the
	 * same offset of the file.
	 */
	private class DownloadThread implements Runnable {
		private int startPos;
		private int endPos;

		DownloadThread(int startPos, int endPos) {
			this.startPos = startPos;
			this.endPos = endPos;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;
			RandomAccessFile raf = null;
			try {
				URL url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(8000);
				connection.setReadTimeout(8000);
				// HTTP byte ranges include both ends, so 0-2 and 3-5 meet without overlap.
				connection.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
				connection.connect();
				InputStream in = connection.getInputStream();
				// Each thread opens its own RandomAccessFile, so one thread's seek does not move
				// another thread's write position.
				raf = new RandomAccessFile(new File(filePath, fileName), "rw");
				raf.seek(startPos);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					raf.write(buffer, 0, len);
					// A progress message is posted for every buffer read, up to 8192 bytes each.
					addDownloadedSize(len);
				}
				in.close();
				// This is reached only when the stream has been read to its end.
				threadFinished();
			} catch (Exception e) {
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (Exception e) {
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}

	public interface OnDownloadListener {
		/** The file size in bytes is known and the ranges are starting. */
		void downloadStart(int fileSize);

		/** Bytes written so far, over all ranges. */
		void downloadProgress(int downloadedSize);

		/** Every range has been written. */
		void downloadEnd();
	}
}
