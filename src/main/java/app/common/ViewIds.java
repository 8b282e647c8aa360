/*
 * Defines one table of named int constants and no behaviour: there are no methods, no mutable
 * state and no call order to respect. Each field is a static final int with a literal value, so
 * each is a compile-time constant that javac copies into every class that reads it. A class built
 * against older numbers keeps them until it is recompiled. Names run in ASCII order and values
 * rise by exactly one along that order, from 2131230720 to 2131231374, giving 655 distinct numbers
 * that callers only compare or pass.
 */
package app.common;

/**
 * Being final, the class cannot be subclassed, so new entries can only be added inside this body.
 * Members are read statically, as ViewIds.title or through a static import, and need no instance.
 * Because the values are constants they can serve as case labels in a switch. If two of them hold
 * the same number and appear in one switch, javac rejects them as duplicate labels.
 */
public final class ViewIds {
	/**
	 * The capitalised names come first because upper-case letters (codes 65 to 90) sort below
	 * lower-case ones (97 to 122). ALT takes the starting value 2131230720 and the six capitalised
	 * entries end at SYM with 2131230725. That leaves about as the first lower-case entry, at
	 * 2131230726.
	 */
	public static final int ALT=2131230720;
	public static final int CTRL=2131230721;
	public static final int FUNCTION=2131230722;
	public static final int META=2131230723;
	public static final int SHIFT=2131230724;
	public static final int SYM=2131230725;
	public static final int about=2131230726;
	public static final int accessibility_action_clickable_span=2131230727;
	/**
	 * The numbered actions follow string order, not numeric order, so a value cannot be computed
	 * as _0 plus the suffix. Traced through: _0 is 2131230728 and _1 is 2131230729, but _10 to _19
	 * come next (2131230730 to 2131230739). So _2 lands at 2131230740, twelve above _0, and _3 is
	 * 2131230751 after _20 to _29. _9 closes this run of 32 entries at 2131230759.
	 */
	public static final int accessibility_custom_action_0=2131230728;
	public static final int accessibility_custom_action_1=2131230729;
	public static final int accessibility_custom_action_10=2131230730;
	public static final int accessibility_custom_action_11=2131230731;
	public static final int accessibility_custom_action_12=2131230732;
	public static final int accessibility_custom_action_13=2131230733;
	public static final int accessibility_custom_action_14=2131230734;
	public static final int accessibility_custom_action_15=2131230735;
	public static final int accessibility_custom_action_16=2131230736;
	public static final int accessibility_custom_action_17=2131230737;
	public static final int accessibility_custom_action_18=2131230738;
	public static final int accessibility_custom_action_19=2131230739;
	public static final int accessibility_custom_action_2=2131230740;
	public static final int accessibility_custom_action_20=2131230741;
	public static final int accessibility_custom_action_21=2131230742;
	public static final int accessibility_custom_action_22=2131230743;
	public static final int accessibility_custom_action_23=2131230744;
	public static final int accessibility_custom_action_24=2131230745;
	public static final int accessibility_custom_action_25=2131230746;
	public static final int accessibility_custom_action_26=2131230747;
	public static final int accessibility_custom_action_27=2131230748;
	public static final int accessibility_custom_action_28=2131230749;
	public static final int accessibility_custom_action_29=2131230750;
	public static final int accessibility_custom_action_3=2131230751;
	public static final int accessibility_custom_action_30=2131230752;
	public static final int accessibility_custom_action_31=2131230753;
	public static final int accessibility_custom_action_4=2131230754;
	public static final int accessibility_custom_action_5=2131230755;
	public static final int accessibility_custom_action_6=2131230756;
	public static final int accessibility_custom_action_7=2131230757;
	public static final int accessibility_custom_action_8=2131230758;
	public static final int accessibility_custom_action_9=2131230759;
	/**
	 * action0 sorts ahead of action_bar because the digit 0 (code 48) is below the underscore
	 * (95). actions comes after every action_ entry because the underscore is below the letter s
	 * (115). That places action0 at 2131230760 and actions at 2131230778.
	 */
	public static final int action0=2131230760;
	public static final int action_bar=2131230761;
	public static final int action_bar_activity_content=2131230762;
	public static final int action_bar_container=2131230763;
	public static final int action_bar_root=2131230764;
	public static final int action_bar_spinner=2131230765;
	public static final int action_bar_subtitle=2131230766;
	public static final int action_bar_title=2131230767;
	public static final int action_container=2131230768;
	public static final int action_context_bar=2131230769;
	public static final int action_divider=2131230770;
	public static final int action_image=2131230771;
	public static final int action_menu_divider=2131230772;
	public static final int action_menu_presenter=2131230773;
	public static final int action_mode_bar=2131230774;
	public static final int action_mode_bar_stub=2131230775;
	public static final int action_mode_close_button=2131230776;
	public static final int action_text=2131230777;
	public static final int actions=2131230778;
	/**
	 * Capital letters inside a name sort before the underscore, so activityIv (2131230779) and
	 * activityTv (2131230780) precede activity_chooser_view_content (2131230781). The same rule
	 * places every camelCase name relative to its underscore neighbour further down.
	 */
	public static final int activityIv=2131230779;
	public static final int activityTv=2131230780;
	public static final int activity_chooser_view_content=2131230781;
	public static final int add=2131230782;
	public static final int alertTitle=2131230783;
	/**
	 * The alipay entries run from 2131230784 to 2131230788 in the order bare name, Choose, Icon,
	 * Layout, then alipay_account. The wechat entries below share the first four suffixes in the
	 * same order, so each sits at the same offset from its bare name. For example, alipayIcon is
	 * alipay plus 2, and wechatIcon is 2131231338 plus 2, which is 2131231340.
	 */
	public static final int alipay=2131230784;
	public static final int alipayChoose=2131230785;
	public static final int alipayIcon=2131230786;
	public static final int alipayLayout=2131230787;
	public static final int alipay_account=2131230788;
	public static final int all=2131230789;
	public static final int always=2131230790;
	public static final int amountTv=2131230791;
	public static final int animationView=2131230792;
	public static final int answerTv=2131230793;
	public static final int appProgress=2131230794;
	/**
	 * The apple, orange and xigua groups each hold the same eight suffixes in the same sorted
	 * order: bare name, BetCount, Count, Iv, Layout, Percent, Tv, _flag. Within any one group the
	 * offset from the bare name is therefore fixed, with BetCount at +1 and _flag at +7. Worked:
	 * orange is 2131231091, so orangePercent is 2131231091 + 5 = 2131231096. apple spans
	 * 2131230795 to 2131230802 and xigua spans 2131231355 to 2131231362.
	 */
	public static final int apple=2131230795;
	public static final int appleBetCount=2131230796;
	public static final int appleCount=2131230797;
	public static final int appleIv=2131230798;
	public static final int appleLayout=2131230799;
	public static final int applePercent=2131230800;
	public static final int appleTv=2131230801;
	public static final int apple_flag=2131230802;
	public static final int async=2131230803;
	public static final int auth_tv=2131230804;
	public static final int auto=2131230805;
	public static final int automatic=2131230806;
	public static final int avatar=2131230807;
	public static final int avatarIv=2131230808;
	public static final int avatarLayout=2131230809;
	public static final int awardTv=2131230810;
	public static final int award_desc=2131230811;
	public static final int awardedTv=2131230812;
	/**
	 * backIv (2131230813) and back_iv (2131230815) are two separate constants with different
	 * numbers, so a value holding one never equals the other. The table has several such camelCase
	 * and underscore pairs, among them countLayout and count_layout, loadingProgressBar and
	 * loading_progress_bar, optionIv and option_iv, phoneEt and phone_et, rechargeTv and
	 * recharge_tv, and rootLayout and root_layout. Using the other member of a pair compiles
	 * without complaint but yields a different number.
	 */
	public static final int backIv=2131230813;
	public static final int backTv=2131230814;
	public static final int back_iv=2131230815;
	/**
	 * background (2131230816) comes after back_iv rather than before it. At the fifth character
	 * the underscore (95) ranks below the lower-case g (103).
	 */
	public static final int background=2131230816;
	public static final int balanceLayout=2131230817;
	public static final int balanceTv=2131230818;
	public static final int ball=2131230819;
	/**
	 * Single-digit suffixes keep numeric and string order in step, so ball1 to ball5 sit directly
	 * after ball (2131230819), at 2131230820 to 2131230824. The same holds for guide_line_top1 to
	 * guide_line_top7, item1 to item7 and lantern1 to lantern5.
	 */
	public static final int ball1=2131230820;
	public static final int ball2=2131230821;
	public static final int ball3=2131230822;
	public static final int ball4=2131230823;
	public static final int ball5=2131230824;
	public static final int barrier=2131230825;
	/**
	 * bbhs (2131230826) and bbhsLine (2131230827) are adjacent because no other name starts with
	 * bbhs. The same pairing gives xqjl and xqjlLine, yqjl and yqjlLine, and yzjz and yzjzLine,
	 * with each Line entry one above its partner.
	 */
	public static final int bbhs=2131230826;
	public static final int bbhsLine=2131230827;
	public static final int beginning=2131230828;
	public static final int betLayout=2131230829;
	public static final int bettingLayout=2131230830;
	public static final int bgIv=2131230831;
	public static final int bgIv2=2131230832;
	public static final int bgView=2131230833;
	public static final int blanceBtn=2131230834;
	public static final int blocking=2131230835;
	public static final int bottom=2131230836;
	public static final int bottomDesc=2131230837;
	public static final int buttonPanel=2131230838;
	public static final int cancelBtn=2131230839;
	public static final int cancelTv=2131230840;
	public static final int cancel_action=2131230841;
	public static final int car=2131230842;
	public static final int card=2131230843;
	public static final int cardLayout=2131230844;
	public static final int cardTv=2131230845;
	public static final int cashLayout=2131230846;
	public static final int cashNum=2131230847;
	public static final int cashTv=2131230848;
	public static final int center=2131230849;
	public static final int center_horizontal=2131230850;
	public static final int center_vertical=2131230851;
	public static final int chains=2131230852;
	public static final int changeAccount=2131230853;
	public static final int check=2131230854;
	public static final int checkbox=2131230855;
	public static final int chronometer=2131230856;
	public static final int circle=2131230857;
	public static final int circleTv=2131230858;
	public static final int clearTv=2131230859;
	public static final int clickView=2131230860;
	public static final int clipViewLayout2=2131230861;
	public static final int clip_horizontal=2131230862;
	public static final int clip_vertical=2131230863;
	public static final int clockTv=2131230864;
	public static final int closeIv=2131230865;
	public static final int cloud=2131230866;
	public static final int collapseActionView=2131230867;
	public static final int commitBtn=2131230868;
	public static final int container=2131230869;
	public static final int content=2131230870;
	public static final int contentLayout=2131230871;
	public static final int contentPanel=2131230872;
	public static final int contentTv=2131230873;
	public static final int coordinator=2131230874;
	public static final int copyBtn=2131230875;
	public static final int costCount=2131230876;
	public static final int costTv=2131230877;
	/**
	 * Five entries start with count and fill 2131230878 to 2131230882: count, countDownTime,
	 * countLayout, countTv and count_layout. The underscore form comes last because the underscore
	 * ranks above every capital letter.
	 */
	public static final int count=2131230878;
	public static final int countDownTime=2131230879;
	public static final int countLayout=2131230880;
	public static final int countTv=2131230881;
	public static final int count_layout=2131230882;
	public static final int custom=2131230883;
	public static final int customPanel=2131230884;
	public static final int customView=2131230885;
	public static final int dateTv=2131230886;
	public static final int dayDividendCount=2131230887;
	public static final int decor_content_parent=2131230888;
	public static final int default_activity_button=2131230889;
	public static final int demilight=2131230890;
	public static final int descTv=2131230891;
	public static final int design_bottom_sheet=2131230892;
	public static final int design_menu_item_action_area=2131230893;
	public static final int design_menu_item_action_area_stub=2131230894;
	public static final int design_menu_item_text=2131230895;
	public static final int design_navigation_view=2131230896;
	public static final int dialog_button=2131230897;
	public static final int dimensions=2131230898;
	public static final int direct=2131230899;
	public static final int disableHome=2131230900;
	public static final int dividCash=2131230901;
	public static final int dividCashTv=2131230902;
	public static final int donwloadLink=2131230903;
	public static final int draweeView=2131230904;
	public static final int edit_query=2131230905;
	public static final int end=2131230906;
	public static final int end_padder=2131230907;
	public static final int enterAlways=2131230908;
	public static final int enterAlwaysCollapsed=2131230909;
	public static final int exChangeView=2131230910;
	public static final int ex_header=2131230911;
	public static final int exchangeBtn=2131230912;
	public static final int exchangeDesc=2131230913;
	public static final int exitUntilCollapsed=2131230914;
	public static final int expand_activities_button=2131230915;
	public static final int expanded_menu=2131230916;
	public static final int feedBackBtn=2131230917;
	public static final int feedBackEt=2131230918;
	public static final int fenhongTv=2131230919;
	public static final int fill=2131230920;
	public static final int fill_horizontal=2131230921;
	public static final int fill_vertical=2131230922;
	public static final int filled=2131230923;
	public static final int findPswd=2131230924;
	public static final int findPswdBack=2131230925;
	public static final int fixed=2131230926;
	public static final int flag_iv=2131230927;
	public static final int fluency=2131230928;
	public static final int folderName=2131230929;
	public static final int folderRecycler=2131230930;
	public static final int forever=2131230931;
	public static final int frame=2131230932;
	public static final int friendView=2131230933;
	public static final int gameBottom=2131230934;
	public static final int gameContinueBtn=2131230935;
	public static final int gameEndIcon=2131230936;
	public static final int gameStatusIv=2131230937;
	public static final int gameTitle=2131230938;
	public static final int gameTitleArrow=2131230939;
	/**
	 * The game, home and welfare families each put _fragment, _tv and _view on three consecutive
	 * numbers; for example, home_fragment is 2131230970 and home_view is 2131230972. The invite
	 * family is split by invite_layout (2131230990), which falls between invite_fragment
	 * (2131230989) and invite_tv (2131230991). me_fragment (2131231046) sits six below mine_tv
	 * (2131231052) because the two names differ at their second letter.
	 */
	public static final int game_fragment=2131230940;
	public static final int game_tv=2131230941;
	public static final int game_view=2131230942;
	public static final int getBtn=2131230943;
	public static final int getInviteTv=2131230944;
	public static final int getSnowBall=2131230945;
	public static final int getSnowBallBtn=2131230946;
	public static final int getSnowBallTv=2131230947;
	public static final int getSnowCount=2131230948;
	public static final int getSnowFlowerTv=2131230949;
	public static final int ghost_view=2131230950;
	public static final int glide_custom_view_target_tag=2131230951;
	public static final int gone=2131230952;
	/**
	 * The green, red and yellow families each hold Layout, Progress and ProgressTv on three
	 * consecutive numbers. Green takes 2131230953 to 2131230955, red takes 2131231149 to
	 * 2131231151 and yellow takes 2131231365 to 2131231367. In each of the three families,
	 * ProgressTv is Layout plus 2.
	 */
	public static final int greenLayout=2131230953;
	public static final int greenProgress=2131230954;
	public static final int greenProgressTv=2131230955;
	public static final int group_divider=2131230956;
	public static final int groups=2131230957;
	public static final int guide_line_top1=2131230958;
	public static final int guide_line_top2=2131230959;
	public static final int guide_line_top3=2131230960;
	public static final int guide_line_top4=2131230961;
	public static final int guide_line_top5=2131230962;
	public static final int guide_line_top6=2131230963;
	public static final int guide_line_top7=2131230964;
	public static final int hardware=2131230965;
	public static final int headerView=2131230966;
	public static final int hintTv=2131230967;
	public static final int home=2131230968;
	public static final int homeAsUp=2131230969;
	public static final int home_fragment=2131230970;
	public static final int home_tv=2131230971;
	public static final int home_view=2131230972;
	public static final int hotPointIv=2131230973;
	public static final int howGetSnowBall=2131230974;
	public static final int howToGetLayout=2131230975;
	/**
	 * huIv, huLayout and huTv take 2131230976 to 2131230978. The one, ten and th families repeat
	 * the same Iv, Layout, Tv order starting at 2131231085, 2131231268 and 2131231282. Within each
	 * family, Layout is Iv plus 1 and Tv is Iv plus 2.
	 */
	public static final int huIv=2131230976;
	public static final int huLayout=2131230977;
	public static final int huTv=2131230978;
	public static final int icon=2131230979;
	public static final int iconLayout=2131230980;
	public static final int icon_group=2131230981;
	public static final int idTv=2131230982;
	public static final int ifRoom=2131230983;
	public static final int image=2131230984;
	public static final int info=2131230985;
	public static final int invisible=2131230986;
	public static final int inviteCode=2131230987;
	public static final int invite_et=2131230988;
	public static final int invite_fragment=2131230989;
	public static final int invite_layout=2131230990;
	public static final int invite_tv=2131230991;
	public static final int invite_view=2131230992;
	public static final int italic=2131230993;
	public static final int item=2131230994;
	/**
	 * item7 (2131231001) is followed by itemTitleTv (2131231002) and then
	 * item_touch_helper_previous_elevation (2131231003). The digit sorts below the capital T,
	 * which sorts below the underscore.
	 */
	public static final int item1=2131230995;
	public static final int item2=2131230996;
	public static final int item3=2131230997;
	public static final int item4=2131230998;
	public static final int item5=2131230999;
	public static final int item6=2131231000;
	public static final int item7=2131231001;
	public static final int itemTitleTv=2131231002;
	public static final int item_touch_helper_previous_elevation=2131231003;
	public static final int iv_arrow=2131231004;
	public static final int iv_loading=2131231005;
	public static final int jsIv=2131231006;
	public static final int labeled=2131231007;
	public static final int lantern1=2131231008;
	public static final int lantern2=2131231009;
	public static final int lantern3=2131231010;
	public static final int lantern4=2131231011;
	public static final int lantern5=2131231012;
	public static final int largeLabel=2131231013;
	public static final int layer=2131231014;
	public static final int layout=2131231015;
	public static final int left=2131231016;
	public static final int leftSnowCount=2131231017;
	public static final int lianWin=2131231018;
	public static final int light=2131231019;
	public static final int limitContentTv=2131231020;
	public static final int limitIv=2131231021;
	public static final int limitTipLayout=2131231022;
	public static final int limitTv=2131231023;
	public static final int line=2131231024;
	public static final int line1=2131231025;
	public static final int line2=2131231026;
	public static final int line3=2131231027;
	public static final int linkInvite=2131231028;
	public static final int linkTv=2131231029;
	public static final int listMode=2131231030;
	public static final int list_item=2131231031;
	public static final int liveSwitch=2131231032;
	public static final int load_layout=2131231033;
	public static final int loadingProgressBar=2131231034;
	public static final int loadingTv=2131231035;
	public static final int loading_progress_bar=2131231036;
	public static final int loading_stub=2131231037;
	public static final int loginBtn=2131231038;
	public static final int login_now_tv=2131231039;
	public static final int login_title=2131231040;
	public static final int login_without_pwsd_tv=2131231041;
	public static final int lottie_layer_name=2131231042;
	/**
	 * mLoadLayout (2131231043) and mShareMoneyIv (2131231044) come before masked (2131231045).
	 * Their capital second letters rank below the lower-case a.
	 */
	public static final int mLoadLayout=2131231043;
	public static final int mShareMoneyIv=2131231044;
	public static final int masked=2131231045;
	public static final int me_fragment=2131231046;
	public static final int media_actions=2131231047;
	public static final int message=2131231048;
	public static final int messageLayout=2131231049;
	public static final int messageRecycler=2131231050;
	public static final int middle=2131231051;
	public static final int mine_tv=2131231052;
	public static final int mine_view=2131231053;
	public static final int mini=2131231054;
	public static final int minusIv=2131231055;
	public static final int minusTv=2131231056;
	public static final int mobileTv=2131231057;
	public static final int moneyBtn=2131231058;
	public static final int msg_content=2131231059;
	public static final int mtrl_child_content_container=2131231060;
	public static final int mtrl_internal_children_alpha_tag=2131231061;
	public static final int multiply=2131231062;
	/**
	 * musicSwitch (2131231063) and musicSwitch2 (2131231064) are distinct constants. The shorter
	 * name sorts first because it is a prefix of the longer one.
	 */
	public static final int musicSwitch=2131231063;
	public static final int musicSwitch2=2131231064;
	public static final int mySnowBall=2131231065;
	public static final int mySnowBallNum=2131231066;
	public static final int name=2131231067;
	public static final int nameLayout=2131231068;
	public static final int navigation_header_container=2131231069;
	public static final int never=2131231070;
	public static final int newsRecycler=2131231071;
	public static final int newsWeb=2131231072;
	public static final int news_flag_iv=2131231073;
	public static final int news_iv=2131231074;
	public static final int news_tips=2131231075;
	public static final int news_title=2131231076;
	public static final int nextBtn=2131231077;
	public static final int nickName=2131231078;
	public static final int none=2131231079;
	public static final int normal=2131231080;
	public static final int notification_background=2131231081;
	public static final int notification_main_column=2131231082;
	public static final int notification_main_column_container=2131231083;
	public static final int okTv=2131231084;
	public static final int oneIv=2131231085;
	public static final int oneLayout=2131231086;
	public static final int oneTv=2131231087;
	public static final int optionIv=2131231088;
	public static final int optionTv=2131231089;
	public static final int option_iv=2131231090;
	public static final int orange=2131231091;
	public static final int orangeBetCount=2131231092;
	public static final int orangeCount=2131231093;
	public static final int orangeIv=2131231094;
	public static final int orangeLayout=2131231095;
	public static final int orangePercent=2131231096;
	public static final int orangeTv=2131231097;
	public static final int orange_flag=2131231098;
	public static final int outline=2131231099;
	public static final int packed=2131231100;
	public static final int parallax=2131231101;
	public static final int parent=2131231102;
	public static final int parentPanel=2131231103;
	public static final int parent_matrix=2131231104;
	public static final int payBtn=2131231105;
	public static final int payClose=2131231106;
	public static final int payLayout=2131231107;
	public static final int payNum=2131231108;
	public static final int percent=2131231109;
	public static final int personCount=2131231110;
	public static final int phone=2131231111;
	public static final int phoneError=2131231112;
	public static final int phoneEt=2131231113;
	public static final int phoneNumError=2131231114;
	public static final int phone_et=2131231115;
	public static final int phone_layout=2131231116;
	public static final int pic=2131231117;
	public static final int picRecycler=2131231118;
	public static final int pin=2131231119;
	public static final int plaformPersionCount=2131231120;
	public static final int playIcon=2131231121;
	public static final int plusIv=2131231122;
	public static final int plusTv=2131231123;
	public static final int progressBar=2131231124;
	public static final int progressLayout=2131231125;
	public static final int progressTv=2131231126;
	public static final int progress_circular=2131231127;
	public static final int progress_horizontal=2131231128;
	public static final int pswdAgainError=2131231129;
	public static final int pswdCopyBtn=2131231130;
	public static final int pswdError=2131231131;
	public static final int pswdTv=2131231132;
	public static final int pswd_et=2131231133;
	public static final int pswd_layout=2131231134;
	public static final int qinglongti=2131231135;
	public static final int qqTv=2131231136;
	public static final int qrCode=2131231137;
	public static final int qrLink=2131231138;
	public static final int radio=2131231139;
	public static final int rainAnimationView=2131231140;
	public static final int rechargeDesc=2131231141;
	public static final int rechargeIcon=2131231142;
	public static final int rechargeTv=2131231143;
	public static final int recharge_tv=2131231144;
	public static final int recordIv=2131231145;
	public static final int recordTv=2131231146;
	public static final int rectangle=2131231147;
	public static final int recycler=2131231148;
	public static final int redLayout=2131231149;
	public static final int redProgress=2131231150;
	public static final int redProgressTv=2131231151;
	public static final int refreshHeader=2131231152;
	public static final int refreshHeaderIv=2131231153;
	public static final int refreshLayout=2131231154;
	public static final int register_back_iv=2131231155;
	public static final int register_btn=2131231156;
	public static final int register_desc=2131231157;
	public static final int regular=2131231158;
	public static final int resetBack=2131231159;
	public static final int resetBtn=2131231160;
	public static final int resetTv=2131231161;
	public static final int restart=2131231162;
	public static final int result=2131231163;
	public static final int resultLayout=2131231164;
	public static final int resultTv=2131231165;
	public static final int reverse=2131231166;
	public static final int rewardBottomLayout=2131231167;
	public static final int rewardBtn=2131231168;
	public static final int rewardLayout=2131231169;
	public static final int rewardLayoutTv=2131231170;
	public static final int rewardTv=2131231171;
	public static final int ribbon=2131231172;
	public static final int ribbonAnimationView=2131231173;
	public static final int right=2131231174;
	public static final int right_icon=2131231175;
	public static final int right_side=2131231176;
	public static final int ripple=2131231177;
	public static final int rootLayout=2131231178;
	public static final int root_layout=2131231179;
	public static final int round1=2131231180;
	public static final int round2=2131231181;
	public static final int ruleBtn=2131231182;
	public static final int ruleTitle=2131231183;
	public static final int ruleTv=2131231184;
	public static final int save_image_matrix=2131231185;
	public static final int save_non_transition_alpha=2131231186;
	public static final int save_scale_type=2131231187;
	public static final int schoolView=2131231188;
	public static final int screen=2131231189;
	public static final int scroll=2131231190;
	public static final int scrollIndicatorDown=2131231191;
	public static final int scrollIndicatorUp=2131231192;
	public static final int scrollView=2131231193;
	public static final int scrollable=2131231194;
	public static final int search_badge=2131231195;
	public static final int search_bar=2131231196;
	public static final int search_button=2131231197;
	public static final int search_close_btn=2131231198;
	public static final int search_edit_frame=2131231199;
	public static final int search_go_btn=2131231200;
	public static final int search_mag_icon=2131231201;
	public static final int search_plate=2131231202;
	public static final int search_src_text=2131231203;
	public static final int search_voice_btn=2131231204;
	public static final int select_dialog_listview=2131231205;
	public static final int selected=2131231206;
	public static final int send_ver_tv=2131231207;
	public static final int setting=2131231208;
	public static final int settingsIv=2131231209;
	public static final int settingsTv=2131231210;
	public static final int settingsView=2131231211;
	public static final int shareLine=2131231212;
	public static final int shareMoneyView=2131231213;
	public static final int shareTipLayout=2131231214;
	public static final int shareTitle=2131231215;
	public static final int shortcut=2131231216;
	public static final int showCustom=2131231217;
	public static final int showHome=2131231218;
	public static final int showResult=2131231219;
	public static final int showTitle=2131231220;
	public static final int singleBtn=2131231221;
	public static final int smallLabel=2131231222;
	public static final int snackbar_action=2131231223;
	public static final int snackbar_text=2131231224;
	public static final int snap=2131231225;
	public static final int snapMargins=2131231226;
	/**
	 * The snow entries show the full ordering. snowBall through snowBallNum take 2131231227 to
	 * 2131231232, then come snowCount, snowCountTv and snowNum. Only after those come
	 * snow_ball_introduce (2131231236) and snow_flower (2131231237), because at the fifth
	 * character the capitals B, C and N rank below the underscore.
	 */
	public static final int snowBall=2131231227;
	public static final int snowBallCount=2131231228;
	public static final int snowBallDesc=2131231229;
	public static final int snowBallIcon=2131231230;
	public static final int snowBallLayout=2131231231;
	public static final int snowBallNum=2131231232;
	public static final int snowCount=2131231233;
	public static final int snowCountTv=2131231234;
	public static final int snowNum=2131231235;
	public static final int snow_ball_introduce=2131231236;
	public static final int snow_flower=2131231237;
	public static final int software=2131231238;
	public static final int spacer=2131231239;
	public static final int splashIv=2131231240;
	public static final int split_action_bar=2131231241;
	public static final int spread=2131231242;
	public static final int spread_inside=2131231243;
	public static final int src_atop=2131231244;
	public static final int src_in=2131231245;
	public static final int src_over=2131231246;
	public static final int standard=2131231247;
	public static final int starAnimation=2131231248;
	public static final int start=2131231249;
	public static final int startGameBtn=2131231250;
	public static final int status_bar_latest_event_content=2131231251;
	public static final int stretch=2131231252;
	public static final int submenuarrow=2131231253;
	public static final int submit_area=2131231254;
	public static final int successStatusIv=2131231255;
	public static final int successStatusLayout=2131231256;
	public static final int sureBtn=2131231257;
	public static final int tabMode=2131231258;
	public static final int tag_accessibility_actions=2131231259;
	public static final int tag_accessibility_clickable_spans=2131231260;
	public static final int tag_accessibility_heading=2131231261;
	public static final int tag_accessibility_pane_title=2131231262;
	public static final int tag_screen_reader_focusable=2131231263;
	public static final int tag_transition_group=2131231264;
	public static final int tag_unhandled_key_event_manager=2131231265;
	public static final int tag_unhandled_key_listeners=2131231266;
	public static final int taskTv=2131231267;
	public static final int tenIv=2131231268;
	public static final int tenLayout=2131231269;
	public static final int tenTv=2131231270;
	/**
	 * The text entries start with text (2131231271) and text2, then the capitalised forms
	 * textInvite to textView. Next comes text_input_password_toggle (2131231278), and only then
	 * textinput_counter (2131231279) to textinput_helper_text (2131231281), because at the fifth
	 * character the underscore ranks below the lower-case i.
	 */
	public static final int text=2131231271;
	public static final int text2=2131231272;
	public static final int textInvite=2131231273;
	public static final int textSpacerNoButtons=2131231274;
	public static final int textSpacerNoTitle=2131231275;
	public static final int textStart=2131231276;
	public static final int textView=2131231277;
	public static final int text_input_password_toggle=2131231278;
	public static final int textinput_counter=2131231279;
	public static final int textinput_error=2131231280;
	public static final int textinput_helper_text=2131231281;
	public static final int thIv=2131231282;
	public static final int thLayout=2131231283;
	public static final int thTv=2131231284;
	public static final int time=2131231285;
	public static final int timeTv=2131231286;
	public static final int tip=2131231287;
	public static final int tips=2131231288;
	public static final int title=2131231289;
	public static final int title1=2131231290;
	public static final int titleDividerNoCustom=2131231291;
	public static final int titleTv=2131231292;
	public static final int title_bar=2131231293;
	public static final int title_layout=2131231294;
	public static final int title_template=2131231295;
	public static final int title_tv=2131231296;
	public static final int toastTv=2131231297;
	public static final int top=2131231298;
	public static final int topPadding=2131231299;
	public static final int topPanel=2131231300;
	public static final int totalDividend=2131231301;
	public static final int totalDividendCashTv=2131231302;
	public static final int totalSnowBallDesc=2131231303;
	public static final int totalSnowCount=2131231304;
	public static final int touch_outside=2131231305;
	public static final int transition_current_scene=2131231306;
	public static final int transition_layout_save=2131231307;
	public static final int transition_position=2131231308;
	public static final int transition_scene_layoutid_cache=2131231309;
	public static final int transition_transform=2131231310;
	public static final int tv=2131231311;
	/**
	 * tv and its numbered variants follow string order: tv is 2131231311, tv1 is 2131231312, tv10
	 * is 2131231313, tv100 is 2131231314, tv1000 is 2131231315 and tv10000 is 2131231316, with tv2
	 * only then at 2131231317. The table has no tv4, so tv5 (2131231319) is one above tv3
	 * (2131231318). As with the accessibility actions, a value cannot be derived from the suffix.
	 */
	public static final int tv1=2131231312;
	public static final int tv10=2131231313;
	public static final int tv100=2131231314;
	public static final int tv1000=2131231315;
	public static final int tv10000=2131231316;
	public static final int tv2=2131231317;
	public static final int tv3=2131231318;
	public static final int tv5=2131231319;
	public static final int tv6=2131231320;
	public static final int uniform=2131231321;
	public static final int unlabeled=2131231322;
	public static final int up=2131231323;
	public static final int updatePswd=2131231324;
	public static final int useLogo=2131231325;
	public static final int verCodeError=2131231326;
	public static final int ver_et=2131231327;
	public static final int videoIv=2131231328;
	public static final int videoView=2131231329;
	public static final int view1=2131231330;
	public static final int view2=2131231331;
	public static final int view3=2131231332;
	public static final int viewMoreTv=2131231333;
	public static final int view_offset_helper=2131231334;
	public static final int views_tv=2131231335;
	public static final int visible=2131231336;
	public static final int webView=2131231337;
	/**
	 * The wechat family has no counterpart to alipay_account. As a result, wechatLayout
	 * (2131231341) is followed directly by welfare_fragment (2131231342).
	 */
	public static final int wechat=2131231338;
	public static final int wechatChoose=2131231339;
	public static final int wechatIcon=2131231340;
	public static final int wechatLayout=2131231341;
	public static final int welfare_fragment=2131231342;
	public static final int welfare_tv=2131231343;
	public static final int welfare_view=2131231344;
	public static final int winAnimationView=2131231345;
	public static final int winCount=2131231346;
	public static final int winTimes=2131231347;
	public static final int withDrawBtn=2131231348;
	public static final int withText=2131231349;
	public static final int wrap=2131231350;
	public static final int wrap_content=2131231351;
	public static final int wxCode=2131231352;
	public static final int wxCodeIv=2131231353;
	public static final int wxTv=2131231354;
	public static final int xigua=2131231355;
	public static final int xiguaBetCount=2131231356;
	public static final int xiguaCount=2131231357;
	public static final int xiguaIv=2131231358;
	public static final int xiguaLayout=2131231359;
	public static final int xiguaPercent=2131231360;
	public static final int xiguaTv=2131231361;
	public static final int xigua_flag=2131231362;
	public static final int xqjl=2131231363;
	public static final int xqjlLine=2131231364;
	public static final int yellowLayout=2131231365;
	public static final int yellowProgress=2131231366;
	public static final int yellowProgressTv=2131231367;
	public static final int yinhua=2131231368;
	public static final int yongjinTv=2131231369;
	public static final int yqjl=2131231370;
	public static final int yqjlLine=2131231371;
	public static final int yuanIv=2131231372;
	public static final int yzjz=2131231373;
	/**
	 * yzjzLine carries the largest value, 2131231374. An int literal may go up to 2147483647,
	 * which leaves 16252273 numbers above it before a new literal would fail to compile. A new
	 * entry must also avoid every value from 2131230720 to 2131231374. A repeated value makes two
	 * names compare equal and clash as case labels in any switch that holds both.
	 */
	public static final int yzjzLine=2131231374;
}
