package com.yandex.mapkit;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130968805;
        public static final int fontProviderAuthority = 2130968807;
        public static final int fontProviderCerts = 2130968808;
        public static final int fontProviderFetchStrategy = 2130968809;
        public static final int fontProviderFetchTimeout = 2130968810;
        public static final int fontProviderPackage = 2130968811;
        public static final int fontProviderQuery = 2130968812;
        public static final int fontStyle = 2130968813;
        public static final int fontWeight = 2130968815;
        public static final int movable = 2130968949;
        public static final int noninteractive = 2130968955;
        public static final int renderDebug = 2130968985;
        public static final int vulkanEnabled = 2130969124;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099776;
        public static final int notification_icon_bg_color = 2131099777;
        public static final int ripple_material_light = 2131099788;
        public static final int secondary_text_default_material_light = 2131099790;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165266;
        public static final int compat_button_inset_vertical_material = 2131165267;
        public static final int compat_button_padding_horizontal_material = 2131165268;
        public static final int compat_button_padding_vertical_material = 2131165269;
        public static final int compat_control_corner_material = 2131165270;
        public static final int notification_action_icon_size = 2131165389;
        public static final int notification_action_text_size = 2131165390;
        public static final int notification_big_circle_margin = 2131165391;
        public static final int notification_content_margin_start = 2131165392;
        public static final int notification_large_icon_height = 2131165393;
        public static final int notification_large_icon_width = 2131165394;
        public static final int notification_main_column_padding_top = 2131165395;
        public static final int notification_media_narrow_margin = 2131165396;
        public static final int notification_right_icon_size = 2131165397;
        public static final int notification_right_side_padding_top = 2131165398;
        public static final int notification_small_icon_background_padding = 2131165399;
        public static final int notification_small_icon_size_as_large = 2131165400;
        public static final int notification_subtext_size = 2131165401;
        public static final int notification_top_pad = 2131165402;
        public static final int notification_top_pad_large_text = 2131165403;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230990;
        public static final int notification_bg = 2131230991;
        public static final int notification_bg_low = 2131230992;
        public static final int notification_bg_low_normal = 2131230993;
        public static final int notification_bg_low_pressed = 2131230994;
        public static final int notification_bg_normal = 2131230995;
        public static final int notification_bg_normal_pressed = 2131230996;
        public static final int notification_icon_background = 2131230997;
        public static final int notification_template_icon_bg = 2131230998;
        public static final int notification_template_icon_low_bg = 2131230999;
        public static final int notification_tile_bg = 2131231000;
        public static final int notify_panel_notification_icon_bg = 2131231001;
        public static final int yandex_logo_en = 2131231033;
        public static final int yandex_logo_en_white = 2131231034;
        public static final int yandex_logo_ru = 2131231035;
        public static final int yandex_logo_ru_white = 2131231036;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296328;
        public static final int action_divider = 2131296330;
        public static final int action_image = 2131296331;
        public static final int action_text = 2131296337;
        public static final int actions = 2131296338;
        public static final int async = 2131296356;
        public static final int blocking = 2131296368;
        public static final int chronometer = 2131296398;
        public static final int forever = 2131296457;
        public static final int icon = 2131296470;
        public static final int icon_group = 2131296471;
        public static final int info = 2131296483;
        public static final int italic = 2131296487;
        public static final int line1 = 2131296506;
        public static final int line3 = 2131296507;
        public static final int normal = 2131296560;
        public static final int notification_background = 2131296561;
        public static final int notification_main_column = 2131296562;
        public static final int notification_main_column_container = 2131296563;
        public static final int right_icon = 2131296608;
        public static final int right_side = 2131296609;
        public static final int tag_transition_group = 2131296680;
        public static final int text = 2131296687;
        public static final int text2 = 2131296689;
        public static final int time = 2131296717;
        public static final int title = 2131296718;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361815;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131492990;
        public static final int notification_action_tombstone = 2131492991;
        public static final int notification_template_custom_big = 2131492998;
        public static final int notification_template_icon_group = 2131492999;
        public static final int notification_template_part_chronometer = 2131493003;
        public static final int notification_template_part_time = 2131493004;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689581;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755295;
        public static final int TextAppearance_Compat_Notification_Info = 2131755296;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755298;
        public static final int TextAppearance_Compat_Notification_Time = 2131755301;
        public static final int TextAppearance_Compat_Notification_Title = 2131755303;
        public static final int Widget_Compat_NotificationActionContainer = 2131755470;
        public static final int Widget_Compat_NotificationActionText = 2131755471;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, 2130968814, R.attr.fontWeight, 2130969120};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] PlatformView = new int[]{R.attr.movable, R.attr.noninteractive, R.attr.renderDebug, R.attr.vulkanEnabled};
        public static final int PlatformView_movable = 0;
        public static final int PlatformView_noninteractive = 1;
        public static final int PlatformView_renderDebug = 2;
        public static final int PlatformView_vulkanEnabled = 3;

        private styleable() {
        }
    }
}
