/*
 * Shows one product's detail page. When the view is created, a background thread fetches the
 * product by the intent extra "goodId" and parses its fields and colour options into the shared
 * fields goods, colorList and goods_thumb. The result reaches myHandler as a message code, and the
 * handler fills the views, builds the image pager and one radio button per colour. If a stored
 * token exists, the handler then starts a second request for the favourite state. Count buttons
 * change the quantity, the favourite button posts a toggle, and the three delivery rows open an
 * order screen once the price label has been filled by message 1.
 */
package com.ff.fmall.goodsinfo;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.OrderDetailActivity2;
import com.ff.fmall.R;
import com.ff.fmall.SelectShopActivity;
import com.ff.fmall.other.ImgScanActivity;
import com.ff.fmall.regist.LoginActivity;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.HackyViewPager;
import com.viewpagerindicator.PageIndicator;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GoodsFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set in initView from getActivity(); used for preferences, toasts and intents, including from
	 * the worker threads.
	 */
	Context context;
	/**
	 * Kept so ImagePagerAdapter can inflate gallery pages long after onCreateView has returned.
	 */
	LayoutInflater minflater;
	DisplayImageOptions options;
	HackyViewPager pager;
	PageIndicator mIndicator;
	/**
	 * Written on the worker thread in get2Server under the keys imgUrl, goodsName, goodsBrief,
	 * shopPrice and gallery, and read on the handler's thread only after message 1 arrives.
	 */
	HashMap<String, String> goods;
	/**
	 * Empty until the radio group's listener records a checked colour; sent as the "color_id"
	 * extra by every delivery row.
	 */
	String color_id = "";
	/**
	 * Null until a colour is checked; sent as the "color" extra.
	 */
	private String goods_color;
	TextView tv_goodsname, tv_shopprice, tv_goodsbrief, tv_service,
			tv_favorite;
	ImageView iv_add, iv_reduce;
	EditText et_goodsCount;
	RelativeLayout rl_twohour, rl_fetch, rl_express;
	RadioGroup radioGroup;
	/**
	 * Filled by get2Server, read by the handler and the check listener. Entry i belongs to the
	 * radio button whose id is i, which is how a checked id maps back to a colour.
	 */
	List<HashMap<String, String>> colorList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so it is returned as the fragment's root view rather than
		// being attached here.
		View view = inflater.inflate(R.layout.fragment_goods, null);
		minflater = inflater;
		initView(view);
		// The request runs off the main thread, and its outcome comes back only through myHandler,
		// which does every view update.
		new Thread(new Runnable() {
			public void run() {
				get2Server();
			}
		}).start();
		return view;
	};

	private void initView(View view) {
		context = getActivity();
		goods = new HashMap<String, String>();
		// 增加按钮
		iv_add = (ImageView) view.findViewById(R.id.iv_add);
		iv_add.setOnClickListener(this);
		// 减少按钮
		iv_reduce = (ImageView) view.findViewById(R.id.iv_reduce);
		iv_reduce.setOnClickListener(this);

		tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
		tv_shopprice = (TextView) view.findViewById(R.id.tv_shopprice);
		tv_goodsbrief = (TextView) view.findViewById(R.id.tv_goodsbrief);
		et_goodsCount = (EditText) view.findViewById(R.id.et_goodsCount);
		// 两小时送货
		rl_twohour = (RelativeLayout) view.findViewById(R.id.rl_twohour);
		rl_twohour.setOnClickListener(this);
		// 香城自提
		rl_fetch = (RelativeLayout) view.findViewById(R.id.rl_fetch);
		rl_fetch.setOnClickListener(this);
		// 全国快递
		rl_express = (RelativeLayout) view.findViewById(R.id.rl_express);
		rl_express.setOnClickListener(this);
		// 客服
		tv_service = (TextView) view.findViewById(R.id.tv_service);
		tv_service.setOnClickListener(this);
		// 收藏
		tv_favorite = (TextView) view.findViewById(R.id.tv_favorite);
		tv_favorite.setOnClickListener(this);

		// 颜色
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_color);
		// checkedId is used directly as an index into colorList; this works because the handler
		// gives the buttons ids 0 to n-1 in list order.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				color_id = colorList.get(checkedId).get("goods_attr_id");
				goods_color = colorList.get(checkedId).get("color");
			}
		});

		// One set of options is shared by every gallery page. Empty or failed URIs show the
		// launcher icon, images are cached on disc, and each image fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		pager = (HackyViewPager) view.findViewById(R.id.pager);
		pager.setCurrentItem(0);

		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

	}

	/**
	 * Sends exactly one message. Code 1 means goods and colorList are filled, code 2 carries the
	 * server's message for any code other than "200", and code 3 carries the text of any
	 * exception, including network, missing-key and JSON errors.
	 */
	protected void get2Server() {
		HashMap<String, String> params = new HashMap<String, String>();
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil
					.sendGetRequest(
							"goods/show/goods_id/"
									+ getActivity().getIntent().getExtras()
											.getString("goodId"), params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.i("allresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			// The body is already read into allresult; the connection is closed in finally below,
			// also when the JSON is not what is expected.
			if (jsonObject.getString("code").equals("200")) {
				// getString also returns a nested object as text, so re-parsing works whether
				// "goods" is an object or a JSON string.
				String result = jsonObject.getString("goods");
				JSONObject resultjsonObject = new JSONObject(result);
				goods.put("imgUrl",
						resultjsonObject.getString("original_img"));
				goods.put("goodsName",
						resultjsonObject.getString("goods_name"));
				goods.put("goodsBrief",
						resultjsonObject.getString("goods_brief"));
				goods.put("shopPrice",
						resultjsonObject.getString("shop_price"));
				// Stored in a field because onClick passes it to the order screens.
				goods_thumb = resultjsonObject.getString("goods_thumb");
				// "colors" must be an array whose items each have "color" and "goods_attr_id"; a
				// missing key throws and turns the whole load into message 3.
				JSONArray array = new JSONArray(
						resultjsonObject.getString("colors"));
				Log.i("colors", resultjsonObject.getString("colors"));
				colorList = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < array.length(); i++) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("color", array.getJSONObject(i).getString("color"));
					item.put("goods_attr_id", array.getJSONObject(i)
							.getString("goods_attr_id"));
					colorList.add(item);
				}
				// A comma-separated list of image URLs, split in showGallery and passed whole to
				// the image viewer.
				goods.put("gallery", resultjsonObject.getString("gallery"));
				msg.what = 1;
			} else {
				msg.what = 2;
				msg.obj = jsonObject.getString("message");
			}
		} catch (Exception e) {
			msg.what = 3;
			msg.obj = e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		myHandler.sendMessage(msg);
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; every worker method reports
	 * here. Codes: 1 goods loaded, 2 server error, 3 exception, 4 favourite added, 5 already a
	 * favourite, 6 favourite removed.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The user may have left the page before the reply came back.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Views are filled only now, because goods and colorList are written on the worker
			// thread.
			case 1:
				showGallery();
				tv_goodsname.setText(goods.get("goodsName"));
				tv_goodsbrief.setText(goods.get("goodsBrief"));
				// The price label format matters: the delivery rows read the price back by
				// splitting this text on the space.
				tv_shopprice.setText("峰峰价:￥ " + goods.get("shopPrice"));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are in pixels, and this one params object is shared by every colour
				// button.
				params.setMargins(100, 0, 0, 0);
				for (int i = 0; i < colorList.size(); i++) {
					RadioButton rButton = new RadioButton(getActivity());
					rButton.setText(colorList.get(i).get("color"));
					rButton.setBackgroundResource(R.drawable.selector_radio_goods_attri);
					ColorStateList csl = getResources().getColorStateList(
							R.color.goodsinfo_radiobtn);
					rButton.setTextColor(csl);
					rButton.setTextSize(12);
					rButton.setLayoutParams(params);
					rButton.setButtonDrawable(android.R.color.transparent);
					// The id is the list index the check listener relies on.
					rButton.setId(i);
					// The first colour is preselected so an order carries a colour without the
					// user choosing one.
					if (i == 0) {
						rButton.setChecked(true);
					}
					radioGroup.addView(rButton);
				}
				// The default "n" stands for no stored token, meaning the user is not logged in;
				// the favourite state is only fetched for logged-in users, and only after the
				// goods have loaded.
				if (!SharedPreferencesUtil
						.getData(context, "token", "n").toString()
						.equals("n")) {
					new Thread(new Runnable() {
						public void run() {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put(
									"token",
									SharedPreferencesUtil
											.getData(context,
													"token", "n")
											.toString());
							param.put(
									"user_id",
									SharedPreferencesUtil
											.getData(context, "user_id", "n")
											.toString());
							param.put("goods_id", getActivity().getIntent()
									.getExtras().getString("goodId"));
							getFavoriteState(param);
						}
					}).start();
				}
				break;
			case 2:
				ToastUtils.show(getActivity(), msg.obj.toString());
				Log.e("GoodsInfo", msg.obj.toString());
				break;
			// Exceptions are shown the same way as server errors, with the exception text as the
			// toast.
			case 3:
				ToastUtils.show(getActivity(), msg.obj.toString());
				Log.e("GoodsInfo", msg.obj.toString());
				break;
			// Sent by post2Server on code "200"; obj holds the server's message, which is shown
			// before the icon switches to the filled one.
			case 4:
				ToastUtils.show(context, msg.obj.toString());
				Drawable drawable = getResources().getDrawable(
						R.drawable.ic_collect_ed);
				// / 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv_favorite.setCompoundDrawables(null, drawable, null, null);
				break;
			case 5:
				// drawable was declared in case 4; all cases of a switch share one scope, so here
				// it is only assigned.
				drawable = getResources().getDrawable(R.drawable.ic_collect_ed);
				// / 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv_favorite.setCompoundDrawables(null, drawable, null, null);
				break;
			case 6:
				// Sent by post2Server on code "201"; the icon goes back to the outline version.
				drawable = getResources().getDrawable(R.drawable.ic_collect);
				// / 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv_favorite.setCompoundDrawables(null, drawable, null, null);
				ToastUtils.show(context, "已取消收藏");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Null until get2Server parses the goods; read only by the delivery rows, which wait for the
	 * price label.
	 */
	private String goods_thumb;

	/**
	 * Splitting the gallery string gives one page per URL, so "u1,u2,u3" yields three pages. The
	 * indicator is attached after the adapter is set so it sees the page count.
	 */
	private void showGallery() {
		pager.setAdapter(new ImagePagerAdapter(goods.get("gallery")
				.split(","), getActivity()));
		mIndicator.setViewPager(pager);
	}

	/**
	 * Holds the split URL array; each page is a zoomable PhotoView with a loading spinner.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private String[] images;
		private Context mContext;

		ImagePagerAdapter(String[] images, Context context) {
			this.images = images;
			mContext = context;
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = minflater.inflate(
					R.layout.item_goodsinfo_gallery, view, false);
			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					Intent intent = new Intent(getActivity(),
							ImgScanActivity.class);
					intent.putExtra("flag", "g");
					intent.putExtra("logo", goods.get("gallery"));
					intent.putExtra("position", String.valueOf(position));
					startActivity(intent);
				}
			});
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			// The spinner is shown when loading starts and hidden on both success and failure, so
			// it never stays up after a result.
			ImageLoader.getInstance().displayImage(images[position], imageView,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * The update and state hooks do nothing, and saveState returns null, so no pager state is
		 * kept across recreation.
		 */
		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_reduce:
			// An empty or non-number count counts as 1, the least it can be.
			if (!et_goodsCount.getText().toString().matches("[0-9]{1,9}")) {
				et_goodsCount.setText("1");
			}
			// The 1-9 digit pattern keeps the value within int range, so valueOf cannot overflow.
			// For example, "3" becomes "2", while "1" stays "1".
			int rCount = Integer.valueOf(et_goodsCount.getText().toString());
			if (rCount > 1) {
				et_goodsCount.setText(String.valueOf(rCount - 1));
			}
			break;
		case R.id.iv_add:
			if (!et_goodsCount.getText().toString().matches("[0-9]{1,9}")) {
				et_goodsCount.setText("1");
			}
			// Same reset as above, so "abc" becomes "1" and then "2".
			int aCount = Integer.valueOf(et_goodsCount.getText().toString()) + 1;
			et_goodsCount.setText(String.valueOf(aCount));
			break;
		// The result of the toggle arrives as message 4 (added), 6 (removed), 2 or 3.
		case R.id.tv_favorite:
			if (!SharedPreferencesUtil.getData(context, "token",
					"n").toString().equals("n")) {
				new Thread(new Runnable() {
					public void run() {
						HashMap<String, String> param = new HashMap<String, String>();
						param.put(
								"token",
								SharedPreferencesUtil
										.getData(context, "token",
												"n").toString());
						param.put(
								"user_id",
								SharedPreferencesUtil.getData(context,
										"user_id", "n").toString());
						param.put("goods_id", getActivity().getIntent()
								.getExtras().getString("goodId"));
						post2Server(param);
					}
				}).start();
			} else {
				ToastUtils.show(context, "请先登录");
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		// This row and the pickup row open shop selection, while express opens the order screen
		// directly; each row sends its own shipping_id.
		case R.id.rl_twohour:
			if (!SharedPreferencesUtil.getData(context, "token",
					"n").toString().equals("n")) {
				// The price label stays empty until the goods have loaded, and there is nothing to
				// order before that.
				if (tv_shopprice.getText().length() == 0) {
					break;
				}
				intent.setClass(getActivity(), SelectShopActivity.class);
				intent.putExtra("goods_id", getActivity().getIntent()
						.getExtras().getString("goodId"));
				intent.putExtra("goods_name", tv_goodsname.getText().toString());
				intent.putExtra("count", et_goodsCount.getText().toString());
				intent.putExtra("shipping_id", "8");
				intent.putExtra("color_id", color_id);
				intent.putExtra("goods_thumb", goods_thumb);
				intent.putExtra("color", goods_color);
				// The label reads "峰峰价:￥ " followed by the price, so index 1 after the split is
				// the price. For example, "峰峰价:￥ 59.00" yields "59.00". The empty-label check
				// above keeps this split from running before message 1.
				intent.putExtra("price", tv_shopprice.getText().toString()
						.split(" ")[1]);
				startActivity(intent);
			} else {
				ToastUtils.show(context, "请先登录");
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_fetch:
			if (!SharedPreferencesUtil.getData(context, "token",
					"n").toString().equals("n")) {
				if (tv_shopprice.getText().length() == 0) {
					break;
				}
				intent.setClass(getActivity(), SelectShopActivity.class);
				intent.putExtra("goods_id", getActivity().getIntent()
						.getExtras().getString("goodId"));
				intent.putExtra("goods_name", tv_goodsname.getText().toString());
				intent.putExtra("count", et_goodsCount.getText().toString());
				intent.putExtra("shipping_id", "3");
				intent.putExtra("color_id", color_id);
				intent.putExtra("color", goods_color);
				intent.putExtra("goods_thumb", goods_thumb);
				intent.putExtra("price", tv_shopprice.getText().toString()
						.split(" ")[1]);
				startActivity(intent);
			} else {
				ToastUtils.show(context, "请先登录");
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_express:
			if (!SharedPreferencesUtil.getData(context, "token",
					"n").toString().equals("n")) {
				if (tv_shopprice.getText().length() == 0) {
					break;
				}
				// Express skips shop selection and goes straight to the order detail screen with
				// the same extras.
				intent.setClass(getActivity(), OrderDetailActivity2.class);
				intent.putExtra("goods_id", getActivity().getIntent()
						.getExtras().getString("goodId"));
				intent.putExtra("goods_name", tv_goodsname.getText().toString());
				intent.putExtra("color", goods_color);
				intent.putExtra("count", et_goodsCount.getText().toString());
				intent.putExtra("price", tv_shopprice.getText().toString()
						.split(" ")[1]);
				intent.putExtra("goods_thumb", goods_thumb);
				intent.putExtra("shipping_id", "5");
				intent.putExtra("color_id", color_id);
				startActivity(intent);
			} else {
				ToastUtils.show(context, "请先登录");
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Runs on a worker thread and posts one message: 4 with the server message on "200", 6 on
	 * "201", and 2 with the message otherwise.
	 */
	private void post2Server(HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("goods/favorite", params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.i("allresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			if (jsonObject.getString("code").equals("200")) {
				msg.obj = jsonObject.getString("message");
				msg.what = 4;
			} else if (jsonObject.getString("code").equals("201")) {
				msg.what = 6;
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

	/**
	 * Only code "200" sets message 5. Any other code leaves what at 0, which the handler ignores,
	 * so the icon keeps the one set in the layout.
	 */
	private void getFavoriteState(HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("goods/fav", params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.i("allresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			if (jsonObject.getString("code").equals("200")) {
				msg.what = 5;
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
