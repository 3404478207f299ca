/*
 * Shows the logged-in user's personal-center screen and keeps three order-count badges (awaiting
 * payment, receipt and review) up to date. Login state is the preference "token", where the
 * fallback "n" means logged out. That state decides whether the name and avatar or the login
 * prompt are shown, and whether most entries open their screens or only show a toast. getNum
 * starts a worker thread that runs post2Server against "member/waitnumber". post2Server hands
 * exactly one Message to myHandler, which shows or hides the badges on the thread that owns it.
 * initView must run first, since it fills context, every view field and the three badges that
 * later calls use.
 */
package com.ff.fmall;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mylib.utils.NetUtils;
import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.other.HistoryActivity;
import com.ff.fmall.other.SettingActivity;
import com.ff.fmall.other.VipAccountActivity;
import com.ff.fmall.regist.LoginActivity;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的模块
 *
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class UserFragment extends Fragment implements View.OnClickListener {
	// 个人中心设置标记位
	private static final int USERCENTER = 1;
	// 登录的标记位
	private static final int LOGIN = 2;
	private View view;
	// 设置按钮
	private ImageView set;
	// 用户头像
	private ImageView userImage;
	// 用户名称
	private TextView tv_userName;
	// 我的订单跳转按钮
	private RelativeLayout layout_my_Order;
	private RelativeLayout layout_balance, layout_code, layout_collection,
			layout_opinion, layout_history, layout_comment;
	private LinearLayout layout_wait_pay, layout_wait_receive,
			layout_wait_comment, layout_repair;
	TextView tv_address, tv_clicklogin;
	BadgeView badge1, badge2, badge3;
	ImageView iv_wait_pay, iv_wait_receive, iv_wait_comment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated without a parent, so nothing is attached here; the fragment
		// framework attaches the view this method returns.
		view = inflater.inflate(R.layout.fragment_user, null);
		setTranslucentStatus();
		// 实例化布局组件
		initView();
		// A missing token opens the login screen with plain startActivity, so that return never
		// reaches onActivityResult as a LOGIN result.
		if (SharedPreferencesUtil.getData(context, "token", "n").toString()
				.equals("n")) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			// Offline, no request is started and a toast explains why.
			if (NetUtils.isConnected(context)) {
				getNum();// 获取待付款，待收货，待评价数量
			} else {
				ToastUtils.show(context, "当前未联网,请确保网络连接");
			}
		}
		return view;
	}

	// Set in initView and read by every preference lookup and toast, including those in myHandler
	// and on the worker thread.
	Context context;

	// 实例化布局组件的方法
	private void initView() {
		context = getActivity();
		set = (ImageView) view.findViewById(R.id.iv_set);
		set.setOnClickListener(this);
		userImage = (ImageView) view.findViewById(R.id.iv_userImage);
		userImage.setOnClickListener(this);
		tv_userName = (TextView) view.findViewById(R.id.tv_username);
		tv_clicklogin = (TextView) view.findViewById(R.id.tv_clicklogin);
		tv_clicklogin.setOnClickListener(this);
		// This only makes one side visible; onResume later sets both sides explicitly on every
		// resume.
		if (SharedPreferencesUtil.getData(context, "token", "n").toString()
				.equals("n")) {
			tv_clicklogin.setVisibility(View.VISIBLE);
		} else {
			tv_userName.setVisibility(View.VISIBLE);
			tv_userName.setText(SharedPreferencesUtil.getData(context,
					"username", "null").toString());
			userImage.setVisibility(View.VISIBLE);
		}
		layout_my_Order = (RelativeLayout) (view
				.findViewById(R.id.layout_myOrder));
		layout_my_Order.setOnClickListener(this);
		layout_balance = (RelativeLayout) (view
				.findViewById(R.id.layout_balance));
		layout_balance.setOnClickListener(this);
		layout_code = (RelativeLayout) (view.findViewById(R.id.layout_code));
		layout_code.setOnClickListener(this);
		layout_collection = (RelativeLayout) (view
				.findViewById(R.id.layout_collection));
		layout_collection.setOnClickListener(this);
		layout_opinion = (RelativeLayout) (view
				.findViewById(R.id.layout_opinion));
		layout_opinion.setOnClickListener(this);
		layout_history = (RelativeLayout) (view
				.findViewById(R.id.layout_history));
		layout_history.setOnClickListener(this);
		layout_comment = (RelativeLayout) (view
				.findViewById(R.id.layout_comment));
		layout_comment.setOnClickListener(this);
		layout_wait_pay = (LinearLayout) (view.findViewById(R.id.rl_wait_pay));
		layout_wait_pay.setOnClickListener(this);
		layout_wait_receive = (LinearLayout) (view
				.findViewById(R.id.rl_wait_receive));
		layout_wait_receive.setOnClickListener(this);
		layout_wait_comment = (LinearLayout) (view
				.findViewById(R.id.rl_wait_comment));
		layout_wait_comment.setOnClickListener(this);
		layout_repair = (LinearLayout) (view.findViewById(R.id.rl_repair));
		layout_repair.setOnClickListener(this);
		tv_address = (TextView) (view.findViewById(R.id.tv_address));
		tv_address.setOnClickListener(this);
		iv_wait_pay = (ImageView) (view.findViewById(R.id.iv_wait_pay));
		iv_wait_receive = (ImageView) (view.findViewById(R.id.iv_wait_receive));
		iv_wait_comment = (ImageView) (view.findViewById(R.id.iv_wait_comment));
		// One badge per status icon, built once per view and reused by myHandler and
		// onActivityResult to show or hide counts.
		badge1 = new BadgeView(context, iv_wait_pay);
		badge2 = new BadgeView(context, iv_wait_receive);
		badge3 = new BadgeView(context, iv_wait_comment);

	}

	// 实现控件的点击事件
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Settings, avatar, login and history open without a
		// login check. Every other handled id first checks the token and shows "请先登录账户" instead of
		// navigating when it is "n". Ids with no case reach default and are ignored.
		switch (v.getId()) {
		case R.id.iv_set:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.iv_userImage:
			// Requesting with USERCENTER lets a result of 10 from the account screen hide the
			// badges.
			startActivityForResult(new Intent(getActivity(),
					VipAccountActivity.class), USERCENTER);
			break;
		case R.id.tv_clicklogin:
			// 跳转到登陆页面
			startActivityForResult(
					new Intent(getActivity(), LoginActivity.class), LOGIN);
			break;
		case R.id.layout_myOrder:
			if (SharedPreferencesUtil.getData(context, "token", "n").toString()
					.equals("n")) {
				ToastUtils.show(context, "请先登录账户");
			} else {
				Intent intentAll = new Intent(getActivity(),
						AllOrderActivity.class);
				startActivity(intentAll);
			}
			break;
		case R.id.layout_code:
			if (SharedPreferencesUtil.getData(context, "token", "n").toString()
					.equals("n")) {
				ToastUtils.show(context, "请先登录账户");
			} else {
				startActivity(new Intent(getActivity(),
						OrderCodeActivity.class));
			}
			break;
		case R.id.rl_wait_pay:
			if (SharedPreferencesUtil.getData(context, "token", "n").toString()
					.equals("n")) {
				ToastUtils.show(context, "请先登录账户");
			} else {
				Intent intentPay = new Intent(getActivity(),
						WaitPayActivity.class);
				startActivity(intentPay);
			}
			break;
		case R.id.rl_wait_receive:
			if (SharedPreferencesUtil.getData(context, "token", "n").toString()
					.equals("n")) {
				ToastUtils.show(context, "请先登录账户");
			} else {
				Intent intentReceive = new Intent(getActivity(),
						WaitReceiveActivity.class);
				startActivity(intentReceive);
			}
			break;
		case R.id.rl_wait_comment:
			if (SharedPreferencesUtil.getData(context, "token", "n").toString()
					.equals("n")) {
				ToastUtils.show(context, "请先登录账户");
			} else {
				Intent intentComment = new Intent(getActivity(),
						WaitCommentActivity.class);
				startActivity(intentComment);
			}
			break;
		case R.id.layout_collection:
			if (SharedPreferencesUtil.getData(context, "token", "n").toString()
					.equals("n")) {
				ToastUtils.show(context, "请先登录账户");
			} else {
				startActivity(new Intent(getActivity(),
						MyCollectionActivity.class));
			}
			break;
		case R.id.layout_comment:
			if (SharedPreferencesUtil.getData(context, "token", "n").toString()
					.equals("n")) {
				ToastUtils.show(context, "请先登录账户");
			} else {
				startActivity(new Intent(getActivity(), MyCommentActivity.class));
			}
			break;
		case R.id.layout_history:
			startActivity(new Intent(getActivity(), HistoryActivity.class));
			break;
		case R.id.tv_address:
			if (SharedPreferencesUtil.getData(context, "token", "n").toString()
					.equals("n")) {
				ToastUtils.show(context, "请先登录账户");
			} else {
				startActivity(new Intent(getActivity(),
						ReceivingAddressActivity.class));
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from startActivityForResult calls made by this fragment come back here. Only the
		// pairs LOGIN/21 and USERCENTER/10 act; any other code or result is ignored.
		super.onActivityResult(requestCode, resultCode, data);
		// 登录成功(21)后获取数量，退出登录(10)后隐藏数量
		if (requestCode == LOGIN && resultCode == 21) {
			getNum();
		} else if (requestCode == USERCENTER && resultCode == 10) {
			badge1.hide();
			badge2.hide();
			badge3.hide();
		}
	}

	private void setTranslucentStatus() {
	}

	@Override
	public void onResume() {
		// Login and logout happen in other activities, so visibility is re-derived from the token
		// on every resume rather than trusted from initView. The name falls back to the string
		// "null" when "username" is absent.
		super.onResume();
		if (!SharedPreferencesUtil.getData(context, "token", "n").toString()
				.equals("n")) {
			tv_userName.setVisibility(View.VISIBLE);
			tv_userName.setText(SharedPreferencesUtil.getData(context,
					"username", "null").toString());
			userImage.setVisibility(View.VISIBLE);
			tv_clicklogin.setVisibility(View.GONE);
		} else {
			tv_clicklogin.setVisibility(View.VISIBLE);
			tv_userName.setVisibility(View.GONE);
			userImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Fires when the fragment is shown or hidden by a transaction, not on first creation.
		// Counts are refetched only on becoming visible while logged in. Offline, the request
		// fails and case 3 of myHandler shows the exception text.
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (!SharedPreferencesUtil.getData(context, "token", "n")
					.toString().equals("n")) {
				getNum();// 获取待付款，待收货，待评价数量
			}
		}
	}

	private void getNum() {

		// The request runs off the main thread because Android forbids network I/O there. Each
		// call starts its own thread, so overlapping calls each post a message and the last one
		// handled sets the badges.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				// "uid" and "token" both fall back to "n" when the preference is missing.
				params.put("uid", SharedPreferencesUtil
						.getData(context, "user_id", "n").toString());
				params.put("token", SharedPreferencesUtil
						.getData(context, "token", "n").toString());
				post2Server(params);
			}
		}).start();

	}

	// Runs on the worker thread and ends in exactly one sendMessage. The message's what is 1 with
	// a Bundle of three count strings, 2 with the server's "message", or 3 with the exception
	// text. A network error, a non-JSON body or a missing key all land in 3.
	protected void post2Server(HashMap<String, String> params) {
		Message msg = new Message();
		try {
			HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("member/waitnumber", params, null);

			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			JSONObject jsonObject = new JSONObject(allresult);
			conn.disconnect();
			// getString converts a numeric code to text, so a code of 200 sent as a number or as
			// "200" both match.
			if (jsonObject.getString("code").equals("200")) {
				Bundle bundle = new Bundle();
				bundle.putString("num1", jsonObject.getString("num")); // 待付款
				bundle.putString("num2", jsonObject.getString("waitreceive")); // 待收货
				bundle.putString("num3", jsonObject.getString("waitcomments")); // 待评价
				msg.obj = bundle;
				msg.what = 1;
			} else {
				msg.what = 2;
				msg.obj = jsonObject.getString("message");
			}

		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 3;
			msg.obj = e.toString();
		}
		myHandler.sendMessage(msg);
	}

	// A no-argument Handler binds to the looper of the thread that constructs the fragment,
	// normally the main thread, so handleMessage may touch views.
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 成功返回数据
				Bundle bundle = (Bundle) msg.obj;
				// Only the exact string "0" hides a badge; any other value is shown as it is. For
				// example, num1 "3" sets the first badge to "3" at text size 10 and position 2,
				// then shows it.
				if (!bundle.getString("num1").equals("0")) {
					badge1.setTextSize(10);
					badge1.setBadgePosition(2);
					badge1.setText(bundle.getString("num1"));
					badge1.show();
				} else {
					badge1.hide();
				}

				if (!bundle.getString("num2").equals("0")) {
					badge2.setTextSize(10);
					badge2.setBadgePosition(2);
					badge2.setText(bundle.getString("num2"));
					badge2.show();
				} else {
					badge2.hide();
				}

				if (!bundle.getString("num3").equals("0")) {
					badge3.setTextSize(10);
					badge3.setBadgePosition(2);
					badge3.setText(bundle.getString("num3"));
					badge3.show();
				} else {
					badge3.hide();
				}

				break;
			case 2: // 认为错误信息
				// Cases 2 and 3 are handled alike; only the source of the text differs.
				ToastUtils.show(context, msg.obj.toString());
				break;
			case 3: // 异常错误信息
				ToastUtils.show(context, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

}
