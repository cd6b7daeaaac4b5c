/*
 * Part of the backend stand-in (see Backend): the small data set that both generations of the app
 * read (one catalogue of products, where a course of the course app is an app of the kids'
 * library; labels; places; people), the state that writes change (users, comments, messages,
 * recharge cards and orders), and the helpers that CourseApi and LibraryApi share: finding the
 * caller, paging, writing JSON, and the files (zips, small media files, generated PNG images).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Catalog {

    /** id|pro_type|price|name|series (catena)|age|label values|key words|star_level|publisher */
    private static final String[] PRODUCTS = {
        "101|courseware|0|小熊学数数|小熊系列|3-4岁|shuxue,dongwu|数数,数字|4|娃娃路出版社",
        "102|courseware|5|小熊认形状|小熊系列|4-5岁|shuxue,dongwu|形状,图形|4|娃娃路出版社",
        "103|courseware|10|小熊做算术|小熊系列|5-6岁|shuxue,shenghuo|加法,减法|5|娃娃路出版社",
        "104|books|0|森林里的故事|森林绘本|3-4岁|yuyan,dongwu,ziran|故事,森林|5|童趣出版社",
        "105|books|8|四季的颜色|森林绘本|4-5岁|yuyan,ziran,yishu|季节,颜色|4|童趣出版社",
        "106|books|12|字母王国|字母系列|5-6岁|yingyu|字母,英语|3|童趣出版社",
        "107|video|0|ABC动画|字母系列|3-4岁|yingyu|字母,动画|4|小星星影音",
        "108|video|15|海洋动物|自然探索|4-5岁|ziran,dongwu|海洋,鱼|5|小星星影音",
        "109|music|0|快乐儿歌|快乐童声|3-4岁|yishu,yuyan|儿歌,唱歌|4|小星星影音",
        "110|music|6|英文儿歌|快乐童声|4-5岁|yingyu,yishu|英语,儿歌|3|小星星影音",
        "111|software|0|涂色画板|小画家|4-5岁|yishu|画画,涂色|4|娃娃路软件",
        "112|software|20|识字大冒险|识字乐园|5-6岁|yuyan,shenghuo|识字,汉字|5|娃娃路软件",
        "113|courseware|0|认识交通|生活百科|4-5岁|shenghuo|汽车,交通|3|娃娃路出版社",
        "114|books|3|我的一天|生活百科|3-4岁|shenghuo,yuyan|生活,习惯|4|童趣出版社",
    };

    /** parent_lable_name: lable_name=renturn_value, ... */
    static final String[][] LABELS = {
        {"学科", "语言=yuyan", "数学=shuxue", "英语=yingyu", "艺术=yishu"},
        {"年龄", "3-4岁=3-4岁", "4-5岁=4-5岁", "5-6岁=5-6岁"},
        {"主题", "动物=dongwu", "自然=ziran", "生活=shenghuo"},
    };

    /** Provinces (proId "0"), cities and kindergartens: id|parent id|name. */
    static final String[] PLACES = {
        "1|0|北京", "2|0|上海", "3|0|广东",
        "11|1|北京市", "21|2|上海市", "31|3|广州市", "32|3|深圳市",
        "111|11|阳光幼儿园", "112|11|小太阳幼儿园", "211|21|春苗幼儿园", "311|31|彩虹幼儿园", "321|32|蓝天幼儿园",
    };

    /** People already there: id|screen_name|kindergarten|teacher. Id 1 is the service account. */
    private static final String[] PEOPLE = {
        "1|娃娃路小助手||false", "2|王老师|111|true", "3|李老师|111|true", "4|张老师|211|true", "5|陈老师|311|true",
        "6|小明|111|false", "7|小红|112|false", "8|乐乐|211|false", "9|豆豆|311|false",
    };

    /** Comments already there: user id|product id|star|message. */
    private static final String[] COMMENTS = {
        "1|101|5|新上线的免费课件，快来下载吧", "1|104|5|睡前故事推荐", "1|109|4|一起来唱歌",
        "6|101|4|数数好好玩", "7|104|5|故事很好听", "2|113|4|推荐给小朋友们", "8|109|5|我最爱唱的歌",
        "9|107|3|字母歌很好记",
    };

    /** Recharge kinds: id|yuan paid|red beans|green beans (a bonus). */
    static final int[][] RECHARGE = {{1, 10, 100, 0}, {2, 30, 300, 30}, {3, 50, 500, 80}};

    static final List<Product> products = new ArrayList<Product>();
    static final Map<String, byte[]> files = new HashMap<String, byte[]>();

    static final List<User> users = new ArrayList<User>();
    static final List<Comment> comments = new ArrayList<Comment>();
    static final List<Note> notes = new ArrayList<Note>();
    static final Map<String, Integer> searches = new LinkedHashMap<String, Integer>();
    private static int nextUser;
    private static int uploads;
    /** The most rows a page holds, whatever each_pn asks (0: no such cap); only a test's own call sets it. */
    static int pageCap;

    static final class Product {
        String id, type, name, series, age, keywords, publisher, file;
        int price, star;
        List<String> labels;
    }

    static final class User {
        int id;
        String uid, imei, screenName = "", name = "", email = "", birthday = "", province = "", city = "",
                kindergarten = "", avatar = "", teacherId = "", expAt = "", accountType = "traveler";
        boolean teacher;
        int balance, freezeFlag, userRole;
        final Set<Integer> friends = new LinkedHashSet<Integer>();
        final Set<String> bought = new LinkedHashSet<String>();
        final List<String> downloads = new ArrayList<String>();
    }

    static final class Comment {
        int user, star;
        String product, message, date;
    }

    static final class Note {
        int from, to;
        String message, date;
    }

    static {
        for (String row : PRODUCTS) {
            String[] f = row.split("\\|");
            Product p = new Product();
            p.id = f[0];
            p.type = f[1];
            p.price = Integer.parseInt(f[2]);
            p.name = f[3];
            p.series = f[4];
            p.age = f[5];
            p.labels = new ArrayList<String>(Arrays.asList(f[6].split(",")));
            p.labels.add(p.age);
            p.keywords = f[7];
            p.star = Integer.parseInt(f[8]);
            p.publisher = f[9];
            String ext = p.type.equals("video") ? ".mp4" : p.type.equals("music") ? ".mp3"
                    : p.type.equals("software") ? ".apk" : ".zip";
            // The type's first letter and the id name the file: product 107 (video) gets v107.mp4
            // at /files/107/v107.mp4, made of 3000 + 107 × 10 = 4070 bytes.
            p.file = p.type.charAt(0) + p.id + ext;
            files.put(path(p), ext.equals(".zip") ? zip(p) : bytes(p.name, 3000 + Integer.parseInt(p.id) * 10));
            products.add(p);
        }
    }

    private Catalog() {
    }

    /** Registers an /api/ name whose answers run one at a time, as they share the state here. */
    static void api(String name, final Backend.Api api) {
        Backend.api(name, p -> {
            synchronized (Catalog.class) {
                return api.answer(p);
            }
        });
    }

    /** The people, comments and messages of a fresh start; no user of a device yet. */
    static synchronized void reset() {
        users.clear();
        comments.clear();
        notes.clear();
        searches.clear();
        nextUser = 100;
        uploads = 0;
        pageCap = 0;
        for (String row : PEOPLE) {
            String[] f = row.split("\\|", -1);
            User u = new User();
            u.id = Integer.parseInt(f[0]);
            u.uid = "u" + u.id;
            u.screenName = f[1];
            u.kindergarten = f[2];
            // Places come from the kindergarten's parents: 111 gives city 11 and province 1, and
            // an empty kindergarten, as for id 1, leaves both empty.
            u.city = parent(u.kindergarten);
            u.province = parent(u.city);
            u.teacher = Boolean.parseBoolean(f[3]);
            u.avatar = "/img/avatar/" + u.id + ".png";
            users.add(u);
        }
        for (String row : COMMENTS) {
            String[] f = row.split("\\|");
            comment(Integer.parseInt(f[0]), f[1], Integer.parseInt(f[2]), f[3], "2013-0" + (comments.size() % 9 + 1) + "-12 10:30:00");
        }
    }

    static Comment comment(int user, String product, int star, String message, String date) {
        Comment c = new Comment();
        c.user = user;
        c.product = product;
        c.star = star;
        c.message = message;
        c.date = date;
        comments.add(c);
        return c;
    }

    // ---- people ----

    /** The caller: the user whose uid is the user_id sent, else the user of the device (imei). */
    static User caller(Map<String, String> p) {
        String uid = p.get("user_id");
        for (User u : users) {
            if (uid != null && uid.equals(u.uid)) {
                return u;
            }
        }
        // With no matching user_id and no imei the key is "", so all such callers share one guest.
        return device(p.get("imei") == null ? "" : p.get("imei"));
    }

    /** The user of a device, a new guest on first contact. */
    static User device(String imei) {
        for (User u : users) {
            if (imei.equals(u.imei)) {
                return u;
            }
        }
        User u = new User();
        u.id = nextUser++;
        u.uid = "u" + u.id;
        u.imei = imei;
        u.friends.add(1);
        users.add(u);
        Note welcome = new Note();
        welcome.from = 1;
        welcome.to = u.id;
        welcome.message = "欢迎来到娃娃路！有问题可以给我留言。";
        welcome.date = now();
        notes.add(welcome);
        return u;
    }

    /** A new Sina or QQ account (uid its weibo id) with its weibo names; it keeps the registration made on the device (user d). */
    static User account(String uid, String type, String screenName, String name, User d) {
        User u = new User();
        u.id = nextUser++;
        u.uid = uid;
        u.accountType = type;
        u.screenName = screenName == null ? "" : screenName;
        u.name = name == null ? "" : name;
        u.email = d.email;
        u.birthday = d.birthday;
        u.province = d.province;
        u.city = d.city;
        u.kindergarten = d.kindergarten;
        u.teacherId = d.teacherId;
        u.friends.add(1);
        users.add(u);
        return u;
    }

    static User person(String id) {
        for (User u : users) {
            if (String.valueOf(u.id).equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** The name of a place id, "" for none. */
    static String place(String id) {
        for (String row : PLACES) {
            String[] f = row.split("\\|");
            if (f[0].equals(id)) {
                return f[2];
            }
        }
        return "";
    }

    static String parent(String id) {
        for (String row : PLACES) {
            String[] f = row.split("\\|");
            if (f[0].equals(id)) {
                return f[1];
            }
        }
        return "";
    }

    static String shownName(User u) {
        return u.screenName.isEmpty() ? "游客" + u.id : u.screenName;
    }

    static String newAvatar(User u) {
        u.avatar = "/img/avatar/" + u.id + "-" + (++uploads) + ".png";
        return u.avatar;
    }

    // ---- products ----

    static Product product(String id) {
        for (Product p : products) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** "all", an empty or unknown value keeps every type; a pro_type keeps that type. */
    static boolean ofType(Product p, String type) {
        // A type counts only if some product has it: books keeps 104, 105, 106 and 114, while all
        // or an unknown word keeps all 14.
        for (Product q : products) {
            if (q.type.equals(type)) {
                return p.type.equals(type);
            }
        }
        return true;
    }

    /** The mean of its comments' stars, or the catalogue's star level when none. */
    static int star(Product p) {
        int sum = 0;
        int n = 0;
        for (Comment c : comments) {
            if (c.product.equals(p.id)) {
                sum += c.star;
                n++;
            }
        }
        // The mean is rounded half up: product 101's comments of 5 and 4 give 4.5 and so 5.
        return n == 0 ? p.star : Math.round((float) sum / n);
    }

    static String path(Product p) {
        return "/files/" + p.id + "/" + p.file;
    }

    /** Every key that either generation reads of a product. */
    static Map<String, Object> item(Product p) {
        int n = Integer.parseInt(p.id) - 100;
        // Versions and dates come from the id, not from stored data: 104 gives n = 4, version 1.1,
        // version_code 2, first_date 2013-05-05 and edition_release_date 2014-05-14.
        return obj("product_id", p.id, "name", p.name, "pro_type", p.type, "price", (double) p.price,
                "star_level", star(p), "icon", "/img/icon/" + p.id + ".png", "catena", p.series,
                "pactage_name", "com.wawalu." + p.type + p.id, "size", String.valueOf(files.get(path(p)).length),
                "publishing", p.publisher, "copyright", p.publisher, "age", p.age, "version", "1." + (n % 3),
                "version_code", String.valueOf(n % 3 + 1), "key_word", p.keywords,
                "first_date", "2013-0" + (n % 9 + 1) + "-0" + (n % 9 + 1) + " 09:00:00",
                "edition_release_date", "2014-0" + (n % 9 + 1) + "-1" + (n % 9) + " 09:00:00");
    }

    static List<Object> items(List<Product> list) {
        List<Object> out = new ArrayList<Object>();
        for (Product p : list) {
            out.add(item(p));
        }
        return out;
    }

    // ---- paging, numbers, dates ----

    /** The page asked for by page and each_pn (20 when missing); first is the number of the first page. */
    static <T> List<T> page(List<T> all, Map<String, String> p, int first) {
        int each = num(p.get("each_pn"), 20);
        if (each <= 0) {
            each = 20;
        }
        if (pageCap > 0) {
            each = Math.min(each, pageCap);
        }
        // Pages below first fall back to the first page: page=2, each_pn=5 and first=1 give rows 5
        // to 9, and a page past the end gives an empty list.
        int from = Math.max(0, num(p.get("page"), first) - first) * each;
        return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + each, all.size())));
    }

    static int num(String s, int otherwise) {
        try {
            // A missing value throws a NullPointerException here, which as a RuntimeException also
            // falls back to otherwise.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- JSON ----

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(o, sb);
        return sb.toString();
    }

    private static void write(Object o, StringBuilder sb) {
        if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object item : (List<?>) o) {
                sb.append(sep);
                write(item, sb);
                sep = ",";
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean || o == null) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    // ---- files ----

    /** A product's file, the update package, or a PNG for any path under /img/. */
    static byte[] file(String path) throws IOException {
        if (path.startsWith("/img/")) {
            boolean photo = path.startsWith("/img/photo/");
            // The hash mask adds at most 0x7f, 0x7f and 0x3f to the channels 0x30, 0x70 and 0xc0,
            // so no channel carries into the next; photos are 160 × 120 and others 64 × 64.
            return png(photo ? 160 : 64, photo ? 120 : 64, 0x3070c0 + (path.hashCode() & 0x7f7f3f));
        }
        return files.get(path);
    }

    /** A zip holding <name>/json/data.json, as the players look for the folder ending in "json". */
    private static byte[] zip(Product p) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            String root = p.file.substring(0, p.file.indexOf('.'));
            zip.putNextEntry(new ZipEntry(root + "/"));
            zip.putNextEntry(new ZipEntry(root + "/json/"));
            zip.putNextEntry(new ZipEntry(root + "/json/data.json"));
            zip.write(json(obj("product_id", p.id, "name", p.name, "pro_type", p.type)).getBytes(StandardCharsets.UTF_8));
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A few KB: the name, then a repeating pattern. */
    static byte[] bytes(String name, int length) {
        byte[] b = new byte[length];
        byte[] head = name.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < length; i++) {
            b[i] = i < head.length ? head[i] : (byte) (i * 31);
        }
        return b;
    }

    /** A solid RGB PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        // Each row is a filter byte of 0 followed by three bytes a pixel, so 64 pixels wide gives
        // 193 bytes a row.
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        // These are bit depth 8 and colour type 2 (RGB), then default compression, default
        // filtering and no interlace, as the PNG header defines them.
        d.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
