package com.misarel.gsp.android;

public final class R {

    public static final class anim {
        public static final int dialog_show_in = 2130968576;
        public static final int dialog_show_out = 2130968577;
    }

    public static final class color {
        public static final int jconnect_droid_color_activity_bg = 2131296259;
        public static final int jconnect_droid_color_atlassian_blue = 2131296257;
        public static final int jconnect_droid_color_image_btn_bg = 2131296261;
        public static final int jconnect_droid_color_lavender = 2131296256;
        public static final int jconnect_droid_color_tabhost_bg = 2131296260;
        public static final int jconnect_droid_color_title_bg = 2131296258;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837524;
        public static final int ic_menu_refresh = 2130837525;
        public static final int icon = 2130837527;
        public static final int info = 2130837528;
        public static final int jconnect_droid_ic_audio = 2130837529;
        public static final int jconnect_droid_ic_gallery = 2130837530;
        public static final int jconnect_droid_ic_menu_attachment = 2130837531;
        public static final int jconnect_droid_ic_recording = 2130837532;
        public static final int jconnect_droid_main_button_shape = 2130837533;
        public static final int jconnect_droid_main_list_chat = 2130837534;
        public static final int jconnect_droid_main_list_shape = 2130837535;
        public static final int jconnect_droid_main_photo_btn_bg = 2130837536;
        public static final int jconnect_droid_main_tab_help = 2130837537;
        public static final int jconnect_droid_main_tab_inbox = 2130837538;
        public static final int jconnect_droid_main_tab_send = 2130837539;
        public static final int jconnect_droid_view_listitem_left_shape = 2130837540;
        public static final int jconnect_droid_view_listitem_right_shape = 2130837541;
    }

    public static final class id {
        public static final int action_settings = 2131165273;
        public static final int button1 = 2131165202;
        public static final int button2 = 2131165203;
        public static final int feedback_text = 2131165204;
        public static final int jconnect_droid_attach = 2131165271;
        public static final int jconnect_droid_attach_image = 2131165269;
        public static final int jconnect_droid_attach_record_audio = 2131165272;
        public static final int jconnect_droid_feedbackinbox_create_feedback = 2131165206;
        public static final int jconnect_droid_feedbackinbox_issuesummary = 2131165207;
        public static final int jconnect_droid_feedbackinbox_last_comment_ellipsis = 2131165208;
        public static final int jconnect_droid_feedbackinbox_refresh = 2131165270;
        public static final int jconnect_droid_feedbackinbox_update_date = 2131165209;
        public static final int jconnect_droid_feedbackmain_ItemImage = 2131165222;
        public static final int jconnect_droid_feedbackmain_issuesummary = 2131165223;
        public static final int jconnect_droid_feedbackmain_last_comment_ellipsis = 2131165225;
        public static final int jconnect_droid_feedbackmain_list1 = 2131165221;
        public static final int jconnect_droid_feedbackmain_list2 = 2131165217;
        public static final int jconnect_droid_feedbackmain_ques_type = 2131165226;
        public static final int jconnect_droid_feedbackmain_return1 = 2131165216;
        public static final int jconnect_droid_feedbackmain_return2 = 2131165220;
        public static final int jconnect_droid_feedbackmain_return3 = 2131165212;
        public static final int jconnect_droid_feedbackmain_title1 = 2131165215;
        public static final int jconnect_droid_feedbackmain_title2 = 2131165219;
        public static final int jconnect_droid_feedbackmain_title3 = 2131165211;
        public static final int jconnect_droid_feedbackmain_update_date = 2131165224;
        public static final int jconnect_droid_feedbackmain_webview1 = 2131165213;
        public static final int jconnect_droid_feedbacksend_btnImage1 = 2131165232;
        public static final int jconnect_droid_feedbacksend_feedback1 = 2131165231;
        public static final int jconnect_droid_feedbacksend_imageView1 = 2131165233;
        public static final int jconnect_droid_feedbacksend_imageView2 = 2131165234;
        public static final int jconnect_droid_feedbacksend_imageView3 = 2131165235;
        public static final int jconnect_droid_feedbacksend_imageView4 = 2131165236;
        public static final int jconnect_droid_feedbacksend_return1 = 2131165228;
        public static final int jconnect_droid_feedbacksend_send1 = 2131165229;
        public static final int jconnect_droid_feedbacksend_title1 = 2131165227;
        public static final int jconnect_droid_feedbacksend_type = 2131165230;
        public static final int jconnect_droid_id_new_feedback_notification = 2131165184;
        public static final int jconnect_droid_viewfeedback_contents = 2131165239;
        public static final int jconnect_droid_viewfeedback_date = 2131165240;
        public static final int jconnect_droid_viewfeedback_main_contents1 = 2131165255;
        public static final int jconnect_droid_viewfeedback_main_contents2 = 2131165256;
        public static final int jconnect_droid_viewfeedback_main_date = 2131165253;
        public static final int jconnect_droid_viewfeedback_main_imageView1 = 2131165249;
        public static final int jconnect_droid_viewfeedback_main_imageView2 = 2131165250;
        public static final int jconnect_droid_viewfeedback_main_imageView3 = 2131165251;
        public static final int jconnect_droid_viewfeedback_main_imageView4 = 2131165252;
        public static final int jconnect_droid_viewfeedback_main_image_button = 2131165245;
        public static final int jconnect_droid_viewfeedback_main_layout1 = 2131165254;
        public static final int jconnect_droid_viewfeedback_main_linearLayout1 = 2131165241;
        public static final int jconnect_droid_viewfeedback_main_linearLayout2 = 2131165244;
        public static final int jconnect_droid_viewfeedback_main_linearLayout3 = 2131165248;
        public static final int jconnect_droid_viewfeedback_main_reply_button = 2131165247;
        public static final int jconnect_droid_viewfeedback_main_reply_text = 2131165246;
        public static final int jconnect_droid_viewfeedback_main_return1 = 2131165243;
        public static final int jconnect_droid_viewfeedback_main_title1 = 2131165242;
        public static final int jconnect_droid_viewfeedback_reply_button = 2131165238;
        public static final int jconnect_droid_viewfeedback_reply_text = 2131165237;
        public static final int submit_button = 2131165205;
        public static final int tabFirst = 2131165210;
        public static final int tabSecond = 2131165214;
        public static final int tabThird = 2131165218;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int gsp_contact_us = 2130903043;
        public static final int jconnect_droid_feedback = 2130903044;
        public static final int jconnect_droid_feedback_inbox = 2130903045;
        public static final int jconnect_droid_feedback_list_item = 2130903046;
        public static final int jconnect_droid_feedback_main = 2130903047;
        public static final int jconnect_droid_feedback_main_listitem = 2130903048;
        public static final int jconnect_droid_feedback_main_listitem1 = 2130903049;
        public static final int jconnect_droid_feedback_send = 2130903050;
        public static final int jconnect_droid_view_feedback = 2130903051;
        public static final int jconnect_droid_view_feedback_list_item = 2130903052;
        public static final int jconnect_droid_view_feedback_main = 2130903053;
        public static final int jconnect_droid_view_feedback_main_listitem = 2130903054;
    }

    public static final class menu {
        public static final int jconnect_feedback_attach = 2131492864;
        public static final int jconnect_feedback_inbox_menu = 2131492865;
        public static final int jconnect_feedback_mainmenu = 2131492866;
        public static final int main = 2131492867;
    }

    public static final class string {
        public static final int action_settings = 2131230763;
        public static final int alipay_confirm_install = 2131230780;
        public static final int alipay_confirm_install_hint = 2131230779;
        public static final int alipay_remote_call_failed = 2131230778;
        public static final int check_usertoken_message = 2131230775;
        public static final int check_usertoken_title = 2131230774;
        public static final int gsp_android_app_name = 2131230762;
        public static final int hello_world_cn = 2131230764;
        public static final int hello_world_en = 2131230765;
        public static final int jconnect_droid_app_name = 2131230720;
        public static final int jconnect_droid_attach = 2131230739;
        public static final int jconnect_droid_audio = 2131230741;
        public static final int jconnect_droid_btn_return = 2131230750;
        public static final int jconnect_droid_chat_title = 2131230752;
        public static final int jconnect_droid_create_feedback = 2131230721;
        public static final int jconnect_droid_create_feedback_desc = 2131230722;
        public static final int jconnect_droid_feedback_inbox = 2131230723;
        public static final int jconnect_droid_feedback_placeholder = 2131230724;
        public static final int jconnect_droid_feedback_retrieving_failed = 2131230734;
        public static final int jconnect_droid_image = 2131230740;
        public static final int jconnect_droid_me = 2131230738;
        public static final int jconnect_droid_no_config_property = 2131230726;
        public static final int jconnect_droid_no_config_property_x = 2131230727;
        public static final int jconnect_droid_no_response = 2131230735;
        public static final int jconnect_droid_reply_placeholder = 2131230725;
        public static final int jconnect_droid_send = 2131230736;
        public static final int jconnect_droid_send_feed_tips = 2131230751;
        public static final int get_user_title = 2131230769;
        public static final int get_user_message = 2131230770;
        public static final int get_user_fail = 2131230773;
        public static final int get_token_title = 2131230767;
        public static final int get_token_message = 2131230768;
        public static final int get_token_fail = 2131230772;
        public static final int get_code_fail = 2131230771;
        public static final int get_orderid_title = 2131230776;
        public static final int get_orderid_message = 2131230777;
        public static final int jconnect_droid_no_network_tips = 2131230753;
        public static final int jconnect_droid_question_type = 2131230754;
        public static final int jconnect_droid_upload_image_tips = 2131230755;
        public static final int jconnect_droid_tab_help = 2131230749;
        public static final int jconnect_droid_content_tips1 = 2131230748;
        public static final int jconnect_droid_fc = 2131230747;
        public static final int jconnect_droid_updating_feedback_inbox = 2131230746;
        public static final int jconnect_droid_recording_failed = 2131230745;
        public static final int jconnect_droid_cancel_recording = 2131230744;
        public static final int jconnect_droid_finish_recording = 2131230743;
        public static final int jconnect_droid_record_feedback = 2131230742;
        public static final int jconnect_droid_refreshing_feedback = 2131230729;
        public static final int jconnect_droid_sending_feedback = 2131230728;
        public static final int jconnect_droid_feedback_sent = 2131230730;
        public static final int jconnect_droid_feedback_sending_failed = 2131230731;
        public static final int jconnect_droid_reply_sent = 2131230732;
        public static final int jconnect_droid_reply_sending_failed = 2131230733;
        public static final int jconnect_droid_sent = 2131230737;
        public static final int jconnect_droid_del_dialog_title = 2131230756;
        public static final int jconnect_droid_del_dialog_text = 2131230757;
        public static final int jconnect_droid_del_dialog_ok = 2131230758;
        public static final int jconnect_droid_invalid_image = 2131230759;
        public static final int str_inbox = 2131230761;
        public static final int str_feedback = 2131230760;
        public static final int pay_callback_toast = 2131230766;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361806;
        public static final int AppTheme = 2131361807;
        public static final int jconnect = 2131361792;
        public static final int jconnect_droid = 2131361793;
        public static final int jconnect_droid_style = 2131361794;
        public static final int jconnect_droid_style_divider = 2131361800;
        public static final int jconnect_droid_style_header_item = 2131361799;
        public static final int jconnect_droid_style_input_container = 2131361797;
        public static final int jconnect_droid_style_light_divider = 2131361802;
        public static final int jconnect_droid_style_main = 2131361795;
        public static final int jconnect_droid_style_main_font = 2131361803;
        public static final int jconnect_droid_style_message_item = 2131361798;
        public static final int jconnect_droid_style_padded_divider_container = 2131361801;
        public static final int jconnect_droid_style_secondary = 2131361796;
        public static final int jconnect_droid_style_secondary_font = 2131361804;
        public static final int dialogWindowAnim = 2131361805;
    }
}
