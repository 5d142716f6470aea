package com.ixdenor.analytics.mobile.nbx;

public final class R {
  private R() {
  }
  
  public static final class attr {
    public static final int font = 2130969109;
    public static final int fontProviderAuthority = 2130969111;
    public static final int fontProviderCerts = 2130969112;
    public static final int fontProviderFetchStrategy = 2130969113;
    public static final int fontProviderFetchTimeout = 2130969114;
    public static final int fontProviderPackage = 2130969115;
    public static final int fontProviderQuery = 2130969116;
    public static final int fontStyle = 2130969118;
    public static final int fontWeight = 2130969120;
    
    private attr() {
    }
  }
  
  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    
    private bool() {
    }
  }
  
  public static final class color {
    public static final int notification_action_color_filter = 2131100394;
    public static final int notification_icon_bg_color = 2131100395;
    public static final int notification_material_background_media_default_color = 2131100396;
    public static final int primary_text_default_material_dark = 2131100421;
    public static final int ripple_material_light = 2131100445;
    public static final int secondary_text_default_material_dark = 2131100447;
    public static final int secondary_text_default_material_light = 2131100448;
    
    private color() {
    }
  }
  
  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131165323;
    public static final int compat_button_inset_vertical_material = 2131165324;
    public static final int compat_button_padding_horizontal_material = 2131165325;
    public static final int compat_button_padding_vertical_material = 2131165326;
    public static final int compat_control_corner_material = 2131165327;
    public static final int notification_action_icon_size = 2131165936;
    public static final int notification_action_text_size = 2131165937;
    public static final int notification_big_circle_margin = 2131165938;
    public static final int notification_content_margin_start = 2131165939;
    public static final int notification_large_icon_height = 2131165940;
    public static final int notification_large_icon_width = 2131165941;
    public static final int notification_main_column_padding_top = 2131165942;
    public static final int notification_media_narrow_margin = 2131165943;
    public static final int notification_right_icon_size = 2131165944;
    public static final int notification_right_side_padding_top = 2131165945;
    public static final int notification_small_icon_background_padding = 2131165946;
    public static final int notification_small_icon_size_as_large = 2131165947;
    public static final int notification_subtext_size = 2131165948;
    public static final int notification_top_pad = 2131165949;
    public static final int notification_top_pad_large_text = 2131165950;
    
    private dimen() {
    }
  }
  
  public static final class drawable {
    public static final int notification_action_background = 2131231267;
    public static final int notification_bg = 2131231268;
    public static final int notification_bg_low = 2131231269;
    public static final int notification_bg_low_normal = 2131231270;
    public static final int notification_bg_low_pressed = 2131231271;
    public static final int notification_bg_normal = 2131231272;
    public static final int notification_bg_normal_pressed = 2131231273;
    public static final int notification_icon_background = 2131231275;
    public static final int notification_template_icon_bg = 2131231276;
    public static final int notification_template_icon_low_bg = 2131231277;
    public static final int notification_tile_bg = 2131231278;
    public static final int notify_panel_notification_icon_bg = 2131231279;
    
    private drawable() {
    }
  }
  
  public static final class id {
    public static final int action0 = 2131361859;
    public static final int action_container = 2131361870;
    public static final int action_divider = 2131361872;
    public static final int action_image = 2131361873;
    public static final int action_text = 2131361879;
    public static final int actions = 2131361880;
    public static final int async = 2131361925;
    public static final int blocking = 2131361967;
    public static final int cancel_action = 2131362016;
    public static final int chronometer = 2131362059;
    public static final int end_padder = 2131362188;
    public static final int forever = 2131362290;
    public static final int icon = 2131362352;
    public static final int icon_group = 2131362357;
    public static final int info = 2131362372;
    public static final int italic = 2131362381;
    public static final int line1 = 2131362422;
    public static final int line3 = 2131362423;
    public static final int media_actions = 2131362478;
    public static final int normal = 2131362594;
    public static final int notification_background = 2131362596;
    public static final int notification_main_column = 2131362597;
    public static final int notification_main_column_container = 2131362598;
    public static final int right_icon = 2131362754;
    public static final int right_side = 2131362756;
    public static final int status_bar_latest_event_content = 2131362880;
    public static final int tag_transition_group = 2131362919;
    public static final int text = 2131362929;
    public static final int text2 = 2131362931;
    public static final int time = 2131362957;
    public static final int title = 2131362961;
    
    private id() {
    }
  }
  
  public static final class integer {
    public static final int cancel_button_image_alpha = 2131427334;
    public static final int status_bar_notification_info_maxnum = 2131427392;
    
    private integer() {
    }
  }
  
  public static final class layout {
    public static final int notification_action = 2131558594;
    public static final int notification_action_tombstone = 2131558595;
    public static final int notification_media_action = 2131558596;
    public static final int notification_media_cancel_action = 2131558597;
    public static final int notification_template_big_media = 2131558598;
    public static final int notification_template_big_media_custom = 2131558599;
    public static final int notification_template_big_media_narrow = 2131558600;
    public static final int notification_template_big_media_narrow_custom = 2131558601;
    public static final int notification_template_custom_big = 2131558602;
    public static final int notification_template_icon_group = 2131558603;
    public static final int notification_template_lines_media = 2131558604;
    public static final int notification_template_media = 2131558605;
    public static final int notification_template_media_custom = 2131558606;
    public static final int notification_template_part_chronometer = 2131558607;
    public static final int notification_template_part_time = 2131558608;
    
    private layout() {
    }
  }
  
  public static final class string {
    public static final int status_bar_notification_info_overflow = 2131886607;
    
    private string() {
    }
  }
  
  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131952182;
    public static final int TextAppearance_Compat_Notification_Info = 2131952183;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131952184;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131952185;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131952186;
    public static final int TextAppearance_Compat_Notification_Media = 2131952187;
    public static final int TextAppearance_Compat_Notification_Time = 2131952188;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131952189;
    public static final int TextAppearance_Compat_Notification_Title = 2131952190;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131952191;
    public static final int Widget_Compat_NotificationActionContainer = 2131952618;
    public static final int Widget_Compat_NotificationActionText = 2131952619;
    
    private style() {
    }
  }
  
  public static final class styleable {
    public static final int[] FontFamily = {
        2130969111, 2130969112, 2130969113, 2130969114,
        2130969115, 2130969116, 2130969117
    };
    public static final int[] FontFamilyFont = {
        16844082, 16844083, 16844095, 16844143,
        16844144, 2130969109, 2130969118, 2130969119,
        2130969120, 2130969869
    };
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
    public static final int FontFamily_fontProviderSystemFontFamily = 6;
    
    private styleable() {
    }
  }
}
