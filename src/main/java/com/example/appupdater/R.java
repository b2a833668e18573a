package com.example.appupdater;

public final class R {
    public static final class color {
        public static final int transparent=0x7f060000;
    }
    public static final class drawable {
        public static final int appupdate_download_bar=0x7f020004;
        public static final int appupdate_fillet_gray_top=0x7f020005;
        public static final int appupdate_fillet_top=0x7f020006;
        public static final int callwith_pop_close_normal=0x7f020010;
        public static final int callwith_pop_close_pressed=0x7f020011;
        public static final int callwith_pop_messages_normal=0x7f020012;
        public static final int dialog_title_sos=0x7f020017;
        public static final int ic_launcher=0x7f02001d;
        public static final int icon_app=0x7f020020;
    }
    public static final class id {
        public static final int appupdate_hint_content=0x7f0a0032;
        public static final int iv_appicon=0x7f0a0048;
        public static final int ll_title=0x7f0a0043;
        public static final int pb_appupdate_progress=0x7f0a0033;
        public static final int pb_downloader=0x7f0a004a;
        public static final int tv_appupdate_background_download=0x7f0a0037;
        public static final int tv_appupdate_network_content=0x7f0a0039;
        public static final int tv_appupdate_pb_percent=0x7f0a0034;
        public static final int tv_appupdate_pb_percent1=0x7f0a0035;
        public static final int tv_appupdate_progress_cancel=0x7f0a0038;
        public static final int tv_appupdate_progress_number=0x7f0a0036;
        public static final int tv_content=0x7f0a0044;
        public static final int tv_currentProgress=0x7f0a004b;
        public static final int tv_later=0x7f0a0046;
        public static final int tv_network_later=0x7f0a003b;
        public static final int tv_network_update=0x7f0a003a;
        public static final int tv_tips=0x7f0a0049;
        public static final int tv_title=0x7f0a0011;
        public static final int tv_toast=0x7f0a005a;
        public static final int tv_update=0x7f0a0045;
    }
    public static final class layout {
        public static final int appupdate_dialog_download=0x7f030005;
        public static final int appupdate_network_dialog=0x7f030006;
        public static final int dialog_update_msg=0x7f03000a;
        public static final int notification_downloader=0x7f03000c;
        public static final int toast_update_msg=0x7f030013;
    }
    public static final class string {
        public static final int action_settings=0x7f040002;
        /**  更新提示框 
         */
         public static final int appUpdate_hide=0x7f040013;
         public static final int appUpdate_name=0x7f040000;
         public static final int appUpdate_network_tips=0x7f040012;
         public static final int hello_world=0x7f040001;
         public static final int wht_cancel=0x7f04000f;
         public static final int wht_confirm=0x7f04000e;
         public static final int wht_downloading=0x7f040011;
         public static final int wht_net_problem=0x7f04000c;
         public static final int wht_remind=0x7f040010;
         public static final int wht_sdnotfound=0x7f04000d;
         public static final int wht_trynexttime=0x7f04000b;
         public static final int wht_update_downloadfailed=0x7f040007;
        /**  更新 
         */
        public static final int wht_update_downloading=0x7f040005;
        public static final int wht_update_downloadover=0x7f040006;
        public static final int wht_update_later=0x7f04000a;
        public static final int wht_update_startdownload=0x7f040004;
        public static final int wht_update_titlefornewversion=0x7f040008;
        public static final int wht_update_update=0x7f040009;
         public static final int wtf=0x7f040003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        /**  Application theme. 
         */
        public static final int AppTheme=0x7f050001;
        /**  自定义Dialog 
         */
        public static final int Diy_Dialog=0x7f050002;
    }
}
