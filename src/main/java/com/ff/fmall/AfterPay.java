/*
 * Shows a confirmation screen after an order is submitted: it sets the page title and prints the
 * order amount taken from the "orderPrice" intent extra.
 */
package com.ff.fmall;

import android.view.View;
import android.widget.TextView;

public class AfterPay extends BaseActivity {
    TextView tv_order_price;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_afterpay);
        setTitle("订单提交成功");
    }

    @Override
    protected void findViewById() {
        this.tv_order_price = (TextView) findViewById(R.id.tv_order_price);
        // If the extra is missing, the string concatenation shows "null" after the label.
        this.tv_order_price.setText("订单金额:" + getIntent().getStringExtra("orderPrice"));
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
    }
}
