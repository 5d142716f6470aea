package com.cylara;

public final class R {
  private R() {}

  public static final class anim {
    public static int blink=0x7f01000c;

    public static int nav_animation=0x7f01002e;

    public static int quick_fade_in=0x7f010033;

    public static int quick_fade_out=0x7f010034;

    public static int slide_in_right=0x7f010038;

    public static int slide_out_left=0x7f010039;

    private anim() {}
  }

  public static final class animator {
    public static int flip_animation=0x7f020003;

    private animator() {}
  }

  public static final class attr {
    public static int aimsMode=0x7f040032;

    public static int cloudinaryCrop=0x7f040131;

    public static int iconOnly=0x7f0402a9;

    public static int imageHeight=0x7f0402b6;

    public static int imageWidth=0x7f0402ba;

    public static int label=0x7f0402f4;

    public static int overlayImage=0x7f04041e;

    public static int ratioHeight=0x7f040471;

    public static int ratioWidth=0x7f040472;

    public static int short_eyebrow=0x7f0404ba;

    public static int textSize=0x7f040595;

    public static int viewHeight=0x7f040601;

    private attr() {}
  }

  public static final class bool {
    public static int isLargeLayout=0x7f050006;

    public static int isVideoPreviewPreferenceVisible=0x7f050007;

    private bool() {}
  }

  public static final class color {
    public static int action_bar_color_accent=0x7f06001b;

    public static int actionbar_bg=0x7f06001c;

    public static int ad_time_remining_bg=0x7f06001d;

    public static int ad_time_remining_text=0x7f06001e;

    public static int banner_clickable=0x7f060025;

    public static int banner_disabled=0x7f060026;

    public static int base_bg=0x7f060027;

    public static int black_17=0x7f06002b;

    public static int black_30=0x7f06002c;

    public static int black_40=0x7f06002d;

    public static int black_70=0x7f06002e;

    public static int black_75=0x7f06002f;

    public static int black_90=0x7f060030;

    public static int blue_1=0x7f060032;

    public static int blue_10=0x7f060033;

    public static int blue_15=0x7f060034;

    public static int blue_20=0x7f060035;

    public static int blue_30=0x7f060036;

    public static int blue_40=0x7f060037;

    public static int blue_50=0x7f060038;

    public static int blue_60=0x7f060039;

    public static int blue_70=0x7f06003a;

    public static int bottom_nav_bg=0x7f06003b;

    public static int bottom_nav_checked=0x7f06003c;

    public static int bottom_nav_color=0x7f06003d;

    public static int bottom_nav_ripple=0x7f06003e;

    public static int bottom_nav_unchecked=0x7f06003f;

    public static int button_border=0x7f06004b;

    public static int caption_bg=0x7f06004e;

    public static int caption_text=0x7f06004f;

    public static int cast_button=0x7f060054;

    public static int cast_button_playmaker=0x7f060055;

    public static int clear_blue=0x7f06006b;

    public static int custom_playmaker_bg=0x7f060088;

    public static int custom_toolbar_modal_bg=0x7f060089;

    public static int custom_toolbar_overlay_bg=0x7f06008a;

    public static int custom_toolbar_playmaker_bg=0x7f06008b;

    public static int dark_gray=0x7f06008d;

    public static int dark_tomato=0x7f06008e;

    public static int darker_gray=0x7f06008f;

    public static int debug_text=0x7f060090;

    public static int discover_description=0x7f0600bb;

    public static int discover_divider=0x7f0600bc;

    public static int discover_item_bg=0x7f0600bd;

    public static int discover_title=0x7f0600be;

    public static int extra_dark_gray=0x7f0600c9;

    public static int eyebrow_icon_bg=0x7f0600ca;

    public static int eyebrow_icon_bg_highlighted=0x7f0600cb;

    public static int eyebrow_icon_bg_highlited=0x7f0600cc;

    public static int eyebrow_text=0x7f0600cd;

    public static int eyebrow_text_bg_highlighted=0x7f0600ce;

    public static int eyebrow_text_bg_no_image=0x7f0600cf;

    public static int eyebrow_text_fg=0x7f0600d0;

    public static int eyebrow_text_fg_highlighted=0x7f0600d1;

    public static int frag_live_bg=0x7f0600d4;

    public static int frag_live_header=0x7f0600d5;

    public static int frag_watch_bg=0x7f0600d6;

    public static int fragment_header=0x7f0600d7;

    public static int gradient_action_bar_top=0x7f0600d8;

    public static int gradient_bg_bottom=0x7f0600d9;

    public static int gradient_bg_center=0x7f0600da;

    public static int gradient_bg_top=0x7f0600db;

    public static int gray_20=0x7f0600dc;

    public static int gray_30=0x7f0600dd;

    public static int gray_40=0x7f0600de;

    public static int gray_60=0x7f0600df;

    public static int gray_70=0x7f0600e0;

    public static int gray_80=0x7f0600e1;

    public static int gray_d8d8d8=0x7f0600e2;

    public static int grey_20=0x7f0600e4;

    public static int grey_60=0x7f0600e5;

    public static int hamburger_tint=0x7f0600e9;

    public static int header_decoration_primary=0x7f0600ea;

    public static int header_decoration_secondary=0x7f0600eb;

    public static int hero_gradient_bg_bottom=0x7f0600ec;

    public static int hero_gradient_bg_center=0x7f0600ed;

    public static int hero_label=0x7f0600ee;

    public static int highlighted=0x7f0600ef;

    public static int highlighted_dark=0x7f0600f0;

    public static int img_fallback=0x7f060109;

    public static int img_placeholder=0x7f06010a;

    public static int label=0x7f06010b;

    public static int last_updated_bg=0x7f06010c;

    public static int last_updated_text=0x7f06010d;

    public static int light_gray=0x7f060110;

    public static int live_control_bg=0x7f060112;

    public static int live_divider=0x7f060113;

    public static int marquee_bg=0x7f0602c4;

    public static int media_control_bg=0x7f060369;

    public static int menu_tint=0x7f06036a;

    public static int midnight_blue=0x7f06036b;

    public static int midnight_blue_50=0x7f06036c;

    public static int midnight_blue_60=0x7f06036d;

    public static int midnight_blue_70=0x7f06036e;

    public static int module_header=0x7f06036f;

    public static int more_button=0x7f060370;

    public static int no_tease_border=0x7f0603b9;

    public static int no_tease_frame=0x7f0603ba;

    public static int not_highlighted=0x7f0603bb;

    public static int not_highlighted_dark=0x7f0603bc;

    public static int offline_bg=0x7f0603c0;

    public static int offline_live_bg=0x7f0603c1;

    public static int offline_live_text=0x7f0603c2;

    public static int offline_text=0x7f0603c3;

    public static int onboarding_bg_color=0x7f0603c4;

    public static int onboarding_button_bg=0x7f0603c5;

    public static int page_indicator_default=0x7f0603c8;

    public static int page_indicator_selected=0x7f0603c9;

    public static int pip_container_bg=0x7f0603ca;

    public static int pip_container_full_scr_bg=0x7f0603cb;

    public static int pref_divider=0x7f0603cc;

    public static int pref_title_bg=0x7f0603cd;

    public static int pref_title_text=0x7f0603ce;

    public static int preference_color=0x7f0603cf;

    public static int primary_bg=0x7f0603d1;

    public static int primary_button_bg=0x7f0603d2;

    public static int primary_text=0x7f0603d7;

    public static int progress_bar_bg=0x7f0603dc;

    public static int published_label_default=0x7f0603dd;

    public static int publisher_span_author=0x7f0603de;

    public static int publisher_span_hero=0x7f0603df;

    public static int publisher_span_not_hero=0x7f0603e0;

    public static int publisher_span_timestamp=0x7f0603e1;

    public static int red_10=0x7f0603e3;

    public static int red_20=0x7f0603e4;

    public static int red_30=0x7f0603e5;

    public static int red_40=0x7f0603e6;

    public static int red_50=0x7f0603e7;

    public static int red_60=0x7f0603e8;

    public static int red_70=0x7f0603e9;

    public static int related_content_bg=0x7f0603ea;

    public static int related_content_divider=0x7f0603eb;

    public static int related_content_text=0x7f0603ec;

    public static int ripple_light=0x7f0603ed;

    public static int secondary_text=0x7f0603f0;

    public static int section_header=0x7f0603f5;

    public static int section_header_decorated=0x7f0603f6;

    public static int section_tease_fg=0x7f0603f7;

    public static int seekbar=0x7f0603f8;

    public static int seekbar_buffered=0x7f0603f9;

    public static int seekbar_unbuffered=0x7f0603fa;

    public static int shortcut_title=0x7f0603fb;

    public static int slideshow_bg=0x7f0603fc;

    public static int slideshow_copyright=0x7f0603fd;

    public static int slideshow_img_fg=0x7f0603fe;

    public static int slideshow_title_bg=0x7f0603ff;

    public static int snack_item_title=0x7f060400;

    public static int swipe_refresh_spinner=0x7f060406;

    public static int swipe_refresh_spinner_bg=0x7f060407;

    public static int tile_gradient_end=0x7f060411;

    public static int tile_gradient_start=0x7f060412;

    public static int title_shadow=0x7f060413;

    public static int toast_bg=0x7f060414;

    public static int toast_text=0x7f060415;

    public static int tomato=0x7f060416;

    public static int toolbar_bg=0x7f060417;

    public static int transparent=0x7f06041b;

    public static int video_container_bg=0x7f06041f;

    public static int watch_playlists_pager=0x7f060420;

    public static int watch_playlists_pager_inactive=0x7f060421;

    public static int watch_stroke=0x7f060422;

    public static int watch_video_container_bg=0x7f060423;

    public static int white_100=0x7f060426;

    public static int white_15=0x7f060427;

    public static int white_50=0x7f060428;

    public static int white_90=0x7f060429;

    public static int widget_divider=0x7f06042a;

    public static int widget_header=0x7f06042b;

    public static int widget_loading=0x7f06042c;

    public static int widget_sm_bg=0x7f06042d;

    public static int widget_toolbar_bg=0x7f06042e;

    public static int wild_sand=0x7f06042f;

    public static int playmaker_label=0x7f060430;

    public static int brandingHeader=0x7f060431;
    private color() {}
  }

  public static final class dimen {
    public static int actionBarHeight=0x7f070051;

    public static int actionBarTitleSize=0x7f070052;

    public static int banner_label_font_size=0x7f070055;

    public static int banner_padding=0x7f070056;

    public static int banner_spacing_bottom=0x7f070057;

    public static int banner_spacing_top=0x7f070058;

    public static int banner_spacing_top_first=0x7f070059;

    public static int banner_sub_header_text_size=0x7f07005a;

    public static int banner_subheader_top=0x7f07005b;

    public static int banner_text_size=0x7f07005c;

    public static int bottom_nav_height=0x7f07005d;

    public static int caption_box_margin_size=0x7f070063;

    public static int caption_box_max_height=0x7f070064;

    public static int caption_font_size=0x7f070065;

    public static int cover_newsitem_title_text=0x7f0700a5;

    public static int discover_description_size=0x7f0700d9;

    public static int discover_grid_margin=0x7f0700da;

    public static int discover_search_button_padding=0x7f0700db;

    public static int discover_search_button_padding_left=0x7f0700dc;

    public static int discover_search_drawable_padding=0x7f0700dd;

    public static int discover_search_padding_top=0x7f0700de;

    public static int discover_title_size=0x7f0700df;

    public static int eyebrow_height=0x7f070103;

    public static int eyebrow_no_image_height=0x7f070104;

    public static int eyebrow_no_image_image_width=0x7f070105;

    public static int eyebrow_no_image_text_padding_horizontal=0x7f070106;

    public static int eyebrow_no_image_text_padding_vertical=0x7f070107;

    public static int eyebrow_watch_height=0x7f070108;

    public static int first_module_spacing_top=0x7f07010c;

    public static int front_top_padding=0x7f07010d;

    public static int gallery_margin=0x7f07010e;

    public static int gradient_space_height=0x7f07010f;

    public static int gutter=0x7f070110;

    public static int gutter_half=0x7f070111;

    public static int header_decorated_padding_bottom=0x7f070112;

    public static int header_decorated_padding_top=0x7f070113;

    public static int header_decoration_primary_height=0x7f070114;

    public static int header_decoration_primary_width=0x7f070115;

    public static int header_decoration_secondary_height=0x7f070116;

    public static int header_divider=0x7f070117;

    public static int header_margin_bottom=0x7f070118;

    public static int header_no_image_padding_bottom=0x7f070119;

    public static int header_secondary_decorated_padding_top=0x7f07011a;

    public static int header_secondary_no_image_padding_bottom=0x7f07011b;

    public static int header_secondary_width=0x7f07011c;

    public static int hero_dek_line_height=0x7f07011d;

    public static int hero_dek_text_size=0x7f07011e;

    public static int hero_first_module_spacing=0x7f07011f;

    public static int hero_headline_text_size=0x7f070120;

    public static int hero_label_default_padding=0x7f070121;

    public static int hero_label_highlighted_horizontal_padding=0x7f070122;

    public static int hero_label_highlighted_text_size=0x7f070123;

    public static int hero_label_highlighted_vertical_padding=0x7f070124;

    public static int hero_label_text_size=0x7f070125;

    public static int hero_no_image_headline_text_size=0x7f070126;

    public static int hero_no_image_related_links_margin_horizontal=0x7f070127;

    public static int hero_no_image_related_links_margin_top=0x7f070128;

    public static int hero_vertical_margin=0x7f070129;

    public static int home_lede_ratio_left=0x7f070131;

    public static int home_lede_ratio_right=0x7f070132;

    public static int horizontal_aligned_double_text_size=0x7f070133;

    public static int horizontal_aligned_double_text_view_min_width=0x7f070134;

    public static int label_default_padding=0x7f070138;

    public static int label_highlighted_horizontal_padding=0x7f070139;

    public static int label_highlighted_text_size=0x7f07013a;

    public static int label_highlighted_vertical_padding=0x7f07013b;

    public static int label_text_size=0x7f07013c;

    public static int lede_margin=0x7f07013d;

    public static int lede_padding=0x7f07013e;

    public static int live_branding_height=0x7f07013f;

    public static int live_page_margin=0x7f070140;

    public static int live_title_size=0x7f070141;

    public static int live_up_next_title_size=0x7f070142;

    public static int local_news_fomo_all_set_module_height=0x7f070143;

    public static int local_news_fomo_all_set_module_width=0x7f070144;

    public static int local_news_fomo_background_height=0x7f070145;

    public static int local_news_fomo_background_width=0x7f070146;

    public static int local_news_fomo_card_elevation=0x7f070147;

    public static int local_news_fomo_collapsed_padding_bottom=0x7f070148;

    public static int local_news_fomo_location_container_height=0x7f070149;

    public static int local_news_fomo_location_container_width=0x7f07014a;

    public static int local_news_fomo_location_margin_start=0x7f07014b;

    public static int local_news_fomo_module_heigth=0x7f07014c;

    public static int local_news_fomo_module_width=0x7f07014d;

    public static int local_news_fomo_turn_location_button_width=0x7f07014e;

    public static int local_news_fomo_zip_error_body_text_size=0x7f07014f;

    public static int local_news_header_fallback_logo_height=0x7f070150;

    public static int local_news_header_fallback_logo_margin_top=0x7f070151;

    public static int local_news_header_fallback_logo_width=0x7f070152;

    public static int local_news_header_fallback_margin_start=0x7f070153;

    public static int local_news_header_fallback_text_size=0x7f070154;

    public static int local_news_logo_height=0x7f070155;

    public static int local_news_logo_margin_bottom=0x7f070156;

    public static int local_news_logo_margin_start=0x7f070157;

    public static int local_weather_current_description_margin_top=0x7f070158;

    public static int local_weather_current_icon_margin_start=0x7f070159;

    public static int local_weather_current_icon_size=0x7f07015a;

    public static int local_weather_current_temperature_text_size=0x7f07015b;

    public static int local_weather_current_text_size=0x7f07015c;

    public static int local_weather_divider_margin_start=0x7f07015d;

    public static int local_weather_divider_margin_width=0x7f07015e;

    public static int local_weather_error_body_margin_top=0x7f07015f;

    public static int local_weather_error_body_text_size=0x7f070160;

    public static int local_weather_error_header_text_size=0x7f070161;

    public static int local_weather_high_low_temp_height=0x7f070162;

    public static int local_weather_hourly_container_gap=0x7f070163;

    public static int local_weather_hourly_container_margin=0x7f070164;

    public static int local_weather_hourly_container_margin_end=0x7f070165;

    public static int local_weather_hourly_container_margin_start=0x7f070166;

    public static int local_weather_hourly_icon_code_height=0x7f070167;

    public static int local_weather_hourly_icon_code_width=0x7f070168;

    public static int local_weather_hourly_precip_chance_text_size=0x7f070169;

    public static int local_weather_hourly_temperature_text_size=0x7f07016a;

    public static int local_weather_hourly_time_text_size=0x7f07016b;

    public static int logo_module_height=0x7f07016d;

    public static int logo_section_decorated_margin_top=0x7f07016e;

    public static int logo_section_height=0x7f07016f;

    public static int logo_section_margin_bottom=0x7f070170;

    public static int logo_shortcut_text_only_height=0x7f070171;

    public static int logo_toolbar_height=0x7f070172;

    public static int marquee_close_end_padding=0x7f0702f1;

    public static int marquee_close_start_padding=0x7f0702f2;

    public static int marquee_padding_top=0x7f0702f3;

    public static int marquee_text_height=0x7f0702f4;

    public static int marquee_text_size=0x7f0702f5;

    public static int match_constraint=0x7f0702f6;

    public static int match_parent=0x7f0702f7;

    public static int module_header_secondary_text_line_height=0x7f070325;

    public static int module_header_secondary_text_size=0x7f070326;

    public static int module_header_text_size=0x7f070327;

    public static int modules_spacing=0x7f070328;

    public static int nbc_profile_margin=0x7f0703fd;

    public static int no_tease_padding=0x7f0703fe;

    public static int notif_pic_height=0x7f0703ff;

    public static int notif_pic_width=0x7f070400;

    public static int pip_offset=0x7f070486;

    public static int pip_width=0x7f070487;

    public static int playlist_video_overlay_header_size=0x7f070488;

    public static int promo_medium_label_default_padding=0x7f070490;

    public static int promo_medium_label_margin_top=0x7f070491;

    public static int promo_medium_label_summary_text_size=0x7f070492;

    public static int promo_medium_margin=0x7f070493;

    public static int promo_medium_margin_top=0x7f070494;

    public static int promo_medium_module_item_container_width=0x7f070495;

    public static int promo_medium_module_item_icon_image_height=0x7f070496;

    public static int promo_medium_module_item_title_text_size=0x7f070497;

    public static int promo_medium_no_image_module_item_container_width=0x7f070498;

    public static int search_content_margin_top=0x7f070499;

    public static int search_icon_size=0x7f07049a;

    public static int search_more_margin=0x7f07049b;

    public static int search_tease_size=0x7f07049c;

    public static int search_text_margin=0x7f07049d;

    public static int search_text_margin_end=0x7f07049e;

    public static int search_text_padding=0x7f07049f;

    public static int search_text_padding_left=0x7f0704a0;

    public static int search_text_size=0x7f0704a1;

    public static int search_tile_padding=0x7f0704a2;

    public static int search_tile_text_padding_bottom=0x7f0704a3;

    public static int search_tile_text_padding_top=0x7f0704a4;

    public static int section_description_text_size=0x7f0704a5;

    public static int section_front_margin_top=0x7f0704a6;

    public static int section_front_margin_top_extended=0x7f0704a7;

    public static int section_header_decorated_text_size=0x7f0704a8;

    public static int section_header_padding_bottom=0x7f0704a9;

    public static int section_header_padding_top=0x7f0704aa;

    public static int section_header_text_size=0x7f0704ab;

    public static int section_spacing=0x7f0704ac;

    public static int separator_height=0x7f0704ad;

    public static int settings_category_padding=0x7f0704ae;

    public static int settings_icon_margin=0x7f0704af;

    public static int settings_icon_size=0x7f0704b0;

    public static int settings_min_height=0x7f0704b1;

    public static int settings_padding=0x7f0704b2;

    public static int shortcut_first_module_spacing=0x7f0704b3;

    public static int shortcut_item_padding=0x7f0704b4;

    public static int shortcut_text_only_item_margin_end=0x7f0704b5;

    public static int shortcut_text_only_title_padding=0x7f0704b6;

    public static int shortcut_text_only_title_padding_bottom=0x7f0704b7;

    public static int shortcut_title_padding_side=0x7f0704b8;

    public static int shortcut_title_size=0x7f0704b9;

    public static int shortcut_title_size_small=0x7f0704ba;

    public static int shortcut_title_text_only_size=0x7f0704bb;

    public static int shortcut_width=0x7f0704bc;

    public static int shortcut_width_small=0x7f0704bd;

    public static int slideshow_caption_width=0x7f0704c1;

    public static int snack_item_divider_height=0x7f0704c3;

    public static int snack_item_first_padding_left=0x7f0704c4;

    public static int snack_item_live_dot_size=0x7f0704c5;

    public static int snack_item_title_height=0x7f0704c6;

    public static int snack_item_title_padding_side=0x7f0704c7;

    public static int snack_item_title_size=0x7f0704c8;

    public static int snack_menu_first_module_spacing=0x7f0704c9;

    public static int spacing_medium=0x7f0704ca;

    public static int spacing_small=0x7f0704cb;

    public static int tile_content_border_width=0x7f0704cf;

    public static int tile_featured_height=0x7f0704d0;

    public static int tile_featured_padding_side=0x7f0704d1;

    public static int tile_featured_width=0x7f0704d2;

    public static int tile_hero_max_text_size=0x7f0704d3;

    public static int tile_hero_min_text_size=0x7f0704d4;

    public static int tile_section_module_padding_side=0x7f0704d5;

    public static int tile_videos_height=0x7f0704d6;

    public static int tile_videos_item_spacing=0x7f0704d7;

    public static int tile_videos_padding_side=0x7f0704d8;

    public static int tile_videos_width=0x7f0704d9;

    public static int tile_watch_icon_width=0x7f0704da;

    public static int tile_watch_playlist_width=0x7f0704db;

    public static int tile_watch_stroke_height=0x7f0704dc;

    public static int tile_watch_stroke_padding_top=0x7f0704dd;

    public static int tile_watch_video_list_width=0x7f0704de;

    public static int time_setting_left_padding=0x7f0704df;

    public static int time_setting_right_padding=0x7f0704e0;

    public static int time_setting_vertical_padding=0x7f0704e1;

    public static int up_next_toast_image=0x7f0704eb;

    public static int video_label_size=0x7f0704ec;

    public static int watch_playlist_label=0x7f0704ed;

    public static int watch_playlists_height=0x7f0704ee;

    public static int watch_video_list_margin=0x7f0704ef;

    public static int webwidget_bottom_padding=0x7f0704f0;

    public static int webwidget_related_content_left_right_padding=0x7f0704f1;

    public static int webwidget_related_content_top_padding=0x7f0704f2;

    public static int widget_bar=0x7f0704f4;

    public static int widget_big_date=0x7f0704f5;

    public static int widget_big_height=0x7f0704f6;

    public static int widget_big_text=0x7f0704f7;

    public static int widget_logo_padding=0x7f0704f8;

    public static int widget_min_width=0x7f0704f9;

    public static int widget_resize_height=0x7f0704fa;

    public static int widget_selection_button_margin_bottom=0x7f0704fb;

    public static int widget_selection_button_margin_top=0x7f0704fc;

    public static int widget_selection_button_textSize=0x7f0704fd;

    public static int widget_selection_button_width=0x7f0704fe;

    public static int widget_selection_checkmark=0x7f0704ff;

    public static int widget_selection_row_height=0x7f070500;

    public static int widget_selection_text_margin=0x7f070501;

    public static int widget_selection_text_size=0x7f070502;

    public static int widget_selection_width=0x7f070503;

    public static int widget_small_date=0x7f070504;

    public static int widget_small_height=0x7f070505;

    public static int widget_small_padding=0x7f070506;

    public static int widget_small_text=0x7f070507;

    public static int widget_title_text=0x7f070508;

    public static int eyebrow_label_text_size=0x7f070509;

    public static int module_header_logo_margin_bottom=0x7f07050a;

    public static int module_header_logo_margin_top=0x7f07050b;

    public static int phone_vv_close_button=0x7f07050c;

    public static int tablet_vv_close_button=0x7f07050d;

    public static int tile_vertical_video_item_headline_text_size=0x7f07050e;

    public static int tile_vertical_video_item_spacing=0x7f07050f;

    public static int tile_vertical_video_module_headline_text_size=0x7f070510;

    public static int tile_vertical_video_width=0x7f070511;

    public static int vertical_video_captions_line_height=0x7f070512;

    public static int vertical_video_captions_text_size=0x7f070513;

    public static int vertical_video_onboarding_height=0x7f070514;

    public static int vv_close_button_padding=0x7f070515;
    private dimen() {}
  }

  public static final class drawable {
    public static int audio_live=0x7f080079;

    public static int audio_stop=0x7f08007a;

    public static int breaking_rounded=0x7f08007d;

    public static int btn_arrow=0x7f08007e;

    public static int btn_back=0x7f08007f;

    public static int btn_back_light=0x7f080080;

    public static int btn_cc=0x7f080081;

    public static int btn_cc_down=0x7f080082;

    public static int btn_pause=0x7f080087;

    public static int btn_pip=0x7f080088;

    public static int btn_play=0x7f080089;

    public static int btn_scrubber=0x7f08008e;

    public static int btn_scrubber_down=0x7f08008f;

    public static int btn_scrubber_selector=0x7f080090;

    public static int btn_settings=0x7f080091;

    public static int btn_share=0x7f080092;

    public static int btn_share_reversed=0x7f080093;

    public static int button_border=0x7f080094;

    public static int close_reversed=0x7f0800cd;

    public static int divider_shadow=0x7f0800f9;

    public static int fallback_image=0x7f080149;

    public static int fallback_image_new=0x7f08014a;

    public static int front_header_gradient=0x7f08014b;

    public static int fullscreen_enter=0x7f08014c;

    public static int fullscreen_exit=0x7f08014d;

    public static int gallery=0x7f08014e;

    public static int gradient_action_bar=0x7f080151;

    public static int gradient_bg_protection=0x7f080152;

    public static int ic_bullet=0x7f08015a;

    public static int ic_no_art_noticias=0x7f080210;

    public static int ic_noticias_telemundo_heading_logo=0x7f080211;

    public static int ic_ok=0x7f080212;

    public static int ic_slide_show_related_content=0x7f080215;

    public static int ic_story_related_content=0x7f080216;

    public static int ic_telemundo_loading_screen=0x7f080217;

    public static int ic_telemundo_loading_screen_background=0x7f080218;

    public static int ic_telemundo_loading_screen_foreground=0x7f080219;

    public static int ic_up_chevron=0x7f08021b;

    public static int ic_video_related_content=0x7f08021c;

    public static int ic_widget_logo=0x7f080225;

    public static int icon_caret_down_reversed=0x7f080227;

    public static int icon_checkmark=0x7f080228;

    public static int icon_livestream_notif_play=0x7f080229;

    public static int icon_livestream_notif_stop=0x7f08022a;

    public static int icon_livestream_small=0x7f08022b;

    public static int image_placeholder_primary=0x7f080247;

    public static int live_dot=0x7f08024a;

    public static int local_news_rounded_card_shape=0x7f08024b;

    public static int nav_icon_discover=0x7f0802aa;

    public static int nav_icon_home=0x7f0802ab;

    public static int nav_icon_profile=0x7f0802ac;

    public static int nav_icon_watch=0x7f0802ad;

    public static int new_widget_preview=0x7f0802b0;

    public static int no_connection_feather=0x7f0802b1;

    public static int notification_icon=0x7f0802b9;

    public static int page_indicator_default=0x7f0802da;

    public static int page_indicator_selected=0x7f0802db;

    public static int page_indicator_selector=0x7f0802dc;

    public static int page_indicator_small_default=0x7f0802dd;

    public static int page_indicator_small_selected=0x7f0802de;

    public static int page_indicator_small_selector=0x7f0802df;

    public static int privacyoptions=0x7f0802e2;

    public static int progress_horizontal=0x7f0802e3;

    public static int rectangular_border=0x7f08030d;

    public static int refresh_reversed=0x7f08030e;

    public static int ripple_bottom_nav=0x7f08030f;

    public static int ripple_light=0x7f080310;

    public static int section_header_transition=0x7f080311;

    public static int shortcut_discover=0x7f080315;

    public static int shortcut_latest=0x7f080316;

    public static int shortcut_listen=0x7f080317;

    public static int shortcut_text_only_shape=0x7f080318;

    public static int shortcut_watch=0x7f080319;

    public static int tile_content_border=0x7f08031c;

    public static int tile_gradient=0x7f08031d;

    public static int tile_gradient_expanded=0x7f08031e;

    public static int tile_gradient_hero=0x7f08031f;

    public static int video_next=0x7f080342;

    public static int video_previous=0x7f080343;

    public static int video_thumb_play=0x7f080344;

    public static int watch_default_icon=0x7f080345;

    public static int watch_playlist_icon_border=0x7f080346;

    public static int watch_playlist_icon_shadow=0x7f080347;

    public static int ic_vertical_video_muted=0x7f080348;

    public static int ic_vertical_video_pause=0x7f080349;

    public static int ic_vertical_video_unmuted=0x7f08034a;

    public static int fallback16_9=0x7f08034b;

    public static int fallback1_1=0x7f08034c;

    public static int fallback2_1=0x7f08034d;

    public static int fallback2_3=0x7f08034e;

    public static int fallback9_16=0x7f08034f;

    public static int ic_vertical_video_cc_off=0x7f080350;

    public static int ic_vertical_video_cc_on=0x7f080351;

    public static int ic_vertical_video_close=0x7f080352;

    public static int ic_vertical_video_play=0x7f080353;

    public static int ic_vertical_video_read_article=0x7f080354;

    public static int ic_vertical_video_share=0x7f080355;

    public static int ic_vertical_video_skip_next=0x7f080356;

    public static int ic_vertical_video_skip_prev=0x7f080357;

    public static int nbc_news_logo_on_light=0x7f080358;
    private drawable() {}
  }

  public static final class font {
    public static int foundersgroteskcondensed_bold=0x7f090000;

    public static int foundersgroteskcondensed_light=0x7f090001;

    public static int foundersgroteskcondensed_medium=0x7f090002;

    public static int foundersgroteskcondensed_regular=0x7f090003;

    public static int foundersgroteskcondensed_semibold=0x7f090004;

    public static int foundersgroteskmono_regular=0x7f090005;

    public static int publicotext_bold=0x7f090006;

    public static int publicotext_bolditalic=0x7f090007;

    public static int publicotext_italic=0x7f090008;

    public static int publicotext_regular=0x7f090009;

    public static int founders_grotesk_text_bold=0x7f09000a;

    public static int founders_grotesk_text_bold_italic=0x7f09000b;

    public static int founders_grotesk_text_light=0x7f09000c;

    public static int founders_grotesk_text_light_italic=0x7f09000d;

    public static int founders_grotesk_text_medium=0x7f09000e;

    public static int founders_grotesk_text_medium_italic=0x7f09000f;

    public static int founders_grotesk_text_regular=0x7f090010;

    public static int founders_grotesk_text_regular_italic=0x7f090011;

    public static int founders_grotesk_text_semibold=0x7f090012;

    public static int founders_grotesk_text_semibold_italic=0x7f090013;

    private font() {}
  }

  public static final class id {
    public static int ad=0x7f0a0075;

    public static int ad_container=0x7f0a0077;

    public static int all_set_title_text=0x7f0a008c;

    public static int apps_1x1=0x7f0a009f;

    public static int apps_2x1=0x7f0a00a0;

    public static int apps_2x3=0x7f0a00a1;

    public static int arrow=0x7f0a00a3;

    public static int arrow_indicator=0x7f0a00a4;

    public static int backgroundImage=0x7f0a00b5;

    public static int background_view=0x7f0a00b8;

    public static int barrier=0x7f0a00ce;

    public static int bottom_nav_discover=0x7f0a00da;

    public static int bottom_nav_home=0x7f0a00db;

    public static int bottom_nav_profile=0x7f0a00dc;

    public static int bottom_nav_watch=0x7f0a00dd;

    public static int box=0x7f0a00e2;

    public static int brandingLogo=0x7f0a00f5;

    public static int buttons=0x7f0a0120;

    public static int caption_text=0x7f0a0127;

    public static int captions=0x7f0a0128;

    public static int cast_button=0x7f0a012e;

    public static int cast_mini_controller=0x7f0a0145;

    public static int center_crop=0x7f0a014d;

    public static int center_guideline=0x7f0a014e;

    public static int central_horizontal_guideline=0x7f0a0151;

    public static int checkmark=0x7f0a015d;

    public static int chromecast_button=0x7f0a015e;

    public static int click_overlay=0x7f0a0162;

    public static int close=0x7f0a0166;

    public static int content_type_image=0x7f0a019a;

    public static int control=0x7f0a019d;

    public static int custom_settings_toolbar=0x7f0a01b8;

    public static int date=0x7f0a01be;

    public static int decoration=0x7f0a01c4;

    public static int description_text_view=0x7f0a01cd;

    public static int discover_channel_headline_text_view=0x7f0a01eb;

    public static int discover_channel_name_text_view=0x7f0a01ec;

    public static int discover_divider=0x7f0a01ed;

    public static int divider=0x7f0a01f1;

    public static int done_image_view=0x7f0a01f5;

    public static int durationLayout=0x7f0a0205;

    public static int edittext_container=0x7f0a020d;

    public static int error_text_view=0x7f0a021e;

    public static int expand_button=0x7f0a0253;

    public static int eyebrow_barrier=0x7f0a0257;

    public static int eyebrow_content_type=0x7f0a0258;

    public static int eyebrow_full=0x7f0a0259;

    public static int eyebrow_item_detail_text_view=0x7f0a025a;

    public static int eyebrow_text=0x7f0a025b;

    public static int eyebrow_view=0x7f0a025c;

    public static int feedTier=0x7f0a025e;

    public static int fit=0x7f0a0268;

    public static int fragment_header=0x7f0a027a;

    public static int full_size=0x7f0a027d;

    public static int fullscreen=0x7f0a027e;

    public static int gradient_guideline=0x7f0a0290;

    public static int gradient_space=0x7f0a0291;

    public static int guideline=0x7f0a02a4;

    public static int guideline_left=0x7f0a02a5;

    public static int guideline_right=0x7f0a02a6;

    public static int header=0x7f0a02ab;

    public static int header_group=0x7f0a02ac;

    public static int header_layout=0x7f0a02ad;

    public static int header_secondary=0x7f0a02af;

    public static int headline_text_view=0x7f0a02b2;

    public static int hero_headline_text_view=0x7f0a02b5;

    public static int horizontal_list_module_accessibility_overlay=0x7f0a02bb;

    public static int icon_1=0x7f0a02cb;

    public static int icon_2=0x7f0a02cc;

    public static int icon_3=0x7f0a02cd;

    public static int icon_image=0x7f0a02d0;

    public static int idle_layout=0x7f0a02d8;

    public static int image_tease=0x7f0a02dd;

    public static int item_published=0x7f0a02f2;

    public static int items_container=0x7f0a02f8;

    public static int itemview_gallery_pager=0x7f0a02f9;

    public static int itemview_icon=0x7f0a02fa;

    public static int itemview_text=0x7f0a02fb;

    public static int label_promo_text_view=0x7f0a02ff;

    public static int label_text_view=0x7f0a0300;

    public static int last_updated=0x7f0a030a;

    public static int line=0x7f0a031b;

    public static int list_view=0x7f0a032a;

    public static int live_audio_play_button=0x7f0a032c;

    public static int live_dot=0x7f0a032d;

    public static int live_text=0x7f0a0331;

    public static int loading=0x7f0a0332;

    public static int loading_progress=0x7f0a0337;

    public static int logo=0x7f0a033c;

    public static int logo_image_view=0x7f0a033d;

    public static int main=0x7f0a0341;

    public static int main_container=0x7f0a0342;

    public static int main_edit_text=0x7f0a0343;

    public static int main_view=0x7f0a0348;

    public static int marquee_text_item=0x7f0a034a;

    public static int media_route_menu_item=0x7f0a0367;

    public static int mediacontroller_progress=0x7f0a0368;

    public static int more_button_text=0x7f0a0374;

    public static int more_button_text_view=0x7f0a0375;

    public static int navigation=0x7f0a03ca;

    public static int no_tease_border=0x7f0a03db;

    public static int no_tease_placeholder=0x7f0a03dc;

    public static int offline_layout=0x7f0a03e8;

    public static int onboarding_recycler=0x7f0a03ee;

    public static int pageDots=0x7f0a044a;

    public static int pagerBinderTag=0x7f0a044b;

    public static int pause_button=0x7f0a045f;

    public static int pip_container=0x7f0a0469;

    public static int pip_toggle=0x7f0a046a;

    public static int pip_video_container=0x7f0a046b;

    public static int play_pause=0x7f0a046d;

    public static int play_stop=0x7f0a046e;

    public static int playing_layout=0x7f0a046f;

    public static int playlist_video_overlay_stub=0x7f0a0470;

    public static int playlists_pager=0x7f0a0471;

    public static int powered_by_logo=0x7f0a0475;

    public static int primary_headline_text_view=0x7f0a047b;

    public static int primary_line=0x7f0a047c;

    public static int progressBar=0x7f0a047e;

    public static int progress_bar=0x7f0a047f;

    public static int progress_header=0x7f0a0481;

    public static int promo_headline_text_view=0x7f0a0483;

    public static int publisher_promo_text_view=0x7f0a0484;

    public static int publisher_text_view=0x7f0a0485;

    public static int push_tags_pref_edit=0x7f0a048c;

    public static int recyclerview=0x7f0a0495;

    public static int refresh_btn=0x7f0a0496;

    public static int refresher=0x7f0a0497;

    public static int related_content_container=0x7f0a049a;

    public static int related_content_table=0x7f0a049b;

    public static int related_content_view=0x7f0a049c;

    public static int scale_to_fit=0x7f0a04b8;

    public static int scroll_view=0x7f0a04be;

    public static int secondary_headline_text_view=0x7f0a04e6;

    public static int secondary_line=0x7f0a04e7;

    public static int section=0x7f0a04e8;

    public static int sectionHead=0x7f0a04e9;

    public static int section_image=0x7f0a04ea;

    public static int section_layout=0x7f0a04eb;

    public static int selection=0x7f0a04f4;

    public static int selection_list=0x7f0a04f5;

    public static int settings_content=0x7f0a04f7;

    public static int share=0x7f0a04f8;

    public static int shortcut_title=0x7f0a04fc;

    public static int skip_button=0x7f0a0508;

    public static int slideshowProgress=0x7f0a050b;

    public static int slideshowViewPager=0x7f0a050c;

    public static int slideshow_author_copyright=0x7f0a050d;

    public static int slideshow_header=0x7f0a050e;

    public static int slideshow_headline=0x7f0a050f;

    public static int slideshow_image_caption=0x7f0a0510;

    public static int slideshow_image_view=0x7f0a0511;

    public static int slideshow_item=0x7f0a0512;

    public static int slideshow_label=0x7f0a0513;

    public static int slideshow_published=0x7f0a0514;

    public static int slideshow_summary=0x7f0a0515;

    public static int slideshow_title=0x7f0a0516;

    public static int smart_t_crop=0x7f0a051d;

    public static int space=0x7f0a0524;

    public static int step_list=0x7f0a053d;

    public static int stroke=0x7f0a0540;

    public static int sub_header=0x7f0a0545;

    public static int subitems=0x7f0a0548;

    public static int subitems_recycler_view=0x7f0a0549;

    public static int submit_button=0x7f0a054c;

    public static int subtitle_text=0x7f0a054e;

    public static int summary_text_view=0x7f0a0553;

    public static int t_crop=0x7f0a0559;

    public static int tease_image_view=0x7f0a056a;

    public static int tease_promo_image_view=0x7f0a056b;

    public static int text_container=0x7f0a058b;

    public static int thanks_view=0x7f0a059a;

    public static int tile_header_module=0x7f0a059c;

    public static int tile_horizontal_header_container=0x7f0a059d;

    public static int tile_horizontal_list=0x7f0a059e;

    public static int tile_watch_content=0x7f0a059f;

    public static int time_current=0x7f0a05a1;

    public static int time_end=0x7f0a05a2;

    public static int time_remaining=0x7f0a05a3;

    public static int title=0x7f0a05a6;

    public static int title_text=0x7f0a05aa;

    public static int title_text_view=0x7f0a05ab;

    public static int toolbar=0x7f0a05af;

    public static int toolbar_container=0x7f0a05b0;

    public static int top_guideline=0x7f0a05b5;

    public static int turn_on_location_button=0x7f0a05bf;

    public static int turn_on_notifications_button=0x7f0a05c0;

    public static int up_next_text_view=0x7f0a061a;

    public static int up_next_title=0x7f0a061b;

    public static int up_next_toast_image=0x7f0a061c;

    public static int up_next_toast_text=0x7f0a061d;

    public static int use_location_button=0x7f0a0620;

    public static int use_zip_button=0x7f0a0621;

    public static int video_controller=0x7f0a0646;

    public static int video_lists=0x7f0a0648;

    public static int video_playlist_shadow_icon=0x7f0a0649;

    public static int video_playlist_view=0x7f0a064a;

    public static int video_title=0x7f0a064b;

    public static int videos_list=0x7f0a064c;

    public static int videos_toolbar=0x7f0a064d;

    public static int view_offline=0x7f0a0659;

    public static int visit_ad_button=0x7f0a0663;

    public static int w_dismiss_btn=0x7f0a066a;

    public static int webView=0x7f0a066b;

    public static int web_view=0x7f0a066c;

    public static int webview=0x7f0a066d;

    public static int welcome_logo=0x7f0a066e;

    public static int widget_row=0x7f0a0676;

    public static int widget_selection=0x7f0a0677;

    public static int zip_code_container=0x7f0a0683;

    public static int zip_code_view=0x7f0a0684;

    public static int imagery=0x7f0a0685;

    public static int item_label=0x7f0a0686;

    public static int itemview_summary=0x7f0a0687;

    public static int live_video_badge=0x7f0a0688;

    public static int live_video_dek=0x7f0a0689;

    public static int live_video_error=0x7f0a068a;

    public static int live_video_logo=0x7f0a068b;

    public static int live_video_mute_button=0x7f0a068c;

    public static int live_video_play_button=0x7f0a068d;

    public static int live_video_player_container=0x7f0a068e;

    public static int live_video_player_host=0x7f0a068f;

    public static int live_video_progress=0x7f0a0690;

    public static int live_video_tease_image=0x7f0a0691;

    public static int live_video_title=0x7f0a0692;

    public static int pip_mode_overlay=0x7f0a0693;

    public static int summary=0x7f0a0695;

    public static int text=0x7f0a0696;

    public static int vertical_video_player=0x7f0a0697;

    public static int videoView=0x7f0a0698;

    public static int video_placeholder=0x7f0a0699;

    public static int video_toolbar=0x7f0a069a;

    public static int videos_modal=0x7f0a069b;

    public static int ad_begin_playback=0x7f0a069c;
    public static int opinion_text=0x7f0a069d;
    public static int bottom_nav_live=0x7f0a069e;
    public static int live_video_fullscreen_root=0x7f0a069f;
    public static int live_video_fullscreen_player_host=0x7f0a06a0;
    public static int live_video_fullscreen_pause=0x7f0a06a1;
    public static int live_video_fullscreen_cc=0x7f0a06a2;
    public static int live_video_fullscreen_close=0x7f0a06a3;
    private id() {}
  }

  public static final class integer {
    public static int anim_duration_short=0x7f0b0002;

    public static int audio_bg_gradient_weight=0x7f0b0004;

    public static int cast_art_size=0x7f0b0007;

    public static int discover_description_lines=0x7f0b000d;

    public static int discover_grid_span_count=0x7f0b000e;

    public static int local_news_fomo_max_session_count=0x7f0b0014;

    public static int related_prefix_span_size=0x7f0b0055;

    public static int section_grid_span_count=0x7f0b0056;

    public static int shortcut_text_only_title_max_length=0x7f0b0057;

    public static int snack_menu_header_max_length=0x7f0b0059;

    public static int text_marquee_lines=0x7f0b005b;

    public static int textstyle_black=0x7f0b005c;

    public static int textstyle_blackitalic=0x7f0b005d;

    public static int textstyle_bold=0x7f0b005e;

    public static int textstyle_bolditalic=0x7f0b005f;

    public static int textstyle_light=0x7f0b0060;

    public static int textstyle_lightitalic=0x7f0b0061;

    public static int textstyle_medium=0x7f0b0062;

    public static int textstyle_mediumitalic=0x7f0b0063;

    public static int textstyle_regular=0x7f0b0064;

    public static int textstyle_regularitalic=0x7f0b0065;

    public static int textstyle_semibold=0x7f0b0066;

    public static int textstyle_semibolditalic=0x7f0b0067;

    public static int textstyle_thin=0x7f0b0068;

    public static int textstyle_thinitalic=0x7f0b0069;

    public static int textstyle_xbold=0x7f0b006a;

    public static int textstyle_xbolditalic=0x7f0b006b;

    public static int tile_hero_text_max_lines=0x7f0b006c;

    public static int watch_offscreen_items=0x7f0b006e;

    public static int blinking_dot_duration=0x7f0b006f;
    private integer() {}
  }

  public static final class layout {
    public static int activity_nielsen=0x7f0d0020;

    public static int activity_settings=0x7f0d0021;

    public static int activity_slideshow=0x7f0d0022;

    public static int ad_surface=0x7f0d0023;

    public static int bento_main=0x7f0d0025;

    public static int button_center=0x7f0d0028;

    public static int cast_mini_controller_fragment=0x7f0d002e;

    public static int cover_webwidget=0x7f0d003b;

    public static int custom_preference=0x7f0d003d;

    public static int custom_preference_category=0x7f0d003e;

    public static int custom_preference_header=0x7f0d003f;

    public static int custom_preference_info=0x7f0d0040;

    public static int custom_toolbar=0x7f0d0041;

    public static int custom_toolbar_fronts=0x7f0d0042;

    public static int custom_toolbar_modal=0x7f0d0043;

    public static int custom_toolbar_overlay=0x7f0d0044;

    public static int dialog_preference=0x7f0d0056;

    public static int eyebrow=0x7f0d0063;

    public static int eyebrow_content_type=0x7f0d0064;

    public static int eyebrow_full=0x7f0d0065;

    public static int eyebrow_text=0x7f0d0066;

    public static int fragment_discover=0x7f0d006b;

    public static int fragment_front=0x7f0d006d;

    public static int fragment_header=0x7f0d006e;

    public static int fragment_live=0x7f0d0070;

    public static int fragment_nbcweb=0x7f0d0072;

    public static int fragment_watch=0x7f0d0080;

    public static int header_decoration=0x7f0d0083;

    public static int home_fragment=0x7f0d0084;

    public static int marquee_close=0x7f0d0096;

    public static int marquee_multiple=0x7f0d0097;

    public static int marquee_single=0x7f0d0098;

    public static int marquee_text_item=0x7f0d0099;

    public static int media_controller=0x7f0d00a8;

    public static int module_header=0x7f0d00a9;

    public static int module_header_secondary=0x7f0d00aa;

    public static int more_button_text=0x7f0d00ab;

    public static int nbc_player_view=0x7f0d01a0;
    public static int activity_live_video_fullscreen=0x7f0d01a1;

    public static int offline_layout_light=0x7f0d00ea;

    public static int onboarding_fragment=0x7f0d00eb;

    public static int onboarding_item_decorator=0x7f0d00ec;

    public static int onboarding_location_step=0x7f0d00ed;

    public static int onboarding_notification_step=0x7f0d00ee;

    public static int onboarding_recyclerview_container=0x7f0d00ef;

    public static int onboarding_text_entry_step=0x7f0d00f0;

    public static int onboarding_thanks_view=0x7f0d00f1;

    public static int overlay_video_playlist=0x7f0d0122;

    public static int overlay_video_playlist_stub=0x7f0d0123;

    public static int pip_player_exomedia=0x7f0d0125;

    public static int pip_player_exoplayer=0x7f0d0126;

    public static int related_content_container=0x7f0d0139;

    public static int related_content_item=0x7f0d013a;

    public static int related_content_view=0x7f0d013b;

    public static int section_header=0x7f0d013c;

    public static int section_header_decorated=0x7f0d013d;

    public static int section_header_image=0x7f0d013e;

    public static int section_header_without_image=0x7f0d013f;

    public static int slideshow_item=0x7f0d0143;

    public static int slideshow_title=0x7f0d0144;

    public static int tile_banner_module=0x7f0d0147;

    public static int tile_content_item=0x7f0d0148;

    public static int tile_content_item_no_tease=0x7f0d0149;

    public static int tile_discover_grid=0x7f0d014a;

    public static int tile_discover_item=0x7f0d014b;

    public static int tile_featured_module_item=0x7f0d014c;

    public static int tile_hero_module=0x7f0d014d;

    public static int tile_hero_module_image_above=0x7f0d014e;

    public static int tile_hero_module_image_below=0x7f0d014f;

    public static int tile_hero_module_no_image=0x7f0d0150;

    public static int tile_horizontal_list_module=0x7f0d0151;

    public static int tile_large_shortcut_module=0x7f0d0152;

    public static int tile_lede_item=0x7f0d0153;

    public static int tile_lede_item_no_tease=0x7f0d0154;

    public static int tile_promo_medium_module_item=0x7f0d0155;

    public static int tile_promo_medium_no_image_module_item=0x7f0d0156;

    public static int tile_promo_module=0x7f0d0157;

    public static int tile_promo_module_large_item=0x7f0d0158;

    public static int tile_section_module=0x7f0d0159;

    public static int tile_section_module_decorated_header=0x7f0d015a;

    public static int tile_section_module_first_front_plain=0x7f0d015b;

    public static int tile_section_module_image_header=0x7f0d015c;

    public static int tile_section_module_with_header=0x7f0d015d;

    public static int tile_shortcuts_module_item=0x7f0d015e;

    public static int tile_shortcuts_module_large_item=0x7f0d015f;

    public static int tile_shortcuts_module_small_item=0x7f0d0160;

    public static int tile_shortcuts_module_text_only_item=0x7f0d0161;

    public static int tile_small_shortcut_module=0x7f0d0162;

    public static int tile_snack_menu_item=0x7f0d0163;

    public static int tile_snack_menu_module=0x7f0d0164;

    public static int tile_text_only_shortcut_module=0x7f0d0165;

    public static int tile_videos_module=0x7f0d0166;

    public static int tile_videos_module_item=0x7f0d0167;

    public static int tile_watch_playlist=0x7f0d0168;

    public static int tile_watch_video_item=0x7f0d0169;

    public static int tile_watch_video_item_last=0x7f0d016a;

    public static int tile_watch_video_list=0x7f0d016b;

    public static int up_next_toast=0x7f0d017e;

    public static int video_playlist_view=0x7f0d0180;

    public static int videos_modal=0x7f0d0181;

    public static int videos_modal_fullscreen=0x7f0d0182;

    public static int widget_big_row=0x7f0d0184;

    public static int widget_layout=0x7f0d0185;

    public static int widget_loading=0x7f0d0186;

    public static int widget_selection=0x7f0d0187;

    public static int widget_selection_item=0x7f0d0188;

    public static int widget_small_row=0x7f0d0189;

    public static int overlay_video_single=0x7f0d018a;

    public static int pip_player_playmaker=0x7f0d018b;

    public static int tile_live_video_module=0x7f0d018c;

    public static int tile_playmaker_module=0x7f0d018d;

    public static int vertical_video_player=0x7f0d018e;

    public static int tile_vertical_video_module=0x7f0d018f;

    private layout() {}
  }

  public static final class menu {
    public static int bottom_nav_items=0x7f0f0000;

    public static int expanded_controller_menu=0x7f0f0001;

    private menu() {}
  }

  public static final class mipmap {
    public static int icon_launcher=0x7f100000;

    public static int icon_launcher_background=0x7f100001;

    public static int icon_launcher_foreground=0x7f100002;

    private mipmap() {}
  }

  public static final class plurals {
    public static int accessibility_label_video_list=0x7f200000;

    private plurals() {}
  }

  public static final class raw {
    public static int third_party_license_metadata=0x7f130002;

    public static int third_party_licenses=0x7f130003;

    private raw() {}
  }

  public static final class string {
    public static int about=0x7f14001b;

    public static int about_section_title=0x7f14001c;

    public static int about_url=0x7f14001d;

    public static int accessibility_details=0x7f14001e;

    public static int accessibility_label_header=0x7f14001f;

    public static int accessibility_label_live_video=0x7f140020;

    public static int accessibility_label_module=0x7f140021;

    public static int accessibility_label_multiple_marquee_module=0x7f140022;

    public static int accessibility_label_section=0x7f140023;

    public static int accessibility_label_slideshow=0x7f140024;

    public static int accessibility_label_story=0x7f140025;

    public static int accessibility_label_video=0x7f140026;

    public static int action_settings=0x7f140027;

    public static int activity_intent_suffix=0x7f140028;

    public static int ad_choices=0x7f140029;

    public static int ad_time=0x7f14002a;

    public static int app_name=0x7f14002c;

    public static int bottom_nav_discover_accessibility_label=0x7f14002f;

    public static int bottom_nav_home_accessibility_label=0x7f140030;

    public static int bottom_nav_settings_accessibility_label=0x7f140031;

    public static int bottom_nav_watch_accessibility_label=0x7f140032;

    public static int ca_notice=0x7f140039;

    public static int cancel=0x7f14003a;

    public static int close=0x7f140075;

    public static int com_crashlytics_android_build_id=0x7f140079;

    public static int comscore_app_name_suffix=0x7f1400a3;

    public static int config_url=0x7f1400a4;

    public static int contact_info=0x7f1400a5;

    public static int current_ID=0x7f1400aa;

    public static int deep_link_scheme=0x7f1400ab;

    public static int default_accessibility_url=0x7f1400ac;

    public static int default_ads_choices_url=0x7f1400ad;

    public static int default_aviso_de_california_url=0x7f1400ae;

    public static int default_contact_info_url=0x7f1400af;

    public static int default_do_not_sell_url=0x7f1400b0;

    public static int default_privacy_url=0x7f1400b3;

    public static int default_time_zone=0x7f1400b4;

    public static int default_tos_url=0x7f1400b5;

    public static int default_web_client_id=0x7f1400b6;

    public static int disabled_message=0x7f1400b8;

    public static int discover_action=0x7f1400b9;

    public static int discover_page_title=0x7f1400ba;

    public static int do_not_sell=0x7f1400bb;

    public static int ellipsis=0x7f1400bd;

    public static int firebase_database_url=0x7f140106;

    public static int gcm_defaultSenderId=0x7f140107;

    public static int geocoder_error=0x7f140108;

    public static int google_api_key=0x7f14010a;

    public static int google_app_id=0x7f14010b;

    public static int google_crash_reporting_api_key=0x7f14010c;

    public static int google_storage_bucket=0x7f14010d;

    public static int home_action=0x7f140110;

    public static int invalid_zipcode_error=0x7f1401a4;

    public static int legal_ca=0x7f1401a7;

    public static int legal_section_title=0x7f1401a8;

    public static int live=0x7f1401ac;

    public static int live_video_link=0x7f1401ad;

    public static int loading=0x7f1401ae;

    public static int loading_epsilon=0x7f1401af;

    public static int local_news_default_header_label=0x7f1401b0;

    public static int long_discover=0x7f1401b2;

    public static int long_watch=0x7f1401b3;

    public static int media_button_enter_fullscreen_accessibility_label=0x7f1401db;

    public static int media_button_exit_fullscreen_accessibility_label=0x7f1401dc;

    public static int media_route_menu_title=0x7f1401de;

    public static int network_failure_live_audio=0x7f14023c;

    public static int network_failure_live_audio_no_conn=0x7f14023d;

    public static int network_failure_no_conn=0x7f14023e;

    public static int network_failure_video=0x7f14023f;

    public static int network_failure_video_no_conn=0x7f140240;

    public static int next=0x7f140241;

    public static int next_description=0x7f140242;

    public static int no_ID=0x7f140243;

    public static int no_app_found=0x7f140244;

    public static int no_video_captions=0x7f140247;

    public static int notification_system_settings=0x7f14024a;

    public static int notifications=0x7f14024b;

    public static int notifications_section_title=0x7f14024c;

    public static int onboarding_continue_button_text=0x7f140257;

    public static int onboarding_email_button=0x7f140258;

    public static int onboarding_email_hint=0x7f140259;

    public static int onboarding_email_thanks_note=0x7f14025a;

    public static int onboarding_email_title_text=0x7f14025b;

    public static int onboarding_invalid_email_message=0x7f14025c;

    public static int onboarding_location_text=0x7f14025d;

    public static int onboarding_location_thanks=0x7f14025e;

    public static int onboarding_notification_text=0x7f14025f;

    public static int onboarding_notification_thanks_text=0x7f140260;

    public static int onboarding_thanks=0x7f140261;

    public static int onboarding_thanks_subtitle=0x7f140262;

    public static int onboarding_turn_on_notification_button_text=0x7f140263;

    public static int onboarding_use_zip_code=0x7f140264;

    public static int onboarding_zip_title_text=0x7f140265;

    public static int onboarding_zipcode_submit=0x7f140266;

    public static int open_source_license=0x7f140267;

    public static int opinion_text=0x7f140268;

    public static int pause=0x7f14029c;

    public static int play=0x7f14029d;

    public static int pref_ad_choices=0x7f14029e;

    public static int pref_key_about=0x7f14029f;

    public static int pref_key_accessibility_details=0x7f1402a0;

    public static int pref_key_build=0x7f1402a1;

    public static int pref_key_ca_notice=0x7f1402a2;

    public static int pref_key_cast_connected=0x7f1402a3;

    public static int pref_key_ccpa_string=0x7f1402a4;

    public static int pref_key_contact_info=0x7f1402a5;

    public static int pref_key_debug_details=0x7f1402a6;

    public static int pref_key_device_location=0x7f1402a7;

    public static int pref_key_do_not_sell=0x7f1402a8;

    public static int pref_key_email=0x7f1402a9;

    public static int pref_key_enable_debug=0x7f1402aa;

    public static int pref_key_feature_flags=0x7f1402ab;

    public static int pref_key_features_category=0x7f1402ac;

    public static int pref_key_feed_tier=0x7f1402ad;

    public static int pref_key_fomo_max_session_count=0x7f1402ae;

    public static int pref_key_fomo_session_count=0x7f1402af;

    public static int pref_key_gpp=0x7f1402b0;

    public static int pref_key_gpp_sid=0x7f1402b1;

    public static int pref_key_latitude=0x7f1402b2;

    public static int pref_key_launch_about=0x7f1402b3;

    public static int pref_key_launch_debug=0x7f1402b4;

    public static int pref_key_legal_ca=0x7f1402b5;

    public static int pref_key_location=0x7f1402b6;

    public static int pref_key_longitude=0x7f1402b7;

    public static int pref_key_newsletter_category=0x7f1402b8;

    public static int pref_key_nielsen=0x7f1402b9;

    public static int pref_key_no_tracking=0x7f1402ba;

    public static int pref_key_notifications=0x7f1402bb;

    public static int pref_key_onboarded=0x7f1402bc;

    public static int pref_key_open_source_license=0x7f1402bd;

    public static int pref_key_privacy=0x7f1402be;

    public static int pref_key_reset_database=0x7f1402bf;

    public static int pref_key_reset_etags=0x7f1402c0;

    public static int pref_key_save_db=0x7f1402c1;

    public static int pref_key_send_feedback=0x7f1402c2;

    public static int pref_key_share_app=0x7f1402c3;

    public static int pref_key_terms_of_service=0x7f1402c4;

    public static int pref_key_test_url=0x7f1402c5;

    public static int pref_key_text_size_tile=0x7f1402c6;

    public static int pref_key_ua_channelid=0x7f1402c7;

    public static int pref_key_ua_subscribed_tags=0x7f1402c8;

    public static int pref_key_version=0x7f1402c9;

    public static int pref_key_video_preview=0x7f1402ca;

    public static int pref_key_zipcode=0x7f1402cb;

    public static int pref_name_feature_flags=0x7f1402ce;

    public static int pref_name_launch_debug=0x7f1402cf;

    public static int pref_name_nielsen=0x7f1402d0;

    public static int pref_title_build=0x7f1402d1;

    public static int pref_title_cast_connected=0x7f1402d2;

    public static int pref_title_ccpa_string=0x7f1402d3;

    public static int pref_title_debug_details=0x7f1402d4;

    public static int pref_title_features_category=0x7f1402d5;

    public static int pref_title_feed_tier=0x7f1402d6;

    public static int pref_title_geolocation=0x7f1402d7;

    public static int pref_title_test_url=0x7f1402d8;

    public static int pref_title_ua_channelid=0x7f1402d9;

    public static int pref_title_ua_subscribed_tags=0x7f1402da;

    public static int pref_title_version=0x7f1402db;

    public static int pref_title_video_preview=0x7f1402dc;

    public static int pref_title_zip=0x7f1402dd;

    public static int prev=0x7f1402e1;

    public static int prev_description=0x7f1402e2;

    public static int preview_info_message=0x7f1402e3;

    public static int privacy=0x7f1402e4;

    public static int privacy_policy=0x7f1402e5;

    public static int project_id=0x7f1402e6;

    public static int push_notifications_section_title=0x7f1402e7;

    public static int related_opinion=0x7f1402ef;

    public static int related_subtype_live=0x7f1402f0;

    public static int related_subtype_live_blog=0x7f1402f1;

    public static int section_action=0x7f1402fd;

    public static int section_heading=0x7f1402fe;

    public static int send_feedback=0x7f140300;

    public static int set=0x7f140301;

    public static int settings_page_title=0x7f140302;

    public static int share=0x7f140303;

    public static int share_app=0x7f140304;

    public static int short_discover=0x7f140305;

    public static int short_watch=0x7f140306;

    public static int slideshow_progress=0x7f140309;

    public static int system_permission_dialog=0x7f140320;

    public static int terms_of_service=0x7f140323;

    public static int time_from=0x7f140325;

    public static int time_to=0x7f140326;

    public static int up_next_html_template=0x7f14036f;

    public static int update_action=0x7f140370;

    public static int updated=0x7f140371;

    public static int use_device_location_text_label=0x7f140372;

    public static int video_section_title=0x7f140375;

    public static int visit_ad=0x7f140376;

    public static int watch=0x7f140379;

    public static int watch_action=0x7f14037a;

    public static int webview_error=0x7f14037c;

    public static int zipcode_hint_label=0x7f14037d;

    public static int network_failure_audio=0x7f14037e;

    public static int ad_playing_accessibility_label=0x7f14037f;

    public static int config_full_app_name=0x7f140380;

    public static int pref_key_vertical_video_onboarding=0x7f140381;

    public static int subscription_continue_with_apple=0x7f140382;

    public static int subscription_continue_with_google=0x7f140383;

    public static int vertical_video_reload_button=0x7f140384;

    public static int video_error_two_lines=0x7f140385;
    private string() {}
  }

  public static final class style {
    public static int BannerClickable=0x7f15000b;

    public static int BannerCommon=0x7f15000c;

    public static int BannerDisabled=0x7f15000d;

    public static int BannerLabel=0x7f15000e;

    public static int BannerSubheader=0x7f15000f;

    public static int BaseRoundedCardShapeStyle=0x7f150125;

    public static int Common_NBCActionBar=0x7f15012d;

    public static int Common_NBCActionBar_ActionBar_TitleTextStyle=0x7f15012e;

    public static int DialogTitle=0x7f150131;

    public static int DrawerArrowStyle=0x7f150133;

    public static int EmailDescription=0x7f150134;

    public static int ErrorDialog=0x7f150135;

    public static int EyebrowMedia=0x7f150156;

    public static int EyebrowMediaHighlighted=0x7f150157;

    public static int EyebrowStory=0x7f150158;

    public static int EyebrowStoryHighlighted=0x7f150159;

    public static int HeaderDecorationSecondary=0x7f15015c;

    public static int InfoDialog=0x7f150165;

    public static int LocalNewsFomoTitle=0x7f150166;

    public static int LocalNewsHeaderContentFallback=0x7f150167;

    public static int LocalWeatherCurrentLabels=0x7f150168;

    public static int LocalWeatherErrorBody=0x7f150169;

    public static int LocalWeatherErrorHeader=0x7f15016a;

    public static int LocalWeatherHighLowTemperatureLabel=0x7f15016b;

    public static int MediaButton=0x7f150180;

    public static int NBCEditTextPreference=0x7f150181;

    public static int NBCPreference=0x7f150182;

    public static int NBCPreferenceCategory=0x7f150183;

    public static int NBCPreferenceThemeOverlay=0x7f150184;

    public static int NBCSwitchPreference=0x7f150185;

    public static int NewsSeekbar=0x7f150186;

    public static int OpinionText=0x7f150189;

    public static int OssLicenses=0x7f15018a;

    public static int PreferenceSummary=0x7f1501b4;

    public static int PreferenceTitle=0x7f1501b9;

    public static int RelatedContentText=0x7f1501ba;

    public static int Text=0x7f15020a;

    public static int Text_Abstract=0x7f15020b;

    public static int Text_DiscoverDescription=0x7f15020c;

    public static int Text_DiscoverTitle=0x7f15020d;

    public static int Text_EyebrowText=0x7f15020e;

    public static int Text_FragmentHeader=0x7f15020f;

    public static int Text_Header=0x7f150210;

    public static int Text_HeaderMedium=0x7f150211;

    public static int Text_HeaderMedium_Dark=0x7f150212;

    public static int Text_HeaderMedium_Light=0x7f150213;

    public static int Text_Headline1=0x7f150214;

    public static int Text_Headline2=0x7f150215;

    public static int Text_Headline3=0x7f150216;

    public static int Text_HeroHeader=0x7f150217;

    public static int Text_HeroPublishedLabel=0x7f150218;

    public static int Text_HeroSummary=0x7f150219;

    public static int Text_HorizontalAlignedText=0x7f15021a;

    public static int Text_LocalNewsFomoPrimaryButton=0x7f15021b;

    public static int Text_LocalNewsFomoSecondaryButton=0x7f15021c;

    public static int Text_ModuleHeader=0x7f15021d;

    public static int Text_ModuleHeaderSecondary=0x7f15021e;

    public static int Text_MoreButton=0x7f15021f;

    public static int Text_OnboardingButton=0x7f150220;

    public static int Text_OnboardingSecondaryButton=0x7f150221;

    public static int Text_OnboardingSkipButton=0x7f150222;

    public static int Text_OnboardingSubtitle=0x7f150223;

    public static int Text_OnboardingTitle=0x7f150224;

    public static int Text_PrimaryButton=0x7f150225;

    public static int Text_ProfileButton=0x7f150226;

    public static int Text_ProfileSecondaryButton=0x7f150227;

    public static int Text_PromoLabel=0x7f150228;

    public static int Text_PromoMediumItemTitle=0x7f150229;

    public static int Text_PromoMediumSummary=0x7f15022a;

    public static int Text_PublishedLabel=0x7f15022b;

    public static int Text_PublishedLabel_Duration=0x7f15022c;

    public static int Text_SecondaryButton=0x7f15022d;

    public static int Text_SectionDescription=0x7f15022e;

    public static int Text_SectionHeader=0x7f15022f;

    public static int Text_SectionHeaderDecorated=0x7f150230;

    public static int Text_SemiBoldTitle=0x7f150231;

    public static int Text_Shadow=0x7f150232;

    public static int Text_ShortcutTitle=0x7f150233;

    public static int Text_ShortcutTitleSmall=0x7f150234;

    public static int Text_ShortcutTitleTextOnly=0x7f150235;

    public static int Text_SlideshowAuthorCopyright=0x7f150236;

    public static int Text_SlideshowCaption=0x7f150237;

    public static int Text_SlideshowCover=0x7f150238;

    public static int Text_SlideshowHeadline=0x7f150239;

    public static int Text_SlideshowLabel=0x7f15023a;

    public static int Text_SlideshowProgress=0x7f15023b;

    public static int Text_SlideshowSummary=0x7f15023c;

    public static int Text_SlideshowText=0x7f15023d;

    public static int Text_SlideshowTitle=0x7f15023e;

    public static int Text_SnackItemTitle=0x7f15023f;

    public static int Text_VideoLabel=0x7f150240;

    public static int Text_WatchPlaylistLabel=0x7f150241;

    public static int Text_WatchVideoLabel=0x7f150242;

    public static int Text_ZipError=0x7f150243;

    public static int Theme_CastVideosTheme=0x7f1502e8;

    public static int Theme_NBCActionBar=0x7f15033e;

    public static int Theme_NBCActionBar_ActionBar_TitleTextStyle=0x7f15033f;

    public static int Theme_NBCActionBar_Splash=0x7f150340;

    public static int ToolbarStyle=0x7f1503b5;

    private style() {}
  }

  public static final class styleable {
    public static int AspectRatioImageView_ratioHeight=0;

    public static int AspectRatioImageView_ratioWidth=1;

    public static int BaseEyebrowView_short_eyebrow=0;

    public static int EyebrowView_iconOnly=0;

    public static int EyebrowView_overlayImage=1;

    public static int EyebrowView_viewHeight=2;

    public static int HorizontalAlignedDoubleTextView_label=0;

    public static int HorizontalAlignedDoubleTextView_textSize=1;

    public static int NBCImageView_aimsMode=0;

    public static int NBCImageView_cloudinaryCrop=1;

    public static int NBCImageView_imageHeight=2;

    public static int NBCImageView_imageWidth=3;

    public static int[] AspectRatioImageView;

    public static int[] BaseEyebrowView;

    public static int[] EyebrowView;

    public static int[] HorizontalAlignedDoubleTextView;

    public static int[] NBCImageView;

    static {
      AspectRatioImageView = new int[] {
        0x7f040471, 0x7f040472
      };
      BaseEyebrowView = new int[] {
        0x7f0404ba
      };
      EyebrowView = new int[] {
        0x7f0402a9, 0x7f04041e, 0x7f040601
      };
      HorizontalAlignedDoubleTextView = new int[] {
        0x7f0402f4, 0x7f040595
      };
      NBCImageView = new int[] {
        0x7f040032, 0x7f040131, 0x7f0402b6, 0x7f0402ba
      };
    }

    private styleable() {}
  }

  public static final class xml {
    public static int debug_preference=0x7f170000;

    public static int dev_preferences=0x7f170001;

    public static int feature_preferences=0x7f170003;

    public static int nbc_player_view=0x7f170010;

    public static int nbc_widget_info=0x7f170005;

    public static int network_security_config=0x7f170006;

    public static int preferences=0x7f170007;

    public static int shortcuts=0x7f170008;

    private xml() {}
  }
}
