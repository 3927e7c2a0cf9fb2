package com.branoro;

public final class R {
    public static final class color {
        public static final int BLACK=0x7f0a0000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02008c;
        public static final int shape_background_round=0x7f0200c7;
    }
    public static final class id {
        public static final int action_settings=0x7f0b01a0;
        public static final int addappoint=0x7f0b0153;
        public static final int addt1=0x7f0b0159;
        public static final int aplist=0x7f0b0100;
        public static final int appassword=0x7f0b0148;
        public static final int baifenbi=0x7f0b016c;
        public static final int bfive=0x7f0b0128;
        public static final int bind=0x7f0b0102;
        public static final int binddevice=0x7f0b014a;
        public static final int bintext=0x7f0b0164;
        public static final int buchang=0x7f0b0169;
        public static final int cancel=0x7f0b0103;
        public static final int changePassword=0x7f0b0143;
        public static final int check=0x7f0b0040;
        public static final int checkdetails=0x7f0b0157;
        public static final int checkdevice=0x7f0b0146;
        public static final int checkemail=0x7f0b013f;
        public static final int checkforupdate=0x7f0b015b;
        public static final int checksn=0x7f0b00ff;
        public static final int command=0x7f0b0088;
        public static final int createcmd=0x7f0b0089;
        public static final int createcommand=0x7f0b0125;
        public static final int createhome=0x7f0b0122;
        public static final int deleteDevice=0x7f0b014b;
        public static final int devicelist=0x7f0b0124;
        public static final int devicessid=0x7f0b0149;
        public static final int dianliang=0x7f0b016d;
        public static final int dudian=0x7f0b016e;
        public static final int eco=0x7f0b0134;
        public static final int edit_send=0x7f0b0165;
        public static final int eighthot=0x7f0b013a;
        public static final int emailaddr=0x7f0b013e;
        public static final int findPassword=0x7f0b0144;
        public static final int getbin=0x7f0b0163;
        public static final int getcontent=0x7f0b0162;
        public static final int gethomelist=0x7f0b0123;
        public static final int getloginid=0x7f0b011e;
        public static final int gettoken=0x7f0b00fc;
        public static final int humi=0x7f0b013b;
        public static final int icon=0x7f0b0140;
        public static final int jiaozheng=0x7f0b0168;
        public static final int leftbutton=0x7f0b0112;
        public static final int leftright=0x7f0b0137;
        public static final int light=0x7f0b013c;
        public static final int login=0x7f0b011f;
        public static final int loginlayout=0x7f0b0087;
        public static final int logout=0x7f0b00ba;
        public static final int lvwang=0x7f0b0138;
        public static final int main_text=0x7f0b0111;
        public static final int mode=0x7f0b012f;
        public static final int modifydeviceinfo=0x7f0b015e;
        public static final int modifyuserinfo=0x7f0b015d;
        public static final int mresponse=0x7f0b00fb;
        public static final int msn=0x7f0b014c;
        public static final int mysn=0x7f0b0145;
        public static final int newpassword=0x7f0b0142;
        public static final int oldPassword=0x7f0b0141;
        public static final int password=0x7f0b001e;
        public static final int powerstatus=0x7f0b012e;
        public static final int powerstatusquery=0x7f0b0129;
        public static final int powerzero=0x7f0b012a;
        public static final int protocol=0x7f0b012d;
        public static final int qingling=0x7f0b0167;
        public static final int query=0x7f0b0126;
        public static final int queryability=0x7f0b0161;
        public static final int queryappoint=0x7f0b0152;
        public static final int queryb5=0x7f0b013d;
        public static final int querycurve=0x7f0b014d;
        public static final int queryelec=0x7f0b0151;
        public static final int queryfunc=0x7f0b0160;
        public static final int queryt1=0x7f0b0158;
        public static final int querytime=0x7f0b0127;
        public static final int refreshsession=0x7f0b0121;
        public static final int register=0x7f0b00dc;
        public static final int reply=0x7f0b012c;
        public static final int response=0x7f0b00c8;
        public static final int rightbutton=0x7f0b0113;
        public static final int scanap=0x7f0b0147;
        public static final int scrollView1=0x7f0b00fd;
        public static final int send=0x7f0b012b;
        public static final int setnetwork=0x7f0b0172;
        public static final int setpower=0x7f0b0166;
        public static final int sncode=0x7f0b00fe;
        public static final int ssid=0x7f0b0101;
        public static final int startappoint=0x7f0b0155;
        public static final int startcurve=0x7f0b014f;
        public static final int status=0x7f0b008a;
        public static final int stopappoint=0x7f0b0156;
        public static final int stopcurve=0x7f0b0150;
        public static final int superfan=0x7f0b0135;
        public static final int temperature=0x7f0b0131;
        public static final int testbtn=0x7f0b00db;
        public static final int time1=0x7f0b016f;
        public static final int time3=0x7f0b0171;
        public static final int timeLimit=0x7f0b0170;
        public static final int timeroff=0x7f0b0132;
        public static final int timeron=0x7f0b0133;
        public static final int title=0x7f0b0110;
        public static final int udp=0x7f0b00dd;
        public static final int unit=0x7f0b0139;
        public static final int update=0x7f0b015c;
        public static final int updateappoint=0x7f0b0154;
        public static final int updatecurve=0x7f0b014e;
        public static final int updatet1=0x7f0b015a;
        public static final int updown=0x7f0b0136;
        public static final int uploadpic=0x7f0b015f;
        public static final int userinfo=0x7f0b0120;
        public static final int username=0x7f0b0083;
        public static final int windspeed=0x7f0b0130;
        public static final int yunxingmoshi=0x7f0b016a;
        public static final int zongdianliang=0x7f0b016b;
    }
    public static final class layout {
        public static final int activity_humi=0x7f04000e;
        public static final int activity_main=0x7f040012;
        public static final int activity_test=0x7f04001d;
        public static final int bind_device=0x7f040022;
        public static final int dialog_need_check=0x7f040029;
        public static final int layout_commandtest=0x7f04002c;
        public static final int layout_dehumicommandtest=0x7f04002d;
        public static final int layout_humicommandtest=0x7f04002e;
        public static final int layout_networktest=0x7f04002f;
        public static final int layout_writeeeprom=0x7f040030;
        public static final int layoutb5=0x7f040031;
        public static final int main=0x7f040032;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class string {
        public static final int action_settings=0x7f07008f;
        public static final int app_name=0x7f070101;
        public static final int hello_world=0x7f0700b4;
        public static final int toast_air_not_support=0x7f07011f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int mtext=0x7f080008;
    }
}
