/*
 * Maps each layout name to a fixed int, with one public static final int per name and no methods
 * or other state. Values rise in declaration order from 2131492864 to 2131493093. That band lies
 * above every DrawableIds value and below every StringIds value. These are compile-time constants,
 * so the compiler inlines them into any class that reads them, and changing one requires
 * recompiling those classes.
 */
package app.res;

public final class LayoutIds {
    /**
     * The abc_ entries run from 2131492864 through 2131492891 with no holes, 28 fields for 28
     * values.
     */
    public static final int abc_action_bar_title_item = 2131492864;
    public static final int abc_action_bar_up_container = 2131492865;
    public static final int abc_action_menu_item_layout = 2131492866;
    public static final int abc_action_menu_layout = 2131492867;
    public static final int abc_action_mode_bar = 2131492868;
    public static final int abc_action_mode_close_item_material = 2131492869;
    public static final int abc_activity_chooser_view = 2131492870;
    public static final int abc_activity_chooser_view_list_item = 2131492871;
    public static final int abc_alert_dialog_button_bar_material = 2131492872;
    public static final int abc_alert_dialog_material = 2131492873;
    public static final int abc_alert_dialog_title_material = 2131492874;
    public static final int abc_cascading_menu_item_layout = 2131492875;
    public static final int abc_dialog_title_material = 2131492876;
    public static final int abc_expanded_menu_layout = 2131492877;
    public static final int abc_list_menu_item_checkbox = 2131492878;
    public static final int abc_list_menu_item_icon = 2131492879;
    public static final int abc_list_menu_item_layout = 2131492880;
    public static final int abc_list_menu_item_radio = 2131492881;
    public static final int abc_popup_menu_header_item_layout = 2131492882;
    public static final int abc_popup_menu_item_layout = 2131492883;
    public static final int abc_screen_content_include = 2131492884;
    public static final int abc_screen_simple = 2131492885;
    public static final int abc_screen_simple_overlay_action_mode = 2131492886;
    public static final int abc_screen_toolbar = 2131492887;
    public static final int abc_search_dropdown_item_icons_2line = 2131492888;
    public static final int abc_search_view = 2131492889;
    public static final int abc_select_dialog_material = 2131492890;
    public static final int abc_tooltip = 2131492891;
    /**
     * custom_dialog at 2131492929 sits 2131492929 - 2131492891 = 38 above abc_tooltip. It is the
     * only field in that stretch.
     */
    public static final int custom_dialog = 2131492929;
    /**
     * The two notification_action values are adjacent, 2131493037 and 2131493038.
     */
    public static final int notification_action = 2131493037;
    public static final int notification_action_tombstone = 2131493038;
    /**
     * After notification_action_tombstone, the values 2131493039 through 2131493044 are skipped.
     * After notification_template_icon_group, the values 2131493047 through 2131493049 are
     * skipped. Order is kept, but the values are not contiguous.
     */
    public static final int notification_template_custom_big = 2131493045;
    public static final int notification_template_icon_group = 2131493046;
    public static final int notification_template_part_chronometer = 2131493050;
    public static final int notification_template_part_time = 2131493051;
    /**
     * The last four fields form one unbroken run, 2131493090 to 2131493093. The final field holds
     * the highest value in the class.
     */
    public static final int select_dialog_item_material = 2131493090;
    public static final int select_dialog_multichoice_material = 2131493091;
    public static final int select_dialog_singlechoice_material = 2131493092;
    public static final int support_simple_spinner_dropdown_item = 2131493093;
}
