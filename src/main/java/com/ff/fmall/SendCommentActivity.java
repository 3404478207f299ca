/*
 * Lets the user rate a shop and write a comment, then posts both with the stored user id and token
 * and with the shop and order taken from the intent extras. A send tap with non-empty text starts
 * a worker thread that builds the parameters and calls post2Server. The JSON reply becomes one
 * Message to myHandler. The handler shows the server message or the exception text and closes the
 * screen only on code 200.
 */
package com.ff.fmall;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class SendCommentActivity extends Activity implements View.OnClickListener{
	ImageView btn_return;
	EditText tv_comment;
	RatingBar rb_shop;
	Button send;
	Context context;
	/**
	 * Holds whole stars from the rating bar and is 0 until the user changes it. The cast
	 * truncates, so 3.5 becomes 3.
	 */
	int rate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_comment);
		initView();
	}
	
	private void initView(){
		context = this;
		btn_return = (ImageView)findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);
		
		tv_comment = (EditText)findViewById(R.id.tv_comment);
		send = (Button)findViewById(R.id.send);
		send.setOnClickListener(this);
		
		rb_shop =(RatingBar)findViewById(R.id.rb_shop);
		rb_shop.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				rate = (int)rating;
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.send:
			// An empty comment does nothing and shows no message.
			if(!TextUtils.isEmpty(tv_comment.getText().toString())){
				new Thread(new Runnable() {
					public void run() {
						HashMap<String, String> params = new HashMap<String, String>();
						// "n" is the fallback passed for a missing stored value, so without a
						// saved login, uid and token are sent as "n".
						params.put("uid",
								SharedPreferencesUtil.getData(context, "user_id", "n")
										.toString());
						params.put("token",
								SharedPreferencesUtil.getData(context, "token", "n")
										.toString());
						params.put("shop_id", getIntent().getStringExtra("shop_id"));
						params.put("order_sn", getIntent().getStringExtra("order_sn"));
						// The text is read again on the worker thread when the request is built,
						// not at the moment of the tap.
						params.put("content", tv_comment.getText().toString());
						params.put("rank", String.valueOf(rate));
						
						post2Server(params);
					}
				}).start();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Bound to the main thread as a field initializer. what 1 is success and closes the activity.
	 * 2 is a server error and 3 an exception, and both leave the form open for another try.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToastUtils.show(context, msg.obj.toString());
				finish();
				break;
			case 2:
				ToastUtils.show(context, msg.obj.toString());
				break;
			case 3:
				ToastUtils.show(context, msg.obj.toString());
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on the worker thread. Every path ends in exactly one message to myHandler, and the
	 * connection is closed in finally if it was opened.
	 */
	protected void post2Server(HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest(
					"member/replycomment", params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.e("result", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			if (jsonObject.getString("code").equals("200")) {
				msg.obj = jsonObject.getString("message");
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
		myHandler.sendMessage(msg);
	}
	
}
