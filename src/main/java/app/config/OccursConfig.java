/*
 * Exposes two task-limit constants read once from CommonConfigManager's task configuration when
 * this class is first initialized; because they are static final ints, later configuration changes
 * never reach them.
 */
package app.config;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.common.biz.cloud.CommonConfigManager;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class OccursConfig {
	public static final int defaultMaxOccurs = CommonConfigManager
			.getTaskConf().defaultMaxOccurs;

	public static final int defaultImageOccurs = CommonConfigManager
			.getTaskConf().defaultImageOccurs;

}
