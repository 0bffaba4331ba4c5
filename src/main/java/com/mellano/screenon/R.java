package com.mellano.screenon;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int shadow_color=0x7f060000;
    }
    public static final class drawable {
        public static final int bulbon=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int off=0x7f020002;
        public static final int on=0x7f020003;
    }
    public static final class id {
        public static final int screenonB=0x7f070000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int click_here_to_de_activate=0x7f050005;
        public static final int hello=0x7f050000;
        public static final int screen_on=0x7f050004;
        public static final int screen_on_activated_=0x7f050003;
        public static final int screen_on_de_activated_=0x7f050002;
    }
    public static final class xml {
        public static final int screenon_widget=0x7f040000;
    }
}
