package au.com.nordalix.library.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import au.com.nordalix.library.musicplayer.MusicPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a stub image at once, then loads the url's image off the UI thread through a FileCache
 * and posts it back to the view, unless the view has been given another url meanwhile.
 */
public class ImageLoader {
	private FileCache fileCache;
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, String dir) {
		fileCache = new FileCache(context, dir);
	}

	public void DisplayImage(final String url, int stubResId, final ImageView imageView) {
		imageViews.put(imageView, url);
		imageView.setImageResource(stubResId);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				if (bitmap == null)
					return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);
		try {
			if (!f.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				// Written aside and renamed, so another row loading the same url never decodes half a file.
				File part = new File(f.getPath() + "." + Thread.currentThread().getId());
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(part);
				MusicPlayer.CopyStream(in, out);
				out.close();
				in.close();
				part.renameTo(f);
			}
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			f.delete();
			return null;
		}
	}
}
