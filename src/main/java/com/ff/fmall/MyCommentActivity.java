/*
 * Fetches the user's posted comments from the server and lists them. loadData shows the loading
 * animation and starts a worker thread, which reads uid and token from shared preferences and
 * calls post2Server. post2Server does a blocking POST, parses the JSON into lists, and sends one
 * Message to myHandler. In that message, what is 1 for success, 2 for a server error with its
 * message, and 3 for an exception with its text. The handler builds the adapter or shows a toast.
 * context is assigned in findViewById and is read by loadData and the handler.
 */
package com.ff.fmall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.bean.CommonAdapter;
import com.ff.fmall.bean.MyCommentBean;
import com.ff.fmall.bean.ViewHolder;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCommentActivity extends BaseActivity {
    Context context;
    MyCommentAdapter adapter;
    List<MyCommentBean> lists;
    private ListView listview_mycomment;
    /**
     * Created as a field, so it binds to the looper of the thread that constructs the activity; UI
     * work in handleMessage therefore runs off the worker thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    adapter = new MyCommentAdapter(context, lists, R.layout.mycomment_item);
                    listview_mycomment.setAdapter(adapter);

                    break;
                case 2:
                case 3:
                    ToastUtils.show(context, msg.obj.toString());
                    break;
                default:
                    break;
            }
            // Runs after every branch, including unknown codes, so the loading animation started
            // in loadData is always dismissed.
            disMissLoadingAnim();
        }


    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_common_listview);
        setTitle("我的评价");

    }

    @Override
    protected void findViewById() {
        context = this;

        listview_mycomment = (ListView) findViewById(R.id.lv_wait_pay);


    }

    @Override
    protected void loadData() {
        showLoadingAnim(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                // A missing preference is sent as "n" rather than being left out.
                params.put("uid", SharedPreferencesUtil.getData(context, "user_id", "n").toString());
                params.put("token", SharedPreferencesUtil.getData(context, "token", "n").toString());
                post2Server(params);
            }
        }).start();

    }

    /**
     * Called on the worker thread. msg.what stays 0, which reaches the handler's default branch,
     * only if no branch below sets it.
     */
    protected void post2Server(HashMap<String, String> params) {
        Message msg = new Message();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) HttpRequestUtil
                    .sendPostRequest("member/mycomments", params, null);
            InputStream is = conn.getInputStream();
            String allresult = HttpRequestUtil.read2String(is);
            Log.e("allresult", allresult);
            JSONObject jsonObject = new JSONObject(allresult);
            // The code is compared as a string, so any value other than "200" takes the error
            // branch and shows the server's "message" text.
            if (jsonObject.getString("code").equals("200")) {
                String result = jsonObject.getString("result");
                // The list is built fresh on each success, and the handler reads it when the
                // adapter is created in case 1.
                lists = new ArrayList<MyCommentBean>();
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    MyCommentBean item = new MyCommentBean();
                    item.setShopName(array.getJSONObject(i).getString("user_name"));
                    String comments = array.getJSONObject(i).getString("comments");
                    JSONArray array2 = new JSONArray(comments);
                    // Only the first entry of each item's nested "comments" array supplies the
                    // content, rank and time.
                    item.setComment(array2.getJSONObject(0).getString("content"));
                    item.setRate(array2.getJSONObject(0).getString("rank"));
                    String time = array2.getJSONObject(0).getString("add_time");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // add_time is in seconds and Date expects milliseconds. For example, "60"
                    // becomes 60000 ms, one minute past the epoch, formatted in the device's
                    // default time zone.
                    String date = sdf.format(new Date(Long.valueOf(time) * 1000));
                    item.setCommentTime(date);
                    lists.add(item);
                }
                msg.what = 1;
            } else {
                msg.what = 2;
                msg.obj = jsonObject.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = 3;
            msg.obj = e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Sent after the finally block, so each call posts exactly one message whatever the
        // outcome.
        myHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * Binds one MyCommentBean into each mycomment_item row.
     */
    public class MyCommentAdapter extends CommonAdapter<MyCommentBean> {
        public MyCommentAdapter(Context context, List<MyCommentBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, MyCommentBean t) {
            holder.setText(R.id.tv_shopname, t.getShopName()).setText(R.id.tv_content, t.getComment())
                    .setText(R.id.tv_date, t.getCommentTime());
            // rank is parsed as a float for the rating widget, so "4" becomes 4.0.
            holder.setRating(R.id.rating, Float.valueOf(t.getRate()));
        }
    }
}
