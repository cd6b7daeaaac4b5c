/*
 * Builds the files and database rows that an earlier download session of one user leaves behind.
 * Starting from Visit.freshInstall, it sets up UID's folders and login, then stores a book, a
 * music file and an app, each with an icon and a ResourcesService row. Finally it points Constant
 * back at the DEFAULT user, as a newly started process would.
 */
package com.ixvetec.wawalooo.android.phone.box;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvetec.wawalooo.android.phone.bean.Resources;
import com.ixvetec.wawalooo.android.phone.common.AppResourceHelper;
import com.ixvetec.wawalooo.android.phone.common.LoginHelper;
import com.ixvetec.wawalooo.android.phone.common.PlayerManager;
import com.ixvetec.wawalooo.android.phone.service.impl.ResourcesService;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import testsupport.Visit;

/** A previous session of one user who downloaded resources, stored through the project's ResourcesService. */
final class Library {

    /**
     * The user whose folders and rows the fixture fills; tests reuse it to find the files again.
     */
    static final String UID = "u7";

    private Library() {
    }

    /** The user's folders and database as a download leaves them, then a fresh process (default paths). */
    static void downloaded(Context context) throws Exception {
        Visit.freshInstall();
        AppResourceHelper helper = new AppResourceHelper();
        helper.initPath(UID);
        new LoginHelper(context, null).changetLoginState("traveler", UID);
        PlayerManager pm = PlayerManager.getInstall(UID);
        File book = new File(pm.getBook_path() + "11/小熊的故事.iii");
        book.getParentFile().mkdirs();
        // The book is a zip with a json folder entry and one page file, so unpacking it yields a
        // story/json directory that the player test checks.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book));
        zip.putNextEntry(new ZipEntry("story/json/"));
        zip.putNextEntry(new ZipEntry("story/json/page.json"));
        zip.write("{}".getBytes("UTF-8"));
        zip.close();
        store(context, "11", "小熊的故事", "books", book.getPath());
        // The music row names the .mp3, while the bytes are written to the .media file next to it.
        write(pm.getMusic_path() + "12/小星星.media");
        store(context, "12", "小星星", "music", pm.getMusic_path() + "12/小星星.mp3");
        // The software row's path is the package name and the apk path joined by '#'.
        store(context, "13", "拼图", "software", "com.example.puzzle#" + write(pm.getSofteware_path() + "13/拼图.apk"));
        helper.clear();
        // After helper.clear these reset the user and the database paths to DEFAULT. The order
        // matters because each path is built from the one before.
        Constant.USER_ID = "DEFAULT";
        Constant.DB_PATH = Constant.BASE_PATH + "DEFAULT/db/";
        Constant.DB_BACKUP_PATH = Constant.DB_PATH + "backup/";
    }

    private static void store(Context context, String id, String name, String type, String path) throws Exception {
        Resources resources = new Resources();
        resources.setResId(id);
        resources.setName(name);
        resources.setType(type);
        resources.setPath(path);
        String icon = PlayerManager.getInstall(UID).getIcon_path() + id + ".icon";
        new File(icon).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(icon);
        // Each row gets a real 8x8 PNG at the icon path plus id plus ".icon".
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        resources.setIconPath(icon);
        resources.setCreatedDate(new Date());
        ResourcesService.getInstance(context, "test123").saveResources(resources);
    }

    private static String write(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // One byte, so the file exists and is not empty; the path is returned so the call can be
        // used inline.
        out.write(1);
        out.close();
        return path;
    }
}
