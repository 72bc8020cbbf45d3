/*
 * Marker interface with no members; both configs return empty anonymous instances.
 */
package multimedia.db.core;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public interface DbSchema {

}
