/*
 * Part of the backend stand-in (see Backend): the answers to the kids' library's own /api/ paths
 * (com.ixvetec.wawalooo.android.phone): category and friends' recommendations, downloads and their
 * history, sharing, the friend circle and messages, and feedback; computed from the data set in
 * Catalog, which writes change. The paths that the course app calls too are answered in CourseApi.
 */
package backend;

import static backend.Catalog.caller;
import static backend.Catalog.comments;
import static backend.Catalog.item;
import static backend.Catalog.items;
import static backend.Catalog.json;
import static backend.Catalog.notes;
import static backend.Catalog.obj;
import static backend.Catalog.page;
import static backend.Catalog.person;
import static backend.Catalog.place;
import static backend.Catalog.product;
import static backend.Catalog.shownName;
import static backend.Catalog.users;
import static backend.CourseApi.fail;

import backend.Catalog.Comment;
import backend.Catalog.Note;
import backend.Catalog.Product;
import backend.Catalog.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LibraryApi {

    private static final List<String> feedback = new ArrayList<String>();

    private LibraryApi() {
    }

    // ---- a test's own calls ----

    /** The user of this device is a registered one, with this e-mail and screen name. */
    public static void registerUser(String imei, String email, String screenName) {
        synchronized (Catalog.class) {
            User u = Catalog.device(imei);
            u.email = email;
            u.screenName = screenName;
        }
    }

    /** The last feedback sent, as "types_of_problems|user_opinion|email|phone", or null. */
    public static String lastFeedback() {
        synchronized (Catalog.class) {
            return feedback.isEmpty() ? null : feedback.get(feedback.size() - 1);
        }
    }

    /** A fresh data set. */
    static void reset() {
        synchronized (Catalog.class) {
            feedback.clear();
        }
    }

    static void register() {
        Catalog.api("friend_review", p -> json(CourseApi.reviews(p, true)));
        Catalog.api("category", p -> json(items(page(ordered(filter(Catalog.products, p), p), p, 1))));
        Catalog.api("recommend", LibraryApi::recommend);
        Catalog.api("download_product", CourseApi::deliver);
        Catalog.api("teacher_location", p -> CourseApi.teachers(p, 1));
        Catalog.api("download_history", p -> json(items(page(filter(downloads(caller(p)), p), p, 1))));
        Catalog.api("allow_the_sharing_list", LibraryApi::sharable);
        Catalog.api("add_friend", LibraryApi::addFriend);
        Catalog.api("delete_friend", LibraryApi::deleteFriend);
        Catalog.api("show_friend", LibraryApi::showFriend);
        Catalog.api("friend_list", p -> json(people(page(friends(caller(p)), p, 1))));
        Catalog.api("fans_list", p -> json(people(page(fans(caller(p)), p, 1))));
        Catalog.api("search_for_friends", LibraryApi::searchFriends);
        Catalog.api("search_for_city_or_kindergarten", LibraryApi::neighbours);
        Catalog.api("sina_friend_add", p -> {
            for (User u : users) {
                if (u.uid.equals(p.get("uid"))) {
                    return json(obj("id", u.id));
                }
            }
            return json(obj("id", 0));
        });
        Catalog.api("leave_message", LibraryApi::leaveMessage);
        Catalog.api("leave_message_list", LibraryApi::conversations);
        Catalog.api("message_detail", LibraryApi::messages);
        Catalog.api("feedback", p -> {
            if (p.get("user_opinion") == null || p.get("user_opinion").trim().isEmpty()) {
                return fail("请填写您的意见");
            }
            feedback.add(p.get("types_of_problems") + "|" + p.get("user_opinion") + "|" + p.get("email") + "|" + p.get("phone"));
            return json(obj("status", "success"));
        });
    }

    // ---- products ----

    /** Keeps the application_type asked for, and only free ones when is_fee is "false". */
    static List<Product> filter(List<Product> list, Map<String, String> p) {
        List<Product> out = new ArrayList<Product>();
        for (Product pr : list) {
            if (Catalog.ofType(pr, p.get("application_type")) && !("false".equals(p.get("is_fee")) && pr.price > 0)) {
                out.add(pr);
            }
        }
        return out;
    }

    /** By repeat_count (how many users downloaded it), order "asc" or else "desc"; equal counts keep the catalogue's order. */
    static List<Product> ordered(List<Product> list, Map<String, String> p) {
        int sign = "asc".equals(p.get("order")) ? 1 : -1;
        list.sort((a, b) -> sign * (repeatCount(a) - repeatCount(b)));
        return list;
    }

    static int repeatCount(Product pr) {
        int n = 0;
        for (User u : users) {
            n += u.downloads.contains(pr.id) ? 1 : 0;
        }
        return n;
    }

    static List<Product> downloads(User u) {
        List<Product> out = new ArrayList<Product>();
        for (String id : u.downloads) {
            out.add(product(id));
        }
        return out;
    }

    /** What the caller's friends shared (commented), newest first, with their words (pingyu) and names. */
    static String recommend(Map<String, String> p) {
        User me = caller(p);
        List<Object> out = new ArrayList<Object>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            Product pr = product(c.product);
            if (me.friends.contains(c.user) && !filter(Collections.singletonList(pr), p).isEmpty()) {
                Map<String, Object> m = item(pr);
                m.put("pingyu", c.message);
                m.put("friend_id", String.valueOf(c.user));
                m.put("friend_name", shownName(person(String.valueOf(c.user))));
                out.add(m);
            }
        }
        return json(page(out, p, 1));
    }

    /** The caller's downloads, each with the caller's own last words on it (pingyu), "" when not shared yet. */
    static String sharable(Map<String, String> p) {
        User me = caller(p);
        List<Object> out = new ArrayList<Object>();
        for (Product pr : page(filter(downloads(me), p), p, 1)) {
            Map<String, Object> m = item(pr);
            m.put("pingyu", "");
            for (Comment c : comments) {
                if (c.user == me.id && c.product.equals(pr.id)) {
                    m.put("pingyu", c.message);
                }
            }
            out.add(m);
        }
        return json(out);
    }

    // ---- friends ----

    static List<Object> people(List<User> list) {
        List<Object> out = new ArrayList<Object>();
        for (User u : list) {
            out.add(obj("id", String.valueOf(u.id), "user_id", u.uid, "screen_name", shownName(u),
                    "head_portrait_path", u.avatar, "province_name", place(u.province), "city_name", place(u.city),
                    "kindergarten_name", place(u.kindergarten)));
        }
        return out;
    }

    static List<User> friends(User me) {
        List<User> out = new ArrayList<User>();
        for (Integer id : me.friends) {
            out.add(person(String.valueOf(id)));
        }
        return out;
    }

    static List<User> fans(User me) {
        List<User> out = new ArrayList<User>();
        for (User u : users) {
            if (u.friends.contains(me.id)) {
                out.add(u);
            }
        }
        return out;
    }

    static String addFriend(Map<String, String> p) {
        User me = caller(p);
        User u = person(p.get("friend_id"));
        if (u == null) {
            return fail("该用户不存在");
        }
        if (u == me) {
            return fail("不能添加自己为好友");
        }
        me.friends.add(u.id);
        return json(obj("status", "success"));
    }

    /** The service account (id 1) stays a friend. */
    static String deleteFriend(Map<String, String> p) {
        User me = caller(p);
        User u = person(p.get("friend_id"));
        if (u == null || u.id == 1 || !me.friends.remove(u.id)) {
            return fail("不能删除该好友");
        }
        return json(obj("status", "success"));
    }

    /** A person and the products they shared (commented), newest first. */
    static String showFriend(Map<String, String> p) {
        User u = person(p.get("friend_id"));
        if (u == null) {
            return fail("该用户不存在");
        }
        Map<String, Product> shared = new LinkedHashMap<String, Product>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).user == u.id) {
                shared.put(comments.get(i).product, product(comments.get(i).product));
            }
        }
        return json(obj("id", String.valueOf(u.id), "screen_name", shownName(u), "head_portrait_path", u.avatar,
                "province", place(u.province), "city", place(u.city), "kindergarten", place(u.kindergarten),
                "recommend_products", items(page(new ArrayList<Product>(shared.values()), p, 1))));
    }

    /** Others whose screen name holds key_word. */
    static String searchFriends(Map<String, String> p) {
        User me = caller(p);
        String key = p.get("key_word") == null ? "" : p.get("key_word").trim();
        List<User> found = new ArrayList<User>();
        for (User u : users) {
            if (u != me && shownName(u).contains(key)) {
                found.add(u);
            }
        }
        return json(people(page(found, p, 1)));
    }

    /** Others of the caller's kindergarten (type "kindergarten") or city (type "city"). */
    static String neighbours(Map<String, String> p) {
        User me = caller(p);
        boolean city = "city".equals(p.get("type"));
        String mine = city ? me.city : me.kindergarten;
        List<User> found = new ArrayList<User>();
        for (User u : users) {
            if (u != me && !mine.isEmpty() && mine.equals(city ? u.city : u.kindergarten)) {
                found.add(u);
            }
        }
        return json(people(page(found, p, 1)));
    }

    // ---- messages ----

    static String leaveMessage(Map<String, String> p) {
        User me = caller(p);
        User to = person(p.get("target_id"));
        String text = p.get("leave_message") == null ? "" : p.get("leave_message").trim();
        if (to == null || text.isEmpty()) {
            return fail(to == null ? "该用户不存在" : "留言不能为空");
        }
        Note n = new Note();
        n.from = me.id;
        n.to = to.id;
        n.message = text;
        n.date = Catalog.now();
        notes.add(n);
        return json(obj("status", "success"));
    }

    /** One row a person the caller exchanged messages with, latest exchange first, with all its messages in order. */
    static String conversations(Map<String, String> p) {
        User me = caller(p);
        Map<Integer, List<Object>> byPerson = new LinkedHashMap<Integer, List<Object>>();
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note n = notes.get(i);
            if (n.from == me.id || n.to == me.id) {
                int other = n.from == me.id ? n.to : n.from;
                if (!byPerson.containsKey(other)) {
                    byPerson.put(other, new ArrayList<Object>());
                }
                String name = shownName(person(String.valueOf(other)));
                byPerson.get(other).add(0, obj("who_to_whom", n.from == me.id ? "我对" + name : name + "对我",
                        "message_date", n.date, "message", n.message));
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<Integer, List<Object>> e : byPerson.entrySet()) {
            User u = person(String.valueOf(e.getKey()));
            out.add(obj("id", String.valueOf(u.id), "screen_name", shownName(u), "avatar", u.avatar, "every_message", e.getValue()));
        }
        return json(page(out, p, 1));
    }

    /** The messages between the caller and id, in order. */
    static String messages(Map<String, String> p) {
        User me = caller(p);
        List<Object> out = new ArrayList<Object>();
        for (Note n : notes) {
            boolean with = String.valueOf(n.from == me.id ? n.to : n.from).equals(p.get("id"));
            if ((n.from == me.id || n.to == me.id) && with) {
                User from = person(String.valueOf(n.from));
                out.add(obj("avatar", from.avatar, "screen_name", shownName(from), "message_date", n.date, "message", n.message));
            }
        }
        return json(page(out, p, 1));
    }
}
