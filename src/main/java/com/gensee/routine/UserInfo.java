/*
 * Holds one participant snapshot: a numeric id, name, a role bit set, a long privilege mask, a
 * status bit set, a client-type code, a user-data string and an order value. The predicate methods
 * decode these fields: role against the RoleType flags, status against literal masks equal to the
 * OtherType constants, pri one bit per can_ capability, and clientType by exact comparison with
 * UserType codes. Identity rests on id alone, because equals and hashCode read nothing else.
 * copyUser overwrites every other field on an existing instance, which leaves its hash unchanged.
 */
package com.gensee.routine;


public class UserInfo {
    /**
     * The only field equals and hashCode read; changing it while the object is a HashSet element
     * or HashMap key makes it unreachable there.
     */
    private long id;
    private String name;
    /**
     * A combination of RoleType bits, for example 0x05 for host plus panelist.
     */
    private int role;
    /**
     * Privilege mask; the can_ methods test bits 0 through 31, so the upper 32 bits of the long
     * are never read here.
     */
    private long pri;
    /**
     * Bit set whose masks match OtherType, for example 0x8004 means audio open and hand up.
     */
    private int status;
    /**
     * A single UserType code compared with ==, not a bit set.
     */
    private int clientType;
    private String strUserData;
    private long order;

    /**
     * Sequential codes 0 through 17 plus 237 for USER_MOBILE; they are values, so they must not be
     * combined with |.
     */
    public static final class UserType {
        public static final int USER_CLIENT = 0;
        public static final int USER_WEB = 1;
        public static final int USER_WEB_HTTP = 2;

        public static final int USER_IPAD_WEB = 3;
        public static final int USER_IPHONE_WEB = 4;
        public static final int USER_ANDRIODPAD_WEB = 5;
        public static final int USER_ANDRIODPHONE_WEB = 6;

        public static final int USER_CLIENT_IPAD = 7;
        public static final int USER_CLIENT_IPHONE = 8;
        public static final int USER_CLIENT_ANDRIOD_PAD = 9;
        public static final int USER_CLIENT_ANDRIOD_PHONE = 10;
        public static final int USER_CLIENT_MAC = 11;
        public static final int USER_CLIENT_TEL = 12;
        public static final int USER_CLIENT_FLASH = 13;

        public static final int USER_CLIENT_MOBILE_SDK = 14;
        public static final int USER_CLIENT_PC_SDK = 15;
        public static final int USER_IOS_PLAYERSDK = 16;
        public static final int USER_ANDROID_PLAYERSDK = 17;
        public static final int USER_MOBILE = 237;
    };

    /**
     * One bit per role, so a role word can hold several; IsRoleGreater reads only the low three.
     */
    public static final class RoleType {
        public static final int ROLE_HOST = 0x01;
        public static final int ROLE_PRESENT = 0x02;
        public static final int ROLE_PANELIST = 0x04;
        public static final int ROLE_ATTENDEE = 0x08;
        public static final int ROLE_ATTENDEE_WEB  = 0x10;
        public static final int ROLE_LOD = 0x20;
    };

    public static final class OtherType {
        /**
         * -65536 is 0xFFFF0000, the upper 16 bits of an int status word; every flag below sits in
         * the lower 16.
         */
        public static final int RT_APPLY_MASK      =           -65536;
        public static final int RT_HAVE_AUDIO       =         1;
        public static final int RT_HAVE_VIDEO       =         2;
        public static final int RT_OPEN_AUDIO       =         4;
        public static final int RT_OPEN_VIDEO       =         8;
        public static final int RT_MUTE_AUDIO       =         16;
        public static final int RT_MUTE_VIDEO       =         32;
        public static final int RT_ATTENTION        =         256;
        public static final int RT_REQUEST_UPGRADE     =      64;
        public static final int RT_ACTIVED_VIDEO     =        8192;
        public static final int RT_MUTE_CHAT         =        128;
        public static final int RT_HANDUP            =        0x8000;
        /**
         * 256 << 1 is 0x200 and 256 << 2 is 0x400, the masks that IsRollcall_1 and IsRollcall_2
         * test as literals.
         */
        public static final int RT_ROLLCALL1         =        RT_ATTENTION<<1;
        public static final int RT_ROLLCALL2         =        RT_ATTENTION<<2;
        public static final int RT_WEB_AUDIO_INVITING       = 0x0800;
        public static final int RT_WEB_AUDIO         =        0x1000;
        public static final int RT_REQUEST_WEBVOICE	 =     	16384;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getPri() {
        return pri;
    }

    public void setPri(long pri) {
        this.pri = pri;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getStrUserData() {
        return strUserData;
    }

    public void setStrUserData(String strUserData) {
        this.strUserData = strUserData;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return "UserInfo [id=" + id + ", name=" + name + ", role=" + role + ", pri=" + pri + ", status=" + status + ", clientType=" + clientType + ", strUserData=" + strUserData + ", order=" + order + "]";
    }

    public static final long LOD_USER_ID = 0x7F00000000000000l;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        UserInfo other = (UserInfo) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public boolean IsPcClient() {
        return clientType == UserType.USER_CLIENT;
    }

    public boolean IsMacClient() {
        return clientType == UserType.USER_CLIENT_MAC;
    }

    public boolean IsWebClient() {
        // Groups USER_WEB (1) with the two player SDK codes 16 and 17; USER_WEB_HTTP (2) and the
        // mobile web codes 3 to 6 have their own checks and do not count here.
        return clientType == UserType.USER_WEB
                || clientType == UserType.USER_IOS_PLAYERSDK
                || clientType == UserType.USER_ANDROID_PLAYERSDK;
    }

    public boolean IsWebHttpClient() {
        return clientType == UserType.USER_WEB_HTTP;
    }

    public boolean IsIPadWebClient() {
        return clientType == UserType.USER_IPAD_WEB;
    }

    public boolean IsIPhoneWebClient() {
        return clientType == UserType.USER_IPHONE_WEB;
    }

    public boolean IsAndroidPadWebClient() {
        return clientType == UserType.USER_ANDRIODPAD_WEB;
    }

    public boolean IsAndroidPhoneWebClient() {
        return clientType == UserType.USER_ANDRIODPHONE_WEB;
    }

    public boolean IsIPadClient() {
        return clientType == UserType.USER_CLIENT_IPAD;
    }

    public boolean IsAndroidPadClient() {
        return clientType == UserType.USER_CLIENT_ANDRIOD_PAD;
    }

    public boolean IsAndroidPhoneClient() {
        return clientType == UserType.USER_CLIENT_ANDRIOD_PHONE;
    }

    public boolean IsMobileClient() {
        return clientType == UserType.USER_MOBILE;
    }

    public boolean IsIPhoneClient() {
        return clientType == UserType.USER_CLIENT_IPHONE;
    }


    // Compares the host, presenter and panelist bits in order; the first differing bit decides.
    public boolean IsRoleGreater(int otherUserRole) {
        // Only bits 0 to 2 are read: 0x05 against 0x02 returns true at bit 0; 0x02 against 0x04
        // ties at bit 0 and then wins at bit 1; equal low bits, such as 0x08 against 0x10, fall
        // through to false.
        int nMe, nOther, i;
        for (i = 0; i < 3; i++) {
            nMe = (role >> i) & 1;
            nOther = (otherUserRole >> i) & 1;
            if (nMe == nOther)
                continue;
            if (nMe > nOther)
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * The room list's role names: teacher (host), assistant or panelist (panelist, not host) and
     * attendee.
     */
    public boolean isHost() {
        return IsHost();
    }

    public boolean isAssistant() {
        // Role 0x04 gives true, but 0x05 gives false because the host bit is also set.
        return IsPanelist() && !IsHost();
    }

    public boolean isAttendee() {
        // Tests ROLE_ATTENDEE (0x08) only; a role of just ROLE_ATTENDEE_WEB (0x10) yields false.
        return IsAttendee();
    }

    public boolean IsHost() {
        // The masked value must equal the flag, so any other bits set in role have no effect.
        return ((role & RoleType.ROLE_HOST) == RoleType.ROLE_HOST);
    }

    public boolean IsPresentor() {
        return ((role & RoleType.ROLE_PRESENT) == RoleType.ROLE_PRESENT);
    }

    public boolean IsPanelist() {
        return ((role & RoleType.ROLE_PANELIST) == RoleType.ROLE_PANELIST);
    }

    public boolean IsAttendee() {
        return ((role & RoleType.ROLE_ATTENDEE) == RoleType.ROLE_ATTENDEE);
    }

    public boolean IsAttendeeWeb() {
        return ((role & RoleType.ROLE_ATTENDEE_WEB) == RoleType.ROLE_ATTENDEE_WEB);
    }

    public boolean IsLodUser() {
        return ((role & RoleType.ROLE_LOD) == RoleType.ROLE_LOD);
    }

    public boolean hasAVDevice() {
        return hasAudioDevice() || hasVideoDevice();
    }

    public boolean isAVOpen() {
        return IsAudioOpen() || IsVideoOpen();
    }

    public boolean hasAudioDevice() {
        // The status literals from here on equal the OtherType constants, so editing a constant
        // there does not change these checks.
        return ((status & 1) == 1);
    }

    public boolean hasVideoDevice() {
        return ((status & 2) == 2);
    }

    public boolean IsAudioOpen() {
        return ((status & 4) == 4);
    }

    public boolean IsAudioMute() {
        return ((status & 16) == 16);
    }

    public boolean IsVideoOpen() {
        return ((status & 8) == 8);
    }

    public boolean IsVideoActived() {
        return ((status & 8192) == 8192);
    }

    public boolean IsRequestUpgrade() {
        return ((status & 64) == 64);
    }

    public boolean IsChatMute() {
        return ((status & 128) == 128);
    }

    public boolean IsHandup() {
        // 0x8000 is RT_HANDUP, and 0x4000 in IsRequestVoice is RT_REQUEST_WEBVOICE.
        return ((status & 0x8000) == 0x8000);
    }

    public boolean IsRollcall_1() {
        return ((status & 0x200) == 0x200);
    }

    public boolean IsRollcall_2() {
        return ((status & 0x400) == 0x400);
    }

    public boolean IsWebAudioInvite() {
        return ((status & 0x800) == 0x800);
    }

    public boolean IsWebAudio() {
        return ((status & 0x1000) == 0x1000);
    }

    public boolean IsRequestVoice() {
        return ((status & 0x4000) == 0x4000);
    }
    public boolean can_be_asker() {
        // Accepts codes 0, 1 and 7 through 11, that is USER_CLIENT, USER_WEB and USER_CLIENT_IPAD
        // through USER_CLIENT_MAC; can_be_rostrum uses the same list without 1.
        return clientType == 0 || clientType == 1 || clientType == 7
                || clientType == 8 || clientType == 9 || clientType == 10
                || clientType == 11;
    }

    public boolean can_be_rostrum() {
        return clientType == 0 || clientType == 7
                || clientType == 8 || clientType == 9 || clientType == 10
                || clientType == 11;
    }

    public boolean can_doc_create() {
        // Compares with 1 rather than testing for non-zero; for the single low bit both give the
        // same answer.
        return (pri & 0x01) == 1;
    }

    public boolean can_doc_anno() {
        return (pri & 0x02) != 0;
    }

    public boolean can_doc_sync_page() {
        return (pri & 0x04) != 0;
    }

    public boolean can_video_open_self() {
        return (pri & 0x08) != 0;
    }

    public boolean can_video_set_main() {
        return (pri & 0x10) != 0;
    }

    public boolean can_audio_open_self() {
        return (pri & 0x20) != 0;
    }

    public boolean can_as_open() {
        return (pri & 0x40) != 0;
    }

    public boolean can_chat_public() {
        return (pri & 0x80) != 0;
    }

    public boolean can_chat_private() {
        return (pri & 0x100) != 0;
    }

    public boolean can_vote_create_del() {
        return (pri & 0x200) != 0;
    }

    public boolean can_vote_publish() {
        return (pri & 0x400) != 0;
    }

    public boolean can_vote_publish_result() {
        return (pri & 0x800) != 0;
    }

    public boolean can_vote_vote() {
        return (pri & 0x1000) != 0;
    }

    public boolean can_vote_publish_popup() {
        return (pri & 0x2000) != 0;
    }

    public boolean can_qa_reply() {
        return (pri & 0x4000) != 0;
    }

    public boolean can_qa_publish() {
        return (pri & 0x8000) != 0;
    }

    public boolean can_lvod_begin_end() {
        return (pri & 0x10000) != 0;
    }

    public boolean can_user_show_overview() {
        return (pri & 0x20000) != 0;
    }

    public boolean can_user_ctrl_other_media() {
        return (pri & 0x40000) != 0;
    }

    public boolean can_user_grant_role() {
        return (pri & 0x80000) != 0;
    }

    public boolean can_user_allow_upgrade_from_web() {
        return (pri & 0x100000) != 0;
    }

    public boolean can_user_kickout() {
        return (pri & 0x200000) != 0;
    }

    public boolean can_global_ctrl_broadcast() {
        return (pri & 0x400000) != 0;
    }

    public boolean can_global_ctrl_record() {
        return (pri & 0x800000) != 0;
    }

    public boolean can_global_switch_layout_on_web() {
        return (pri & 0x1000000) != 0;
    }

    public boolean can_global_livetext() {
        return (pri & 0x2000000) != 0;
    }

    public boolean can_global_message() {
        return (pri & 0x4000000) != 0;
    }

    public boolean can_global_lottery() {
        return (pri & 0x8000000) != 0;
    }

    public boolean can_video_watch_wall() {
        return (pri & 0x10000000) != 0;
    }

    public boolean can_qa_dispatch_question() {
        return (pri & 0x20000000) != 0;
    }

    public boolean can_doc_change_page() {
        return (pri & 0x40000000) != 0;
    }

    public boolean can_voice_chat() {
        // 1L keeps the mask at bit 31 alone; an int 1 << 31 is negative and would sign-extend to
        // bits 31 through 63 when widened against the long pri.
        return (pri & (1L << 31)) != 0;
    }

    /**
     * Copies every field except id, and the comparisons only skip assignments that would change
     * nothing. this.name and this.strUserData must be non-null, or the equals call throws
     * NullPointerException; a null user also throws. A null name or data string in user is copied
     * across, because equals(null) is false.
     */
    public void copyUser(UserInfo user) {
        if (!this.name.equals(user.name))
            this.name = user.name;
        if (this.role != user.role)
            this.role = user.role;
        if (this.pri != user.pri)
            this.pri = user.pri;
        if (this.status != user.status)
            this.status = user.status;
        if (this.clientType != user.clientType)
            this.clientType = user.clientType;
        if (!this.strUserData.equals(user.strUserData))
            this.strUserData = user.strUserData;
        if (this.order != user.order)
            this.order = user.order;

    }

    public boolean isStudentRole() {

        // True whenever neither the host bit nor the panelist bit is set, so a presenter-only role
        // (0x02) or an attendee role (0x08) counts as a student.
        return !IsHost() && !IsPanelist();

    }
}
