/*
 * Binds a list of ShopList entries to rows of the item_shop layout. Each row shows the shop's
 * name, its address, the straight-line distance from the point in Constant.lat and Constant.lon,
 * and a logo fetched by the shared ImageLoader. getView reuses recycled row views through a
 * ViewHolder stored in the view's tag, so the lookups by id run once per inflated view. The flag
 * given to the constructor fixes, for the adapter's whole life, how the logo string becomes a URL.
 */
package com.ff.fmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.ff.fmall.R;
import com.ff.fmall.bean.ShopList;
import com.ff.fmall.util.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopAdapter extends BaseAdapter {

    Context context;
    List<ShopList> list;

    /**
     * Set only in the constructor and read in getView to choose the logo URL rule.
     */
    int flag ;

    public ShopAdapter(Context context, List<ShopList> list,int flag) {
        this.context = context;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it identifies a row slot rather than a particular
        // shop.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_shop, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_item_name);
            holder.tv_distance = (TextView) convertView
                    .findViewById(R.id.tv_item_distance);
            holder.tv_address = (TextView) convertView
                    .findViewById(R.id.tv_item_address);

            holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_item_logo);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(list.get(position).getShopName());
        holder.tv_address.setText(list.get(position).getShopAddress());
        Double lat = Double.valueOf(list.get(position).getLat());
        Double lon = Double.valueOf(list.get(position).getLon());
        // AMap returns the distance in metres as a float, and the cast drops the fractional part.
        int distance = (int) AMapUtils.calculateLineDistance(new LatLng(
                Constant.lat, Constant.lon), new LatLng(lat, lon));
        // Above 1000 m the value is cut to tens of metres and shown with two decimals: 2345
        // becomes 234, then 234 / 100 = 2.34, shown as 2.34km. Exactly 1000 stays in the metres
        // branch and shows as 1000m.
        if (distance > 1000) {
            distance = distance / 10;
            holder.tv_distance.setText("距离:" + (float) distance / 100 + "km");
        } else {
            holder.tv_distance.setText("距离:" + distance + "m");
        }

        // With flag 0 only the scheme is prepended, so the logo string must start with the host.
        // Any other flag appends the text before the first "-" (or the whole string if there is
        // none) to Constant.DomainName.
        if (flag == 0){
            ImageLoader.getInstance().displayImage("http://"+list.get(position).getShopLogo(), holder.iv_logo);
        }else {
            String imgUrl[] = list.get(position).getShopLogo().split("-");
            ImageLoader.getInstance().displayImage(Constant.DomainName + imgUrl[0], holder.iv_logo);
        }


        return convertView;
    }

    private class ViewHolder {
        public TextView tv_name, tv_address, tv_distance;
        public ImageView iv_logo;
        public ImageView iv_call, iv_map;
    }
}
