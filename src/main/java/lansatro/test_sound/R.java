package lansatro.test_sound;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int black = 2131099684;
        public static final int purple_200 = 2131099893;
        public static final int purple_500 = 2131099894;
        public static final int purple_700 = 2131099895;
        public static final int teal_200 = 2131099919;
        public static final int teal_700 = 2131099920;
        public static final int white = 2131099952;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131755060;
    }

    public static final class style {
        private style() {}

        public static final int Theme_Test_sound = 2131820969;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 2131951616;
        public static final int data_extraction_rules = 2131951618;
    }
}
