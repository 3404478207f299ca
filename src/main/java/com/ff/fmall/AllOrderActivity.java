/*
 * Lists the signed-in user's orders and lets each row act on its own order. loadData checks for a
 * stored token, shows the loading dialog and starts a worker thread; post2Server then fetches and
 * parses the orders into the shared list field and posts a result code to myHandler. On the UI
 * thread, myHandler either builds the adapter or shows a toast, and then closes the dialog. Each
 * row's button either opens payment, confirms receipt through confirmReceipt on another worker
 * thread, or opens the comment page. Which one it does depends on pay_status and is_commented.
 */
package com.ff.fmall;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.bean.AllOrderBean;
import com.ff.fmall.bean.CommonAdapter;
import com.ff.fmall.bean.ViewHolder;
import com.ff.fmall.util.Constant;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllOrderActivity extends BaseActivity {
    Context context;
    List<AllOrderBean> list;
    ListView lv;
    /**
     * The no-argument Handler binds to the thread that constructs the activity, so handleMessage
     * runs on the UI thread. Codes: 1 means the list is ready, 2 carries the server's message in
     * obj, 3 shows a fixed failure text, and 4 means receipt was confirmed.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // post2Server replaces the list before it sends code 1, so the adapter always
                    // gets a fully parsed list. Each success builds a fresh adapter.
                    AllOrderAdapter adapter = new AllOrderAdapter(AllOrderActivity.this.context, AllOrderActivity.this.list, R.layout.item_all_order);
                    AllOrderActivity.this.lv.setAdapter(adapter);
                    break;
                case 2:
                    ToastUtils.show(AllOrderActivity.this.context, msg.obj.toString());
                    break;
                case 3:
                    ToastUtils.show(AllOrderActivity.this.context, "获取数据失败");
                    break;
                case 4:
                    ToastUtils.show(AllOrderActivity.this.context, "已确认收获!");
                    break;
            }
            // Runs after every code, including unknown ones, so each worker result closes the
            // dialog that was opened before the thread started.
            AllOrderActivity.this.disMissLoadingAnim();
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_common_listview);
        setTitle("全部订单");
    }

    @Override
    protected void findViewById() {
        // This must be set here, because initView calls findViewById before loadData, and loadData
        // reads context.
        this.context = this;
        this.lv = (ListView) findViewById(R.id.lv_wait_pay);
    }

    @Override
    protected void loadData() {
        // "n" is the fallback value when no token is stored, so "n" counts as signed out. In that
        // case no dialog is opened and no request is sent.
        if (!SharedPreferencesUtil.getData(this.context, "token", "n").toString().equals("n")) {
            showLoadingAnim(this.context);
            // The request runs off the UI thread. Its only way back to the UI is the message that
            // post2Server sends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", SharedPreferencesUtil.getData(AllOrderActivity.this.context, "user_id", "n").toString());
                    params.put("token", SharedPreferencesUtil.getData(AllOrderActivity.this.context, "token", "n").toString());
                    AllOrderActivity.this.post2Server(params);
                }
            }).start();
        } else {
            ToastUtils.show(this.context, "请先登录帐号");
        }
    }

    /**
     * Runs on the worker thread. It touches no views and only writes the list field and the
     * message, so every outcome ends in exactly one sendMessage call.
     */
    protected void post2Server(HashMap<String, String> params) {
        Message msg = new Message();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest("member/allorder", params, null);
            InputStream is = conn.getInputStream();
            String allresult = HttpRequestUtil.read2String(is);
            Log.i("allresult", allresult);
            JSONObject jsonObject = new JSONObject(allresult);
            // Anything other than code "200" shows the server's "message" text through code 2.
            if (jsonObject.getString("code").equals("200")) {
                // "result" is read as text and then parsed a second time as a JSON array.
                String result = jsonObject.getString("result");
                Log.i("result", result);
                JSONArray array = new JSONArray(result);
                // A new list is made on every call. If a field is missing, getString throws
                // partway through, code 1 is never sent, and the old adapter stays in place.
                this.list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    AllOrderBean item = new AllOrderBean();
                    JSONObject itemObject = array.getJSONObject(i);
                    item.setShopName(itemObject.getString("user_name"));
                    item.setShopId(itemObject.getString("user_id"));
                    item.setPhoneImage(itemObject.getString("goods_img"));
                    item.setPhoneName(itemObject.getString("goods_name"));
                    item.setGiving(itemObject.getString("goods_attr"));
                    item.setPhonePrice(itemObject.getString("goods_price"));
                    item.setBuyNum(itemObject.getString("goods_number"));
                    item.setOrder_sn(itemObject.getString("order_sn"));
                    item.setPay_status(itemObject.getString("pay_status"));
                    item.setIs_commented(itemObject.getString("is_commented"));
                    item.setOrder_id(itemObject.getString("order_id"));
                    this.list.add(item);
                }
                // Code 1 is set only after every row has parsed.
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
            // The connection is closed on both success and failure. The message is sent only after
            // this.
            if (conn != null) {
                conn.disconnect();
            }
        }
        this.myHandler.sendMessage(msg);
    }

    /**
     * Binds one order row per AllOrderBean, using the item_all_order layout passed in by
     * myHandler.
     */
    public class AllOrderAdapter extends CommonAdapter<AllOrderBean> {
        public AllOrderAdapter(Context context, List<AllOrderBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final AllOrderBean item) {
            holder.setText(R.id.tv_shopName, item.getShopName());
            holder.setText(R.id.tv_phoneName, item.getPhoneName());
            holder.setText(R.id.tv_giving, "颜色:" + item.getGiving());
            holder.setText(R.id.tv_phonePrice, "￥" + item.getPhonePrice());
            holder.setText(R.id.tv_buyNum, "X" + item.getBuyNum());
            // "0" means unpaid, with a pay button. "2" with is_commented "0" means paid and
            // awaiting receipt. "2" with "1" means awaiting a review. Any other combination leaves
            // both texts unchanged by this method.
            if (item.getPay_status().equals("0")) {
                holder.setText(R.id.tv_order_state, "未支付");
                holder.setText(R.id.bt_pay, "支付");
            } else if (item.getPay_status().equals("2")) {
                if (item.getIs_commented().equals("0")) {
                    holder.setText(R.id.tv_order_state, "已支付");
                    holder.setText(R.id.bt_pay, "确认收获");
                } else if (item.getIs_commented().equals("1")) {
                    holder.setText(R.id.tv_order_state, "待评价");
                    holder.setText(R.id.bt_pay, "去评价");
                }
            }
            // The total is price times quantity in decimal, so "19.9" and "3" give "59.7". A
            // non-numeric price or count throws while the row is bound.
            holder.setText(R.id.tv_totalPrice, "合计:￥" + new BigDecimal(item.getPhonePrice()).multiply(new BigDecimal(item.getBuyNum())).toPlainString());
            // The image URL is Constant.DomainName with the relative goods_img path appended.
            ImageLoader.getInstance().displayImage(Constant.DomainName + item.getPhoneImage(), (ImageView) holder.getView(R.id.iv_phoneImage));
            // The button either pays, confirms receipt or opens the comment page, depending on the order state
            holder.setOnClickListener(R.id.bt_pay, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same status checks as the labels above, read again at click time from
                    // this row's item.
                    if (item.getPay_status().equals("0")) {
                        Intent intent = new Intent(AllOrderActivity.this.context, PayOrderActivity.class);
                        intent.putExtra("order_sn", item.getOrder_sn());
                        intent.putExtra("phoneName", item.getPhoneName());
                        // The extra named "phonePrice" carries the line total, not the unit price:
                        // "19.9" times "3" sends "59.7".
                        intent.putExtra("phonePrice", new BigDecimal(item.getPhonePrice()).multiply(new BigDecimal(item.getBuyNum())).toPlainString());
                        AllOrderActivity.this.startActivity(intent);
                    } else if (item.getPay_status().equals("2")) {
                        if (item.getIs_commented().equals("0")) {
                            // This dialog is closed by myHandler when confirmReceipt posts its
                            // result.
                            AllOrderActivity.this.showLoadingAnim(AllOrderActivity.this.context);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("uid", SharedPreferencesUtil.getData(AllOrderActivity.this.context, "user_id", "n").toString());
                                    params.put("token", SharedPreferencesUtil.getData(AllOrderActivity.this.context, "token", "n").toString());
                                    // Confirming receipt identifies the order by order_id, while
                                    // the pay and comment pages get order_sn.
                                    params.put("order_id", item.getOrder_id());
                                    AllOrderActivity.this.confirmReceipt(params);
                                }
                            }).start();
                        } else if (item.getIs_commented().equals("1")) {
                            // The comment page needs the seller's id as well as the order number.
                            Intent intent = new Intent(AllOrderActivity.this.context, SendCommentActivity.class);
                            intent.putExtra("shop_id", item.getShopId());
                            intent.putExtra("order_sn", item.getOrder_sn());
                            AllOrderActivity.this.startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Follows the same pattern as post2Server, but posts to "member/okgood" and signals success
     * with code 4. The list is not reloaded, so the row keeps its old labels after confirmation.
     */
    protected void confirmReceipt(HashMap<String, String> params) {
        Message msg = new Message();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest("member/okgood", params, null);
            InputStream is = conn.getInputStream();
            String allresult = HttpRequestUtil.read2String(is);
            JSONObject jsonObject = new JSONObject(allresult);
            if (jsonObject.getString("code").equals("200")) {
                msg.what = 4;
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
        this.myHandler.sendMessage(msg);
    }

    /**
     * Empty, because the rows use their own listeners. It exists only to satisfy BaseActivity's
     * abstract onClick.
     */
    @Override
    public void onClick(View v) {
    }
}
