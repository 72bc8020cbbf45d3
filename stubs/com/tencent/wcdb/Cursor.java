// Stand-in for Tencent WCDB: its cursor type, the platform cursor interface.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
