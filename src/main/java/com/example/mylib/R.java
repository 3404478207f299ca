package com.example.mylib;

public final class R {

    public static final class anim {
        public static final int cycle_4 = 2130968576;
        public static final int shake_y = 2130968591;
        public static final int reverse_down_anim = 2130968588;
        public static final int reverse_up_anim = 2130968589;
        public static final int rotating_anim = 2130968590;
    }

    public static final class attr {
        public static final int x_separator = 2130771968;
        public static final int x_customizeMarkerEnable = 2130771969;
        public static final int x_showMarkerTime = 2130771970;
        public static final int x_iOSStyleEnable = 2130771971;
        public static final int border_thickness = 2130771972;
        public static final int border_inside_color = 2130771973;
        public static final int border_outside_color = 2130771974;
        public static final int normalBg = 2130771975;
        public static final int pressBg = 2130771976;
        public static final int normalIcon = 2130771977;
        public static final int pressIcon = 2130771978;
        public static final int gif = 2130771979;
        public static final int paused = 2130771980;
        public static final int gifViewStyle = 2130771981;
    }

    public static final class color {
        public static final int normal = 2131099648;
        public static final int press = 2131099649;
        public static final int focue = 2131099650;
        public static final int white = 2131099651;
        public static final int black = 2131099652;
        public static final int gray = 2131099653;
        public static final int text_color = 2131099654;
        public static final int secordary_text_color = 2131099655;
        public static final int hint_text_color = 2131099656;
        public static final int divider_color = 2131099657;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }

    public static final class drawable {
        public static final int bg_button_green = 2130837521;
        public static final int bg_search = 2130837525;
        public static final int ic_arraw_left_white = 2130837572;
        public static final int ic_button_search = 2130837575;
        public static final int ic_pulltorefresh_arrow = 2130837598;
        public static final int loading = 2130837624;
        public static final int p1 = 2130837652;
        public static final int press = 2130837659;
        public static final int press2 = 2130837660;
        public static final int pull_icon_big = 2130837661;
        public static final int pull_to_refresh_header_background = 2130837662;
        public static final int pullup_icon_big = 2130837663;
        public static final int refreshing = 2130837671;
        public static final int selector_item = 2130837674;
        public static final int tab_bkg_line = 2130837698;
        public static final int tab_bkg_selected = 2130837699;
        public static final int white = 2130837720;
        public static final int white_trans = 2130837721;
        public static final int anim = 2130837512;
        public static final int arrow_down = 2130837513;
        public static final int arrow_down_shop = 2130837514;
        public static final int arrow_up_shop = 2130837515;
        public static final int flight_arrow_mini_down = 2130837557;
        public static final int flight_arrow_mini_up = 2130837558;
        public static final int normal = 2130837646;
        public static final int ic_launcher = 2130837592;
        public static final int icon_clear = 2130837606;
        public static final int load_failed = 2130837621;
        public static final int load_succeed = 2130837622;
        public static final int refresh_failed = 2130837669;
        public static final int refresh_succeed = 2130837670;
        public static final int transparent = 2130837701;
    }

    public static final class id {
        public static final int before_input = 2131558402;
        public static final int after_input = 2131558400;
        public static final int always = 2131558401;
        public static final int head_view = 2131558613;
        public static final int giv_anim = 2131558614;
        public static final int result = 2131558711;
        public static final int loadstate_tv = 2131558697;
        public static final int loading_icon = 2131558696;
        public static final int pullup_icon = 2131558695;
        public static final int lv = 2131558746;
        public static final int parent_lv = 2131558747;
        public static final int child_lv = 2131558748;
        public static final int tv = 2131558749;
        public static final int gif1 = 2131558745;
        public static final int pull_to_refresh_header = 2131558755;
        public static final int pull_to_refresh_image = 2131558757;
        public static final int pull_to_refresh_progress = 2131558756;
        public static final int pull_to_refresh_text = 2131558758;
        public static final int pull_to_refresh_updated_at = 2131558759;
        public static final int pull_icon = 2131558768;
        public static final int state_tv = 2131558770;
        public static final int refreshing_icon = 2131558769;
        public static final int state_iv = 2131558771;
        public static final int loadmore_view = 2131558694;
        public static final int loadstate_iv = 2131558698;
        public static final int path = 2131558707;
        public static final int button = 2131558708;
        public static final int list = 2131558709;
        public static final int downloadbar = 2131558710;
    }

    public static final class layout {
        public static final int load_more = 2130903100;
        public static final int pull_to_refresh_header = 2130903116;
        public static final int popup2 = 2130903113;
        public static final int popup_item = 2130903114;
        public static final int pop_window_loading = 2130903111;
        public static final int gif_headview = 2130903079;
        public static final int popup = 2130903112;
        public static final int refresh_head = 2130903120;
        public static final int main = 2130903102;
    }

    public static final class menu {
        public static final int main = 2131492864;
    }

    public static final class string {
        public static final int path = 2131230720;
        public static final int button = 2131230721;
        public static final int success = 2131230722;
        public static final int error = 2131230723;
        public static final int sdcarderror = 2131230724;
        public static final int head = 2131230725;
        public static final int pull_to_refresh = 2131230726;
        public static final int release_to_refresh = 2131230727;
        public static final int refreshing = 2131230728;
        public static final int refresh_succeed = 2131230729;
        public static final int refresh_fail = 2131230730;
        public static final int pullup_to_load = 2131230731;
        public static final int release_to_load = 2131230732;
        public static final int loading = 2131230733;
        public static final int load_succeed = 2131230734;
        public static final int load_fail = 2131230735;
    }

    public static final class style {
        public static final int Widget_GifView = 2131296258;
        public static final int AppTheme = 2131296257;
        public static final int AppBaseTheme = 2131296256;
    }

    public static final class styleable {
        public static final int[] CustomTheme = {2130771981};
        public static final int GifView_gif = 0;
        public static final int GifView_paused = 1;
        public static final int[] GifView = {2130771979, 2130771980};
        public static final int CustomTheme_gifViewStyle = 0;
        public static final int popupbtn_normalBg = 0;
        public static final int popupbtn_pressBg = 1;
        public static final int popupbtn_normalIcon = 2;
        public static final int popupbtn_pressIcon = 3;
        public static final int[] popupbtn = {2130771975, 2130771976, 2130771977, 2130771978};
        public static final int roundedimageview_border_thickness = 0;
        public static final int roundedimageview_border_inside_color = 1;
        public static final int roundedimageview_border_outside_color = 2;
        public static final int[] roundedimageview = {2130771972, 2130771973, 2130771974};
        public static final int XEditText_x_separator = 0;
        public static final int XEditText_x_customizeMarkerEnable = 1;
        public static final int XEditText_x_showMarkerTime = 2;
        public static final int XEditText_x_iOSStyleEnable = 3;
        public static final int[] XEditText = {2130771968, 2130771969, 2130771970, 2130771971};
    }

    public static final class raw {
        public static final int kitty = 2131034112;
        public static final int loading_image = 2131034113;
        public static final int loading_image0 = 2131034114;
        public static final int loading_image2 = 2131034115;
    }
}
