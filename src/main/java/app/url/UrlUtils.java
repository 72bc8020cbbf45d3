/*
 * Shared helpers for the URL code: a logger factory with a common module and level, a trace id
 * built from app and device identity plus the current time, the download host read once from
 * manifest meta-data and then cached, the configured token expiry, and the local-id service
 * lookup.
 */
package app.url;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMToolLocalId;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.apmutils.utils.UuidManager;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.AppUtils;

import java.nio.ByteBuffer;

import app.core.util.ByteEncoder;
import app.root.ByteSource;
import app.settings.AppConfig;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class UrlUtils {
	public static final Logger logger = UrlUtils.createLogger("UrlUtils");

	public static Logger createLogger(String tag) {
		return Logger.getLogger(tag).setLogModule("UrlBuidler")
				.setLogLevel(1);
	}

	/**
	 * Concatenates a version byte, the ByteSource bytes, one appid byte, the encoded device UUID
	 * and the encoded current time, then Base64-encodes them URL-safe with no padding or line
	 * breaks. Any exception is logged and the result stays "".
	 */
	public static String buildTraceId() {
		ByteBuffer buffer = null;
		String base64 = "";
		try {
			final byte[] version = { 0x01 };
			final byte[] mpaasId = ByteSource.getBytes();
			// Keeps only the low 8 bits of the app id, so for example 300 & 0xff becomes 44.
			final byte[] appid = { (byte) (AppUtils.getAppid() & 0xff) };
			final byte[] nodeId = ByteEncoder
					.encodeString(UuidManager.get().getUUID());
			final byte[] timestamp = ByteEncoder
					.encodeLong(System.currentTimeMillis());
			// Sized to the exact sum of the parts, so buffer.array() holds nothing but the encoded
			// bytes.
			buffer = ByteBuffer.allocate(version.length + mpaasId.length
					+ appid.length + nodeId.length + timestamp.length);
			buffer.put(version).put(mpaasId).put(appid).put(nodeId)
					.put(timestamp).flip();
			base64 = Base64.encodeToString(buffer.array(),
					Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (Exception e) {
			logger.e("getTraceId exception", e);
		} finally {
			if (buffer != null) {
				buffer.clear();
			}
		}
		return base64;
	}

	/**
	 * Null means not yet looked up; after the first getDownloadHost call it is never null again.
	 */
	public static String downloadHost;

	/**
	 * The manifest is read at most once: a missing key, missing meta-data or any exception leaves
	 * "" cached, and later calls return that cached value without retrying.
	 */
	public static String getDownloadHost() {
		if (downloadHost != null) {
			return downloadHost;
		}
		try {
			ApplicationInfo info = AppUtils
					.getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(
							AppUtils.getApplicationContext().getPackageName(),
							PackageManager.GET_META_DATA);
			// If the application has no meta-data bundle, the dereference throws and the catch
			// below leaves the host empty.
			String host = info.metaData.getString("mmdpgw.url");
			if (!TextUtils.isEmpty(host)) {
				downloadHost = host;
			}
			logger.d("getMpassDownloadHost host=" + downloadHost);
		} catch (Exception ne) {
			logger.e(ne, "getMpassDownloadHost");
		}

		if (downloadHost == null) {
			downloadHost = "";
		}

		return downloadHost;
	}

	/**
	 * Read from AppConfig on every call, not cached.
	 */
	public static int getTokenExpireTime() {
		return AppConfig.getInstance().aftsTokenExpireTime;
	}

	public static APMToolLocalId getLocalIdService() {
		return AppUtils.getService(APMToolLocalId.class);
	}
}
