/*
 * Reads and writes UTF-8 text and PNG bitmaps under the directory that Context.getCacheDir gives.
 * A folder holds one of two kinds of entry: names that saveString picks from the clock and
 * getTimestamps lists, or names that callers give to saveBitmap. The two kinds should not share a
 * folder, because getTimestamps parses every name as a number.
 */
package com.telsavio.carstatuscheck.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Files under the app's cache directory: text in its root, and folders of entries named by
 * timestamp or by file name.
 */
public class CacheService {

	private File root;

	@Inject
	public CacheService(Context context) {
		root = context.getCacheDir();
	}

	public void saveInRoot(String content, String fileName) {
		write(new File(root, fileName), content);
	}

	public String getFromRoot(String fileName) throws IOException {
		return read(new File(root, fileName));
	}

	/**
	 * Returns the timestamp that names the new entry; a later one when that name is taken.
	 */
	public long saveString(String dir, String content) {
		long timestamp = System.currentTimeMillis();
		// On a clash the name counts up one millisecond at a time, so two saves in millisecond
		// 1700 get 1700 and 1701, and later saves get larger names.
		while (entry(dir, Long.toString(timestamp)).exists()) {
			timestamp++;
		}
		write(entry(dir, Long.toString(timestamp)), content);
		return timestamp;
	}

	public int getEntryCount(String dir) {
		return getTimestamps(dir).size();
	}

	public ArrayList<Long> getTimestamps(String dir) {
		ArrayList<Long> timestamps = new ArrayList<Long>();
		// A folder that does not exist lists as null and gives an empty list; the names come in no
		// set order, and a name that is not a number throws NumberFormatException.
		String[] names = new File(root, dir).list();
		if (names != null) {
			for (String name : names) {
				timestamps.add(Long.parseLong(name));
			}
		}
		return timestamps;
	}

	public String getEntryAsString(String dir, long timestamp) {
		try {
			// A missing entry surfaces here as a RuntimeException, while getFromRoot passes the
			// IOException on.
			return read(entry(dir, Long.toString(timestamp)));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void saveBitmap(String dir, String fileName, Bitmap bitmap) {
		try {
			OutputStream out = new FileOutputStream(entry(dir, fileName));
			try {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean hasEntry(String dir, String fileName) {
		return entry(dir, fileName).exists();
	}

	public Bitmap getEntryAsBitmap(String dir, String fileName) {
		// Gives null when the file is missing or can't be decoded.
		return BitmapFactory.decodeFile(entry(dir, fileName).getPath());
	}

	/**
	 * Makes the folder as needed.
	 */
	private File entry(String dir, String fileName) {
		File folder = new File(root, dir);
		// Runs on every call, reads included, so hasEntry or a read creates a missing folder.
		folder.mkdirs();
		return new File(folder, fileName);
	}

	private static void write(File file, String content) {
		try {
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
