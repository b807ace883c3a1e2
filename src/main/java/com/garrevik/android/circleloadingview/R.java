package com.garrevik.android.circleloadingview;

public final class R {
    public static final class attr {
        public static final int cl_circleRadius = 2130771999;
        public static final int cl_circleStrokeSize = 2130772001;
        public static final int cl_fillAnimationDuration = 2130772000;
        public static final int cl_src = 2130772002;
    }

    public static final class string {
        public static final int app_name = 2131492886;
    }

    public static final class styleable {
        public static final int[] CircleLoadingView = {R.attr.cl_circleRadius, R.attr.cl_fillAnimationDuration, R.attr.cl_circleStrokeSize, R.attr.cl_src};
        public static final int CircleLoadingView_cl_circleRadius = 0;
        public static final int CircleLoadingView_cl_circleStrokeSize = 2;
        public static final int CircleLoadingView_cl_fillAnimationDuration = 1;
        public static final int CircleLoadingView_cl_src = 3;
    }
}
