/*
 * Package-private holder for three text views and one image view of a row.
 */
package com.ff.fmall.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder{

    TextView username;
    TextView time;
    TextView contont;
    ImageView userImage;
}
