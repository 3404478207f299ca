/*
 * Binds an ArrayList of PhoneList goods to rows of item_shopgoods, each showing a name, a price
 * with the yuan sign in front, and an image. Row views are recycled through a ViewHolder kept in
 * the view's tag, and images load asynchronously through the shared ImageLoader.
 */
package com.ff.fmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ff.fmall.R;
import com.ff.fmall.bean.PhoneList;
import com.ff.fmall.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShopGoodsAdapter extends BaseAdapter {
    ArrayList<PhoneList> phoneLists;
    Context context;
    public ShopGoodsAdapter(Context context, ArrayList<PhoneList> phoneLists) {
        this.context = context;
        this.phoneLists = phoneLists;
    }

    @Override
    public int getCount() {
        return phoneLists.size();
    }

    @Override
    public Object getItem(int position) {
        return phoneLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate and look up child views only for a fresh row, because a recycled row already
        // carries its holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shopgoods,parent,false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_shopgoods_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_shopgoods_price);
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_shopgoods_logo);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(phoneLists.get(position).getName());
        // The price is joined to the prefix as returned, with no number formatting.
        holder.tv_price.setText("￥:"+phoneLists.get(position).getPrice());
        // Unlike the shop adapters, this passes the image URL exactly as stored, with no scheme or
        // domain prefix. The launcher icon is given for all three ToolImage.getFadeOptions
        // drawable arguments.
        ImageLoader.getInstance().displayImage(phoneLists.get(position).getImgUrl(),holder.iv_logo,ToolImage.getFadeOptions(R.drawable.ic_launcher,R.drawable.ic_launcher,R.drawable.ic_launcher));
        return convertView;
    }

    private class ViewHolder {
        public TextView tv_name, tv_price;
        public ImageView iv_logo;
    }
}
