/*
 * Part of the backend stand-in (see BackendServer): the message and contact servers that the
 * message, contact and sso plugin actions talk to — each operation at "message/<method>" or
 * "contact/<method>", named after the plugin method: history (paged, by status), read status,
 * delete, last message, top, do-not-disturb, device number, user info, groups and dimensions.
 */
package server;

import static server.AuthRoutes.first;
import static server.AuthRoutes.withUser;
import static server.BackendServer.route;
import static server.Store.fail;
import static server.Store.of;
import static server.Store.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageRoutes {

    private MessageRoutes() {
    }

    /** "user|typeid" of message types (conversations) the user put on top. */
    private static final Set<String> TOP_TYPES = new LinkedHashSet<>();
    private static final Map<String, String> TYPE_NAMES = Map.of("1", "系统通知", "2", "证书提醒");
    /** "user|typeid" of message types that do not disturb the user. */
    private static final Set<String> NO_DISTURB = new LinkedHashSet<>();
    /** user to the guids of the contacts they talked to last, newest first. */
    private static final Map<String, List<String>> RECENT = new LinkedHashMap<>();
    /** The users' own groups: group guid to name, owner and members. */
    private static final Map<String, Object[]> GROUPS = new LinkedHashMap<>();

    static void register() {
        route("message/getHistoryMsg", c -> withUser(c, u -> history(c, u, first(c, "status"))));
        route("message/getHistoryMsgByStatus", c -> withUser(c, u -> history(c, u, first(c, "status", "isread"))));
        route("message/getLastMsg", c -> withUser(c, u -> {
            // one entry per message type: its newest message, with the type's unread count as tips
            Map<String, Store.Message> last = new LinkedHashMap<>();
            Map<String, Integer> unread = new LinkedHashMap<>();
            for (Store.Message m : Store.MESSAGES) {
                if (!visible(m, u)) continue;
                Store.Message had = last.get(m.typeId);
                if (had == null || m.time.compareTo(had.time) > 0) last.put(m.typeId, m);
                if (!m.read) unread.merge(m.typeId, 1, Integer::sum);
            }
            JsonArray list = new JsonArray();
            for (Store.Message m : last.values()) {
                JsonObject o = json(m, u);
                o.addProperty("tips", unread.getOrDefault(m.typeId, 0));
                o.addProperty("istop", TOP_TYPES.contains(u.guid + "|" + m.typeId) || m.top ? 1 : 0);
                list.add(o);
            }
            return ok(of("infolist", list));
        }));
        route("message/setStatusByMessageguid", c -> withUser(c, u -> {
            // a notice is marked for the user; a message for everyone who sees it
            boolean read = !"0".equals(first(c, "status"));
            for (Store.Notice n : Store.NOTICES) {
                if (!n.guid.equals(first(c, "messageguid", "msgguid"))) continue;
                if (read) u.readNotices.add(n.guid); else u.readNotices.remove(n.guid);
                return ok(of("count", 1));
            }
            return change(c, u, m -> m.read = read);
        }));
        route("message/deleteMsgByMsgGuid", c -> withUser(c, u -> change(c, u, m -> m.deleted = true)));
        route("message/ignoreMsg", c -> withUser(c, u -> change(c, u, m -> m.read = true)));
        route("message/deleteMsgByTypeId", c -> withUser(c, u -> change(c, u, m -> m.deleted = true)));
        route("message/deleteRecent", c -> withUser(c, u -> change(c, u, m -> m.deleted = true)));
        route("message/setMsgTop", c -> withUser(c, u -> {
            String type = first(c, "typeid");
            boolean top = !"0".equals(first(c, "istop", "top"));
            if (type != null && first(c, "messageguid") == null) {
                if (top) TOP_TYPES.add(u.guid + "|" + type);
                else TOP_TYPES.remove(u.guid + "|" + type);
                return ok(of("typeid", type, "istop", top ? 1 : 0));
            }
            return change(c, u, m -> m.top = top);
        }));
        route("message/setMsgNoDisturb", c -> withUser(c, u -> {
            String type = first(c, "typeid", "messagetype");
            if (type == null) return fail("缺少消息类型");
            if ("0".equals(first(c, "isnodisturb", "nodisturb"))) NO_DISTURB.remove(u.guid + "|" + type);
            else NO_DISTURB.add(u.guid + "|" + type);
            return ok(of("typeid", type, "isnodisturb", NO_DISTURB.contains(u.guid + "|" + type) ? "1" : "0"));
        }));
        route("message/getStatus", c -> withUser(c, u -> ok(of("unreadcount", PortalRoutes.unreadMessages(u)))));
        route("message/updateDeviceNum", c -> withUser(c, u -> {
            String num = first(c, "devicenum", "devicenumber", "token");
            if (num == null) return fail("设备号为空");
            u.deviceNum = num;
            return ok();
        }));

        route("contact/getuserinfo", c -> withUser(c, u -> {
            Store.User who = Store.find(first(c, "userguid", "loginid"));
            return ok(Store.userInfo(who == null ? u : who));
        }));
        route("contact/getUserInfo", c -> withUser(c, u -> {
            Store.User who = Store.find(first(c, "userguid", "loginid"));
            return who == null ? fail("用户不存在") : ok(Store.userInfo(who));
        }));
        route("contact/getUserInfoByPhone", c -> withUser(c, u -> {
            Store.User who = Store.find(first(c, "mobile", "phone"));
            return who == null ? fail("用户不存在") : ok(Store.userInfo(who));
        }));
        route("contact/getUserDetailDimension", c -> withUser(c, u -> {
            Store.User who = Store.find(first(c, "userguid", "sequenceid", "loginid"));
            return who == null ? fail("用户不存在") : ok(Store.userInfo(who));
        }));
        route("contact/getDimensionList", c -> withUser(c, u -> {
            // One dimension, the organisation, with its top-level departments (as DimensionLoader reads it).
            JsonArray ous = new JsonArray();
            for (Map.Entry<String, String[]> ou : Store.OUS.entrySet()) {
                if (ou.getValue()[1].isEmpty()) ous.add(of("ouguid", ou.getKey(), "ouname", ou.getValue()[0]));
            }
            JsonArray list = new JsonArray();
            list.add(of("dimensionguid", "dim-ou", "dimensionname", "组织架构", "title", "组织架构", "oulists", ous));
            return ok(of("dimensionlist", list, "dimensionslist", list));
        }));
        route("contact/starUserList", c -> withUser(c, u -> {
            // The frequent contacts are the recent ones, paged from page 0.
            List<String> recent = RECENT.getOrDefault(u.guid, List.of());
            int page = Math.max(0, PortalRoutes.parse(first(c, "currentpageindex"), 0));
            int size = Math.max(1, PortalRoutes.parse(first(c, "pagesize"), 10));
            JsonArray list = new JsonArray();
            for (int i = page * size; i < Math.min(recent.size(), (page + 1) * size); i++) {
                JsonObject user = Store.userInfo(Store.USERS.get(recent.get(i)));
                user.addProperty("sequenceid", recent.get(i));
                list.add(user);
            }
            return ok(of("userlist", list));
        }));
        route("contact/getOuAndUserListDimension", c -> withUser(c, u -> ouAndUsers(first(c, "parentouguid", "ouguid"))));
        route("contact/getRecentContacts", c -> withUser(c, u -> {
            JsonArray list = new JsonArray();
            for (String g : RECENT.getOrDefault(u.guid, List.of())) list.add(Store.userInfo(Store.USERS.get(g)));
            return ok(of("userlist", list));
        }));
        route("contact/addRecentContact", c -> withUser(c, u -> {
            Store.User who = Store.find(first(c, "userguid", "loginid"));
            if (who == null) return fail("用户不存在");
            List<String> list = RECENT.computeIfAbsent(u.guid, k -> new ArrayList<>());
            list.remove(who.guid);
            list.add(0, who.guid);
            return ok();
        }));
        route("contact/deleteRecentContact", c -> withUser(c, u -> {
            Store.User who = Store.find(first(c, "userguid", "loginid"));
            return who != null && RECENT.getOrDefault(u.guid, new ArrayList<>()).remove(who.guid) ? ok() : fail("不在最近联系人中");
        }));
        route("contact/addMyGroup", c -> withUser(c, u -> {
            String name = first(c, "groupname", "name");
            if (name == null) return fail("请填写群组名称");
            String guid = Store.guid();
            GROUPS.put(guid, new Object[]{name, u.guid, new LinkedHashSet<>(List.of(u.guid))});
            return ok(of("groupguid", guid, "groupname", name));
        }));
        route("contact/editMyGroup", c -> withUser(c, u -> {
            Object[] g = ownGroup(c, u);
            if (g == null) return fail("群组不存在");
            String name = first(c, "groupname", "name");
            if (name != null) g[0] = name;
            return ok();
        }));
        route("contact/deleteMyGroup", c -> withUser(c, u -> ownGroup(c, u) != null && GROUPS.remove(first(c, "groupguid")) != null
                ? ok() : fail("群组不存在")));
        route("contact/addMyGroupMember", c -> withUser(c, u -> {
            Object[] g = ownGroup(c, u);
            if (g == null) return fail("群组不存在");
            @SuppressWarnings("unchecked") Set<String> members = (Set<String>) g[2];
            String guids = first(c, "userguids", "userguid", "objectguid");
            for (String one : guids == null ? new String[0] : guids.split(",")) {
                Store.User who = Store.find(one.trim());
                if (who != null) members.add(who.guid);
            }
            return ok(of("count", members.size()));
        }));
        route("contact/getGroupMemberList", c -> withUser(c, u -> {
            Object[] g = GROUPS.get(first(c, "groupguid"));
            if (g == null) return fail("群组不存在");
            JsonArray list = new JsonArray();
            @SuppressWarnings("unchecked") Set<String> members = (Set<String>) g[2];
            for (String m : members) list.add(Store.userInfo(Store.USERS.get(m)));
            return ok(of("groupname", g[0], "userlist", list));
        }));
        route("contact/changesecondou_v8", c -> withUser(c, u -> {
            String ou = first(c, "ouguid");
            if (ou == null || !Store.OUS.containsKey(ou)) return fail("部门不存在");
            u.selectedOu = ou;
            return ok(of("ouguid", ou, "ouname", Store.OUS.get(ou)[0]));
        }));
        route("contact/updateMyGroupOrder", c -> withUser(c, u -> {
            // The user's groups named in groupguids move, in that order, behind all others.
            String guids = first(c, "groupguids");
            if (guids == null) return fail("缺少群组标识");
            for (String g : guids.split(",")) {
                Object[] group = GROUPS.get(g.trim());
                if (group == null || !u.guid.equals(group[1])) return fail("群组不存在");
            }
            for (String g : guids.split(",")) GROUPS.put(g.trim(), GROUPS.remove(g.trim()));
            return ok();
        }));
        route("contact/getgrouplist_v8", MessageRoutes::groupList);
        route("contact/getMyGroupList", MessageRoutes::groupList);

    }

    private static Object groupList(BackendServer.Call c) {
        return withUser(c, u -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Object[]> g : GROUPS.entrySet()) {
                Set<?> members = (Set<?>) g.getValue()[2];
                if (members.contains(u.guid)) {
                    list.add(of("groupguid", g.getKey(), "groupname", g.getValue()[0], "membercount", members.size(),
                            "addresscount", String.valueOf(members.size() - 1), "ownerguid", g.getValue()[1]));
                }
            }
            return ok(of("grouplist", list));
        });
    }

    private static boolean visible(Store.Message m, Store.User u) {
        return m.userGuid.equals(u.guid) && !m.deleted;
    }

    private static JsonObject json(Store.Message m, Store.User u) {
        boolean quiet = NO_DISTURB.contains(u.guid + "|" + m.typeId);
        JsonObject push = of("title", m.title, "content", m.content, "icon", "", "url", "", "urltype", "");
        return of("messageguid", m.guid, "title", m.title, "content", m.content, "fromusername", m.from, "fromdispname", m.from,
                "typeid", m.typeId, "typename", TYPE_NAMES.getOrDefault(m.typeId, ""), "moduleguid", "", "sendtime", m.time,
                "status", m.read ? 1 : 0, "isread", m.read ? "1" : "0", "istop", m.top ? 1 : 0, "isenable", quiet ? 0 : 1,
                "isnodisturb", quiet ? "1" : "0", "tips", 0, "pushinfo", push);
    }

    /** The user's messages, top ones first then newest first, paged; status "0" unread only, "1" read only. */
    private static Object history(BackendServer.Call c, Store.User u, String status) {
        List<Store.Message> list = new ArrayList<>();
        for (Store.Message m : Store.MESSAGES) {
            if (!visible(m, u)) continue;
            if ("0".equals(status) && m.read || "1".equals(status) && !m.read) continue;
            String type = first(c, "typeid");
            if (type != null && !type.equals(m.typeId)) continue;
            list.add(m);
        }
        list.sort((a, b) -> a.top != b.top ? (a.top ? -1 : 1) : b.time.compareTo(a.time));
        int page = Math.max(1, PortalRoutes.parse(first(c, "currentpageindex", "pageindex"), 1));
        int size = Math.max(1, PortalRoutes.parse(first(c, "pagesize", "currentpagesize"), 20));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) out.add(json(list.get(i), u));
        return ok(of("infolist", out, "total", list.size()));
    }

    interface Change {
        void apply(Store.Message m);
    }

    /**
     * Applies change to the user's messages named in messageguid / sequenceid (one, or several
     * comma-separated), or to all of a type (typeid).
     */
    private static Object change(BackendServer.Call c, Store.User u, Change change) {
        String guids = first(c, "messageguid", "messageguids", "msgguid", "sequenceid");
        String type = first(c, "typeid");
        if (guids == null && type == null) return fail("缺少消息标识");
        int n = 0;
        for (Store.Message m : Store.MESSAGES) {
            if (!visible(m, u)) continue;
            boolean named = false;
            if (guids != null) for (String g : guids.split(",")) named |= m.guid.equals(g.trim());
            if (named || guids == null && m.typeId.equals(type)) {
                change.apply(m);
                n++;
            }
        }
        return n == 0 ? fail("消息不存在") : ok(of("count", n));
    }

    private static Object[] ownGroup(BackendServer.Call c, Store.User u) {
        Object[] g = GROUPS.get(first(c, "groupguid"));
        return g != null && u.guid.equals(g[1]) ? g : null;
    }

    private static Object ouAndUsers(String parent) {
        JsonArray ous = new JsonArray();
        JsonArray users = new JsonArray();
        String p = parent == null ? "" : parent;
        for (Map.Entry<String, String[]> ou : Store.OUS.entrySet()) {
            if (ou.getValue()[1].equals(p)) ous.add(of("ouguid", ou.getKey(), "ouname", ou.getValue()[0]));
        }
        for (Store.User x : Store.USERS.values()) if (x.ouGuid.equals(p)) users.add(Store.userInfo(x));
        return ok(of("ouname", Store.OUS.containsKey(p) ? Store.OUS.get(p)[0] : "", "oulist", ous, "oulists", ous, "userlist", users));
    }
}
