/*
 * Holds a flat table of public static final int fields, one per string name, with no methods, so
 * callers only read values from it. Most fields are initialised in their declarations and are
 * therefore constant expressions that the compiler copies into each class that reads them.
 * Fourteen are blank finals set in a static initializer, so other classes read them from this
 * class at run time, which first triggers its initialization. Taken together, the two groups hold
 * distinct values that rise as the names rise in ordinal string order, and the static-block values
 * fill the gaps left in the first group.
 */
package app.strings;

/**
 * Declared final so it cannot be subclassed; it declares no constructor, so the default one
 * exists, but every member is static and none needs an instance.
 */
public final class StringResources {
    /**
     * Values in this group are constant expressions, so they may serve as switch case labels or
     * annotation values, and a changed value only reaches other classes once those classes are
     * recompiled.
     */
    public static final int abc_action_bar_home_description = 2131755028;
    public static final int abc_action_bar_up_description = 2131755029;
    public static final int abc_action_menu_overflow_description = 2131755030;
    public static final int abc_action_mode_done = 2131755031;
    public static final int abc_activity_chooser_view_see_all = 2131755032;
    public static final int abc_activitychooserview_choose_application = 2131755033;
    public static final int abc_capital_off = 2131755034;
    public static final int abc_capital_on = 2131755035;
    public static final int abc_menu_alt_shortcut_label = 2131755036;
    public static final int abc_menu_ctrl_shortcut_label = 2131755037;
    public static final int abc_menu_delete_shortcut_label = 2131755038;
    public static final int abc_menu_enter_shortcut_label = 2131755039;
    public static final int abc_menu_function_shortcut_label = 2131755040;
    public static final int abc_menu_meta_shortcut_label = 2131755041;
    public static final int abc_menu_shift_shortcut_label = 2131755042;
    public static final int abc_menu_space_shortcut_label = 2131755043;
    public static final int abc_menu_sym_shortcut_label = 2131755044;
    public static final int abc_prepend_shortcut_label = 2131755045;
    public static final int abc_search_hint = 2131755046;
    public static final int abc_searchview_description_clear = 2131755047;
    public static final int abc_searchview_description_query = 2131755048;
    public static final int abc_searchview_description_search = 2131755049;
    public static final int abc_searchview_description_submit = 2131755050;
    public static final int abc_searchview_description_voice = 2131755051;
    public static final int abc_shareactionprovider_share_with = 2131755052;
    public static final int abc_shareactionprovider_share_with_application = 2131755053;
    public static final int abc_toolbar_collapse_description = 2131755054;
    /**
     * Values keep rising with ordinal name order but not always by one:
     * abc_toolbar_collapse_description is 2131755054 and appbar_scrolling_view_behavior is
     * 2131755059, a step of five.
     */
    public static final int appbar_scrolling_view_behavior = 2131755059;
    public static final int bottom_sheet_behavior = 2131755060;
    /**
     * cancel, detail_info, error and error_prompt each have a libfunsdk_-prefixed twin further
     * down with a different value, so the two forms are separate identifiers and cannot be swapped
     * for each other.
     */
    public static final int cancel = 2131755066;
    public static final int character_counter_content_description = 2131755071;
    public static final int character_counter_overflowed_content_description = 2131755072;
    public static final int character_counter_pattern = 2131755073;
    public static final int chip_text = 2131755074;
    public static final int clear_text_end_icon_content_description = 2131755075;
    public static final int detail_info = 2131755120;
    public static final int error = 2131755128;
    public static final int error_icon_content_description = 2131755129;
    public static final int error_prompt = 2131755130;
    public static final int exposed_dropdown_menu_content_description = 2131755131;
    public static final int fab_transformation_scrim_behavior = 2131755132;
    public static final int fab_transformation_sheet_behavior = 2131755133;
    public static final int hide_bottom_view_on_scroll_behavior = 2131755147;
    public static final int icon_content_description = 2131755149;
    public static final int item_view_role_description = 2131755151;
    public static final int libfunsdk_add_device = 2131755152;
    /**
     * The libfunsdk_alarm_type_ entries occupy 2131755153 through 2131755199 with no gaps: 47
     * consecutive values for 47 names.
     */
    public static final int libfunsdk_alarm_type_analyze = 2131755153;
    public static final int libfunsdk_alarm_type_answer = 2131755154;
    public static final int libfunsdk_alarm_type_call = 2131755155;
    public static final int libfunsdk_alarm_type_card_open = 2131755156;
    public static final int libfunsdk_alarm_type_card_open_error = 2131755157;
    public static final int libfunsdk_alarm_type_door_bell = 2131755158;
    public static final int libfunsdk_alarm_type_door_bell_ring = 2131755159;
    public static final int libfunsdk_alarm_type_door_close = 2131755160;
    public static final int libfunsdk_alarm_type_door_lock_alarm = 2131755161;
    public static final int libfunsdk_alarm_type_door_lock_notify = 2131755162;
    public static final int libfunsdk_alarm_type_door_open = 2131755163;
    public static final int libfunsdk_alarm_type_exception_msg = 2131755164;
    public static final int libfunsdk_alarm_type_face_detect = 2131755165;
    public static final int libfunsdk_alarm_type_face_open = 2131755166;
    public static final int libfunsdk_alarm_type_face_recognition = 2131755167;
    public static final int libfunsdk_alarm_type_feed_error = 2131755168;
    public static final int libfunsdk_alarm_type_feed_limit_error = 2131755169;
    public static final int libfunsdk_alarm_type_finger_open = 2131755170;
    public static final int libfunsdk_alarm_type_finger_open_error = 2131755171;
    public static final int libfunsdk_alarm_type_force = 2131755172;
    public static final int libfunsdk_alarm_type_force_del_alarm = 2131755173;
    public static final int libfunsdk_alarm_type_force_dismantle = 2131755174;
    public static final int libfunsdk_alarm_type_human_detect = 2131755175;
    public static final int libfunsdk_alarm_type_interval_wake = 2131755176;
    public static final int libfunsdk_alarm_type_ipc_alarm = 2131755177;
    public static final int libfunsdk_alarm_type_key_open = 2131755178;
    public static final int libfunsdk_alarm_type_local_alarm = 2131755179;
    public static final int libfunsdk_alarm_type_low_battery = 2131755180;
    public static final int libfunsdk_alarm_type_motion_detect = 2131755181;
    public static final int libfunsdk_alarm_type_notice_msg = 2131755182;
    public static final int libfunsdk_alarm_type_open_count = 2131755183;
    public static final int libfunsdk_alarm_type_pass_wd_open = 2131755184;
    public static final int libfunsdk_alarm_type_pass_wd_open_error = 2131755185;
    public static final int libfunsdk_alarm_type_pir = 2131755186;
    public static final int libfunsdk_alarm_type_remote = 2131755187;
    public static final int libfunsdk_alarm_type_remote_call = 2131755188;
    public static final int libfunsdk_alarm_type_remote_snap = 2131755189;
    public static final int libfunsdk_alarm_type_reserver_wake = 2131755190;
    public static final int libfunsdk_alarm_type_sotrage_read_error = 2131755191;
    public static final int libfunsdk_alarm_type_stay_away = 2131755192;
    public static final int libfunsdk_alarm_type_storage_low_space = 2131755193;
    public static final int libfunsdk_alarm_type_storage_not_exist = 2131755194;
    public static final int libfunsdk_alarm_type_storage_write_error = 2131755195;
    public static final int libfunsdk_alarm_type_trespassing = 2131755196;
    public static final int libfunsdk_alarm_type_trial_error = 2131755197;
    public static final int libfunsdk_alarm_type_video_blind = 2131755198;
    public static final int libfunsdk_alarm_type_video_loss = 2131755199;
    public static final int libfunsdk_cancel = 2131755200;
    public static final int libfunsdk_connect_failed = 2131755201;
    public static final int libfunsdk_consumption_warning = 2131755202;
    public static final int libfunsdk_date_day = 2131755203;
    public static final int libfunsdk_date_month = 2131755204;
    public static final int libfunsdk_date_year = 2131755205;
    public static final int libfunsdk_detail_info = 2131755206;
    /**
     * The next declared value jumps from 2131755207 to 2131755214 because six libfunsdk_device_
     * and libfunsdk_dlg_ fields take 2131755208 to 2131755213 in the static block; '_' sorts
     * before 'i', so dev_set_dev_ability comes before device_connect_media_waiting.
     */
    public static final int libfunsdk_dev_set_dev_ability = 2131755207;
    public static final int libfunsdk_dlg_title_text = 2131755214;
    public static final int libfunsdk_enter_pass = 2131755215;
    public static final int libfunsdk_enter_pass_again = 2131755216;
    public static final int libfunsdk_error = 2131755217;
    public static final int libfunsdk_error_prompt = 2131755218;
    public static final int libfunsdk_hour = 2131755219;
    public static final int libfunsdk_input_account_pwd = 2131755220;
    public static final int libfunsdk_input_account_username = 2131755221;
    public static final int libfunsdk_input_device_psd = 2131755222;
    /**
     * The step from 2131755222 to 2131755224 is filled by libfunsdk_login_failed, set to
     * 2131755223 in the static block, since "lo" sorts between "in" and "ma".
     */
    public static final int libfunsdk_main_bottom_album = 2131755224;
    public static final int libfunsdk_main_bottom_cloud_service = 2131755225;
    public static final int libfunsdk_main_bottom_dev_list = 2131755226;
    public static final int libfunsdk_main_bottom_local_set = 2131755227;
    public static final int libfunsdk_minute = 2131755228;
    public static final int libfunsdk_modify_e = 2131755229;
    public static final int libfunsdk_no_video = 2131755230;
    /**
     * libfunsdk_ok (2131755231) and libfunsdk_operation_failed (2131755232) come from the static
     * block and sit between libfunsdk_no_video at 2131755230 and this 2131755233.
     */
    public static final int libfunsdk_play_failed_reconnet = 2131755233;
    public static final int libfunsdk_play_opening = 2131755234;
    public static final int libfunsdk_pwd_error_tips = 2131755235;
    public static final int libfunsdk_pwd_too_long_prompt = 2131755236;
    public static final int libfunsdk_set_dev_to_router_by_qr_code = 2131755237;
    /**
     * libfunsdk_state_can_not_play (2131755240, static block) and this field are distinct, with
     * distinct values; '_' sorts before 'n', so can_not comes first, just after the _f and _s
     * router fields at 2131755238 and 2131755239.
     */
    public static final int libfunsdk_state_cannot_play = 2131755241;
    /**
     * libfunsdk_sure and sure hold different values, so code that picks one of them gets a
     * different identifier from code that picks the other.
     */
    public static final int libfunsdk_sure = 2131755242;
    public static final int libfunsdk_title_monitor = 2131755243;
    public static final int libfunsdk_video_hint = 2131755244;
    /**
     * The value 2131755245 just below this one belongs to libfunsdk_waiting, declared at the end
     * of the class and assigned in the static block.
     */
    public static final int material_slider_range_end = 2131755246;
    public static final int material_slider_range_start = 2131755247;
    public static final int mtrl_badge_numberless_content_description = 2131755257;
    public static final int mtrl_chip_close_icon_content_description = 2131755258;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131755259;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131755260;
    /**
     * The mtrl_picker_ entries are contiguous from 2131755261 to 2131755291: 31 names in ordinal
     * order.
     */
    public static final int mtrl_picker_a11y_next_month = 2131755261;
    public static final int mtrl_picker_a11y_prev_month = 2131755262;
    public static final int mtrl_picker_announce_current_selection = 2131755263;
    public static final int mtrl_picker_cancel = 2131755264;
    public static final int mtrl_picker_confirm = 2131755265;
    public static final int mtrl_picker_date_header_selected = 2131755266;
    public static final int mtrl_picker_date_header_title = 2131755267;
    public static final int mtrl_picker_date_header_unselected = 2131755268;
    public static final int mtrl_picker_day_of_week_column_header = 2131755269;
    public static final int mtrl_picker_invalid_format = 2131755270;
    public static final int mtrl_picker_invalid_format_example = 2131755271;
    public static final int mtrl_picker_invalid_format_use = 2131755272;
    public static final int mtrl_picker_invalid_range = 2131755273;
    public static final int mtrl_picker_navigate_to_year_description = 2131755274;
    public static final int mtrl_picker_out_of_range = 2131755275;
    public static final int mtrl_picker_range_header_only_end_selected = 2131755276;
    public static final int mtrl_picker_range_header_only_start_selected = 2131755277;
    public static final int mtrl_picker_range_header_selected = 2131755278;
    public static final int mtrl_picker_range_header_title = 2131755279;
    public static final int mtrl_picker_range_header_unselected = 2131755280;
    public static final int mtrl_picker_save = 2131755281;
    public static final int mtrl_picker_text_input_date_hint = 2131755282;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131755283;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131755284;
    public static final int mtrl_picker_text_input_day_abbr = 2131755285;
    public static final int mtrl_picker_text_input_month_abbr = 2131755286;
    public static final int mtrl_picker_text_input_year_abbr = 2131755287;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131755288;
    public static final int mtrl_picker_toggle_to_day_selection = 2131755289;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131755290;
    public static final int mtrl_picker_toggle_to_year_selection = 2131755291;
    public static final int never_show = 2131755292;
    /**
     * ok and libfunsdk_ok differ: this one is a constant expression, while libfunsdk_ok is a blank
     * final set to 2131755231 in the static block.
     */
    public static final int ok = 2131755293;
    public static final int password_toggle_content_description = 2131755295;
    public static final int path_password_eye = 2131755296;
    public static final int path_password_eye_mask_strike_through = 2131755297;
    public static final int path_password_eye_mask_visible = 2131755298;
    public static final int path_password_strike_through = 2131755299;
    /**
     * The values step from 2131755299 straight to 2131755356 here; no field in this class takes a
     * value between them.
     */
    public static final int search_menu_title = 2131755356;
    public static final int search_result = 2131755357;
    public static final int status_bar_notification_info_overflow = 2131755368;
    /**
     * sure is the largest constant-expression value; only waiting, set to 2131755374 in the static
     * block, is larger.
     */
    public static final int sure = 2131755370;

    // Assigned in the static block below, so these are not compile-time constants.
    public static final int libfunsdk_state_can_not_play;
    /**
     * The declaration order here differs from the assignment order below; that is allowed because
     * a blank static final only needs exactly one assignment before the static initializer
     * finishes.
     */
    public static final int libfunsdk_operation_failed;
    public static final int libfunsdk_login_failed;
    public static final int libfunsdk_ok;
    public static final int waiting;
    public static final int libfunsdk_set_dev_to_router_s;
    public static final int libfunsdk_set_dev_to_router_f;
    public static final int libfunsdk_device_connect_media_waiting;
    public static final int libfunsdk_device_video_buffer_waiting;
    public static final int libfunsdk_device_wake_up;
    public static final int libfunsdk_dlg_input_dev_pwd_tips;
    public static final int libfunsdk_dlg_input_dev_user_name_tip;
    public static final int libfunsdk_dlg_pwd_error_tips;

    static {
        // Each assignment runs once, during class initialization, before any other class can
        // observe these fields. Dropping one would stop compilation, because that field would no
        // longer be definitely assigned.
        libfunsdk_device_connect_media_waiting = 2131755208;
        libfunsdk_device_video_buffer_waiting = 2131755209;
        libfunsdk_device_wake_up = 2131755210;
        libfunsdk_dlg_input_dev_pwd_tips = 2131755211;
        libfunsdk_dlg_input_dev_user_name_tip = 2131755212;
        libfunsdk_dlg_pwd_error_tips = 2131755213;
        libfunsdk_login_failed = 2131755223;
        // This field must differ from ok (2131755293), because its value lies in the gap between
        // libfunsdk_no_video and libfunsdk_play_failed_reconnet.
        libfunsdk_ok = 2131755231;
        libfunsdk_operation_failed = 2131755232;
        libfunsdk_set_dev_to_router_f = 2131755238;
        libfunsdk_set_dev_to_router_s = 2131755239;
        libfunsdk_state_can_not_play = 2131755240;
        // libfunsdk_waiting is assigned by simple name before its declaration below. The
        // forward-reference rule restricts reads, not a plain assignment on the left-hand side, so
        // this compiles, and the field holds 2131755245 once initialization ends.
        libfunsdk_waiting = 2131755245;
        // waiting, at 2131755374, is the largest value in the class and differs from
        // libfunsdk_waiting, so the two names are not interchangeable.
        waiting = 2131755374;
    }

    /**
     * Although declared after the static block, this is still a blank final whose only assignment
     * is the one in that block; a second assignment anywhere would be a compile error.
     */
    public static final int libfunsdk_waiting;
}
