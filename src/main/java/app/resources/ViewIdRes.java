/*
 * Maps each view, action and tag name to one int id, as a run of 453 consecutive values from
 * 2131296256 to 2131296708 laid out in the same order as the names. Most fields get their value in
 * the declaration, which makes them compile-time constants. The other 52 are blank finals that the
 * static block at the end assigns, so they hold their value only once the class is initialized and
 * cannot be used where Java demands a constant. Callers only read these fields, and nothing here
 * changes after initialization.
 */
package app.resources;

/**
 * All 453 values are distinct, so an id compared by int equality matches exactly one name here.
 * Each name's value is 2131296256 plus its position in the declaration order, counting from zero:
 * ALT is position 0 and wrap_content is position 452.
 */
public final class ViewIdRes {

    /**
     * Names starting with an uppercase letter come first because the order follows character
     * codes, where A to Z sort below a to z. ALT therefore holds the base 2131296256, and
     * TOP_START, the tenth name, holds 2131296265.
     */
    public static final int ALT = 2131296256;
    public static final int BOTTOM_END = 2131296257;
    public static final int BOTTOM_START = 2131296258;
    public static final int CTRL = 2131296259;
    public static final int FUNCTION = 2131296260;
    public static final int META = 2131296261;
    public static final int SHIFT = 2131296262;
    public static final int SYM = 2131296263;
    public static final int TOP_END = 2131296264;
    public static final int TOP_START = 2131296265;
    /**
     * aboutByText sorts before aboutText because uppercase B comes before uppercase T, which gives
     * them 2131296266 and 2131296267.
     */
    public static final int aboutByText = 2131296266;
    public static final int aboutText = 2131296267;
    public static final int accessibility_action_clickable_span = 2131296268;
    /**
     * The numbered action names sort as text, not as numbers: _0, _1, then _10 through _19, then
     * _2, _20 and so on. So _0 is 2131296269 but _2 is 2131296281, right after _19 at 2131296280.
     * Adding an index to _0's value gives the wrong field for any index above 1.
     */
    public static final int accessibility_custom_action_0 = 2131296269;
    public static final int accessibility_custom_action_1 = 2131296270;
    public static final int accessibility_custom_action_10 = 2131296271;
    public static final int accessibility_custom_action_11 = 2131296272;
    public static final int accessibility_custom_action_12 = 2131296273;
    public static final int accessibility_custom_action_13 = 2131296274;
    public static final int accessibility_custom_action_14 = 2131296275;
    public static final int accessibility_custom_action_15 = 2131296276;
    public static final int accessibility_custom_action_16 = 2131296277;
    public static final int accessibility_custom_action_17 = 2131296278;
    public static final int accessibility_custom_action_18 = 2131296279;
    public static final int accessibility_custom_action_19 = 2131296280;
    public static final int accessibility_custom_action_2 = 2131296281;
    public static final int accessibility_custom_action_20 = 2131296282;
    public static final int accessibility_custom_action_21 = 2131296283;
    public static final int accessibility_custom_action_22 = 2131296284;
    public static final int accessibility_custom_action_23 = 2131296285;
    public static final int accessibility_custom_action_24 = 2131296286;
    public static final int accessibility_custom_action_25 = 2131296287;
    public static final int accessibility_custom_action_26 = 2131296288;
    public static final int accessibility_custom_action_27 = 2131296289;
    public static final int accessibility_custom_action_28 = 2131296290;
    public static final int accessibility_custom_action_29 = 2131296291;
    public static final int accessibility_custom_action_3 = 2131296292;
    public static final int accessibility_custom_action_30 = 2131296293;
    public static final int accessibility_custom_action_31 = 2131296294;
    public static final int accessibility_custom_action_4 = 2131296295;
    public static final int accessibility_custom_action_5 = 2131296296;
    public static final int accessibility_custom_action_6 = 2131296297;
    public static final int accessibility_custom_action_7 = 2131296298;
    public static final int accessibility_custom_action_8 = 2131296299;
    public static final int accessibility_custom_action_9 = 2131296300;
    public static final int action_bar = 2131296301;
    public static final int action_bar_activity_content = 2131296302;
    public static final int action_bar_container = 2131296303;
    public static final int action_bar_root = 2131296304;
    public static final int action_bar_spinner = 2131296305;
    public static final int action_bar_subtitle = 2131296306;
    public static final int action_bar_title = 2131296307;
    public static final int action_container = 2131296308;
    public static final int action_context_bar = 2131296309;
    public static final int action_divider = 2131296310;
    public static final int action_image = 2131296311;
    public static final int action_menu_divider = 2131296312;
    public static final int action_menu_presenter = 2131296313;
    public static final int action_mode_bar = 2131296314;
    public static final int action_mode_bar_stub = 2131296315;
    public static final int action_mode_close_button = 2131296316;
    public static final int action_text = 2131296317;
    public static final int actions = 2131296318;
    public static final int activity_chooser_view_content = 2131296319;
    /**
     * ad is the first blank final: it has no initializer, and Java requires the static block to
     * assign it exactly once, which that block does with 2131296320 (2131296256 + 64). Because it
     * is not a constant variable, its value is read from this class at run time rather than fixed
     * in callers when they compile. It also cannot be a switch case label or an annotation element
     * value.
     */
    public static final int ad;
    public static final int add = 2131296321;
    public static final int adjust_height = 2131296322;
    public static final int adjust_width = 2131296323;
    public static final int alertTitle = 2131296324;
    public static final int all = 2131296325;
    public static final int always = 2131296326;
    public static final int async = 2131296327;
    public static final int auto = 2131296328;
    public static final int beginning = 2131296329;
    public static final int blocking = 2131296330;
    public static final int bottom = 2131296331;
    public static final int browser_actions_header_text = 2131296332;
    public static final int browser_actions_menu_item_icon = 2131296333;
    public static final int browser_actions_menu_item_text = 2131296334;
    public static final int browser_actions_menu_items = 2131296335;
    public static final int browser_actions_menu_view = 2131296336;
    public static final int bugtrackerUrlText = 2131296337;
    public static final int bugtrackingText = 2131296338;
    public static final int buttonLayout = 2131296339;
    public static final int buttonPanel = 2131296340;
    /**
     * cancelButton and cancel_button are separate names with separate ids, 2131296341 and
     * 2131296342, and comparing against one never matches the other. cancelButton sorts first
     * because uppercase B has a lower code than the underscore.
     */
    public static final int cancelButton;
    public static final int cancel_button = 2131296342;
    public static final int candidate = 2131296343;
    public static final int candidates_gallery = 2131296344;
    /**
     * candidates_list is assigned 2131296345 in the static block, between its constant neighbours
     * candidates_gallery at 2131296344 and candidates_root at 2131296346. The blank finals
     * therefore fill their slots in the run just as the constants do.
     */
    public static final int candidates_list;
    public static final int candidates_root = 2131296346;
    public static final int center = 2131296347;
    public static final int center_horizontal = 2131296348;
    public static final int center_vertical = 2131296349;
    public static final int character = 2131296350;
    /**
     * characterDecomposition and characterDecompositionLabel are consecutive blank finals,
     * 2131296351 and 2131296352. Both precede characterInfoLayout because D sorts before I, and
     * all three precede character_details because uppercase letters sort before the underscore.
     */
    public static final int characterDecomposition;
    public static final int characterDecompositionLabel;
    public static final int characterInfoLayout = 2131296353;
    public static final int character_details = 2131296354;
    public static final int character_text = 2131296355;
    public static final int checkbox = 2131296356;
    public static final int checked = 2131296357;
    public static final int chip = 2131296358;
    public static final int chip_group = 2131296359;
    public static final int chronometer = 2131296360;
    public static final int clear_canvas_button = 2131296361;
    public static final int clear_text = 2131296362;
    public static final int clip_horizontal = 2131296363;
    public static final int clip_vertical = 2131296364;
    public static final int collapseActionView = 2131296365;
    public static final int compoundSearchLayout = 2131296366;
    /**
     * compound_link_any and compound_link_starting are both blank finals, 2131296367 and
     * 2131296368. The suffix any sorts before starting, so any takes the lower value.
     */
    public static final int compound_link_any;
    public static final int compound_link_starting;
    public static final int confirm_button = 2131296369;
    public static final int container = 2131296370;
    public static final int content = 2131296371;
    public static final int contentPanel = 2131296372;
    public static final int controls_layout = 2131296373;
    public static final int coordinator = 2131296374;
    public static final int correct_cb = 2131296375;
    public static final int coupon_code_text = 2131296376;
    public static final int custom = 2131296377;
    public static final int customPanel = 2131296378;
    public static final int cut = 2131296379;
    public static final int dark = 2131296380;
    public static final int date_picker_actions = 2131296381;
    public static final int decor_content_parent = 2131296382;
    public static final int default_activity_button = 2131296383;
    public static final int design_bottom_sheet = 2131296384;
    public static final int design_menu_item_action_area = 2131296385;
    public static final int design_menu_item_action_area_stub = 2131296386;
    public static final int design_menu_item_text = 2131296387;
    public static final int design_navigation_view = 2131296388;
    public static final int detailLayout = 2131296389;
    /**
     * details, at 2131296390, is a different id from character_details at 2131296354 and
     * entry_details at 2131296403. Code that switches on view ids cannot use any of these three as
     * case labels, because all three are blank finals.
     */
    public static final int details;
    public static final int dialog_button = 2131296391;
    public static final int disableHome = 2131296392;
    public static final int downloadButton;
    public static final int draw_layout = 2131296394;
    public static final int drawn_sod = 2131296395;
    public static final int dropdown_menu = 2131296396;
    public static final int edit_query = 2131296397;
    public static final int email_text = 2131296398;
    public static final int end = 2131296399;
    public static final int enterAlways = 2131296400;
    public static final int enterAlwaysCollapsed = 2131296401;
    /**
     * entry_detail here is 2131296402, while LayoutIdRes declares a separate field with the same
     * name and an unrelated value. A reference must name the right class. entry_detail and
     * entry_details are also distinct, 2131296402 and 2131296403.
     */
    public static final int entry_detail;
    public static final int entry_details;
    public static final int exitUntilCollapsed = 2131296404;
    public static final int expand_activities_button = 2131296405;
    public static final int expanded_menu = 2131296406;
    public static final int fade = 2131296407;
    public static final int faqText = 2131296408;
    public static final int favorites_tab = 2131296409;
    public static final int fill = 2131296410;
    public static final int fill_horizontal = 2131296411;
    public static final int fill_vertical = 2131296412;
    public static final int filled = 2131296413;
    public static final int filter_chip = 2131296414;
    public static final int fitToContents = 2131296415;
    public static final int fixed = 2131296416;
    public static final int forever = 2131296417;
    public static final int ghost_view = 2131296418;
    public static final int ghost_view_holder = 2131296419;
    public static final int group_divider = 2131296420;
    /**
     * hanziDetailLayout is 2131296421 and hanziText is 2131296423, both blank finals, with the
     * constant hanziReadingLayout at 2131296422 between them because D < R < T.
     */
    public static final int hanziDetailLayout;
    public static final int hanziReadingLayout = 2131296422;
    public static final int hanziText;
    public static final int headword_text;
    public static final int hideable = 2131296425;
    public static final int hint_layout = 2131296426;
    public static final int hint_text = 2131296427;
    /**
     * historyTab and history_tab are two ids, 2131296428 and 2131296429, not one id spelled two
     * ways. Replacing either with the other changes which view or item matches.
     */
    public static final int historyTab = 2131296428;
    public static final int history_tab = 2131296429;
    public static final int home = 2131296430;
    public static final int homeAsUp = 2131296431;
    public static final int hwr_button_group = 2131296432;
    public static final int icon = 2131296433;
    public static final int icon_frame = 2131296434;
    public static final int icon_group = 2131296435;
    public static final int icon_only = 2131296436;
    public static final int ifRoom = 2131296437;
    public static final int image = 2131296438;
    public static final int info = 2131296439;
    public static final int infoPanel = 2131296440;
    public static final int is_kanji = 2131296441;
    public static final int italic = 2131296442;
    public static final int item_name = 2131296443;
    public static final int item_quantity = 2131296444;
    public static final int item_text;
    public static final int item_touch_helper_previous_elevation = 2131296446;
    public static final int jyutpingLabel = 2131296447;
    public static final int jyutpingText;
    public static final int kanji_draw_view = 2131296449;
    public static final int labeled = 2131296450;
    public static final int largeLabel = 2131296451;
    public static final int layout_root = 2131296452;
    public static final int left = 2131296453;
    public static final int level_text = 2131296454;
    public static final int light = 2131296455;
    public static final int line1 = 2131296456;
    public static final int line3 = 2131296457;
    public static final int listMode = 2131296458;
    public static final int list_item = 2131296459;
    public static final int loading_text;
    public static final int masked = 2131296461;
    public static final int max = 2131296462;
    public static final int meaning_text;
    public static final int meaningsCodesLayout;
    public static final int meanings_layout;
    /**
     * menu_about is a constant, but the next four menu_context_candidates names are blank finals.
     * A switch on a menu item id can list menu_about, menu_context_candidates_serialize and the
     * menu_context_history names as case labels. The append, copy, details and lookup_characters
     * entries must be matched with if comparisons instead.
     */
    public static final int menu_about = 2131296466;
    public static final int menu_context_candidates_append;
    public static final int menu_context_candidates_copy;
    public static final int menu_context_candidates_details;
    public static final int menu_context_candidates_lookup_characters;
    public static final int menu_context_candidates_serialize = 2131296471;
    public static final int menu_context_history_copy = 2131296472;
    public static final int menu_context_history_delete = 2131296473;
    public static final int menu_context_history_lookup = 2131296474;
    public static final int menu_context_history_share = 2131296475;
    public static final int menu_delete = 2131296476;
    public static final int menu_dict_entry_detail_lookup_characters;
    public static final int menu_dict_result_context_copy;
    public static final int menu_dict_result_context_copy_meaning;
    /**
     * copy_parent is the only constant among the menu_dict_result_context names; the other five
     * are assigned in the static block. It takes 2131296480, between copy_meaning at 2131296479
     * and copy_reading at 2131296481, because p falls between m and r.
     */
    public static final int menu_dict_result_context_copy_parent = 2131296480;
    public static final int menu_dict_result_context_copy_reading;
    public static final int menu_dict_result_context_lookup;
    public static final int menu_dict_result_context_lookup_characters;
    /**
     * The three menu_entry_detail names, copy, create_flashcard and share, are all blank finals
     * holding 2131296484 through 2131296486. None of them can be a case label, while the constant
     * menu_export right after them, at 2131296487, can.
     */
    public static final int menu_entry_detail_copy;
    public static final int menu_entry_detail_create_flashcard;
    public static final int menu_entry_detail_share;
    public static final int menu_export = 2131296487;
    public static final int menu_favorites_history = 2131296488;
    public static final int menu_filter = 2131296489;
    public static final int menu_import = 2131296490;
    /**
     * menu_quiz is a blank final at 2131296491, while the longer names menu_quiz_add_to_favorites
     * and menu_quiz_details that follow it are constants. A shorter name that is a prefix of a
     * longer one always sorts first.
     */
    public static final int menu_quiz;
    public static final int menu_quiz_add_to_favorites = 2131296492;
    public static final int menu_quiz_details = 2131296493;
    public static final int menu_search = 2131296494;
    public static final int menu_settings = 2131296495;
    public static final int message = 2131296496;
    public static final int messageText;
    public static final int middle = 2131296498;
    public static final int min = 2131296499;
    public static final int mini = 2131296500;
    public static final int month_grid = 2131296501;
    public static final int month_navigation_bar = 2131296502;
    public static final int month_navigation_fragment_toggle = 2131296503;
    public static final int month_navigation_next = 2131296504;
    public static final int month_navigation_previous = 2131296505;
    public static final int month_title = 2131296506;
    public static final int mtrl_calendar_day_selector_frame = 2131296507;
    public static final int mtrl_calendar_days_of_week = 2131296508;
    public static final int mtrl_calendar_frame = 2131296509;
    public static final int mtrl_calendar_main_pane = 2131296510;
    public static final int mtrl_calendar_months = 2131296511;
    public static final int mtrl_calendar_selection_frame = 2131296512;
    public static final int mtrl_calendar_text_input_frame = 2131296513;
    public static final int mtrl_calendar_year_selector_frame = 2131296514;
    public static final int mtrl_card_checked_layer_id = 2131296515;
    public static final int mtrl_child_content_container = 2131296516;
    public static final int mtrl_internal_children_alpha_tag = 2131296517;
    public static final int mtrl_picker_fullscreen = 2131296518;
    public static final int mtrl_picker_header = 2131296519;
    public static final int mtrl_picker_header_selection_text = 2131296520;
    public static final int mtrl_picker_header_title_and_selection = 2131296521;
    public static final int mtrl_picker_header_toggle = 2131296522;
    public static final int mtrl_picker_text_input_date = 2131296523;
    public static final int mtrl_picker_text_input_range_end = 2131296524;
    public static final int mtrl_picker_text_input_range_start = 2131296525;
    public static final int mtrl_picker_title_text = 2131296526;
    public static final int multiply = 2131296527;
    public static final int navigation_header_container = 2131296528;
    public static final int never = 2131296529;
    public static final int noScroll = 2131296530;
    public static final int no_billing_response_message_text = 2131296531;
    public static final int none = 2131296532;
    public static final int normal = 2131296533;
    public static final int notification_background = 2131296534;
    public static final int notification_main_column = 2131296535;
    public static final int notification_main_column_container = 2131296536;
    public static final int num_correct_label = 2131296537;
    public static final int num_correct_text = 2131296538;
    public static final int off = 2131296539;
    /**
     * okButton is a constant at 2131296540, unlike cancelButton, which the static block assigns.
     * Code that handles both in one switch can only use okButton as a label.
     */
    public static final int okButton = 2131296540;
    public static final int on = 2131296541;
    public static final int outline = 2131296542;
    public static final int parallax = 2131296543;
    public static final int parentPanel = 2131296544;
    public static final int parent_matrix = 2131296545;
    public static final int pass_button = 2131296546;
    public static final int password_toggle = 2131296547;
    public static final int peekHeight = 2131296548;
    public static final int pin = 2131296549;
    public static final int pinyinLabel = 2131296550;
    /**
     * pinyinText is a blank final at 2131296551, one above the constant pinyinLabel at 2131296550,
     * because L sorts before T.
     */
    public static final int pinyinText;
    public static final int play_drawn_button = 2131296552;
    public static final int play_right_button = 2131296553;
    public static final int pref_root = 2131296554;
    public static final int premium_message_text = 2131296555;
    public static final int progressBar;
    public static final int progressText;
    public static final int progress_circular = 2131296558;
    public static final int progress_horizontal = 2131296559;
    public static final int quiz_progress_text = 2131296560;
    public static final int quiz_results_root = 2131296561;
    public static final int radicalCountLayout = 2131296562;
    public static final int radicalGlyphText;
    public static final int radicalLayout = 2131296564;
    public static final int radicalNumberLabel = 2131296565;
    public static final int radicalNumberText;
    public static final int radio = 2131296567;
    public static final int readingLayout = 2131296568;
    public static final int reading_text;
    public static final int recognize_button = 2131296570;
    public static final int recover_license_button = 2131296571;
    public static final int recover_license_rb = 2131296572;
    public static final int recovery_pin_text = 2131296573;
    public static final int recycler_view = 2131296574;
    public static final int redeem_license_button = 2131296575;
    public static final int redeem_license_rb = 2131296576;
    public static final int redeem_message = 2131296577;
    public static final int remove_last_stroke_button = 2131296578;
    public static final int restore_transactions_button = 2131296579;
    /**
     * result_list, a blank final at 2131296580, and results_list, a constant at 2131296581, are
     * different ids. The underscore has a lower code than s, so result_list comes first.
     */
    public static final int result_list;
    public static final int results_list = 2131296581;
    public static final int right = 2131296582;
    public static final int right_icon = 2131296583;
    public static final int right_side = 2131296584;
    public static final int right_sod = 2131296585;
    public static final int root = 2131296586;
    public static final int rounded = 2131296587;
    public static final int save_non_transition_alpha = 2131296588;
    public static final int save_overlay_view = 2131296589;
    public static final int scale = 2131296590;
    public static final int score_layout = 2131296591;
    public static final int score_rate_text = 2131296592;
    public static final int score_summary = 2131296593;
    public static final int score_text = 2131296594;
    public static final int screen = 2131296595;
    public static final int scroll = 2131296596;
    public static final int scrollIndicatorDown = 2131296597;
    public static final int scrollIndicatorUp = 2131296598;
    public static final int scrollView = 2131296599;
    public static final int scrollable = 2131296600;
    public static final int searchResults = 2131296601;
    public static final int search_badge = 2131296602;
    public static final int search_bar = 2131296603;
    public static final int search_button = 2131296604;
    public static final int search_close_btn = 2131296605;
    public static final int search_edit_frame = 2131296606;
    public static final int search_go_btn = 2131296607;
    public static final int search_key = 2131296608;
    public static final int search_mag_icon = 2131296609;
    public static final int search_plate = 2131296610;
    public static final int search_src_text = 2131296611;
    public static final int search_type = 2131296612;
    public static final int search_voice_btn = 2131296613;
    public static final int seekbar = 2131296614;
    public static final int seekbar_value = 2131296615;
    public static final int selectDownloadText = 2131296616;
    public static final int select_dialog_listview = 2131296617;
    public static final int selected = 2131296618;
    public static final int shortcut = 2131296619;
    public static final int showCustom = 2131296620;
    public static final int showHome = 2131296621;
    public static final int showTitle = 2131296622;
    /**
     * simplifiedRadio at 2131296623 and traditionalRadio at 2131296682 are both blank finals. They
     * sit far apart only because the ids follow name order, not any grouping by screen.
     */
    public static final int simplifiedRadio;
    public static final int skipCollapsed = 2131296624;
    public static final int slide = 2131296625;
    public static final int slider = 2131296626;
    public static final int smallLabel = 2131296627;
    public static final int snackbar_action = 2131296628;
    public static final int snackbar_text = 2131296629;
    public static final int snap = 2131296630;
    public static final int snapMargins = 2131296631;
    public static final int spacer = 2131296632;
    public static final int speak_button;
    public static final int spinner = 2131296634;
    public static final int split_action_bar = 2131296635;
    public static final int src_atop = 2131296636;
    public static final int src_in = 2131296637;
    public static final int src_over = 2131296638;
    public static final int standard = 2131296639;
    public static final int star = 2131296640;
    public static final int star_character = 2131296641;
    /**
     * star_hanzi and star_word are blank finals at 2131296642 and 2131296643. They follow the
     * constants star at 2131296640 and star_character at 2131296641, because a name that is a
     * prefix sorts before its extensions.
     */
    public static final int star_hanzi;
    public static final int star_word;
    public static final int start = 2131296644;
    public static final int stretch = 2131296645;
    public static final int strokeCountLabel = 2131296646;
    public static final int strokeCountText;
    public static final int submenuarrow = 2131296648;
    public static final int submit_area = 2131296649;
    public static final int switchWidget = 2131296650;
    public static final int tabMode = 2131296651;
    public static final int tablayout = 2131296652;
    public static final int tag_accessibility_actions = 2131296653;
    public static final int tag_accessibility_clickable_spans = 2131296654;
    public static final int tag_accessibility_heading = 2131296655;
    public static final int tag_accessibility_pane_title = 2131296656;
    public static final int tag_screen_reader_focusable = 2131296657;
    public static final int tag_transition_group = 2131296658;
    public static final int tag_unhandled_key_event_manager = 2131296659;
    public static final int tag_unhandled_key_listeners = 2131296660;
    public static final int test_checkbox_android_button_tint = 2131296661;
    public static final int test_checkbox_app_button_tint = 2131296662;
    public static final int text = 2131296663;
    public static final int text2 = 2131296664;
    public static final int textEnd = 2131296665;
    public static final int textSpacerNoButtons = 2131296666;
    public static final int textSpacerNoTitle = 2131296667;
    public static final int textStart = 2131296668;
    public static final int text_input_end_icon = 2131296669;
    public static final int text_input_start_icon = 2131296670;
    public static final int textinput_counter = 2131296671;
    public static final int textinput_error = 2131296672;
    public static final int textinput_helper_text = 2131296673;
    public static final int time = 2131296674;
    public static final int title = 2131296675;
    public static final int titleDividerNoCustom = 2131296676;
    public static final int title_template = 2131296677;
    public static final int toolbar = 2131296678;
    public static final int top = 2131296679;
    public static final int topPanel = 2131296680;
    public static final int touch_outside = 2131296681;
    public static final int traditionalRadio;
    public static final int transition_current_scene = 2131296683;
    public static final int transition_layout_save = 2131296684;
    public static final int transition_position = 2131296685;
    public static final int transition_scene_layoutid_cache = 2131296686;
    public static final int transition_transform = 2131296687;
    public static final int translation_text;
    public static final int unchecked = 2131296689;
    public static final int uniform = 2131296690;
    public static final int unlabeled = 2131296691;
    public static final int up = 2131296692;
    public static final int upgrade_button = 2131296693;
    public static final int upgrade_message_header = 2131296694;
    public static final int upgrade_message_text = 2131296695;
    public static final int upgrade_price = 2131296696;
    /**
     * useCompressedModelsCb is the last blank final before the final stretch, at 2131296697. It
     * sits between the constants upgrade_price at 2131296696 and useLogo at 2131296698, because C
     * sorts before L.
     */
    public static final int useCompressedModelsCb;
    public static final int useLogo = 2131296698;
    public static final int uses_kr = 2131296699;
    public static final int versionText = 2131296700;
    public static final int view_offset_helper = 2131296701;
    public static final int visible = 2131296702;
    public static final int wide = 2131296703;
    public static final int withText = 2131296704;
    /**
     * wordReadingLayout, wordText and word_reading_layout take 2131296705, 2131296706 and
     * 2131296707 in that order, since R < T < underscore. The first and third differ only in
     * spelling style but are separate ids.
     */
    public static final int wordReadingLayout = 2131296705;
    public static final int wordText;
    public static final int word_reading_layout;
    /**
     * wrap_content is last in name order and holds the highest value, 2131296708 = 2131296256 +
     * 452, which closes the run of 453. The next value above the run is 2131296709.
     */
    public static final int wrap_content = 2131296708;

    static {
        // Runs once, when the class is first initialized, and assigns each of the 52 blank finals
        // in the same name order as their declarations. Java rejects the class at compile time if
        // any of them is left unassigned here or assigned twice. Every value given here fills the
        // one slot its name's position leaves free among the constants, for example ad at
        // 2131296256 + 64.
        ad = 2131296320;
        cancelButton = 2131296341;
        candidates_list = 2131296345;
        characterDecomposition = 2131296351;
        characterDecompositionLabel = 2131296352;
        compound_link_any = 2131296367;
        compound_link_starting = 2131296368;
        details = 2131296390;
        downloadButton = 2131296393;
        // 2131296402 places entry_detail between the constant enterAlwaysCollapsed at 2131296401
        // and entry_details at 2131296403.
        entry_detail = 2131296402;
        entry_details = 2131296403;
        hanziDetailLayout = 2131296421;
        hanziText = 2131296423;
        headword_text = 2131296424;
        item_text = 2131296445;
        jyutpingText = 2131296448;
        loading_text = 2131296460;
        meaning_text = 2131296463;
        meaningsCodesLayout = 2131296464;
        meanings_layout = 2131296465;
        // These four values, 2131296467 through 2131296470, fill the slots between the constants
        // menu_about at 2131296466 and menu_context_candidates_serialize at 2131296471.
        menu_context_candidates_append = 2131296467;
        menu_context_candidates_copy = 2131296468;
        menu_context_candidates_details = 2131296469;
        menu_context_candidates_lookup_characters = 2131296470;
        menu_dict_entry_detail_lookup_characters = 2131296477;
        menu_dict_result_context_copy = 2131296478;
        menu_dict_result_context_copy_meaning = 2131296479;
        menu_dict_result_context_copy_reading = 2131296481;
        menu_dict_result_context_lookup = 2131296482;
        menu_dict_result_context_lookup_characters = 2131296483;
        menu_entry_detail_copy = 2131296484;
        menu_entry_detail_create_flashcard = 2131296485;
        menu_entry_detail_share = 2131296486;
        // 2131296491 fits between the constants menu_import at 2131296490 and
        // menu_quiz_add_to_favorites at 2131296492.
        menu_quiz = 2131296491;
        messageText = 2131296497;
        pinyinText = 2131296551;
        progressBar = 2131296556;
        progressText = 2131296557;
        radicalGlyphText = 2131296563;
        radicalNumberText = 2131296566;
        reading_text = 2131296569;
        result_list = 2131296580;
        // The two radio assignments, 2131296623 and 2131296682, each take the value one above the
        // constant that sorts just before them, showCustom-area showTitle at 2131296622 and
        // touch_outside at 2131296681.
        simplifiedRadio = 2131296623;
        speak_button = 2131296633;
        star_hanzi = 2131296642;
        star_word = 2131296643;
        strokeCountText = 2131296647;
        traditionalRadio = 2131296682;
        translation_text = 2131296688;
        useCompressedModelsCb = 2131296697;
        wordText = 2131296706;
        // Last assignment in the block: 2131296707 sits one below wrap_content's 2131296708, so
        // after the block runs, every slot from 2131296256 to 2131296708 belongs to exactly one
        // name.
        word_reading_layout = 2131296707;
    }
}
