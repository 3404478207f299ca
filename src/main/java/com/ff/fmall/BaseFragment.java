/*
 * Gives fragments the same loading dialog that BaseActivity has: showLoadingAnim builds the
 * animated dialog and keeps it in the dialog field, and disMissLoadingAnim closes it only while it
 * is showing.
 */
package com.ff.fmall;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.example.mylib.GifView;

public class BaseFragment extends Fragment {
    public Context context;
    Dialog dialog;

    /**
     * Each call replaces the stored dialog, so only the latest one can be dismissed.
     */
    public void showLoadingAnim(Context context) {
        this.dialog = new Dialog(context, R.style.customDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_window_loading, null);
        this.dialog.setContentView(contentView);
        ((GifView) contentView.findViewById(R.id.gif1)).setMovieResource(R.raw.loading_image2);
        this.dialog.show();
    }

    public void disMissLoadingAnim() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
