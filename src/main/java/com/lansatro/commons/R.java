package com.lansatro.commons;

public final class R {
	private R() {}

	public static final class anim {
		public static final int activity_finish_enter=0x7f01000c;
		public static final int activity_finish_enter_vert=0x7f01000d;
		public static final int activity_finish_exit=0x7f01000e;
		public static final int activity_finish_exit_vert=0x7f01000f;
		public static final int activity_start_enter=0x7f010010;
		public static final int activity_start_enter_vert=0x7f010011;
		public static final int activity_start_exit=0x7f010012;
		public static final int activity_start_exit_vert=0x7f010013;
		public static final int disappear=0x7f010025;
		public static final int grow_from_bottom=0x7f010027;
		public static final int grow_from_bottomleft_to_topright=0x7f010028;
		public static final int grow_from_bottomright_to_topleft=0x7f010029;
		public static final int grow_from_top=0x7f01002a;
		public static final int grow_from_topleft_to_bottomright=0x7f01002b;
		public static final int grow_from_topright_to_bottomleft=0x7f01002c;
		public static final int pump_bottom=0x7f010030;
		public static final int pump_top=0x7f010031;
		public static final int rail=0x7f010032;
		public static final int shrink_from_bottom=0x7f010033;
		public static final int shrink_from_bottomleft_to_topright=0x7f010034;
		public static final int shrink_from_bottomright_to_topleft=0x7f010035;
		public static final int shrink_from_top=0x7f010036;
		public static final int shrink_from_topleft_to_bottomright=0x7f010037;
		public static final int shrink_from_topright_to_bottomleft=0x7f010038;

		private anim() {}
	}
	public static final class array {
		public static final int connecting_colors=0x7f030002;
		public static final int tick_colors=0x7f030005;
		public static final int ticks_labels=0x7f030006;

		private array() {}
	}
	public static final class attr {
		public static final int centered=0x7f04008b;
		public static final int clipPadding=0x7f0400b3;
		public static final int fadeDelay=0x7f040165;
		public static final int fadeLength=0x7f040166;
		public static final int fades=0x7f040167;
		public static final int fillColor=0x7f04016d;
		public static final int footerColor=0x7f040191;
		public static final int footerIndicatorHeight=0x7f040192;
		public static final int footerIndicatorStyle=0x7f040193;
		public static final int footerIndicatorUnderlinePadding=0x7f040194;
		public static final int footerLineHeight=0x7f040195;
		public static final int footerPadding=0x7f040196;
		public static final int gapWidth=0x7f04019b;
		public static final int hintImage=0x7f0401a8;
		public static final int hintText=0x7f0401a9;
		public static final int linePosition=0x7f04022b;
		public static final int lineWidth=0x7f04022d;
		public static final int mrb_barWeight=0x7f040290;
		public static final int mrb_connectingLineColor=0x7f040291;
		public static final int mrb_connectingLineColors=0x7f040292;
		public static final int mrb_connectingLineWeight=0x7f040293;
		public static final int mrb_leftSelectorColor=0x7f040294;
		public static final int mrb_onlyOnDrag=0x7f040295;
		public static final int mrb_pinColor=0x7f040296;
		public static final int mrb_pinMaxFont=0x7f040297;
		public static final int mrb_pinMinFont=0x7f040298;
		public static final int mrb_pinPadding=0x7f040299;
		public static final int mrb_pinRadius=0x7f04029a;
		public static final int mrb_pinTextColor=0x7f04029b;
		public static final int mrb_rangeBar=0x7f04029c;
		public static final int mrb_rangeBarColor=0x7f04029d;
		public static final int mrb_rangeBarPaddingBottom=0x7f04029e;
		public static final int mrb_rangeBar_rounded=0x7f04029f;
		public static final int mrb_rightSelectorColor=0x7f0402a0;
		public static final int mrb_selectorBoundaryColor=0x7f0402a1;
		public static final int mrb_selectorBoundarySize=0x7f0402a2;
		public static final int mrb_selectorColor=0x7f0402a3;
		public static final int mrb_selectorSize=0x7f0402a4;
		public static final int mrb_temporaryPins=0x7f0402a5;
		public static final int mrb_tickBottomLabels=0x7f0402a6;
		public static final int mrb_tickColors=0x7f0402a8;
		public static final int mrb_tickDefaultColor=0x7f0402a9;
		public static final int mrb_tickDefaultLabel=0x7f0402aa;
		public static final int mrb_tickEnd=0x7f0402ab;
		public static final int mrb_tickHeight=0x7f0402ac;
		public static final int mrb_tickInterval=0x7f0402ad;
		public static final int mrb_tickLabelColor=0x7f0402ae;
		public static final int mrb_tickLabelSelectedColor=0x7f0402af;
		public static final int mrb_tickLabelSize=0x7f0402b0;
		public static final int mrb_tickStart=0x7f0402b1;
		public static final int mrb_tickTopLabels=0x7f0402b2;
		public static final int pageColor=0x7f0402e2;
		public static final int radius=0x7f040311;
		public static final int selectedBold=0x7f040336;
		public static final int selectedColor=0x7f040337;
		public static final int snap=0x7f040349;
		public static final int strokeColor=0x7f040362;
		public static final int strokeWidth=0x7f040363;
		public static final int titlePadding=0x7f0403d0;
		public static final int topPadding=0x7f0403da;
		public static final int unselectedColor=0x7f0403ea;
		public static final int vpiCirclePageIndicatorStyle=0x7f0403f8;
		public static final int vpiIconPageIndicatorStyle=0x7f0403f9;
		public static final int vpiLinePageIndicatorStyle=0x7f0403fa;
		public static final int vpiTabPageIndicatorStyle=0x7f0403fb;
		public static final int vpiTitlePageIndicatorStyle=0x7f0403fc;
		public static final int vpiUnderlinePageIndicatorStyle=0x7f0403fd;

		private attr() {}
	}
	public static final class bool {
		public static final int default_circle_indicator_centered=0x7f050003;
		public static final int default_circle_indicator_snap=0x7f050004;
		public static final int default_line_indicator_centered=0x7f050005;
		public static final int default_title_indicator_selected_bold=0x7f050006;
		public static final int default_underline_indicator_fades=0x7f050007;
		public static final int isTablet=0x7f05000a;
		public static final int is_landscape=0x7f05000b;

		private bool() {}
	}
	public static final class color {
		public static final int accent=0x7f060019;
		public static final int bright_blue=0x7f060025;
		public static final int bright_green=0x7f06002c;
		public static final int bright_green_fg=0x7f06002d;
		public static final int bright_green_shadow=0x7f06002e;
		public static final int bright_orange=0x7f06002f;
		public static final int bright_yellow=0x7f060030;
		public static final int colorPrimaryDark=0x7f06003c;
		public static final int dark_grey=0x7f060048;
		public static final int dark_grey_heavy_shade=0x7f060049;
		public static final int dark_grey_shade=0x7f06004a;
		public static final int default_circle_indicator_fill_color=0x7f06004e;
		public static final int default_circle_indicator_page_color=0x7f06004f;
		public static final int default_circle_indicator_stroke_color=0x7f060050;
		public static final int default_line_indicator_selected_color=0x7f060051;
		public static final int default_line_indicator_unselected_color=0x7f060052;
		public static final int default_title_indicator_footer_color=0x7f060053;
		public static final int default_title_indicator_selected_color=0x7f060054;
		public static final int default_title_indicator_text_color=0x7f060055;
		public static final int default_underline_indicator_selected_color=0x7f060056;
		public static final int divider=0x7f060070;
		public static final int indigo500=0x7f06007c;
		public static final int light_grey=0x7f06007f;
		public static final int light_grey_shade=0x7f060080;
		public static final int medium_grey=0x7f0600c4;
		public static final int pale_blue=0x7f0600e5;
		public static final int pale_green=0x7f0600e6;
		public static final int pale_orange=0x7f0600e7;
		public static final int pale_red=0x7f0600e8;
		public static final int pane=0x7f0600e9;
		public static final int pane_contrast=0x7f0600ea;
		public static final int pane_dark=0x7f0600eb;
		public static final int red=0x7f0600f8;
		public static final int sb__button_text_color=0x7f0600fb;
		public static final int sb__button_text_color_green=0x7f0600fc;
		public static final int sb__button_text_color_red=0x7f0600fd;
		public static final int sb__button_text_color_yellow=0x7f0600fe;
		public static final int sb__default_button_text_color=0x7f0600ff;
		public static final int sb__dim_white=0x7f060100;
		public static final int sb__snack_alert_bkgnd=0x7f060101;
		public static final int sb__snack_bkgnd=0x7f060102;
		public static final int sb__transparent=0x7f060103;
		public static final int very_light_grey=0x7f06011f;
		public static final int violet_fg=0x7f060120;
		public static final int violet_shadow=0x7f060121;
		public static final int virt_invisible=0x7f060122;
		public static final int white=0x7f060130;

		private color() {}
	}
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f070051;
		public static final int activity_vertical_margin=0x7f070052;
		public static final int default_circle_indicator_radius=0x7f070070;
		public static final int default_circle_indicator_stroke_width=0x7f070071;
		public static final int default_line_indicator_gap_width=0x7f070073;
		public static final int default_line_indicator_line_width=0x7f070074;
		public static final int default_line_indicator_stroke_width=0x7f070075;
		public static final int default_title_indicator_clip_padding=0x7f070076;
		public static final int default_title_indicator_footer_indicator_height=0x7f070077;
		public static final int default_title_indicator_footer_indicator_underline_padding=0x7f070078;
		public static final int default_title_indicator_footer_line_height=0x7f070079;
		public static final int default_title_indicator_footer_padding=0x7f07007a;
		public static final int default_title_indicator_text_size=0x7f07007b;
		public static final int default_title_indicator_title_padding=0x7f07007c;
		public static final int default_title_indicator_top_padding=0x7f07007d;
		public static final int horizontal_margin=0x7f0700c3;
		public static final int sidebar_btn_font=0x7f070185;
		public static final int sidebar_btn_height=0x7f070186;
		public static final int text_huge_size=0x7f07018f;
		public static final int text_large_size=0x7f070191;
		public static final int text_normal_size=0x7f070193;
		public static final int text_smaller_size=0x7f070194;
		public static final int text_very_large_size=0x7f070195;
		public static final int vertical_margin_bottom=0x7f07019e;
		public static final int vertical_margin_top=0x7f07019f;

		private dimen() {}
	}
	public static final class drawable {
		public static final int action_item_selected=0x7f080055;
		public static final int blue_btn_color=0x7f080075;
		public static final int ctx_menu_item_btn=0x7f0800b2;
		public static final int green_btn_color=0x7f0800f8;
		public static final int grey_btn_color=0x7f0800f9;
		public static final int grey_btn_color2=0x7f0800fa;
		public static final int grey_transp_btn=0x7f0800fb;
		public static final int orange_btn_color=0x7f08019f;
		public static final int orange_flash_btn_color=0x7f0801a0;
		public static final int popup=0x7f0801ab;
		public static final int rotate1=0x7f0801ef;
		public static final int roundrect1=0x7f0801fa;
		public static final int sb__tablet_bkgnd=0x7f0801fc;

		private drawable() {}
	}
	public static final class id {
		public static final int TextView01=0x7f090011;
		public static final int appIcon=0x7f09007a;
		public static final int bottom=0x7f0900bd;
		public static final int description=0x7f09012e;
		public static final int hint_image=0x7f0901be;
		public static final int hint_text=0x7f0901bf;
		public static final int iv_icon=0x7f0901f2;
		public static final int landing_tab_indicator=0x7f09021a;
		public static final int none=0x7f0902a5;
		public static final int notificationLayout=0x7f0902a8;
		public static final int pager2=0x7f0902dc;
		public static final int progress_bar=0x7f090327;
		public static final int progress_bar_frame=0x7f090328;
		public static final int progress_text=0x7f09032b;
		public static final int prompt_edit=0x7f09032d;
		public static final int scroller=0x7f090397;
		public static final int snackBar=0x7f0903cf;
		public static final int snackButton=0x7f0903d0;
		public static final int snackContainer=0x7f0903d1;
		public static final int snackMessage=0x7f0903d2;
		public static final int time_remaining=0x7f09042c;
		public static final int tip_text=0x7f09042d;
		public static final int title=0x7f09042e;
		public static final int top=0x7f09043f;
		public static final int tracks=0x7f090443;
		public static final int triangle=0x7f09044b;
		public static final int tut_skip=0x7f090450;
		public static final int tv_title=0x7f090451;
		public static final int underline=0x7f090453;
		public static final int warning_save=0x7f090487;

		private id() {}
	}
	public static final class integer {
		public static final int activity_anim_duration=0x7f0a0002;
		public static final int default_circle_indicator_orientation=0x7f0a0007;
		public static final int default_title_indicator_footer_indicator_style=0x7f0a0008;
		public static final int default_title_indicator_line_position=0x7f0a0009;
		public static final int default_underline_indicator_fade_delay=0x7f0a000a;
		public static final int default_underline_indicator_fade_length=0x7f0a000b;

		private integer() {}
	}
	public static final class layout {
		public static final int abstract_tutorial=0x7f0c001d;
		public static final int action_item_vertical=0x7f0c001e;
		public static final int popup_vertical=0x7f0c00f4;
		public static final int promptdialog=0x7f0c010c;
		public static final int sb__snack=0x7f0c0116;
		public static final int sb__snack_container=0x7f0c0117;
		public static final int simple_hint=0x7f0c0122;
		public static final int status_bar_ongoing_event_progress_bar=0x7f0c012b;
		public static final int status_bar_ongoing_event_progress_bar2=0x7f0c012c;

		private layout() {}
	}
	public static final class string {
		public static final int choosefn=0x7f100086;
		public static final int closing=0x7f10008b;
		public static final int continue_exit=0x7f1000a2;
		public static final int error=0x7f1000de;
		public static final int exit=0x7f1000e1;
		public static final int file_exists=0x7f1000f1;
		public static final int ill_filename=0x7f100121;
		public static final int illegal_symbols=0x7f100122;
		public static final int never_ask=0x7f10019a;
		public static final int override_ask=0x7f1001b4;
		public static final int send_error_report=0x7f10022b;
		public static final int skip=0x7f100252;
		public static final int tip_of_day=0x7f100272;

		private string() {}
	}
	public static final class style {
		public static final int Animations=0x7f110006;
		public static final int GreyButton=0x7f1100d3;
		public static final int SnackBar=0x7f11011d;
		public static final int SnackBar_Button=0x7f11011e;
		public static final int SnackBar_Container=0x7f11011f;
		public static final int SnackBar_Message=0x7f110120;
		public static final int SnackBar_SnackBar=0x7f110121;

		private style() {}
	}
	public static final class styleable {
		/** Circle Page Indicator styleable
		*/
		public static final int[] CirclePageIndicator={0x10100c4,0x10100d4,0x7f04008b,
		0x7f04016d,0x7f0402e2,0x7f040311,0x7f040349,0x7f040362,0x7f040363};
		public static final int CirclePageIndicator_android_background=1;
		public static final int CirclePageIndicator_android_orientation=0;
		public static final int CirclePageIndicator_centered=2;
		public static final int CirclePageIndicator_fillColor=3;
		public static final int CirclePageIndicator_pageColor=4;
		public static final int CirclePageIndicator_radius=5;
		public static final int CirclePageIndicator_snap=6;
		public static final int CirclePageIndicator_strokeColor=7;
		public static final int CirclePageIndicator_strokeWidth=8;
		/** Line Page Indicator styleable
		*/
		public static final int[] LinePageIndicator={0x10100d4,0x7f04008b,0x7f04019b,
		0x7f04022d,0x7f040337,0x7f040363,0x7f0403ea};
		public static final int LinePageIndicator_android_background=0;
		public static final int LinePageIndicator_centered=1;
		public static final int LinePageIndicator_gapWidth=2;
		public static final int LinePageIndicator_lineWidth=3;
		public static final int LinePageIndicator_selectedColor=4;
		public static final int LinePageIndicator_strokeWidth=5;
		public static final int LinePageIndicator_unselectedColor=6;
		public static final int[] SimpleHint={0x7f0401a8,0x7f0401a9};
		public static final int SimpleHint_hintImage=0;
		public static final int SimpleHint_hintText=1;
		public static final int[] TitlePageIndicator={0x1010095,0x1010098,0x10100d4,0x7f0400b3,
		0x7f040191,0x7f040192,0x7f040193,0x7f040194,0x7f040195,0x7f040196,
		0x7f04022b,0x7f040336,0x7f040337,0x7f0403d0,0x7f0403da};
		public static final int TitlePageIndicator_android_background=2;
		public static final int TitlePageIndicator_android_textColor=1;
		public static final int TitlePageIndicator_android_textSize=0;
		public static final int TitlePageIndicator_clipPadding=3;
		public static final int TitlePageIndicator_footerColor=4;
		public static final int TitlePageIndicator_footerIndicatorHeight=5;
		public static final int TitlePageIndicator_footerIndicatorStyle=6;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding=7;
		public static final int TitlePageIndicator_footerLineHeight=8;
		public static final int TitlePageIndicator_footerPadding=9;
		public static final int TitlePageIndicator_linePosition=10;
		public static final int TitlePageIndicator_selectedBold=11;
		public static final int TitlePageIndicator_selectedColor=12;
		public static final int TitlePageIndicator_titlePadding=13;
		public static final int TitlePageIndicator_topPadding=14;
		/** Underline Page Indicator styleable
		*/
		public static final int[] UnderlinePageIndicator={0x10100d4,0x7f040165,0x7f040166,
		0x7f040167,0x7f040337};
		public static final int UnderlinePageIndicator_android_background=0;
		public static final int UnderlinePageIndicator_fadeDelay=1;
		public static final int UnderlinePageIndicator_fadeLength=2;
		public static final int UnderlinePageIndicator_fades=3;
		public static final int UnderlinePageIndicator_selectedColor=4;
		public static final int[] VerticalRangeBar={0x7f040290,0x7f040291,0x7f040292,
		0x7f040293,0x7f040294,0x7f040295,0x7f040296,0x7f040297,0x7f040298,
		0x7f040299,0x7f04029a,0x7f04029b,0x7f04029c,0x7f04029d,0x7f04029e,
		0x7f04029f,0x7f0402a0,0x7f0402a1,0x7f0402a2,0x7f0402a3,0x7f0402a4,
		0x7f0402a5,0x7f0402a6,0x7f0402a8,0x7f0402a9,0x7f0402aa,0x7f0402ab,
		0x7f0402ac,0x7f0402ad,0x7f0402ae,0x7f0402af,0x7f0402b0,0x7f0402b1,
		0x7f0402b2};
		public static final int VerticalRangeBar_mrb_barWeight=0;
		public static final int VerticalRangeBar_mrb_connectingLineColor=1;
		public static final int VerticalRangeBar_mrb_connectingLineColors=2;
		public static final int VerticalRangeBar_mrb_connectingLineWeight=3;
		public static final int VerticalRangeBar_mrb_leftSelectorColor=4;
		public static final int VerticalRangeBar_mrb_onlyOnDrag=5;
		public static final int VerticalRangeBar_mrb_pinColor=6;
		public static final int VerticalRangeBar_mrb_pinMaxFont=7;
		public static final int VerticalRangeBar_mrb_pinMinFont=8;
		public static final int VerticalRangeBar_mrb_pinPadding=9;
		public static final int VerticalRangeBar_mrb_pinRadius=10;
		public static final int VerticalRangeBar_mrb_pinTextColor=11;
		public static final int VerticalRangeBar_mrb_rangeBar=12;
		public static final int VerticalRangeBar_mrb_rangeBarColor=13;
		public static final int VerticalRangeBar_mrb_rangeBarPaddingBottom=14;
		public static final int VerticalRangeBar_mrb_rangeBar_rounded=15;
		public static final int VerticalRangeBar_mrb_rightSelectorColor=16;
		public static final int VerticalRangeBar_mrb_selectorBoundaryColor=17;
		public static final int VerticalRangeBar_mrb_selectorBoundarySize=18;
		public static final int VerticalRangeBar_mrb_selectorColor=19;
		public static final int VerticalRangeBar_mrb_selectorSize=20;
		public static final int VerticalRangeBar_mrb_temporaryPins=21;
		public static final int VerticalRangeBar_mrb_tickBottomLabels=22;
		public static final int VerticalRangeBar_mrb_tickColors=23;
		public static final int VerticalRangeBar_mrb_tickDefaultColor=24;
		public static final int VerticalRangeBar_mrb_tickDefaultLabel=25;
		public static final int VerticalRangeBar_mrb_tickEnd=26;
		public static final int VerticalRangeBar_mrb_tickHeight=27;
		public static final int VerticalRangeBar_mrb_tickInterval=28;
		public static final int VerticalRangeBar_mrb_tickLabelColor=29;
		public static final int VerticalRangeBar_mrb_tickLabelSelectedColor=30;
		public static final int VerticalRangeBar_mrb_tickLabelSize=31;
		public static final int VerticalRangeBar_mrb_tickStart=32;
		public static final int VerticalRangeBar_mrb_tickTopLabels=33;
		public static final int[] ViewPagerIndicator={0x7f0403f8,0x7f0403f9,0x7f0403fa,
		0x7f0403fb,0x7f0403fc,0x7f0403fd};
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;
		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle=1;
		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle=2;
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle=3;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle=4;
		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle=5;

		private styleable() {}
	}
}
