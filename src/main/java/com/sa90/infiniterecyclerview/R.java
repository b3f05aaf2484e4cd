package com.sa90.infiniterecyclerview;

public final class R {
    private R() {
    }
    
    public static final class id {
        private id() {
        }
        
        public static final int item_touch_helper_previous_elevation = 0x7f09015f;
    }
    
    public static final class attr {
        private attr() {
        }
        
        public static final int irv_visible_threshold = 0x7f040159;
        public static final int layoutManager = 0x7f04016f;
        public static final int reverseLayout = 0x7f0401be;
        public static final int spanCount = 0x7f0401e3;
        public static final int stackFromEnd = 0x7f0401e9;
    }
    
    public static final class dimen {
        private dimen() {
        }
        
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f07036b;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f07036c;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f07036d;
    }
    
    public static final class styleable {
        public static final int InfiniteRecyclerView_irv_visible_threshold = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int[] InfiniteRecyclerView = new int[]{com.sa90.infiniterecyclerview.R.attr.irv_visible_threshold};
        public static final int[] RecyclerView = new int[]{android.R.attr.orientation, android.R.attr.descendantFocusability, 0x7f040122, 0x7f040123, 0x7f040124, 0x7f040125, 0x7f040126, com.sa90.infiniterecyclerview.R.attr.layoutManager, com.sa90.infiniterecyclerview.R.attr.reverseLayout, com.sa90.infiniterecyclerview.R.attr.spanCount, com.sa90.infiniterecyclerview.R.attr.stackFromEnd};
        
        private styleable() {
        }
    }
}
