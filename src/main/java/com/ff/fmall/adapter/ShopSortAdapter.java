/*
 * Binds ShopList entries to rows of item_shopsort, which show the same name, address, distance and
 * logo fields as ShopAdapter plus a sales-volume line. Each bind computes the straight-line
 * distance from Constant.lat and Constant.lon with AMapUtils and loads the logo through the shared
 * ImageLoader with ToolImage fade options. The constructor's flag decides how the logo string
 * becomes a URL. Recycled row views keep their child lookups in a ViewHolder tag.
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
import com.ff.fmall.util.ToolImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopSortAdapter extends BaseAdapter {
    Context context;
    List<ShopList> list;
    int flag;

    public ShopSortAdapter(Context context,List<ShopList> list,int flag) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater factory = LayoutInflater.from(context);
            convertView = factory.inflate(R.layout.item_shopsort,parent,false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_item_distance);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_item_address);

            holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_item_logo);

            holder.tv_item_salevolume = (TextView) convertView.findViewById(R.id.tv_item_salevolume);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(list.get(position).getShopName());
        holder.tv_address.setText(list.get(position).getShopAddress());
        //算商家和自己之间的距离
        Double lat = Double.valueOf(list.get(position).getLat());
        Double lon = Double.valueOf(list.get(position).getLon());
        // The cast truncates AMap's float metres, so 999.9 m binds as 999m.
        int distance = (int) AMapUtils.calculateLineDistance(new LatLng(
                Constant.lat, Constant.lon), new LatLng(lat, lon));
        // Beyond 1000 m, dividing by 10 and then by 100 gives kilometres with two decimals: 15678
        // becomes 1567, shown as 15.67km.
        if (distance > 1000) {
            distance = distance / 10;
            holder.tv_distance.setText("距离:" + (float) distance / 100 + "km");
        } else {
            holder.tv_distance.setText("距离:" + distance + "m");
        }
        if(flag == 0){
            ImageLoader.getInstance().displayImage("http://"+list.get(position).getShopLogo(), holder.iv_logo,
                    ToolImage.getFadeOptions(R.drawable.ic_launcher, R.drawable.ic_launcher,
                            R.drawable.ic_launcher));
        }else{
            // When the logo has no "-", split[0] is the whole string.
            String[] split = list.get(position).getShopLogo().split("-");
            ImageLoader.getInstance().displayImage(Constant.DomainName + split[0], holder.iv_logo,
                    ToolImage.getFadeOptions(R.drawable.ic_launcher, R.drawable.ic_launcher,
                            R.drawable.ic_launcher));
        }

        //显示销量
        holder.tv_item_salevolume.setText("销量:" + list.get(position).getSaleVolume());
        return convertView;
    }

    private class ViewHolder {
        public TextView tv_name, tv_address, tv_distance,tv_item_salevolume;
        public ImageView iv_logo;
        public ImageView iv_call, iv_map;
    }
}
