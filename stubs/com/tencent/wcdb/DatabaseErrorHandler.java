// Stand-in for Tencent WCDB: called when a database file is corrupt.
package com.tencent.wcdb;

public interface DatabaseErrorHandler {
}
