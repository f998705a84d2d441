package me.dortetix.tomvpn;

/**
 * Every field is a constant expression, so Java copies its number into any code that reads it;
 * changing a value here only reaches that code once it is compiled again.
 */
public final class R$color {
    /**
     * Lowest value in the class; the next field, antiquewhite, is three higher at 2131099678, so
     * the numbers are not consecutive and cannot be found by adding an offset to this one.
     */
    public static final int aliceblue = 2131099675;
    public static final int antiquewhite = 2131099678;
    /**
     * The app_color_blue group keeps its normal, pressed and disabled shades as separate
     * identifiers: app_color_blue is 2131099679, app_color_blue_disabled 2131099683 and
     * app_color_blue_pressed 2131099684, so a different state means picking a different field.
     */
    public static final int app_color_blue = 2131099679;
    /**
     * Distinct from s_app_color_blue_2 further down, whose value is 2131100100 against this
     * 2131099680; reading one never yields the other.
     */
    public static final int app_color_blue_2 = 2131099680;
    public static final int app_color_blue_2_disabled = 2131099681;
    public static final int app_color_blue_2_pressed = 2131099682;
    public static final int app_color_blue_disabled = 2131099683;
    public static final int app_color_blue_pressed = 2131099684;
    public static final int app_color_description = 2131099685;
    /**
     * The nine theme entries run consecutively from 2131099686 to 2131099694, but only the shown
     * values tie them together, so each should be reached by its own name rather than as this
     * value plus n.
     */
    public static final int app_color_theme_1 = 2131099686;
    public static final int app_color_theme_2 = 2131099687;
    public static final int app_color_theme_3 = 2131099688;
    public static final int app_color_theme_4 = 2131099689;
    public static final int app_color_theme_5 = 2131099690;
    public static final int app_color_theme_6 = 2131099691;
    public static final int app_color_theme_7 = 2131099692;
    public static final int app_color_theme_8 = 2131099693;
    public static final int app_color_theme_9 = 2131099694;
    public static final int aqua = 2131099695;
    public static final int aquamarine = 2131099696;
    public static final int azure = 2131099697;
    public static final int bar_divider = 2131099702;
    public static final int base_black_gray = 2131099703;
    public static final int base_gray = 2131099704;
    public static final int base_gray_green = 2131099705;
    public static final int beige = 2131099706;
    public static final int bg_color = 2131099707;
    public static final int bisque = 2131099708;
    public static final int black = 2131099709;
    public static final int blanchedalmond = 2131099710;
    /**
     * A separate identifier from app_color_blue and from every other blue-named field; no two of
     * them share a value.
     */
    public static final int blue = 2131099711;
    public static final int blueviolet = 2131099712;
    public static final int brown = 2131099719;
    public static final int burlywood = 2131099733;
    public static final int cadetblue = 2131099736;
    public static final int chartreuse = 2131099741;
    public static final int chb_text_color = 2131099742;
    public static final int chocolate = 2131099744;
    /**
     * colorAccent, colorPrimary and colorPrimaryDark do not form a block: the three colorHelper
     * entries sit between them, giving 2131099745, 2131099749 and 2131099750.
     */
    public static final int colorAccent = 2131099745;
    /**
     * The three colorHelper_square entries are consecutive, 2131099746 to 2131099748, in alpha,
     * from and to order.
     */
    public static final int colorHelper_square_alpha_background = 2131099746;
    public static final int colorHelper_square_from_ratio_background = 2131099747;
    public static final int colorHelper_square_to_ratio_background = 2131099748;
    public static final int colorPrimary = 2131099749;
    public static final int colorPrimaryDark = 2131099750;
    public static final int color_777777 = 2131099751;
    public static final int color_7FC13F = 2131099752;
    public static final int color_E9E9E9 = 2131099753;
    /**
     * Ten gradient entries, 1 through 9 and then X, hold consecutive values 2131099754 to
     * 2131099763; X comes after the digits and so takes the highest value.
     */
    public static final int color_gradient_1 = 2131099754;
    public static final int color_gradient_2 = 2131099755;
    public static final int color_gradient_3 = 2131099756;
    public static final int color_gradient_4 = 2131099757;
    public static final int color_gradient_5 = 2131099758;
    public static final int color_gradient_6 = 2131099759;
    public static final int color_gradient_7 = 2131099760;
    public static final int color_gradient_8 = 2131099761;
    public static final int color_gradient_9 = 2131099762;
    public static final int color_gradient_X = 2131099763;
    public static final int commo_text_color = 2131099764;
    public static final int contents_text = 2131099776;
    public static final int coral = 2131099777;
    public static final int cornflowerblue = 2131099778;
    public static final int cornsilk = 2131099779;
    public static final int crimson = 2131099780;
    public static final int cyan = 2131099781;
    public static final int darkblue = 2131099782;
    public static final int darkcyan = 2131099783;
    public static final int darkgoldenrod = 2131099784;
    /**
     * darkgray is 2131099785 and darkgrey 2131099787, two resources with different identifiers, so
     * code comparing a color id must use the spelling it was given; the other gray and grey pairs
     * in this class behave the same way.
     */
    public static final int darkgray = 2131099785;
    public static final int darkgreen = 2131099786;
    public static final int darkgrey = 2131099787;
    public static final int darkkhaki = 2131099788;
    public static final int darkmagenta = 2131099789;
    public static final int darkolivegreen = 2131099790;
    public static final int darkorange = 2131099791;
    public static final int darkorchid = 2131099792;
    public static final int darkred = 2131099793;
    public static final int darksalmon = 2131099794;
    public static final int darkseagreen = 2131099795;
    public static final int darkslateblue = 2131099796;
    /**
     * darkslategray is 2131099797 and darkslategrey 2131099798, two separate identifiers.
     */
    public static final int darkslategray = 2131099797;
    public static final int darkslategrey = 2131099798;
    public static final int darkturquoise = 2131099799;
    public static final int darkviolet = 2131099800;
    public static final int deeppink = 2131099801;
    public static final int deepskyblue = 2131099802;
    /**
     * dimgray is 2131099845 and dimgrey 2131099846, two separate identifiers.
     */
    public static final int dimgray = 2131099845;
    public static final int dimgrey = 2131099846;
    public static final int dividers = 2131099847;
    public static final int dodgerblue = 2131099848;
    public static final int encode_view = 2131099849;
    public static final int firebrick = 2131099852;
    public static final int floralwhite = 2131099853;
    public static final int forestgreen = 2131099856;
    public static final int fuchsia = 2131099857;
    public static final int function_center_menu_not_selected = 2131099858;
    public static final int function_center_menu_selected = 2131099859;
    public static final int gainsboro = 2131099860;
    public static final int ghostwhite = 2131099861;
    public static final int gold = 2131099862;
    public static final int goldenrod = 2131099863;
    /**
     * gray is 2131099864 and grey 2131099868, with gray1, green and greenyellow between them, so
     * the two spellings are not even neighbours.
     */
    public static final int gray = 2131099864;
    public static final int gray1 = 2131099865;
    public static final int green = 2131099866;
    public static final int greenyellow = 2131099867;
    public static final int grey = 2131099868;
    public static final int grgray = 2131099869;
    public static final int griditems_bg = 2131099870;
    public static final int header = 2131099871;
    public static final int help_button_view = 2131099872;
    public static final int help_view = 2131099873;
    public static final int hint = 2131099876;
    /**
     * history_check_not_selected and history_check_not_selected2 are separate identifiers,
     * 2131099877 and 2131099878.
     */
    public static final int history_check_not_selected = 2131099877;
    public static final int history_check_not_selected2 = 2131099878;
    public static final int history_check_selected = 2131099879;
    public static final int honeydew = 2131099880;
    public static final int hotpink = 2131099881;
    public static final int indianred = 2131099882;
    public static final int indigo = 2131099883;
    public static final int ivory = 2131099884;
    public static final int khaki = 2131099885;
    public static final int lavender = 2131099886;
    public static final int lavenderblush = 2131099887;
    public static final int lawngreen = 2131099888;
    public static final int lemonchiffon = 2131099889;
    public static final int lightblue = 2131099890;
    public static final int lightcoral = 2131099891;
    public static final int lightcyan = 2131099892;
    public static final int lightgoldenrodyellow = 2131099893;
    /**
     * lightgray is 2131099894 and lightgrey 2131099896, two separate identifiers.
     */
    public static final int lightgray = 2131099894;
    public static final int lightgreen = 2131099895;
    public static final int lightgrey = 2131099896;
    public static final int lightpink = 2131099897;
    public static final int lightsalmon = 2131099898;
    public static final int lightseagreen = 2131099899;
    public static final int lightskyblue = 2131099900;
    /**
     * lightslategray is 2131099901 and lightslategrey 2131099902, two separate identifiers.
     */
    public static final int lightslategray = 2131099901;
    public static final int lightslategrey = 2131099902;
    public static final int lightsteelblue = 2131099903;
    public static final int lightyellow = 2131099904;
    public static final int lime = 2131099905;
    public static final int limegreen = 2131099906;
    public static final int line = 2131099907;
    public static final int linen = 2131099908;
    public static final int list_background = 2131099909;
    public static final int list_background_normal = 2131099910;
    public static final int list_background_secondary_normal = 2131099911;
    public static final int magenta = 2131099912;
    public static final int maroon = 2131099913;
    /**
     * The values jump here from maroon at 2131099913 to 2131099948, one of the larger gaps in the
     * class, while the order by name is kept.
     */
    public static final int mediumaquamarine = 2131099948;
    public static final int mediumblue = 2131099949;
    public static final int mediumorchid = 2131099950;
    public static final int mediumpurple = 2131099951;
    public static final int mediumseagreen = 2131099952;
    public static final int mediumslateblue = 2131099953;
    public static final int mediumspringgreen = 2131099954;
    public static final int mediumturquoise = 2131099955;
    public static final int mediumvioletred = 2131099956;
    public static final int midnightblue = 2131099957;
    public static final int mintcream = 2131099958;
    public static final int mistyrose = 2131099959;
    public static final int moccasin = 2131099960;
    public static final int navajowhite = 2131100012;
    public static final int navy = 2131100013;
    public static final int oldlace = 2131100016;
    public static final int olive = 2131100017;
    public static final int olivedrab = 2131100018;
    public static final int orange = 2131100019;
    public static final int orangered = 2131100020;
    public static final int orchid = 2131100021;
    public static final int palegoldenrod = 2131100022;
    public static final int palegreen = 2131100023;
    public static final int paleturquoise = 2131100024;
    public static final int palevioletred = 2131100025;
    public static final int papayawhip = 2131100026;
    public static final int peachpuff = 2131100027;
    public static final int peru = 2131100028;
    public static final int photopicker_background = 2131100029;
    public static final int pink = 2131100030;
    public static final int plum = 2131100031;
    public static final int possible_result_points = 2131100032;
    public static final int powderblue = 2131100033;
    public static final int purple = 2131100042;
    /**
     * The three qmui_config entries are not consecutive: blue and gray_1 are 2131100061 and
     * 2131100062, while white jumps to 2131100078.
     */
    public static final int qmui_config_color_blue = 2131100061;
    public static final int qmui_config_color_gray_1 = 2131100062;
    public static final int qmui_config_color_white = 2131100078;
    /**
     * The border, selected-border and selected-mask entries for radiusImageView are three
     * consecutive identifiers, 2131100087 to 2131100089.
     */
    public static final int radiusImageView_border_color = 2131100087;
    public static final int radiusImageView_selected_border_color = 2131100088;
    public static final int radiusImageView_selected_mask_color = 2131100089;
    public static final int red = 2131100090;
    public static final int result_image_border = 2131100091;
    public static final int result_minor_text = 2131100092;
    public static final int result_points = 2131100093;
    public static final int result_text = 2131100094;
    public static final int result_view = 2131100095;
    public static final int rosybrown = 2131100098;
    public static final int royalblue = 2131100099;
    /**
     * The six s_ entries run consecutively from 2131100100 to 2131100105 and come before
     * saddlebrown, since an underscore sorts before lowercase letters.
     */
    public static final int s_app_color_blue_2 = 2131100100;
    public static final int s_app_color_gray = 2131100101;
    public static final int s_btn_blue_bg = 2131100102;
    public static final int s_btn_blue_border = 2131100103;
    public static final int s_btn_blue_text = 2131100104;
    public static final int s_topbar_btn_color = 2131100105;
    public static final int saddlebrown = 2131100106;
    public static final int salmon = 2131100107;
    public static final int sandybrown = 2131100108;
    /**
     * The six sbc entries are consecutive, 2131100109 to 2131100114.
     */
    public static final int sbc_header_text = 2131100109;
    public static final int sbc_header_view = 2131100110;
    public static final int sbc_layout_view = 2131100111;
    public static final int sbc_list_item = 2131100112;
    public static final int sbc_page_number_text = 2131100113;
    public static final int sbc_snippet_text = 2131100114;
    public static final int seagreen = 2131100115;
    public static final int seashell = 2131100116;
    public static final int secondary = 2131100117;
    public static final int send = 2131100122;
    public static final int share_text = 2131100123;
    public static final int share_view = 2131100124;
    public static final int sienna = 2131100125;
    public static final int silver = 2131100126;
    public static final int skyblue = 2131100127;
    public static final int slateblue = 2131100128;
    /**
     * slategray is 2131100129 and slategrey 2131100130, two separate identifiers.
     */
    public static final int slategray = 2131100129;
    public static final int slategrey = 2131100130;
    public static final int snow = 2131100131;
    public static final int springgreen = 2131100132;
    public static final int status_text = 2131100133;
    public static final int status_view = 2131100134;
    public static final int steelblue = 2131100135;
    public static final int tab_message = 2131100142;
    public static final int tab_panel_bg = 2131100143;
    public static final int tab_panel_divider = 2131100144;
    public static final int tan = 2131100145;
    public static final int teal = 2131100146;
    public static final int text = 2131100149;
    public static final int theme_accent = 2131100150;
    public static final int thistle = 2131100151;
    public static final int tomato = 2131100152;
    public static final int transparent = 2131100155;
    public static final int turquoise = 2131100156;
    public static final int tv_bule = 2131100157;
    public static final int tv_logo_color = 2131100158;
    /**
     * The three viewfinder entries are consecutive, 2131100159 to 2131100161.
     */
    public static final int viewfinder_frame = 2131100159;
    public static final int viewfinder_laser = 2131100160;
    public static final int viewfinder_mask = 2131100161;
    public static final int violet = 2131100162;
    public static final int wheat = 2131100163;
    public static final int white = 2131100164;
    public static final int whitesmoke = 2131100165;
    public static final int yellow = 2131100166;
    /**
     * Highest value in the class, 2131100167; yellow and yellow1 are separate identifiers one
     * apart.
     */
    public static final int yellow1 = 2131100167;

    /**
     * Private and empty, so no code outside the class can create an instance, and because the
     * class is final no subclass can either.
     */
    private R$color() {
    }
}
