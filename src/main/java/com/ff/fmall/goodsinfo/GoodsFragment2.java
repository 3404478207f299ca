/*
 * Shows one product's details and lets the user favorite it or start an order. onCreateView starts
 * a background thread that runs get2Server, which parses the goods JSON into the goods map and
 * colorList and then posts a Message to myHandler. Every network method runs off the main thread
 * and reports back only through message codes 1 to 6, and myHandler is the one place that touches
 * views. When a login token is stored, a second thread asks whether the product is already a
 * favorite, and tapping the favorite label toggles it through post2Server. The quantity field and
 * the chosen color_id go to the order screen when one of three delivery panels is tapped; without
 * a token the user is sent to login instead.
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
import com.ff.fmall.OrderDetailActivity;
import com.ff.fmall.R;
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

public class GoodsFragment2 extends Fragment implements View.OnClickListener {

	/**
	 * Set in initView from getActivity and used for preferences, toasts and intents, including
	 * from the worker threads.
	 */
	Context context;
	/**
	 * Kept so ImagePagerAdapter can inflate gallery pages long after onCreateView returns.
	 */
	LayoutInflater minflater;

	HackyViewPager pager;
	PageIndicator mIndicator;
	DisplayImageOptions options;

	TextView tv_goodsname, tv_goodsbrief, tv_shopprice, tv_favorite,tv_service;
	EditText et_goodsCount;
	ImageView iv_add, iv_reduce;
	RelativeLayout rl_twohour, rl_fetch, rl_express;

	/**
	 * Holds imgUrl, goodsName, goodsBrief, shopPrice and gallery; get2Server writes it on a worker
	 * thread, and the handler reads it only after message 1 arrives.
	 */
	HashMap<String, String> goods;
	/**
	 * Null until get2Server succeeds; it is fully built before message 1 is sent, so the handler
	 * and the radio listener see the complete list.
	 */
	List<HashMap<String, String>> colorList;
	/**
	 * Stays empty until the radio group reports a checked button, and is sent as-is with any
	 * order.
	 */
	String color_id="";
	RadioGroup radioGroup;
	String url;

	/**
	 * Bound to the looper of the thread that constructs the fragment, so handleMessage runs there;
	 * worker threads never update views directly.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// The user may have left the page before the reply came back.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {

			// Data loaded: fills texts, builds one radio button per color, then checks favorite
			// state.
			case 1:
				showGallery();

				tv_goodsname.setText(goods.get("goodsName"));
				tv_goodsbrief.setText(goods.get("goodsBrief"));
				tv_shopprice.setText("惠购价:￥" + goods.get("shopPrice"));

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// One shared params object gives each color button a 100-pixel left gap.
				params.setMargins(100, 0, 0, 0);

				for (int i = 0; i < colorList.size(); i++) {
					RadioButton rButton = new RadioButton(getActivity());
					
					rButton.setText(colorList.get(i).get("color"));

					rButton.setBackgroundResource(R.drawable.selector_radio_goods_attri);
					rButton.setTextSize(12);
					
					ColorStateList csl = getResources().getColorStateList(R.color.goodsinfo_radiobtn);  
					rButton.setTextColor(csl); 
					rButton.setLayoutParams(params);
					
					// A transparent button drawable hides the radio circle, so only the background
					// selector shows which color is chosen.
					rButton.setButtonDrawable(android.R.color.transparent);
					rButton.setId(i);
					// Preselects the first color; if colorList is empty no button is added and
					// color_id stays empty.
					if(i==0){
						rButton.setChecked(true);
					}
					radioGroup.addView(rButton);
				}

				// "n" is the fallback when no token is stored, so any other value means the user
				// is logged in.
				if (!SharedPreferencesUtil.getData(context, "token", "n")
						.toString().equals("n")) {
					
					new Thread(new Runnable() {

						@Override
						public void run() {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("token",
									SharedPreferencesUtil.getData(context,
											"token", "n").toString());
							param.put("user_id",
									SharedPreferencesUtil.getData(context,
											"user_id", "n").toString());
							// The product id comes from the host activity's intent extras under
							// "goodId", the same key used by every request here.
							param.put("goods_id", getActivity().getIntent()
									.getExtras().getString("goodId"));
							getFavoriteState(param);
						}
					}).start();
				}
				

				break;
			// The server replied with a code other than 200; its message text is shown.
			case 2:
				ToastUtils.show(getActivity(), msg.obj.toString());
				Log.e("GoodsInfo", msg.obj.toString());
				break;
			// Any exception in a request, including a missing JSON key, lands here with the
			// exception text.
			case 3:
				ToastUtils.show(getActivity(), msg.obj.toString());
				Log.e("GoodsInfo", msg.obj.toString());
				break;
			// Favorite added: shows the server's message and switches the label to the filled
			// icon.
			case 4:
				ToastUtils.show(context, msg.obj.toString());
				Drawable drawable = getResources().getDrawable(
						R.drawable.ic_collect_ed);
				// setCompoundDrawables draws with the bounds already on the drawable, so without
				// setBounds the icon would have zero size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

				tv_favorite.setCompoundDrawables(null, drawable, null, null);

				break;
			// At load time the server said the product is already a favorite; only the icon
			// changes, with no toast.
			case 5:

				Drawable collectedDrawable = getResources().getDrawable(
						R.drawable.ic_collect_ed);
				collectedDrawable.setBounds(0, 0, collectedDrawable.getMinimumWidth(),
						collectedDrawable.getMinimumHeight());

				tv_favorite.setCompoundDrawables(null, collectedDrawable, null, null);

				break;
			// post2Server got code 201, which this screen treats as the favorite being removed.
			case 6:
				Drawable uncollectedDrawable = getResources().getDrawable(
						R.drawable.ic_collect);
				uncollectedDrawable.setBounds(0, 0, uncollectedDrawable.getMinimumWidth(),
						uncollectedDrawable.getMinimumHeight());

				tv_favorite.setCompoundDrawables(null, uncollectedDrawable, null, null);
				
				ToastUtils.show(context, "已取消收藏");
				
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Views are looked up in initView before the fetch thread starts, so they exist when message 1
	 * arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_goods, null);
		minflater = inflater;
		initView(view);

		new Thread(new Runnable() {

			@Override
			public void run() {
				
				get2Server();
			}
		}).start();
		
		return view;
	}

	/**
	 * Wires click listeners, the color listener and image options; makes no network call.
	 */
	private void initView(View view) {
		context = getActivity();
		goods = new HashMap<String, String>();
		
		iv_add = (ImageView) view.findViewById(R.id.iv_add);
		iv_add.setOnClickListener(this);

		iv_reduce = (ImageView) view.findViewById(R.id.iv_reduce);
		iv_reduce.setOnClickListener(this);

		tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
		tv_shopprice = (TextView) view.findViewById(R.id.tv_shopprice);

		tv_goodsbrief = (TextView) view.findViewById(R.id.tv_goodsbrief);

		et_goodsCount = (EditText) view.findViewById(R.id.et_goodsCount);

		rl_twohour = (RelativeLayout) view.findViewById(R.id.rl_twohour);
		rl_twohour.setOnClickListener(this);
		rl_fetch = (RelativeLayout) view.findViewById(R.id.rl_fetch);
		rl_fetch.setOnClickListener(this);
		rl_express = (RelativeLayout) view.findViewById(R.id.rl_express);
		rl_express.setOnClickListener(this);

		tv_service = (TextView) view.findViewById(R.id.tv_service);
		tv_service.setOnClickListener(this);
		tv_favorite = (TextView) view.findViewById(R.id.tv_favorite);
		tv_favorite.setOnClickListener(this);
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_color);
		
		// Radio button ids are the indices into colorList
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// checkedId is the button's index, so this works only for buttons built from the
				// current colorList in message 1.
				color_id = colorList.get(checkedId).get("goods_attr_id");
				
			}
		});
		// Empty or failed image URLs fall back to the launcher icon; loaded images are cached on
		// disc and fade in over 300 ms.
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
	 * Runs on a worker thread: GETs the product by goodId and sends exactly one message, 1, 2 or
	 * 3, after the connection is closed.
	 */
	protected void get2Server() {

		HashMap<String, String> params = new HashMap<String, String>();

		Message msg = new Message();

		HttpURLConnection conn = null;
		try {

			conn = (HttpURLConnection) HttpRequestUtil
					.sendGetRequest("goods/show/goods_id/"
							+ getActivity().getIntent().getExtras()
									.getString("goodId"), params, null);

			InputStream is = conn.getInputStream();

			String allresult = HttpRequestUtil.read2String(is);
			Log.i("allresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);

			// The code field is compared as a string, so a numeric 200 in the JSON still matches
			// through getString.
			if (jsonObject.getString("code").equals("200")) {

				String result = jsonObject.getString("goods");

				JSONObject resultjsonObject = new JSONObject(result);

				goods.put("imgUrl", resultjsonObject.getString("original_img"));
				goods.put("goodsName", resultjsonObject.getString("goods_name"));
				goods.put("goodsBrief",
						resultjsonObject.getString("goods_brief"));
				goods.put("shopPrice", resultjsonObject.getString("shop_price"));
				// colors is read as a string and parsed again as a JSON array of objects with
				// color and goods_attr_id.
				JSONArray array = new JSONArray(
						resultjsonObject.getString("colors"));
				
				Log.i("colors", resultjsonObject.getString("colors"));
				colorList = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < array.length(); i++) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("color", array.getJSONObject(i).getString("color"));
					item.put("goods_attr_id",
							array.getJSONObject(i).getString("goods_attr_id"));
					colorList.add(item);
				}

				// gallery is one comma-separated string of image URLs, split later by showGallery
				// and passed whole to the image viewer.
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
	 * Splitting "a.jpg,b.jpg" on commas gives two pages; the indicator is attached only after the
	 * adapter is set, so it knows the page count.
	 */
	private void showGallery() {
		
		pager.setAdapter(new ImagePagerAdapter(goods.get("gallery").split(","),
				getActivity()));
		
		
		mIndicator.setViewPager(pager);
	}

	/**
	 * One Intent is created per click and filled by whichever branch runs.
	 */
	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_reduce:
			// An empty or non-number count counts as 1, the least it can be.
			if (!et_goodsCount.getText().toString().matches("[0-9]{1,9}")) {
				et_goodsCount.setText("1");
			}
			// The nine-digit limit in the check above keeps Integer.valueOf within int range,
			// since 999999999 is below 2147483647.
			int rCount = Integer
					.valueOf(et_goodsCount.getText().toString());
			// Reducing stops at 1: "3" becomes "2", while "1" stays "1".
			if (rCount > 1) {
				et_goodsCount.setText(String.valueOf((rCount - 1)));
			}
			break;
		case R.id.iv_add:
			if (!et_goodsCount.getText().toString().matches("[0-9]{1,9}")) {
				et_goodsCount.setText("1");
			}
			int aCount = Integer
					.valueOf(et_goodsCount.getText().toString());
			// From 999999999 this gives 1000000000, which fits an int; on the next click the ten
			// digits fail the check and the field resets to "1".
			aCount++;
			et_goodsCount.setText(String.valueOf(aCount));
			break;
		// The server toggles the favorite; post2Server's reply decides whether message 4 or 6
		// updates the icon.
		case R.id.tv_favorite:

			if (!SharedPreferencesUtil.getData(context, "token", "n")
					.toString().equals("n")) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("token",
								SharedPreferencesUtil.getData(context,
										"token", "n").toString());
						param.put("user_id",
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
		// The three delivery panels build the same order intent and differ only in the fixed
		// shipping_id they pass.
		case R.id.rl_twohour:
			if (!SharedPreferencesUtil.getData(context, "token", "n")
					.toString().equals("n")) {

				intent.setClass(getActivity(), OrderDetailActivity.class);
				intent.putExtra("goods_id", getActivity().getIntent()
						.getExtras().getString("goodId"));
				// user_id here is read from the host intent's extras, not from preferences as in
				// the favorite requests.
				intent.putExtra("user_id", getActivity().getIntent()
						.getExtras().getString("user_id"));
				// The count is passed as whatever text the field holds at the moment of the tap.
				intent.putExtra("count", et_goodsCount.getText().toString());
				intent.putExtra("shipping_id", "8");
				intent.putExtra("color_id", color_id);
				startActivity(intent);
			} else {
				ToastUtils.show(context, "请先登录");
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
			}

			break;
		// Same order intent as the panel above, with shipping_id "3".
		case R.id.rl_fetch:
			if (!SharedPreferencesUtil.getData(context, "token", "n")
					.toString().equals("n")) {
				intent.setClass(getActivity(), OrderDetailActivity.class);
				intent.putExtra("goods_id", getActivity().getIntent()
						.getExtras().getString("goodId"));
				intent.putExtra("user_id", getActivity().getIntent()
						.getExtras().getString("user_id"));
				intent.putExtra("count", et_goodsCount.getText().toString());
				intent.putExtra("shipping_id", "3");
				intent.putExtra("color_id", color_id);
				startActivity(intent);
			} else {
				ToastUtils.show(context, "请先登录");
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
			}

			break;
		// Same order intent again, with shipping_id "5".
		case R.id.rl_express:
			if (!SharedPreferencesUtil.getData(context, "token", "n")
					.toString().equals("n")) {

				intent.setClass(getActivity(), OrderDetailActivity.class);
				intent.putExtra("goods_id", getActivity().getIntent()
						.getExtras().getString("goodId"));
				intent.putExtra("user_id", getActivity().getIntent()
						.getExtras().getString("user_id"));
				intent.putExtra("count", et_goodsCount.getText().toString());
				intent.putExtra("shipping_id", "5");
				intent.putExtra("color_id", color_id);
				startActivity(intent);
			} else {
				ToastUtils.show(context, "请先登录");
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Runs on a worker thread: POSTs to goods/favorite, where code 200 sends message 4 with the
	 * server text, 201 sends 6, and any other code sends 2.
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

			}else if(jsonObject.getString("code").equals("201")){
				msg.what = 6;
			}	
			else {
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
	 * Runs on a worker thread: POSTs to goods/fav; only code 200 sets message 5, while other codes
	 * leave what at 0, which the handler's default case ignores, so the icon keeps its layout
	 * default.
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

	/**
	 * Makes one zoomable page per gallery URL, using the fragment's inflater, options and goods
	 * map.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private Context mContext;

		ImagePagerAdapter(String[] images, Context context) {
			this.images = images;
			this.mContext = context;
		}

		/**
		 * The object returned by instantiateItem is the page view itself, so it can be removed
		 * directly.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			// Inflated with attachToRoot false because the page is added to the pager by hand
			// below.
			View imageLayout = minflater.inflate(
					R.layout.item_goodsinfo_gallery, view, false);

			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);

			// A tap opens the full-screen viewer with the whole gallery string and the tapped
			// index as a string, for example "2" for the third image.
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

			// The spinner shows while the image loads and hides on both failure and success.
			ImageLoader.getInstance().displayImage(images[position], imageView,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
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

		/**
		 * Matches because instantiateItem uses the page view as its key object.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null means the pager keeps no adapter state across restores.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}
