package com.cylara.featureflags;

public final class R {
  private R() {
  }

  public static final class color {
    public static int secondary_text = 2131100656;

    private color() {
    }
  }

  public static final class dimen {
    public static int actionBarTitleSize = 2131165266;

    private dimen() {
    }
  }

  public static final class drawable {
    public static int divider_shadow = 2131230969;

    private drawable() {
    }
  }

  public static final class font {
    public static int foundersgroteskcondensed_semibold = 2131296260;

    private font() {
    }
  }

  public static final class id {
    public static int settings_content = 2131363063;

    public static int title = 2131363238;

    public static int toolbar = 2131363247;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_feature_settings = 2131558429;

    public static int custom_toolbar = 2131558465;

    private layout() {
    }
  }

  public static final class string {
    public static int app_name = 2132017196;

    public static int change_number_value = 2132017263;

    public static int change_text_value = 2132017264;

    public static int enable_override = 2132017342;

    public static int enabled = 2132017343;

    public static int launch_darkly = 2132017574;

    public static int local_news_package = 2132017585;

    public static int no_server_value = 2132017734;

    public static int number_value = 2132017741;

    public static int override_feature_value = 2132017814;

    public static int pref_key_feature_flags = 2132017835;

    public static int pref_key_features_category = 2132017836;

    public static int pref_key_zipcode_by_location = 2132017868;

    public static int pref_key_zipcode_source = 2132017869;

    public static int pref_title_features_category = 2132017877;

    public static int pref_title_zip_code = 2132017886;

    public static int source = 2132017930;

    public static int text_value = 2132017956;

    private string() {
    }
  }

  public static final class style {
    public static int Common_NBCActionBar_ActionBar_TitleTextStyle = 2132082990;

    public static int Theme_NBCActionBar_ActionBar_TitleTextStyle = 2132083519;

    public static int ToolbarStyle = 2132083637;

    private style() {
    }
  }

  public static final class xml {
    public static int feature_override_preferences = 2132213762;

    public static int feature_preferences = 2132213763;

    private xml() {
    }
  }
}
