package com.elterix.tekken7move;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ads=0x7f020000;
        public static final int how_01=0x7f020001;
        public static final int how_02=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int ios_bkg=0x7f020005;
        public static final int ios_button=0x7f020006;
        public static final int ios_setting_bkg=0x7f020007;
        public static final int ios_setting_spinner=0x7f020008;
        public static final int video=0x7f020009;
    }
    public static final class id {
        public static final int View01=0x7f060026;
        public static final int View02=0x7f060029;
        public static final int ads=0x7f060005;
        public static final int back=0x7f060008;
        public static final int character=0x7f060009;
        public static final int closeYtButton=0x7f06000f;
        public static final int filter=0x7f06000a;
        public static final int gridview=0x7f060002;
        public static final int id=0x7f060012;
        public static final int idLinearLayout=0x7f060011;
        public static final int mobFoxView=0x7f060004;
        public static final int mobclixView=0x7f060003;
        public static final int moveLinearlayout=0x7f060014;
        public static final int movelist=0x7f060010;
        public static final int movemenu=0x7f060007;
        public static final int movename=0x7f060015;
        public static final int moveprogressbar=0x7f060006;
        public static final int movetype=0x7f060016;
        public static final int replayYtButton=0x7f06000e;
        public static final int scrollView1=0x7f06001d;
        public static final int setting=0x7f06000b;
        public static final int settingTable=0x7f06001e;
        public static final int setting_back=0x7f060017;
        public static final int setting_explanation=0x7f06002a;
        public static final int setting_explanationtv=0x7f06002b;
        public static final int setting_highlight=0x7f060019;
        public static final int setting_highlight_spinner=0x7f06001a;
        public static final int setting_howtouse=0x7f060027;
        public static final int setting_howtousetv=0x7f060028;
        public static final int setting_lang=0x7f06001b;
        public static final int setting_lang_spinner=0x7f06001c;
        public static final int setting_nametv=0x7f060018;
        public static final int setting_showmovetoggle=0x7f060021;
        public static final int setting_showmovetv=0x7f060020;
        public static final int setting_showvideotv=0x7f060024;
        public static final int setting_showvidetoggle=0x7f060025;
        public static final int startprogressbar=0x7f060001;
        public static final int status_text=0x7f060000;
        public static final int tableRow1=0x7f06001f;
        public static final int tableRow2=0x7f060023;
        public static final int videolinkLinearLayout=0x7f060013;
        public static final int view1=0x7f060022;
        public static final int ytLL=0x7f06000c;
        public static final int ytview=0x7f06000d;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int mobclix_ads=0x7f030001;
        public static final int mobfox_ads=0x7f030002;
        public static final int mobgoogle_ads=0x7f030003;
        public static final int move=0x7f030004;
        public static final int move_item=0x7f030005;
        public static final int move_type=0x7f030006;
        public static final int setting=0x7f030007;
        public static final int spinner_textview=0x7f030008;
        public static final int waiting_layout=0x7f030009;
    }
    public static final class string {
        public static final int ADMOB_KEY=0x7f050005;
        public static final int BASE64_PUBLIC_KEY=0x7f050004;
        public static final int MOBCLIX_KEY=0x7f050007;
        public static final int MOBFOX_KEY=0x7f050006;
        public static final int app_name=0x7f050000;
        public static final int checking_license=0x7f050003;
        public static final int dont_allow=0x7f050001;
        public static final int retry=0x7f050002;
    }
    public static final class xml {
        public static final int ios_button=0x7f040000;
        public static final int ios_spinner=0x7f040001;
    }
}
