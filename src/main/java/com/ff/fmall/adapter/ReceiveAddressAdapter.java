/*
 * Lists the user's receiving addresses and wires each row's edit button, delete button and
 * checkbox. Edit opens ModifyAddressActivity with the row's bean and flag "2". Delete asks for
 * confirmation and then posts to goods/deladdress on a worker thread, and tapping the checkbox
 * posts to goods/setdefault. Both calls report through the Handler passed in, with what 4 and the
 * server message on any parsed reply or what 3 with the exception text. The adapter never changes
 * its own list, so reloading is left to whoever handles those messages.
 */
package com.ff.fmall.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.ModifyAddressActivity;
import com.ff.fmall.R;
import com.ff.fmall.bean.ReceiveAddressBean;
import com.ff.fmall.util.HttpRequestUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ReceiveAddressAdapter extends BaseAdapter {
	private Context context;
	private List<ReceiveAddressBean> list;
	private Handler myHandler;
	public ReceiveAddressAdapter(Context context, List<ReceiveAddressBean> list,Handler myHandler) {
		super();
		this.context = context;
		this.list = list;
		this.myHandler = myHandler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		AddressViewHolder holder;
		if (view == null) {
			holder =  new AddressViewHolder();
			// With a null root the item XML's own root layout params are not applied.
			view = LayoutInflater.from(context).inflate(R.layout.receive_address_item, null);
			holder.realname = (TextView) view.findViewById(R.id.tv_realname);
			holder.phone = (TextView) view.findViewById(R.id.tv_phone);
			holder.address = (TextView) view.findViewById(R.id.tv_address);
			holder.edit = (Button) view.findViewById(R.id.bt_edit);
			holder.delete = (Button) view.findViewById(R.id.bt_delete);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			holder.tv_Default = (TextView) view.findViewById(R.id.tv_Default);
			view.setTag(holder);
		}else{
			holder = (AddressViewHolder) view.getTag();
		}
		holder.realname.setText(list.get(position).getConsignee());
		holder.phone.setText(list.get(position).getTel());
		holder.address.setText(list.get(position).getDetailAddress());
		// Only the string "1" checks the box. The state is set on every bind, so a recycled row
		// does not keep the previous address's check.
		if (list.get(position).getActivie().equals("1")) {
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		
		// The listeners are recreated on every bind so each one captures this row's position and
		// replaces the one left on a recycled view.
		holder.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ModifyAddressActivity.class);  
                // For this putExtra overload to compile, ReceiveAddressBean must be Serializable
                // or Parcelable.
                intent.putExtra("data", list.get(position));  
                intent.putExtra("flag", "2");
                // No FLAG_ACTIVITY_NEW_TASK is added, so context needs to be an Activity; the
                // AlertDialog below needs one too.
                context.startActivity(intent);  //跳转到 目标类;
			}
		});
		
		
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(context)    
				.setTitle("温馨提示")   
				.setMessage("确定删除此收货地址吗？")   
				.setPositiveButton("确定",new  DialogInterface.OnClickListener() {    
				public void onClick(DialogInterface dialog, int which) {
					// The delete request runs off the main thread only after the user confirms;
					// "取消" just closes the dialog.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							HashMap<String, String> params = new HashMap<String, String>();
							// A missing user id or token falls back to "0" and is still sent.
							params.put("uid", SharedPreferencesUtil.getData(context, "user_id", "0").toString());
							params.put("token", SharedPreferencesUtil.getData(context, "token", "0").toString());
							params.put("address_id", list.get(position).getId());
							Log.i("address_id", list.get(position).getId());
							deleteAddress(params);
						}
					}).start(); 
				}   
				})   
				.setNegativeButton("取消",null)   
				.create().show();    
				
			}
		});
		
		// The checkbox has already toggled itself when this runs. The request names only the
		// address and does not send the checked state.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {

						HashMap<String, String> params = new HashMap<String, String>();
						params.put("uid", SharedPreferencesUtil.getData(context, "user_id", "0").toString());
						params.put("token", SharedPreferencesUtil.getData(context, "token", "0").toString());
						params.put("address_id", list.get(position).getId());
						setDefaultAddress(params);
					}
				}).start();
			}
		});
		
		return view;
	}
	
	/**
	 * Holds the row's views. tv_Default is looked up but not bound in getView.
	 */
	class AddressViewHolder{
		TextView  realname;
		TextView phone;
		TextView address;
		Button edit;
		Button delete;
		CheckBox checkBox;
		TextView tv_Default;
	}
	
	
	//从服务器获取数据  删除地址
			protected void deleteAddress(HashMap<String, String> params) {
					// what 4 is sent with the reply's "message" whatever the server's result was.
					// Only an exception, such as a network or JSON failure, yields what 3.
					Message msg = new Message();
					try {
						HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest("goods/deladdress", params,null);
						InputStream is = conn.getInputStream();
						String allresult = HttpRequestUtil.read2String(is);
						
						JSONObject jsonObject = new JSONObject(allresult);
						conn.disconnect();
						msg.obj = jsonObject.getString("message");
						msg.what = 4;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 3;
						msg.obj = e.toString();
					}
				
				// The message is delivered on the thread that owns the caller's handler, not on
				// this worker thread.
				myHandler.sendMessage(msg);
			}

			//设置默认地址
						protected void setDefaultAddress(HashMap<String, String> params) {
								// Same flow as deleteAddress, except that it posts to
								// goods/setdefault.
								Message msg = new Message();
								try {
									HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest("goods/setdefault", params,null);
									InputStream is = conn.getInputStream();
									String allresult = HttpRequestUtil.read2String(is);
									
									JSONObject jsonObject = new JSONObject(allresult);
									conn.disconnect();
									msg.obj = jsonObject.getString("message");
									msg.what = 4;
								} catch (Exception e) {
									e.printStackTrace();
									msg.what = 3;
									msg.obj = e.toString();
								}
							
							myHandler.sendMessage(msg);
						}

}
