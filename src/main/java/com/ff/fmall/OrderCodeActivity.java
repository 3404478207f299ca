/*
 * Lists the user's orders fetched from member/orderlist and opens a code page for a tapped order.
 * loadData shows the loading animation and runs post2Server on a worker thread with uid and token
 * from shared preferences. post2Server fills lists from the JSON and signals myHandler with what 1
 * for success, 2 for a server message, or 3 for an exception. On success, the handler attaches the
 * adapter and an item listener that sends order_sn, goods_name and color to
 * OrderCodeDetailActivity as intent extras.
 */
package com.ff.fmall;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.adapter.OrderCodeAdapter;
import com.ff.fmall.bean.OrderCodeBean;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单列表页面
 */

public class OrderCodeActivity extends BaseActivity {
    Context context;
    private ListView lv_code;
    private List<OrderCodeBean> lists;

    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The adapter and the click listener share the same lists, so a clicked
                    // position indexes the bean shown in that row.
                    OrderCodeAdapter adapter = new OrderCodeAdapter(OrderCodeActivity.this, lists);
                    lv_code.setAdapter(adapter);
                    lv_code.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(context, OrderCodeDetailActivity.class);
                            // These three extra keys are the ones OrderCodeDetailActivity reads
                            // back.
                            intent.putExtra("order_sn", lists.get(position).getCode());
                            intent.putExtra("goods_name", lists.get(position).getGoodsName());
                            intent.putExtra("color", lists.get(position).getColor());
                            startActivity(intent);
                        }
                    });
                    break;
                case 2:
                case 3:
                    ToastUtils.show(context, msg.obj.toString());
                    break;

                default:
                    break;
            }
            // Dismisses the animation on every outcome, including unknown message codes.
            disMissLoadingAnim();
        };
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_ordercode);
        setTitle("飞品券");

    }

    @Override
    protected void findViewById() {
        context=this;
        lv_code = (ListView) findViewById(R.id.listview_ordercode);

    }

    @Override
    protected void loadData() {
        showLoadingAnim(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                // Missing credentials are sent as "0".
                params.put("uid", SharedPreferencesUtil.getData(context, "user_id", "0").toString());
                params.put("token", SharedPreferencesUtil.getData(context, "token", "0").toString());
                post2Server(params);
            }
        }).start();

    }

    protected void post2Server(HashMap<String, String> params) {
        Message msg = new Message();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest("member/orderlist", params,
                    null);
            InputStream is = conn.getInputStream();
            String allresult = HttpRequestUtil.read2String(is);
            JSONObject jsonObject = new JSONObject(allresult);
            if (jsonObject.getString("code").equals("200")) {
                // Replaced only when the server answers "200"; on failure the handler shows a
                // toast and never reads lists.
                lists = new ArrayList<OrderCodeBean>();
                String result = jsonObject.getString("result");
                Log.e("result", result);
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    OrderCodeBean item = new OrderCodeBean();
                    item.setCode(array.getJSONObject(i).getString("order_sn"));
                    // goods_attr is stored as the color and later shown after the "颜色:" label on
                    // the detail page.
                    item.setColor(array.getJSONObject(i).getString("goods_attr"));
                    item.setCount(array.getJSONObject(i).getString("goods_number"));
                    item.setGoodsName(array.getJSONObject(i).getString("goods_name"));
                    item.setImg(array.getJSONObject(i).getString("goods_thumb"));
                    // Unlike on the comments page, add_time is kept as the raw server string.
                    item.setTime(array.getJSONObject(i).getString("add_time"));
                    item.setPrice(array.getJSONObject(i).getString("goods_price"));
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
        // Exactly one message is posted per request, after the connection has been disconnected.
        myHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {

    }

}
