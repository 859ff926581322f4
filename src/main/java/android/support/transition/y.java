/*
 * Holds a nested set of int constants, one per name, with no methods or state. Each is a
 * compile-time constant, so any class that reads one gets the value copied into its own bytecode
 * and must be recompiled if a value here changes.
 */
package android.support.transition;

/**
 * Final class that holds only the nested constant set; nothing here is built or computed at
 * runtime.
 */
public final class y {
    /**
     * The values are distinct and rise in the same order as the fields are listed, so no two names
     * in this set share a value.
     */
    public static final class a {

        /**
         * Because the field is static final with a literal initializer, code elsewhere can use it
         * as a switch case label.
         */
        public static final int action0 = 2131230729;

        public static final int action_container = 2131230737;

        public static final int action_divider = 2131230739;

        public static final int action_image = 2131230740;

        public static final int action_text = 2131230746;

        public static final int actions = 2131230747;

        public static final int async = 2131230757;

        public static final int blocking = 2131230761;

        public static final int cancel_action = 2131230768;

        public static final int chronometer = 2131230774;

        public static final int end_padder = 2131230803;

        public static final int forever = 2131230813;

        public static final int ghost_view = 2131230815;

        public static final int icon = 2131230820;

        public static final int icon_group = 2131230821;

        public static final int info = 2131230827;

        public static final int italic = 2131230829;

        public static final int line1 = 2131230839;

        public static final int line3 = 2131230840;

        public static final int media_actions = 2131230848;

        public static final int normal = 2131230858;

        public static final int notification_background = 2131230859;

        public static final int notification_main_column = 2131230860;

        public static final int notification_main_column_container = 2131230861;

        public static final int parent_matrix = 2131230868;

        public static final int right_icon = 2131230877;

        public static final int right_side = 2131230878;

        public static final int save_image_matrix = 2131230881;

        public static final int save_non_transition_alpha = 2131230882;

        public static final int save_scale_type = 2131230883;

        public static final int status_bar_latest_event_content = 2131230920;

        public static final int text = 2131230926;

        public static final int text2 = 2131230927;

        public static final int time = 2131230945;

        public static final int title = 2131230946;

        public static final int transition_current_scene = 2131230952;

        public static final int transition_layout_save = 2131230953;

        public static final int transition_position = 2131230954;

        public static final int transition_scene_layoutid_cache = 2131230955;

        public static final int transition_transform = 2131230956;
    }
}
