package it.brasabex.guielementlibrary;

public final class R {
    private R() {}

    public static final class anim {
        public static final int disappear = 2130771996;
        public static final int grow_from_bottom = 2130771998;
        public static final int grow_from_bottomleft_to_topright = 2130771999;
        public static final int grow_from_bottomright_to_topleft = 2130772000;
        public static final int grow_from_top = 2130772001;
        public static final int grow_from_topleft_to_bottomright = 2130772002;
        public static final int grow_from_topright_to_bottomleft = 2130772003;
        public static final int pump_bottom = 2130772023;
        public static final int pump_top = 2130772024;
        public static final int shrink_from_bottom = 2130772025;
        public static final int shrink_from_bottomleft_to_topright = 2130772026;
        public static final int shrink_from_bottomright_to_topleft = 2130772027;
        public static final int shrink_from_top = 2130772028;
        public static final int shrink_from_topleft_to_bottomright = 2130772029;
        public static final int shrink_from_topright_to_bottomleft = 2130772030;

        private anim() {}
    }

    public static final class attr {
        public static final int backgroundClear = 2130968657;
        public static final int backgroundSwitch = 2130968666;
        public static final int backgroundView = 2130968669;
        public static final int bgColor = 2130968707;
        public static final int bgTasti = 2130968708;
        public static final int bgTastiDivider = 2130968709;
        public static final int buttonElevention = 2130968739;
        public static final int clearImg = 2130968815;
        public static final int color = 2130968846;
        public static final int colorCalendar = 2130968850;
        public static final int colorLabel = 2130968859;
        public static final int colorText = 2130968912;
        public static final int decimali = 2130969003;
        public static final int delete = 2130969010;
        public static final int dividerAsCancel = 2130969020;
        public static final int fontSize = 2130969201;
        public static final int heightBt = 2130969232;
        public static final int hint = 2130969242;
        public static final int hintData = 2130969244;
        public static final int idText = 2130969267;
        public static final int imgCalendar = 2130969275;
        public static final int inCentesimi = 2130969276;
        public static final int isHour = 2130969291;
        public static final int items = 2130969328;
        public static final int label = 2130969334;
        public static final int labelSize = 2130969338;
        public static final int labelSwitch = 2130969340;
        public static final int labelToTop = 2130969342;
        public static final int layoutItem = 2130969351;
        public static final int margin = 2130969480;
        public static final int maxDecimali = 2130969551;
        public static final int radius = 2130969718;
        public static final int showClear = 2130969790;
        public static final int sizeLabel = 2130969811;
        public static final int sizeTasti = 2130969813;
        public static final int textColorTasti = 2130969981;
        public static final int textColorTastiDivider = 2130969982;
        public static final int textLabel = 2130969993;
        public static final int timeInterval = 2130970031;
        public static final int titleData = 2130970038;
        public static final int useZeroStart = 2130970107;
        public static final int widthBt = 2130970132;

        private attr() {}
    }

    public static final class color {
        public static final int actionQuick = 2131099719;
        public static final int actionQuickPressed = 2131099720;
        public static final int baseColor = 2131099732;
        public static final int quickBg = 2131100708;

        private color() {}
    }

    public static final class drawable {
        public static final int action_item_btn = 2131230859;
        public static final int back_quick = 2131230870;
        public static final int calendar_remove = 2131230885;
        public static final int digit_base_button = 2131230906;
        public static final int digit_base_button_sel = 2131230907;
        public static final int digit_base_button_selector = 2131230908;
        public static final int ic_calendar = 2131230965;
        public static final int ic_checkbox_check = 2131230978;
        public static final int ic_checkbox_indeterminate = 2131230979;
        public static final int ic_checkbox_uncheked = 2131230980;
        public static final int ic_quick_down = 2131231148;
        public static final int ic_quick_up = 2131231149;
        public static final int ic_remove_20 = 2131231153;
        public static final int scroll_quick = 2131231375;
        public static final int transp_view = 2131231437;

        private drawable() {}
    }

    public static final class id {
        public static final int INTERVAL_10 = 2131361797;
        public static final int INTERVAL_15 = 2131361798;
        public static final int INTERVAL_2 = 2131361799;
        public static final int INTERVAL_30 = 2131361800;
        public static final int INTERVAL_5 = 2131361801;
        public static final int NO_INTERVAL = 2131361806;
        public static final int arrow_down = 2131361930;
        public static final int arrow_up = 2131361931;
        public static final int clearDataCalendarL = 2131362554;
        public static final int doubleZero = 2131362712;
        public static final int eight = 2131362870;
        public static final int en = 2131362878;
        public static final int fatherScroller = 2131362914;
        public static final int five = 2131362939;
        public static final int four = 2131362964;
        public static final int imgCalendarL = 2131363064;
        public static final int iv_icon = 2131363122;
        public static final int it = 2131363111;
        public static final int labelData = 2131363139;
        public static final int labelDataCalendarL = 2131363140;
        public static final int llBackground = 2131363329;
        public static final int llBackgroundCalendarL = 2131363330;
        public static final int llLabelQuick = 2131363435;
        public static final int llMainData = 2131363452;
        public static final int llMainDataL = 2131363453;
        public static final int nine = 2131363770;
        public static final int one = 2131363813;
        public static final int scroller = 2131364073;
        public static final int separetor = 2131364113;
        public static final int seven = 2131364115;
        public static final int six = 2131364131;
        public static final int spinnerCompat = 2131364187;
        public static final int three = 2131364530;
        public static final int tracks = 2131364585;
        public static final int tv_title = 2131364604;
        public static final int two = 2131364605;
        public static final int txtDataCalendarL = 2131364642;
        public static final int txtLabel = 2131364704;
        public static final int txtLabelQuick = 2131364705;
        public static final int viewLabel = 2131364912;
        public static final int viewSwitch = 2131364913;
        public static final int zero = 2131364941;

        private id() {}
    }

    public static final class layout {
        public static final int action_item_grid = 2131558438;
        public static final int action_item_horizontal = 2131558439;
        public static final int calculator_layout = 2131558498;
        public static final int date_time_layout = 2131558562;
        public static final int horiz_separator = 2131558778;
        public static final int popup_horizontal = 2131558975;
        public static final int popup_vertical = 2131558976;
        public static final int spinner_layout = 2131559011;
        public static final int switch_layout = 2131559017;
        public static final int vertical_separator = 2131559024;

        private layout() {}
    }

    public static final class string {
        public static final int empty = 2131951844;

        private string() {}
    }

    public static final class style {
        public static final int Animations = 2132017163;
        public static final int Animations_PopDownMenu = 2132017164;
        public static final int Animations_PopDownMenu_Center = 2132017165;
        public static final int Animations_PopDownMenu_Left = 2132017166;
        public static final int Animations_PopDownMenu_Reflect = 2132017167;
        public static final int Animations_PopDownMenu_Right = 2132017168;
        public static final int Animations_PopUpMenu = 2132017169;
        public static final int Animations_PopUpMenu_Center = 2132017170;
        public static final int Animations_PopUpMenu_Left = 2132017171;
        public static final int Animations_PopUpMenu_Reflect = 2132017172;
        public static final int Animations_PopUpMenu_Right = 2132017173;
        public static final int AppTheme_AppBarOverlay = 2132017175;
        public static final int AppTheme_PopupOverlay = 2132017178;

        private style() {}
    }

    public static final class styleable {
        public static final int CalculatorView_bgTasti = 0;
        public static final int CalculatorView_bgTastiDivider = 1;
        public static final int CalculatorView_buttonElevention = 2;
        public static final int CalculatorView_decimali = 3;
        public static final int CalculatorView_dividerAsCancel = 4;
        public static final int CalculatorView_heightBt = 5;
        public static final int CalculatorView_idText = 6;
        public static final int CalculatorView_inCentesimi = 7;
        public static final int CalculatorView_margin = 8;
        public static final int CalculatorView_sizeTasti = 9;
        public static final int CalculatorView_textColorTasti = 10;
        public static final int CalculatorView_textColorTastiDivider = 11;
        public static final int CalculatorView_useZeroStart = 12;
        public static final int CalculatorView_widthBt = 13;
        public static final int DataTimePicker_backgroundClear = 0;
        public static final int DataTimePicker_backgroundView = 1;
        public static final int DataTimePicker_clearImg = 2;
        public static final int DataTimePicker_colorCalendar = 3;
        public static final int DataTimePicker_hintData = 4;
        public static final int DataTimePicker_imgCalendar = 5;
        public static final int DataTimePicker_isHour = 6;
        public static final int DataTimePicker_label = 7;
        public static final int DataTimePicker_labelSize = 8;
        public static final int DataTimePicker_labelToTop = 9;
        public static final int DataTimePicker_showClear = 10;
        public static final int DataTimePicker_timeInterval = 11;
        public static final int DataTimePicker_titleData = 12;
        public static final int SpinnerView_colorLabel = 0;
        public static final int SpinnerView_items = 1;
        public static final int SpinnerView_layoutItem = 2;
        public static final int SpinnerView_sizeLabel = 3;
        public static final int SpinnerView_textLabel = 4;
        public static final int SwitchView_backgroundSwitch = 0;
        public static final int SwitchView_colorText = 1;
        public static final int SwitchView_fontSize = 2;
        public static final int SwitchView_labelSwitch = 3;
        public static final int TagView_bgColor = 0;
        public static final int TagView_radius = 1;
        public static final int ThreeCheckBox_color = 0;
        public static final int editDecimalText_delete = 0;
        public static final int editDecimalText_maxDecimali = 1;
        public static final int editTextData_hint = 0;
        public static final int[] CalculatorView = {
                2130968708, 2130968709, 2130968739, 2130969003,
                2130969020, 2130969232, 2130969267, 2130969276,
                2130969480, 2130969813, 2130969981, 2130969982,
                2130970107, 2130970132
        };
        public static final int[] DataTimePicker = {
                2130968657, 2130968669, 2130968815, 2130968850,
                2130969244, 2130969275, 2130969291, 2130969334,
                2130969338, 2130969342, 2130969790, 2130970031,
                2130970038
        };
        public static final int[] SpinnerView = {
                2130968859, 2130969328, 2130969351, 2130969811, 2130969993
        };
        public static final int[] SwitchView = {
                2130968666, 2130968912, 2130969201, 2130969340
        };
        public static final int[] TagView = {
                2130968707, 2130969718
        };
        public static final int[] ThreeCheckBox = {
                2130968846
        };
        public static final int[] editDecimalText = {
                2130969010, 2130969551
        };
        public static final int[] editTextData = {
                2130969242
        };

        private styleable() {}
    }
}
