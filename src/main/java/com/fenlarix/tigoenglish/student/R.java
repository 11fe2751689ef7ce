package com.fenlarix.tigoenglish.student;

public final class R {
  private R() {}

  public static final class color {
    public static int text_main = 2131100106;

    private color() {}
  }

  public static final class dimen {
    public static int fab_margin = 2131165374;

    private dimen() {}
  }

  public static final class drawable {
    public static int basic_ui_dialog_download_progress_bg = 2131230860;

    public static int bg_solid_round_color_surface_radius_def = 2131230981;

    public static int launch_background = 2131231181;

    private drawable() {}
  }

  public static final class id {
    public static int button = 2131296519;

    public static int button2 = 2131296520;

    public static int iv_back = 2131297028;

    public static int root = 2131297722;

    public static int toolbar = 2131298202;

    public static int tv_title = 2131298540;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131492902;

    public static int activity_web = 2131492907;

    public static int content_main = 2131492920;

    private layout() {}
  }

  public static final class mipmap {
    public static int back_button = 2131558431;

    public static int ic_close = 2131558449;

    public static int ic_launcher = 2131558491;

    private mipmap() {}
  }

  public static final class string {
    public static int action_settings = 2131755074;

    public static int app_name = 2131755107;

    public static int default_notification_channel_id = 2131755260;

    public static int game_view_content_description = 2131755391;

    private string() {}
  }

  public static final class style {
    public static int AppTheme_AppBarOverlay = 2131820555;

    public static int AppTheme_PopupOverlay = 2131820556;

    public static int LaunchTheme = 2131820806;

    public static int NormalTheme = 2131820818;

    private style() {}
  }

  public static final class xml {
    public static int file_paths_public = 2131951617;

    public static int la_network_security_config = 2131951621;

    private xml() {}
  }
}
