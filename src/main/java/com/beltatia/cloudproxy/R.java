package com.beltatia.cloudproxy;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int radius = 2130903949;

        private attr() {
        }
    }

    public static final class color {
        public static int activity_common_bg_color = 2131034139;
        public static int black = 2131034146;
        public static int gray = 2131034205;
        public static int mine_top_color = 2131034777;
        public static int mine_vip_top_color = 2131034778;
        public static int purple_200 = 2131034844;
        public static int purple_500 = 2131034845;
        public static int radio_button_text_color = 2131034846;
        public static int white = 2131034861;

        private color() {
        }
    }

    public static final class dimen {
        public static int common_icon_margin_left_17dp = 2131099734;
        public static int common_icon_margin_top_10dp = 2131099735;
        public static int common_icon_margin_top_20dp = 2131099736;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int acc_login_bg = 2131165303;
        public static int add_image_bg = 2131165304;
        public static int checkbox_selector = 2131165315;
        public static int circle_red_bg = 2131165316;
        public static int feedback_item_content_bg = 2131165322;
        public static int free_get_bg = 2131165323;
        public static int get_vip_bg = 2131165324;
        public static int ic_launcher = 2131165329;
        public static int item_line_list_bg = 2131165338;
        public static int line_bg = 2131165339;
        public static int line_item_free_bg = 2131165340;
        public static int line_item_vip_bg = 2131165341;
        public static int line_road_color_2_bg = 2131165342;
        public static int line_road_color_3_bg = 2131165343;
        public static int line_road_color_4_bg = 2131165344;
        public static int line_road_color_bg = 2131165345;
        public static int login_cb_selector = 2131165346;
        public static int logout_btn_bg = 2131165347;
        public static int main_proxy_circle_bg = 2131165360;
        public static int main_proxy_circle_green_bg = 2131165361;
        public static int main_proxy_circle_white_bg = 2131165362;
        public static int main_proxy_item_bg = 2131165363;
        public static int main_proxy_line_type_bg = 2131165364;
        public static int mine_coin_bg = 2131165375;
        public static int price_item_select_bg = 2131165426;
        public static int price_item_unselect_bg = 2131165427;
        public static int radio_button_selected_background = 2131165428;
        public static int radio_button_selector = 2131165429;
        public static int radio_button_unselected_background = 2131165430;
        public static int real_name_check_btn_bg = 2131165431;
        public static int sure_zhuxiao_btn_bg = 2131165432;
        public static int user_rule_dialog_bg = 2131165436;
        public static int vip_count_bg = 2131165437;
        public static int vip_go_bg = 2131165438;
        public static int wechat_login_bg = 2131165439;
        public static int zhuxiao_dialog_bg = 2131165440;

        private drawable() {
        }
    }

    public static final class id {
        public static int acc_et = 2131230734;
        public static int acc_login_rl = 2131230735;
        public static int add_image_button = 2131230793;
        public static int agree_tv = 2131230794;
        public static int arrow_iv = 2131230805;
        public static int avatar_iv = 2131230812;
        public static int avatar_rlt = 2131230813;
        public static int back_iv = 2131230814;
        public static int btn_connection = 2131230826;
        public static int cancel_tv = 2131230831;
        public static int check_select_iv = 2131230841;
        public static int check_tv = 2131230842;
        public static int checkbox = 2131230843;
        public static int commit_iv = 2131230853;
        public static int connect_tv = 2131230856;
        public static int connected_server_delay = 2131230857;
        public static int connection_duration = 2131230858;
        public static int connection_mode = 2131230859;
        public static int connection_speed = 2131230860;
        public static int connection_traffic = 2131230861;
        public static int content_layout = 2131230866;
        public static int content_tv = 2131230867;
        public static int core_version = 2131230871;
        public static int days_tv = 2131230880;
        public static int delete_button = 2131230885;
        public static int dialog_bg = 2131230893;
        public static int disagree_tv = 2131230901;
        public static int download_tv = 2131230903;
        public static int feebback_iv = 2131230929;
        public static int feedback_et = 2131230930;
        public static int feedback_rl = 2131230931;
        public static int free_tv = 2131230946;
        public static int get_free_vip_tv = 2131230949;
        public static int get_vip_tv = 2131230950;
        public static int go_vip_tv = 2131230954;
        public static int history_list_view = 2131230963;
        public static int huiyuan_iv = 2131230968;
        public static int huojian_bg_iv = 2131230969;
        public static int huojian_iv = 2131230970;
        public static int huojian_ll = 2131230971;
        public static int idcard_et = 2131230974;
        public static int image_selector_layout = 2131230979;
        public static int image_view = 2131230980;
        public static int images_recycler = 2131230981;
        public static int introduce_iv = 2131230986;
        public static int line_color_tv = 2131231000;
        public static int line_name_tv = 2131231001;
        public static int line_rl = 2131231002;
        public static int line_rv = 2131231003;
        public static int line_tv = 2131231004;
        public static int logout_tv = 2131231008;
        public static int main = 2131231010;
        public static int main_layout = 2131231011;
        public static int mess_days_tv = 2131231037;
        public static int mine_top_view = 2131231040;
        public static int name_et = 2131231073;
        public static int name_tv = 2131231074;
        public static int name_unverify_tv = 2131231075;
        public static int name_verify_tv = 2131231076;
        public static int nickname_et = 2131231087;
        public static int notice_tv = 2131231093;
        public static int pass1_et = 2131231123;
        public static int pass_et = 2131231124;
        public static int pay_rule_tv = 2131231128;
        public static int pay_tv = 2131231129;
        public static int personal_rl = 2131231132;
        public static int price_count_tv = 2131231137;
        public static int price_item_rl = 2131231138;
        public static int price_name_tv = 2131231139;
        public static int price_price_tv = 2131231140;
        public static int price_rv = 2131231141;
        public static int proxy_time_tv = 2131231144;
        public static int radio_button1 = 2131231146;
        public static int radio_button2 = 2131231147;
        public static int radio_button3 = 2131231148;
        public static int radio_button4 = 2131231149;
        public static int realname_tv = 2131231151;
        public static int realname_verify_rl = 2131231152;
        public static int reply_content_tv = 2131231154;
        public static int rule_rl = 2131231163;
        public static int rule_tv = 2131231164;
        public static int save_tv = 2131231167;
        public static int select_bg_view = 2131231186;
        public static int select_view = 2131231188;
        public static int server_delay = 2131231191;
        public static int serverlb_et = 2131231192;
        public static int setting_iv = 2131231193;
        public static int signup_iv = 2131231200;
        public static int status_iv = 2131231228;
        public static int status_tv = 2131231229;
        public static int sure_tv = 2131231235;
        public static int textview = 2131231266;
        public static int third_rl = 2131231267;
        public static int time_tv = 2131231269;
        public static int tj_iv = 2131231273;
        public static int type_tv = 2131231286;
        public static int upload_tv = 2131231291;
        public static int use_help_rl = 2131231293;
        public static int version_rl = 2131231294;
        public static int vip_iv = 2131231302;
        public static int wechat_login_rl = 2131231305;
        public static int wode_iv = 2131231310;
        public static int ys_rl = 2131231316;
        public static int zhuan_iv = 2131231317;
        public static int zhuxiao_sure_tv = 2131231318;
        public static int zhuxiao_tv = 2131231319;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_acc_login = 2131427356;
        public static int activity_acc_signup = 2131427357;
        public static int activity_feedback = 2131427358;
        public static int activity_feedback_details = 2131427359;
        public static int activity_line_choose = 2131427360;
        public static int activity_load_info = 2131427361;
        public static int activity_login = 2131427362;
        public static int activity_main = 2131427363;
        public static int activity_mine = 2131427364;
        public static int activity_real_name = 2131427365;
        public static int activity_setting = 2131427366;
        public static int activity_splash = 2131427367;
        public static int activity_update_nick_name = 2131427368;
        public static int activity_use_help = 2131427369;
        public static int activity_vip = 2131427370;
        public static int activity_zhu_xiao = 2131427371;
        public static int dialog_fullscreen = 2131427388;
        public static int dialog_fullscreen_notice_vip = 2131427389;
        public static int dialog_fullscreen_real_name = 2131427390;
        public static int dialog_fullscreen_user_rule = 2131427391;
        public static int dialog_fullscreen_zhuxiao = 2131427392;
        public static int image_item = 2131427393;
        public static int item_feedback_history = 2131427394;
        public static int item_layout_line_list = 2131427395;
        public static int item_layout_price_list = 2131427396;
        public static int item_layout_use_help = 2131427397;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int acc = 2131558400;
        public static int back = 2131558401;
        public static int bbh = 2131558402;
        public static int bg = 2131558403;
        public static int bgk = 2131558404;
        public static int button = 2131558405;
        public static int bz = 2131558406;
        public static int cb_xz = 2131558407;
        public static int download = 2131558408;
        public static int dt = 2131558409;
        public static int go = 2131558410;
        public static int gx = 2131558411;
        public static int hj = 2131558412;
        public static int huiyuan = 2131558413;
        public static int huojian = 2131558414;
        public static int huojianbai = 2131558415;
        public static int hyhand = 2131558416;
        public static int i_acc = 2131558417;
        public static int i_use = 2131558418;
        public static int ic_add_image = 2131558419;
        public static int ic_delete = 2131558420;
        public static int ic_logo = 2131558421;
        public static int ip = 2131558422;
        public static int jb = 2131558423;
        public static int k = 2131558424;
        public static int kf = 2131558425;
        public static int main_bg = 2131558426;
        public static int qxl = 2131558427;
        public static int rtx = 2131558428;
        public static int smrz = 2131558429;
        public static int splash_bg = 2131558430;
        public static int sz = 2131558431;
        public static int tc = 2131558432;
        public static int th = 2131558433;
        public static int time = 2131558434;
        public static int tj = 2131558435;
        public static int tou = 2131558436;
        public static int tsfhy = 2131558437;
        public static int upload = 2131558438;
        public static int use = 2131558439;
        public static int vip = 2131558440;
        public static int vip_vip = 2131558441;
        public static int wechat = 2131558442;
        public static int wg = 2131558443;
        public static int window_bg = 2131558444;
        public static int wlj = 2131558445;
        public static int wode = 2131558446;
        public static int wx = 2131558447;
        public static int wxz = 2131558448;
        public static int xz = 2131558449;
        public static int yilianjie = 2131558450;
        public static int zhuan1 = 2131558451;
        public static int zhuan2 = 2131558452;
        public static int zhuan3 = 2131558453;
        public static int zn = 2131558454;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_V2rayExample = 2131755633;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }

    public static final class styleable {
        public static int[] RoundImageView = {2130903949};
        public static int RoundImageView_radius = 0;

        private styleable() {
        }
    }
}
