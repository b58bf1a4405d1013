/*
 * Runs the first-launch flow that decides where the app goes next and, on a fresh install, shows a
 * list of apps the user can tick to add. onCreate checks runtime permissions first. startInit then
 * checks free space on /data, registers a finish receiver and calls handleStart, which opens a nav
 * screen, a pay screen or the main activity, or builds the recommendation list. That list keeps up
 * to maxRecommendCount recommended rows at the front of appItems and user-added rows after them;
 * AppAdapter draws both. The OK and jump buttons go through handleAddClick, which asks for usage
 * access before addSelectedApps sends the ticked packages out as a 32-bit set and an arm64 set.
 * One Handler runs the timed steps, and static flags carry state between them and across
 * instances.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.ButtonStyler;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.PinyinUtil;
import com.galtenor.kxqp.net.DialogUtil;
import com.galtenor.kxqp.net.NetUtils;
import com.galtenor.kxqp.net.PermissionUtil;
import com.galtenor.kxqp.swipe.AppCacheEntry;
import com.galtenor.kxqp.swipe.AppListHelper;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.ui.util.ThemeColors;
import com.galtenor.kxqp.ui.util.ThemeSwitcher;
import com.galtenor.kxqp.ui.util.ViewUtils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class HelloActivity extends BaseFragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Values of Message.what that the switch in handler dispatches on; several call sites run
	 * removeMessages with one of these codes before posting again, so each code must stay distinct
	 * to keep at most one pending message of each kind.
	 */
	private static final int MSG_ON_LAUNCH_GAME = 0;
	private static final int MSG_PRE_FILL_PKG = 1;
	private static final int MSG_HELLO_CANCEL_ADDING_PROCESS = 2;
	private static final int MSG_UPLOAD_APP_LIST = 4;
	private static final int MSG_GET_RUNNING_TOP_ACTIVITY = 5;
	private static final int MSG_UPDATE_STATE_HOME = 6;
	private static final int MSG_FLOAT_WINDOW_SHOW = 7;
	private static final int MSG_USAGE_AUTH_FOR_SYSTEM = 8;
	private static final int MSG_FINISH_SELF = 9;
	private static final int MSG_START_NAV = 10;
	private static final int MSG_GO_MAIN = 11;
	private static final int MSG_LOGIN = 12;
	private static final int MSG_COUNTDOWN = 20;

	/**
	 * Set only in startInit right after finishReceiver is registered; onDestroy unregisters only
	 * when this is true, because the low-memory path of startInit never registers the receiver.
	 */
	private boolean finishReceiverRegistered;
	/**
	 * Ordered candidates for the recommended rows: addAppsFromList walks this array from the start
	 * and keeps the first installed, labelled, non-plugin entries until maxRecommendCount is
	 * reached, so earlier entries win. getPackageCategory maps any member to category 0.
	 */
	public static final String[] defaultPackages = {
		"com.tencent.mm",
		"com.tencent.mobileqq",
		"com.ifreetalk.ftalk",
		"com.taobao.taobao",
		"com.eg.android.AlipayGphone",
		"com.sina.weibo",
		"com.tencent.karaoke",
		"com.smile.gifmaker",
		"com.immomo.momo",
		"com.xunmeng.pinduoduo",
		"com.tencent.tmgp.sgame",
		"com.qiyi.video",
		"com.tencent.tmgp.pubgmhd",
		"com.huawei.camera",
		"com.kugou.android",
		"com.jifen.qukan",
		"io.dcloud.H5CF44CB0",
		"com.HonourGame.game",
		"com.taobao.idlefish",
		"com.coloros.backuprestore",
		"com.jingdong.app.mall",
		"com.tencent.qqlite",
		"com.p1.mobile.putong",
		"com.ss.android.ugc.aweme",
		"com.baidu.searchbox",
		"com.tencent.tmgp.cf",
		"com.wuba.zhuanzhuan",
		"com.baidu.netdisk",
		"com.zenmen.palmchat",
		"com.ss.android.ugc.live",
		"com.sdu.didi.psnger",
		"com.zjwh.android_wh_physicalfitness",
		"com.tencent.tmgp.wec",
		"com.yy.huanju",
		"com.tencent.tmgp.speedmobile",
		"com.tencent.qqmusic",
		"com.xunmeng.merchant",
		"com.tencent.qqlive",
		"com.songheng.eastnews",
		"com.imxcc.H58AC810B",
		"com.sdu.didi.gsui",
		"com.baidu.BaiduMap",
		"com.cashtoutiao",
		"com.imaginer.yunji",
		"com.autonavi.minimap",
		"com.yiyou.ga",
		"com.soft.blued",
		"com.miui.screenrecorder",
		"com.snda.wifilocating",
		"com.tencent.mtt",
		"com.tencent.token",
		"com.example.intenttbps",
		"com.gbits.atm.leiting",
		"com.c2vl.kgamebox",
		"com.wodi.who",
		"com.whatsapp",
		"com.vartmall.android.paradox",
		"com.safeluck.schooltrainingorder.ningbo",
		"com.iacworldwide.mainapp",
		"com.z7game.dmglhj",
		"com.meizu.flyme.launcher",
		"com.ztgame.bob",
		"com.nearme.note",
		"com.kidswant.ss",
		"com.starnet.rainbow.cordova",
		"com.miui.gallery",
		"com.cdms.wysdp",
		"com.alibaba.android.rimet",
		"com.qinhe.ispeak",
		"com.duoyi.shenwu3",
		"com.taobao.qianniu",
		"com.ss.android.article.news",
		"com.android.contacts",
		"com.example.android.notepad",
		"com.chinatelecom.bestpayclient",
		"com.UCMobile",
		"com.coohua.xinwenzhuan",
		"com.wuba.bangjob",
		"com.facebook.orca",
		"sogou.mobile.explorer",
		"com.sankuai.meituan.meituanwaimaibusiness",
		"com.sankuai.meituan",
		"com.wuba",
		"com.ztgame.bigbang.app.hey",
		"com.tencent.minihd.qq",
		"com.baidu.appsearch",
		"com.paem",
		"com.jx.cmcc.ict.ibelieve",
		"com.tencent.tmgp.pubgm",
		"oppo.multimedia.soundrecorder",
		"com.baidu.homework",
		"com.greenpoint.android.mc10086.activity",
		"com.tencent.tmgp.qqx5",
		"com.sankuai.meituan.dispatch.homebrew",
		"com.tencent.tmgp.gbits.atm",
		"com.ss.android.article.interesting",
		"com.tencent.news",
		"com.anjuke.android.newbroker",
		"com.tencent.tmgp.supercell.clashofclans",
		"me.ele.napos",
		"com.qqgame.hlddz",
		"com.sinovatech.unicom.ui",
		"com.vivo.compass",
		"com.duowan.mobile",
		"com.tencent.tmgp.sgqyz",
		"com.qihoo.magic",
		"com.ss.android.article.lite",
		"com.tencent.qqpimsecure",
		"com.esky.echat",
		"com.taobao.trip",
		"com.chinamworld.main",
		"com.youku.phone",
		"com.pingan.lifeinsurance",
		"tv.yixia.bobo",
		"com.baidu.tieba",
		"com.happyelements.AndroidAnimal",
		"com.alibaba.wireless",
		"com.campmobile.snowcamera",
		"com.duowan.xunhuan",
		"com.anjuke.android.app",
		"org.zywx.wbpalmstar.widgetone.uex11364651",
		"com.facebook.katana",
		"me.ele",
		"com.sohu.inputmethod.sogou",
		"com.android.fmradio",
		"com.fuyuncc.jiuyaoddz",
		"com.ichinait.gbpassenger",
		"com.yt.vyunmei",
		"cn.longmaster.pengpeng",
		"com.tmall.wireless",
		"com.next.netcraft.m4399",
		"com.qzone",
		"com.ss.android.article.video",
		"com.android.email",
		"com.netease.cloudmusic",
		"com.tencent.now",
		"com.qmsh.hbq",
		"com.sankuai.meituan.takeoutnew",
		"com.netease.onmyoji",
		"me.ddkj.cp",
		"com.taobao.etao",
		"com.baidu.lbs.waimai.baidurider",
		"com.tap4fun.brutalage_test",
		"com.android.bbkcalculator",
		"com.meizu.net.pedometer",
		"com.iflytek.inputmethod",
		"com.game37.bayechuanqi",
		"com.sohu.infonews",
		"com.netease.dhxy",
		"com.chinaiol.game1.qpgame",
		"com.wuji.hunan.coin",
		"com.doubleopen.wxskzs",
		"com.vivo.easyshare",
		"com.sunrise.scmbhc",
		"com.huawei.appmarket",
		"com.tencent.androidqqmail",
		"tv.danmaku.bili",
		"com.android.bankabc",
		"cn.youth.news",
		"com.jianzhiku.zhongrenbang",
		"com.tvmining.yao8",
		"com.ulic.misp.asp",
		"com.tencent.gamehelper.smoba",
		"com.xhdw.jjhall",
		"com.inteplay.aimacau.gem.pro2",
		"com.dianping.v1",
		"com.tencent.reading",
		"com.qqgame.happymj",
		"com.yunjibuyer.yunji",
		"com.kascend.chushou",
		"com.tencent.tim",
		"com.lemon.faceu",
		"com.excean.mvoice",
		"com.oppo.weather",
		"com.jzzs.ParentsHelper",
		"com.oppo.usercenter",
		"com.mewe.wolf",
		"com.supercell.clashofclans.wdj",
		"com.camelgames.superking.cn",
		"com.netease.my",
		"com.suning.mobile.ebuy",
		"com.gionee.amisystem",
		"com.duowan.makefriends",
		"com.ydsol.sqddz",
		"com.famenao.game",
		"com.zuoyou.n1",
		"com.unionpay",
		"com.cleanmaster.mguard_cn",
		"com.videoapp.avgo",
		"im.uchain.mobile",
		"com.android.calculator2",
		"com.tencent.tmgp.supercell.clashroyale",
		"com.tencent.tmgp.ztj",
		"org.xianliao",
		"com.jd.jrapp",
		"com.moshi.ms",
		"com.bst.sync",
		"com.miui.fm",
		"c.l.a",
		"com.xike.yipai",
	};

	/**
	 * Category 1 in getPackageCategory, which is only reached when the name is not in
	 * defaultPackages; two names here also appear in defaultPackages and so resolve to 0.
	 */
	public static final String[] chatPackages = {
		"com.whatsapp",
		"com.facebook.orca",
		"jp.naver.line.android",
		"com.viber.voip",
		"com.cmcm.whatscall",
		"org.telegram.messenger",
	};

	/**
	 * Category 2 in getPackageCategory; the first two names also appear in defaultPackages, so for
	 * them getPackageCategory returns 0 before this list is checked.
	 */
	public static final String[] gamePackages = {
		"com.netease.dhxy",
		"com.gbits.atm.leiting",
		"com.tencent.Mtown",
		"com.supercell.clashofclans",
		"com.supercell.clashroyale",
		"com.nianticlabs.pokemongo",
	};

	public static final String[] clonePackages = {
		"com.taobao.taobao",
		"com.eg.android.AlipayGphone",
		"com.tencen2.mm",
		"com.keramidas.TitaniumBackup",
		"com.tencen3.mm",
		"com.taobao.fleamarket",
		"com.facebook.lite",
		"com.gbwhatsapp",
	};
	//不允许放入添加列表的应用程序包名
	public static final String[] excludedPackages = {
		"com.google.android.gms",
		"com.google.android.play.games",
		"com.android.vending",
		"com.qihoo360.mobilesafe",
		"com.tencent.android.qqdownloader",
	};

	/**
	 * Set to defDisplayStyle == 7 in handleStart and read by initFirstStartView to choose the blue
	 * title colour resource.
	 */
	public static boolean useBlueTitle = false;
	/**
	 * Recomputed in handleStart as defDisplayStyle != 9 on both the nav path and the guide path.
	 */
	public static boolean notStyleNine = false;
	/**
	 * Static, so that a second HelloActivity instance sees a scan still running; buildAppCacheList
	 * sets it before starting its worker thread and the thread clears it when it is done.
	 */
	public static boolean isBuildingAppCache = false;

	static String TAG = "HelloActivity";
	/**
	 * Caps the recommended rows. initFirstStartView indexes its three-entry descs array with
	 * recommendCount while recommendCount < maxRecommendCount, so a value above 3 would index past
	 * the end of that array.
	 */
	private static int maxRecommendCount = 3;
	private static boolean mainStarted = false;
	/**
	 * Once set by markFinishAfterScan, finishing is handed over to the cache scan: the scan
	 * thread, or the next buildAppCacheList call, finishes the activity when it sees the flag.
	 */
	private static boolean finishAfterScan = false;
	/**
	 * When true, initFirstStartView does not post MSG_ON_LAUNCH_GAME, so neither the service start
	 * nor the app cache build happens from the guide screen.
	 */
	private static boolean skipInitMessage = false;
	/**
	 * Mirrors !guideViewed after handleStart; onDestroy unregisters addListReceiver only when this
	 * and receiverRegistered are both true.
	 */
	private static boolean isFirstGuide = false;
	/**
	 * Static cache of whether getTopPackageName has returned a name; the code here only ever sets
	 * it to true, in many places, and never back to false.
	 */
	private static boolean usageGranted = false;
	/**
	 * 1 when checkFloatWindowOp reports the overlay op as MODE_IGNORED, otherwise 0; it decides
	 * whether the overlay-permission dialog is shown in place of the usage flow.
	 */
	private static int floatWindowMode = 0;
	/**
	 * True selects the full-screen dialog from showUsageSettingDialog; false selects the
	 * two-button showStandardDialog type 0 and the pendingAdd path. onResume sets it to false in
	 * two branches.
	 */
	private static boolean useUsageSettingDialog = true;
	/**
	 * Read only by initDisplayStyle; together with forceStyleNine it decides which display style
	 * is chosen when none is stored yet.
	 */
	private static boolean randomStyleEnabled = false;
	private static boolean forceStyleNine = false;
	private static int defTheme = -1;
	/**
	 * defStyle and defBannerStyle start at -1 as "not set". Both onboarding paths of handleStart
	 * end with defStyle 0 and defBannerStyle 1, and handler, addSelectedApps and onResume branch
	 * on that pair.
	 */
	private static int defStyle = -1;
	private static int defBannerStyle = -1;
	/**
	 * -1 until read from the global_config prefs; initDisplayStyle picks and stores a value when
	 * the stored one is still -1.
	 */
	private static int defDisplayStyle = -1;
	/**
	 * Theme index handed to ThemeSwitcher.applyTheme; 7 is used only when global_config has no
	 * stored value.
	 */
	private static int defDisplayStyle2 = 7;
	private static int defSwitchDisplayState = 1;

	/**
	 * Static list of overlay views handed to WindowManager.addView. They live outside the activity
	 * window, so removeFloatViews or buildUsageNoteView must remove them; clearing the list alone
	 * would leave them on screen.
	 */
	private static ArrayList<View> floatViews = new ArrayList<View>();
	private static boolean floatShown = false;
	private static boolean serviceStarted = false;
	private View usageNoteView;
	/**
	 * The three dialogs match showStandardDialog types 0, 1 and 2. showUsageSettingDialog also
	 * stores its full-screen dialog in usageDialog, and each field is nulled on dismissal so the
	 * next call builds a fresh one.
	 */
	private Dialog usageDialog;
	private Dialog floatDialog;
	private Dialog usageSystemDialog;
	private PinyinUtil pinyinUtil;
	private boolean startMode;
	private boolean gameCenterFirstStart;
	private int fadeOutAnimId;
	/**
	 * isAdding64 and isAdding32 are set in addSelectedApps for each set that was sent;
	 * addListReceiver clears one per done broadcast and moves on only when both are false.
	 */
	private boolean isAdding64;
	private boolean isAdding32;
	private Dialog lowMemoryDialog;
	private WindowManager windowManager;
	Context mContext;
	private TextView backView;
	private TextView okButton;
	private View okAfterView;
	private Animation exitAnimation;
	/**
	 * Computed in addSelectedApps and passed as the "isAdone" extra when MSG_PRE_FILL_PKG opens
	 * the add animation screen.
	 */
	private boolean isAddDone;
	private int resId;
	private String pkgName;
	private Dialog b64Dialog;
	/**
	 * requestCodeUsage (314) must match the case in onActivityResult, and requestCodePermission
	 * (0) must match both onActivityResult case 0 and the check in onRequestPermissionsResult.
	 */
	private final int requestCodeFloat;
	private final int requestCodeUsage;
	private final int requestCodePermission;
	/**
	 * Comma-joined names of the recommendations taken from defaultPackages, filled by
	 * addAppsFromList and sent to the service by MSG_UPLOAD_APP_LIST.
	 */
	StringBuffer uploadNames;
	int addedTypeMask;
	/**
	 * Number of recommended rows at the front of appItems; every index below it is a
	 * recommendation whose name sits at the same index in recommendPackages, and every index from
	 * it up is a user-added row.
	 */
	int recommendCount;
	boolean initialized;
	AppItem addMoreItem;
	/**
	 * Rows shown by AppAdapter: recommendations first, user-added rows after, so code can tell the
	 * two kinds apart by index alone.
	 */
	ArrayList<AppItem> appItems;
	/**
	 * Names of the recommended rows that are currently ticked; getView checks a recommended row
	 * only if its name is here, and row clicks add or remove names.
	 */
	ArrayList<String> selectedPackages;
	/**
	 * Running count kept by AppItem.setChecked and floored at 0; checkedChangeListener recounts
	 * from appItems instead of reading this.
	 */
	int checkedCount;
	/**
	 * Number of MSG_COUNTDOWN ticks, one second apart, before handleStart runs.
	 */
	int countdown;
	private String[] categoryDescs;
	private int[] guideSizes;
	private int[] guideImageIds;
	private int[] guideTextIds;
	private CheckBox[] checkBoxes;
	/**
	 * recommendPackages and recommendChecked are parallel 20-slot arrays indexed by row position;
	 * only slots below recommendCount are filled, and addSelectedApps and getSelectedPackages rely
	 * on that.
	 */
	private String[] recommendPackages;
	private boolean[] recommendChecked;
	/**
	 * True from construction and after onStop until onResume; handler steps that would add apps
	 * check it, so nothing is added while the activity is not in front.
	 */
	private boolean isStopped;
	/**
	 * Set when usage access comes back while the two-button flow is active; MSG_UPDATE_STATE_HOME
	 * consumes it only while the activity is resumed.
	 */
	private boolean pendingAdd;
	private boolean isNav;
	private boolean guideViewed;
	private Dialog progressDialog;
	private boolean dialogShown;
	private boolean hasSpecialApp;
	private String[] specialPackages;
	/**
	 * Set by onNewIntent before handleStart, so that initFirstStartView restores the user-added
	 * rows that onStop saved.
	 */
	private boolean fromNewIntent;
	private int goMainRetries;
	private View.OnClickListener startMainListener;
	private AlertDialog freeCloneDialog;
	private AlertDialog freeCloneNotifyDialog;
	/**
	 * Checked-row count as of the previous checkbox change; the OK button only animates when the
	 * count crosses between zero and non-zero.
	 */
	private int lastCheckedCount;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	AppAdapter adapter;
	private boolean receiverRegistered;
	private BroadcastReceiver addListReceiver;
	private Handler handler;
	BroadcastReceiver finishReceiver;
	private final long minFreeSpace;

	/**
	 * All instance fields, including the anonymous listeners, receivers and the handler, get their
	 * values here, so they exist before onCreate runs; the no-argument Handler binds to the looper
	 * of the thread that builds the activity.
	 */
	public HelloActivity() {
		requestCodeFloat = 1;
		requestCodeUsage = 314;
		requestCodePermission = 0;
		uploadNames = new StringBuffer();
		addedTypeMask = 0;
		recommendCount = 0;
		initialized = false;
		addMoreItem = new AppItem();
		appItems = new ArrayList<AppItem>();//app数据源
		selectedPackages = new ArrayList<String>();//要添加的应用程序包名
		checkedCount = 0;
		// With two ticks, the first MSG_COUNTDOWN lowers this to 1 and posts again after 1000 ms,
		// and the second lowers it to 0 and calls handleStart.
		countdown = 2;
		categoryDescs = new String[4];
		guideSizes = new int[2];
		guideImageIds = new int[3];
		guideTextIds = new int[3];
		checkBoxes = new CheckBox[20];
		recommendPackages = new String[20];
		recommendChecked = new boolean[20];
		isStopped = true;
		pendingAdd = false;
		isNav = false;
		guideViewed = false;
		progressDialog = null;
		dialogShown = false;
		hasSpecialApp = false;
		// addSelectedApps compares ticked recommendations against these names; a match sets
		// hasSpecialApp, which makes isAddDone false.
		specialPackages = new String[] {
				"com.tumblr"
		};
		fromNewIntent = false;
		// MSG_GO_MAIN lowers this before testing it and posts again only while it stays above 0,
		// so from 30 there are at most 29 reposts, about 29 seconds, before startMainActivity runs
		// anyway.
		goMainRetries = 30;
		// Click handler for the back view on the guide screen: it opens the main activity and
		// finishes, unless a cache scan is still running, in which case finishing is left to the
		// scan.
		startMainListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMainActivity();//这个方法就是来跳到主页面
				markMainStarted();
				if (!isBuildingAppCache) {
					finish();
				} else {
					markFinishAfterScan();
				}
			}
		};
		freeCloneDialog = null;
		freeCloneNotifyDialog = null;
		lastCheckedCount = 0;
		// Recounts checked rows over all of appItems on every change, rather than adding or
		// subtracting one, so the count stays right whichever path flipped the box. For example,
		// 0→1 slides the OK button in, 1→2 does nothing, and 1→0 slides it out.
		checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean flag) {
				int i = 0;
				for (AppItem item : appItems) {
					i = item.checked ? i + 1 : i;
				}

				if (lastCheckedCount == 0 && i > 0) {
					okButton.setVisibility(View.VISIBLE);
					int animId = getResources().getIdentifier(
							"bottom_ok_in",
							"anim",
							mContext.getPackageName());
					Animation animation = AnimationUtils.loadAnimation(mContext, animId);
					// okAfterView is shown only when the slide-in ends; on the way out it is
					// hidden when the animation starts and the button is set GONE when it ends, so
					// the two never show apart.
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation anim) {
							okAfterView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation anim) {}

						@Override
						public void onAnimationStart(Animation anim) {}
					});
					okButton.startAnimation(animation);
				} else if (lastCheckedCount > 0 && i == 0) {
					int animId = getResources().getIdentifier(
							"bottom_ok_out",
							"anim",
							mContext.getPackageName());
					Animation animation = AnimationUtils.loadAnimation(mContext, animId);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation anim) {
							okButton.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation anim) {}

						@Override
						public void onAnimationStart(Animation anim) {
							okAfterView.setVisibility(View.GONE);
						}
					});
					okButton.startAnimation(animation);
				}
				lastCheckedCount = i;
			}
		};
		adapter = new AppAdapter();
		receiverRegistered = false;
		// Receives the 32-bit done and 64-bit done broadcasts and the "addgame" broadcast;
		// handleStart registers it under two filters on the guide path.
		addListReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each done broadcast clears its own flag and proceeds only when the other side is
				// not still adding. For example, with both sets sent, the 32-bit done sees
				// isAdding64 true and waits; the later 64-bit done sees isAdding32 false and
				// dismisses the progress dialog and queues MSG_PRE_FILL_PKG.
				if (intent.getAction().equals(context.getPackageName() + ".action.addList.done")) {
					clearAdding32(HelloActivity.this);
					Log.d(TAG, "mReceiver ACTION_ADD_LIST_DONE 32位 isAdding_32=" + isAdding32 + " isAdding_64=" + isAdding64);
					if (!isAdding64) {
						// removeMessages before each send keeps at most one pending message of
						// each code, even when both done broadcasts arrive close together.
						handler.removeMessages(MSG_HELLO_CANCEL_ADDING_PROCESS);
						Message msg = handler.obtainMessage(MSG_HELLO_CANCEL_ADDING_PROCESS);
						handler.sendMessage(msg);
						handler.removeMessages(MSG_PRE_FILL_PKG);
						msg = handler.obtainMessage(MSG_PRE_FILL_PKG);
						handler.sendMessage(msg);
					}
				} else if (intent.getAction().equals(context.getPackageName() + ".b64.action.addList.done")) {
					clearAdding64(HelloActivity.this);
					Log.d(TAG, "mReceiver ACTION_ADD_LIST_DONE 32位 isAdding_32=" + isAdding32 + " isAdding_64=" + isAdding64);
					if (!isAdding32) {
						handler.removeMessages(MSG_HELLO_CANCEL_ADDING_PROCESS);
						Message msg = handler.obtainMessage(MSG_HELLO_CANCEL_ADDING_PROCESS);
						handler.sendMessage(msg);
						handler.removeMessages(MSG_PRE_FILL_PKG);
						msg = handler.obtainMessage(MSG_PRE_FILL_PKG);
						handler.sendMessage(msg);
					}
				} else if (intent.getAction().equals(getPackageName() + "addgame")) {
					// The "pkg" extra is a colon-separated list; each name becomes a ticked row
					// appended after the existing rows, with the description chosen by its
					// category. For example, "a:b" adds two rows, a then b.
					String pkgs = intent.getStringExtra("pkg");
					if (pkgs != null) {
						String[] packages = pkgs.split(":");
						int size = packages.length;
						for (int i = 0; i < size; i++) {
							AppItem recomm = new AppItem();
							recomm.loadAppInfo(packages[i]);
							recomm.setChecked(true);
							recomm.category = getPackageCategory(packages[i]);
							recomm.desc = categoryDescs[recomm.category];
							appItems.add(recomm);
							adapter.notifyDataSetChanged();
						}
						// Rows added by broadcast do not fire checkedChangeListener, so the OK
						// button is revealed here when it is still hidden.
						if (okButton.getVisibility() == View.GONE) {
							okButton.setVisibility(View.VISIBLE);
							int animId = getResources().getIdentifier(
									"bottom_ok_in",
									"anim",
									mContext.getPackageName());
							Animation animation = AnimationUtils.loadAnimation(mContext, animId);
							animation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationEnd(Animation anim) {
									okAfterView.setVisibility(View.VISIBLE);
								}

								@Override
								public void onAnimationRepeat(Animation anim) {}

								@Override
								public void onAnimationStart(Animation anim) {}
							});
							okButton.startAnimation(animation);
						}
					}
				}
			}
		};
		// The timed steps of the flow: each case below reacts to one code, and several of them
		// post the next step or repost themselves.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int i = 0;
				switch (msg.what) {
				case MSG_ON_LAUNCH_GAME:
					// serviceStarted is set only by the nav path of handleStart, which already
					// sent the init action, so this avoids sending it twice before the cache build
					// starts.
					if (!serviceStarted) {
						Intent intent = new Intent("com.galtenor.kxqp.action.init");
						intent.setComponent(new ComponentName(mContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
						mContext.startService(intent);
					}
					buildAppCacheList();
					break;
				// Moves on after adding or skipping. It does anything only while guide_viewed is
				// still false in the "hello" prefs and no exit animation has started; the
				// exitAnimation check stops a second message from playing it twice.
				case MSG_PRE_FILL_PKG:
					// From Honeycomb on, MODE_MULTI_PROCESS makes getSharedPreferences reread
					// values that another process wrote; this same mode choice repeats for every
					// prefs file in this class.
					if (!getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
							.getBoolean("guide_viewed", false) && exitAnimation == null) {
						if (defStyle != 0 && defBannerStyle == -1) {
							// Finishing is also queued 320 ms ahead through MSG_FINISH_SELF,
							// separately from the animation listener below.
							handler.sendEmptyMessageDelayed(MSG_FINISH_SELF, 320L);
							exitAnimation = ResourceHelper.loadAnimation(mContext, "addanim_out");
							findViewById(android.R.id.content).startAnimation(exitAnimation);
							exitAnimation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationEnd(Animation anim) {
									Intent intent = new Intent();
									intent.setClassName(mContext, "com.galtenor.kxqp.swipe.AddAnimeActivity");
									intent.setPackage(mContext.getPackageName());
									intent.putExtra("pkgs", getSelectedPackages(HelloActivity.this));
									intent.putExtra("choices", false);
									intent.putExtra("isAdone", isAddDone);
									Log.v(TAG, getSelectedPackages(HelloActivity.this));
									mContext.startActivity(intent);
									// While a cache scan runs, finishing is deferred to the scan
									// thread through markFinishAfterScan instead of being done
									// here.
									if (!isBuildingAppCache) {
										if (HelloActivity.this != null && !isFinishing()) {
											finish();
										}
									} else {
										markFinishAfterScan();
									}
								}

								@Override
								public void onAnimationRepeat(Animation anim) {}

								@Override
								public void onAnimationStart(Animation anim) {}
							});
							break;
						}
						Log.d(TAG, "startMain>>>3");
						startMainActivity();
						if (!isBuildingAppCache) {
							if (HelloActivity.this != null && !isFinishing()) {
								finish();
							}
							break;
						}
						markFinishAfterScan();
					}
					break;
				// The code name says cancel, but what it does is dismissUsageDialog, which cancels
				// the progress dialog.
				case MSG_HELLO_CANCEL_ADDING_PROCESS:
					dismissUsageDialog(HelloActivity.this);
					break;
				// Sends the recommendation names to SmtServService with the upload action; nothing
				// is sent while uploadNames is empty.
				case MSG_UPLOAD_APP_LIST:
					if (uploadNames != null && !"".equals(uploadNames.toString()) && uploadNames.length() > 0) {
						Intent intent = new Intent("com.galtenor.kxqp.action.upload");
						intent.setComponent(new ComponentName(mContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
						Log.d(TAG, "upload: " + uploadNames.toString());
						intent.putExtra("comApkNames", uploadNames.toString());
						intent.putExtra("defDisplayStyle", defDisplayStyle);
						mContext.startService(intent);
					}
					break;
				// Polls once a second until getTopPackageName returns a name. arg1 is copied into
				// each repost, so an arg1 of 1 set by onActivityResult survives until access is
				// granted.
				case MSG_GET_RUNNING_TOP_ACTIVITY: {
					int type = msg.arg1;
					if (!usageGranted) {
						if (getTopPackageName(mContext) != null) {
							markUsageGranted();
						}
						if (!usageGranted) {
							handler.removeMessages(MSG_GET_RUNNING_TOP_ACTIVITY);
							Message newinfo = handler.obtainMessage(MSG_GET_RUNNING_TOP_ACTIVITY);
							newinfo.arg1 = type;
							handler.sendMessageDelayed(newinfo, 1000L);
						}
					}
					// With the two-button flow, a grant that arrives while the activity is resumed
					// and carries arg1 1 clears pendingAdd and adds the ticked apps straight away.
					if (!useUsageSettingDialog) {
						if (usageGranted && type == 1 && !isStopped) {
							clearPendingAdd(HelloActivity.this);
							addSelectedApps();
						}
						break;
					}
					// With the full-screen flow, a grant only closes the prompts; closing the type
					// 2 dialog also queues MSG_USAGE_AUTH_FOR_SYSTEM with arg1 1, which opens the
					// overlay-permission dialog.
					if (usageGranted && !isStopped) {
						if (usageSystemDialog != null && usageSystemDialog.isShowing() && !isFinishing()) {
							usageSystemDialog.dismiss();
							clearUsageSystemDialog(HelloActivity.this);
							handler.removeMessages(MSG_USAGE_AUTH_FOR_SYSTEM);
							Message msg2 = handler.obtainMessage(MSG_USAGE_AUTH_FOR_SYSTEM);
							msg2.arg1 = 1;
							handler.sendMessage(msg2);
						}
						if (usageDialog != null && usageDialog.isShowing() && !isFinishing()) {
							usageDialog.dismiss();
							clearUsageDialog(HelloActivity.this);
						}
					}
					break;
				}
				// Consumes pendingAdd only while resumed; onResume and onActivityResult post this
				// code after usage access comes back.
				case MSG_UPDATE_STATE_HOME:
					if (!isStopped && pendingAdd) {
						clearPendingAdd(HelloActivity.this);
						addSelectedApps();
					}
					break;
				// arg1 1 builds and shows the usage note overlay, then posts arg1 0 after 3500 ms,
				// which removes every overlay; the note stays up about 3.5 seconds.
				case MSG_FLOAT_WINDOW_SHOW:
					if (msg.arg1 == 1) {
						buildUsageNoteView(HelloActivity.this);
						addFloatView(HelloActivity.this);
						Message newinfo = handler.obtainMessage(MSG_FLOAT_WINDOW_SHOW);
						newinfo.arg1 = 0;
						handler.sendMessageDelayed(newinfo, 3500L);
						break;
					}
					removeFloatViews();
					break;
				case MSG_USAGE_AUTH_FOR_SYSTEM:
					if (msg.arg1 == 1) {
						showFloatPermissionDialog();
					}
					break;
				case MSG_FINISH_SELF:
					if (!isBuildingAppCache) {
						if (HelloActivity.this != null && !isFinishing()) {
							finish();
						}
						break;
					}
					markFinishAfterScan();
					break;
				// Watchdog that addSelectedApps posts 20 s after sending: it looks through up to
				// 400 running services for SmtServService and, if it is gone, runs addSelectedApps
				// again; if it is still running, the check is posted again 20 s later. The local i
				// serves as the found flag.
				case MSG_START_NAV: {
					List<ActivityManager.RunningServiceInfo> serviceList = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(400);
					if (serviceList != null) {
						int listSize = serviceList.size();
						Log.d(TAG, "serviceList size = " + listSize);
						for (int j = 0; j < listSize; j++) {
							Log.d(TAG, "serviceList[" + j + "] = " + serviceList.get(j).service.getClassName());
							if ("com.galtenor.kxqp.SmtServService".equals(serviceList.get(j).service.getClassName())) {
								i = 1;
								break;
							}
						}
					}
					if (i == 0) {
						//SmtServService已经关闭
						addSelectedApps();
						break;
					}
					handler.removeMessages(MSG_START_NAV);
					Message msg2 = handler.obtainMessage(MSG_START_NAV);
					handler.sendMessageDelayed(msg2, 20000L);
					break;
				}
				// Waits while the "platform" prefs hold a positive new_main_version, checking
				// again each second. Once the value is 0 or less (or missing, which gives -1), or
				// retries run out, it starts the main activity.
				case MSG_GO_MAIN: {
					int version = getSharedPreferences("platform",
							Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getInt("new_main_version", -1);
					goMainRetries--;
					if (version > 0 && goMainRetries > 0) {
						handler.removeMessages(MSG_GO_MAIN);
						handler.sendEmptyMessageDelayed(MSG_GO_MAIN, 1000L);
						break;
					}
					Log.d(TAG, "startMain>>>4");
					startMainActivity();
					if (!isBuildingAppCache) {
						if (HelloActivity.this != null && !isFinishing()) {
							finish();
						}
						break;
					}
					markFinishAfterScan();
					break;
				}
				// Opens LoginActivity with "from"="hello", applies the slide transition that
				// belongs to that start, and then cancels the progress dialog shown by the login
				// click.
				case MSG_LOGIN: {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.user.LoginActivity"));
					intent.setPackage(getPackageName());
					intent.putExtra("from", "hello");
					startActivity(intent);
					//设置Activity跳转效果
					int loginIn = mContext.getResources().getIdentifier("slide_left_in", "anim", mContext.getPackageName());
					int loginOut = mContext.getResources().getIdentifier("slide_left_out", "anim", mContext.getPackageName());
					overridePendingTransition(loginIn, loginOut);
					dismissUsageDialog(HelloActivity.this);
					break;
				}
				// Each tick lowers countdown and posts again after 1000 ms; at 0 or below it
				// removes any pending tick and calls handleStart.
				case MSG_COUNTDOWN:
					countdown--;
					if (countdown <= 0) {
						handler.removeMessages(MSG_COUNTDOWN);
						handleStart();
						break;
					}
					handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000L);
					break;
				default:
					break;
				}
			}
		};
		// The action is the package name followed directly by "action.finish.hello", with no
		// separator; it must match the filter that startInit registers.
		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(context.getPackageName() + "action.finish.hello") && !isFinishing()) {
					finish();
				}
			}
		};
		// 52428800 bytes is 50 × 1024 × 1024, the same threshold that isLowMemory writes out as a
		// literal.
		minFreeSpace = 52428800L;
	}

	/**
	 * Builds the full-screen usage-access prompt once and keeps it in usageDialog; later calls
	 * only show it again. The back key finishes the activity, and touches outside do not close it.
	 */
	private void showUsageSettingDialog() {
		if (usageDialog == null) {
			String packageName = getPackageName();
			int layoutId = getResources().getIdentifier("ly_perm_setting", "layout", packageName);
			ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(layoutId, null);
			group.findViewById(getResources().getIdentifier("perm_setting_content", "id", packageName));
			TextView descView = (TextView) group.findViewById(getResources()
					.getIdentifier("tv_perm_setting_desc", "id", packageName));
			// The description is a format string that takes the app name; if the view id does not
			// resolve, the text is left as inflated.
			if (descView != null) {
				descView.setText(String.format(ResourceHelper.getString(this, "usage_pemission_required"),
						ResourceHelper.getString(this, "app_name")));
			}
			View imageView = group.findViewById(getResources().getIdentifier("perm_setting_img", "id", packageName));
			int illustrationId = getResources().getIdentifier("perm_setting_illustration", "drawable", packageName);
			if (illustrationId != 0) {
				setBackgroundRes(imageView, illustrationId, getResources());
			}
			int setId = getResources().getIdentifier("tv_perm_setting_set", "id", packageName);
			if (setId != 0) {
				View setView = group.findViewById(setId);
				setView.setVisibility(View.VISIBLE);
				// This lookup uses the pkgName field, not the local packageName, so it depends on
				// pkgName having been set earlier by handleStart or ViewHolder.
				int bgId = getResources().getIdentifier("perm_setting_bg", "drawable", pkgName);
				if (bgId != 0) {
					Drawable drawable = getResources().getDrawable(bgId);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						setView.setBackground(drawable);
					} else {
						setView.setBackgroundDrawable(drawable);
					}
				}
				setView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// Opens the usage-access settings screen for a result on request code
							// 314, records use_ignored, starts polling after 1 s, and tells
							// SmtServService with the PermSetting extra.
							Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, requestCodeUsage);
							markUsageIgnored(HelloActivity.this);
							handler.removeMessages(MSG_GET_RUNNING_TOP_ACTIVITY);
							Message message = handler.obtainMessage(MSG_GET_RUNNING_TOP_ACTIVITY);
							handler.sendMessageDelayed(message, 1000L);
							Intent intent2 = new Intent("com.galtenor.kxqp.action.t490");
							intent2.putExtra("PermSetting", true);
							intent2.setComponent(new ComponentName(mContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
							mContext.startService(intent2);
						} catch (Exception e) {
							// If the settings screen cannot be opened, the flow does not stall:
							// the progress dialog is dismissed, and either the flow moves on
							// through MSG_PRE_FILL_PKG or usage is marked as granted, depending on
							// useUsageSettingDialog.
							Log.d(TAG, "spd ex");
							Message message = handler.obtainMessage(MSG_HELLO_CANCEL_ADDING_PROCESS);
							handler.sendMessage(message);
							if (!useUsageSettingDialog) {
								handler.removeMessages(MSG_PRE_FILL_PKG);
								Message message1 = handler.obtainMessage(MSG_PRE_FILL_PKG);
								handler.sendMessage(message1);
							} else {
								markUsageGranted();
							}
							if (usageDialog != null && usageDialog.isShowing()) {
								usageDialog.dismiss();
								clearUsageDialog(HelloActivity.this);
							}
						}
					}
				});
			}
			int styleId = getResources().getIdentifier("No_title", "style", packageName);
			usageDialog = new Dialog(this, styleId);
			usageDialog.setContentView(group);
			usageDialog.setCanceledOnTouchOutside(false);
			usageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							finish();
							return true;
						default:
							return false;
					}
				}
			});
			Window window = usageDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams attributes = window.getAttributes();
			WindowManager wm = (WindowManager) group.getContext().getSystemService(Context.WINDOW_SERVICE);
			// The dialog window is sized to the full display width and height, so it covers the
			// screen.
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			attributes.width = width;
			attributes.height = height;
			window.setAttributes(attributes);
		}
		if (usageDialog != null && !usageDialog.isShowing() && mContext != null) {
			usageDialog.show();
		}
	}

	/**
	 * The note view is added to floatViews before addView, so removeFloatViews can find it later.
	 * TYPE_SYSTEM_ALERT needs the overlay permission; NOT_FOCUSABLE with NOT_TOUCH_MODAL lets
	 * touches outside the view reach the window beneath.
	 */
	static void addFloatView(HelloActivity activity) {
		floatViews.add(activity.usageNoteView);
		if (activity.windowManager == null) {
			activity.windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.windowManager.getDefaultDisplay().getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		// The status bar height is read from the platform's own dimen resource. The window height
		// is the display height minus that value (for example 1920 − 72 = 1848), and y is set to
		// the same value.
		int statusBarHeight = Resources.getSystem()
				.getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
		params.x = 0;
		params.y = statusBarHeight;
		params.width = metrics.widthPixels;
		params.height = heightPixels - statusBarHeight;
		params.gravity = Gravity.CENTER;
		activity.windowManager.addView(activity.usageNoteView, params);
	}

	/**
	 * Writes an XML list of launchable apps and their icons to a config file under the app's data
	 * directory, at most one scan at a time. synchronized, together with the static
	 * isBuildingAppCache flag, keeps a second call from starting a parallel scan.
	 */
	private synchronized void buildAppCacheList() {
		// A call made while a scan is running does not wait for it; it only finishes the activity
		// if finishing was deferred to the scan.
		if (isBuildingAppCache) {
			if (finishAfterScan && this != null && !isFinishing()) {
				finish();
			}
		} else {
			isBuildingAppCache = true;
			String rootPath = "/data/data/" + getPackageName() + "/.dygameres.apps/";
			final String configPath = rootPath + "game_res/3rd/config/cache_list.config";
			final File configFile = new File(configPath);
			// An existing config file means an earlier scan finished, so nothing is rebuilt.
			if (configFile.exists()) {
				isBuildingAppCache = false;
				if (finishAfterScan && this != null && !isFinishing()) {
					finish();
				}
			} else {
				new Thread() {
					@Override
					public void run() {
						// The stored app_list is split on ";" into a map, skipping empty pieces;
						// for example "a;;b" gives keys a and b.
						String appList = getSharedPreferences("appsConfig",
								Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getString("app_list", null);
						Map<String, Boolean> map = new HashMap<String, Boolean>();
						if (appList != null) {
							String[] ss = appList.split(";");
							if (ss != null) {
								for (int i = 0; i < ss.length; i++) {
									if (ss[i].length() > 0) {
										map.put(ss[i], true);
									}
								}
							}
						}
						configFile.getParentFile().mkdirs();
						PackageManager packageManager = getPackageManager();
						// System apps are cached before getInstalledApps runs on the worker
						// thread, and AppListHelper.release at the end frees what these calls
						// hold.
						AppListHelper.cacheSystemApps(HelloActivity.this);
						List<ApplicationInfo> list = AppListHelper.getInstalledApps(mContext);
						int count = list != null ? list.size() : 0;
						ArrayList<AppCacheEntry> entries = new ArrayList<AppCacheEntry>();
						StringBuilder builder = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">");
						boolean hasEntry = false;
						for (int i = 0; i < count; i++) {
							try {
								ApplicationInfo info;
								if (list != null && list.size() > 0) {
									info = list.get(i);
								} else {
									info = null;
								}
								// Skips a package only when it is both ignored and a system app;
								// an ignored user app is still listed.
								if (AppListHelper.isIgnoredPackage(info.packageName) && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
									continue;
								}
								// Only packages that have a launch intent get an entry; any
								// exception inside a single package is swallowed so that one bad
								// package does not stop the scan.
								if (packageManager.getLaunchIntentForPackage(info.packageName) != null) {
									PackageInfo packageInfo = packageManager.getPackageInfo(info.packageName, 0);
									String packageName = packageInfo.packageName;
									String versionName = packageInfo.versionName;
									int versionCode = packageInfo.versionCode;
									String label = info.loadLabel(packageManager).toString();
									Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);
									String iconRoot = null;
									String ownPackage = getPackageName();
									// Icons go under external storage when it is mounted,
									// otherwise under the app's own data directory.
									if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
										iconRoot = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps/";
									}
									if (iconRoot == null) {
										iconRoot = "/data/data/" + ownPackage + "/";
									}
									String iconPath = new StringBuilder().append(iconRoot).append("game_res/3rd/icon/").append(packageName)
											.append(".png").toString();
									Bitmap bitmap = AppListHelper.drawableToBitmap(drawable);
									// An entry is added only when the icon was turned into a
									// bitmap and saved; hasEntry then allows the file to be
									// written.
									if (bitmap != null && label != null && saveBitmap(bitmap, iconPath)) {
										entries.add(new AppCacheEntry(packageName, label, versionCode,
												versionName, iconPath, info.flags));
										hasEntry = true;
									}
								}
							} catch (Exception e) {
							}
						}
						// AppListHelper.getGameList decides which entries are written and in what
						// order; only its result is turned into XML.
						ArrayList<AppCacheEntry> sorted = AppListHelper.getGameList(HelloActivity.this, entries);
						for (int i = 0; i < sorted.size(); i++) {
							AppCacheEntry entry = sorted.get(i);
							// Escapes the label for an XML attribute. An ampersand is escaped only
							// when the label has no "&amp;" yet, then quotes and angle brackets
							// are escaped; for example, A&B "x" becomes A&amp;B &quot;x&quot;.
							String label = !entry.label.contains("&amp;") ? entry.label.replaceAll("&", "&amp;") : entry.label;
							label = label.replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
							StringBuffer buffer = new StringBuffer();
							buffer.append("<glist glib=\"" + entry.packageName + "\" ").append("gver=\"" + entry.versionCode + "\" ")
									.append("gvname=\"" + entry.versionName + "\" ")
									.append(new StringBuilder("gname=\"").append(label).append("\" ").toString())
									.append("ppath=\"" + entry.iconPath + "\" ")
									.append("flag=\"" + entry.flags + "\" ").append("/>");
							builder.append(buffer);
						}
						builder.append("</listpack>");
						// With no usable app, no file is written, so the next call scans again
						// instead of finding a stale file.
						if (hasEntry) {
							// The XML goes to a .tmp file first and is renamed into place only
							// after close, so the config file is either absent or complete.
							File file = new File(configPath + ".tmp");
							BufferedWriter bufferedWriter = null;
							try {
								if (!file.exists()) {
									file.getParentFile().mkdirs();
								} else {
									file.delete();
								}
								file.createNewFile();
								OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
								bufferedWriter = new BufferedWriter(writer);
								int length = builder.length();
								int offset = 0;
								int remaining = length;
								// 分段写入，每次最多4096个字符
								while (offset < length && remaining > 0) {
									// Writes in slices of at most 4096 characters; for example,
									// 10000 characters go out as 4096, 4096 and 1808.
									if (remaining > 4096) {
										bufferedWriter.write(builder.substring(offset, offset + 4096));
										remaining -= 4096;
										offset += 4096;
										continue;
									}
									bufferedWriter.write(builder.substring(offset));
									remaining = 0;
								}
								bufferedWriter.close();
								new File(configPath + ".tmp").renameTo(new File(configPath));
							} catch (Exception e) {
								e.printStackTrace();
								if (bufferedWriter != null) {
									try {
										bufferedWriter.close();
									} catch (Exception ex) {
									}
								}
							}
						}
						// Cleared after the write, including after a failed one, since the write's
						// catch sits inside; a failed scan therefore leaves no config, and the
						// next call tries again.
						isBuildingAppCache = false;
						AppListHelper.release();
						if (finishAfterScan && HelloActivity.this != null && !isFinishing()) {
							finish();
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Gathers every ticked row, splits the rows into arm64-only and other packages with
	 * isArm64Only, and sends each non-empty set. When any arm64 package exists but the companion
	 * ".b64" package is missing, it shows a download prompt and returns without sending anything.
	 */
	private void addSelectedApps() {
		ArrayList<String> packages32 = new ArrayList<String>();
		ArrayList<String> packages64 = new ArrayList<String>();
		// Walks the 20 recommendation slots from the top down; a slot counts only if it is ticked
		// and holds a name, and filled slots are always below recommendCount, so appItems.get(j)
		// is a recommendation row.
		for (int j = recommendChecked.length - 1; j >= 0; j--) {
			if (recommendChecked[j] && recommendPackages[j] != null) {
				//判断选中的应用的so列表
				if (isArm64Only(this.mContext, appItems.get(j).packageName)) {
					//可以在64位中运行
					packages64.add(appItems.get(j).packageName);
				} else {
					//只能在32位中运行
					packages32.add(appItems.get(j).packageName);
				}
				// Stops scanning specialPackages at the first match. hasSpecialApp is never reset
				// here, so one match stays for the life of the activity.
				for (int k = 0; k < specialPackages.length && !hasSpecialApp; k++) {
					if (specialPackages[k].equals(recommendPackages[j])) {
						hasSpecialApp = true;
						break;
					}
				}
			}
		}
		// User-added rows start at index recommendCount and count when their own checked flag is
		// set.
		for (int j = recommendCount; j < appItems.size(); j++) {
			if (appItems.get(j).checked) {
				if (isArm64Only(this.mContext, appItems.get(j).packageName)) {
					packages64.add(appItems.get(j).packageName);
				} else {
					packages32.add(appItems.get(j).packageName);
				}
			}
		}

		if (packages64.size() > 0) {
			// The companion name is the own package plus ".b64", unless it already ends that way;
			// for example "x.y" becomes "x.y.b64", while "x.y.b64" is kept as it is.
			String b64Package = this.mContext.getPackageName();
			if (!b64Package.endsWith(".b64")) {
				b64Package = b64Package + ".b64";
			}
			//未安装b64时提示
			if (!isPackageInstalled(this.mContext, b64Package)) {
				Context ctx = this.mContext;
				Log.d(TAG, "showB64Dialog");
				// Any earlier prompt is closed before a new one is built, so only one is kept in
				// b64Dialog.
				dismissB64Dialog();
				Resources resources = ctx.getResources();
				String content = resources.getString(resources.getIdentifier("b64_hint1", "string", pkgName));
				String cancelText = resources.getString(resources.getIdentifier("b64_cancel", "string", pkgName));
				String downloadText = resources.getString(resources.getIdentifier("b64_download", "string", pkgName));
				// The prompt ends up null when the hint string is empty, the layout does not
				// inflate, or the activity is finishing; the show below then does nothing.
				Dialog dialog;
				if (ctx == null) {
					Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
					dialog = null;
				} else if (TextUtils.isEmpty(content)) {
					Log.d("CustomNoticeDialogUtil", "content is empty");
					dialog = null;
				} else {
					View view = ResourceHelper.inflate(ctx, "dialog_custom_ly");
					if (view == null) {
						dialog = null;
					} else {
						int themeId = ResourceHelper.getStyle(ctx, "pop_custom_dialog_theme");
						dialog = new Dialog(ctx, themeId);
						if (((Activity) ctx).isFinishing()) {
							Log.d("CustomNoticeDialogUtil", "activity is finish");
							dialog = null;
						} else {
							dialog.setContentView(view);
							LinearLayout checkboxLayout = (LinearLayout) view.findViewById(ResourceHelper.getId(ctx, "ll_checkbox"));
							if (checkboxLayout != null) {
								checkboxLayout.setVisibility(View.GONE);
							}
							Window window = dialog.getWindow();
							window.setBackgroundDrawableResource(ctx.getResources()
									.getIdentifier("dialog_bg_color", "color", ctx.getPackageName()));
							WindowManager.LayoutParams attributes = window.getAttributes();
							attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
							attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
							attributes.gravity = Gravity.CENTER;
							window.setAttributes(attributes);
							int contentId = ResourceHelper.getId(ctx, "fl_content");
							if (contentId != 0) {
								FrameLayout contentLayout = (FrameLayout) view.findViewById(contentId);
								if (contentLayout != null && !TextUtils.isEmpty(content)) {
									TextView textView = new TextView(ctx);
									textView.setText(content);
									textView.setTextColor(ResourceHelper.getColor(ctx, "dialog_content_color"));
									textView.setTextSize(16.0F);
									textView.setLineSpacing(15.0F, 1.0F);
									textView.setGravity(Gravity.CENTER);
									textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
									params.addRule(RelativeLayout.CENTER_IN_PARENT);
									RelativeLayout relativeLayout = new RelativeLayout(ctx);
									relativeLayout.setLayoutParams(params);
									relativeLayout.addView(textView);
									if (contentLayout.getChildCount() > 0) {
										contentLayout.removeAllViews();
									}
									contentLayout.addView(relativeLayout);
								}
							}
							final Dialog noticeDialog = dialog;
							int leftId = ResourceHelper.getId(ctx, "tv_left");
							TextView leftView = null;
							if (leftId != 0) {
								leftView = (TextView) view.findViewById(leftId);
								leftView.setVisibility(View.VISIBLE);
								if (!TextUtils.isEmpty(cancelText)) {
									leftView.setText(cancelText);
								}
							}
							// The left view shows the cancel text and the right view the download
							// text; both are wired to the same MarketDialogCallback for the
							// companion package.
							final MarketDialogCallback marketCallback = new MarketDialogCallback(this, ctx, b64Package);
							if (leftView != null) {
								leftView.setOnClickListener(new ConfirmClickListener(marketCallback, noticeDialog));
							}
							int rightId = ResourceHelper.getId(ctx, "tv_right");
							TextView rightView = null;
							if (rightId != 0) {
								rightView = (TextView) view.findViewById(rightId);
								if (!TextUtils.isEmpty(downloadText)) {
									rightView.setText(downloadText);
								}
							}
							if (rightView != null) {
								rightView.setOnClickListener(new CancelClickListener(marketCallback, noticeDialog));
							}
						}
					}
				}
				b64Dialog = dialog;
				if (b64Dialog != null && !b64Dialog.isShowing()) {
					b64Dialog.show();
				}
				return;
			}
		}
		// isAddDone is true unless a special package was among the ticked recommendations, since
		// recommendCount is never negative.
		isAddDone = recommendCount >= 0 && !hasSpecialApp;
		// Goes on when there is something to send or when user-added rows exist at all, even
		// unticked ones.
		if (packages32.size() > 0 || packages64.size() > 0 || appItems.size() > recommendCount) {
			if (packages32.size() > 0) {
				// The 32-bit set goes to SmtServService as one ";"-joined pkgs extra; for example
				// a, b and c become "a;b;c".
				isAdding32 = true;
				Intent intent = new Intent("com.galtenor.kxqp.action.addApps");
				intent.setComponent(new ComponentName(this.mContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
				StringBuilder stringBuilder = new StringBuilder();
				for (int i = 0; i < packages32.size(); i++) {
					if (i == packages32.size() - 1) {
						stringBuilder.append(packages32.get(i));
					} else {
						stringBuilder.append(packages32.get(i) + ";");
					}
				}
				Log.d(TAG, "addApps(): 32位=" + stringBuilder.toString());
				intent.putExtra("pkgs", stringBuilder.toString());
				this.mContext.startService(intent);
			} else {
				isAdding32 = false;
			}

			// The arm64 set starts an activity inside the companion package, with the same joined
			// list and the add action passed as an extra; FLAG_ACTIVITY_NEW_TASK is set on this
			// intent.
			if (packages64.size() > 0) {
				//launch 64 bit
				isAdding64 = true;
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(
						this.mContext.getPackageName() + ".b64",
						"com.galtenor.kxqp.sdk.PermissionRequestActivity"));
				intent.setPackage(this.mContext.getPackageName() + ".b64");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				StringBuilder stringBuilder = new StringBuilder();
				for (int i = 0; i < packages64.size(); i++) {
					if (i == packages64.size() - 1) {
						stringBuilder.append(packages64.get(i));
					} else {
						stringBuilder.append(packages64.get(i) + ";");
					}
				}
				Log.d(TAG, "addApps(): 64位=" + stringBuilder.toString());
				intent.putExtra("pkgs", stringBuilder.toString());
				intent.putExtra("action", "com.galtenor.kxqp.action.addApps");
				this.mContext.startActivity(intent);
			} else {
				isAdding64 = false;
			}

			// In this style branch the flow moves on by itself: MSG_PRE_FILL_PKG after 1000 ms and
			// progress dismissal after 1200 ms; otherwise the progress dialog stays up until the
			// done broadcasts arrive.
			if (defStyle != 0 && defBannerStyle == -1) {
				handler.removeMessages(MSG_HELLO_CANCEL_ADDING_PROCESS);
				Message msg = handler.obtainMessage(MSG_HELLO_CANCEL_ADDING_PROCESS);
				handler.sendMessageDelayed(msg, 1200L);
				handler.removeMessages(MSG_PRE_FILL_PKG);
				msg = handler.obtainMessage(MSG_PRE_FILL_PKG);
				handler.sendMessageDelayed(msg, 1000L);
			} else {
				showProgressDialog(false);
			}
			// Re-arms the 20 s MSG_START_NAV watchdog, which runs addSelectedApps again if
			// SmtServService is no longer running.
			handler.removeMessages(MSG_START_NAV);
			Message msg = handler.obtainMessage(MSG_START_NAV);
			handler.sendMessageDelayed(msg, 20000L);
		}
	}

	/**
	 * Loads the display style from global_config and, when none is stored yet, picks one and
	 * stores it. The theme is applied from defDisplayStyle2 in every case.
	 */
	private void initDisplayStyle() {
		SharedPreferences sharedPreferences = getSharedPreferences("global_config", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		defDisplayStyle = sharedPreferences.getInt("defDisplayStyle", -1);
		defDisplayStyle2 = sharedPreferences.getInt("defDisplayStyle2", defDisplayStyle2);
		// Without a stored style, 9 is used when forceStyleNine is set, 5 when random choice is
		// off, and otherwise 22 or 23.
		if (defDisplayStyle == -1) {
			if (forceStyleNine) {
				defDisplayStyle = 9;
			} else if (!randomStyleEnabled) {
				defDisplayStyle = 5;
			} else {
				getSharedPreferences("alipay", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
				// nextInt(1002) gives 0..1001, which holds 501 even and 501 odd values, so 22 and
				// 23 are equally likely.
				if (new Random().nextInt(1002) % 2 == 0) {
					defDisplayStyle = 22;
				} else {
					defDisplayStyle = 23;
				}
			}
			Log.d(TAG, "defDisplayStyle:" + defDisplayStyle);
			// Each value is committed with its own edit(), and only in this branch, so the stored
			// defDisplayStyle2 and defSwitchDisplayState are written only when a new style was
			// chosen.
			sharedPreferences.edit().putInt("defDisplayStyle", defDisplayStyle).commit();
			sharedPreferences.edit().putInt("defDisplayStyle2", defDisplayStyle2).commit();
			sharedPreferences.edit().putInt("defSwitchDisplayState", defSwitchDisplayState).commit();
		}
		ThemeSwitcher.applyTheme(defDisplayStyle2);
	}

	/**
	 * Reports whether /data has less than 50 MiB free; if StatFs fails, the exception is logged
	 * and the answer is false.
	 */
	private static boolean isLowMemory() {
		boolean lowMemory = false;
		try {
			StatFs fs = new StatFs("/data");
			fs.restat("/data");
			long available;
			// Uses the long getters from API 18; before that, the cast on the first operand makes
			// the product a long so that large volumes do not overflow an int.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long availableBlocksLong = fs.getAvailableBlocksLong();
				available = fs.getBlockSizeLong() * availableBlocksLong;
			} else {
				available = (long) fs.getAvailableBlocks() * fs.getBlockSize();
			}
			// The log rounds down to whole MiB; for example, 10000 free blocks of 4096 bytes are
			// 40960000 bytes, logged as 39M and counted as low.
			Log.d(TAG, "Memory:" + available / 1024L / 1024L + "M");
			if (available < 52428800L) {
				lowMemory = true;
			}
		} catch (Exception e) {
			Log.d(TAG, "checkMemory", e);
		}
		return lowMemory;
	}

	/**
	 * Concatenates the six pieces in order into a relative path starting with "/", resolved under
	 * external storage when it is mounted, otherwise under the app's data directory.
	 */
	private String getConfigDir() {
		String path = null;
		String[] parts = {"/.dyga", "meres.ap", "ps/game_", "res/3", "rd/con", "fig/"};
		String relative = "";
		for (int i = 0; i < 6; i++) {
			relative = relative + parts[i];
		}
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory().toString() + relative;
		}
		return TextUtils.isEmpty(path) ? "/data/data/" + mContext.getPackageName() + relative : path;
	}

	/**
	 * Fills the list behind the add-more footer. It appends launchable, non-system, non-excluded
	 * apps that are not listed yet and have no PluginInfo file. Priority packages keep scan order
	 * and come first; the rest are sorted by their pinyin sort key. Appending keeps the
	 * recommendation indices unchanged.
	 */
	static void loadInstalledApps(HelloActivity activity) {
		PackageManager packageManager = activity.getPackageManager();
		List<ApplicationInfo> list = null;
		try {
			// If building the list throws, it stays null and count becomes 0, so nothing is added.
			AppListHelper.cacheSystemApps(activity);
			list = AppListHelper.getInstalledApps(activity.mContext);
		} catch (Exception e) {
		}
		ArrayList<AppItem> priorityList = new ArrayList<AppItem>();
		ArrayList<AppItem> otherList = new ArrayList<AppItem>();
		int count = list != null && list.size() > 0 ? list.size() : 0;
		for (int i = 0; i < count; i++) {
			ApplicationInfo info = list.get(i);
			if (info == null || !isExcludedPackage(info.packageName)) {
				PackageInfo packageInfo = null;
				Intent launchIntentForPackage;
				// No launch intent skips the package; an exception here leaves the intent null,
				// which the check below also rejects.
				try {
					packageInfo = packageManager.getPackageInfo(info.packageName, 0);
					launchIntentForPackage = packageManager.getLaunchIntentForPackage(info.packageName);
					if (launchIntentForPackage == null) {
						continue;
					}
				} catch (Exception e) {
					launchIntentForPackage = null;
				}
				if (packageInfo != null && launchIntentForPackage != null
						&& !AppListHelper.isIgnoredPackage(info.packageName) && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					String packageName = info.packageName;
					boolean exists = false;
					// Duplicate check against every existing row, recommended and user-added
					// alike.
					for (AppItem item : activity.appItems) {
						exists = item.packageName.equals(packageName) ? true : exists;
					}
					if (!exists && !activity.mContext.getPackageName().equals(packageName)) {
						String label = null;
						Drawable drawable;
						try {
							label = packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
							drawable = packageInfo.applicationInfo.loadIcon(packageManager);
						} catch (Exception e) {
							drawable = null;
						}
						try {
							drawable = packageManager.getPackageInfo(packageName, 0).applicationInfo
									.loadIcon(packageManager);
						} catch (Exception e) {
						}
						// An app is only offered when it has a label and an icon and no PluginInfo
						// file exists for it under the gameplugins folder.
						if (label != null && drawable != null && !new File("/data/data/" + activity.mContext.getPackageName()
								+ "/gameplugins/" + packageName + "/PluginInfo").exists()) {
							AppItem item = activity.new AppItem();
							item.loadAppInfo(packageName);
							if (isPriorityPackage(packageName)) {
								priorityList.add(item);
							} else {
								otherList.add(item);
							}
						}
					}
				}
			}
		}
		// AppListHelper.release runs after the scan, before sorting and before the adapter is told
		// about the new rows.
		AppComparator comparator = activity.new AppComparator();
		AppListHelper.release();
		Collections.sort(otherList, comparator);
		activity.appItems.addAll(priorityList);
		activity.appItems.addAll(otherList);
		activity.adapter.notifyDataSetChanged();
	}

	/**
	 * Writes use_ignored=1 into the "hello" prefs; commit is synchronous, so the value is stored
	 * before the settings screen opens.
	 */
	static void markUsageIgnored(HelloActivity activity) {
		SharedPreferences.Editor editor = activity.getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
				.edit();
		editor.putInt("use_ignored", 1);
		editor.commit();
	}

	static Dialog clearFloatDialog(HelloActivity activity) {
		activity.floatDialog = null;
		return null;
	}

	/**
	 * Returns the index used into categoryDescs. Lists are checked in order and the first hit
	 * wins, so a name found in both defaultPackages and chatPackages gives 0; a name in none of
	 * the lists gives 3.
	 */
	static int getPackageCategory(String packageName) {
		for (int i = 0; i < defaultPackages.length; i++) {
			if (defaultPackages[i].equals(packageName)) {
				return 0;
			}
		}
		for (int i = 0; i < chatPackages.length; i++) {
			if (chatPackages[i].equals(packageName)) {
				return 1;
			}
		}
		for (int i = 0; i < gamePackages.length; i++) {
			if (gamePackages[i].equals(packageName)) {
				return 2;
			}
		}
		return 3;//通用
	}

	/**
	 * Returns the package that is in front, or null. Callers take a non-null result as proof that
	 * usage access works; a null can also mean no app came to the foreground in the last ten
	 * seconds.
	 */
	public static String getTopPackageName(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ActivityManager activityManager =
					(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// The first in the list of RunningTasks is always the foreground task.
			List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
			if (taskInfo != null && !taskInfo.isEmpty()) {
				return taskInfo.get(0).topActivity.getPackageName();
			}
		} else {
			// From Lollipop on, reads usage events from the last 10000 ms and keeps the last
			// MOVE_TO_FOREGROUND package, so the most recent move wins.
			final long end = System.currentTimeMillis();
			UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
			UsageEvents.Event event = new UsageEvents.Event();
			UsageEvents usageEvents = manager.queryEvents(end - 10000L, end);
			String pkg = "";
			while (usageEvents.hasNextEvent()) {
				usageEvents.getNextEvent(event);
				if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
					pkg = event.getPackageName();
				}
			}
			if (!TextUtils.isEmpty(pkg)) {
				return pkg;
			}
		}
		return null;
	}

	/**
	 * Fills the recommendation slots from pkgs until maxRecommendCount is reached. Each taken name
	 * goes into recommendPackages at index recommendCount, which is also its row index in
	 * appItems, so appItems must hold no other rows when this runs.
	 */
	private void addAppsFromList(PackageManager pkgManager, String[] pkgs) {
		Log.v(TAG, "start add appType：0");
		for (int i = 0; i < pkgs.length && recommendCount < maxRecommendCount; i++) {
			String packageName = pkgs[i];
			boolean exists = false;
			// Skips names already in a recommendation slot, so a duplicate inside pkgs is taken
			// only once.
			for (int j = 0; j < recommendPackages.length; j++) {
				//已存在
				if (recommendPackages[j] != null && packageName != null && recommendPackages[j].equals(packageName)) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				PackageInfo packageInfo = null;
				String name = null;
				Drawable drawable;
				try {
					name = pkgManager.getApplicationInfo(packageName, 0).loadLabel(pkgManager).toString();
					drawable = packageInfo.applicationInfo.loadIcon(pkgManager);
				} catch (Exception e) {
					drawable = null;
				}
				// The icon that counts comes from this second lookup; if it also fails, drawable
				// stays null and the package is skipped.
				try {
					drawable = pkgManager.getPackageInfo(packageName, 0).applicationInfo.loadIcon(pkgManager);
				} catch (Exception e) {
				}
				//不能为空信息 图标 和 插件应用
				if (name != null && drawable != null
						&& !new File("/data/data/" + mContext.getPackageName() + "/gameplugins/" + packageName + "/PluginInfo").exists()) {
					recommendPackages[recommendCount] = packageName;
					AppItem recomm = new AppItem();
					recomm.loadAppInfo(packageName);
					recomm.desc = categoryDescs[0];
					recomm.category = 0;
					appItems.add(recomm);
					recommendCount++;
					// Builds a comma-joined list of the names taken; for example, names a and b
					// give "a,b".
					if (recommendCount == 1) {
						uploadNames.append(packageName);
					} else {
						uploadNames.append("," + packageName);
					}
					// Bit value 1 marks that at least one recommendation came from this method.
					addedTypeMask |= 1;
					if (recommendCount >= maxRecommendCount) {
						break;
					}
				}
			}
		}
		Log.v(TAG, "end add appType：0");
	}

	/**
	 * Writes the bitmap as a PNG to path, creating the parent folders first; it returns false for
	 * a null bitmap or an empty or null path, or when writing throws. The quality value 100 has no
	 * effect on PNG output.
	 */
	public static boolean saveBitmap(Bitmap icon, String path) {
		if (icon != null && path != null && path.length() != 0) {
			File file = new File(path);
			if (!file.exists() || !file.isDirectory()) {
				file.getParentFile().mkdirs();
			}
			try {
				OutputStream os = new FileOutputStream(path);
				icon.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.close();
				return true;
			} catch (Exception ex) {
			}
		}
		return false;
	}

	/**
	 * @param view 需要被设置背景的view
	 * @param resId 背景的id
	 * @param resources 资源
	 */
	private static void setBackgroundRes(View view, int resId, Resources resources) {
		// Picks setBackground from API 16 on, and the older setBackgroundDrawable before that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(resources.getDrawable(resId));
		} else {
			view.setBackgroundDrawable(resources.getDrawable(resId));
		}
	}

	/**
	 * 点击添加或跳过后的操作(如果未授权则先授权)
	 */
	static void handleAddClick(HelloActivity activity, boolean withJump) {
		// On Lollipop and later, without usage access, asks for it with one of the two dialogs and
		// does nothing else. Before Lollipop, getRunningTasks answers without that grant, so the
		// flow goes on. withJump true skips adding and moves on through MSG_PRE_FILL_PKG; false
		// adds the ticked apps.
		if (!usageGranted && getTopPackageName(activity.mContext) != null) {
			usageGranted = true;
		}
		if (!usageGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String packageName = activity.mContext.getPackageName();
			int permissionId = activity.mContext.getResources().getIdentifier("usage_pemission_grant", "string", packageName);
			int appId = activity.mContext.getResources().getIdentifier("app_name", "string", packageName);
			String appName = activity.mContext.getString(appId);
			String permissionText = activity.mContext.getResources().getString(permissionId, appName);
			int grantId = activity.mContext.getResources().getIdentifier("grant", "string", packageName);
			String grantText = activity.mContext.getResources().getString(grantId);
			int laterId = activity.mContext.getResources().getIdentifier("set_later", "string", packageName);
			String laterText = activity.mContext.getResources().getString(laterId);
			if (!useUsageSettingDialog) {
				activity.showStandardDialog(0, true, permissionText, grantText, laterText);
			} else {
				activity.showUsageSettingDialog();
			}
		} else if (withJump) {
			activity.showProgressDialog(withJump);
			Message msg = activity.handler.obtainMessage(MSG_PRE_FILL_PKG);
			activity.handler.sendMessage(msg);
		} else {
			activity.addSelectedApps();
		}
	}

	/**
	 * Deletes every file under the given path, recursively; directories themselves, including the
	 * one passed in, are kept.
	 */
	private void deleteFiles(File file) {
		if (file.isFile()) {
			file.delete();
		} else {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					deleteFiles(child);
				}
			}
		}
	}

	/**
	 * A missing package makes getApplicationInfo throw, which is caught and reported as not
	 * installed.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean installed = false;
		try {
			if (context.getPackageManager().getApplicationInfo(packageName, 0) != null) {
				installed = true;
			}
		} catch (Exception e) {
		}
		return installed;
	}

	/**
	 * A layout name that does not resolve gives id 0 and a null view, not an exception.
	 */
	static View inflateLayout(Context context, String layoutName) {
		int layoutId = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
		return layoutId != 0 ? LayoutInflater.from(context).inflate(layoutId, null) : null;
	}

	/**
	 * Substring match, so any package name containing an entry of AppListHelper.GAME_PACKAGES
	 * counts; null gives false.
	 */
	private static boolean isPriorityPackage(String packageName) {
		boolean result = false;
		if (packageName != null) {
			for (int i = 0; i < AppListHelper.GAME_PACKAGES.length; i++) {
				if (packageName.contains(AppListHelper.GAME_PACKAGES[i])) {
					return true;
				}
			}
			return result;
		}
		return result;
	}

	private static String getStringByName(Context context, String name) {
		int stringId = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return stringId != 0 ? context.getResources().getString(stringId) : null;
	}

	/**
	 * Exact match against excludedPackages; a null name counts as excluded.
	 */
	static boolean isExcludedPackage(String packageName) {
		boolean result = false;
		if (packageName != null) {
			for (int i = 0; i < excludedPackages.length; i++) {
				if (packageName.equals(excludedPackages[i])) {
					return true;
				}
			}
			return result;
		}
		return true;
	}

	static boolean markMainStarted() {
		mainStarted = true;
		return true;
	}

	/**
	 * 应用不含32位so且本地so为64位ELF时返回true
	 */
	private static boolean isArm64Only(Context context, String packageName) {
		// True only when the APK has no 32-bit .so files and the first readable native library has
		// a 64-bit ELF header. Apps with no native libraries, or whose library directory cannot be
		// read, return false and go to the 32-bit set.
		if (packageName == null || packageName.length() <= 0) {
			return false;
		}
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
			if (applicationInfo == null) {
				return false;
			}
			boolean has32BitLib = false;
			try {
				// If the APK path is null or cannot be opened as a zip, the exception is printed
				// and has32BitLib stays false, so the native library check below decides.
				String apkPath = getInstalledApkPath(context, packageName);
				ZipFile file = new ZipFile(apkPath);
				Enumeration<? extends ZipEntry> enumeration = file.entries();
				while (enumeration.hasMoreElements()) {
					ZipEntry entry = enumeration.nextElement();
					int armIndex = entry.getName().indexOf("lib/armeabi/", 0);
					int armV7Index = entry.getName().indexOf("lib/armeabi-v7a/", 0);
					boolean isSo = entry.getName().endsWith(".so");
					// Any .so entry whose name contains lib/armeabi/ or lib/armeabi-v7a/ sets the
					// flag, and nothing clears it. For example, lib/armeabi-v7a/libx.so sets it,
					// while lib/arm64-v8a/libx.so and lib/armeabi/readme.txt leave it as it was.
					has32BitLib = armIndex == -1 && armV7Index == -1 || !isSo ? has32BitLib : true;
				}
				file.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (has32BitLib || applicationInfo.nativeLibraryDir == null) {
				return false;
			}
			boolean is64Bit = false;
			File[] files = new File(applicationInfo.nativeLibraryDir).listFiles();
			if (files != null) {
				int length = files.length;
				for (int i = 0; i < length; i++) {
					if (files[i].isFile()) {
						InputStream stream = new BufferedInputStream(new FileInputStream(files[i]));
						byte[] header = new byte[8];
						int total = 0;
						// Reads until more than 4 bytes are in or the stream ends; for example,
						// reads of 3 and then 5 bytes give a total of 8.
						do {
							int read = stream.read(header, total, 8 - total);
							if (read == -1) {
								break;
							}
							total += read;
						} while (total <= 4);
						stream.close();
						// Files of 4 bytes or fewer are skipped; the first file with more bytes
						// decides the outcome, and a non-64-bit header returns false right away.
						if (total > 4) {
							// ELF头第5字节为2表示64位
							if (header[4] == 2) {
								is64Bit = true;
								break;
							}
							return false;
						}
					}
				}
			}
			if (!is64Bit) {
				return false;
			}
			try {
				packageManager.getApplicationInfo(context.getPackageName() + ".b64", 0);
			} catch (Exception e) {
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns a path to the installed APK, or null. sourceDir from the package manager is tried
	 * first; only when that file does not exist are the fixed /data/app paths tried, then numbered
	 * suffixes -1 to -99.
	 */
	private static String getInstalledApkPath(Context context, String packageName) {
		int i = 1;
		String path;
		if (packageName != null && packageName.length() != 0) {
			path = "/data/app/" + packageName;
			// From Lollipop the numbered form is a folder holding base.apk, for example
			// /data/app/pkg-2/base.apk; earlier it is a file such as /data/app/pkg-2.apk.
			boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
			String altPath = "/data/app/" + packageName + ".apk";
			if (isLollipop) {
				path = "/data/app/" + packageName;
				altPath = "/data/app/" + packageName + "-1/base.apk";
			}
			try {
				path = new File(context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir).getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!new File(path).exists()) {
				if (new File(altPath).exists()) {
					path = altPath;
				} else {
					for (; i < 100; i++) {
						if (!isLollipop) {
							if (new File(path + "-" + i + ".apk").exists()) {
								path = path + "-" + i + ".apk";
								break;
							}
						} else if (new File(path + "-" + i + "/base.apk").exists()) {
							path = path + "-" + i + "/base.apk";
							break;
						}
					}
				}
				// A null result makes the ZipFile call in isArm64Only throw, and that caller
				// catches it.
				if (!new File(path).exists()) {
					Log.d(TAG, "getInstalledApkPath not find");
					path = null;
				}
			}
		} else {
			path = null;
		}
		return path;
	}

	/**
	 * Static setters such as this one and the clear methods below return the value they store.
	 */
	static boolean markFinishAfterScan() {
		finishAfterScan = true;
		return true;
	}

	static boolean clearAdding32(HelloActivity activity) {
		activity.isAdding32 = false;
		return false;
	}

	static boolean clearAdding64(HelloActivity activity) {
		activity.isAdding64 = false;
		return false;
	}

	static boolean markUsageGranted() {
		usageGranted = true;
		return true;
	}

	static void onJumpStarted() {}

	/**
	 * Builds the ";"-joined list sent to the add animation screen. It first takes ticked
	 * recommendations in index order. If fewer than recommendCount were taken, it fills from
	 * ticked user rows, scanning from the last row backwards. For example, with recommendCount 3,
	 * one ticked recommendation r and user rows x (ticked), y (ticked), z (unticked), the result
	 * is "r;y;x".
	 */
	static String getSelectedPackages(HelloActivity activity) {
		StringBuilder builder = new StringBuilder();
		int count = 0;
		for (int i = 0; i < activity.recommendChecked.length; i++) {
			if (activity.recommendChecked[i] && activity.recommendPackages[i] != null) {
				if (count > 0) {
					builder.append(";").append(activity.recommendPackages[i]);
				} else {
					builder.append(activity.recommendPackages[i]);
				}
				count++;
			}
		}
		if (count < activity.recommendCount) {
			for (int i = activity.appItems.size() - 1; i >= activity.recommendCount && count < activity.recommendCount; i--) {
				if (activity.appItems.get(i).checked) {
					if (count > 0) {
						builder.append(";").append(activity.appItems.get(i).packageName);
					} else {
						builder.append(activity.appItems.get(i).packageName);
					}
					count++;
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Shows the permission_string toast and finishes; the transition set right after finish
	 * applies to this exit.
	 */
	private void onPermissionDenied() {
		int stringId = mContext.getResources().getIdentifier("permission_string", "string", mContext.getPackageName());
		Toast.makeText(mContext, stringId, Toast.LENGTH_SHORT).show();
		finish();
		overridePendingTransition(0, fadeOutAnimId);
	}

	/**
	 * Cancels the progress dialog, despite the name, and nulls it so that the next
	 * showProgressDialog builds a fresh one with its current text.
	 */
	static void dismissUsageDialog(HelloActivity activity) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing() && activity != null && !activity.isFinishing()) {
			activity.progressDialog.cancel();
			activity.progressDialog = null;
		}
	}

	/**
	 * Either shows a low-storage notice or carries on with launch routing; the receiver
	 * registration and handleStart happen only when there is enough space.
	 */
	private void startInit() {
		String content = ResourceHelper.getString(this.mContext, "low_memory");
		String knowText = ResourceHelper.getString(this.mContext, "dialog_i_know");
		if (isLowMemory()) {
			// The notice is built inline and cannot be cancelled; its left button is hidden and
			// its right button finishes the activity through FinishOnConfirmListener.
			if (lowMemoryDialog == null || !lowMemoryDialog.isShowing()) {
				Context ctx = this.mContext;
				Dialog dialog;
				if (ctx == null) {
					Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
					dialog = null;
				} else if (TextUtils.isEmpty(content)) {
					Log.d("CustomNoticeDialogUtil", "content is empty");
					dialog = null;
				} else {
					View view = ResourceHelper.inflate(ctx, "dialog_custom_ly");
					if (view == null) {
						dialog = null;
					} else {
						int themeId = ResourceHelper.getStyle(ctx, "pop_custom_dialog_theme");
						dialog = new Dialog(ctx, themeId);
						if (((Activity) ctx).isFinishing()) {
							Log.d("CustomNoticeDialogUtil", "activity is finish");
							dialog = null;
						} else {
							dialog.setContentView(view);
							LinearLayout checkboxLayout = (LinearLayout) view.findViewById(ResourceHelper.getId(ctx, "ll_checkbox"));
							if (checkboxLayout != null) {
								checkboxLayout.setVisibility(View.GONE);
							}
							Window window = dialog.getWindow();
							window.setBackgroundDrawableResource(ctx.getResources()
									.getIdentifier("dialog_bg_color", "color", ctx.getPackageName()));
							WindowManager.LayoutParams attributes = window.getAttributes();
							attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
							attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
							attributes.gravity = Gravity.CENTER;
							window.setAttributes(attributes);
							int contentId = ResourceHelper.getId(ctx, "fl_content");
							if (contentId != 0) {
								FrameLayout contentLayout = (FrameLayout) view.findViewById(contentId);
								if (contentLayout != null && !TextUtils.isEmpty(content)) {
									TextView textView = new TextView(ctx);
									textView.setText(content);
									textView.setTextColor(ResourceHelper.getColor(ctx, "dialog_content_color"));
									textView.setTextSize(16.0F);
									textView.setLineSpacing(15.0F, 1.0F);
									textView.setGravity(Gravity.CENTER);
									textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
									params.addRule(RelativeLayout.CENTER_IN_PARENT);
									RelativeLayout relativeLayout = new RelativeLayout(ctx);
									relativeLayout.setLayoutParams(params);
									relativeLayout.addView(textView);
									if (contentLayout.getChildCount() > 0) {
										contentLayout.removeAllViews();
									}
									contentLayout.addView(relativeLayout);
								}
							}
							final Dialog noticeDialog = dialog;
							int leftId = ResourceHelper.getId(ctx, "tv_left");
							TextView leftView = null;
							if (leftId != 0) {
								leftView = (TextView) view.findViewById(leftId);
								leftView.setVisibility(View.GONE);
								if (!TextUtils.isEmpty("")) {
									leftView.setText("");
								}
							}
							if (leftView != null) {
								leftView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										noticeDialog.dismiss();
									}
								});
							}
							int rightId = ResourceHelper.getId(ctx, "tv_right");
							TextView rightView = null;
							if (rightId != 0) {
								rightView = (TextView) view.findViewById(rightId);
								if (!TextUtils.isEmpty(knowText)) {
									rightView.setText(knowText);
								}
							}
							if (rightView != null) {
								rightView.setOnClickListener(new DialogUtil.ConfirmClickListener(new FinishOnConfirmListener(this), noticeDialog));
							}
						}
					}
				}
				lowMemoryDialog = dialog;
				if (lowMemoryDialog != null) {
					lowMemoryDialog.setCancelable(false);
				}
				if (lowMemoryDialog != null && !lowMemoryDialog.isShowing()) {
					lowMemoryDialog.show();
				}
			}
		} else {
			gameCenterFirstStart = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
					.getBoolean("gameCenterFirstStart", true);
			Log.d(TAG, "onCreate: " + gameCenterFirstStart);
			pinyinUtil = PinyinUtil.getInstance();
			// needSplash is stored as the opposite of whether a process named after the package is
			// already running.
			startMode = isProcessRunning();
			if (!startMode) {
				Log.d(TAG, "is code boot");
				getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit().putBoolean("needSplash", true)
						.apply();
			} else {
				getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit().putBoolean("needSplash", false)
						.apply();
			}
			// Registered before handleStart, because some branches of handleStart finish the
			// activity.
			IntentFilter filter = new IntentFilter();
			filter.addAction(this.mContext.getPackageName() + "action.finish.hello");
			this.mContext.registerReceiver(finishReceiver, filter);
			finishReceiverRegistered = true;
			handleStart();
		}
	}

	/**
	 * Sends the launch to the nav screen, the pay screen or the main activity, or builds the guide
	 * list. It returns false only when the guide list was built, and true on every other path.
	 */
	private boolean handleStart() {
		boolean result = true;
		// The overlay-permission state is checked on each call, including calls from onNewIntent
		// and the countdown.
		floatWindowMode = checkFloatWindowOp();
		SharedPreferences sharedPreferences = getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		// Without a stored value, nav defaults to the opposite of gameCenterFirstStart, so a first
		// start with no stored nav flag takes the nav path.
		isNav = sharedPreferences.getBoolean("nav", !gameCenterFirstStart);
		Log.d(TAG, "mIsNav = " + isNav);
		if (!isNav) {
			// The nav path first deletes every file under the config directory, then records the
			// new-user timestamps and picks the display style if the guide has not been seen.
			String configDir = getConfigDir();
			if (configDir != null && new File(configDir).exists()) {
				deleteFiles(new File(configDir));
			}
			guideViewed = sharedPreferences.getBoolean("guide_viewed", false);
			if (!guideViewed) {
				sharedPreferences.edit().putBoolean("new_usr", true).commit();
				sharedPreferences.edit().putLong("new_usr_time", System.currentTimeMillis()).commit();
				sharedPreferences.edit().putLong("recomm_new_usr_time", System.currentTimeMillis()).commit();
				initDisplayStyle();
				NetUtils.init(mContext);
			}
			useBlueTitle = defDisplayStyle == 7;
			notStyleNine = defDisplayStyle != 9;
			// Both onboarding paths set defStyle 0 and defBannerStyle 1, so later checks for
			// defStyle != 0 && defBannerStyle == -1 take their other branch.
			defBannerStyle = 1;
			defStyle = 0;
			Intent intent = new Intent();
			intent.setClassName(this, "com.galtenor.kxqp.swipe.NavActivity2");
			intent.setPackage(getPackageName());
			intent.putExtra("defDisplayStyle", defDisplayStyle);
			Log.d(TAG, "enter Nav2");
			startActivity(intent);
			String appRootDir = GameUtilBuild.getAppRootDir(this);
			File file = new File(appRootDir, "game_res/adverinfo.cfg");
			if (file.exists() && file.isFile()) {
				file.delete();
			}
			// serviceStarted stops MSG_ON_LAUNCH_GAME from sending the init action a second time
			// in this process.
			serviceStarted = true;
			Intent initIntent = new Intent("com.galtenor.kxqp.action.init");
			initIntent.setComponent(new ComponentName(mContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
			initIntent.putExtra("defDisplayStyle", defDisplayStyle);
			mContext.startService(initIntent);
			finish();
		} else {
			guideViewed = sharedPreferences.getBoolean("guide_viewed", false);
			boolean proNav = sharedPreferences.getBoolean("pronav", false);
			boolean payEnabled = isPayEnabled();
			boolean isStyleNine = defDisplayStyle == 9;
			// The pay screen is used when pronav is false, payment is available and the style is
			// not 9; it gets the target activity to come back to, then this activity finishes.
			if (!proNav && payEnabled && !isStyleNine) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(getPackageName(),
						"com.galtenor.kxqp.pay.ali.PayMoreCountsActivity"));
				if (!guideViewed) {
					intent.putExtra("targetActivity", "com.galtenor.kxqp.ui.HelloActivity");
				} else {
					intent.putExtra("activity", "com.galtenor.kxqp.ui.MainActivity");
					intent.putExtra("startMode", startMode);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				finish();
			} else {
				// Clears all rows first, so that addAppsFromList can write recommendation slots
				// that match row positions.
				appItems.clear();
				GameUtilBuild.getInstance();
				int platformType = GameUtilBuild.getPlatformType();
				SharedPreferences extractPrefs = getSharedPreferences("extractInfo",
						Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
				SharedPreferences platformPrefs = getSharedPreferences("platform",
						Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
				int savedType = platformPrefs.getInt("ptype", -1);
				// firstStart is read before gameCenterFirstStart may be removed below, so the
				// later check uses the value from before the reset.
				boolean firstStart = extractPrefs.getBoolean("gameCenterFirstStart", true);
				// A missing stored platform type, or a positive one that differs from the current
				// type, resets guide_viewed, gameCenterFirstStart and the stored app lists. For
				// example, a stored -1 resets everything and the current type is then saved.
				if (savedType == -1 || savedType > 0 && platformType != savedType) {
					guideViewed = false;
					sharedPreferences.edit().remove("guide_viewed").commit();
					extractPrefs.edit().remove("gameCenterFirstStart").commit();
					SharedPreferences appsConfig = getSharedPreferences("appsConfig",
							Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
					appsConfig.edit().remove("app_list").commit();
					appsConfig.edit().remove("rminfo").commit();
				}
				if (savedType < 0 || platformType != savedType) {
					platformPrefs.edit().putInt("ptype", platformType).commit();
				}
				// With the guide not seen, any plugin folder whose name does not end in one of the
				// four listed names counts as existing use; that counts as having seen the guide
				// only when this is not the first start.
				if (!guideViewed && new File("/data/data/" + getPackageName() + "/gameplugins").exists()) {
					File[] files = new File("/data/data/" + getPackageName() + "/gameplugins").listFiles();
					if (files != null) {
						int length = files.length;
						for (int j = 0; j < length; j++) {
							if (files[j] != null) {
								String name = files[j].getName();
								if (name != null && !name.endsWith("com.google.android.gsf")
										&& !name.endsWith("com.google.android.gsf.login")
										&& !name.endsWith("com.google.android.gms") && !name.endsWith("lb_packages")) {
									guideViewed = true;
									break;
								}
							}
						}
					}
					if (guideViewed) {
						guideViewed = !firstStart;
					}
				}
				isFirstGuide = !guideViewed;
				if (guideViewed) {
					SharedPreferences globalConfig = getSharedPreferences("global_config",
							Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
					defStyle = globalConfig.getInt("defStyle", -1);
					defBannerStyle = globalConfig.getInt("defBannerStyle", -1);
					// The stored defBannerStyle is overwritten with 1 right after being read, and
					// defStyle becomes 0 below, so only defDisplayStyle and defDisplayStyle2 take
					// effect from the stored config.
					defBannerStyle = 1;
					defDisplayStyle = globalConfig.getInt("defDisplayStyle", -1);
					ThemeSwitcher.applyTheme(defDisplayStyle2 = globalConfig.getInt("defDisplayStyle2", defDisplayStyle2));
					defStyle = 0;
					// When new_main_version is positive and a process named after the package is
					// running, the main screen is delayed by the MSG_GO_MAIN polling, with the
					// adv_bg background shown meanwhile; otherwise the main activity starts right
					// away.
					if (getSharedPreferences("platform", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE)
							.getInt("new_main_version", -1) > 0) {
						if (isProcessRunning()) {
							try {
								String packageName = mContext.getPackageName();
								int bgId = getResources().getIdentifier("adv_bg", "drawable", packageName);
								getWindow().getDecorView().setBackgroundResource(bgId);
							} catch (Exception e) {
							}
							handler.removeMessages(MSG_GO_MAIN);
							handler.sendEmptyMessageDelayed(MSG_GO_MAIN, 1000L);
						} else {
							Log.d(TAG, "startMain>>>1");
							startMainActivity();
							finish();
						}
					} else {
						Log.d(TAG, "startMain>>>2");
						startMainActivity();
						finish();
					}
				} else {
					initDisplayStyle();
					defStyle = 0;
					defBannerStyle = 1;
					notStyleNine = defDisplayStyle != 9;
					Context applicationContext = getApplicationContext();
					Log.d(TAG, "requestShowOneKeyLoginConfig: ");
					// Builds a JSON body with the package, channel ids, versions and device
					// identifiers and posts it through NetUtils.postRequest; OneKeyLoginCallback
					// handles the answer. JSON or package lookup errors are printed and the screen
					// is built anyway.
					JSONObject object = new JSONObject();
					GameUtilBuild gameUtilBuild = GameUtilBuild.getInstance();
					try {
						PackageInfo packageInfo = applicationContext.getPackageManager()
								.getPackageInfo(getPackageName(), 0);
						object.put("pkg", getPackageName());
						object.put("mainCh", GameUtilBuild.getMainChId(applicationContext));
						object.put("subCh", GameUtilBuild.getSubChId(applicationContext));
						object.put("mainVer", gameUtilBuild.getMainVersion());
						object.put("compVer", gameUtilBuild.getCompVersion());
						object.put("verCode", packageInfo.versionCode);
						object.put("verName", packageInfo.versionName);
						object.put("androidId", gameUtilBuild.getAndroidId(applicationContext));
						object.put("imei", gameUtilBuild.getIMEI(applicationContext));
						NetUtils.postRequest("https://config.example/onekeyswitch.php", object.toString(),
								new OneKeyLoginCallback(this));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					initFirstStartView();
					pkgName = getPackageName();
					// The add-more footer row reads its icon, label and description from resources
					// named add_more and add_more_desc.
					resId = getResources().getIdentifier("add_more", "drawable", pkgName);
					Drawable drawable = getResources().getDrawable(resId);
					addMoreItem.icon = drawable;
					resId = getResources().getIdentifier("add_more", "string", getPackageName());
					addMoreItem.label = getResources().getString(resId);
					resId = getResources().getIdentifier("add_more_desc", "string", getPackageName());
					addMoreItem.desc = getResources().getString(resId);
					useBlueTitle = defDisplayStyle == 7;
					int titleBgId = ThemeColors.getThemeColorId(this, "add_title_bg");
					if (titleBgId != 0) {
						setStatusBarTint(this, titleBgId);
					}
					// The two done actions and "addgame" are registered as two filters on the same
					// receiver; onDestroy calls unregisterReceiver once, which removes every
					// filter registered for that receiver.
					IntentFilter filter = new IntentFilter();
					filter.addAction(getPackageName() + ".action.addList.done");
					filter.addAction(getPackageName() + ".b64.action.addList.done");
					registerReceiver(addListReceiver, filter);
					IntentFilter filter1 = new IntentFilter();
					filter1.addAction(getPackageName() + "addgame");
					receiverRegistered = true;
					registerReceiver(addListReceiver, filter1);
					resId = getResources().getIdentifier("lv_apps", "id", getPackageName());
					if (resId != 0) {
						ListView listView = (ListView) findViewById(resId);
						final ViewHolder footerHolder = new ViewHolder(this);
						View footer = footerHolder.root;
						footerHolder.checkBox.setVisibility(View.GONE);
						footerHolder.icon.setImageDrawable(addMoreItem.icon);
						footerHolder.desc.setText(addMoreItem.desc);
						footerHolder.name.setText(addMoreItem.label);
						footerHolder.margin.setVisibility(View.VISIBLE);
						// Clicking the footer loads all other installed apps into the list and
						// hides the footer, so the load happens once per footer.
						footer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								loadInstalledApps(HelloActivity.this);
								footerHolder.root.setVisibility(View.GONE);
							}
						});
						listView.addFooterView(footer);
						selectedPackages.clear();
						// Pre-ticks at most the first two recommendations (j ≤ 1); for example,
						// with three recommendations, rows 0 and 1 start ticked and row 2 does
						// not.
						for (int j = 0; j < recommendCount && j <= 1; j++) {
							selectedPackages.add(appItems.get(j).packageName);
						}
						listView.setAdapter(adapter);
					}
					resId = getResources().getIdentifier("ll_data_move", "id", getPackageName());
					if (resId != 0) {
						findViewById(resId).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Opens the main activity with the progress dialog showing, then
								// closes the dialog and finishes 2000 ms later.
								showProgressDialog(true);
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("from", "hello");
								intent.putExtra("startMode", startMode);
								intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.MainActivity"));
								startActivity(intent);
								onJumpStarted();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										dismissUsageDialog(HelloActivity.this);
										finish();
									}
								}, 2000L);
							}
						});
					}
					result = false;
				}
			}
		}
		return result;
	}

	static boolean clearPendingAdd(HelloActivity activity) {
		activity.pendingAdd = false;
		return false;
	}

	/**
	 * True when the class named below can be loaded or pay.dex exists, and server_flag in the
	 * "alipay" prefs is above 0. For example, with the class present and no stored flag, the
	 * default 1 gives true; with no class and no dex file, the result is false.
	 */
	private boolean isPayEnabled() {
		boolean enabled = false;
		String payDex = "/data/data/" + getPackageName() + File.separatorChar + ".platformcache" + File.separatorChar + "pay"
				+ File.separatorChar + "pay.dex";
		try {
			Class.forName("com.alipay.sdk.app.PayTask", false, getApplicationContext().getClassLoader());
		} catch (ClassNotFoundException e) {
			if (!new File(payDex).exists()) {
				return enabled;
			}
			Log.d(TAG, "no pay dex...");
		}
		SharedPreferences sharedPreferences = getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		int serverFlag = sharedPreferences.getInt("server_flag", 1);
		sharedPreferences.getInt("status", 0);
		if (serverFlag > 0) {
			enabled = true;
		}
		return enabled;
	}

	/**
	 * 通过AppOps检查悬浮窗权限(op 24)，被禁止时返回1
	 */
	private int checkFloatWindowOp() {
		// Calls AppOpsManager.checkOp through reflection on KitKat and later, with op 24, the
		// calling uid and the own package; outside a binder call, getCallingUid returns this
		// process's uid. Any failure leaves the result 0.
		int mode = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				Object appOps = getSystemService(Context.APP_OPS_SERVICE);
				if (appOps != null) {
					Method method = appOps.getClass().getMethod("checkOp", int.class, int.class, String.class);
					if (method != null) {
						mode = (Integer) method.invoke(appOps, 24,
								Binder.getCallingUid(), getPackageName()) == AppOpsManager.MODE_IGNORED ? 1 : 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mode;
	}

	static Dialog clearUsageSystemDialog(HelloActivity activity) {
		activity.usageSystemDialog = null;
		return null;
	}

	/**
	 * Builds the guide screen: it starts the cache build, loads the layout, fills the recommended
	 * rows, restores user rows after onNewIntent and wires the buttons. handleStart calls it after
	 * the receivers are registered and before the list adapter is set.
	 */
	private void initFirstStartView() {
		// MSG_ON_LAUNCH_GAME runs 100 ms later, after this method has returned and the layout is
		// up.
		if (!skipInitMessage) {
			handler.removeMessages(MSG_ON_LAUNCH_GAME);
			Message message = handler.obtainMessage(MSG_ON_LAUNCH_GAME);
			handler.sendMessageDelayed(message, 100L);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		String packageName = mContext.getPackageName();
		setContentView(getResources().getIdentifier("first_start_activity", "layout", packageName));
		int titleLayoutId = getResources().getIdentifier("first_title_layout", "id", packageName);
		if (titleLayoutId != 0) {
			View view = findViewById(titleLayoutId);
			if (view != null) {
				String colorName = useBlueTitle ? "add_title_bg_blue" : "add_title_bg";
				int colorId = getResources().getIdentifier(colorName, "color", packageName);
				if (colorId != 0) {
					ButtonStyler.setBackground(colorId, view, this);
				}
			}
		}
		backView = (TextView) findViewById(getResources().getIdentifier("first_tv_back", "id", packageName));
		backView.setOnClickListener(startMainListener);
		// descs has three entries for recommendations taken from all installed apps; categoryDescs
		// has four, in the order of getPackageCategory's results 0 to 3.
		String[] descs = {getStringByName(this, "class_sns_desc"), getStringByName(this, "class_comm_desc"), getStringByName(this, "class_generic_desc")};
		categoryDescs[0] = getStringByName(this, "class_sns_desc");
		categoryDescs[1] = getStringByName(this, "class_comm_desc");
		categoryDescs[2] = getStringByName(this, "class_game_desc");
		categoryDescs[3] = getStringByName(this, "class_generic_desc");
		addedTypeMask = 0;
		recommendCount = 0;
		uploadNames.setLength(0);
		PackageManager packageManager = getPackageManager();
		// Only the first maxRecommendCount slots are cleared, which are the only ones
		// addAppsFromList and the loop below write.
		for (int i = 0; i < maxRecommendCount; i++) {
			recommendPackages[i] = null;
		}
		addAppsFromList(packageManager, defaultPackages);
		// The upload runs later on the handler, but only the names taken from defaultPackages are
		// in uploadNames, since the installed-apps fill below does not add to it.
		handler.sendEmptyMessage(MSG_UPLOAD_APP_LIST);
		if (recommendCount < maxRecommendCount) {
			List<ApplicationInfo> list = null;
			try {
				list = AppListHelper.getInstalledApps(mContext);
			} catch (Exception e) {
			}
			int count = list != null && list.size() > 0 ? list.size() : 0;
			// Fills the remaining slots from all installed apps. Unlike loadInstalledApps, a
			// system app is kept here unless it is also in the ignored list.
			for (int i = 0; i < count && recommendCount < maxRecommendCount; i++) {
				ApplicationInfo info = list.get(i);
				PackageInfo packageInfo = null;
				if (info == null || !isExcludedPackage(info.packageName)) {
					Intent intent = null;
					try {
						packageInfo = packageManager.getPackageInfo(info.packageName, 0);
						intent = packageManager.getLaunchIntentForPackage(info.packageName);
						if (intent == null) {
							continue;
						}
					} catch (Exception e) {
					}
					if (packageInfo != null && intent != null
							&& (!AppListHelper.isIgnoredPackage(info.packageName) || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
						String appPackage = info.packageName;
						boolean exists = false;
						for (AppItem item : appItems) {
							exists = item.packageName.equals(appPackage) ? true : exists;
						}
						if (!exists && !mContext.getPackageName().equals(appPackage)) {
							String label = null;
							Drawable drawable = null;
							try {
								label = packageManager.getApplicationInfo(appPackage, 0).loadLabel(packageManager)
										.toString();
								drawable = packageInfo.applicationInfo.loadIcon(packageManager);
							} catch (Exception e) {
							}
							try {
								drawable = packageManager.getPackageInfo(appPackage, 0).applicationInfo
										.loadIcon(packageManager);
							} catch (Exception e) {
							}
							if (label != null && drawable != null && !new File("/data/data/" + mContext.getPackageName()
									+ "/gameplugins/" + appPackage + "/PluginInfo").exists()) {
								recommendPackages[recommendCount] = appPackage;
								AppItem item = new AppItem();
								item.loadAppInfo(appPackage);
								// descs[recommendCount] stays in range because the loop only runs
								// while recommendCount < maxRecommendCount, which is 3.
								item.desc = descs[recommendCount];
								appItems.add(item);
								recommendCount++;
							}
						}
					}
				}
			}
		}
		// The saved "addgame" string is read only when the activity came back through onNewIntent;
		// onDestroy empties it.
		String addedGames = sharedPreferences.getString("addgame", null);
		if (addedGames != null && fromNewIntent) {
			for (String s : addedGames.split(":")) {
				// Each piece is a package name followed by one digit, 1 for ticked; for example
				// "com.a1:com.b0" restores com.a ticked and com.b unticked. Pieces of two
				// characters or fewer are skipped.
				if (s != null && s != "" && s.length() > 2) {
					AppItem item = new AppItem();
					item.loadAppInfo(s.substring(0, s.length() - 1));
					if ("1".equals(s.substring(s.length() - 1).trim())) {
						item.checked = true;
					}
					item.desc = getResources()
							.getString(getResources().getIdentifier("class_generic_desc", "string", getPackageName()));
					appItems.add(item);
				}
			}
		}
		int okId = getResources().getIdentifier("first_start_ok", "id", packageName);
		if (okId != 0) {
			okButton = (TextView) findViewById(okId);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handleAddClick(HelloActivity.this, false);
				}
			});
			// The OK button starts hidden; checkedChangeListener slides it in when the first row
			// gets ticked.
			okButton.setVisibility(View.GONE);
			lastCheckedCount = 0;
			okAfterView = findViewById(getResources().getIdentifier("first_start_ok_after", "id", packageName));
			ViewUtils.setViewBackground(okButton, ThemeColors.getThemeColor(mContext, "first_enable_bg"), "first_start_ok");
		}
		int jumpId = getResources().getIdentifier("jump_to", "id", packageName);
		if (jumpId != 0) {
			findViewById(jumpId).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handleAddClick(HelloActivity.this, true);
				}
			});
		}
		int loginId = getResources().getIdentifier("tv_login_in", "id", packageName);
		if (loginId != 0) {
			TextView loginView = (TextView) findViewById(loginId);
			loginView.setVisibility(View.GONE);
			loginView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showProgressDialog(true);
					Message message = handler.obtainMessage(MSG_LOGIN);
					handler.sendMessageDelayed(message, 1000L);
					onJumpStarted();
				}
			});
		}
	}

	/**
	 * Looks for a running process whose name is exactly the package name; an empty or null process
	 * list gives false.
	 */
	private boolean isProcessRunning() {
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningAppProcesses();
		if (runningAppProcesses != null && !runningAppProcesses.isEmpty()) {
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();
			ActivityManager.RunningAppProcessInfo info;
			do {
				if (!iterator.hasNext()) {
					return false;
				}
				info = iterator.next();
			} while (info == null || !info.processName.equals(getPackageName()));
			return true;
		}
		return false;
	}

	static Dialog clearUsageDialog(HelloActivity activity) {
		activity.usageDialog = null;
		return null;
	}

	/**
	 * Cancels the MSG_START_NAV watchdog, so it cannot run addSelectedApps after the main activity
	 * has been opened, then opens the main activity with startMode.
	 */
	private void startMainActivity() {
		getSharedPreferences("platform", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getBoolean("AllorHalf", true);
		handler.removeMessages(MSG_START_NAV);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("startMode", startMode);
		intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.MainActivity"));
		startActivity(intent);
	}

	/**
	 * Removes each listed overlay when a WindowManager was obtained, then clears the list either
	 * way.
	 */
	final void removeFloatViews() {
		if (windowManager != null) {
			for (View view : floatViews) {
				windowManager.removeView(view);
			}
		}
		floatViews.clear();
	}

	/**
	 * Opens showStandardDialog type 1 with only the exit button, since the cancel text is null;
	 * tapping exit finishes the activity.
	 */
	private void showFloatPermissionDialog() {
		String packageName = mContext.getPackageName();
		int grantId = mContext.getResources().getIdentifier("float_window_permission_grant", "string", packageName);
		int appId = mContext.getResources().getIdentifier("app_name", "string", packageName);
		String message = String.format(mContext.getResources().getString(grantId), mContext.getResources().getString(appId));
		int exitId = mContext.getResources().getIdentifier("exit_now", "string", packageName);
		showStandardDialog(1, false, message, mContext.getResources().getString(exitId), null);
	}

	/**
	 * Replaces any overlays from an earlier round, then inflates a new note view and fills its
	 * icon and text. The icon and text ids are looked up with activity.pkgName, so that field must
	 * already be set.
	 */
	static void buildUsageNoteView(final HelloActivity activity) {
		if (activity.windowManager != null) {
			for (View view : floatViews) {
				activity.windowManager.removeView(view);
			}
		}
		floatViews.clear();
		int layoutId = activity.mContext.getResources().getIdentifier("usage_note", "layout", activity.mContext.getPackageName());
		activity.usageNoteView = LayoutInflater.from(activity.mContext).inflate(layoutId, null);
		activity.usageNoteView.setOnClickListener(new FloatViewsClickListener(activity));
		int iconViewId = activity.getResources().getIdentifier("iv_usage_note_app_icon", "id", activity.pkgName);
		ImageView iconView = (ImageView) activity.usageNoteView.findViewById(iconViewId);
		int iconId = activity.getResources().getIdentifier("icon", "drawable", activity.pkgName);
		iconView.setImageDrawable(activity.getResources().getDrawable(iconId));
		int noteViewId = activity.getResources().getIdentifier("tv_usage_note", "id", activity.pkgName);
		TextView noteView = (TextView) activity.usageNoteView.findViewById(noteViewId);
		int noteId = activity.getResources().getIdentifier("usage_pemission_note", "string", activity.pkgName);
		int appNameId = activity.getResources().getIdentifier("app_name", "string", activity.pkgName);
		noteView.setText(String.format(activity.mContext.getResources().getString(noteId),
				activity.mContext.getResources().getString(appNameId)));
	}

	/**
	 * Builds the dialog for type 0, 1 or 2 only while that type's field is null; later calls just
	 * show the stored one. The message and button texts are fixed when the dialog is built.
	 */
	public final void showStandardDialog(final int type, boolean cancelable, String message, String sureText, String cancelText) {
		if (type == 0 && usageDialog == null || type == 1 && floatDialog == null || type == 2 && usageSystemDialog == null) {
			String packageName = getPackageName();
			int layoutId = getResources().getIdentifier("ly_stand_dialog", "layout", packageName);
			ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(layoutId, null);
			View view = group.findViewById(getResources().getIdentifier("std_ll_dialog", "id", packageName));
			int borderId = getResources().getIdentifier("dr_border_dialog", "drawable", packageName);
			if (borderId != 0) {
				setBackgroundRes(view, borderId, getResources());
			}
			((TextView) group.findViewById(getResources().getIdentifier("std_tx_message", "id", packageName)))
					.setText(message);
			int sureId = getResources().getIdentifier("std_bt_sure", "id", packageName);
			if (sureId != 0) {
				View sureView = group.findViewById(sureId);
				if (sureText != null) {
					sureView.setVisibility(View.VISIBLE);
					if (sureView instanceof TextView) {
						((TextView) sureView).setText(sureText);
					}
					sureView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (type) {
								// Type 0 OK opens the usage-access settings for a result, shows
								// the overlay note after 500 ms and starts polling after 1000 ms;
								// if the settings screen cannot be opened, the flow moves on
								// through MSG_PRE_FILL_PKG.
								case 0:
									try {
										Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivityForResult(intent, requestCodeUsage);
										handler.removeMessages(MSG_FLOAT_WINDOW_SHOW);
										Message msg = handler.obtainMessage(MSG_FLOAT_WINDOW_SHOW);
										msg.arg1 = 1;
										handler.sendMessageDelayed(msg, 500L);
										markUsageIgnored(HelloActivity.this);
										handler.removeMessages(MSG_GET_RUNNING_TOP_ACTIVITY);
										Message msg1 = handler.obtainMessage(MSG_GET_RUNNING_TOP_ACTIVITY);
										handler.sendMessageDelayed(msg1, 1000L);
									} catch (Exception e) {
										Message msg = handler.obtainMessage(MSG_HELLO_CANCEL_ADDING_PROCESS);
										handler.sendMessage(msg);
										handler.removeMessages(MSG_PRE_FILL_PKG);
										Message msg1 = handler.obtainMessage(MSG_PRE_FILL_PKG);
										handler.sendMessage(msg1);
									}
									if (usageDialog != null && usageDialog.isShowing()) {
										usageDialog.dismiss();
										clearUsageDialog(HelloActivity.this);
									}
									break;
								case 1:
									finish();
									if (floatDialog != null && floatDialog.isShowing()) {
										floatDialog.dismiss();
										clearFloatDialog(HelloActivity.this);
									}
									break;
								// Type 2 OK does the same as type 0. On failure it stops polling
								// and then either moves on or, when the overlay op is ignored,
								// opens the overlay-permission dialog.
								case 2:
									try {
										Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivityForResult(intent, requestCodeUsage);
										handler.removeMessages(MSG_FLOAT_WINDOW_SHOW);
										Message msg = handler.obtainMessage(MSG_FLOAT_WINDOW_SHOW);
										msg.arg1 = 1;
										handler.sendMessageDelayed(msg, 500L);
										markUsageIgnored(HelloActivity.this);
										handler.removeMessages(MSG_GET_RUNNING_TOP_ACTIVITY);
										Message msg1 = handler.obtainMessage(MSG_GET_RUNNING_TOP_ACTIVITY);
										handler.sendMessageDelayed(msg1, 1000L);
									} catch (Exception e) {
										Message msg = handler.obtainMessage(MSG_HELLO_CANCEL_ADDING_PROCESS);
										handler.sendMessage(msg);
										handler.removeMessages(MSG_GET_RUNNING_TOP_ACTIVITY);
										if (floatWindowMode != 1) {
											handler.removeMessages(MSG_PRE_FILL_PKG);
											Message msg1 = handler.obtainMessage(MSG_PRE_FILL_PKG);
											handler.sendMessage(msg1);
										} else {
											handler.removeMessages(MSG_USAGE_AUTH_FOR_SYSTEM);
											Message msg1 = handler.obtainMessage(MSG_USAGE_AUTH_FOR_SYSTEM);
											msg1.arg1 = 1;
											handler.sendMessage(msg1);
										}
									}
									if (usageSystemDialog != null && usageSystemDialog.isShowing()) {
										usageSystemDialog.dismiss();
										clearUsageSystemDialog(HelloActivity.this);
									}
									break;
								default:
									break;
							}
						}
					});
				} else {
					sureView.setVisibility(View.GONE);
				}
			}
			int cancelId = getResources().getIdentifier("std_bt_cancel", "id", packageName);
			if (cancelId != 0) {
				View cancelView = group.findViewById(cancelId);
				if (cancelText != null) {
					cancelView.setVisibility(View.VISIBLE);
					if (cancelView instanceof TextView) {
						((TextView) cancelView).setText(cancelText);
					}
					cancelView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (type) {
								// Type 0 cancel closes the prompt and adds the ticked apps without
								// usage access, then records use_ignored.
								case 0:
									if (usageDialog != null && usageDialog.isShowing()) {
										usageDialog.dismiss();
										clearUsageDialog(HelloActivity.this);
									}
									addSelectedApps();
									markUsageIgnored(HelloActivity.this);
									break;
								case 1:
									if (floatDialog != null && floatDialog.isShowing()) {
										floatDialog.dismiss();
										clearFloatDialog(HelloActivity.this);
									}
									break;
								case 2:
									finish();
									if (usageSystemDialog != null && usageSystemDialog.isShowing()) {
										usageSystemDialog.dismiss();
										clearUsageSystemDialog(HelloActivity.this);
									}
									break;
								default:
									break;
							}
						}
					});
				} else {
					cancelView.setVisibility(View.GONE);
				}
			}
			int foldBgId = getResources().getIdentifier("dr_fold_dialog_bg", "drawable", packageName);
			if (foldBgId != 0) {
				setBackgroundRes(group, foldBgId, getResources());
			}
			int styleId = getResources().getIdentifier("custom_dialog_theme", "style", packageName);
			DialogInterface.OnKeyListener backFinishListener = new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							finish();
							return true;
						default:
							return false;
					}
				}
			};
			Window window = null;
			// For type 0 the back key finishes the activity only when the dialog is not
			// cancelable; types 1 and 2 finish on back in every case.
			if (type == 0) {
				usageDialog = new Dialog(this, styleId);
				usageDialog.setContentView(group);
				usageDialog.setCanceledOnTouchOutside(cancelable);
				if (!cancelable) {
					usageDialog.setOnKeyListener(backFinishListener);
				}
				window = usageDialog.getWindow();
			} else if (type == 1) {
				floatDialog = new Dialog(this, styleId);
				floatDialog.setContentView(group);
				floatDialog.setCanceledOnTouchOutside(cancelable);
				floatDialog.setOnKeyListener(backFinishListener);
				window = floatDialog.getWindow();
			} else if (type == 2) {
				usageSystemDialog = new Dialog(this, styleId);
				usageSystemDialog.setContentView(group);
				usageSystemDialog.setCanceledOnTouchOutside(cancelable);
				usageSystemDialog.setOnKeyListener(backFinishListener);
				window = usageSystemDialog.getWindow();
			}
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams attributes = window.getAttributes();
			WindowManager wm = (WindowManager) group.getContext().getSystemService(Context.WINDOW_SERVICE);
			// The window takes the full display size, so the dialog covers the screen.
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			attributes.width = width;
			attributes.height = height;
			window.setAttributes(attributes);
		}
		switch (type) {
			case 0:
				if (usageDialog != null && !usageDialog.isShowing() && mContext != null) {
					usageDialog.show();
				}
				break;
			case 1:
				if (floatDialog != null && !floatDialog.isShowing() && mContext != null) {
					floatDialog.show();
				}
				break;
			case 2:
				if (usageSystemDialog != null && !usageSystemDialog.isShowing() && mContext != null) {
					usageSystemDialog.show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Built once; the note text is picked from isJump at build time, so later calls reuse that
	 * text until dismissUsageDialog nulls the dialog. The back key is swallowed and outside
	 * touches are ignored, so the user cannot close it.
	 */
	public final void showProgressDialog(boolean isJump) {
		if (progressDialog == null) {
			View contentView = LayoutInflater.from(this).inflate(
					getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName()),
					null,
					false);
			getResources().getIdentifier("custom_progress_dialog_layout01", "id", getPackageName());
			ImageView iv = (ImageView) contentView.findViewById(
					getResources().getIdentifier("custom_progress_dialog_img", "id",
							getPackageName()));
			int spinnerId = getResources().getIdentifier("spinner", "drawable", getPackageName());
			iv.setImageDrawable(getResources().getDrawable(spinnerId));
			iv.startAnimation(AnimationUtils.loadAnimation(this,
					getResources().getIdentifier("progress_animator", "anim", getPackageName())));
			((TextView) contentView.findViewById(getResources().getIdentifier("progress_note", "id", getPackageName())))
					.setText(isJump ? getResources().getIdentifier("hello_jump_initial", "string", getPackageName())
							: getResources().getIdentifier("adding", "string", getPackageName()));
			final int styleId = getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
			progressDialog = new Dialog(this, styleId);
			int bgId = getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
			progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(bgId));
			progressDialog.setContentView(contentView);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							return true;
						default:
							return false;
					}
				}
			});
			contentView.findViewById(getResources()
					.getIdentifier("ll_more_info", "id", getPackageName()));
			contentView.findViewById(getResources()
					.getIdentifier("iv_more_info", "id", getPackageName()));
		}
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	public final void dismissB64Dialog() {
		try {
			if (b64Dialog != null && b64Dialog.isShowing()) {
				b64Dialog.dismiss();
				b64Dialog = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "dismissDialog()", e);
			b64Dialog = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (appItems != null && appItems.size() == 0) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 returns from the app details screen and checks permissions again; code 314
		// returns from the usage-access settings.
		switch (requestCode) {
			case 0:
				if (PermissionUtil.hasMissingPermission(mContext)) {
					onPermissionDenied();
					break;
				}
				startInit();
				break;
			// If access now works, the two-button flow sets pendingAdd and posts
			// MSG_UPDATE_STATE_HOME. Otherwise polling starts after 1 s, carrying arg1 1 in the
			// two-button flow so that a later grant adds the apps.
			case 314: {
				if (!usageGranted && getTopPackageName(mContext) != null) {
					usageGranted = true;
				}
				if (usageGranted) {
					if (!useUsageSettingDialog) {
						pendingAdd = true;
						handler.removeMessages(MSG_UPDATE_STATE_HOME);
						handler.sendEmptyMessage(MSG_UPDATE_STATE_HOME);
					}
					break;
				}
				handler.removeMessages(MSG_GET_RUNNING_TOP_ACTIVITY);
				Message msg = handler.obtainMessage(MSG_GET_RUNNING_TOP_ACTIVITY);
				if (!useUsageSettingDialog) {
					pendingAdd = true;
					msg.arg1 = 1;
				}
				handler.sendMessageDelayed(msg, 1000L);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Assigned before super.onCreate, so any use of it during the base class's onCreate sees
		// false.
		applyTopMargin = false;
		super.onCreate(bundle);
		this.mContext = this;
		fadeOutAnimId = getResources().getIdentifier("fade_out", "anim", getPackageName());
		// With permissions missing, one of two non-cancelable dialogs is shown, and startInit
		// waits for onActivityResult or onRequestPermissionsResult; with none missing, startInit
		// runs at once.
		if (PermissionUtil.hasMissingPermission(this.mContext)) {
			if (PermissionUtil.checkPermissions(this)) {
				final PermissionUtil permissionUtil = PermissionUtil.getInstance();
				Context ctx = this.mContext;
				// This branch sends the user to the app details settings; the result comes back on
				// request code 0 and is handled in onActivityResult. Cancelling goes to
				// onPermissionDenied.
				final PermissionUtil.PermissionCallback callback = new PermissionUtil.PermissionCallback() {
					@Override
					public void onCancel() {
						onPermissionDenied();
					}

					@Override
					public void onConfirm() {
						try {
							Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
							intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
							startActivityForResult(intent, requestCodePermission);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				if (ctx != null) {
					Resources resources = ctx.getResources();
					String packageName = ctx.getPackageName();
					int titleId = resources.getIdentifier("permission_dialog_title", "string", packageName);
					int messageId = resources.getIdentifier("permission_dialog_message2", "string", packageName);
					int jumpId = resources.getIdentifier("permission_dialog_btn_jump", "string", packageName);
					int cancelId = resources.getIdentifier("permission_dialog_btn_cancel", "string", packageName);
					permissionUtil.dismissDialog();
					ViewGroup group = (ViewGroup) ResourceHelper.inflate(ctx, "permission_guide_dialog");
					View view = group.findViewById(resources.getIdentifier("ll_dialog", "id", packageName));
					int borderId = resources.getIdentifier("dr_border_dialog", "drawable", packageName);
					if (borderId != 0) {
						ButtonStyler.setBackground(borderId, view, resources);
					}
					int titleViewId = ResourceHelper.getId(ctx, "tx_title");
					if (titleViewId != 0) {
						((TextView) group.findViewById(titleViewId)).setText(titleId);
					}
					int messageViewId = ResourceHelper.getId(ctx, "tx_message");
					if (messageViewId != 0) {
						((TextView) group.findViewById(messageViewId)).setText(messageId);
					}
					int sureViewId = ResourceHelper.getId(ctx, "bt_sure");
					if (sureViewId != 0) {
						TextView sureView = (TextView) group.findViewById(sureViewId);
						sureView.setText(jumpId);
						sureView.setOnClickListener(new PermissionUtil.ConfirmClickListener(permissionUtil, callback));
						sureView.setText(jumpId);
					}
					int cancelViewId = ResourceHelper.getId(ctx, "bt_cancel");
					if (cancelViewId != 0) {
						TextView cancelView = (TextView) group.findViewById(cancelViewId);
						cancelView.setText(cancelId);
						cancelView.setOnClickListener(new PermissionUtil.CancelClickListener(permissionUtil, callback));
					}
					group.setBackgroundColor(resources.getColor(resources.getIdentifier("transparent", "color",
							packageName)));
					int themeId = ctx.getResources().getIdentifier("pop_custom_dialog_theme", "style", packageName);
					permissionUtil.dialog = new Dialog(ctx, themeId);
					permissionUtil.dialog.setContentView(group);
					permissionUtil.dialog.setCancelable(false);
					Window window = permissionUtil.dialog.getWindow();
					window.setGravity(Gravity.CENTER);
					WindowManager.LayoutParams attributes = window.getAttributes();
					WindowManager wm = (WindowManager) group.getContext().getSystemService(Context.WINDOW_SERVICE);
					attributes.width = wm.getDefaultDisplay().getWidth();
					attributes.height = wm.getDefaultDisplay().getHeight();
					window.setAttributes(attributes);
					if (!permissionUtil.dialog.isShowing()) {
						permissionUtil.dialog.show();
					}
				}
			} else {
				// This branch requests the runtime permissions directly; its single button has no
				// cancel option, and the answer arrives in onRequestPermissionsResult.
				final PermissionUtil permissionUtil = PermissionUtil.getInstance();
				Context ctx = this.mContext;
				final PermissionUtil.PermissionCallback callback = new PermissionUtil.PermissionCallback() {
					@Override
					public void onCancel() {
						onPermissionDenied();
					}

					@Override
					public void onConfirm() {
						PermissionUtil.requestPermissions(HelloActivity.this, PermissionUtil.PERMISSIONS);
					}
				};
				if (ctx != null) {
					Resources resources = ctx.getResources();
					String packageName = ctx.getPackageName();
					String title = ctx.getString(resources.getIdentifier("permission_dialog_title", "string",
							packageName));
					int messageId = resources.getIdentifier("permission_dialog_message1", "string", packageName);
					int appNameId = resources.getIdentifier("app_name", "string", packageName);
					String message = String.format(resources.getString(messageId), resources.getString(appNameId));
					String knowText = ctx.getString(resources.getIdentifier("permission_dialog_btn_i_know", "string",
							packageName));
					permissionUtil.dismissDialog();
					ViewGroup group = (ViewGroup) ResourceHelper.inflate(ctx, "permission_guide_dialog");
					View view = group.findViewById(resources.getIdentifier("ll_dialog", "id", packageName));
					int borderId = resources.getIdentifier("dr_border_dialog", "drawable", packageName);
					if (borderId != 0) {
						ButtonStyler.setBackground(borderId, view, resources);
					}
					int titleViewId = ResourceHelper.getId(ctx, "tx_title");
					if (titleViewId != 0) {
						((TextView) group.findViewById(titleViewId)).setText(title);
					}
					int messageViewId = ResourceHelper.getId(ctx, "tx_message");
					if (messageViewId != 0) {
						((TextView) group.findViewById(messageViewId)).setText(message);
					}
					int sureViewId = ResourceHelper.getId(ctx, "bt_sure");
					if (sureViewId != 0) {
						TextView sureView = (TextView) group.findViewById(sureViewId);
						sureView.setText(knowText);
						sureView.setOnClickListener(new PermissionUtil.ConfirmClickListener(permissionUtil, callback));
						sureView.setText(knowText);
					}
					int cancelViewId = ResourceHelper.getId(ctx, "bt_cancel");
					if (cancelViewId != 0) {
						group.findViewById(cancelViewId).setVisibility(View.GONE);
					}
					group.setBackgroundColor(resources.getColor(resources.getIdentifier("transparent", "color",
							packageName)));
					int themeId = ctx.getResources().getIdentifier("pop_custom_dialog_theme", "style", packageName);
					permissionUtil.dialog = new Dialog(ctx, themeId);
					permissionUtil.dialog.setContentView(group);
					permissionUtil.dialog.setCancelable(false);
					Window window = permissionUtil.dialog.getWindow();
					window.setGravity(Gravity.CENTER);
					WindowManager.LayoutParams attributes = window.getAttributes();
					WindowManager wm = (WindowManager) group.getContext().getSystemService(Context.WINDOW_SERVICE);
					attributes.width = wm.getDefaultDisplay().getWidth();
					attributes.height = wm.getDefaultDisplay().getHeight();
					window.setAttributes(attributes);
					if (!permissionUtil.dialog.isShowing()) {
						permissionUtil.dialog.show();
					}
				}
			}
		} else {
			startInit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties "addgame", so user rows saved by onStop can only be restored by onNewIntent
		// while this activity is still alive.
		getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit().putString("addgame", "").commit();
		if (isFirstGuide && receiverRegistered) {
			unregisterReceiver(addListReceiver);
		}
		if (usageDialog != null) {
			usageDialog.dismiss();
			usageDialog = null;
		}
		if (floatDialog != null) {
			floatDialog.dismiss();
			floatDialog = null;
		}
		// Removes the repeating poll and countdown messages, so the handler does not run them
		// against a destroyed activity.
		handler.removeMessages(MSG_GET_RUNNING_TOP_ACTIVITY);
		handler.removeMessages(MSG_COUNTDOWN);
		if (finishReceiver != null && finishReceiverRegistered) {
			unregisterReceiver(finishReceiver);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// fromNewIntent must be set before handleStart, since initFirstStartView reads it to
		// restore saved rows.
		fromNewIntent = true;
		handleStart();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult");
		// Any result other than PERMISSION_GRANTED leads to onPermissionDenied; an empty result
		// array passes the loop and goes to startInit.
		if (requestCode == requestCodePermission) {
			Log.d(TAG, "result size = " + grantResults.length);
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "未开启权限");
					onPermissionDenied();
					return;
				}
			}
			startInit();
			Log.d(TAG, "权限打开" + grantResults.length);
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on resume so that handler steps waiting on isStopped can add apps again.
		isStopped = false;
		// Only the guide screen needs these checks. Each branch checks the overlay op again,
		// because the user may come back from the settings screen.
		if (isNav && !guideViewed) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Both -1 means the styles were never set; a grant found by getTopPackageName closes
			// the usage prompt, and without one the full-screen prompt is shown on Lollipop and
			// later.
			if (defStyle == -1 && defBannerStyle == -1) {
				if (!usageGranted && getTopPackageName(mContext) != null) {
					usageGranted = true;
				}
				if ((floatWindowMode = checkFloatWindowOp()) == 1) {
					showFloatPermissionDialog();
				} else {
					if (floatDialog != null && floatDialog.isShowing() && !isFinishing()) {
						floatDialog.dismiss();
						floatDialog = null;
					}
					if (usageSystemDialog != null && usageSystemDialog.isShowing() && !isFinishing()) {
						usageSystemDialog.dismiss();
						usageSystemDialog = null;
					}
				}
				if (useUsageSettingDialog) {
					if (floatWindowMode != 1 && !usageGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						String packageName = mContext.getPackageName();
						int permissionId = mContext.getResources().getIdentifier("usage_pemission_grant", "string", packageName);
						int appId = mContext.getResources().getIdentifier("app_name", "string", packageName);
						String appName = mContext.getString(appId);
						mContext.getResources().getString(permissionId, appName);
						int grantId = mContext.getResources().getIdentifier("grant", "string", packageName);
						mContext.getResources().getString(grantId);
						showUsageSettingDialog();
					}
				} else if (usageGranted && pendingAdd) {
					handler.removeMessages(MSG_UPDATE_STATE_HOME);
					handler.sendEmptyMessage(MSG_UPDATE_STATE_HOME);
				}
				if (usageGranted && usageDialog != null && usageDialog.isShowing() && !isFinishing()) {
					usageDialog.dismiss();
					usageDialog = null;
				}
				// Overlays added while the user was away are taken down when the activity comes
				// back.
				removeFloatViews();
			} else if (defStyle != 0 && defBannerStyle == -1) {
				if (defStyle == 1) {
					if (!usageGranted && getTopPackageName(mContext) != null) {
						usageGranted = true;
					}
				} else {
					// Any defStyle other than 1 in this branch counts usage as granted and
					// switches to the two-button flow.
					usageGranted = true;
					useUsageSettingDialog = false;
				}
				if ((floatWindowMode = checkFloatWindowOp()) == 1) {
					showFloatPermissionDialog();
				} else {
					if (floatDialog != null && floatDialog.isShowing() && !isFinishing()) {
						floatDialog.dismiss();
						floatDialog = null;
					}
					if (usageSystemDialog != null && usageSystemDialog.isShowing() && !isFinishing()) {
						usageSystemDialog.dismiss();
						usageSystemDialog = null;
					}
				}
				if (useUsageSettingDialog) {
					if (floatWindowMode != 1 && !usageGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						String packageName = mContext.getPackageName();
						int permissionId = mContext.getResources().getIdentifier("usage_pemission_grant", "string", packageName);
						int appId = mContext.getResources().getIdentifier("app_name", "string", packageName);
						String appName = mContext.getString(appId);
						mContext.getResources().getString(permissionId, appName);
						int grantId = mContext.getResources().getIdentifier("grant", "string", packageName);
						mContext.getResources().getString(grantId);
						showUsageSettingDialog();
					}
				} else if (usageGranted && pendingAdd) {
					handler.removeMessages(MSG_UPDATE_STATE_HOME);
					handler.sendEmptyMessage(MSG_UPDATE_STATE_HOME);
				}
				if (usageGranted && usageDialog != null && usageDialog.isShowing() && !isFinishing()) {
					usageDialog.dismiss();
					usageDialog = null;
				}
			} else {
				// After the guide path of handleStart sets defStyle 0 and defBannerStyle 1,
				// neither earlier condition holds, so this branch marks usage as granted, selects
				// the two-button flow and clears the overlay state.
				usageGranted = true;
				useUsageSettingDialog = false;
				floatWindowMode = 0;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks the activity stopped and saves user-added rows (index recommendCount and up) as
		// package name plus a digit, joined by ":"; for example "com.a1:com.b0".
		isStopped = true;
		SharedPreferences sharedPreferences = getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		StringBuffer buffer = null;
		for (int i = recommendCount; i < appItems.size(); i++) {
			AppItem item = appItems.get(i);
			if (buffer == null) {
				buffer = new StringBuffer(new StringBuilder().append(item.packageName).append(item.checked ? 1 : 0).toString());
			} else {
				buffer.append(new StringBuilder(":").append(item.packageName).append(item.checked ? 1 : 0).toString());
			}
		}
		// Nothing is written when there are no user rows; when there are, the empty write is at
		// once replaced by the new list.
		if (buffer != null) {
			sharedPreferences.edit().putString("addgame", "").commit();
			sharedPreferences.edit().putString("addgame", buffer.toString()).commit();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Intent intent = getIntent();
		// A null intent finishes the activity; a non-empty "hello" extra broadcasts package name +
		// "action.finish.self" on each focus change.
		if (intent == null) {
			finish();
		} else {
			String hello = null;
			try {
				hello = intent.getStringExtra("hello");
			} catch (Exception e) {
			}
			if (!TextUtils.isEmpty(hello)) {
				Intent finishIntent = new Intent(mContext.getPackageName() + "action.finish.self");
				mContext.sendBroadcast(finishIntent);
			}
		}
	}

	/**
	 * One list row: label, description, icon, package name, category, sort key and ticked state.
	 * The adapter and the add logic read its fields directly.
	 */
	private final class AppItem {
		String label;
		String desc;
		Drawable icon;
		String packageName;
		int category;
		String sortKey = "";
		boolean checked = false;

		AppItem() {}

		/**
		 * packageName is assigned only after the label and pinyin steps succeed; if they throw, it
		 * stays null. The icon that counts comes from the second lookup below.
		 */
		public final void loadAppInfo(String packname) {
			PackageManager pkgManager = getPackageManager();
			try {
				label = pkgManager.getApplicationInfo(packname, 0).loadLabel(pkgManager).toString();
				// The sort key is the first pinyin character in upper case when it is A–Z,
				// otherwise "#"; AppComparator puts "#" after letters.
				String pinyin = pinyinUtil.toPinyin(label).substring(0, 1).toUpperCase();
				if (pinyin.matches("[A-Z]")) {
					sortKey = pinyin.toUpperCase();
				} else {
					sortKey = "#";
				}
				// The description defaults to the label; callers that want a category text set
				// desc afterwards.
				desc = label;
				packageName = packname;
				PackageInfo packageInfo = null;
				icon = packageInfo.applicationInfo.loadIcon(pkgManager);
			} catch (Exception e) {
			}
			try {
				icon = pkgManager.getPackageInfo(packname, 0).applicationInfo.loadIcon(pkgManager);
			} catch (Exception e) {
			}
		}

		/**
		 * Updates checked and the running checkedCount; the count is floored at 0, so for example
		 * an uncheck at 0 gives -1, which is raised back to 0.
		 */
		final void setChecked(boolean checked) {
			this.checked = checked;
			checkedCount = checked ? checkedCount + 1 : checkedCount - 1;
			if (checkedCount < 0) {
				checkedCount = 0;
			}
		}
	}

	/**
	 * Holds the views of one list row, inflated from ly_first_recomm_item. Its constructor also
	 * writes the outer pkgName and resId fields.
	 */
	public final class ViewHolder {
		public String packageName;
		public ViewGroup root;
		/**
		 * 需要被设置背景的view
		 */
		View background;
		public ImageView icon;
		public TextView name;
		public TextView desc;
		public TextView margin;
		public CheckBox checkBox;

		public ViewHolder(Context context) {
			pkgName = context.getPackageName();
			// The row layout must contain the background, icon, name, desc and margin ids; no null
			// check guards these, while the checkbox is wired only when its id resolves.
			root = (ViewGroup) inflateLayout(context, "ly_first_recomm_item");
			resId = getResources().getIdentifier("first_main_layout", "id", getPackageName());
			background = root.findViewById(resId);
			int bgId = getResources().getIdentifier("first_recomm_item_bg", "drawable", context.getPackageName());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				background.setBackground(getResources().getDrawable(bgId));
			} else {
				background.setBackgroundDrawable(getResources().getDrawable(bgId));
			}
			int iconId = getResources().getIdentifier("app_icon_01", "id", pkgName);
			icon = (ImageView) root.findViewById(iconId);
			int nameId = getResources().getIdentifier("app_name_01", "id", pkgName);
			name = (TextView) root.findViewById(nameId);
			int descId = getResources().getIdentifier("app_desc_01", "id", pkgName);
			desc = (TextView) root.findViewById(descId);
			int marginId = getResources().getIdentifier("margin_t", "id", pkgName);
			margin = (TextView) root.findViewById(marginId);
			margin.setVisibility(View.GONE);
			int checkBoxId = getResources().getIdentifier("check_box_01", "id", pkgName);
			if (checkBoxId != 0) {
				checkBox = (CheckBox) root.findViewById(checkBoxId);
				int drawableId = getResources().getIdentifier("recomm_checkbox", "drawable", pkgName);
				Drawable drawable = getResources().getDrawable(drawableId);
				checkBox.setButtonDrawable(drawable);
				checkBox.setChecked(false);
			}
		}
	}

	/**
	 * Equal keys compare as 0, "#" sorts after every letter, and letters compare by String order.
	 * For example, ("B", "#") gives -1, so B comes first, and ("#", "A") gives 1.
	 */
	public final class AppComparator implements Comparator<AppItem> {
		@Override
		public final int compare(AppItem recomm1, AppItem recomm2) {
			return recomm1.sortKey.equals(recomm2.sortKey) ? 0 : recomm2.sortKey.equals("#") ? -1 : recomm1.sortKey.equals("#") ? 1 : recomm1.sortKey.compareTo(recomm2.sortKey);
		}
	}

	/**
	 * Draws appItems row by row; getItemId is the row position, and clicks work on appItems
	 * directly.
	 */
	public final class AppAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			return appItems.size();
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			if (pkgName == null) {
				pkgName = getPackageName();
			}
			ViewHolder holder;
			// Reuses the holder stored in the row's tag when there is one; otherwise a new row is
			// inflated.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder(HelloActivity.this);
			}
			View itemView = holder.root;
			itemView.setTag(holder);
			// The row itself is made non-clickable here, but setOnClickListener below turns
			// clicking back on; the checkbox is not clickable, so only a row click toggles the
			// tick.
			itemView.setClickable(false);
			holder.checkBox.setTag(appItems.get(position));
			// The listener is attached before setChecked is called, so binding a row also triggers
			// the OK button logic.
			holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
			holder.packageName = appItems.get(position).packageName;
			// A recommended row shows ticked only if its name is in selectedPackages, and binding
			// it also sets recommendChecked and the AppItem's flag; user rows show their own
			// checked flag.
			if (position < recommendCount && selectedPackages.contains(holder.packageName)) {
				recommendChecked[position] = true;
				appItems.get(position).setChecked(true);
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			if (position >= recommendCount) {
				holder.checkBox.setChecked(appItems.get(position).checked);
			}
			final ViewHolder finalHolder = holder;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() instanceof ViewHolder) {
						ViewHolder clicked = (ViewHolder) v.getTag();
						if (clicked.checkBox != null) {
							// For recommended rows, selectedPackages, recommendChecked and the
							// AppItem are updated together, so getView and addSelectedApps see the
							// same state.
							if (position < recommendCount) {
								if (!clicked.checkBox.isChecked() && !selectedPackages.contains(clicked.packageName)) {
									selectedPackages.add(clicked.packageName);
									recommendChecked[position] = true;
									// The AppItem is updated before the checkbox, because the
									// checkbox change fires checkedChangeListener, which counts
									// AppItem flags.
									appItems.get(position).setChecked(true);
									clicked.checkBox.setChecked(true);
								} else if (clicked.checkBox.isChecked() && selectedPackages.contains(clicked.packageName)) {
									selectedPackages.remove(finalHolder.packageName);
									recommendChecked[position] = false;
									appItems.get(position).setChecked(false);
									clicked.checkBox.setChecked(false);
								}
							} else {
								// User rows flip the AppItem flag first and then copy it to the
								// checkbox, in the same order and for the same reason.
								appItems.get(position).setChecked(!clicked.checkBox.isChecked());
								clicked.checkBox.setChecked(appItems.get(position).checked);
							}
							int count = recommendCount;
						}
					}
				}
			});
			AppItem recomm = appItems.get(position);
			holder.icon.setImageDrawable(recomm.icon);
			holder.name.setText(recomm.label);
			holder.desc.setText(recomm.desc);
			// The checkbox cannot be clicked by itself, so the tick always goes through the row
			// click handler above.
			holder.checkBox.setClickable(false);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.margin.setVisibility(View.GONE);
			return itemView;
		}
	}
}
