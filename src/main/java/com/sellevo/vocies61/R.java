package com.sellevo.vocies61;

public final class R {
    private R() {}

    public static final class color {
        public static int colorAccent      = 2131099693;
        public static int colorPrimary     = 2131099694;
        public static int colorPrimaryDark = 2131099695;

        private color() {}
    }

    public static final class drawable {
        public static int download_landscape = 2131230854;
        public static int download_portrait  = 2131230855;

        private drawable() {}
    }

    public static final class id {
        public static int pauseButton           = 2131296576;
        public static int progressAsFraction    = 2131296586;
        public static int progressAsPercentage  = 2131296587;
        public static int progressAverageSpeed  = 2131296588;
        public static int progressBar           = 2131296589;
        public static int progressTimeRemaining = 2131296591;
        public static int resumeOverCellular    = 2131296598;
        public static int statusText            = 2131296676;
        public static int wifiSettingsButton    = 2131296742;

        private id() {}
    }

    public static final class layout {
        public static int downloader_ui = 2131492909;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher       = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name                           = 2131820585;
        public static int text_button_pause                  = 2131820726;
        public static int text_button_resume                 = 2131820727;
        public static int text_default_progressAverageSpeed  = 2131820728;
        public static int text_default_progressFraction      = 2131820729;
        public static int text_default_progressPercentage    = 2131820730;
        public static int text_default_progressTimeRemaining = 2131820731;
        public static int text_default_status                = 2131820732;
        public static int text_useCellular                   = 2131820733;
        public static int text_wifiOnly                      = 2131820734;
        public static int text_wifiSettings                  = 2131820735;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131886089;

        private style() {}
    }
}
