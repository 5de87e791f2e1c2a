package com.ti.cc31xxsmartplug;

public final class R {
    public static final class array {
        public static final int time_array=0x7f080000;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int portrait_only=0x7f040000;
    }
    public static final class color {
        public static final int black=0x7f050002;
        public static final int blue_text_color=0x7f050007;
        public static final int button_normal=0x7f050005;
        public static final int disabled_text_color=0x7f050008;
        public static final int grey_background=0x7f050004;
        public static final int grey_text_color=0x7f050006;
        public static final int holo_light_background_color=0x7f050000;
        public static final int red=0x7f050003;
        public static final int text_color_grey=0x7f050009;
        public static final int white=0x7f050001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060001;
        public static final int activity_horizontal_padding=0x7f060004;
        public static final int activity_large_margin=0x7f060003;
        public static final int activity_large_padding=0x7f060006;
        public static final int activity_vertical_margin=0x7f060002;
        public static final int activity_vertical_padding=0x7f060005;
        public static final int listview_item_margin=0x7f060000;
    }
    public static final class drawable {
        public static final int appicon=0x7f020000;
        public static final int bg_style_tiled=0x7f020001;
        public static final int bg_tiled=0x7f020002;
        public static final int btn_selector=0x7f020003;
        public static final int custom_table_row=0x7f020004;
        public static final int divider=0x7f020005;
        public static final int home_smartplug=0x7f020006;
        public static final int ic_action_attach=0x7f020007;
        public static final int ic_action_call=0x7f020008;
        public static final int ic_action_copy=0x7f020009;
        public static final int ic_action_cut=0x7f02000a;
        public static final int ic_action_delete=0x7f02000b;
        public static final int ic_action_done=0x7f02000c;
        public static final int ic_action_edit=0x7f02000d;
        public static final int ic_action_locate=0x7f02000e;
        public static final int ic_action_mail=0x7f02000f;
        public static final int ic_action_mail_add=0x7f020010;
        public static final int ic_action_microphone=0x7f020011;
        public static final int ic_action_overflow=0x7f020012;
        public static final int ic_action_paste=0x7f020013;
        public static final int ic_action_photo=0x7f020014;
        public static final int ic_action_refresh=0x7f020015;
        public static final int ic_action_search=0x7f020016;
        public static final int ic_action_select_all=0x7f020017;
        public static final int ic_action_send=0x7f020018;
        public static final int ic_action_share=0x7f020019;
        public static final int ic_action_star=0x7f02001a;
        public static final int ic_action_user=0x7f02001b;
        public static final int ic_action_user_add=0x7f02001c;
        public static final int ic_action_video=0x7f02001d;
        public static final int ic_launcher=0x7f02001e;
        public static final int ic_media_play=0x7f02001f;
        public static final int ic_media_stop=0x7f020020;
        public static final int ic_menu_chat_dashboard=0x7f020021;
        public static final int icon_add=0x7f020022;
        public static final int icon_added=0x7f020023;
        public static final int progress_drawable=0x7f020024;
        public static final int selection=0x7f020025;
        public static final int selection_focus_btn=0x7f020026;
        public static final int spinner=0x7f020027;
        public static final int ti_logo=0x7f020028;
    }
    public static final class id {
        public static final int COS=0x7f0b002f;
        public static final int TextView01=0x7f0b0028;
        public static final int TextView02=0x7f0b0037;
        public static final int TextView03=0x7f0b0027;
        public static final int TextView04=0x7f0b002a;
        public static final int TextView05=0x7f0b002b;
        public static final int TextView06=0x7f0b0042;
        public static final int TextView07=0x7f0b0022;
        public static final int TextView08=0x7f0b0031;
        public static final int TextView09=0x7f0b002d;
        public static final int TextView10=0x7f0b002e;
        public static final int TextView11=0x7f0b0030;
        public static final int TextView118=0x7f0b0044;
        public static final int TextView12=0x7f0b0040;
        public static final int TextView13=0x7f0b0038;
        public static final int TextView14=0x7f0b0024;
        public static final int TextView15=0x7f0b0023;
        public static final int TextView16=0x7f0b003e;
        public static final int TextView18=0x7f0b0033;
        public static final int Timestamp=0x7f0b001b;
        public static final int VA=0x7f0b0025;
        public static final int VAR=0x7f0b0026;
        public static final int about=0x7f0b0054;
        public static final int additional_device_address=0x7f0b000a;
        public static final int additional_device_mac=0x7f0b0011;
        public static final int additional_device_name=0x7f0b0007;
        public static final int address_valid=0x7f0b000d;
        public static final int average_power=0x7f0b001e;
        public static final int button_clear_values=0x7f0b003b;
        public static final int button_send_power_saving=0x7f0b003d;
        public static final int button_set_threshold=0x7f0b003c;
        public static final int change_name=0x7f0b004f;
        public static final int checkbox_power_saving=0x7f0b0013;
        public static final int current=0x7f0b002c;
        public static final int currentThreshold=0x7f0b0039;
        public static final int delete_device=0x7f0b0050;
        public static final int deviceStatus=0x7f0b0019;
        public static final int device_detail=0x7f0b0016;
        public static final int device_detail_container=0x7f0b0000;
        public static final int device_list=0x7f0b0001;
        public static final int device_name=0x7f0b0018;
        public static final int device_on_off=0x7f0b0036;
        public static final int device_switch=0x7f0b001a;
        public static final int fragment_mdns_search=0x7f0b0046;
        public static final int frequency=0x7f0b0032;
        public static final int graphing_area=0x7f0b0041;
        public static final int home_layout=0x7f0b0003;
        public static final int imageView1=0x7f0b0002;
        public static final int kill_service=0x7f0b0056;
        public static final int login=0x7f0b0047;
        public static final int lvi_image_added=0x7f0b004a;
        public static final int lvi_ip_address=0x7f0b004e;
        public static final int lvi_mac_address=0x7f0b004d;
        public static final int lvi_name=0x7f0b004b;
        public static final int lvi_service_type=0x7f0b004c;
        public static final int manual_add_device=0x7f0b0053;
        public static final int mdnsList=0x7f0b0049;
        public static final int mdns_container=0x7f0b0005;
        public static final int power=0x7f0b001d;
        public static final int powerSaving=0x7f0b0034;
        public static final int privacy_policy=0x7f0b0055;
        public static final int privacy_policy_webview=0x7f0b0015;
        public static final int progressBar_mdns_search=0x7f0b0048;
        public static final int search_devices=0x7f0b0052;
        public static final int smart_config=0x7f0b0051;
        public static final int spinner_update_interval=0x7f0b0014;
        public static final int table=0x7f0b0017;
        public static final int tableRow1=0x7f0b0006;
        public static final int tableRow2=0x7f0b0008;
        public static final int tableRow3=0x7f0b000b;
        public static final int tableRow4=0x7f0b000f;
        public static final int tableRow5=0x7f0b000e;
        public static final int tableRow6=0x7f0b0035;
        public static final int tableRow7=0x7f0b003a;
        public static final int textView1=0x7f0b0004;
        public static final int textView15=0x7f0b001f;
        public static final int textView16=0x7f0b0043;
        public static final int textView2=0x7f0b0009;
        public static final int textView3=0x7f0b000c;
        public static final int textView4=0x7f0b0010;
        public static final int textView5=0x7f0b0012;
        public static final int textView6=0x7f0b0021;
        public static final int textView7=0x7f0b0045;
        public static final int timestamp_value=0x7f0b001c;
        public static final int totalPower=0x7f0b0020;
        public static final int update_interval=0x7f0b003f;
        public static final int voltage=0x7f0b0029;
    }
    public static final class layout {
        public static final int activity_device_detail=0x7f030000;
        public static final int activity_device_list=0x7f030001;
        public static final int activity_device_twopane=0x7f030002;
        public static final int activity_mdns=0x7f030003;
        public static final int dialog_manual_add_device=0x7f030004;
        public static final int dialog_power_saving=0x7f030005;
        public static final int dialog_privacy_policy=0x7f030006;
        public static final int fragment_device_detail=0x7f030007;
        public static final int fragment_mdns_search=0x7f030008;
        public static final int listview_item_mdns=0x7f030009;
    }
    public static final class menu {
        public static final int device_menu=0x7f0a0000;
        public static final int main=0x7f0a0001;
    }
    public static final class string {
        public static final int COS_text=0x7f070014;
        public static final int COS_unit_text=0x7f070015;
        public static final int VAR_text=0x7f070018;
        public static final int VAR_unit_text=0x7f070019;
        public static final int VA_text=0x7f07001a;
        public static final int VA_unit_text=0x7f07001b;
        public static final int about=0x7f070027;
        public static final int action_settings=0x7f070002;
        public static final int active_unit_text=0x7f07000d;
        public static final int app_name=0x7f070000;
        public static final int auto_scroll=0x7f070024;
        public static final int clear_graph=0x7f070025;
        public static final int connect_reconnect=0x7f070004;
        public static final int control_plug_text=0x7f07000a;
        public static final int current_text=0x7f070012;
        public static final int current_threshold_value_text=0x7f07001c;
        public static final int current_unit_text=0x7f070013;
        public static final int default_data_value=0x7f070007;
        public static final int default_device=0x7f070003;
        public static final int device_status_text=0x7f070008;
        public static final int device_status_value=0x7f070009;
        public static final int frequency_text=0x7f070016;
        public static final int frequency_unit_text=0x7f070017;
        public static final int manual_add_device=0x7f070022;
        public static final int model_number_text=0x7f070005;
        public static final int model_number_value=0x7f070006;
        public static final int periodic_update_interval_text=0x7f07001e;
        public static final int periodic_update_interval_unit=0x7f07001f;
        public static final int power_saving_text=0x7f07001d;
        public static final int power_text=0x7f07000b;
        public static final int power_unit_text=0x7f07000e;
        public static final int privacy_policy=0x7f070026;
        public static final int search_devices=0x7f070021;
        public static final int smart_config=0x7f070020;
        public static final int stop_reconnect=0x7f070023;
        public static final int timestamp_text=0x7f07000f;
        public static final int title_device_detail=0x7f070001;
        public static final int total_power_text=0x7f07000c;
        public static final int voltage_text=0x7f070010;
        public static final int voltage_unit_text=0x7f070011;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
}
