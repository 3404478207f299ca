/*
 * Shows orders awaiting delivery in item_wait_receive_order rows, each with product details, a
 * quantity-times-price total, the shop name and a payment-state label. The receive button starts a
 * worker thread that posts the stored user id and token with the order number to member/okgood.
 * confirmReceipt reports back to the Handler given at construction with the same codes as
 * WaitPayAdapter: 4 for success, 2 with the server's message, and 3 with the exception text.
 */
package com.ff.fmall.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.R;
import com.ff.fmall.bean.WaitPayOrderBean;
import com.ff.fmall.util.Constant;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 待收货订单适配器.
 */
public class WaitReceiveAdapter extends BaseAdapter {
    Context context;
    List<WaitPayOrderBean> datas;
    /**
     * Gets one Message per confirm attempt, sent from the worker thread.
     */
    Handler myHandler;
    public WaitReceiveAdapter(Context context, List<WaitPayOrderBean> datas, Handler myHandler) {
        this.context = context;
        this.datas = datas;
        this.myHandler = myHandler;
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and the nine lookups happen only for a new row, and recycled rows take their
        // holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wait_receive_order, parent, false);
            holder = new ViewHolder();
            holder.tv_phoneName = (TextView) convertView.findViewById(R.id.tv_waitreceive_phoneName);
            holder.tv_giving = (TextView) convertView.findViewById(R.id.tv_giving);
            holder.tv_phonePrice = (TextView) convertView.findViewById(R.id.tv_phonePrice);
            holder.tv_buyNum = (TextView) convertView.findViewById(R.id.tv_buyNum);
            holder.tv_totalPrice = (TextView) convertView.findViewById(R.id.tv_totalPrice);
            holder.iv_phoneImage = (ImageView) convertView.findViewById(R.id.iv_phoneImage);
            holder.bt_receive = (Button) convertView.findViewById(R.id.bt_receive);
            holder.tv_order_pay_state = (TextView) convertView.findViewById(R.id.tv_order_pay_state);
            holder.tv_shopName = (TextView) convertView.findViewById(R.id.tv_waitpay_shopname);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_phoneName.setText(datas.get(position).getPhoneName());
        holder.tv_giving.setText(datas.get(position).getGiving());
        // Price and quantity are displayed as returned, while the total below parses both as
        // decimals.
        holder.tv_phonePrice.setText("￥"+datas.get(position).getPhonePrice());
        holder.tv_buyNum.setText("X"+datas.get(position).getBuyNum());
        BigDecimal phonePrice = new BigDecimal(datas.get(position).getPhonePrice());
        // The total is quantity × price in decimal, e.g. "3" × "100.00" → "300.00". A non-numeric
        // string throws NumberFormatException during binding.
        holder.tv_totalPrice.setText("合计:￥"+new BigDecimal(datas.get(position).getBuyNum()).multiply(phonePrice).toPlainString());
        ImageLoader.getInstance().displayImage(Constant.DomainName+datas.get(position).getPhoneImage(),holder.iv_phoneImage,
                ToolImage.getFadeOptions(R.drawable.ic_launcher, R.drawable.ic_launcher,
                        R.drawable.ic_launcher));
        holder.tv_shopName.setText(datas.get(position).getShopName());
        // A pay_id of "0" shows as paid (已支付) and any other value as cash on delivery (货到付款). A
        // null pay_id throws during binding.
        if (datas.get(position).getPay_id().equals("0")){
            holder.tv_order_pay_state.setText("已支付");
        }else {
            holder.tv_order_pay_state.setText("货到付款");
        }
        // The listener is set again on every bind, so a recycled button confirms the order
        // currently at this position.
        holder.bt_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Network I/O stays off the main thread, and only the Handler message reports
                    // the result.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<String, String> params = new HashMap<String, String>();
                            // Missing stored credentials are sent as the literal "n".
                            params.put("uid",SharedPreferencesUtil.getData(context,"user_id","n").toString());
                            params.put("token", SharedPreferencesUtil.getData(context,"token","n").toString());
                            // The order number goes to the server under the key order_id, not
                            // order_sn as in the cancel request.
                            params.put("order_id",datas.get(position).getOrder_sn());
                            confirmReceipt(params,datas.get(position).getId());
                        }
                    }).start();
            }
        });

        return convertView;
    }

    /**
     * Runs on the worker thread and blocks for the whole request. It always ends by sending its
     * single Message after closing the connection.
     */
    protected void confirmReceipt(HashMap<String, String> params,int itemId) {
        Message msg = new Message();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) HttpRequestUtil
                    .sendPostRequest("member/okgood", params, null);
            InputStream is = conn.getInputStream();
            String allresult = HttpRequestUtil.read2String(is);
            JSONObject jsonObject = new JSONObject(allresult);
            // A missing "code" or "message" field makes getString throw JSONException, which the
            // catch turns into what 3.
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
            // When the parse runs, the body has already been fully read into a string, so
            // disconnecting here drops nothing it needs.
            if (conn != null) {
                conn.disconnect();
            }
        }
        myHandler.sendMessage(msg);
    }

    private class ViewHolder {
        public TextView tv_phoneName, tv_giving, tv_phonePrice, tv_buyNum, tv_totalPrice, tv_shopName,tv_order_pay_state;
        public ImageView iv_phoneImage;
        public Button bt_receive;
    }
}
