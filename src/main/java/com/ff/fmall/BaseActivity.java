/*
 * Base class for the app's screens. onCreate removes the window title, installs a shared frame
 * with a title bar, a return button and a right-hand menu, and then calls loadViewLayout,
 * findViewById and loadData in that order. setContentView places the subclass layout inside
 * frame_content, and findViewById searches only that inflated layout. For this reason subclasses
 * must call setContentView inside loadViewLayout before looking up any view. The class also
 * provides a GIF loading dialog and a progress dialog.
 */
package com.ff.fmall;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mylib.GifView;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
    ImageView btn_return;
    ButtonClick buttonClick;
    Dialog dialog;
    private View inflate;
    LinearLayout layout_content;
    ProgressDialog progressDialog;
    RelativeLayout rl_titlebar;
    TextView tv_menu;
    TextView tv_title;

    protected abstract void findViewById();

    protected abstract void loadData();

    protected abstract void loadViewLayout();

    @Override
    public abstract void onClick(View view);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Calls super here, because the overridden setContentView would need layout_content, which
        // has not been looked up yet.
        super.setContentView(R.layout.activity_base);
        initView();
    }

    private void initView() {
        // Calls super here, because the override searches the inflated subclass layout, which is
        // still null at this point.
        this.btn_return = (ImageView) super.findViewById(R.id.btn_return);
        this.btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
        this.tv_title = (TextView) super.findViewById(R.id.tv_title);
        this.tv_menu = (TextView) super.findViewById(R.id.tv_menu);
        this.buttonClick = new ButtonClick();
        this.tv_menu.setOnClickListener(this.buttonClick);
        this.layout_content = (LinearLayout) super.findViewById(R.id.frame_content);
        this.rl_titlebar = (RelativeLayout) super.findViewById(R.id.rl_titlebar);
        // The order matters: loadViewLayout sets the inflated view, findViewById depends on it,
        // and loadData can then use the views that were found.
        loadViewLayout();
        findViewById();
        loadData();
    }

    private class ButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the menu text triggers onRightButtonClick. Subclasses override that method
                // to handle it.
                case R.id.tv_menu:
                    BaseActivity.this.onRightButtonClick(v);
                    return;
                default:
                    return;
            }
        }
    }

    protected void onRightButtonClick(View v) {
    }

    /**
     * Passing false does nothing. It never hides a menu that is already visible.
     */
    public void setRightMenuVisible(boolean ifCanseen) {
        if (ifCanseen) {
            this.tv_menu.setVisibility(View.VISIBLE);
        }
    }

    // Subclass layouts are placed inside the content area of the base layout
    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so the root layout parameters in that XML are not applied
        // when the view is added below.
        this.inflate = getLayoutInflater().inflate(layoutResID, null);
        setContentView(this.inflate);
    }

    @Override
    public void setContentView(View view) {
        // Clearing the area first means a second call replaces the previous layout instead of
        // stacking on top of it.
        this.layout_content.removeAllViews();
        this.layout_content.addView(view);
    }

    /**
     * Passing true does nothing. This method only ever hides the bar.
     */
    public void setTitleBarVisible(boolean ifCanseen) {
        if (!ifCanseen) {
            this.rl_titlebar.setVisibility(View.GONE);
        }
    }

    public void setTitle(String pagetitle) {
        this.tv_title.setText(pagetitle);
    }

    // Looks views up in the subclass layout, not in the base layout
    @Override
    public View findViewById(int id) {
        // Ids that exist only in the base frame, such as tv_title, return null here.
        return this.inflate.findViewById(id);
    }

    public void showLoadingAnim(Context context) {
        // Each call makes a new dialog and overwrites the field, so disMissLoadingAnim can close
        // only the most recent one.
        this.dialog = new Dialog(context, R.style.customDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_window_loading, null);
        this.dialog.setContentView(contentView);
        ((GifView) contentView.findViewById(R.id.gif1)).setMovieResource(R.raw.loading_image2);
        this.dialog.show();
    }

    /**
     * Does nothing if no dialog has been shown yet or if the dialog is already closed.
     */
    public void disMissLoadingAnim() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    protected void showProgressDialog() {
        // The dialog is created once and then reused. If the activity is finishing and no dialog
        // exists yet, the method returns without showing anything.
        if (!isFinishing() && this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
        }
        if (this.progressDialog == null) {
            return;
        }
        this.progressDialog.setTitle("正在读取数据");
        this.progressDialog.setMessage("请稍候……");
        this.progressDialog.show();
    }

    protected void closeProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The field is cleared after dismissing, so showProgressDialog would build a new dialog.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        super.onDestroy();
    }
}
