/*
 * Lists the shops the user has collected. initView finds the list, registers a row click that
 * opens ShopInfo with the shop's user_id, shows the loading animation and posts user_id and token
 * to "member/favoriteshop" with AsyncHttpClient. On code "200" the callback builds list and an
 * adapter. Any other code, bad JSON or a failed request shows a toast. Each row shows the shop
 * name, address and logo, and a phone icon that opens the dialer.
 */
package com.ff.fmall.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.BaseFragment;
import com.ff.fmall.R;
import com.ff.fmall.ShopInfo;
import com.ff.fmall.bean.CollectionShopsBean;
import com.ff.fmall.bean.CommonAdapter;
import com.ff.fmall.bean.ViewHolder;
import com.ff.fmall.util.Constant;
import com.ff.fmall.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionShopsFragment extends BaseFragment {
	private View view;
	private ListView listview_collection_shops;
	/**
	 * Null until a successful reply is parsed; rows only exist after the adapter is set, so clicks
	 * read it only once it is filled.
	 */
	List<CollectionShopsBean> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.collection_shops, container, false);
		initView();
		return view;
	}

	private void initView() {
		// Assigned before showLoadingAnim and before the callbacks use context for toasts.
		context = getActivity();
		listview_collection_shops = (ListView) view
				.findViewById(R.id.listview_collection_shops);
		// Registered before any data arrives; position indexes list, which is the same list given
		// to the adapter.
		listview_collection_shops
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
								ShopInfo.class);
						intent.putExtra("user_id", list.get(position)
								.getUserId());
						startActivity(intent);
					}
				});
		showLoadingAnim(context);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put(
				"user_id",
				SharedPreferencesUtil.getData(context, "user_id", "n")
						.toString());
		params.put(
				"token",
				SharedPreferencesUtil.getData(context, "token", "n")
						.toString());
		// The request uses Constant.IpAddress, while logo paths are joined to Constant.DomainName.
		client.post(Constant.IpAddress + "member/favoriteshop", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Hidden before parsing, so a JSONException, which is shown as a toast,
						// still leaves the animation hidden.
						disMissLoadingAnim();
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							// Any other code shows the server's result text as a toast and leaves
							// the list unchanged.
							if (jsonObject.getString("code").equals("200")) {
								JSONArray array = new JSONArray(jsonObject
										.getString("result"));
								// A fresh list on each successful reply; the click listener reads
								// this new list.
								list = new ArrayList<CollectionShopsBean>();
								for (int i = 0; i < array.length(); i++) {
									CollectionShopsBean shop = new CollectionShopsBean();
									JSONObject shopObject = array
											.getJSONObject(i);
									shop.setUserId(shopObject
											.getString("user_id"));
									shop.setImgUrl(shopObject.getString(
											"wk_shoplogo").split("-")[0]);
									shop.setShopName(shopObject
											.getString("wk_shopname"));
									shop.setShopAddress(shopObject
											.getString("wk_address"));
									shop.setTel(shopObject.getString("wk_tel"));
									list.add(shop);
								}
								CollectionShopsAdapter adapter = new CollectionShopsAdapter(
										getActivity(), list,
										R.layout.my_collection_shops_item);
								listview_collection_shops.setAdapter(adapter);
							} else {
								ToastUtils.show(context,
										jsonObject.getString("result"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.show(context, e.toString());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// responseBody is null when no response arrived
						ToastUtils.show(context, responseBody != null
								? new String(responseBody) : String.valueOf(error));
						// Unlike onSuccess, the message is shown first and the animation is hidden
						// afterwards.
						disMissLoadingAnim();
					}
				});
	}

	public class CollectionShopsAdapter extends CommonAdapter<CollectionShopsBean> {
		public CollectionShopsAdapter(Context context, List<CollectionShopsBean> datas,
				int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final CollectionShopsBean item) {

			holder.setText(R.id.tv_shopName, item.getShopName());
			holder.setText(R.id.tv_shopAddress, item.getShopAddress());
			// Set again on each convert with the current item, so a reused row view dials the
			// number of the shop it now shows.
			holder.setOnClickListener(R.id.iv_phone, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							Intent.ACTION_DIAL, Uri.parse("tel:"
									+ item.getTel()));
					startActivity(intent);
				}
			});
			ImageView iv_logo = (ImageView) holder.getView(R.id.iv_shopImage);
			ImageLoader.getInstance().displayImage(Constant.DomainName+item.getImgUrl(),
					iv_logo);
		}
	}

}
