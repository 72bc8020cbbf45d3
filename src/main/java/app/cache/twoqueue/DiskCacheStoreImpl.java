/*
 * Stores cached media as plain files, one per key, in a folder under the app cache directory, and
 * answers lookups by checking for those files. Keys come from callers, from an MD5 of a request's
 * path, size, cut and quality, or from an MD5 of the bytes. An extension adds an alias, which is a
 * second full copy named key plus extension.
 */
package app.cache.twoqueue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.CacheImageOptions;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.cache.api.disk.DiskCache;
import com.alipay.xmedia.cache.api.disk.model.FileCacheModel;
import com.alipay.xmedia.cache.biz.CacheService;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.common.biz.utils.MD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.common.AppContext;
import multimedia.cache.api.DiskCacheStore;
import multimedia.cache.model.CacheRequest;

/**
 * 磁盘缓存存储: one file a key in the cache service's folder (the app cache dir's "xmedia"), so
 * that the cache service finds what is stored here. Entries stay until removed; the cache
 * service's own upkeep ages them, so the time to live given with an entry is not kept here.
 */
@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
public class DiskCacheStoreImpl implements DiskCacheStore {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_FILE = 1;
	private static final DiskCacheStoreImpl INSTANCE = new DiskCacheStoreImpl();

	public static DiskCacheStoreImpl getInstance() {
		return INSTANCE;
	}

	/**
	 * Built and created again on each call, so every path below lands in an existing folder.
	 */
	private File dir() {
		// The media services' context once MediaServiceRegistry has set it, else the app's.
		Context context = AppUtils.getApplicationContext() != null ? AppUtils.getApplicationContext() : AppContext.getApplication();
		File dir = new File(context.getCacheDir(), "xmedia");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Gives the key's file only when it exists as a regular file; a null key or a directory gives
	 * null.
	 */
	private File live(String key) {
		if (key == null) return null;
		File file = new File(dir(), key);
		return file.isFile() ? file : null;
	}

	/** Key of a request: its path, size, cut and quality. */
	static String keyOf(CacheRequest cq) {
		// For path "/a.jpg", size 100x200 and quality 80, the hashed text is "/a.jpg_100x200_"
		// followed by the cut type and then "_80".
		return MD5Utils.getMD5String(cq.path + "_" + cq.width + "x" + cq.height + "_" + cq.cutScaleType + "_" + cq.quality);
	}

	/**
	 * Replaces any file of the same name; after a failed write the partial file is deleted, so no
	 * cut-off entry remains.
	 */
	private boolean write(String key, byte[] data) {
		if (key == null || data == null) return false;
		File file = new File(dir(), key);
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (IOException e) {
			file.delete();
			return false;
		}
		return true;
	}

	private static boolean copy(File from, File to) {
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return true;
		} catch (IOException e) {
			to.delete();
			return false;
		}
	}

	@Override
	public String getPath(String key) {
		File file = live(key);
		return file == null ? null : file.getAbsolutePath();
	}

	@Override
	public FileCacheModel get(String key, DiskCache.QueryFilter filter) {
		return CacheService.getIns().getDiskCache().get(key, filter);
	}

	@Override
	public String genPathByKey(String key) {
		return new File(dir(), key).getAbsolutePath();
	}

	@Override
	public boolean saveImageCache(Bitmap bitmap, String ext, CacheImageOptions imageOptions, String key) {
		if (bitmap == null || key == null) return false;
		CacheImageOptions options = imageOptions != null ? imageOptions : new CacheImageOptions();
		// The format comes from options.format in any case: "png", "webp", and JPEG for anything
		// else, including an unset format.
		Bitmap.CompressFormat format = "png".equalsIgnoreCase(options.format) ? Bitmap.CompressFormat.PNG
				: "webp".equalsIgnoreCase(options.format) ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
		File file = new File(dir(), ext == null ? key : key + ext);
		try (OutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(format, options.quality, out);
		} catch (IOException e) {
			file.delete();
			return false;
		}
	}

	@Override
	public String saveIntoCache(byte[] data, String type) {
		if (data == null) return null;
		// ISO-8859-1 maps each byte to one char, so equal bytes give equal keys and a repeat
		// overwrites the file. With type "jpg", the name is the hash followed by ".jpg".
		String key = getKeyHash(new String(data, java.nio.charset.StandardCharsets.ISO_8859_1)) + (type == null ? "" : "." + type);
		return write(key, data) ? genPathByKey(key) : null;
	}

	@Override
	public boolean saveFileEntry(CacheRequest cq, String key, int timeToLive, String ext, long ts) {
		File from = cq.path == null ? null : new File(cq.path);
		if (from == null || !from.isFile()) return false;
		File to = new File(dir(), key);
		return copy(from, to) && (ext == null || appendAliasKey(key, ext));
	}

	@Override
	public String getKeyHash(String encodedImageCacheKey) {
		return MD5Utils.getMD5String(encodedImageCacheKey);
	}

	@Override
	public boolean appendAliasKey(String key, String ext) {
		File file = live(key);
		// Needs the key's own file to exist; an empty ext succeeds without copying. In this class,
		// ext is passed only when it is not null.
		return file != null && (ext.isEmpty() || copy(file, new File(dir(), key + ext)));
	}

	@Override
	public boolean saveBytesWithTtl(CacheRequest cq, byte[] bytesData, String key, long ttl, String ext) {
		return write(key, bytesData) && (ext == null || appendAliasKey(key, ext));
	}

	@Override
	public boolean saveBytesEntry(CacheRequest cq, byte[] bytesData, String key) {
		// Without a key, keyOf makes the name, so getCacheFile and getCachedBitmap find this
		// entry.
		return write(key != null ? key : keyOf(cq), bytesData);
	}

	@Override
	public File getCacheFile(CacheRequest cq) {
		return live(keyOf(cq));
	}

	@Override
	public Bitmap getBitmapByKey(CacheRequest cq, String key) {
		File file = live(key);
		return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	@Override
	public Bitmap getCachedBitmap(CacheRequest cq) {
		return getBitmapByKey(cq, keyOf(cq));
	}

	@Override
	public int getEntryType(String bytesCacheKey) {
		return live(bytesCacheKey) == null ? TYPE_NONE : TYPE_FILE;
	}

	@Override
	public boolean update(String key, String key2) {
		File file = live(key);
		// Only the main file is renamed; an alias named key plus ext keeps its name.
		return file != null && file.renameTo(new File(dir(), key2));
	}

	@Override
	public boolean removeCacheEntry(CacheRequest cacheRequest, String key, int timeToLive, String ext) {
		String k = key != null ? key : keyOf(cacheRequest);
		// The result reports the main file only; the alias is deleted without checking.
		boolean removed = new File(dir(), k).delete();
		if (ext != null) new File(dir(), k + ext).delete();
		return removed;
	}
}
