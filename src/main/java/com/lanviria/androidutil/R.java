package com.lanviria.androidutil;

public final class R {
	private R() {
	}

	public static final class id {
		private id() {
		}

		public static final int left = 2131230918;
		public static final int triangle = 2131231174;
		public static final int right = 2131231051;
		public static final int top = 2131231172;
		public static final int bottom = 2131230754;
		public static final int rightBottom = 2131231052;
		public static final int lLayout_bg = 2131230916;
		public static final int txt_title = 2131231299;
		public static final int txt_msg = 2131231296;
		public static final int txt_cancel = 2131231295;
		public static final int btn_neg = 2131230769;
		public static final int btn_pos = 2131230771;
		public static final int sLayout_content = 2131231071;
		public static final int txt_msg1 = 2131231297;
		public static final int txt_msg2 = 2131231298;
		public static final int img_line = 2131230852;
		public static final int lLayout_content = 2131230917;
		public static final int ll_content = 2131230941;
		public static final int progressBar1 = 2131231022;
		public static final int PLAY = 2131230724;
		public static final int centerInside = 2131230775;
		public static final int fitCenter = 2131230822;
		public static final int fitEnd = 2131230823;
		public static final int fitStart = 2131230824;
		public static final int fitXY = 2131230826;
		public static final int rightCenter = 2131231053;
		public static final int rightTop = 2131231054;
		public static final int none = 2131230997;
		public static final int spb_interpolator_accelerate = 2131231133;
		public static final int spb_interpolator_acceleratedecelerate = 2131231134;
		public static final int spb_interpolator_decelerate = 2131231135;
		public static final int spb_interpolator_linear = 2131231136;
		public static final int STOP = 2131230725;
		public static final int fitStart_Y = 2131230825;
		public static final int hpb_layer_bitmap = 2131230841;
		public static final int underline = 2131231376;
		public static final int sat_main = 2131231073;
		public static final int sat_item = 2131231072;
		public static final int dgv_wobble_tag = 2131230809;
		public static final int flat_button = 2131230829;
		public static final int pad_button = 2131231001;
	}

	public static final class layout {
		private layout() {
		}

		public static final int view_alertdialog = 2131362048;
		public static final int view_actionsheet = 2131362047;
		public static final int view_progress_alertdialog = 2131362049;
		public static final int sat_item_cr = 2131361985;
		public static final int sat_main = 2131361986;
	}

	public static final class anim {
		private anim() {
		}

		public static final int actionsheet_dialog_in = 2130771978;
		public static final int actionsheet_dialog_out = 2130771979;
		public static final int hours_rotation = 2130771981;
		public static final int minutes_rotation = 2130771982;
		public static final int pocket_interpolator = 2130771983;
		public static final int sat_item_anim_click = 2130771986;
		public static final int sat_item_anticipate_interpolator = 2130771987;
		public static final int sat_item_click_interpolator = 2130771988;
		public static final int sat_item_in_rotate_interpolator = 2130771989;
		public static final int sat_item_out_rotate_interpolator = 2130771990;
		public static final int sat_item_overshoot_interpolator = 2130771991;
		public static final int sat_main_rotate_left = 2130771992;
		public static final int sat_main_rotate_right = 2130771993;
	}

	public static final class style {

		public static final int AppBaseTheme = 2131558407;

		public static final int AppTheme = 2131558408;

		public static final int CPB = 2131558541;

		public static final int GNowProgressBar = 2131558547;

		public static final int GPlusProgressBar = 2131558548;

		public static final int GradientProgressBar = 2131558549;

		public static final int MD = 2131558551;

		public static final int PocketProgressBar = 2131558576;

		public static final int SPB = 2131558592;

		public static final int SwitchButtonStyle = 2131558596;

		public static final int Widget = 2131558671;


		public static final int CircularProgressBar = 2131558542;

		public static final int SmoothProgressBar = 2131558593;

		private style() {
		}

		public static final int ActionSheetDialogStyle = 2131558401;
		public static final int ActionSheetDialogAnimation = 2131558400;
		public static final int AlertDialogStyle = 2131558404;

		public static final int Theme_PageIndicatorDefaults = 2131558662;
		public static final int Theme_SmoothProgressBarDefaults = 2131558663;
		public static final int TextAppearance_TabPageIndicator = 2131558644;

		public static final int Widget_IconPageIndicator = 2131558737;
		public static final int Widget_TabPageIndicator = 2131558739;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int trans_bg = 2131165689;
		public static final int alert_bg = 2131165255;
		public static final int alert_btn_left_pressed = 2131165256;
		public static final int alert_btn_right_pressed = 2131165257;
		public static final int alert_btn_single_pressed = 2131165258;
		public static final int ios_off = 2131165552;
		public static final int ios_thumb = 2131165553;
		public static final int ic_launcher = 2131165439;
		public static final int ic_arrow_to_right = 2131165369;
		public static final int ic_loading = 2131165443;

		public static final int vpi__tab_indicator = 2131165773;
		public static final int vpi__tab_selected_focused_holo = 2131165774;
		public static final int vpi__tab_selected_holo = 2131165775;
		public static final int vpi__tab_selected_pressed_holo = 2131165776;
		public static final int vpi__tab_unselected_focused_holo = 2131165777;
		public static final int vpi__tab_unselected_holo = 2131165778;
		public static final int vpi__tab_unselected_pressed_holo = 2131165779;
		public static final int animated_clock = 2131165262;
		public static final int clock = 2131165342;
		public static final int button_sub_action = 2131165334;
		public static final int button_sub_action_dark = 2131165335;
		public static final int button_sub_action_dark_touch = 2131165337;
		public static final int button_sub_action_touch = 2131165339;
		public static final int button_action = 2131165328;
		public static final int button_action_dark = 2131165329;
		public static final int button_action_dark_touch = 2131165331;
		public static final int button_action_touch = 2131165333;
		public static final int rotating_loading = 2131165618;
		public static final int sat_item = 2131165619;
		public static final int sat_main = 2131165620;
		public static final int rect_complete = 2131165607;
		public static final int rect_disable = 2131165608;
		public static final int rect_error = 2131165609;
		public static final int rect_list_item = 2131165610;
		public static final int rect_list_item_disable = 2131165611;
		public static final int rect_list_item_pressed = 2131165612;
		public static final int rect_normal = 2131165613;
		public static final int rect_pressed = 2131165614;
		public static final int rect_progress = 2131165615;
		public static final int rect_stroke = 2131165616;
		public static final int actionsheet_bottom_normal = 2131165243;
		public static final int actionsheet_bottom_pressed = 2131165244;
		public static final int actionsheet_middle_normal = 2131165246;
		public static final int actionsheet_middle_pressed = 2131165247;
		public static final int actionsheet_single_normal = 2131165249;
		public static final int actionsheet_single_pressed = 2131165250;
		public static final int actionsheet_top_normal = 2131165252;
		public static final int actionsheet_top_pressed = 2131165253;
		public static final int alertdialog_left_selector = 2131165259;
		public static final int alertdialog_right_selector = 2131165260;
		public static final int alertdialog_single_selector = 2131165261;
		public static final int actionsheet_top_selector = 2131165254;
		public static final int actionsheet_bottom_selector = 2131165245;
		public static final int actionsheet_middle_selector = 2131165248;
		public static final int actionsheet_single_selector = 2131165251;
		public static final int button_action_selector = 2131165332;
		public static final int button_action_dark_selector = 2131165330;
		public static final int button_sub_action_selector = 2131165338;
		public static final int md_back_on = 2131165558;
		public static final int md_back_off = 2131165557;
		public static final int md_switch_thumb_on_normal = 2131165562;
		public static final int md_switch_thumb_off_normal = 2131165560;
		public static final int md_switch_thumb_on_pressed = 2131165563;
		public static final int md_switch_thumb_off_pressed = 2131165561;
		public static final int md_switch_thumb_disable = 2131165559;
		public static final int md_thumb = 2131165564;
		public static final int button_sub_action_dark_selector = 2131165336;
	}

	public static final class color {
		private color() {
		}

		public static final int alertdialog_line = 2131034130;

		public static final int blue_normal = 2131034149;
		public static final int blue_pressed = 2131034150;

		public static final int trans = 2131034315;
		public static final int black = 2131034146;
		public static final int border = 2131034152;
		public static final int solid_black = 2131034304;

		public static final int holo_orange_light = 2131034200;
		public static final int holo_red_light = 2131034203;
		public static final int holo_green_light = 2131034198;
		public static final int holo_blue_dark = 2131034196;
		public static final int holo_green_dark = 2131034197;
		public static final int holo_purple_dark = 2131034201;
		public static final int holo_red_dark = 2131034202;
		public static final int holo_yellow_dark = 2131034205;
		public static final int holo_sport = 2131034204;
		public static final int holo_light_sport = 2131034199;
		public static final int holo_blue_bright = 2131034195;
		public static final int gplus_color_1 = 2131034180;
		public static final int gplus_color_2 = 2131034181;
		public static final int gplus_color_3 = 2131034182;
		public static final int gplus_color_4 = 2131034183;
		public static final int pocket_color_1 = 2131034221;
		public static final int pocket_color_2 = 2131034222;
		public static final int pocket_color_3 = 2131034223;
		public static final int pocket_color_4 = 2131034224;
		public static final int cpb_default_color = 2131034163;
		public static final int spb_default_color = 2131034305;
		public static final int red_error = 2131034239;
		public static final int green_complete = 2131034188;
		public static final int purple_progress = 2131034237;
		public static final int grey_disabled = 2131034190;
		public static final int photo_crop_highlight_color = 2131034218;
		public static final int photo_crop_dim_color = 2131034217;
		public static final int vpi__background_holo_dark = 2131034330;
		public static final int vpi__background_holo_light = 2131034331;
		public static final int vpi__bright_foreground_disabled_holo_dark = 2131034332;
		public static final int vpi__bright_foreground_disabled_holo_light = 2131034333;
		public static final int vpi__bright_foreground_holo_dark = 2131034334;
		public static final int vpi__bright_foreground_holo_light = 2131034335;
		public static final int vpi__bright_foreground_inverse_holo_dark = 2131034336;
		public static final int vpi__bright_foreground_inverse_holo_light = 2131034337;
		public static final int vpi__dark_theme = 2131034338;
		public static final int vpi__light_theme = 2131034339;
		public static final int default_circle_indicator_page_color = 2131034165;
		public static final int default_circle_indicator_fill_color = 2131034164;
		public static final int default_circle_indicator_stroke_color = 2131034166;
		public static final int default_line_indicator_selected_color = 2131034167;
		public static final int default_line_indicator_unselected_color = 2131034168;
		public static final int default_title_indicator_selected_color = 2131034170;
		public static final int default_title_indicator_footer_color = 2131034169;
		public static final int default_title_indicator_text_color = 2131034171;
		public static final int default_underline_indicator_selected_color = 2131034172;
		public static final int actionsheet_blue = 2131034127;
		public static final int actionsheet_gray = 2131034128;
		public static final int actionsheet_red = 2131034129;
	}

	public static final class string {
		private string() {
		}

		public static final int empty = 2131493083;

		public static final int app_name = 2131492914;
		public static final int define_processbutton = 2131493033;
		public static final int generic_error = 2131493122;
		public static final int generic_server_down = 2131493123;
		public static final int generic_server_timeout = 2131493124;
		public static final int no_internet = 2131493265;
		public static final int no_network_connection = 2131493266;
		public static final int parsing_failed = 2131493277;
		public static final int auth_failed = 2131492915;

		public static final int library_processbutton_author = 2131493205;
		public static final int library_processbutton_authorWebsite = 2131493206;
		public static final int library_processbutton_isOpenSource = 2131493207;
		public static final int library_processbutton_libraryDescription = 2131493208;
		public static final int library_processbutton_libraryName = 2131493209;
		public static final int library_processbutton_libraryVersion = 2131493210;
		public static final int library_processbutton_libraryWebsite = 2131493211;
		public static final int library_processbutton_repositoryLink = 2131493213;
		public static final int library_processbutton_licenseId = 2131493212;

		public static final int cpb_default_rotation_speed = 2131493000;
		public static final int cpb_default_sweep_speed = 2131493001;

		public static final int spb_default_speed = 2131493476;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int action_button_content_margin = 2131099708;
		public static final int corner_radius = 2131099725;
		public static final int dgv_overlap_if_switch_straight_line = 2131099740;
		public static final int drive_line = 2131099750;

		public static final int action_button_margin = 2131099709;
		public static final int action_button_size = 2131099710;
		public static final int action_menu_radius = 2131099711;
		public static final int sub_action_button_content_margin = 2131099820;
		public static final int sub_action_button_size = 2131099821;
		public static final int radius_circle = 2131099800;
		public static final int icon_size_def = 2131099777;
		public static final int icon_size_text_padding_xl = 2131099778;
		public static final int photo_crop_stroke_width = 2131099795;
		public static final int photo_crop_width = 2131099796;


		public static final int cpb_default_stroke_width = 2131099726;

		public static final int spb_default_stroke_separator_length = 2131099810;
		public static final int spb_default_stroke_width = 2131099811;

		public static final int actionbar_size = 2131099712;

		public static final int border_width = 2131099720;
		public static final int btn_text_size = 2131099721;
		public static final int vpi_indicator_horizontal = 2131099837;
		public static final int vpi_indicator_vertical = 2131099838;
		public static final int horizontal_marginl = 2131099771;
		public static final int horizontal_margins = 2131099772;
		public static final int hspace_marginl = 2131099773;
		public static final int hspace_margins = 2131099774;
		public static final int vertical_marginl = 2131099835;
		public static final int vertical_margins = 2131099836;
		public static final int vspace_marginl = 2131099839;
		public static final int vspace_margins = 2131099840;
		public static final int ic_login_h = 2131099775;
		public static final int ic_login_w = 2131099776;
		public static final int photo_preview_size = 2131099797;
		public static final int plane_cover_height = 2131099798;
		public static final int plane_cover_width = 2131099799;
		public static final int library_cell_w = 2131099785;
		public static final int library_cover_h = 2131099786;
		public static final int library_cover_hh = 2131099787;
		public static final int library_cover_w = 2131099788;
		public static final int shelf_cover_w = 2131099807;
		public static final int shelf_cover_h = 2131099806;
		public static final int shelf_cell_w = 2131099805;
		public static final int shelf_cell_h = 2131099804;
		public static final int shelf_delete_r = 2131099808;
		public static final int load_shelf_bar_w = 2131099790;
		public static final int load_shelf_bar_h = 2131099789;
		public static final int layer_padding = 2131099784;

		public static final int default_circle_indicator_radius = 2131099727;
		public static final int default_circle_indicator_stroke_width = 2131099728;
		public static final int default_line_indicator_gap_width = 2131099729;
		public static final int default_line_indicator_line_width = 2131099730;
		public static final int default_line_indicator_stroke_width = 2131099731;
		public static final int default_title_indicator_clip_padding = 2131099732;
		public static final int default_title_indicator_footer_indicator_height = 2131099733;
		public static final int default_title_indicator_footer_indicator_underline_padding = 2131099734;
		public static final int default_title_indicator_footer_line_height = 2131099735;
		public static final int default_title_indicator_footer_padding = 2131099736;
		public static final int default_title_indicator_text_size = 2131099737;
		public static final int default_title_indicator_title_padding = 2131099738;
		public static final int default_title_indicator_top_padding = 2131099739;
	}

	public static final class integer {
		private integer() {
		}

		public static final int cpb_default_max_sweep_angle = 2131296260;
		public static final int cpb_default_min_sweep_angle = 2131296261;

		public static final int default_circle_indicator_orientation = 2131296262;

		public static final int default_title_indicator_footer_indicator_style = 2131296263;

		public static final int default_title_indicator_line_position = 2131296264;
		public static final int default_underline_indicator_fade_delay = 2131296265;
		public static final int default_underline_indicator_fade_length = 2131296266;
		public static final int spb_default_sections_count = 2131296268;
		public static final int spb_default_interpolator = 2131296267;
	}

	public static final class bool {
		private bool() {
		}

		public static final int default_circle_indicator_centered = 2130968583;
		public static final int default_circle_indicator_snap = 2130968584;
		public static final int default_line_indicator_centered = 2130968585;
		public static final int default_title_indicator_selected_bold = 2130968586;
		public static final int default_underline_indicator_fades = 2130968587;
		public static final int spb_default_mirror_mode = 2130968588;
		public static final int spb_default_progressiveStart_activated = 2130968589;
		public static final int spb_default_reversed = 2130968590;
	}

	public static final class attr {
		private attr() {
		}

		public static final int cpbStyle = 2130903134;
		public static final int ecoGalleryStyle = 2130903161;
		public static final int animationDuration = 2130903079;
		public static final int closedHandle = 2130903115;
		public static final int handle = 2130903198;
		public static final int openedHandle = 2130903273;
		public static final int content = 2130903128;
		public static final int position = 2130903314;
		public static final int weight = 2130903525;

		public static final int cpb_color = 2130903135;
		public static final int cpb_colors = 2130903136;
		public static final int cpb_max_sweep_angle = 2130903137;
		public static final int cpb_min_sweep_angle = 2130903138;
		public static final int cpb_rotation_speed = 2130903139;
		public static final int cpb_stroke_width = 2130903140;
		public static final int cpb_sweep_speed = 2130903141;
		public static final int centered = 2130903108;
		public static final int fillColor = 2130903184;
		public static final int pageColor = 2130903279;
		public static final int radius = 2130903360;
		public static final int snap = 2130903395;
		public static final int strokeColor = 2130903467;
		public static final int strokeWidth = 2130903468;
		public static final int ggravity = 2130903195;
		public static final int gunselectedAlpha = 2130903197;
		public static final int ganimationDuration = 2130903191;

		public static final int hasStickyHeaders = 2130903199;

		public static final int animationVelocity = 2130903080;
		public static final int insetBottom = 2130903216;
		public static final int insetLeft = 2130903217;
		public static final int insetRight = 2130903218;
		public static final int insetTop = 2130903219;
		public static final int measureFactor = 2130903253;
		public static final int offColor = 2130903268;
		public static final int offDrawable = 2130903269;
		public static final int onColor = 2130903270;
		public static final int onDrawable = 2130903271;
		public static final int sb_radius = 2130903364;
		public static final int thumbColor = 2130903490;
		public static final int thumbDrawable = 2130903491;
		public static final int thumbPressedColor = 2130903492;
		public static final int thumb_height = 2130903494;
		public static final int thumb_margin = 2130903495;
		public static final int thumb_marginBottom = 2130903496;
		public static final int thumb_marginLeft = 2130903497;
		public static final int thumb_marginRight = 2130903498;
		public static final int thumb_marginTop = 2130903499;
		public static final int thumb_width = 2130903500;
		public static final int gapWidth = 2130903193;
		public static final int lineWidth = 2130903238;
		public static final int selectedColor = 2130903377;
		public static final int unselectedColor = 2130903516;
		public static final int fadeDelay = 2130903168;
		public static final int fadeLength = 2130903169;
		public static final int fades = 2130903170;
		public static final int footerColor = 2130903185;
		public static final int footerIndicatorHeight = 2130903186;
		public static final int footerIndicatorStyle = 2130903187;
		public static final int footerIndicatorUnderlinePadding = 2130903188;
		public static final int footerLineHeight = 2130903189;
		public static final int footerPadding = 2130903190;
		public static final int linePosition = 2130903237;
		public static final int selectedBold = 2130903376;
		public static final int titlePadding = 2130903507;
		public static final int topPadding = 2130903513;
		public static final int clipPadding = 2130903111;
		public static final int scaleType = 2130903365;
		public static final int section_container = 2130903370;

		public static final int section_container_parent = 2130903371;
		public static final int section_headers = 2130903372;
		public static final int section_bottom = 2130903369;
		public static final int section_visibility = 2130903373;
		public static final int header_layout_id = 2130903201;
		public static final int header_layout_fold_button_id = 2130903200;
		public static final int header_layout_label_id = 2130903202;
		public static final int custom_font = 2130903143;
		public static final int dividerWidth = 2130903156;
		public static final int shelfbackground = 2130903385;
		public static final int shelfheight = 2130903386;
		public static final int gentries = 2130903194;
		public static final int spacing = 2130903396;
		public static final int shelfBackground = 2130903383;
		public static final int shelfHeight = 2130903384;
		public static final int pb_IconPadding = 2130903283;
		public static final int pb_IconRes = 2130903284;
		public static final int pb_IconSize = 2130903285;
		public static final int pb_arrowRes = 2130903286;
		public static final int pb_colorArrow = 2130903289;
		public static final int pb_bottomLineThickness = 2130903288;
		public static final int pb_topLineThickness = 2130903304;
		public static final int pb_verticalPadding = 2130903305;
		public static final int mainImage = 2130903251;
		public static final int totalSpacingDegree = 2130903514;
		public static final int expandDuration = 2130903167;
		public static final int satelliteDistance = 2130903363;
		public static final int closeOnClick = 2130903114;
		public static final int round_background = 2130903362;
		public static final int corner_radius = 2130903133;
		public static final int border_width = 2130903098;
		public static final int border_color = 2130903097;
		public static final int is_oval = 2130903224;
		public static final int pb_start_op = 2130903300;

		public static final int icon_resource = 2130903211;
		public static final int icon_label = 2130903210;
		public static final int icon_resource_off = 2130903212;
		public static final int mode = 2130903260;
		public static final int linearFlying = 2130903239;
		public static final int badge_textSize = 2130903094;
		public static final int badge_textColor = 2130903093;
		public static final int badge_gravity = 2130903090;
		public static final int badge_bgColor = 2130903088;
		public static final int badge_dragable = 2130903089;
		public static final int badge_horizontalMargin = 2130903091;
		public static final int badge_verticalMargin = 2130903095;
		public static final int badge_padding = 2130903092;

		public static final int isDrawingListUnderStickyHeader = 2130903222;

		public static final int spbStyle = 2130903397;
		public static final int spb_colors = 2130903400;
		public static final int spb_color = 2130903399;
		public static final int spb_sections_count = 2130903409;
		public static final int spb_stroke_separator_length = 2130903411;
		public static final int spb_stroke_width = 2130903412;
		public static final int spb_speed = 2130903410;
		public static final int spb_interpolator = 2130903403;
		public static final int spb_reversed = 2130903408;
		public static final int spb_mirror_mode = 2130903404;
		public static final int spb_progressiveStart_activated = 2130903405;
		public static final int spb_progressiveStart_speed = 2130903406;
		public static final int spb_progressiveStop_speed = 2130903407;
		public static final int spb_background = 2130903398;

		public static final int spb_generate_background_with_colors = 2130903401;

		public static final int spb_gradients = 2130903402;

		public static final int vpiCirclePageIndicatorStyle = 2130903519;

		public static final int vpiIconPageIndicatorStyle = 2130903520;

		public static final int vpiLinePageIndicatorStyle = 2130903521;
		public static final int vpiTabPageIndicatorStyle = 2130903522;

		public static final int vpiTitlePageIndicatorStyle = 2130903523;
		public static final int vpiUnderlinePageIndicatorStyle = 2130903524;

		public static final int pb_borderWidth = 2130903287;
		public static final int pb_colorBorder = 2130903290;
		public static final int pb_colorDisabled = 2130903292;
		public static final int pb_colorNormal = 2130903294;
		public static final int pb_colorPressed = 2130903295;
		public static final int pb_cornerRadius = 2130903297;
		public static final int pb_fontName = 2130903298;
		public static final int pb_presentation = 2130903299;
		public static final int pb_textComplete = 2130903301;
		public static final int pb_textError = 2130903302;
		public static final int pb_textProgress = 2130903303;
		public static final int pb_colorComplete = 2130903291;
		public static final int pb_colorError = 2130903293;
		public static final int pb_colorProgress = 2130903296;
		public static final int overscroll_animation_duration = 2130903275;
		public static final int overscroll_translation = 2130903276;
	}

	public static final class array {
		private array() {
		}

		public static final int colors = 2130837509;

		public static final int gplus_colors = 2130837512;

		public static final int pocket_background_colors = 2130837514;
		public static final int pocket_bar_colors = 2130837515;
	}

	public static final class xml {
		private xml() {
		}

		public static final int pulltorefresh = 2131689475;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] BGABadgeView = new int[] { R.attr.badge_bgColor, R.attr.badge_dragable,
				R.attr.badge_gravity, R.attr.badge_horizontalMargin, R.attr.badge_padding, R.attr.badge_textColor,
				R.attr.badge_textSize, R.attr.badge_verticalMargin };

		public static final int BGABadgeView_badge_textSize = 6;
		public static final int BGABadgeView_badge_textColor = 5;
		public static final int BGABadgeView_badge_gravity = 2;
		public static final int BGABadgeView_badge_bgColor = 0;
		public static final int BGABadgeView_badge_dragable = 1;
		public static final int BGABadgeView_badge_horizontalMargin = 3;
		public static final int BGABadgeView_badge_verticalMargin = 7;
		public static final int BGABadgeView_badge_padding = 4;

		public static final int[] Panel = new int[] { R.attr.animationDuration, R.attr.closedHandle,
				R.attr.content, R.attr.handle, R.attr.linearFlying, R.attr.openedHandle, R.attr.position,
				R.attr.weight };
		public static final int Panel_closedHandle = 1;
		public static final int Panel_handle = 3;
		public static final int Panel_openedHandle = 5;
		public static final int Panel_content = 2;
		public static final int Panel_linearFlying = 4;
		public static final int Panel_position = 6;
		public static final int Panel_weight = 7;
		public static final int Panel_animationDuration = 0;

		public static final int[] CircularProgressBar = new int[] {
				R.attr.cpbStyle,
				R.attr.cpb_color,
				R.attr.cpb_colors,
				R.attr.cpb_max_sweep_angle,
				R.attr.cpb_min_sweep_angle,
				R.attr.cpb_rotation_speed,
				R.attr.cpb_stroke_width,
				R.attr.cpb_sweep_speed,
		};
		public static final int CircularProgressBar_cpb_rotation_speed = 5;
		public static final int CircularProgressBar_cpb_colors = 2;
		public static final int CircularProgressBar_cpb_color = 1;
		public static final int CircularProgressBar_cpb_sweep_speed = 7;
		public static final int CircularProgressBar_cpb_min_sweep_angle = 4;
		public static final int CircularProgressBar_cpbStyle = 0;
		public static final int CircularProgressBar_cpb_max_sweep_angle = 3;
		public static final int CircularProgressBar_cpb_stroke_width = 6;

		public static final int[] CirclePageIndicator = new int[] {
				android.R.attr.orientation,
				android.R.attr.background,
				R.attr.centered,
				R.attr.fillColor,
				R.attr.pageColor,
				R.attr.radius,
				R.attr.snap,
				R.attr.strokeColor,
				R.attr.strokeWidth
		};
		public static final int CirclePageIndicator_pageColor = 4;
		public static final int CirclePageIndicator_strokeWidth = 8;
		public static final int CirclePageIndicator_snap = 6;
		public static final int CirclePageIndicator_centered = 2;
		public static final int CirclePageIndicator_radius = 5;
		public static final int CirclePageIndicator_android_orientation = 0;
		public static final int CirclePageIndicator_strokeColor = 7;
		public static final int CirclePageIndicator_fillColor = 3;
		public static final int CirclePageIndicator_android_background = 1;

		public static final int[] EcoGallery = new int[] {
				R.attr.ganimationDuration,
				R.attr.ggravity,
				R.attr.gunselectedAlpha,
				R.attr.spacing

		};
		public static final int EcoGallery_spacing = 3;
		public static final int EcoGallery_gunselectedAlpha = 2;
		public static final int EcoGallery_ggravity = 1;
		public static final int EcoGallery_ganimationDuration = 0;

		public static final int[] StickyListHeadersListView = new int[] {
				android.R.attr.scrollbarStyle,
				android.R.attr.padding,
				android.R.attr.paddingLeft,
				android.R.attr.paddingTop,
				android.R.attr.paddingRight,
				android.R.attr.paddingBottom,
				android.R.attr.scrollbars,
				android.R.attr.fadingEdgeLength,
				android.R.attr.clipToPadding,
				android.R.attr.listSelector,
				android.R.attr.drawSelectorOnTop,
				android.R.attr.scrollingCache,
				android.R.attr.transcriptMode,
				android.R.attr.cacheColorHint,
				android.R.attr.divider,
				android.R.attr.dividerHeight,
				android.R.attr.choiceMode,
				android.R.attr.fastScrollEnabled,
				android.R.attr.overScrollMode,
				android.R.attr.fastScrollAlwaysVisible,
				android.R.attr.requiresFadingEdge,
				R.attr.hasStickyHeaders,
				R.attr.isDrawingListUnderStickyHeader
		};
		public static final int StickyListHeadersListView_android_paddingBottom = 5;
		public static final int StickyListHeadersListView_android_cacheColorHint = 13;
		public static final int StickyListHeadersListView_android_choiceMode = 16;
		public static final int StickyListHeadersListView_android_paddingLeft = 2;
		public static final int StickyListHeadersListView_android_clipToPadding = 8;
		public static final int StickyListHeadersListView_android_overScrollMode = 18;
		public static final int StickyListHeadersListView_android_scrollingCache = 11;
		public static final int StickyListHeadersListView_android_scrollbarStyle = 0;
		public static final int StickyListHeadersListView_android_paddingTop = 3;
		public static final int StickyListHeadersListView_hasStickyHeaders = 21;
		public static final int StickyListHeadersListView_android_dividerHeight = 15;
		public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;
		public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 22;
		public static final int StickyListHeadersListView_android_paddingRight = 4;
		public static final int StickyListHeadersListView_android_fastScrollEnabled = 17;
		public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 19;
		public static final int StickyListHeadersListView_android_scrollbars = 6;
		public static final int StickyListHeadersListView_android_divider = 14;
		public static final int StickyListHeadersListView_android_requiresFadingEdge = 20;
		public static final int StickyListHeadersListView_android_listSelector = 9;
		public static final int StickyListHeadersListView_android_padding = 1;
		public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;
		public static final int StickyListHeadersListView_android_transcriptMode = 12;

		public static final int[] SwitchButton = new int[] {
				R.attr.animationVelocity,
				R.attr.insetBottom,
				R.attr.insetLeft,
				R.attr.insetRight,
				R.attr.insetTop,
				R.attr.measureFactor,
				R.attr.offColor,
				R.attr.offDrawable,
				R.attr.onColor,
				R.attr.onDrawable,
				R.attr.sb_radius,
				R.attr.thumbColor,
				R.attr.thumbDrawable,
				R.attr.thumbPressedColor,
				R.attr.thumb_height,
				R.attr.thumb_margin,
				R.attr.thumb_marginBottom,
				R.attr.thumb_marginLeft,
				R.attr.thumb_marginRight,
				R.attr.thumb_marginTop,
				R.attr.thumb_width
		};
		public static final int SwitchButton_onColor = 8;
		public static final int SwitchButton_onDrawable = 9;
		public static final int SwitchButton_offColor = 6;
		public static final int SwitchButton_insetRight = 3;
		public static final int SwitchButton_thumb_height = 14;
		public static final int SwitchButton_thumb_marginTop = 19;
		public static final int SwitchButton_thumb_margin = 15;
		public static final int SwitchButton_thumb_marginRight = 18;
		public static final int SwitchButton_thumb_marginLeft = 17;
		public static final int SwitchButton_thumb_width = 20;
		public static final int SwitchButton_insetLeft = 2;
		public static final int SwitchButton_thumbPressedColor = 13;
		public static final int SwitchButton_insetBottom = 1;
		public static final int SwitchButton_insetTop = 4;
		public static final int SwitchButton_animationVelocity = 0;
		public static final int SwitchButton_thumbColor = 11;
		public static final int SwitchButton_measureFactor = 5;
		public static final int SwitchButton_thumbDrawable = 12;
		public static final int SwitchButton_sb_radius = 10;
		public static final int SwitchButton_thumb_marginBottom = 16;
		public static final int SwitchButton_offDrawable = 7;

		public static final int[] LinePageIndicator = new int[] {
				android.R.attr.background,
				R.attr.centered,
				R.attr.gapWidth,
				R.attr.lineWidth,
				R.attr.selectedColor,
				R.attr.strokeWidth,
				R.attr.unselectedColor
		};
		public static final int LinePageIndicator_unselectedColor = 6;
		public static final int LinePageIndicator_lineWidth = 3;
		public static final int LinePageIndicator_centered = 1;
		public static final int LinePageIndicator_strokeWidth = 5;
		public static final int LinePageIndicator_android_background = 0;
		public static final int LinePageIndicator_gapWidth = 2;
		public static final int LinePageIndicator_selectedColor = 4;

		public static final int[] UnderlinePageIndicator = new int[] {
				android.R.attr.background,
				R.attr.fadeDelay,
				R.attr.fadeLength,
				R.attr.fades,
				R.attr.selectedColor
		};
		public static final int UnderlinePageIndicator_selectedColor = 4;
		public static final int UnderlinePageIndicator_fadeDelay = 1;
		public static final int UnderlinePageIndicator_fadeLength = 2;
		public static final int UnderlinePageIndicator_android_background = 0;
		public static final int UnderlinePageIndicator_fades = 3;

		public static final int[] TitlePageIndicator = new int[] {
				android.R.attr.textSize,
				android.R.attr.textColor,
				android.R.attr.background,
				R.attr.clipPadding,
				R.attr.footerColor,
				R.attr.footerIndicatorHeight,
				R.attr.footerIndicatorStyle,
				R.attr.footerIndicatorUnderlinePadding,
				R.attr.footerLineHeight,
				R.attr.footerPadding,
				R.attr.linePosition,
				R.attr.selectedBold,
				R.attr.selectedColor,
				R.attr.titlePadding,
				R.attr.topPadding
		};
		public static final int TitlePageIndicator_clipPadding = 3;
		public static final int TitlePageIndicator_footerIndicatorHeight = 5;
		public static final int TitlePageIndicator_linePosition = 10;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 7;
		public static final int TitlePageIndicator_footerColor = 4;
		public static final int TitlePageIndicator_footerLineHeight = 8;
		public static final int TitlePageIndicator_footerPadding = 9;
		public static final int TitlePageIndicator_android_textColor = 1;
		public static final int TitlePageIndicator_selectedColor = 12;
		public static final int TitlePageIndicator_selectedBold = 11;
		public static final int TitlePageIndicator_footerIndicatorStyle = 6;
		public static final int TitlePageIndicator_titlePadding = 13;
		public static final int TitlePageIndicator_android_textSize = 0;
		public static final int TitlePageIndicator_topPadding = 14;
		public static final int TitlePageIndicator_android_background = 2;

		public static final int[] BounceBackViewPager = new int[] {
				R.attr.overscroll_animation_duration,
				R.attr.overscroll_translation
		};
		public static final int BounceBackViewPager_overscroll_animation_duration = 0;
		public static final int BounceBackViewPager_overscroll_translation = 1;

		public static final int[] DynamicGridView = new int[] {
				R.attr.shelfbackground,
				R.attr.shelfheight,
		};

		public static final int DynamicGridView_shelfbackground = 0;
		public static final int DynamicGridView_shelfheight = 1;

		public static final int[] SatelliteMenu = new int[] {
				R.attr.closeOnClick,
				R.attr.expandDuration,
				R.attr.mainImage,
				R.attr.satelliteDistance,
				R.attr.totalSpacingDegree
		};
		public static final int SatelliteMenu_satelliteDistance = 3;
		public static final int SatelliteMenu_mainImage = 2;
		public static final int SatelliteMenu_totalSpacingDegree = 4;
		public static final int SatelliteMenu_closeOnClick = 0;
		public static final int SatelliteMenu_expandDuration = 1;

		public static final int[] ViewPagerIndicator = new int[] {
				R.attr.vpiCirclePageIndicatorStyle,
				R.attr.vpiIconPageIndicatorStyle,
				R.attr.vpiLinePageIndicatorStyle,
				R.attr.vpiTabPageIndicatorStyle,
				R.attr.vpiTitlePageIndicatorStyle,
				R.attr.vpiUnderlinePageIndicatorStyle
		};
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 4;
		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;

		public static final int[] SmoothProgressBar = new int[] {
				R.attr.spbStyle,
				R.attr.spb_background,
				R.attr.spb_color,
				R.attr.spb_colors,
				R.attr.spb_generate_background_with_colors,
				R.attr.spb_gradients,
				R.attr.spb_interpolator,
				R.attr.spb_mirror_mode,
				R.attr.spb_progressiveStart_activated,
				R.attr.spb_progressiveStart_speed,
				R.attr.spb_progressiveStop_speed,
				R.attr.spb_reversed,
				R.attr.spb_sections_count,
				R.attr.spb_speed,
				R.attr.spb_stroke_separator_length,
				R.attr.spb_stroke_width
		};
		public static final int SmoothProgressBar_spb_background = 1;
		public static final int SmoothProgressBar_spb_colors = 3;
		public static final int SmoothProgressBar_spb_interpolator = 6;
		public static final int SmoothProgressBar_spb_reversed = 11;
		public static final int SmoothProgressBar_spb_speed = 13;
		public static final int SmoothProgressBar_spb_progressiveStop_speed = 10;
		public static final int SmoothProgressBar_spb_stroke_separator_length = 14;
		public static final int SmoothProgressBar_spb_sections_count = 12;
		public static final int SmoothProgressBar_spb_gradients = 5;
		public static final int SmoothProgressBar_spb_stroke_width = 15;
		public static final int SmoothProgressBar_spb_mirror_mode = 7;
		public static final int SmoothProgressBar_spb_progressiveStart_speed = 9;
		public static final int SmoothProgressBar_spb_progressiveStart_activated = 8;
		public static final int SmoothProgressBar_spb_generate_background_with_colors = 4;
		public static final int SmoothProgressBar_spb_color = 2;
		public static final int SmoothProgressBar_spbStyle = 0;

		public static final int[] ProcessButton = {
				R.attr.pb_colorComplete,
				R.attr.pb_colorError,
				R.attr.pb_colorProgress,
				R.attr.pb_textComplete,
				R.attr.pb_textError,
				R.attr.pb_textProgress
		};
		public static final int ProcessButton_pb_colorError = 1;
		public static final int ProcessButton_pb_colorProgress = 2;
		public static final int ProcessButton_pb_colorComplete = 0;
		public static final int ProcessButton_pb_textError = 4;
		public static final int ProcessButton_pb_textComplete = 3;
		public static final int ProcessButton_pb_textProgress = 5;

		public static final int[] CustomAbsSpinner = new int[] {
				R.attr.gentries };

		public static final int CustomAbsSpinner_gentries = 0;

		public static final int[] AnimationButton = new int[] { R.attr.pb_start_op };

		public static final int AnimationButton_pb_start_op = 0;
		public static final int[] RoundedImageView = new int[] { android.R.attr.scaleType,
				R.attr.border_color, R.attr.border_width, R.attr.corner_radius, R.attr.is_oval,
				R.attr.round_background };

		public static final int RoundedImageView_is_oval = 4;

		public static final int RoundedImageView_android_scaleType = 0;
		public static final int RoundedImageView_border_color = 1;
		public static final int RoundedImageView_border_width = 2;
		public static final int RoundedImageView_round_background = 5;
		public static final int RoundedImageView_corner_radius = 3;

		public static final int ImageShowView_mode = 0;

		public static final int HorizontalListView_android_requiresFadingEdge = 2;
		public static final int HorizontalListView_android_divider = 1;
		public static final int HorizontalListView_dividerWidth = 3;
		public static final int HorizontalListView_android_fadingEdgeLength = 0;

		public static final int[] ImageShowView = new int[] { R.attr.mode };
		public static final int[] HorizontalListView = new int[] {
				android.R.attr.fadingEdgeLength,
				android.R.attr.divider,
				android.R.attr.requiresFadingEdge,
				R.attr.dividerWidth };

		public static final int ArrowButton_pb_IconPadding = 0;
		public static final int ArrowButton_pb_IconRes = 1;
		public static final int ArrowButton_pb_IconSize = 2;
		public static final int ArrowButton_pb_arrowRes = 3;
		public static final int ArrowButton_pb_colorArrow = 5;
		public static final int ArrowButton_pb_bottomLineThickness = 4;
		public static final int ArrowButton_pb_topLineThickness = 6;
		public static final int ArrowButton_pb_verticalPadding = 7;

		public static final int[] ArrowButton = new int[] {
				R.attr.pb_IconPadding, R.attr.pb_IconRes, R.attr.pb_IconSize, R.attr.pb_arrowRes,
				R.attr.pb_bottomLineThickness,
				R.attr.pb_colorArrow, R.attr.pb_topLineThickness, R.attr.pb_verticalPadding, };

		public static final int FlatButton_pb_borderWidth = 0;
		public static final int FlatButton_pb_colorPressed = 4;
		public static final int FlatButton_pb_colorDisabled = 2;
		public static final int FlatButton_pb_colorBorder = 1;
		public static final int FlatButton_pb_colorNormal = 3;
		public static final int FlatButton_pb_cornerRadius = 5;
		public static final int FlatButton_pb_fontName = 6;
		public static final int FlatButton_pb_presentation = 7;
		public static final int[] FlatButton = new int[] {
				R.attr.pb_borderWidth, R.attr.pb_colorBorder, R.attr.pb_colorDisabled,
				R.attr.pb_colorNormal,
				R.attr.pb_colorPressed, R.attr.pb_cornerRadius, R.attr.pb_fontName,
				R.attr.pb_presentation };

		public static final int accordion_section_visibility = 8;
		public static final int accordion_header_layout_fold_button_id = 1;
		public static final int accordion_section_container = 5;

		public static final int PageView_scaleType = 0;

		public static final int accordion_section_headers = 7;
		public static final int accordion_header_layout_label_id = 3;
		public static final int accordion_section_container_parent = 6;
		public static final int accordion_header_layout_id = 2;
		public static final int accordion_custom_font = 0;
		public static final int accordion_section_bottom = 4;

		public static final int image_labeled_button_icon_label = 0;

		public static final int[] PageView = new int[] { R.attr.scaleType };

		public static final int[] accordion = new int[] { R.attr.custom_font,
				R.attr.header_layout_fold_button_id,
				R.attr.header_layout_id, R.attr.header_layout_label_id,
				R.attr.section_bottom,
				R.attr.section_container, R.attr.section_container_parent,
				R.attr.section_headers,
				R.attr.section_visibility };
		public static final int image_labeled_button_icon_resource = 1;

		public static final int toggle_image_labeled_button_icon_resource_off = 0;

		public static final int[] toggle_image_labeled_button = new int[] {
				R.attr.icon_resource_off };

		public static final int[] image_labeled_button = new int[] { R.attr.icon_label,
				R.attr.icon_resource };

		public static final int[] ShelvesView = new int[] {
				R.attr.shelfBackground,
				R.attr.shelfHeight, };

		public static final int ShelvesView_shelfBackground = 0;
		public static final int ShelvesView_shelfHeight = 1;
	}
}
