/*
 * Shows one shop's detail screen: a logo image pager, name, address, call button, a favourite
 * toggle and the shop's goods list with a category filter. loadData posts the shop id from the
 * launching intent to shop/detail, and on success fills shopList, phoneLists and cateList, then
 * calls showData to bind views and listeners and, for a logged-in user, ask whether the shop is a
 * favourite. loadData relies on initView having already set context and every view field, since
 * its callbacks use them. Choosing a category re-posts shop/detail with a cat_id, and selected()
 * swaps in the returned goods. The intent's "user_id" extra is the shop id, while the "user_id"
 * saved in SharedPreferencesUtil is the logged-in user.
 */
package com.ff.fmall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.adapter.ShopGoodsAdapter;
import com.ff.fmall.bean.PhoneList;
import com.ff.fmall.bean.ShopList;
import com.ff.fmall.bean.ShopSelectCate;
import com.ff.fmall.map.SimpleNaviRouteActivity;
import com.ff.fmall.other.ImgScanActivity;
import com.ff.fmall.util.Constant;
import com.ff.fmall.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.HackyViewPager;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/*
 * 店铺详细信息
 */
public class ShopInfo extends BaseActivity {
	/**
	 * Rows map by position into phoneLists, so the list and its adapter are always replaced
	 * together.
	 */
	ListView lv_goods;
	/**
	 * Filled by the first shop/detail response and read later by the address, call and logo-tap
	 * listeners, which are only attached after filling.
	 */
	ShopList shopList = new ShopList();
	/**
	 * Null until initView runs; every toast and the loading animation use it.
	 */
	Context context;
	ImageView iv_back, iv_shoplogo, iv_call;
	/**
	 * Rebuilt on each load; the goods item click reads from whichever list is current at tap time.
	 */
	ArrayList<PhoneList> phoneLists;
	TextView tv_address, tv_shopName;
	/**
	 * Stays null until the first successful detail response; once set, index 0 is the synthetic
	 * "全部" entry.
	 */
	List<ShopSelectCate> cateList;
	AlertDialog alertDialog;
	RelativeLayout ll_select_cate;
	/**
	 * Built in initView and used by ImagePagerAdapter for every logo page.
	 */
	DisplayImageOptions options;
	ImageView iv_shopinfo_collect;

	/**
	 * Set in initView; showGallery gives the pager its adapter and binds the indicator to it.
	 */
	HackyViewPager pager;
	PageIndicator mIndicator;
	/**
	 * Used by ImagePagerAdapter to inflate each page.
	 */
	LayoutInflater minflater;

	/*
	 * 初始化布局
	 */
	@Override
	protected void loadViewLayout() {
		// The layout must be set before initView looks up any view id.
		setContentView(R.layout.activity_shopinfo1);
		setTitleBarVisible(false);
	}

	/*
	 * 寻找布局的id
	 */
	@Override
	protected void findViewById() {
		// Also assigns context, which loadData needs for the loading animation.
		initView();
	}

	/*
	 * 初始化数据
	 */
	@Override
	protected void loadData() {
		// 显示等待动画
		showLoadingAnim(context);

		// 获取详情信息
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The launcher must pass the shop id as the "user_id" extra; without extras getExtras() is
		// null and this line throws.
		params.put("user_id", getIntent().getExtras().getString("user_id"));
		// The handler is created on the UI thread, so its callbacks run there and may update views
		// directly.
		client.post(Constant.IpAddress + "shop/detail", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							// 得到整个json对象
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							// Reset before the code check, so a non-200 reply leaves an empty list
							// that is never shown.
							phoneLists = new ArrayList<PhoneList>();
							// The code is compared as text. Any other value shows the server's
							// message and hides the animation without touching the views.
							if (jsonObject.getString("code").equals("200")) {
								/**
								 * 获得店铺信息
								 */
								String result = jsonObject.getString("shop");
								// getString on a nested object returns its JSON text, so "shop"
								// parses here whether it is sent as an object or as a string.
								JSONObject shopObject = new JSONObject(result);
								shopList.setShopName(shopObject
										.getString("user_name"));
								shopList.setShopLogo(shopObject
										.getString("wk_shoplogo"));
								shopList.setShopAddress(shopObject
										.getString("wk_address"));
								shopList.setShopTel(shopObject
										.getString("wk_tel"));
								String latlon = shopObject.getString("wk_x_y");
								// wk_x_y holds "longitude,latitude", so index 0 is the longitude
								// and index 1 the latitude. For example, "116.39,39.91" gives lon
								// "116.39" and lat "39.91". A value without a comma throws here,
								// and the catch below shows the error and hides the loading
								// animation.
								String[] latlons = latlon.trim().split(",");
								shopList.setLat(latlons[1]);
								shopList.setLon(latlons[0]);

								/***
								 * 获得店铺所有商品详情
								 */
								String result1 = jsonObject.getString("result");
								// getString turns a JSON null into the text "null", so a shop with
								// no goods skips the loop and keeps an empty list.
								if (!"null".equals(result1)) {
									JSONArray array = new JSONArray(result1);
									for (int i = 0; i < array.length(); i++) {
										PhoneList phone = new PhoneList();
										JSONObject tempObject = array
												.getJSONObject(i);
										phone.setGoodsId(tempObject
												.getString("goods_id"));// 商品id
										phone.setName(tempObject
												.getString("goods_name"));
										// goods_thumb is a relative path; prefixing
										// Constant.DomainName makes the full image address.
										phone.setImgUrl(Constant.DomainName
												+ tempObject
														.getString("goods_thumb"));
										phone.setPrice(tempObject
												.getString("shop_price"));
										phoneLists.add(phone);
									}
								}

								/**
								 * 获得商品类别信息
								 */
								String result2 = jsonObject
										.getString("category");
								// The synthetic entry at index 0 lines up with the dialog's
								// default checked item, and its id "-1" is what gets posted when
								// "全部" is picked.
								cateList = new ArrayList<ShopSelectCate>();
								cateList.add(new ShopSelectCate("-1", "全部"));
								if (!"null".equals(result2)) {
									JSONArray array2 = new JSONArray(result2);
									for (int i = 0; i < array2.length(); i++) {
										ShopSelectCate temp = new ShopSelectCate();
										JSONObject tempObject = array2
												.getJSONObject(i);
										temp.setCat_id(tempObject
												.getString("cat_id"));
										temp.setCat_name(tempObject
												.getString("cat_name"));
										cateList.add(temp);
									}
								}

								/**
								 * 显示店铺信息
								 */
								showData();
							} else {
								// The error path hides the animation itself because showData,
								// which normally does it, is skipped.
								ToastUtils.show(context, jsonObject.getString("message"));
								disMissLoadingAnim();
							}
						} catch (Exception e) {
							// Missing keys, malformed JSON or a bad wk_x_y all land here, shown as
							// the exception text.
							e.printStackTrace();
							ToastUtils.show(context, e.toString());
							disMissLoadingAnim();
						}
						;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// 显示提示
						ToastUtils.show(context, "error");
						Log.i("result", String.valueOf(responseBody));
						disMissLoadingAnim();
					}
				});
	}

	/**
	 * Runs only after a 200 response has filled shopList, phoneLists and cateList; it ends by
	 * hiding the loading animation.
	 */
	private void showData() {
		// 显示商店的信息，并实现 打电话，地图导航功能
		showGallery(shopList.getShopLogo());
		tv_shopName.setText(shopList.getShopName());
		tv_address.setText(shopList.getShopAddress());
		tv_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(ShopInfo.this,
						SimpleNaviRouteActivity.class);
				// Coordinates are passed as the strings parsed from wk_x_y.
				in.putExtra("lat", shopList.getLat());
				in.putExtra("lon", shopList.getLon());
				startActivity(in);
			}
		});
		iv_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + shopList.getShopTel()));
				startActivity(intent);
			}
		});

		// 显示店铺中的商品信息
		ShopGoodsAdapter adapter = new ShopGoodsAdapter(ShopInfo.this,
				phoneLists);
		lv_goods.setAdapter(adapter);
		lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent in = new Intent();
				in.setClass(ShopInfo.this, GoodsInfo2.class);
				// position indexes the phoneLists that the current adapter shows, because
				// selected() replaces both at once.
				in.putExtra("goodId", phoneLists.get(position).getGoodsId());
				in.putExtra("user_id",
						getIntent().getExtras().getString("user_id"));
				startActivity(in);
			}
		});

		// 判断是否登录
		if (!SharedPreferencesUtil.getData(context, "user_id", "n").toString()
				.equals("n")) {
			// 查看是否收藏
			AsyncHttpClient client = new AsyncHttpClient();
			// dp_id is the shop, user_id and token the logged-in user; "n" is the fallback that
			// marks a logged-out user.
			RequestParams params = new RequestParams();
			params.put("dp_id", getIntent().getExtras().getString("user_id"));
			params.put("user_id", SharedPreferencesUtil.getData(context,
					"user_id", "n").toString());
			params.put("token", SharedPreferencesUtil.getData(context, "token",
					"n").toString());
			client.post(Constant.IpAddress + "goods/favshop", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								JSONObject obj = new JSONObject(new String(
										responseBody));
								// Only "1" changes the icon; any other value leaves the default
								// icon.
								if (obj.getString("active").equals("1")) {
									iv_shopinfo_collect
											.setImageResource(R.drawable.ic_collect_ed_yellow);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.show(context, "网络故障");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Log.e("favshoperr", responseBody == null ? "" : new String(responseBody));
							ToastUtils.show(context, "未收藏");
						}
					});
		}

		// Called right after the favourite request is sent, without waiting for its answer.
		disMissLoadingAnim();
	}

	@Override
	public void onClick(View v) {
		// The activity is the click listener only for the search box registered in initView; it
		// passes flag "2" and this shop's id to the search screen.
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("flag", "2");
		intent.putExtra("dp_id", getIntent().getExtras().getString("user_id"));
		startActivity(intent);
	}

	// 初始化控件
	private void initView() {
		// Must be first, since loadData and every callback use context.
		context = this;
		iv_back = (ImageView) findViewById(R.id.imageView2);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_shopName = (TextView) findViewById(R.id.tv_shopname);
		tv_address = (TextView) findViewById(R.id.tv_address);
		iv_shoplogo = (ImageView) findViewById(R.id.iv_shoplogo);
		iv_call = (ImageView) findViewById(R.id.iv_call);
		findViewById(R.id.et_search).setOnClickListener(this);
		lv_goods = (ListView) findViewById(R.id.lv_shopinfo_goods);
		iv_shopinfo_collect = (ImageView) findViewById(R.id.iv_shopinfo_collect);
		iv_shopinfo_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!SharedPreferencesUtil.getData(context, "user_id", "n")
						.toString().equals("n")) {
					// The same request goes out whether or not the shop is already a favourite;
					// the response's "result" decides which icon and toast appear, with "1"
					// meaning now favourited.
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("dp_id", getIntent().getExtras().getString(
							"user_id"));
					params.put("user_id", SharedPreferencesUtil.getData(
							context, "user_id", "n").toString());
					params.put("token", SharedPreferencesUtil.getData(context,
							"token", "n").toString());
					client.post(Constant.IpAddress + "goods/favoriteshop",
							params, new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									try {
										JSONObject obj = new JSONObject(
												new String(responseBody));
										if (obj.getString("result")
												.equals("1")) {
											iv_shopinfo_collect
													.setImageResource(R.drawable.ic_collect_ed);
											ToastUtils.show(context, "收藏成功");
										} else {
											iv_shopinfo_collect
													.setImageResource(R.drawable.ic_collect_white);
											ToastUtils.show(context, "取消收藏");
										}
									} catch (JSONException e) {
										e.printStackTrace();
										ToastUtils.show(context,
												e.toString());
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									Log.e("result", "error:" + (responseBody == null ? "" : new String(responseBody)));
									ToastUtils.show(context, "未收藏");
								}
							});
				} else {
					// Logged-out users, detected by the "n" fallback, get only a prompt and no
					// request.
					ToastUtils.show(context, "请先登录");
				}
			}
		});

		ll_select_cate = (RelativeLayout) findViewById(R.id.ll_select_cate);
		ll_select_cate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is rebuilt on each click with item 0 checked. It does not remember
				// the previously chosen category. Until the shop's categories have loaded there is
				// nothing to choose, and the tap does nothing.
				if (cateList == null) {
					return;
				}
				// toStringArray keeps cateList order, so the dialog's which index maps straight to
				// cateList.get(which).
				alertDialog = new AlertDialog.Builder(context)
						.setTitle("请选择类别")
						.setSingleChoiceItems(toStringArray(cateList), 0,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										AsyncHttpClient client = new AsyncHttpClient();
										RequestParams params = new RequestParams();
										params.put(
												"user_id",
												getIntent().getExtras()
														.getString("user_id"));
										// Picking "全部" posts cat_id "-1".
										params.put("cat_id", cateList.get(which)
												.getCat_id());
										client.post(Constant.IpAddress
												+ "shop/detail", params,
												new AsyncHttpResponseHandler() {

													@Override
													public void onSuccess(
															int statusCode,
															Header[] headers,
															byte[] responseBody) {
														// A failed request is ignored silently and the
														// current goods stay on screen.
														selected(new String(
																responseBody));
													}

													@Override
													public void onFailure(
															int statusCode,
															Header[] headers,
															byte[] responseBody,
															Throwable error) {
													}
												});
										// The dialog closes as soon as the request is sent; the
										// list updates later in selected().
										dialog.dismiss();
									}
								}).create();
				alertDialog.show();
			}
		});

		// Empty or failing logo addresses show the launcher icon; images are cached on disc,
		// scaled exactly and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		pager = (HackyViewPager) findViewById(R.id.shopinfo_pager);
		pager.setCurrentItem(0);
		mIndicator = (CirclePageIndicator) findViewById(R.id.shopinfo_indicator);
		minflater = getLayoutInflater();
	}

	/**
	 * Handles a category-filtered shop/detail reply, parsing goods exactly as loadData does but
	 * ignoring the shop and category fields.
	 */
	private void selected(String responseStr) {
		try {
			// 得到整个json对象
			JSONObject jsonObject = new JSONObject(responseStr);
			ArrayList<PhoneList> goods = new ArrayList<PhoneList>();
			// The goods are gathered in a new list, and phoneLists takes it only together with the
			// new adapter. A code other than "200" shows the server's message and leaves the
			// current adapter and phoneLists in place.
			if (jsonObject.getString("code").equals("200")) {
				String result1 = jsonObject.getString("result");
				if (!"null".equals(result1)) {
					JSONArray array = new JSONArray(result1);
					for (int i = 0; i < array.length(); i++) {
						PhoneList phone = new PhoneList();
						JSONObject tempObject = array.getJSONObject(i);
						phone.setGoodsId(tempObject.getString("goods_id"));// 商品id
						phone.setName(tempObject.getString("goods_name"));
						phone.setImgUrl(Constant.DomainName
								+ tempObject.getString("goods_thumb"));
						phone.setPrice(tempObject.getString("shop_price"));
						goods.add(phone);
					}
				}
				phoneLists = goods;
				ShopGoodsAdapter adapter = new ShopGoodsAdapter(ShopInfo.this,
						phoneLists);
				lv_goods.setAdapter(adapter);
			} else {
				ToastUtils.show(context, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			// Parse errors leave the current list untouched and show the exception text.
			e.printStackTrace();
			ToastUtils.show(context, e.toString());
		}
		;

	}

	/**
	 * list转化为数组
	 * 
	 * @param lists
	 * @return
	 */
	public static String[] toStringArray(List<ShopSelectCate> lists) {
		// Names are copied in list order so index i of the result matches lists.get(i); an empty
		// list gives an empty array.
		List<String> strList = new ArrayList<String>();
		for (int i = 0; i < lists.size(); i++) {
			strList.add(lists.get(i).getCat_name());
		}
		String[] arrys = new String[strList.size()];
		strList.toArray(arrys);
		return arrys;
	}

	private void showGallery(String gallery) {
		// For example "a.jpg-b.jpg" becomes two pages, loaded from Constant.DomainName + "a.jpg"
		// and Constant.DomainName + "b.jpg".
		pager.setAdapter(new ImagePagerAdapter(gallery.split("-"),
				ShopInfo.this));
		// Bound after the adapter is set so the indicator sees the page count.
		mIndicator.setViewPager(pager);
	}

	/**
	 * Each page is an inflated item_pager_image layout holding a zoomable PhotoView and a loading
	 * spinner; the page view itself is the key object the pager tracks.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private Context mContext;

		ImagePagerAdapter(String[] images, Context context) {
			this.images = images;
			mContext = context;
		}

		/**
		 * Removes the view that instantiateItem added and returned for this page.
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
			// One page per "-" separated path.
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			// Inflated without attaching and added to the pager by hand below, then returned as
			// the page key.
			View imageLayout = minflater.inflate(R.layout.item_pager_image,
					view, false);
			final PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View tappedView, float x, float y) {
					// The viewer gets the whole logo string and the tapped page index as text, so
					// it can split the same paths and open at that page.
					Intent intent = new Intent(ShopInfo.this,
							ImgScanActivity.class);
					intent.putExtra("flag", "s");
					intent.putExtra("logo", shopList.getShopLogo());
					intent.putExtra("position", String.valueOf(position));
					startActivity(intent);
				}
			});
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			// The spinner shows while loading and hides on success or failure.
			ImageLoader.getInstance().displayImage(
					Constant.DomainName + images[position], imageView, options,
					new SimpleImageLoadingListener() {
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

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as the key.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; restoreState ignores whatever it receives.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
