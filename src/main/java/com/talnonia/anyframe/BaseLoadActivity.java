/*
 * Keeps one process-wide list of course downloads, shared by every subclass activity. onCreate
 * reloads the list from LoadCourseDB, and the list helpers change it. addLoadCouseBean posts a
 * product request. Its success callback fills the bean from the JSON reply, records a new bean in
 * the database and the list, and binds a MyHandler to the given button. It then starts the
 * download, or, when more than ten items are in load state 1, queues a BaseLoadCourseBean that
 * notifyLoadSuccOne later reissues one per call. getZipRealPath separately locates the directory
 * holding a json folder inside an unpacked archive.
 */
package com.talnonia.anyframe;

import android.os.Bundle;
import android.widget.Button;

import com.talnonia.anyframe.db.LoadCourseDB;
import com.talnonia.anyframe.dbbean.LoadCourseBean;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.http.AsyncHttpClientListener;
import com.talnonia.anyframe.http.MyAsyncHttpClient;
import com.talnonia.anyframe.load.MyHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLoadActivity extends BaseActivity {

    /**
     * Static, so every instance and subclass sees the same list; onCreate and setLoadList replace
     * the reference rather than refilling it.
     */
    public static List<LoadCourseBean> listLoad = new ArrayList<>();
    private String realPath = "";

    /**
     * Queue of requests held back while too many items are loading; addLoadCouseBean appends at
     * the end and notifyLoadSuccOne takes from index 0.
     */
    public static List<BaseLoadCourseBean> listBaseLoad = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each activity creation swaps in every stored row, so items that were only added in
        // memory, through addLoadItem or setLoadList, are dropped here.
        LoadCourseDB db = LoadCourseDB.getInstance(getApplicationContext());
        listLoad = db.getAllLoadJokeData();
        db.close();
    }

    public void resetLoadHandler() {
        int n = listLoad.size();
        for (int i = 0; i < n; i++) {
            LoadCourseBean item = listLoad.get(i);
            // With the handler cleared, the next addLoadCouseBean for this bean builds a new
            // MyHandler instead of rebinding the old one's button.
            item.setMhandler(null);
        }
    }

    public abstract void refresh();

    public List<LoadCourseBean> getLoadList() {
        return listLoad;
    }

    public void setLoadList(List<LoadCourseBean> list) {
        // The old list is emptied before the reference is swapped, so other code still holding it
        // sees it empty; the list passed in becomes the shared list itself.
        listLoad.clear();
        listLoad = list;
    }

    public void addLoadItem(LoadCourseBean item) {
        listLoad.add(item);
    }

    public int getLoadSize() {
        return listLoad.size();
    }

    public LoadCourseBean getItem(int index) {
        return listLoad.get(index);
    }

    public LoadCourseBean getItem(String prid) {
        int n = listLoad.size();
        for (int i = 0; i < n; i++) {
            LoadCourseBean item = listLoad.get(i);
            // Returns the first match, or null when none matches; an item whose product id is null
            // makes the call throw, because equals is called on the item's id.
            if (item.getProduct_id().equals(prid))
                return item;
        }
        return null;
    }

    private static long lastClickTime;

    public synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Example: a click at 5000 ms is recorded; one at 5600 ms is fast (600 < 1000) and is not
        // recorded; one at 6100 ms is not fast and is recorded. lastClickTime is static, so all
        // activities share one window.
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    private static int getLoadingCourseNum() {
        int loadingNum = 0;
        int n = listLoad.size();
        for (int i = 0; i < n; i++) {
            LoadCourseBean item = listLoad.get(i);
            // addLoadCouseBean compares this count with 10: with 10 such items a new download
            // starts, and with 11 it is queued.
            if (item.getLoadState() == 1) {
                loadingNum++;
            }
        }
        return loadingNum;
    }
    public static void notifyLoadSuccOne(BaseLoadActivity ac) {
        // Does nothing on an empty queue; the head entry is reissued with its saved button and
        // price, then removed after addLoadCouseBean returns, whatever the request's outcome.
        if (listBaseLoad.size() > 0) {
            BaseLoadCourseBean baseLoadBean = listBaseLoad.get(0);
            BaseLoadActivity.addLoadCouseBean(ac, baseLoadBean.getBean(),
                    baseLoadBean.getBtnPricedou(), baseLoadBean.getPrice());
            listBaseLoad.remove(baseLoadBean);
        }
    }
    /**
     *  添加付费课程
     */
    public static void addLoadCouseBean(final BaseLoadActivity ac, final LoadCourseBean bean, final Button btnPricedou, final double price) {
        AsynRequestParam param = new AsynRequestParam(ac);
        param.add("product_id",String.valueOf(bean.getProduct_id()));
        param.add("friend_id","");
        MyAsyncHttpClient http = new MyAsyncHttpClient();
        http.httpPost(new AsyncHttpClientListener() {
            @Override
            public void onToastInfo(String info) {
                ToastInfoShort(info);
            }

            @Override
            public void onSuccess(String jsonostr) {
                try {
                    JSONObject jsono = new JSONObject(jsonostr);
                    bean.setAdditional_recharge(jsono.isNull("additional_recharge") ? "" : jsono.getString("additional_recharge"));
                    // A missing balance, name or path key throws JSONException, which skips every
                    // later step, including the database write, the handler binding and the
                    // download start, with no toast.
                    userBeanCache.setBalance(ac, jsono.getString("balance"));
                    bean.setFileName(jsono.getString("name"));
                    bean.setPath(jsono.getString("path"));
                    // The id is taken from product_id, else from product, else set empty, so the
                    // stored id follows the reply rather than the id sent in the request.
                    if (jsono.isNull("product_id"))
                        bean.setProduct_id(jsono.isNull("product") ? "" : jsono.getString("product"));
                    else
                        bean.setProduct_id(jsono.getString("product_id"));
                    bean.setReason(jsono.isNull("reason") ? "" : jsono.getString("reason"));

                    // 记录到下载数据库
                    LoadCourseDB db = LoadCourseDB.getInstance(ac);
                    // isNew is computed once, before the insert, so the database row and the
                    // in-memory item are added together, and only for a bean the list does not
                    // already contain by equals.
                    boolean isNew = !listLoad.contains(bean);
                    if (isNew)
                        db.insertData(String.valueOf(bean.getProduct_id()), bean.getAdditional_recharge(),
                                price, bean.getFileName(), bean.getPath(), bean.getReason(), bean.getIconUrl(),
                                bean.getName(),bean.getPro_type(),bean.getLable());
                    db.close();
                    if (isNew)
                        ac.addLoadItem(bean);

                    // A bean that already has a handler keeps it, and only the button is rebound,
                    // so a repeated request moves that handler to the newest button.
                    if (bean.getMhandler() == null) {
                        MyHandler mhandler = new MyHandler(btnPricedou,
                                (Button) null, ac.getApplicationContext());
                        bean.setMhandler(mhandler);
                    } else {
                        bean.getMhandler().setBtnLoad(btnPricedou);
                    }
                    if (getLoadingCourseNum() > 10) {
                        BaseLoadCourseBean baseLoadBean = new BaseLoadCourseBean();
                        baseLoadBean.setBean(bean);
                        baseLoadBean.setBtnPricedou(btnPricedou);
                        baseLoadBean.setPrice(price);
                        // BaseLoadCourseBean as shown has no equals of its own, so this check
                        // compares identity and a freshly built wrapper is always appended.
                        if (!listBaseLoad.contains(baseLoadBean)) {
                            listBaseLoad.add(baseLoadBean);
                        }
                    } else {
                        bean.startLoad(ac.getApplicationContext());
                    }
                    // The same toast appears whether the download started or was queued.
                    ToastInfoShort("后台下载中……");
                }catch (JSONException e){
                }

            }

            @Override
            public void onFailure(String data) {
                ToastInfoShort(data);
            }
        }, "http://admin.app.example/api/get_product", param.params, ac);
    }

    /**
     * 获取下载地址根目录
     *
     * @param zipfile ZIP文件路径
     * @param destDir 指定zip解压的根目录
     * @return 获取下载地址目录
     */
    public String getZipRealPath(String zipfile, String destDir) {
        File file = new File(zipfile);
        if (!file.exists()) return null;
        // Returns null if the archive file is missing; otherwise it searches destDir/temp and
        // appends a separator to what the search returns.
        String result = getZipRealPathP(destDir + File.separator + "temp");
        return result + File.separator;
    }

    public String getZipRealPathP(String path) {
        File pathFile = new File(path);
        File[] files = pathFile.listFiles();
        // listFiles yields null when the path is not a readable directory, and that null is
        // returned here.
        if (files == null) return null;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // A subdirectory whose absolute path ends in json marks the root: its parent is
                // stored and returned, e.g. .../temp/lesson/json gives .../temp/lesson.
                if (files[i].getAbsolutePath().endsWith("json")) {
                    this.realPath = files[i].getParent();
                    return this.realPath;
                }
                // The recursive return value is ignored; a deeper match reaches the caller only
                // through realPath, and the loop keeps scanning later siblings.
                getZipRealPathP(files[i].getAbsolutePath());
            }
        }
        // realPath persists across calls, so when nothing matches, the previous result or the
        // initial empty string is returned.
        return this.realPath;
    }
}
