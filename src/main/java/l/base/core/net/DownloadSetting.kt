package l.base.core.net

import com.liulishuo.okdownload.core.download.DownloadStrategy

/**
 * The app's download strategy for OkDownload: the library's rules for blocks, resuming and file
 * names.
 */
class DownloadSetting : DownloadStrategy()
