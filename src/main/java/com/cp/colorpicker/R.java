package com.cp.colorpicker;

public final class R {

    private R() {
    }

    public static final class attr {

        public static final int supportsAlpha = 0x7f0403da;

        private attr() {
        }

    }

    public static final class id {

        public static final int cursor = 0x7f0901af;

        public static final int state = 0x7f090580;

        public static final int dialogView = 0x7f0901e9;

        public static final int newColor = 0x7f09043a;

        public static final int oldColor = 0x7f09044e;

        public static final int overlay = 0x7f090461;

        public static final int pref_widget_box = 0x7f0904a9;

        public static final int target = 0x7f0905b2;

        public static final int viewContainer = 0x7f0906d9;

        public static final int viewHue = 0x7f0906da;

        public static final int viewSatBri = 0x7f0906de;

        public static final int alphaCheckered = 0x7f090097;

        public static final int alphaCursor = 0x7f090098;

        private id() {
        }

    }

    public static final class drawable {

        public static final int target = 0x7f08075c;

        public static final int hue = 0x7f080495;

        public static final int cursor = 0x7f0800fe;

        public static final int alphacheckered = 0x7f080065;

        public static final int alphacheckered_tiled = 0x7f080066;

        public static final int arrow_down = 0x7f080075;

        public static final int arrow_right = 0x7f080078;

        public static final int _arrow_down = 0x7f080007;

        private drawable() {
        }

    }

    public static final class layout {

        public static final int dialog = 0x7f0c00af;

        public static final int pref_widget = 0x7f0c018f;

        private layout() {
        }

    }

    public static final class dimen {

        public static final int spacer = 0x7f070226;

        public static final int hueWidth = 0x7f0700e9;

        public static final int hsvWidth = 0x7f0700e8;

        public static final int hsvHeight = 0x7f0700e7;

        private dimen() {
        }

    }

    public static final class styleable {

        public static final int ColorPickerPreference[] = {
                0x7f0403da
        };

        public static final int ColorPickerPreference_supportsAlpha = 0;

        private styleable() {
        }

    }

}
