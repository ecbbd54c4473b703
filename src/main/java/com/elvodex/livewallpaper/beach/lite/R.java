package com.elvodex.livewallpaper.beach.lite;

public final class R {
    public static final class xml {
        public static final int both_settings=0x7f040000;
        public static final int settings=0x7f040001;
        public static final int wallpaper=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int get_more_live_wallpapers_string=0x7f060004;
        public static final int get_more_live_wallpapers_url=0x7f060007;
        public static final int service_description=0x7f060002;
        public static final int service_name=0x7f060001;
        public static final int settings_title=0x7f060003;
        public static final int sku_market_prefix=0x7f060006;
        public static final int sku_name=0x7f060005;
        public static final int upsell_message=0x7f060008;
    }
    public static final class layout {
        public static final int nook_main=0x7f030000;
        public static final int settings_activity_layout=0x7f030001;
    }
    public static final class id {
        public static final int button_close=0x7f07000d;
        public static final int button_free_settings=0x7f07000a;
        public static final int button_full_version=0x7f07000b;
        public static final int button_more_wallpapers=0x7f07000c;
        public static final int buttons_holder=0x7f070006;
        public static final int nook_main_close_button=0x7f070009;
        public static final int nook_main_description_text=0x7f070003;
        public static final int nook_main_description_title=0x7f070002;
        public static final int nook_main_instructions_text=0x7f070005;
        public static final int nook_main_instructions_title=0x7f070004;
        public static final int nook_main_open_this_lw_settings_button=0x7f070008;
        public static final int nook_main_open_wallpaper_menu_button=0x7f070007;
        public static final int nook_main_panel=0x7f070000;
        public static final int text_holder=0x7f070001;
    }
    public static final class drawable {
        public static final int bn_btn=0x7f020000;
        public static final int bn_btn_normal=0x7f020001;
        public static final int bn_btn_pressed=0x7f020002;
        public static final int bn_main_bg=0x7f020003;
        public static final int bn_text_panel_bg=0x7f020004;
        public static final int boat_1=0x7f020005;
        public static final int boat_2=0x7f020006;
        public static final int boat_3=0x7f020007;
        public static final int cloud_1=0x7f020008;
        public static final int cloud_2=0x7f020009;
        public static final int cloud_3=0x7f02000a;
        public static final int dolphin_01=0x7f02000b;
        public static final int dolphin_02=0x7f02000c;
        public static final int dolphin_03=0x7f02000d;
        public static final int dolphin_04=0x7f02000e;
        public static final int dolphin_05=0x7f02000f;
        public static final int dolphin_06=0x7f020010;
        public static final int dolphin_07=0x7f020011;
        public static final int dolphin_08=0x7f020012;
        public static final int dolphin_09=0x7f020013;
        public static final int dolphin_10=0x7f020014;
        public static final int dolphin_11=0x7f020015;
        public static final int icon=0x7f020016;
        public static final int icon_lw_picker=0x7f020017;
        public static final int ocean_upper=0x7f020018;
        public static final int palm=0x7f020019;
        public static final int palm_shadow=0x7f02001a;
        public static final int seagull_01=0x7f02001b;
        public static final int seagull_02=0x7f02001c;
        public static final int seagull_03=0x7f02001d;
        public static final int seagull_04=0x7f02001e;
        public static final int seagull_05=0x7f02001f;
        public static final int seagull_06=0x7f020020;
        public static final int seagull_07=0x7f020021;
        public static final int sky=0x7f020022;
        public static final int tropical_drink=0x7f020023;
        public static final int tropical_drink_drip=0x7f020024;
        public static final int twitter_box_bg=0x7f020025;
        public static final int waves_01=0x7f020026;
        public static final int waves_02=0x7f020027;
        public static final int waves_03=0x7f020028;
        public static final int waves_04=0x7f020029;
        public static final int waves_05=0x7f02002a;
        public static final int waves_06=0x7f02002b;
        public static final int waves_07=0x7f02002c;
        public static final int waves_08=0x7f02002d;
        public static final int waves_09=0x7f02002e;
        public static final int waves_10=0x7f02002f;
        public static final int waves_11=0x7f020030;
        public static final int waves_12=0x7f020031;
        public static final int waves_13=0x7f020032;
        public static final int waves_14=0x7f020033;
        public static final int waves_15=0x7f020034;
        public static final int waves_16=0x7f020035;
    }
    public static final class array {
        public static final int auto_pan_names=0x7f05000e;
        public static final int auto_pan_values=0x7f05000f;
        public static final int boat_type_names=0x7f05000a;
        public static final int boat_type_values=0x7f05000b;
        public static final int cloud_speed_names=0x7f050000;
        public static final int cloud_speed_values=0x7f050001;
        public static final int color_entries=0x7f05000c;
        public static final int color_values=0x7f05000d;
        public static final int count_names=0x7f050006;
        public static final int count_values=0x7f050007;
        public static final int dolphin_pack_count_values=0x7f050008;
        public static final int scene_section_lock_names=0x7f050010;
        public static final int scene_section_lock_values=0x7f050011;
        public static final int seagull_pack_count_values=0x7f050009;
        public static final int texture_atlas=0x7f050012;
        public static final int wave_speed_names=0x7f050002;
        public static final int wave_speed_v1_2_values=0x7f050004;
        public static final int wave_speed_v2_0_values=0x7f050005;
        public static final int wave_speed_values=0x7f050003;
    }
    public static final class attr {
    }
}
