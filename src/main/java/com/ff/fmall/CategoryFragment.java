/*
 * Shows a two-pane catalog: a left list of categories loaded from the server and a right list of
 * goods for the chosen category, which can be re-sorted by sales, price or default order. Network
 * calls run on new threads in get2Server and post2Server, which never touch views; each ends by
 * sending one message to myHandler, which updates lists and adapters. On creation the category
 * request runs first, and its success message 1 fills the left list and only then starts the goods
 * request for the first category, whose message 4 fills the right list. currentId holds the
 * category that later sort taps query.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ff.fmall.adapter.CatalogAdapter;
import com.ff.fmall.adapter.CatalogAdapter2;
import com.ff.fmall.bean.PhoneList;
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
public class CategoryFragment extends BaseFragment implements View.OnClickListener
{
	private final static String TAG = "CategoryFragment";
	TextView tv_saleVolume;
	TextView tv_price;
	TextView tv_comprehensive;
	EditText et_search;
	
	ListView lv_category;
	ListView lv_goods;
	ArrayAdapter<String> adapter2;

	// groups and groupsId are parallel: entry i of each is the same category, and row i of
	// lv_category maps to groupsId.get(i).
	List<String> groups;
	List<PhoneList> phoneLists;

	List<String> groupsId;
	// Category whose goods the sort buttons request; set to the first kept category after loading,
	// then to the tapped row on each left-list click.
	String currentId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_category, null);
		InitView(view);
		InitData();
		return view;
	}

	private void InitData()
	{
		// The lists are created before the thread starts so get2Server can append to them; the
		// loading animation stays up until a message 2, 3 or 4 dismisses it.
		groups = new ArrayList<String>();
		groupsId = new ArrayList<String>();
		showLoadingAnim(context);
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// The category request sends no parameters.
				HashMap<String, String> params = new HashMap<String, String>();
				get2Server(params);
			}
		}).start();
	}

	private void InitView(View view)
	{
		context = getActivity();
		tv_saleVolume = (TextView) view.findViewById(R.id.tv_salevolume);
		tv_saleVolume.setOnClickListener(this);
		tv_price = (TextView) view.findViewById(R.id.tv_price);
		tv_price.setOnClickListener(this);
		tv_comprehensive = (TextView) view.findViewById(R.id.tv_comprehensive);
		tv_comprehensive.setOnClickListener(this);
		lv_category = (ListView) view.findViewById(R.id.listView);
		lv_goods = (ListView) view.findViewById(R.id.listView2);
		et_search = (EditText) view.findViewById(R.id.et_cate_search);
		et_search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(),
						SearchActivity.class);
				intent.putExtra("flag", "1");
				startActivity(intent);
			}
		});
		
	}

	// Bound to the thread that builds the fragment, so every view and list update happens there.
	// what 1 means categories loaded, 2 the server answered with a code other than 200 (obj is its
	// message), 3 the request or parsing threw (obj is the exception text), 4 goods loaded (obj is
	// the new list).
	Handler myHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				// The left list is filled first, then the goods for the first kept category are
				// fetched; the loading animation stays on through both requests.
				fillCategories();
				phoneLists = new ArrayList<PhoneList>();
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						post2Server(groupsId.get(0), "default", 1);
					}
				}).start();
				break;
			case 2:
				ToastUtils.show(getActivity(), msg.obj.toString());
				disMissLoadingAnim();
				break;
			case 3:
				ToastUtils.show(getActivity(), msg.obj.toString());
				disMissLoadingAnim();
				break;
			case 4:
				// The goods come in msg.obj and replace phoneLists only here, on the main thread,
				// together with the adapter that shows them.
				phoneLists = (List<PhoneList>) msg.obj;
				fillGoods();
				disMissLoadingAnim();
				break;
			}
		}

	};

	protected void get2Server(HashMap<String, String> params)
	{
		Message msg = new Message();
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) HttpRequestUtil
					.sendGetRequest("category", params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			JSONObject jsonObject = new JSONObject(allresult);
			// Any code but "200" yields message 2 with the server's message text; a missing key or
			// bad JSON throws and yields message 3 instead.
			if (jsonObject.getString("code").equals("200"))
			{
				String result = jsonObject.getString("category");
				Log.i(TAG, "result:" + result);
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject resultjsonObject = array.getJSONObject(i);
					String item = resultjsonObject.get("cat_name").toString();
					// Entries whose cat_id is 25 or 230 are dropped from both lists together, so
					// positions in groups and groupsId still line up.
					if (!(resultjsonObject.get("cat_id").toString().equals("25") || resultjsonObject
							.get("cat_id").toString().equals("230")))
					{
						// A name containing 系 keeps only the text before its first 系, so A系B
						// becomes A.
						if (item.indexOf("系") != -1)
							item = item.substring(0, item.indexOf("系"));
						groups.add(item);
						groupsId.add(resultjsonObject.get("cat_id")
								.toString());
					}
				}
				// If every entry was dropped or the array was empty, get(0) throws, and the catch
				// turns that into message 3.
				currentId = groupsId.get(0);
				msg.what = 1;
			}
			else
			{
				msg.what = 2;
				msg.obj = jsonObject.getString("message");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			msg.what = 3;
			msg.obj = e.toString();
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		// Sent after the finally block, so the connection is already closed when the result is
		// handled; exactly one of 1, 2 or 3 goes out.
		myHandler.sendMessage(msg);
	}

	// 左边栏
	private void fillCategories()
	{
		// A new adapter over groups is built on each call; a row position indexes groupsId
		// directly.
		final CatalogAdapter adapter1 = new CatalogAdapter(getActivity(),
				groups);
		lv_category.setAdapter(adapter1);
		lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id)
			{
				adapter1.changeSelected(position);
				// Posting queues the scroll to run later on the main thread, after the selection
				// change above.
				lv_category.post(new Runnable()
				{
					@Override
					public void run()
					{
						lv_category.smoothScrollToPositionFromTop(position, 0);
					}
				});
				currentId = groupsId.get(position);
				// Always asks for default order, so a price or sales sort chosen earlier is not
				// carried over to the new category.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						post2Server(currentId, "default", 1);
					}
				}).start();
			}
		});
		lv_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				adapter1.changeSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
	}

	private void fillGoods()
	{
		// A fresh adapter over the list just delivered in message 4 replaces the old one; click
		// positions index that same list.
		CatalogAdapter2 adapter = new CatalogAdapter2(getActivity(), phoneLists);
		lv_goods.setAdapter(adapter);
		lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), GoodsInfo.class);
				intent.putExtra("goodId",phoneLists.get(position).getGoodsId());
				startActivity(intent);
			}

		});
	}
	@Override
	public void onClick(View v)
	{
		// Each sort button turns its own label red, shows the loading animation and requests the
		// goods of currentId on a worker thread.
		switch (v.getId())
		{
		case R.id.tv_price:
			changeColor(2);
			showLoadingAnim(context);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					post2Server(currentId, "price", Constant.orderByPrice);
					// The direction flips after each request, so taps alternate: if orderByPrice
					// holds 1, one tap sends sort=1 and the next sends -1. The sign lives in the
					// static Constant field, so it carries over between fragment instances.
					Constant.orderByPrice = Constant.orderByPrice*-1;
				}
			}).start();
			break;
		case R.id.tv_salevolume:
			changeColor(1);
			showLoadingAnim(context);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Same alternation as price, with the order field click_count and its own sign
					// in Constant.orderBySale.
					post2Server(currentId, "click_count",
							Constant.orderBySale);
					Constant.orderBySale = Constant.orderBySale*-1;
				}
			}).start();
			break;
		case R.id.tv_comprehensive:
			changeColor(3);
			showLoadingAnim(context);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Default order always sends sort=1 and leaves both stored directions
					// unchanged.
					post2Server(currentId, "default", 1);
				}
			}).start();
			break;
		default:
			break;
		}
		
	}

	// Runs on a worker thread and builds a new list with one PhoneList per item, sent as msg.obj
	// of message 4, so requests running at once never share a list. The goods array is also read
	// from the "category" key. Always ends with exactly one message: 4, 2 or 3.
	protected void post2Server(String cate_id, String order, int desc)
	{
		// Request body: cat_id, name as the order field (default, price or click_count) and sort
		// as the direction in text, such as sort=-1.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cat_id", cate_id);
		params.put("name", order);
		params.put("sort", String.valueOf(desc));
		Message msg = new Message();
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) HttpRequestUtil
					.sendPostRequest("category/goodsort", params, null);
			InputStream is = conn.getInputStream();
			String allresult = HttpRequestUtil.read2String(is);
			Log.e("allresult", allresult);
			JSONObject jsonObject = new JSONObject(allresult);
			// As in get2Server, a non-200 code yields message 2 and any exception, such as a
			// missing item key, yields message 3 with no partial list.
			if (jsonObject.getString("code").equals("200"))
			{
				String result = jsonObject.getString("category");
				JSONArray array = new JSONArray(result);
				List<PhoneList> goods = new ArrayList<PhoneList>();
				for (int i = 0; i < array.length(); i++)
				{
					PhoneList phoneList = new PhoneList();
					JSONObject resultjsonObject = array.getJSONObject(i);
					phoneList.setGoodsId(resultjsonObject.getString("goods_id").toString());
					phoneList.setImgUrl(resultjsonObject.getString(
							"goods_thumb").toString());
					phoneList.setName(resultjsonObject.getString("goods_name")
							.toString());
					phoneList.setPrice(resultjsonObject.getString("shop_price")
							.toString());
					phoneList.setSaleVolume(resultjsonObject.getString(
							"salenum").toString());
					phoneList.setComment(resultjsonObject.getString("comment")
							.toString());
					goods.add(phoneList);
				}
				msg.what = 4;
				msg.obj = goods;
			}
			else
			{
				msg.what = 2;
				msg.obj = jsonObject.getString("message");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			msg.what = 3;
			msg.obj = e.toString();
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		myHandler.sendMessage(msg);
	}

	// Resets all three sort labels to DimGray, then turns one red: 1 sales, 2 price, 3 default;
	// any other flag leaves all gray.
	private void changeColor(int flag)
	{
		tv_saleVolume.setTextColor(context.getResources().getColor(
				R.color.DimGray));
		tv_price.setTextColor(context.getResources().getColor(R.color.DimGray));
		tv_comprehensive.setTextColor(context.getResources().getColor(
				R.color.DimGray));
		switch (flag)
		{
		case 1:
			tv_saleVolume.setTextColor(Color.RED);
			break;
		case 2:
			tv_price.setTextColor(Color.RED);
			break;
		case 3:
			tv_comprehensive.setTextColor(Color.RED);
			break;
		default:
			break;
		}
	}
}
