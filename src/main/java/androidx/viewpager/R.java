package androidx.viewpager;

public final class R {
  private R() {}

  public static final class attr {
    public static int alpha = 0x7f030029;
    public static int font = 0x7f030085;
    public static int fontProviderAuthority = 0x7f030087;
    public static int fontProviderCerts = 0x7f030088;
    public static int fontProviderFetchStrategy = 0x7f03008a;
    public static int fontProviderFetchTimeout = 0x7f03008b;
    public static int fontProviderPackage = 0x7f03008c;
    public static int fontProviderQuery = 0x7f03008d;
    public static int fontStyle = 0x7f03008f;
    public static int fontVariationSettings = 0x7f030090;
    public static int fontWeight = 0x7f030091;
    public static int ttcIndex = 0x7f030126;
    
    private attr() {}
  }
  public static final class color {
    public static int notification_action_color_filter = 0x7f050050;
    public static int notification_icon_bg_color = 0x7f050051;
    public static int ripple_material_light = 0x7f05005b;
    public static int secondary_text_default_material_light = 0x7f05005d;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 0x7f060051;
    public static int compat_button_inset_vertical_material = 0x7f060052;
    public static int compat_button_padding_horizontal_material = 0x7f060053;
    public static int compat_button_padding_vertical_material = 0x7f060054;
    public static int compat_control_corner_material = 0x7f060055;
    public static int compat_notification_large_icon_max_height = 0x7f060056;
    public static int compat_notification_large_icon_max_width = 0x7f060057;
    public static int notification_action_icon_size = 0x7f060061;
    public static int notification_action_text_size = 0x7f060062;
    public static int notification_big_circle_margin = 0x7f060063;
    public static int notification_content_margin_start = 0x7f060064;
    public static int notification_large_icon_height = 0x7f060065;
    public static int notification_large_icon_width = 0x7f060066;
    public static int notification_main_column_padding_top = 0x7f060067;
    public static int notification_media_narrow_margin = 0x7f060068;
    public static int notification_right_icon_size = 0x7f060069;
    public static int notification_right_side_padding_top = 0x7f06006a;
    public static int notification_small_icon_background_padding = 0x7f06006b;
    public static int notification_small_icon_size_as_large = 0x7f06006c;
    public static int notification_subtext_size = 0x7f06006d;
    public static int notification_top_pad = 0x7f06006e;
    public static int notification_top_pad_large_text = 0x7f06006f;

    private dimen() {}
  }

  public static final class drawable {
    public static int notification_action_background = 0x7f070076;
    public static int notification_bg = 0x7f070077;
    public static int notification_bg_low = 0x7f070078;
    public static int notification_bg_low_normal = 0x7f070079;
    public static int notification_bg_low_pressed = 0x7f07007a;
    public static int notification_bg_normal = 0x7f07007b;
    public static int notification_bg_normal_pressed = 0x7f07007c;
    public static int notification_icon_background = 0x7f07007d;
    public static int notification_template_icon_bg = 0x7f07007f;
    public static int notification_template_icon_low_bg = 0x7f070080;
    public static int notification_tile_bg = 0x7f070081;
    public static int notify_panel_notification_icon_bg = 0x7f070082;

    private drawable() {}
  }

  public static final class id {
    public static int action_container = 0x7f08002e;
    public static int action_divider = 0x7f080030;
    public static int action_image = 0x7f080031;
    public static int action_text = 0x7f080037;
    public static int actions = 0x7f080038;
    public static int async = 0x7f080040;
    public static int blocking = 0x7f080043;
    public static int chronometer = 0x7f08004b;
    public static int forever = 0x7f080060;
    public static int icon = 0x7f080066;
    public static int icon_group = 0x7f080067;
    public static int info = 0x7f08006b;
    public static int italic = 0x7f08006c;
    public static int line1 = 0x7f08006f;
    public static int line3 = 0x7f080070;
    public static int normal = 0x7f080078;
    public static int notification_background = 0x7f080079;
    public static int notification_main_column = 0x7f08007a;
    public static int notification_main_column_container = 0x7f08007b;
    public static int right_icon = 0x7f080084;
    public static int right_side = 0x7f080085;
    public static int tag_transition_group = 0x7f0800ae;
    public static int tag_unhandled_key_event_manager = 0x7f0800af;
    public static int tag_unhandled_key_listeners = 0x7f0800b0;
    public static int text = 0x7f0800b2;
    public static int text2 = 0x7f0800b3;
    public static int time = 0x7f0800b7;
    public static int title = 0x7f0800b8;

    private id() {}
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum = 0x7f090006;

    private integer() {}
  }

  public static final class layout {
    public static int notification_action = 0x7f0b0022;
    public static int notification_action_tombstone = 0x7f0b0023;
    public static int notification_template_custom_big =
        0x7f0b0024;
    public static int notification_template_icon_group =
        0x7f0b0025;
    public static int notification_template_part_chronometer = 0x7f0b0026;
    public static int notification_template_part_time = 0x7f0b0027;

    private layout() {}
  }

  public static final class string {
    public static int status_bar_notification_info_overflow = 0x7f0e0041;

    private string() {}
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 0x7f0f00f6;
    public static int TextAppearance_Compat_Notification_Info = 0x7f0f00f7;
    public static int TextAppearance_Compat_Notification_Line2 = 0x7f0f00f8;
    public static int TextAppearance_Compat_Notification_Time = 0x7f0f00f9;
    public static int TextAppearance_Compat_Notification_Title = 0x7f0f00fa;
    public static int Widget_Compat_NotificationActionContainer = 0x7f0f0169;
    public static int Widget_Compat_NotificationActionText = 0x7f0f016a;

    private style() {}
  }

  public static final class styleable {
    public static int ColorStateListItem_alpha = 3;
    public static int ColorStateListItem_android_alpha = 1;
    public static int ColorStateListItem_android_color = 0;
    public static int ColorStateListItem_android_lStar = 2;
    public static int ColorStateListItem_lStar = 4;
    public static int FontFamilyFont_android_font = 0;
    public static int FontFamilyFont_android_fontStyle = 2;
    public static int FontFamilyFont_android_fontVariationSettings = 4;
    public static int FontFamilyFont_android_fontWeight = 1;
    public static int FontFamilyFont_android_ttcIndex = 3;
    public static int FontFamilyFont_font = 5;
    public static int FontFamilyFont_fontStyle = 6;
    public static int FontFamilyFont_fontVariationSettings = 7;
    public static int FontFamilyFont_fontWeight = 8;
    public static int FontFamilyFont_ttcIndex = 9;
    public static int FontFamily_fontProviderAuthority = 0;
    public static int FontFamily_fontProviderCerts = 1;
    public static int FontFamily_fontProviderFallbackQuery = 2;
    public static int FontFamily_fontProviderFetchStrategy = 3;
    public static int FontFamily_fontProviderFetchTimeout = 4;
    public static int FontFamily_fontProviderPackage = 5;
    public static int FontFamily_fontProviderQuery = 6;
    public static int FontFamily_fontProviderSystemFontFamily = 7;
    public static int GradientColorItem_android_color = 0;
    public static int GradientColorItem_android_offset = 1;
    public static int GradientColor_android_centerColor = 7;
    public static int GradientColor_android_centerX = 3;
    public static int GradientColor_android_centerY = 4;
    public static int GradientColor_android_endColor = 1;
    public static int GradientColor_android_endX = 10;
    public static int GradientColor_android_endY = 11;
    public static int GradientColor_android_gradientRadius = 5;
    public static int GradientColor_android_startColor = 0;
    public static int GradientColor_android_startX = 8;
    public static int GradientColor_android_startY = 9;
    public static int GradientColor_android_tileMode = 6;
    public static int GradientColor_android_type = 2;
    public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903081, 2130903204};
    public static int[] FontFamily = {2130903175, 2130903176, 2130903177, 2130903178, 2130903179, 2130903180, 2130903181, 2130903182};
    public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903173, 2130903183, 2130903184, 2130903185, 2130903334};
    public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static int[] GradientColorItem = {16843173, 16844052};

    private styleable() {}
  }
}
