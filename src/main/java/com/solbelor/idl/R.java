package com.solbelor.idl;

public final class R {

    public static final class string {
        public static int achievement = 2131755040;
        public static int achievement_arrogant_toast_text = 2131755041;
        public static int achievement_humble_toast_text = 2131755042;
        public static int achievement_leet_toast_text = 2131755043;
        public static int achievement_prime_toast_text = 2131755044;
        public static int achievements_exception = 2131755045;
        public static int app_name = 2131755047;
        public static int back = 2131755049;
        public static int choose_difficulty = 2131755065;
        public static int clear = 2131755066;
        public static int com_crashlytics_android_build_id = 2131755068;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131755069;
        public static int com_google_firebase_crashlytics_unity_version = 2131755070;
        public static int com_google_firebase_crashlytics_version_control_info = 2131755071;
        public static int default_android_client_id = 2131755113;
        public static int default_web_client_id = 2131755114;
        public static int digit0 = 2131755115;
        public static int digit1 = 2131755116;
        public static int digit2 = 2131755117;
        public static int digit3 = 2131755118;
        public static int digit4 = 2131755119;
        public static int digit5 = 2131755120;
        public static int digit6 = 2131755121;
        public static int digit7 = 2131755122;
        public static int digit8 = 2131755123;
        public static int digit9 = 2131755124;
        public static int easy = 2131755125;
        public static int easy_mode_explanation = 2131755126;
        public static int error_closing_filename = 2131755128;
        public static int error_closing_metadata = 2131755129;
        public static int error_opening_filename = 2131755131;
        public static int error_opening_metadata = 2131755132;
        public static int firebase_database_url = 2131755136;
        public static int format_days_ago = 2131755137;
        public static int format_hours_ago = 2131755138;
        public static int format_minutes_ago = 2131755139;
        public static int format_seconds_ago = 2131755140;
        public static int friends_title = 2131755141;
        public static int game_view_content_description = 2131755142;
        public static int gcm_defaultSenderId = 2131755143;
        public static int google_api_key = 2131755144;
        public static int google_app_id = 2131755145;
        public static int google_crash_reporting_api_key = 2131755146;
        public static int google_game_app_id = 2131755147;
        public static int google_storage_bucket = 2131755148;
        public static int hard = 2131755149;
        public static int hard_mode_explanation = 2131755150;
        public static int how_many_stars = 2131755152;
        public static int initial_input = 2131755154;
        public static int leaderboards_exception = 2131755156;
        public static int level = 2131755157;
        public static int loading_from_cloud = 2131755158;
        public static int menu_save = 2131755198;
        public static int menu_select = 2131755199;
        public static int menu_sync = 2131755200;
        public static int moments_ago = 2131755201;
        public static int next_world = 2131755270;
        public static int ok = 2131755271;
        public static int players_exception = 2131755277;
        public static int please_sign_in = 2131755278;
        public static int prev_world = 2131755279;
        public static int project_id = 2131755280;
        public static int see_your_progress = 2131755285;
        public static int select_conflicted_game = 2131755286;
        public static int show_achievements = 2131755287;
        public static int show_friends = 2131755288;
        public static int show_leaderboards = 2131755289;
        public static int show_snapshots_error = 2131755290;
        public static int sign_in_explanation = 2131755293;
        public static int sign_in_to_upload_this_score = 2131755294;
        public static int sign_in_why = 2131755295;
        public static int sign_out = 2131755296;
        public static int signed_out_greeting = 2131755297;
        public static int signin_other_error = 2131755298;
        public static int snapshotimage_description = 2131755299;
        public static int status_exception_error = 2131755301;
        public static int title_activity_main = 2131755302;
        public static int title_load_game = 2131755303;
        public static int title_saved_games = 2131755304;
        public static int what_score_do_you_deserve = 2131755305;
        public static int world = 2131755306;
        public static int write_snapshot_error = 2131755307;
        public static int you_are_signed_in = 2131755308;
        public static int you_win = 2131755309;
        public static int your_progress_will_be_uploaded = 2131755310;

        private string() {
        }
    }

    public static final class id {
        public static int unitySurfaceView = 2131231254;

        private id() {
        }
    }

    public static final class mipmap {
        public static int app_icon = 2131558400;
        public static int app_icon_round = 2131558401;
        public static int ic_launcher_background = 2131558402;
        public static int ic_launcher_foreground = 2131558403;

        private mipmap() {
        }
    }

    public static final class style {
        public static int BaseUnityTheme = 2131820834;
        public static int UnityThemeSelector = 2131821362;
        public static int UnityThemeSelector_Translucent = 2131821363;

        private style() {
        }
    }

    public static final class xml {
        public static int hs__provider_paths = 2131951617;

        private xml() {
        }
    }

    private R() {
    }
}
