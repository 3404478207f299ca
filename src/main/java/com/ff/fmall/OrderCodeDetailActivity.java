/*
 * Shows one order's name, color and order code from intent extras, and draws a 500-pixel QR code
 * for it. The code joins uid, token and order_sn with commas, so uid "7", token "t" and order "A1"
 * encode "7,t,A1".
 */
package com.ff.fmall;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mylib.qrcode.EncodingHandler;
import com.example.mylib.utils.SharedPreferencesUtil;
import com.google.zxing.WriterException;

/**
 * 订单二维码页面
 */
public class OrderCodeDetailActivity extends BaseActivity {
    TextView tv_orderCode;
    TextView tv_orderName;
    TextView tv_color;
    ImageView iv_code;
    Context context;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.scan_order_code);
        setTitle("订单码");

    }

    @Override
    protected void findViewById() {
        context=this;
        iv_code = (ImageView) findViewById(R.id.iv_code);
        tv_orderName = (TextView) findViewById(R.id.tv_orderName);
        tv_orderName.setText(getIntent().getStringExtra("goods_name"));
        tv_color = (TextView) findViewById(R.id.tv_color);
        tv_color.setText("颜色:"+ getIntent().getStringExtra("color"));
        tv_orderCode = (TextView) findViewById(R.id.tv_orderCode);
        tv_orderCode.setText("订单码:"+getIntent().getStringExtra("order_sn"));
        // Both the uid and the token fall back to "0" when absent from shared preferences.
        String uid = SharedPreferencesUtil.getData(context, "user_id", "0").toString();
        String token =SharedPreferencesUtil.getData(context, "token", "0").toString();
        String order_sn = getIntent().getStringExtra("order_sn");
        try {
            Bitmap qrCodeBitmap = EncodingHandler.createQRCode(uid+","+token+","+order_sn, 500);
            iv_code.setImageBitmap(qrCodeBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Nothing to load, because everything shown comes from the intent and shared preferences in
     * findViewById.
     */
    @Override
    protected void loadData() {

    }

}
