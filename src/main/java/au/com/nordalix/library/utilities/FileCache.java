package au.com.nordalix.library.utilities;

import android.content.Context;
import android.os.Environment;

import au.com.nordalix.library.musicplayer.MusicPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files named by the hashCode of their name, in one folder: an existing folder given by its full
 * path, else the folder under external storage when it is mounted, else the app's cache directory
 * (the rule the branding download uses).
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context, String dir) {
		File given = new File(dir);
		if (given.isDirectory())
			cacheDir = given;
		else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(), dir);
		else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	public File getFile(String name) {
		return new File(cacheDir, String.valueOf(name.hashCode()));
	}

	/**
	 * Copies the file at path into the cache, under the hashCode of path.
	 */
	public void WriteFile(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		FileOutputStream out = new FileOutputStream(getFile(path));
		MusicPlayer.CopyStream(in, out);
		in.close();
		out.close();
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}
}
