/*
 * One shared instance holds the image pipeline's switches as concurrent sets and maps that callers
 * fill and query. Each check looks up a host or biz type in one of these sets. For the afts biz
 * checks, the entry "all" turns a check on for every non-null biz, while the priority sets match
 * exact names only. resolveUrl swaps a url's host through domainMap.
 */
package lib.biz.android.phone.mobilecommon.multimedia.app.config;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings of the image pipeline: download priorities by biz type, the afts link switches, the
 * host blacklist and the adaptive domain table. All start empty (switches off); code that owns the
 * config fills the sets.
 */
public class ImageConfigManager {
    private static final ImageConfigManager INSTANCE = new ImageConfigManager();

    private final PriorityConf priorityConf = new PriorityConf();
    private final ImageConf imageConf = new ImageConf();
    private final AftsLinkConf aftsLinkConf = new AftsLinkConf();
    private final BlackListConfig blackListConfig = new BlackListConfig();
    /** Adaptive domains: a host and the host that replaces it. */
    public final Map<String, String> domainMap = new ConcurrentHashMap<>();
    /** Afts hosts that always go through the django route. */
    public final Set<String> aftsSpecialHosts = ConcurrentHashMap.newKeySet();

    public static ImageConfigManager getInstance() {
        return INSTANCE;
    }

    public PriorityConf getPriorityConf() {
        return priorityConf;
    }

    public ImageConf getImageConf() {
        return imageConf;
    }

    public AftsLinkConf getAftsLinkConf() {
        return aftsLinkConf;
    }

    public BlackListConfig getBlackListConfig() {
        return blackListConfig;
    }

    /** The url (or host) with its host replaced by the adaptive domain; null when none applies. */
    public String resolveUrl(String url) {
        // An empty or null url resolves to null, as does a url whose host has no mapping.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = start;
        while (end < url.length() && "/?#:".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String value = domainMap.get(url.substring(start, end));
        if (value == null) {
            return null;
        }
        return url.substring(0, start) + value + url.substring(end);
    }

    public boolean isAftsSpecialUrl(String host) {
        return host != null && aftsSpecialHosts.contains(host);
    }

    private static boolean has(Set<String> set, String biz) {
        // The entry all turns the check on for any non-null biz, and a null biz is always off.
        return biz != null && (set.contains(biz) || set.contains("all"));
    }

    public static class PriorityConf {
        public final Set<String> highBiz = ConcurrentHashMap.newKeySet();
        public final Set<String> lowBiz = ConcurrentHashMap.newKeySet();

        /**
         * Exact names only; unlike in the afts checks, all is no wildcard here.
         */
        public boolean isHighPriority(String biz) {
            return biz != null && highBiz.contains(biz);
        }

        public boolean isLowPriority(String biz) {
            return biz != null && lowBiz.contains(biz);
        }
    }

    public static class ImageConf {
        /** 1: cloud file ids are downloaded over the network as well. */
        public int dlSwitch = 1;

        /**
         * Only the value 1 counts as on, and the field starts at 1, so network downloads of cloud
         * ids start enabled.
         */
        public boolean checkDlSwitch() {
            return dlSwitch == 1;
        }
    }

    public static class AftsLinkConf {
        /**
         * Starts at 1, so checkChangeAtfsTaskId is on until this is set otherwise.
         */
        public int changeAftsTaskId = 1;
        public final Set<String> aftsImageBiz = ConcurrentHashMap.newKeySet();
        public final Set<String> extractIdBiz = ConcurrentHashMap.newKeySet();
        public final Set<String> supportHosts = ConcurrentHashMap.newKeySet();
        public final Set<String> compositeBiz = ConcurrentHashMap.newKeySet();
        public final Set<String> djangoOriginalBiz = ConcurrentHashMap.newKeySet();
        public final Set<String> directDownloadBiz = ConcurrentHashMap.newKeySet();

        public boolean checkChangeAtfsTaskId() {
            return changeAftsTaskId == 1;
        }

        public boolean isAftsImageSwitchOn(String biz) {
            return has(aftsImageBiz, biz);
        }

        /**
         * An empty or null url always gives false, whatever the biz sets hold.
         */
        public boolean checkExtractAftsId(String url, String biz) {
            return !TextUtils.isEmpty(url) && has(extractIdBiz, biz);
        }

        /**
         * Decided by host alone; biz and url do not affect the answer.
         */
        public boolean checkAftsSupportHost(String host, String biz, String url) {
            return host != null && supportHosts.contains(host);
        }

        public boolean checkAftsCompositeKey(String url, String biz) {
            return !TextUtils.isEmpty(url) && has(compositeBiz, biz);
        }

        public boolean checkDjangoOriginalTaskOpt(String biz) {
            return has(djangoOriginalBiz, biz);
        }

        public boolean isDirectDownload(String biz) {
            return has(directDownloadBiz, biz);
        }
    }

    public static class BlackListConfig {
        public final Set<String> hosts = ConcurrentHashMap.newKeySet();

        /**
         * Decided by host alone; biz and url play no part.
         */
        public boolean isBlocked(String host, String biz, String url) {
            return host != null && hosts.contains(host);
        }
    }
}
