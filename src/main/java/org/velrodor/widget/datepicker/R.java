package org.velrodor.widget.datepicker;

public final class R {

    public static final class array {
        public static final int month_name = 2131361792;
    }

    public static final class attr {
        public static final int backgroundColor = 2130772154;
        public static final int currentNumber = 2130772149;
        public static final int endNumber = 2130772148;
        public static final int flagText = 2130772151;
        public static final int flagTextColor = 2130772153;
        public static final int flagTextSize = 2130772152;
        public static final int rowNumber = 2130772155;
        public static final int startNumber = 2130772147;
        public static final int textColor = 2130772145;
        public static final int textSize = 2130772146;
        public static final int verticalSpacing = 2130772150;
    }

    public static final class id {
        public static final int day_picker = 2131492981;
        public static final int month_picker = 2131492980;
        public static final int year_picker = 2131492982;
    }

    public static final class layout {
        public static final int date_picker_layout = 2130968607;
    }

    public static final class styleable {
        public static final int[] NumberPicker = {
                2130772145, 2130772146, 2130772147, 2130772148, 2130772149, 2130772150, 2130772151,
                2130772152, 2130772153, 2130772154, 2130772155
        };

        public static final int NumberPicker_backgroundColor = 9;
        public static final int NumberPicker_currentNumber = 4;
        public static final int NumberPicker_endNumber = 3;
        public static final int NumberPicker_flagText = 6;
        public static final int NumberPicker_flagTextColor = 8;
        public static final int NumberPicker_flagTextSize = 7;
        public static final int NumberPicker_rowNumber = 10;
        public static final int NumberPicker_startNumber = 2;
        public static final int NumberPicker_textColor = 0;
        public static final int NumberPicker_textSize = 1;
        public static final int NumberPicker_verticalSpacing = 5;
    }
}
