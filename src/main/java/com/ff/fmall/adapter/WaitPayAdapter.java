/*
 * Shows pending-payment orders from a list of WaitPayOrderBean in item_wait_pay_order rows and
 * wires two actions into each row. The pay button opens PayOrderActivity with the order number,
 * the product name and a total computed from price and quantity. The cancel text starts a worker
 * thread that posts the order number, the stored user id and the token to member/cancel_order.
 * cancelOrder then reports the outcome to the Handler given at construction: what 4 on success, 2
 * with the server's message on rejection, or 3 with the exception text.
 */
package com.ff.fmall.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.PayOrderActivity;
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
 * 待付款订单适配器.
 */
public class WaitPayAdapter extends BaseAdapter {
    Context context;
    List<WaitPayOrderBean> datas;
    /**
     * Receives exactly one Message per cancel attempt, posted from the worker thread. Any UI
     * update that follows runs on the thread this Handler is bound to.
     */
    Handler myHandler;
    public WaitPayAdapter(Context context, List<WaitPayOrderBean> datas, Handler myHandler) {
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
        // A fresh row inflates the layout and caches its nine child views in the holder, while a
        // recycled row takes them from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wait_pay_order,parent,false);
            holder = new ViewHolder();
            holder.tv_phoneName = (TextView) convertView.findViewById(R.id.tv_wait_pay_phonename);
            holder.tv_giving = (TextView) convertView.findViewById(R.id.tv_giving);
            holder.tv_phonePrice = (TextView) convertView.findViewById(R.id.tv_phonePrice);
            holder.tv_buyNum = (TextView) convertView.findViewById(R.id.tv_buyNum);
            holder.tv_totalPrice = (TextView) convertView.findViewById(R.id.tv_totalPrice);
            holder.iv_phoneImage = (ImageView) convertView.findViewById(R.id.iv_phoneImage);
            holder.bt_pay = (Button) convertView.findViewById(R.id.bt_pay);
            holder.tv_order_cancle = (TextView) convertView.findViewById(R.id.tv_cancle_order);
            holder.tv_shopName = (TextView) convertView.findViewById(R.id.tv_pay_wait_shopname);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_phoneName.setText(datas.get(position).getPhoneName());
        holder.tv_giving.setText(datas.get(position).getGiving());
        holder.tv_phonePrice.setText("￥"+datas.get(position).getPhonePrice());
        holder.tv_buyNum.setText("X"+datas.get(position).getBuyNum());
        // Price and quantity are strings parsed as decimals, and a non-numeric value throws during
        // binding. The total is quantity × price in decimal, e.g. "2" × "1999.5" → "3999.0".
        BigDecimal phonePrice = new BigDecimal(datas.get(position).getPhonePrice());
        holder.tv_totalPrice.setText("合计:￥"+phonePrice.multiply(new BigDecimal(datas.get(position).getBuyNum())).toPlainString());
        ImageLoader.getInstance().displayImage(Constant.DomainName+datas.get(position).getPhoneImage(),holder.iv_phoneImage,
                ToolImage.getFadeOptions(R.drawable.ic_launcher, R.drawable.ic_launcher,
                        R.drawable.ic_launcher));
        holder.tv_shopName.setText(datas.get(position).getShopName());
        // Listeners are replaced on every bind, so a recycled row's button acts on the order now
        // at this position rather than the one the row first showed.
        holder.bt_pay.setOnClickListener(new View.OnClickListener() {
            //点击跳转到支付界面
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PayOrderActivity.class);
                intent.putExtra("order_sn", datas.get(position).getOrder_sn());
                intent.putExtra("phoneName", datas.get(position).getPhoneName());
                // The total passed on is recomputed at click time in the same way as the displayed
                // one, as a plain decimal string.
                BigDecimal phonePrice = new BigDecimal(datas.get(position).getPhonePrice());
                intent.putExtra("phonePrice", phonePrice.multiply(new BigDecimal(datas.get(position).getBuyNum())).toPlainString());
                context.startActivity(intent);
            }
        });

        //取消订单
        holder.tv_order_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The request runs off the main thread because Android disallows network I/O
                    // there, and the result comes back only through myHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("order_sn",datas.get(position).getOrder_sn());
                            // If no id or token has been saved, the literal "n" is sent in its
                            // place.
                            params.put("uid", SharedPreferencesUtil.getData(context,"user_id","n").toString());
                            params.put("token",SharedPreferencesUtil.getData(context,"token","n").toString());
                            cancelOrder(params);
                        }
                    }).start();

            }
        });

        return convertView;
    }


    /**
     * Blocks on the POST and on reading the body, so it must run on a background thread. It builds
     * one Message, fills it from whichever path completes, and sends it after the connection is
     * closed.
     */
    protected void cancelOrder(HashMap<String, String> params) {
        Message msg = new Message();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) HttpRequestUtil
                        .sendPostRequest("member/cancel_order", params, null);
                InputStream is = conn.getInputStream();
                String allresult = HttpRequestUtil.read2String(is);
                Log.i("allresult",allresult);
                JSONObject jsonObject = new JSONObject(allresult);
                // The body has already been read into a string, so disconnecting in finally loses
                // nothing.
                // A response without "code" or "message" throws JSONException, which falls into
                // the catch and produces what 3.
                if (jsonObject.getString("code").equals("200")) {
                    // Only a "code" string equal to "200" counts as success. Any other value is a
                    // rejection that carries the server's message.
                    msg.what = 4;
                } else {
                    msg.what = 2;
                    msg.obj = jsonObject.getString("message");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Network, I/O and parse failures all end up as what 3, carrying the exception
                // text.
                msg.what = 3;
                msg.obj = e.toString();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        // This is sent after finally, so the Handler gets exactly one message whether the request
        // succeeded, was rejected or threw.
        myHandler.sendMessage(msg);
    }

    private class ViewHolder{
        public TextView tv_phoneName,tv_giving,tv_phonePrice,tv_buyNum,tv_totalPrice,tv_shopName,tv_order_cancle;
        public ImageView iv_phoneImage;
        public Button bt_pay;
    }
}
