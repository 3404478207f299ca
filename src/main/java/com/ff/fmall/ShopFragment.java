/*
 * Shows a pull-to-refresh list of shops loaded in one of three modes: near the stored coordinates,
 * all shops in the current city, or city shops sorted by sales. getData shows a loading animation
 * and starts a worker thread that calls getNearbyShops or post2Server. Each of these does a
 * blocking POST, parses the JSON into ShopList objects and sends one Message (what 1, 2 or 3) to
 * myHandler, which binds the adapter or shows a toast and then stops the animation and the
 * refresh. currtenFlag keeps the last mode so that a pull repeats it, and currentCity is re-read
 * from preferences whenever the fragment is created or shown again.
 */
package com.ff.fmall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mylib.pulltorefresh.PullToRefreshLayout;
import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.adapter.ShopSortAdapter;
import com.ff.fmall.bean.ShopList;
import com.ff.fmall.map.CloudMapActivity;
import com.ff.fmall.util.Constant;
import com.ff.fmall.util.HttpRequestUtil;
import com.ff.fmall.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"NewApi", "HandlerLeak"}) 
public class ShopFragment extends BaseFragment implements View.OnClickListener{
	TextView tv_map;
	EditText et_search;
	TextView tv_orderbydis;
	TextView tv_cityshop;
	TextView tv_salevolume;
	TextView tv_mapcoord;
	private PullToRefreshLayout ptrl;
    ListView lv_shop;
    ImageView iv_loadfail;
    // Holds the shops bound to lv_shop; it stays null until the first successful response, and
    // item clicks index into it.
    List <ShopList> list;
    // City read from the "currentCity" preference; when it is the empty string, no request is made
    // and the list stays empty.
    String currentCity;
    // Last requested mode (1 to 3); onRefresh reads it to repeat the same request.
    int currtenFlag = 1;
	// Refresh layout from the last pull; it stays null until the user pulls, so the handler calls
	// refreshFinish only after a pull.
	PullToRefreshLayout mpullToRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop,null);
        initView(view);
        currentCity=SharedPreferencesUtil.getData(context,"currentCity","").toString();
        // Chooses the mode: if the stored city equals Constant.city, nearby shops are loaded (mode
        // 1); if it differs, city shops are loaded (mode 2).
        if(!"".equals(currentCity)&&Constant.city.equals(currentCity)){//切换到新切换的城市
        	getData(1);
        }else if(!"".equals(currentCity)){
        	getData(2);
        }
        return view;
    }


    /**
     * 初始化View
     *    1）初始化控件
     * @param view
     */
    private void initView(View view) {
    	// Must run before the preference read and getData in onCreateView, because both use
    	// context.
    	context=getActivity();
    	tv_map = (TextView) view.findViewById(R.id.tv_Map);
    	tv_map.setOnClickListener(this);
        et_search = (EditText) view.findViewById(R.id.et_shop_search);
        et_search.setOnClickListener(this);
        tv_orderbydis = (TextView) view.findViewById(R.id.tv_orderbydis);
        tv_orderbydis.setOnClickListener(this);
        tv_cityshop = (TextView) view.findViewById(R.id.tv_cityshop);
        tv_cityshop.setOnClickListener(this);
        tv_salevolume = (TextView) view.findViewById(R.id.tv_salevolume);
        tv_salevolume.setOnClickListener(this);
        tv_mapcoord = (TextView) view.findViewById(R.id.tv_mapcoord);
        tv_mapcoord.setOnClickListener(this);
        ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        ptrl.setOnPullListener(new PullToRefreshLayout.OnPullListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				mpullToRefreshLayout = pullToRefreshLayout;
				// Repeating mode 3 calls getData(3) again, which flips the sales order each time,
				// so successive pulls alternate the sort direction.
				switch(currtenFlag) {
				case 1:
					getData(1);
					break;
				case 2:
					getData(2);
					break;
				case 3:
					getData(3);
					break;
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				pullToRefreshLayout.loadmoreFinish(0);

			}

		});
        lv_shop = (ListView) ptrl.getPullableView();
        lv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(getActivity(),ShopInfo.class);
				// The position indexes the list field that the handler bound with the adapter; the
				// shop's user_id is passed to ShopInfo.
				intent.putExtra("user_id",list.get(position).getUserId());
				startActivity(intent);
			}
		});
    }

    /**
     * 获取商城数据
     * 1:around;2:cityshop;3:salenum
     */
    private void getData(final int flag) {
    	// Shown on the calling thread; the handler dismisses it once the worker's single message
    	// arrives, whatever the outcome.
    	showLoadingAnim(context);
    	switch(flag) {
    	case 1://获取附近商家
    		new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
		    		// Sent as "lon,lat", longitude first.
		    		params.put("around", Constant.lon+","+Constant.lat);
		    		getNearbyShops(params);
				}
			}).start();
    		// Set right after the thread starts, without waiting for the response.
    		currtenFlag = 1;
    		break;
    	case 2://获取同城内商户
    		new Thread(new Runnable() {
				@Override
				public void run() {
		    		HashMap<String, String> params = new HashMap<String, String>();
		        	params.put("city",currentCity);
		        	// A salenum of "0" asks for the city list without sales ordering.
		        	params.put("salenum","0");
		    		post2Server(params);
				}
			}).start();
        	currtenFlag = 2;
        	break;
    	case 3://按销量
    		new Thread(new Runnable() {
				@Override
				public void run() {
		    		HashMap<String, String> params = new HashMap<String, String>();
		        	params.put("city", currentCity);
		        	params.put("salenum", String.valueOf(Constant.orderBySalenum));
		        	// The current value is sent and then negated, so consecutive sales requests
		        	// alternate: if it holds 1, this call sends "1" and the next sends "-1".
		        	Constant.orderBySalenum = -Constant.orderBySalenum;
		        	post2Server(params);
				}
			}).start();
    		currtenFlag = 3;
    		break;
    	}
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_orderbydis:
            	// Unlike onCreateView, this also requires Constant.city to be non-empty; tab 1
            	// turns red even when the city list is the one loaded.
            	if(!"".equals(currentCity)&&!"".equals(Constant.city)&&Constant.city.equals(currentCity)){//点击啦切换到新切换的城市
                	getData(1);
                }else if(!"".equals(currentCity)){
                	getData(2);
                }
            	changeColor(1);
                break;
            case R.id.tv_mapcoord:
    			Intent intent = new Intent();
    			intent.setClass(getActivity(), CloudMapActivity.class);
    			startActivity(intent);
            	// Only the map tab is highlighted here; no data is requested.
            	changeColor(4);
            	break;
            case R.id.tv_salevolume:
            	getData(3);
            	changeColor(3);
                break;
            case R.id.et_shop_search:
            	Intent intent1=new Intent(getActivity(),SearchActivity.class);
            	// The extra "3" is passed on to SearchActivity as its flag.
            	intent1.putExtra("flag","3");
            	startActivity(intent1);
                break;
            case R.id.tv_cityshop:
            	getData(2);
            	changeColor(2);
                break;
        }
    }
    /**
     * 改变文字颜色
     * @param i
     */
    private void changeColor(int i) {
    	// All four tabs are reset to gray first, so an argument outside 1 to 4 leaves every tab
    	// gray.
    	tv_orderbydis.setTextColor(getResources().getColor(R.color.DimGray));
    	tv_cityshop.setTextColor(getResources().getColor(R.color.DimGray));
    	tv_salevolume.setTextColor(getResources().getColor(R.color.DimGray));
    	tv_mapcoord.setTextColor(getResources().getColor(R.color.DimGray));
    	switch(i) {
    	case 1:
    		tv_orderbydis.setTextColor(Color.RED);
    		break;
    	case 2:
    		tv_cityshop.setTextColor(Color.RED);
    		break;
    	case 3:
    		tv_salevolume.setTextColor(Color.RED);
    		break;
    	case 4:
        	tv_mapcoord.setTextColor(Color.RED);
        	break;
    	}
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	// Re-reads the city each time the fragment becomes visible, so a city chosen elsewhere
    	// takes effect on return.
    	if(!hidden) {
    		currentCity=SharedPreferencesUtil.getData(context,"currentCity","").toString();
            if(!"".equals(currentCity)&&Constant.city.equals(currentCity)){//点击啦切换到新切换的城市
            	getData(1);
            	changeColor(1);
            	currtenFlag = 1;
            }else if(!"".equals(currentCity)){
            	getData(2);
            	changeColor(2);
            	currtenFlag = 2;
            }
    	}
    }
    
    /**
     * 向服务器请求数据
     * @param params
     */
    protected void getNearbyShops(final HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			// Blocking network call that must stay on the worker thread; the path is relative to
			// what HttpRequestUtil prepends.
			conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest("shop/around", params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.i("allresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			// A missing "code" or a body that is not JSON throws, and the catch turns this into
			// what=3.
			if(jsonObject.getString("code").equals("200")){//code=200请求成功，解析json
				// The shops are gathered in a new list, sent as msg.obj; the handler puts it in the
				// list field with the adapter, so item clicks index the list that is shown.
				List<ShopList> shops = new ArrayList<ShopList>();
				String result = jsonObject.getString("result");
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					ShopList shopList = new ShopList();
					JSONObject object = array.getJSONObject(i);
					shopList.setShopName(object.getString("wk_shopname"));
					shopList.setUserId(object.getString("user_id"));
					shopList.setShopTel(object.getString("wk_tel"));
					shopList.setShopAddress(object.getString("wk_address"));
					shopList.setShopLogo(object.getString("wk_shoplogo"));
					
					// "wk_x_y" is read as "lon,lat"; a value with no comma leaves latlon with one
					// element, so latlon[1] throws and the whole response is reported as what=3.
					String[] latlon = object.getString("wk_x_y").trim().split(",");
					shopList.setLon(latlon[0]);
					shopList.setLat(latlon[1]);
					
					shopList.setSaleVolume(object.getString("xiaoliang"));
					shops.add(shopList);
				}
				msg.what = 1;
				msg.obj = shops;
			} else {//code不为200，获取失败
				msg.what=2;
				msg.obj=jsonObject.getString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what=3;
			msg.obj=e.toString();
		} finally {
			// Disconnects on success, on a server error and on an exception alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Sent after the finally block, so each call posts exactly one message.
		myHandler.sendMessage(msg);
    }
    // Same parsing and messaging as getNearbyShops but posts to "shop/cityshop"; the params choose
    // the city and the sales order.
    protected void post2Server(final HashMap<String, String> params) {
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest("shop/cityshop", params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			JSONObject jsonObject = new JSONObject(allresult);
			if(jsonObject.getString("code").equals("200")){//code=200请求成功，解析json
				List<ShopList> shops = new ArrayList<ShopList>();
				String result = jsonObject.getString("result");
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					ShopList shopList = new ShopList();
					JSONObject object = array.getJSONObject(i);
					shopList.setShopName(object.getString("wk_shopname"));
					shopList.setUserId(object.getString("user_id"));
					shopList.setShopTel(object.getString("wk_tel"));
					shopList.setShopAddress(object.getString("wk_address"));
					shopList.setShopLogo(object.getString("wk_shoplogo"));
					String[] latlon = object.getString("wk_x_y").trim().split(",");
					shopList.setLon(latlon[0]);
					shopList.setLat(latlon[1]);
					shopList.setSaleVolume(object.getString("xiaoliang"));
					shops.add(shopList);
				}
				msg.what = 1;
				msg.obj = shops;
			} else {//code不为200，获取失败
				msg.what=2;
				msg.obj=jsonObject.getString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what=3;
			msg.obj=e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		myHandler.sendMessage(msg);
    }
    // A no-argument Handler binds to the looper of the thread that builds the fragment, so
    // handleMessage runs there and may touch the views.
    Handler myHandler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://显示数据
				// Replacing the field keeps item clicks aligned with the list the new adapter
				// shows.
				list = (List<ShopList>) msg.obj;
				ShopSortAdapter adapter = new ShopSortAdapter(getActivity(), list,1);
				 lv_shop.setAdapter(adapter);
				break;
			case 2://请求失败
				// The server message in msg.obj is not displayed; a failure code and an exception
				// (case 3) show the same toast.
				ToastUtils.show(getActivity(), "当前城市未开通服务");
				break;
			case 3://异常
				ToastUtils.show(getActivity(), "当前城市未开通服务");
				break;
			}
			// Runs for every message type, so the animation always ends once the request finishes.
			disMissLoadingAnim();//数据加载出来之后消掉动画
			if (mpullToRefreshLayout != null) {
				// 刷新结束
				mpullToRefreshLayout.refreshFinish(0);
			}
    	};
    };
}
