package com.gensee.webcast;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int about_tip_color=0x7f060054;
        public static final int audio_open_tip_tv=0x7f060016;
        public static final int black=0x7f060004;
        public static final int card_expand_tv=0x7f060041;
        public static final int card_page_content_tip_bg=0x7f060044;
        public static final int card_page_content_tip_tv=0x7f060045;
        public static final int card_page_options_tv=0x7f060048;
        public static final int card_page_result_failure=0x7f060046;
        public static final int card_page_result_success=0x7f060047;
        public static final int card_page_title_line_tv=0x7f060043;
        /**
         * 卡片
         */
        public static final int card_page_title_tv=0x7f060042;
        public static final int chat_bg=0x7f060021;
        /**
         * 聊天
         */
        public static final int chat_bottom_bg=0x7f06001c;
        public static final int chat_edit_view=0x7f06001f;
        public static final int chat_edit_view_unenaable=0x7f060020;
        public static final int chat_send=0x7f06001d;
        public static final int chat_send_unenable=0x7f06001e;
        public static final int color_nav_bg=0x7f060008;
        public static final int content_color=0x7f06000b;
        public static final int dialog_btn=0x7f06000c;
        public static final int dialog_btn_text=0x7f060051;
        public static final int dialog_line=0x7f060050;
        public static final int doc_default_bg=0x7f06000d;
        public static final int doc_guide_bg=0x7f060007;
        public static final int doc_private_sep=0x7f06000e;
        public static final int idc_title_tv=0x7f060053;
        public static final int item_ly_pop_normal=0x7f060013;
        public static final int item_ly_pop_press=0x7f060014;
        public static final int join_bg=0x7f060002;
        public static final int join_input_edt=0x7f060018;
        public static final int join_input_error_tv=0x7f06001a;
        public static final int join_input_hint_edt=0x7f060019;
        /**
         * 加入
         */
        public static final int join_scan_tip=0x7f060017;
        public static final int linmic_bg=0x7f060001;
        public static final int lottery_finish_text=0x7f06004c;
        public static final int lottery_going_bg=0x7f06004a;
        public static final int lottery_going_text=0x7f060049;
        /**
         * 抽奖
         */
        public static final int lottery_name=0x7f06001b;
        public static final int lottery_title_tv=0x7f06004b;
        public static final int mid_tab_bg_active=0x7f06002e;
        public static final int mid_tab_bg_nor=0x7f06002d;
        public static final int mid_tab_text_nor=0x7f06002f;
        public static final int msg_bottom_bg=0x7f060033;
        public static final int msg_content=0x7f060031;
        public static final int msg_other=0x7f060032;
        public static final int msg_tip_bg=0x7f060030;
        public static final int other_color_pop=0x7f06000f;
        public static final int pop_list_do_line_bg=0x7f060012;
        public static final int pop_list_do_text=0x7f060015;
        public static final int pop_more_text=0x7f060052;
        /**
         * 私聊
         */
        public static final int private_chat_offline_title=0x7f060023;
        public static final int private_chat_title=0x7f060022;
        public static final int private_chat_title_sep=0x7f060024;
        public static final int private_content=0x7f060025;
        public static final int private_time=0x7f060026;
        public static final int public_chat_item_default_content=0x7f060029;
        public static final int public_chat_item_default_tip=0x7f060028;
        public static final int public_chat_item_host_tip=0x7f060027;
        public static final int public_chat_item_line=0x7f06002c;
        /**
         * 公聊
         */
        public static final int public_chat_item_sys_content=0x7f06002a;
        public static final int public_chat_item_to_tip=0x7f06002b;
        public static final int qa_item_answer_question=0x7f060038;
        public static final int qa_item_answer_tip=0x7f060035;
        public static final int qa_item_content=0x7f060036;
        public static final int qa_item_question_tip=0x7f060034;
        public static final int qa_item_time=0x7f060037;
        public static final int roll_call_time_tv=0x7f060011;
        public static final int roll_call_tip_tv=0x7f060010;
        public static final int rollcall_going_tv=0x7f06004d;
        public static final int share_line=0x7f06004e;
        public static final int share_text=0x7f06004f;
        public static final int status_ing=0x7f060003;
        public static final int title_bar_bg=0x7f060000;
        public static final int top_color=0x7f060009;
        public static final int transparent=0x7f060006;
        public static final int video_color_default=0x7f06000a;
        public static final int vote_child_item_tv=0x7f06003f;
        /**
         * 投票
         */
        public static final int vote_count_tv=0x7f06003d;
        public static final int vote_force_bg=0x7f06003c;
        public static final int vote_force_tv=0x7f06003b;
        public static final int vote_group_item_tv=0x7f06003e;
        public static final int vote_text_tv=0x7f060040;
        public static final int vote_title_live_iv=0x7f06003a;
        public static final int vote_title_tv=0x7f060039;
        public static final int white=0x7f060005;
    }
    public static final class dimen {
        public static final int about_content_top=0x7f0400c2;
        public static final int about_pop_share_height=0x7f0400c9;
        public static final int about_pop_share_width=0x7f0400c8;
        public static final int about_share_left=0x7f0400c7;
        /**
         * 设置分享区域
         */
        public static final int about_share_top=0x7f0400c6;
        public static final int about_share_tv=0x7f0400c5;
        /**
         * 设置内容
         */
        public static final int about_tip_top=0x7f0400c3;
        public static final int about_tip_tv=0x7f0400c4;
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
        public static final int audio_open_padding=0x7f040034;
        public static final int audio_open_tv_left=0x7f040035;
        public static final int audio_open_tv_right=0x7f040036;
        public static final int audio_open_tv_size=0x7f040037;
        public static final int bottom_btn_length=0x7f040013;
        /**
         * 底部按钮
         */
        public static final int bottom_btn_text_size=0x7f040014;
        public static final int bottom_btn_ver=0x7f040015;
        public static final int card_expand_tv=0x7f040092;
        /**
         * 卡片列表
         */
        public static final int card_margin_bottom=0x7f040091;
        /**
         * 卡片
         */
        public static final int card_page_content_tip_height=0x7f040098;
        public static final int card_page_content_tip_tv=0x7f040097;
        /**
         * 卡片主界面
         */
        public static final int card_page_margin_hor=0x7f040093;
        public static final int card_page_options_tv=0x7f0400a4;
        public static final int card_page_publish_bth_bottom=0x7f04009a;
        public static final int card_page_publish_btn=0x7f04009e;
        public static final int card_page_publish_btn_height=0x7f04009d;
        public static final int card_page_publish_btn_width=0x7f04009c;
        public static final int card_page_publish_option_item=0x7f04009b;
        public static final int card_page_publish_option_ver=0x7f040099;
        public static final int card_page_result_publish_item_top=0x7f0400a2;
        public static final int card_page_result_publish_options_bottom=0x7f0400a0;
        public static final int card_page_result_publish_options_top=0x7f04009f;
        public static final int card_page_result_publish_tip_bottom=0x7f0400a1;
        public static final int card_page_title_height=0x7f040095;
        public static final int card_page_title_hor=0x7f040096;
        public static final int card_page_title_tv=0x7f040094;
        public static final int card_progredd_hor=0x7f0400a3;
        public static final int chat_bottom=0x7f04004a;
        /**
         * 聊天
         */
        public static final int chat_bottom_left=0x7f04004b;
        public static final int chat_bottom_right_1=0x7f04004c;
        public static final int chat_bottom_right_2=0x7f04004d;
        public static final int chat_editview_context=0x7f04004f;
        public static final int chat_send=0x7f04004e;
        public static final int chatcontexttext=0x7f040011;
        public static final int chatnametext=0x7f040010;
        public static final int chattimetext=0x7f040012;
        public static final int emotion_panel_height=0x7f040050;
        public static final int idc_btn_bottom=0x7f0400bf;
        public static final int idc_btn_top=0x7f0400c0;
        public static final int idc_btn_tv=0x7f0400bd;
        public static final int idc_content_item=0x7f0400be;
        public static final int idc_content_left=0x7f0400ba;
        public static final int idc_content_top=0x7f0400b9;
        public static final int idc_height=0x7f0400b4;
        public static final int idc_height_btn=0x7f0400bc;
        public static final int idc_max_ver=0x7f0400c1;
        public static final int idc_title_height=0x7f0400b7;
        public static final int idc_title_left=0x7f0400b6;
        /**
         * 独立域名页面
         */
        public static final int idc_title_tv=0x7f0400b8;
        public static final int idc_width=0x7f0400b5;
        public static final int idc_width_btn=0x7f0400bb;
        public static final int join_input_clear_iv_left=0x7f040045;
        public static final int join_input_edt=0x7f04003e;
        public static final int join_input_edt_height=0x7f040046;
        public static final int join_input_error_padding_left=0x7f040040;
        public static final int join_input_error_tv=0x7f04003f;
        public static final int join_input_errror_padding_ver=0x7f040041;
        public static final int join_input_ver=0x7f04003d;
        public static final int join_padding_hor=0x7f04003b;
        public static final int join_padding_top=0x7f04003c;
        /**
         * 加入界面
         */
        public static final int join_scan_iv_margin=0x7f040043;
        public static final int join_scan_margin=0x7f040042;
        public static final int join_scan_margin_right=0x7f04003a;
        public static final int join_scan_tip=0x7f040039;
        /**
         * 二维码输入
         */
        public static final int join_scan_tip_tv=0x7f040044;
        public static final int join_tittle_height=0x7f04000e;
        public static final int join_tittle_size=0x7f04000f;
        public static final int line_mic_land_width=0x7f040006;
        public static final int lottery_finish_hor=0x7f0400ab;
        public static final int lottery_finish_item_hor=0x7f0400ac;
        /**
         * 抽奖页面
         */
        public static final int lottery_finish_text=0x7f0400aa;
        public static final int lottery_going_text=0x7f0400a9;
        public static final int lottery_height=0x7f0400a6;
        public static final int lottery_image_height=0x7f040033;
        public static final int lottery_image_width=0x7f040032;
        public static final int lottery_margin_hor=0x7f04002c;
        public static final int lottery_name_bottom_dp=0x7f040030;
        public static final int lottery_name_interval_dp=0x7f040031;
        public static final int lottery_name_sp=0x7f04002e;
        public static final int lottery_name_top_dp=0x7f04002f;
        public static final int lottery_title_height=0x7f0400ad;
        public static final int lottery_title_hor=0x7f0400a7;
        public static final int lottery_title_sp=0x7f04002d;
        public static final int lottery_title_tv=0x7f0400a8;
        /**
         * 抽奖
         */
        public static final int lottery_width=0x7f0400a5;
        public static final int lv_padding_bottom=0x7f040051;
        public static final int msg_bottom_ly=0x7f040073;
        public static final int msg_bottom_tv=0x7f040074;
        public static final int msg_content=0x7f04006f;
        public static final int msg_other=0x7f040070;
        public static final int msg_tip_height=0x7f040071;
        public static final int msg_tip_iv_left=0x7f04006d;
        /**
         * 系统消息
         */
        public static final int msg_tip_iv_right=0x7f04006e;
        public static final int msg_top_tip_tv=0x7f040072;
        public static final int pop_img_margin_left=0x7f040048;
        public static final int pop_img_text_dis=0x7f040047;
        public static final int pop_item_divide_height=0x7f040049;
        public static final int pop_list_do_text=0x7f040028;
        /**
         * pop
         */
        public static final int pop_list_item_height=0x7f04002b;
        public static final int pop_list_pop_height=0x7f04002a;
        public static final int pop_list_pop_width=0x7f040029;
        public static final int pop_more_text=0x7f0400b3;
        public static final int private_chat_title=0x7f04005e;
        /**
         * 私聊
         */
        public static final int private_chat_title_left=0x7f04005f;
        public static final int private_chat_title_offline_text=0x7f04005d;
        public static final int private_chat_title_right=0x7f040060;
        public static final int private_chat_title_sep=0x7f040061;
        public static final int private_chat_title_text=0x7f04005c;
        public static final int private_content=0x7f040064;
        public static final int private_content_paddingLeft=0x7f040065;
        public static final int private_item_content_left=0x7f040068;
        public static final int private_item_content_margin=0x7f040069;
        public static final int private_item_time_left=0x7f04006c;
        public static final int private_item_title_left1=0x7f04006a;
        public static final int private_item_title_left2=0x7f04006b;
        public static final int private_item_ver=0x7f040067;
        public static final int private_time=0x7f040063;
        public static final int private_to_name=0x7f040062;
        public static final int private_top=0x7f040066;
        public static final int public_chat_item_content=0x7f040059;
        /**
         * 公聊
         */
        public static final int public_chat_item_hor=0x7f040055;
        public static final int public_chat_item_left=0x7f040054;
        public static final int public_chat_item_line_left=0x7f04005a;
        public static final int public_chat_item_time=0x7f040058;
        public static final int public_chat_item_tip=0x7f040057;
        public static final int public_chat_item_top=0x7f040053;
        public static final int public_chat_item_ver=0x7f040056;
        public static final int public_chat_line_top=0x7f04005b;
        public static final int public_chat_ver_line=0x7f040052;
        public static final int qa_item_content=0x7f040078;
        public static final int qa_item_content_ver=0x7f040077;
        public static final int qa_item_expand_left_iv=0x7f04007a;
        /**
         * 提问
         */
        public static final int qa_item_hor=0x7f040076;
        public static final int qa_item_time=0x7f040079;
        public static final int qa_item_top=0x7f040075;
        public static final int rollcall_going_roll_btn=0x7f0400b0;
        public static final int rollcall_going_roll_top=0x7f0400b2;
        public static final int rollcall_going_roll_tv=0x7f0400af;
        public static final int rollcall_going_time_top=0x7f0400b1;
        public static final int rollcall_going_tv=0x7f0400ae;
        public static final int tab_height=0x7f040005;
        public static final int title_btn_width=0x7f04000d;
        public static final int title_height=0x7f04000c;
        public static final int title_height_horizontal=0x7f040004;
        public static final int title_height_vertical=0x7f040002;
        public static final int title_left_padding=0x7f040007;
        public static final int title_margin_hor=0x7f040003;
        public static final int title_name=0x7f040009;
        public static final int title_other=0x7f04000a;
        public static final int title_right_padding=0x7f040008;
        public static final int title_size=0x7f04000b;
        public static final int video_txt_margin=0x7f040038;
        public static final int volume_bright_height=0x7f0400ca;
        public static final int volume_bright_padding=0x7f0400cc;
        public static final int volume_bright_text=0x7f0400cd;
        public static final int volume_bright_width=0x7f0400cb;
        public static final int vote_answer_item_ver=0x7f04001d;
        public static final int vote_answer_tv=0x7f04001f;
        /**
         * 投票
         */
        public static final int vote_bottom_btn_hor=0x7f04007f;
        public static final int vote_bottom_btn_margin_top=0x7f040021;
        public static final int vote_bottom_btn_padding=0x7f040022;
        public static final int vote_bottom_btn_text=0x7f040080;
        public static final int vote_bottom_ly=0x7f04007e;
        public static final int vote_child_item_padding1_hor=0x7f04008a;
        public static final int vote_child_item_padding2_hor=0x7f04008b;
        public static final int vote_child_item_padding_hor=0x7f040089;
        public static final int vote_child_item_padding_top=0x7f04008c;
        public static final int vote_child_item_tv=0x7f04008d;
        public static final int vote_count_tv=0x7f040085;
        public static final int vote_count_tv_left=0x7f040084;
        public static final int vote_force_hor=0x7f040083;
        public static final int vote_force_ly=0x7f040081;
        public static final int vote_force_tv=0x7f040082;
        public static final int vote_group_item_padding_hor=0x7f040087;
        public static final int vote_group_item_padding_top=0x7f040086;
        public static final int vote_group_item_tv=0x7f040088;
        public static final int vote_landscape_top=0x7f040023;
        public static final int vote_lv_ver=0x7f04001a;
        public static final int vote_margin_hor=0x7f040017;
        public static final int vote_progredd_hor=0x7f04008f;
        public static final int vote_question_bottom=0x7f04001c;
        public static final int vote_question_top=0x7f04001b;
        public static final int vote_question_tv=0x7f04001e;
        public static final int vote_receive_item_top=0x7f040025;
        public static final int vote_receive_item_ver=0x7f040026;
        public static final int vote_receive_margin_ver=0x7f040024;
        public static final int vote_receive_total_join=0x7f040027;
        public static final int vote_select_lenght=0x7f040020;
        public static final int vote_select_size_tv=0x7f040016;
        public static final int vote_select_top_ver=0x7f040019;
        public static final int vote_text_height=0x7f04008e;
        public static final int vote_text_tv=0x7f040090;
        public static final int vote_title_top=0x7f04007b;
        public static final int vote_title_top_hor=0x7f04007d;
        public static final int vote_title_tv=0x7f04007c;
        public static final int vote_top_ver=0x7f040018;
    }
    public static final class drawable {
        public static final int aa=0x7f020000;
        /**
         * 关于页面
         */
        public static final int about_logo=0x7f020001;
        public static final int anno_arrow=0x7f020002;
        public static final int anno_pointer=0x7f020003;
        public static final int anno_pointer_cross=0x7f020004;
        public static final int app_scan=0x7f020005;
        public static final int audio_default=0x7f020006;
        public static final int back=0x7f020007;
        public static final int bright_on=0x7f020008;
        public static final int bright_volume_bg=0x7f020009;
        public static final int brow_bs=0x7f02000a;
        public static final int brow_dx=0x7f02000b;
        public static final int brow_fd=0x7f02000c;
        public static final int brow_fn=0x7f02000d;
        public static final int brow_gx=0x7f02000e;
        public static final int brow_gz=0x7f02000f;
        public static final int brow_lh=0x7f020010;
        public static final int brow_lw=0x7f020011;
        public static final int brow_nh=0x7f020012;
        public static final int brow_sx=0x7f020013;
        public static final int brow_tkl=0x7f020014;
        public static final int brow_tml=0x7f020015;
        public static final int brow_wl=0x7f020016;
        public static final int brow_xh=0x7f020017;
        public static final int brow_yw=0x7f020018;
        public static final int brow_zdsk=0x7f020019;
        public static final int brow_zj=0x7f02001a;
        public static final int brow_zt=0x7f02001b;
        /**
         * 卡片
         */
        public static final int card_expand=0x7f02001c;
        public static final int card_multi_default=0x7f02001d;
        public static final int card_multi_select=0x7f02001e;
        public static final int card_single_default=0x7f02001f;
        public static final int card_single_error=0x7f020020;
        public static final int card_single_select=0x7f020021;
        public static final int card_single_success=0x7f020022;
        public static final int card_suojin=0x7f020023;
        public static final int chat_avatar_default=0x7f020024;
        /**
         * 聊天
         */
        public static final int chat_avatar_select=0x7f020025;
        public static final int chat_avatar_unenable=0x7f020026;
        public static final int chat_default_iv=0x7f020027;
        public static final int chat_edt_enable=0x7f020028;
        public static final int chat_edt_select=0x7f020029;
        public static final int chat_edt_unenable=0x7f02002a;
        public static final int chat_host_iv=0x7f02002b;
        public static final int chat_self_default=0x7f02002c;
        public static final int chat_self_select=0x7f02002d;
        public static final int chat_sys_iv=0x7f02002e;
        public static final int chat_viewpage_fource=0x7f02002f;
        public static final int chat_viewpage_unfource=0x7f020030;
        public static final int checkbox_checked=0x7f020031;
        public static final int checkbox_checked_gray=0x7f020032;
        public static final int checkbox_unchecked=0x7f020033;
        public static final int close=0x7f020034;
        public static final int cycle_gray_bg=0x7f020035;
        public static final int diagnose_failure=0x7f020036;
        public static final int diagnose_ok=0x7f020037;
        public static final int dialog_bg=0x7f020038;
        public static final int dialog_bottom_center=0x7f020039;
        public static final int dialog_bottom_line=0x7f02003a;
        public static final int dialog_top_ling=0x7f02003b;
        public static final int domain_list=0x7f02003c;
        public static final int edt_clear=0x7f02003d;
        public static final int edt_down=0x7f02003e;
        /**
         * 输入框图标
         */
        public static final int edt_up=0x7f02003f;
        public static final int emotion_bz=0x7f020040;
        public static final int emotion_fd=0x7f020041;
        public static final int emotion_gg=0x7f020042;
        public static final int emotion_gz=0x7f020043;
        public static final int emotion_hx=0x7f020044;
        public static final int emotion_jk=0x7f020045;
        public static final int emotion_jy=0x7f020046;
        public static final int emotion_kb=0x7f020047;
        public static final int emotion_kl=0x7f020048;
        public static final int emotion_ll=0x7f020049;
        public static final int emotion_qd=0x7f02004a;
        public static final int emotion_qh=0x7f02004b;
        public static final int emotion_qq=0x7f02004c;
        public static final int emotion_rb=0x7f02004d;
        public static final int emotion_se=0x7f02004e;
        public static final int emotion_tx=0x7f02004f;
        public static final int emotion_xu=0x7f020050;
        public static final int emotion_yun=0x7f020051;
        /**
         * 退出中
         */
        public static final int exit_wait=0x7f020052;
        public static final int freepen_ex=0x7f020053;
        public static final int ic_launcher=0x7f020054;
        public static final int ic_pulltorefresh_arrow=0x7f020055;
        public static final int icon_back=0x7f020056;
        public static final int icon_battery1=0x7f020057;
        public static final int icon_battery2=0x7f020058;
        public static final int icon_battery3=0x7f020059;
        public static final int icon_battery4=0x7f02005a;
        public static final int icon_battery5=0x7f02005b;
        public static final int icon_battery_charging=0x7f02005c;
        public static final int icon_casting=0x7f02005d;
        public static final int icon_doc_def=0x7f02005e;
        public static final int icon_hand_bg=0x7f02005f;
        public static final int icon_handed=0x7f020060;
        public static final int icon_handup=0x7f020061;
        public static final int icon_mic=0x7f020062;
        public static final int icon_more=0x7f020063;
        public static final int icon_more_about=0x7f020064;
        public static final int icon_more_diagnos=0x7f020065;
        public static final int icon_more_netswitch=0x7f020066;
        public static final int icon_more_share=0x7f020067;
        public static final int icon_more_switch=0x7f020068;
        public static final int icon_switch_content=0x7f020069;
        public static final int icon_switch_fullscreen=0x7f02006a;
        public static final int icon_uncast=0x7f02006b;
        public static final int icon_video_close=0x7f02006c;
        public static final int icon_video_def=0x7f02006d;
        public static final int icon_video_open=0x7f02006e;
        public static final int idc_default=0x7f02006f;
        public static final int idc_select=0x7f020070;
        public static final int join_btn=0x7f020071;
        public static final int join_scan_iv=0x7f020072;
        /**
         * 加入
         */
        public static final int join_text_btn=0x7f020073;
        public static final int line_mic_land_bg=0x7f020074;
        public static final int loading148x148=0x7f020075;
        public static final int loading_progressbar=0x7f020076;
        public static final int loading_progressbar148x148=0x7f020077;
        public static final int loading_x60=0x7f020078;
        public static final int lottery_finish_bg=0x7f020079;
        /**
         * 抽奖
         */
        public static final int lottery_going_iv=0x7f02007a;
        public static final int lottery_going_progressbar=0x7f02007b;
        public static final int lottery_going_tv=0x7f02007c;
        public static final int lottery_progress_item=0x7f02007d;
        public static final int mic_volume_line=0x7f02007e;
        public static final int msg_tip=0x7f02007f;
        public static final int msg_tip_bg=0x7f020080;
        public static final int no_wifi=0x7f020081;
        public static final int option_success=0x7f020082;
        public static final int options_error=0x7f020083;
        public static final int options_my_error=0x7f020084;
        public static final int options_my_success=0x7f020085;
        public static final int pop_btn=0x7f020086;
        /**
         * 更多
         */
        public static final int pop_more_bg=0x7f020087;
        public static final int privat_me_bg=0x7f020088;
        public static final int private_blue=0x7f020089;
        /**
         * 私聊
         */
        public static final int private_green=0x7f02008a;
        public static final int private_to_bg=0x7f02008b;
        public static final int qa_default=0x7f02008c;
        /**
         * 提问
         */
        public static final int qa_more=0x7f02008d;
        public static final int qa_voice=0x7f02008e;
        public static final int radio_checked=0x7f02008f;
        public static final int radio_checked_gray=0x7f020090;
        public static final int radio_unchecked=0x7f020091;
        /**
         * 签到
         */
        public static final int roll_call_bg=0x7f020092;
        /**
         * 扫一扫
         */
        public static final int scan_back_iv=0x7f020093;
        public static final int scan_flash_iv=0x7f020094;
        public static final int scan_iv=0x7f020095;
        public static final int scan_pic_iv=0x7f020096;
        public static final int selector_bottom_input_edt=0x7f020097;
        public static final int selector_card_multi_iv=0x7f020098;
        public static final int selector_card_optoins_iv=0x7f020099;
        public static final int selector_card_optoins_my_iv=0x7f02009a;
        public static final int selector_card_single_iv=0x7f02009b;
        public static final int selector_chat_edt_ly=0x7f02009c;
        public static final int selector_chat_select_avatar_iv=0x7f02009d;
        public static final int selector_chat_select_self_iv=0x7f02009e;
        /**
         * 公用
         */
        public static final int selector_edt_iv=0x7f02009f;
        public static final int selector_exit_wait=0x7f0200a0;
        public static final int selector_hand=0x7f0200a1;
        public static final int selector_idc_iv=0x7f0200a2;
        /**
         * 公用加入 密码，用户名(含扫一扫,登录状态)
         */
        public static final int selector_join_input_edt=0x7f0200a3;
        public static final int selector_lin_mic_ly=0x7f0200a4;
        /**
         * 主页tab选择
         */
        public static final int selector_mid_tab=0x7f0200a5;
        public static final int selector_mid_tab_txt=0x7f0200a6;
        public static final int selector_multi_iv=0x7f0200a7;
        public static final int selector_qa_expand_iv=0x7f0200a8;
        /**
         * 聊天文字颜色相关(公用)
         */
        public static final int selector_send_tv=0x7f0200a9;
        public static final int selector_video_option=0x7f0200aa;
        public static final int selector_volume_iv=0x7f0200ab;
        public static final int selector_vote_count_iv=0x7f0200ac;
        public static final int selector_vote_edt=0x7f0200ad;
        /**
         * 问答，投票文字文字选择(公用)
         */
        public static final int selector_vote_single_iv=0x7f0200ae;
        /**
         * 分享
         */
        public static final int share_copy=0x7f0200af;
        public static final int share_friend=0x7f0200b0;
        public static final int share_qq=0x7f0200b1;
        public static final int share_sina_wb=0x7f0200b2;
        public static final int share_wx=0x7f0200b3;
        public static final int startup=0x7f0200b4;
        /**
         * 登录
         */
        public static final int startup_input_bg=0x7f0200b5;
        public static final int startup_input_error_bg=0x7f0200b6;
        public static final int sys_msg=0x7f0200b7;
        public static final int tab_bg_tmp=0x7f0200b8;
        /**
         * 底部tab
         */
        public static final int tab_nor_bg=0x7f0200b9;
        public static final int tab_select_bg=0x7f0200ba;
        /**
         * 默认
         */
        public static final int video_def=0x7f0200bb;
        public static final int voice_eight=0x7f0200bc;
        /**
         * 声音图标
         */
        public static final int voice_five=0x7f0200bd;
        public static final int voice_four=0x7f0200be;
        public static final int voice_nie=0x7f0200bf;
        public static final int voice_one=0x7f0200c0;
        public static final int voice_seven=0x7f0200c1;
        public static final int voice_six=0x7f0200c2;
        public static final int voice_ten=0x7f0200c3;
        public static final int voice_three=0x7f0200c4;
        public static final int voice_two=0x7f0200c5;
        public static final int voice_zero=0x7f0200c6;
        public static final int volume_off=0x7f0200c7;
        public static final int volume_on=0x7f0200c8;
        public static final int vote_answer_success=0x7f0200c9;
        public static final int vote_commit_count_defaykt=0x7f0200ca;
        public static final int vote_commit_count_select=0x7f0200cb;
        public static final int vote_progress_style_red=0x7f0200cc;
        /**
         * 投票结果前现
         */
        public static final int vote_result_gray=0x7f0200cd;
        public static final int vote_result_red=0x7f0200ce;
        public static final int vote_text_bg=0x7f0200cf;
        public static final int warming_bg=0x7f0200d0;
    }
    public static final class id {
        public static final int about_pop_share_close_iv=0x7f080005;
        public static final int about_pop_share_ly=0x7f080004;
        public static final int about_scan_iv=0x7f080003;
        public static final int about_tip_tv=0x7f080002;
        public static final int about_title_ly=0x7f080000;
        public static final int back=0x7f080001;
        public static final int allexpressionGrid=0x7f080030;
        public static final int bottom_line_iv=0x7f0800a3;
        public static final int bottom_ly=0x7f080023;
        public static final int bright_iv=0x7f0800df;
        public static final int bright_ly=0x7f0800de;
        public static final int bright_tv=0x7f0800e0;
        public static final int btnTab1=0x7f080074;
        public static final int btnTab2=0x7f080076;
        public static final int btnTab3=0x7f080078;
        public static final int cameraPreview=0x7f0800be;
        public static final int card_expand_tv=0x7f08007c;
        /**
         * 卡片结果
         */
        public static final int card_judgment_error_tv=0x7f08000f;
        public static final int card_judgment_sure_tv=0x7f08000e;
        public static final int card_ly=0x7f08007d;
        public static final int card_page_close_iv=0x7f080013;
        /**
         * 卡片页面
         */
        public static final int card_page_suojin_iv=0x7f080012;
        public static final int card_publish_commit_btn=0x7f080016;
        public static final int card_publish_ly=0x7f080014;
        public static final int card_publish_option_ly=0x7f080015;
        public static final int card_result_count_tv=0x7f08000d;
        /**
         * 卡片结果项
         */
        public static final int card_result_item_ly=0x7f080008;
        public static final int card_result_options_iv=0x7f08000b;
        public static final int card_result_options_tv=0x7f08000a;
        public static final int card_result_pb=0x7f08000c;
        public static final int card_result_publish_bottom_iv=0x7f080021;
        public static final int card_result_publish_bottom_tip_ly=0x7f080020;
        public static final int card_result_publish_bottom_tv=0x7f080022;
        public static final int card_result_publish_ly=0x7f080017;
        public static final int card_result_publish_my_iv=0x7f08001d;
        public static final int card_result_publish_my_tv=0x7f08001c;
        public static final int card_result_publish_options_ly=0x7f08001f;
        public static final int card_result_publish_teach_iv=0x7f08001b;
        public static final int card_result_publish_teach_ly=0x7f080019;
        public static final int card_result_publish_teach_tv=0x7f08001a;
        public static final int card_result_publish_tip_ly=0x7f080018;
        public static final int card_result_publish_total_tv=0x7f08001e;
        public static final int card_result_success_iv=0x7f080009;
        public static final int card_title_ly=0x7f080010;
        public static final int card_title_tv=0x7f080011;
        public static final int chat_avatar_iv=0x7f08002a;
        public static final int chat_bottom_self_iv=0x7f080026;
        /**
         * 聊天页面
         */
        public static final int chat_content_edt=0x7f080028;
        public static final int chat_lv=0x7f080006;
        public static final int chat_ly=0x7f080027;
        public static final int chat_my_lv=0x7f080007;
        public static final int chat_send_tv=0x7f08002b;
        public static final int chat_tip_tv=0x7f080029;
        public static final int chatexpressaddimg=0x7f08002e;
        public static final int content=0x7f080035;
        public static final int content_tv=0x7f0800a8;
        public static final int docLayout=0x7f080065;
        public static final int docView=0x7f08003b;
        public static final int exit_rel=0x7f080086;
        public static final int expr_tran_linearlayout=0x7f08002f;
        public static final int idc_close_iv=0x7f080044;
        public static final int idc_content_ly=0x7f080045;
        public static final int idc_ly=0x7f080081;
        public static final int idc_no_data_ly=0x7f080047;
        public static final int idc_sure_btn=0x7f080046;
        public static final int image=0x7f0800c9;
        public static final int imgBack=0x7f0800cb;
        public static final int imgClose=0x7f0800c3;
        public static final int imgHand=0x7f08003f;
        public static final int imgMic=0x7f0800d3;
        public static final int imgMore=0x7f0800ce;
        public static final int imgPower=0x7f0800d1;
        public static final int imgSwitchContent=0x7f080043;
        public static final int imgSwitchScreen=0x7f080042;
        public static final int imgToast=0x7f080031;
        public static final int imgVideoSwitch=0x7f080041;
        public static final int input_bottom_ly=0x7f08007a;
        public static final int input_bottom_top_ly=0x7f08007b;
        public static final int item_ly=0x7f0800a4;
        public static final int item_tip_iv=0x7f0800a5;
        public static final int iv_bottom=0x7f080037;
        public static final int iv_bottom_center=0x7f080039;
        public static final int iv_top=0x7f080034;
        public static final int join_btn=0x7f080050;
        public static final int join_content_ly=0x7f08004b;
        public static final int join_domain_list_rl=0x7f080055;
        public static final int join_domain_ly=0x7f080051;
        public static final int join_input_domain_edt=0x7f080052;
        public static final int join_input_domain_error_tv=0x7f080056;
        public static final int join_input_domain_iv=0x7f080053;
        public static final int join_input_domain_select_iv=0x7f080054;
        public static final int join_input_name_clear_iv=0x7f08005a;
        public static final int join_input_name_edt=0x7f080059;
        public static final int join_input_name_error_tv=0x7f08005b;
        public static final int join_input_name_ly=0x7f080058;
        public static final int join_input_nubmer_edt=0x7f08004d;
        public static final int join_input_nubmer_iv=0x7f08004e;
        public static final int join_input_number_error_tv=0x7f08004f;
        public static final int join_input_pass_clear_iv=0x7f08005f;
        public static final int join_input_pass_ly=0x7f08005d;
        public static final int join_input_pwd_edt=0x7f08005e;
        public static final int join_input_pwd_error_tv=0x7f080060;
        public static final int join_number_ly=0x7f08004c;
        public static final int join_pass_ly=0x7f08005c;
        public static final int join_scan_tv=0x7f080048;
        public static final int join_text_btn=0x7f080049;
        public static final int join_title_ly=0x7f08004a;
        public static final int join_watchword_title_tv=0x7f080057;
        public static final int linHand=0x7f08003e;
        public static final int linLoadNetDisconnected=0x7f080085;
        public static final int linLoadPro=0x7f080083;
        public static final int linLoadView=0x7f080082;
        public static final int linMicBar=0x7f0800d2;
        public static final int linPower=0x7f0800cf;
        public static final int lottery_abort_ly=0x7f080089;
        public static final int lottery_abort_tv=0x7f08008a;
        public static final int lottery_close_iv=0x7f080090;
        public static final int lottery_finish_lv=0x7f080088;
        public static final int lottery_finish_ly=0x7f080087;
        public static final int lottery_going_ly=0x7f08008b;
        public static final int lottery_going_pb=0x7f08008c;
        public static final int lottery_ly=0x7f08007f;
        public static final int lottery_title_ly=0x7f08008e;
        /**
         * 抽奖详情
         */
        public static final int lottery_title_tv=0x7f08008f;
        public static final int lyTab1=0x7f080073;
        public static final int lyTab2=0x7f080075;
        public static final int lyTab3=0x7f080077;
        public static final int ly_loadingBar=0x7f0800a1;
        public static final int message=0x7f080036;
        public static final int message0=0x7f0800d6;
        /**
         * 主界面
         */
        public static final int midTabs=0x7f080072;
        public static final int midTabsTmp=0x7f080062;
        public static final int msg_bottom_ly=0x7f080024;
        public static final int msg_bottom_tv=0x7f080025;
        public static final int msg_top_tip_rel=0x7f08006a;
        public static final int msg_top_tip_tv=0x7f08006b;
        public static final int negativeButton=0x7f08003a;
        public static final int positiveButton=0x7f080038;
        public static final int privat_chat_me_name_tv=0x7f08009c;
        public static final int privat_chat_to_name_tv=0x7f080097;
        public static final int private_chat_close=0x7f08009f;
        public static final int private_chat_ly=0x7f080079;
        public static final int private_chat_me_content_tv=0x7f08009d;
        public static final int private_chat_me_lay=0x7f08009a;
        public static final int private_chat_me_time_tv=0x7f08009b;
        public static final int private_chat_to_content_tv=0x7f080099;
        public static final int private_chat_to_lay=0x7f080096;
        public static final int private_chat_to_time_tv=0x7f080098;
        public static final int private_chat_to_title_tv=0x7f08009e;
        public static final int progress_bar=0x7f080084;
        public static final int public_chat_ly=0x7f080066;
        public static final int public_chat_my_ly=0x7f080067;
        /**
         * 问答主页
         */
        public static final int public_qa_my_ly=0x7f080069;
        public static final int qa_answer1_ly=0x7f0800ae;
        public static final int qa_answer2_ly=0x7f0800b2;
        public static final int qa_answer_content_tv=0x7f0800b1;
        public static final int qa_answer_ly=0x7f0800ad;
        public static final int qa_answer_question_content_tv=0x7f0800b3;
        public static final int qa_answer_question_expand_iv=0x7f0800b4;
        /**
         * 提问回答
         */
        public static final int qa_answer_time_tv=0x7f0800b0;
        public static final int qa_answer_tip_tv=0x7f0800af;
        public static final int qa_ly=0x7f080068;
        public static final int qa_msg_content_tv=0x7f08006e;
        public static final int qa_msg_tip_iv=0x7f08006d;
        public static final int qa_msg_tip_ly=0x7f08006c;
        /**
         * 提问项
         */
        public static final int qa_only_question_content_tv=0x7f0800ac;
        public static final int qa_only_question_ly=0x7f0800a9;
        public static final int qa_only_question_time_tv=0x7f0800ab;
        public static final int qa_only_question_tip_tv=0x7f0800aa;
        public static final int relAudioDef=0x7f0800d9;
        public static final int relDef=0x7f08003c;
        public static final int relRoot=0x7f080061;
        public static final int rightBar=0x7f08003d;
        public static final int rl_tip=0x7f0800b5;
        public static final int rollcall_close_iv=0x7f0800b8;
        public static final int rollcall_finish_ly=0x7f0800bc;
        public static final int rollcall_finish_tv=0x7f0800bd;
        public static final int rollcall_going_rl=0x7f0800b9;
        public static final int rollcall_goint_time_tv=0x7f0800ba;
        public static final int rollcall_ly=0x7f080080;
        public static final int rollcall_poging_roll_btn=0x7f0800bb;
        public static final int rollcall_title_ly=0x7f0800b6;
        /**
         * 签到
         */
        public static final int rollcall_title_tv=0x7f0800b7;
        public static final int scan_back_iv=0x7f0800c0;
        /**
         * 扫描
         */
        public static final int scan_iv=0x7f0800bf;
        public static final int scan_photo_iv=0x7f0800c1;
        public static final int scan_flash_iv=0x7f0800c2;
        public static final int sys_msg_content_tv=0x7f080071;
        public static final int sys_msg_tip_iv=0x7f080070;
        public static final int sys_msg_tip_ly=0x7f08006f;
        public static final int time_tv=0x7f0800a7;
        public static final int title=0x7f080033;
        public static final int titleLayout=0x7f0800ca;
        public static final int title_ly=0x7f08008d;
        public static final int title_tv=0x7f0800a6;
        public static final int toast_tv=0x7f080032;
        /**
         * 浮动界面
         */
        public static final int topFloatView=0x7f080063;
        public static final int top_iv=0x7f0800a2;
        public static final int tv_tip=0x7f0800a0;
        public static final int txtAbout=0x7f080094;
        public static final int txtDiagnose=0x7f080095;
        public static final int txtHandTime=0x7f080040;
        public static final int txtNetSwitch=0x7f080092;
        public static final int txtPowerPercent=0x7f0800d0;
        public static final int txtShare=0x7f080093;
        public static final int txtShareCopy=0x7f0800c8;
        public static final int txtShareFriend=0x7f0800c7;
        public static final int txtShareQQ=0x7f0800c4;
        public static final int txtShareSinaWB=0x7f0800c5;
        public static final int txtShareWX=0x7f0800c6;
        public static final int txtSpeekTime=0x7f0800d5;
        public static final int txtStatus=0x7f0800cc;
        public static final int txtSwitchContent=0x7f080091;
        public static final int txtTitle=0x7f0800cd;
        public static final int txtVideoDef=0x7f0800d8;
        /**
         * 视频区域
         */
        public static final int videoLayout=0x7f080064;
        public static final int videoView=0x7f0800d7;
        public static final int viewpageexpressionlinear=0x7f08002c;
        public static final int viewpager=0x7f08002d;
        public static final int volumeView=0x7f0800d4;
        public static final int volume_bright_ly=0x7f0800da;
        public static final int volume_iv=0x7f0800dc;
        public static final int volume_ly=0x7f0800db;
        public static final int volume_tv=0x7f0800dd;
        /**
         * 投票
         */
        public static final int vote_answer_multi_iv=0x7f0800e4;
        public static final int vote_answer_single_iv=0x7f0800e3;
        public static final int vote_answer_success_iv=0x7f0800e2;
        public static final int vote_answer_tv=0x7f0800e5;
        public static final int vote_bottom_commit_ly=0x7f0800f3;
        public static final int vote_bottom_count_ly=0x7f0800f5;
        public static final int vote_close_iv=0x7f0800ee;
        public static final int vote_commit_btn=0x7f0800f4;
        public static final int vote_count_iv=0x7f0800f6;
        public static final int vote_count_tv=0x7f0800f7;
        public static final int vote_force_ly=0x7f0800ef;
        public static final int vote_force_tv=0x7f0800f0;
        public static final int vote_ly=0x7f08007e;
        public static final int vote_name_tv=0x7f0800ed;
        public static final int vote_not_text_ly=0x7f0800e1;
        public static final int vote_options_ly=0x7f0800f2;
        public static final int vote_progree_count_tv=0x7f0800e8;
        public static final int vote_progress_bar_pb=0x7f0800e7;
        public static final int vote_progress_ly=0x7f0800e6;
        public static final int vote_question_name_tv=0x7f0800ec;
        public static final int vote_scrollview_sc=0x7f0800f1;
        public static final int vote_text_edt=0x7f0800ea;
        public static final int vote_text_ly=0x7f0800e9;
        public static final int vote_text_tv=0x7f0800eb;
        public static final int xlistview_footer_content=0x7f0800f8;
        public static final int xlistview_footer_hint_textview=0x7f0800fa;
        public static final int xlistview_footer_progressbar=0x7f0800f9;
        public static final int xlistview_header_arrow=0x7f0800ff;
        public static final int xlistview_header_content=0x7f0800fb;
        public static final int xlistview_header_hint_textview=0x7f0800fd;
        public static final int xlistview_header_progressbar=0x7f080100;
        public static final int xlistview_header_text=0x7f0800fc;
        public static final int xlistview_header_time=0x7f0800fe;
    }
    public static final class layout {
        public static final int about_layout=0x7f030000;
        public static final int activity_main_lib=0x7f030001;
        public static final int bottom_lv_layout=0x7f030002;
        /**
         * 提交
         */
        public static final int card_publish_tv=0x7f030003;
        public static final int card_result_publish_item_layout=0x7f030004;
        public static final int card_single_judgment_layout=0x7f030005;
        /**
         * 卡片
         */
        public static final int card_view_layout=0x7f030006;
        /**
         * 公用聊天区
         */
        public static final int chat_bottom_ly=0x7f030007;
        public static final int chat_gridview_expression_layout=0x7f030008;
        public static final int custom_toast_layout=0x7f030009;
        public static final int dialog=0x7f03000a;
        public static final int doc_layout=0x7f03000b;
        public static final int error_activity_layout=0x7f03000c;
        public static final int float_right_bar_layout=0x7f03000d;
        /**
         * 独立认证链接
         */
        public static final int idc_item_layout=0x7f03000e;
        public static final int idc_layout=0x7f03000f;
        public static final int join_select_layout=0x7f030010;
        public static final int join_text_layout=0x7f030011;
        public static final int join_watchword_layout=0x7f030012;
        public static final int live_layout=0x7f030013;
        public static final int lottery_finish_item_layout=0x7f030014;
        /**
         * 抽奖
         */
        public static final int lottery_layout=0x7f030015;
        public static final int pop_more_layout=0x7f030016;
        /**
         * 私聊
         */
        public static final int private_chat_item_layout=0x7f030017;
        public static final int private_chat_layout=0x7f030018;
        public static final int progress_exit_wait=0x7f030019;
        public static final int progress_relative=0x7f03001a;
        public static final int public_chat_item=0x7f03001b;
        /**
         * 公聊
         */
        public static final int public_chat_view_layout=0x7f03001c;
        public static final int qa_item_layout=0x7f03001d;
        public static final int qa_view_layout=0x7f03001e;
        public static final int rel_tip_layout=0x7f03001f;
        /**
         * 签到
         */
        public static final int rollcall_layout=0x7f030020;
        public static final int scan_layout=0x7f030021;
        /**
         * 分享
         */
        public static final int share_layout=0x7f030022;
        public static final int single_expression_layout=0x7f030023;
        public static final int startup_layout=0x7f030024;
        /**
         * 右侧工具区
         */
        public static final int top_float_layout=0x7f030025;
        public static final int upgrade_dialog=0x7f030026;
        /**
         * 左侧视频文档区
         */
        public static final int video_layout=0x7f030027;
        public static final int vote_child_item_layout=0x7f030028;
        public static final int vote_group_item_layout=0x7f030029;
        public static final int vote_receiver_layout=0x7f03002a;
        public static final int xlistview_footer=0x7f03002b;
        public static final int xlistview_header=0x7f03002c;
    }
    public static final class string {
        public static final int Join_scan_join_tip=0x7f050057;
        public static final int about=0x7f0500d8;
        /**
         * 关于
         */
        public static final int about_pop_scan_tip=0x7f0500ef;
        public static final int about_scan_share=0x7f0500ee;
        public static final int about_share_tip=0x7f0500ed;
        public static final int about_title=0x7f0500ec;
        public static final int app_name=0x7f05004a;
        public static final int audio_closed=0x7f0500f7;
        public static final int brow_bs_cn=0x7f05000d;
        public static final int brow_bs_cn_text=0x7f050031;
        public static final int brow_dx_cn=0x7f05000f;
        public static final int brow_dx_cn_text=0x7f050033;
        public static final int brow_fd_cn=0x7f050007;
        public static final int brow_fd_cn_text=0x7f05002b;
        public static final int brow_fn_cn=0x7f050009;
        public static final int brow_fn_cn_text=0x7f05002d;
        public static final int brow_gx_cn=0x7f050002;
        /**
         * 表情
         */
        public static final int brow_gx_cn_text=0x7f050026;
        public static final int brow_gz_cn=0x7f050008;
        public static final int brow_gz_cn_text=0x7f05002c;
        public static final int brow_lh_cn=0x7f05000c;
        public static final int brow_lh_cn_text=0x7f050030;
        public static final int brow_lw_cn=0x7f050011;
        public static final int brow_lw_cn_text=0x7f050035;
        public static final int brow_nh_cn=0x7f050000;
        public static final int brow_nh_cn_text=0x7f050024;
        public static final int brow_sx_cn=0x7f050003;
        public static final int brow_sx_cn_text=0x7f050027;
        public static final int brow_tkl_cn=0x7f050004;
        public static final int brow_tkl_cn_text=0x7f050028;
        public static final int brow_tml_cn=0x7f050005;
        public static final int brow_tml_cn_text=0x7f050029;
        public static final int brow_wl_cn=0x7f05000b;
        public static final int brow_wl_cn_text=0x7f05002f;
        public static final int brow_xh_cn=0x7f050010;
        public static final int brow_xh_cn_text=0x7f050034;
        public static final int brow_yw_cn=0x7f05000e;
        public static final int brow_yw_cn_text=0x7f050032;
        public static final int brow_zdsk_cn=0x7f05000a;
        public static final int brow_zdsk_cn_text=0x7f05002e;
        public static final int brow_zj_cn=0x7f050001;
        public static final int brow_zj_cn_text=0x7f050025;
        public static final int brow_zt_cn=0x7f050006;
        public static final int brow_zt_cn_text=0x7f05002a;
        public static final int cancel=0x7f050050;
        public static final int card_attent_count=0x7f0500c9;
        public static final int card_expand_tip=0x7f0500c7;
        /**
         * 卡片
         */
        public static final int card_page_publish_btn=0x7f0500ca;
        public static final int card_publish_tip=0x7f0500c8;
        /**
         * 卡片提示
         */
        public static final int card_result_publish_my=0x7f0500cc;
        public static final int card_result_publish_teach=0x7f0500cb;
        public static final int card_result_success=0x7f0500cd;
        public static final int cast_status_ing=0x7f0500ac;
        /**
         * 直播状态
         */
        public static final int cast_status_pause=0x7f0500ad;
        public static final int cast_status_unstart=0x7f0500ae;
        public static final int chat=0x7f0500f8;
        public static final int chat_bottom_private_tip=0x7f05009d;
        /**
         * 聊天信息
         */
        public static final int chat_content_null=0x7f050090;
        public static final int chat_context_avatar_max=0x7f050049;
        /**
         * 聊天输入提示
         */
        public static final int chat_context_max=0x7f050048;
        public static final int chat_me=0x7f05008e;
        public static final int chat_mode_only_private=0x7f05009a;
        public static final int chat_mode_only_pub=0x7f050099;
        public static final int chat_only_me=0x7f05009e;
        public static final int chat_private_tip=0x7f05009c;
        public static final int chat_publicchat_close=0x7f050098;
        /**
         * 公聊状态
         */
        public static final int chat_publicchat_open=0x7f050097;
        public static final int chat_quickly=0x7f05009b;
        public static final int chat_say=0x7f05008f;
        public static final int chat_send=0x7f05008b;
        public static final int chat_sys=0x7f05008c;
        public static final int chat_system_msg_livebegin=0x7f050091;
        public static final int chat_system_msg_livepause=0x7f050092;
        public static final int chat_system_msg_liveresume=0x7f050093;
        public static final int chat_system_msg_livestop=0x7f050095;
        public static final int chat_system_msg_living=0x7f050094;
        public static final int chat_to=0x7f05008d;
        public static final int chat_to_user_tip=0x7f05009f;
        public static final int chat_unenable=0x7f050096;
        public static final int continues=0x7f0500e1;
        public static final int diagnosis=0x7f0500d9;
        /**
         * 诊断状态
         */
        public static final int diagnosis_end=0x7f0500e7;
        public static final int diagnosis_fail=0x7f0500e9;
        public static final int diagnosis_ing=0x7f0500e8;
        public static final int doc=0x7f050084;
        public static final int domain_error=0x7f05005f;
        public static final int domain_tip=0x7f050063;
        public static final int emotion_bz_cn=0x7f050012;
        public static final int emotion_bz_cn_text=0x7f050036;
        public static final int emotion_fd_cn=0x7f050013;
        public static final int emotion_fd_cn_text=0x7f050037;
        public static final int emotion_gg_cn=0x7f050014;
        public static final int emotion_gg_cn_text=0x7f050038;
        public static final int emotion_gz_cn=0x7f050015;
        public static final int emotion_gz_cn_text=0x7f050039;
        public static final int emotion_hx_cn=0x7f050016;
        public static final int emotion_hx_cn_text=0x7f05003a;
        public static final int emotion_jk_cn=0x7f050017;
        public static final int emotion_jk_cn_text=0x7f05003b;
        public static final int emotion_jy_cn=0x7f050018;
        public static final int emotion_jy_cn_text=0x7f05003c;
        public static final int emotion_kb_cn=0x7f050019;
        public static final int emotion_kb_cn_text=0x7f05003d;
        public static final int emotion_kl_cn=0x7f05001a;
        public static final int emotion_kl_cn_text=0x7f05003e;
        public static final int emotion_ll_cn=0x7f05001b;
        public static final int emotion_ll_cn_text=0x7f05003f;
        public static final int emotion_qd_cn=0x7f05001c;
        public static final int emotion_qd_cn_text=0x7f050040;
        public static final int emotion_qh_cn=0x7f05001d;
        public static final int emotion_qh_cn_text=0x7f050041;
        public static final int emotion_qq_cn=0x7f05001e;
        public static final int emotion_qq_cn_text=0x7f050042;
        public static final int emotion_rb_cn=0x7f05001f;
        public static final int emotion_rb_cn_text=0x7f050043;
        public static final int emotion_se_cn=0x7f050020;
        public static final int emotion_se_cn_text=0x7f050044;
        public static final int emotion_tx_cn=0x7f050021;
        public static final int emotion_tx_cn_text=0x7f050045;
        public static final int emotion_xu_cn=0x7f050022;
        public static final int emotion_xu_cn_text=0x7f050046;
        public static final int emotion_yun_cn=0x7f050023;
        public static final int emotion_yun_cn_text=0x7f050047;
        public static final int error_authourization_not_enough=0x7f05007f;
        public static final int error_data_timeout=0x7f050071;
        public static final int error_domain=0x7f05006c;
        public static final int error_fail_webcast=0x7f050078;
        /**
         * 错误信息
         */
        public static final int error_invalid_address=0x7f05007d;
        public static final int error_isonly_web=0x7f05007a;
        public static final int error_json_error=0x7f050082;
        public static final int error_login=0x7f050076;
        public static final int error_msg=0x7f05005e;
        public static final int error_number_unexist=0x7f050074;
        public static final int error_owner_error=0x7f05007c;
        public static final int error_param=0x7f050073;
        public static final int error_role=0x7f050077;
        public static final int error_room_overdue=0x7f05007e;
        public static final int error_room_unenable=0x7f05007b;
        public static final int error_service=0x7f050072;
        public static final int error_site_unused=0x7f05006f;
        public static final int error_timeout=0x7f05006d;
        public static final int error_unknow=0x7f05006e;
        public static final int error_un_connect=0x7f050081;
        public static final int error_un_net=0x7f050070;
        public static final int error_untimely=0x7f050080;
        public static final int error_webcast_unstart=0x7f050079;
        public static final int exit=0x7f0500df;
        public static final int exit_tip=0x7f050053;
        public static final int exit_webcast=0x7f05004f;
        public static final int i_known=0x7f05004e;
        public static final int idc_no_data=0x7f0500eb;
        public static final int idc_title=0x7f0500ea;
        public static final int join_attende=0x7f050056;
        public static final int join_name_error=0x7f050061;
        public static final int join_name_tip=0x7f050065;
        public static final int join_password_not_null=0x7f05006a;
        public static final int join_pwd_error=0x7f050062;
        public static final int join_pwd_tip=0x7f050066;
        public static final int join_reconnecting=0x7f05004c;
        public static final int join_scan_tip=0x7f050059;
        public static final int join_see=0x7f050068;
        public static final int join_text_tip=0x7f050058;
        public static final int join_username_not_null=0x7f050069;
        public static final int join_watchword_title=0x7f05006b;
        public static final int join_webcast=0x7f050067;
        public static final int join_webcast_err_codec=0x7f0500a7;
        public static final int join_webcast_err_host=0x7f0500a8;
        public static final int join_webcast_err_ip=0x7f0500ab;
        public static final int join_webcast_err_license=0x7f0500a9;
        public static final int join_webcast_err_locked=0x7f0500aa;
        public static final int join_webcast_err_param=0x7f0500a6;
        public static final int leave_err_close_tip=0x7f0500a1;
        public static final int leave_err_eject_tip=0x7f0500a0;
        public static final int leave_err_ip_deny=0x7f0500a2;
        public static final int leave_webcast_err_close=0x7f0500a4;
        public static final int leave_webcast_err_eject=0x7f0500a3;
        public static final int leave_webcast_err_timeup=0x7f0500a5;
        public static final int live_nickname_tip=0x7f050083;
        public static final int loading_data_tip=0x7f05004d;
        public static final int lottery_going=0x7f0500ce;
        public static final int lottery_name_list=0x7f0500cf;
        public static final int lottery_pause=0x7f0500d0;
        public static final int lottery_pause_tip=0x7f0500d1;
        public static final int multi_choice=0x7f0500c1;
        public static final int mute_volume=0x7f0500fa;
        public static final int net_2g=0x7f0500dc;
        public static final int net_3g=0x7f0500db;
        public static final int net_4g=0x7f0500dd;
        public static final int net_disconnect=0x7f050051;
        public static final int net_have_disconnect=0x7f050054;
        /**
         * 网络
         */
        public static final int net_have_disconnect_tip=0x7f050055;
        public static final int net_no_network=0x7f0500de;
        public static final int no_doc=0x7f0500f6;
        public static final int no_video=0x7f0500f5;
        public static final int number_error=0x7f050060;
        public static final int number_loading=0x7f05005c;
        public static final int number_loading_error=0x7f05005d;
        public static final int number_tip=0x7f050064;
        public static final int qa=0x7f0500e0;
        /**
         * 问答
         */
        public static final int qa_enable=0x7f0500b3;
        public static final int qa_only_me=0x7f0500b8;
        public static final int qa_reply=0x7f0500b1;
        public static final int qa_reply_tip=0x7f0500af;
        public static final int qa_replying=0x7f0500b4;
        public static final int qa_unenable=0x7f0500b2;
        /**
         * 提问语音播放状态
         */
        public static final int qa_voice_replied=0x7f0500b7;
        public static final int qa_voice_reply=0x7f0500b5;
        public static final int qa_voice_replying=0x7f0500b6;
        public static final int qa_wen=0x7f0500b0;
        public static final int rollcall_finish=0x7f0500d3;
        public static final int rollcall_finish_tip=0x7f0500d5;
        /**
         * 签到状态
         */
        public static final int rollcall_going=0x7f0500d2;
        public static final int rollcall_roll=0x7f0500d4;
        public static final int scan_camera_failure=0x7f05005a;
        /**
         * 扫描
         */
        public static final int scan_tip_error=0x7f05005b;
        public static final int share=0x7f0500d7;
        public static final int share_copy=0x7f0500e6;
        public static final int share_friend=0x7f0500e5;
        public static final int share_qq=0x7f0500e2;
        public static final int share_sina_content=0x7f0500fc;
        public static final int share_tx_content=0x7f0500fb;
        public static final int share_wb=0x7f0500e4;
        public static final int share_wx=0x7f0500e3;
        public static final int single_choice=0x7f0500c0;
        public static final int sure=0x7f05004b;
        public static final int switch_content=0x7f0500d6;
        public static final int switch_net=0x7f0500da;
        public static final int text_choice=0x7f0500c2;
        public static final int upgrade_download_tip1=0x7f0500f2;
        public static final int upgrade_download_tip2=0x7f0500f3;
        public static final int upgrade_fail=0x7f0500f1;
        public static final int upgrade_liji=0x7f0500f4;
        public static final int upgrading=0x7f0500f0;
        public static final int user_offline=0x7f050052;
        public static final int video=0x7f0500f9;
        public static final int vote_comment_failure=0x7f0500c5;
        /**
         * 简单投票提交
         */
        public static final int vote_commit=0x7f0500b9;
        public static final int vote_count_failure=0x7f0500bb;
        public static final int vote_count_good=0x7f0500bd;
        public static final int vote_count_success=0x7f0500bc;
        public static final int vote_force_tip=0x7f0500ba;
        /**
         * 投票
         */
        public static final int vote_please_dawan=0x7f0500c3;
        public static final int vote_please_dawan_all=0x7f0500c4;
        public static final int vote_question_multi=0x7f0500bf;
        public static final int vote_question_single=0x7f0500be;
        public static final int vote_text_join_count=0x7f0500c6;
        public static final int xlistview_footer_hint_normal=0x7f050089;
        public static final int xlistview_footer_hint_ready=0x7f05008a;
        public static final int xlistview_header_hint_loading=0x7f050087;
        public static final int xlistview_header_hint_normal=0x7f050085;
        public static final int xlistview_header_hint_ready=0x7f050086;
        public static final int xlistview_header_last_time=0x7f050088;
    }
    public static final class style {
        public static final int Dialog=0x7f070004;
        public static final int DialogText=0x7f070005;
        public static final int DialogText_Title=0x7f070006;
        public static final int both_match_parent=0x7f070000;
        public static final int both_wrap_content=0x7f070001;
        public static final int bottom_btn=0x7f070008;
        public static final int dialog=0x7f070016;
        public static final int height_match_parent=0x7f070003;
        public static final int join_domain_item_iv=0x7f07000e;
        public static final int join_domain_item_tv=0x7f07000d;
        public static final int join_edt_ly=0x7f07000b;
        public static final int join_input_ly=0x7f07000a;
        public static final int join_inut_edt=0x7f07000c;
        public static final int join_inut_error_tv=0x7f070009;
        public static final int private_chat_content_tv=0x7f070019;
        public static final int private_chat_time_tv=0x7f070018;
        public static final int private_chat_tv=0x7f070017;
        public static final int qa_tv=0x7f07001a;
        public static final int title_center_tv_style=0x7f070013;
        public static final int title_left_iv_style=0x7f070015;
        public static final int title_left_tv_style=0x7f070011;
        public static final int title_right_iv_style=0x7f070014;
        public static final int title_right_tv_style=0x7f070012;
        public static final int title_style_default=0x7f07000f;
        public static final int title_style_tv_default=0x7f070010;
        public static final int translucent=0x7f070007;
        public static final int width_match_parent=0x7f070002;
    }
}
