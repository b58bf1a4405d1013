package com.galtenor.kxqp.swipe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.ButtonStyler;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.ui.BaseFragmentActivity;
import com.galtenor.kxqp.ui.ViewPagerAdapter;
import com.galtenor.kxqp.ui.HelloActivity;
import com.galtenor.kxqp.ui.util.ThemeSwitcher;

import java.util.ArrayList;
import java.util.List;

public class NavActivity2 extends BaseFragmentActivity {
	final boolean hasInstalledApps() {
		boolean result = false;

		// 检测本机是否安装了足够多的APP
		PackageManager pm = getPackageManager();
		int installedCount = 0;
		for (int i = 0; i < AppListHelper.GAME_PACKAGES.length
				&& installedCount < 3; i++) {
			Intent intent = null;
			try {
				intent = pm.getLaunchIntentForPackage(AppListHelper.GAME_PACKAGES[i]);
			} catch (Exception e) {
				intent = null;
			}

			if (intent != null) {
				installedCount++;
				if (AppListHelper.GAME_PACKAGES[i].equals("com.tencent.mm")
						|| AppListHelper.GAME_PACKAGES[i].equals("com.facebook.katana")
						|| AppListHelper.GAME_PACKAGES[i].equals("com.whatsapp")) {
					installedCount = 3;
				}
			}
		}

		if (installedCount >= 3) {
			result = true;
		}

		return result;
	}
    SharedPreferences prefs;
    final private int mode = 2;
    Context context;
    int displayStyle = -1;
    long fadeDuration = 350;
    private boolean navFinished = false;

    private long minDelay = 100;
    private long maxDelay = 600;
    private int statusBarColor;

    private boolean dialogShowing=false;
    Dialog progressDialog = null;


    private void setupViewPager() {
        if(guideLayout!=null) {
       	 guideLayout.setVisibility(View.GONE);
        }
        if(pagerContainer!=null){
        	pagerContainer.setVisibility(View.VISIBLE);
        }
        
        Log.d("NavActivity2", "mFl_mjb_view_pager = " + viewPager);
        if (viewPager != null)
        {
            int layoutId = 0;
            ArrayList<View> pageList = new ArrayList<View>();
            for(int i=1;;i++) {
           	 layoutId = getResources().getIdentifier("nav_page_" + i, "layout", getPackageName());
           	 Log.d("NavActivity2", "layoutId = " + layoutId);
           	 if (layoutId == 0) {
           		 break;
           	 }
           	 View view = getLayoutInflater().inflate(layoutId, null, false);
                pageList.add(view);
            }

            ViewPagerAdapter adapter = new ViewPagerAdapter(pageList);
            viewPager.setAdapter(adapter);

            if (ThemeSwitcher.containsTargetValue(new int[]{}))
            {
                float density = getResources().getDisplayMetrics().density;

                LinearLayout ll_navigation = null;
                int linearLayoutId = getResources().getIdentifier("ll_navigation", "id", getPackageName());
                if (linearLayoutId > 0)
                {
                    ll_navigation = (LinearLayout) findViewById(linearLayoutId);
                }

                final List<View> dots = new ArrayList<View>();
                if (ll_navigation != null)
                {
                    ll_navigation.setVisibility(View.VISIBLE);
                    int drawable_navigation = getResources().getIdentifier("point_navigation", "drawable", getPackageName());
                    for (int i = 0; i < pageList.size(); i++)
                    {
                        ImageView imageView = new ImageView(context);
                        imageView.setImageResource(drawable_navigation);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(density * 9), (int)(density * 9));
                        params.setMargins((int)(density * 6.0F), 0, (int)(density * 6.0F), 0);
                        imageView.setLayoutParams(params);
                        imageView.setEnabled(false);
                        ll_navigation.addView(imageView);
                        dots.add(imageView);
                    }

                    if (dots.size() > 0)
                    {
                        dots.get(0).setEnabled(true);
                    }
                }

                viewPager.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            remainingDelay -= (int) (System.currentTimeMillis() - lastSwipeTime);
                            handler.removeMessages(3);
                        } else if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            lastSwipeTime = System.currentTimeMillis();
                            Message msg = handler.obtainMessage(3);
                            handler.sendMessageDelayed(msg, remainingDelay);
                        }

                        return false; //记住不能返回true，否则child view无法处理事件
                    }

                });

                if (skipView != null)
                {
                    skipView.setVisibility(View.VISIBLE);
                }

                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state)
                    {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                    {

                    }

                    @Override
                    public void onPageSelected(int position)
                    {
                        if (skipView != null)
                        {
                            skipView.setVisibility(View.VISIBLE);
                        }
                        if (position < dots.size())
                        {
                            for (int i = 0; i < dots.size(); i++)
                            {
                                dots.get(i).setEnabled(false);
                            }
                            dots.get(position).setEnabled(true);
                        }

                        //检查是否已经到达最后一页，是则不再进行自动滚动
                        if (position < viewPager.getAdapter().getCount() - 1)
                        {
                            handler.removeMessages(3);
                            Message msg = handler.obtainMessage(3);
                            handler.sendMessageDelayed(msg, autoScrollDelay);
                            lastSwipeTime = System.currentTimeMillis();
                            remainingDelay = autoScrollDelay;
                        }
                    }

                });

                Message msg = handler.obtainMessage(3);
                handler.sendMessageDelayed(msg, autoScrollDelay);
                lastSwipeTime = System.currentTimeMillis();
                remainingDelay = autoScrollDelay;
            } else
            {
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state)
                    {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                    {

                    }

                    @Override
                    public void onPageSelected(int position)
                    {
                        if (skipView != null)
                        {
                            if (position == 2)
                            {
                                skipView.setVisibility(View.VISIBLE);
                            } else
                            {
                                skipView.setVisibility(View.GONE);
                            }
                        }
                    }

                });
            }
        }
    }

    // 进入下一个界面：安装的APP足够多则进入HelloActivity，否则显示加载框并进入MainActivity
    private void enterApp() {
        Boolean hasData = AppListHelper.checkAppListPermission(this, Boolean.valueOf(false), null);
        if (HelloActivity.notStyleNine)
        {
            if (!hasData && !GameUtilBuild.isNetworkConnected(context))
            {
                Toast.makeText(context, "" + ResourceHelper.getString(context, "no_network_hint"), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!hasData)
            {
                try {
                    AppListHelper.sendDownloadBroadcast(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("NavActivity2", "" + e.getLocalizedMessage());
                }
            }
        }
        if (!launched)
        {
            launched = true;
            Intent intent = new Intent();
            boolean enoughApps = hasInstalledApps();
            if (enoughApps)
            {
                intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.HelloActivity"));
                intent.putExtra("hello", "hello");
                intent.putExtra("from", "nav");
            } else
            {
                if (progressDialog == null)
                {
                    View dialogView = LayoutInflater.from(this).inflate(getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName()), null, false);
                    getResources().getIdentifier("custom_progress_dialog_layout01", "id", getPackageName());
                    ImageView spinnerView = (ImageView) dialogView.findViewById(getResources().getIdentifier("custom_progress_dialog_img", "id", getPackageName()));
                    int spinnerId = getResources().getIdentifier("spinner", "drawable", getPackageName());
                    spinnerView.setImageDrawable(getResources().getDrawable(spinnerId));
                    spinnerView.startAnimation(AnimationUtils.loadAnimation(this, getResources().getIdentifier("progress_animator", "anim", getPackageName())));
                    TextView noteView = (TextView) dialogView.findViewById(getResources().getIdentifier("progress_note", "id", getPackageName()));
                    int loadingId = getResources().getIdentifier("loading2", "string", getPackageName());
                    if (loadingId != 0)
                    {
                        noteView.setText(loadingId);
                    }
                    int themeId = getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
                    progressDialog = new Dialog(this, themeId);
                    int bgId = getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
                    progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(bgId));
                    progressDialog.setContentView(dialogView);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return keyCode == KeyEvent.KEYCODE_BACK;
                        }
                    });
                    dialogView.findViewById(getResources().getIdentifier("ll_more_info", "id", getPackageName()));
                    dialogView.findViewById(getResources().getIdentifier("iv_more_info", "id", getPackageName()));
                }
                if (!progressDialog.isShowing() && !isFinishing())
                {
                    progressDialog.show();
                }
                intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.MainActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    Intent uploadIntent = new Intent("com.galtenor.kxqp.action.upload");
                    uploadIntent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
                    uploadIntent.putExtra("defDisplayStyle", displayStyle);
                    startService(uploadIntent);
                } catch (Exception e) {
                }
            }
            startActivity(intent);
            prefs.edit().putBoolean("nav", true).commit();
            if (!enoughApps)
            {
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 3000L);
            }
        }
    }
    
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(context.getPackageName()+"action.finish.self")){
				if(!isFinishing()){
					finish();
				}
			}
		}
	};
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	tintEnabled = false;
        super.onCreate(savedInstanceState);
        context = this;
        slideOnFinish = false;


        Intent intent = getIntent();
        if (intent == null)
        {
            finish();
            return;
        }
        if(GameUtilBuild.isMultiAccount(this)){
       	 int dialogStyle = getResources().getIdentifier("theme_dialog_no_title", "style", getPackageName());
       	 final AlertDialog.Builder normalDialog = new AlertDialog.Builder(NavActivity2.this,dialogStyle);
       	 LayoutInflater factory = LayoutInflater.from(NavActivity2.this);
       	 View custom = factory.inflate(getResources().getIdentifier("nav2_activity_alterdialog",  "layout", getPackageName()), null);
       	 Button btn = (Button)custom.findViewById(getResources().getIdentifier("dialog_sure", "id", getPackageName()));
       	 ButtonStyler.applyBackground(getResources().getIdentifier("nav2_dialog", "drawable", getPackageName()), btn, NavActivity2.this);
       	btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
        			System.exit(0);
        		}else{
        			android.os.Process.killProcess(android.os.Process.myPid());
        		}
				
			}
		});
       	 normalDialog.setCancelable(false);
       	 normalDialog.setView(custom).create().show(); 
        }
   		int titleColorId = getResources().getIdentifier("status_bg_blue", "color", getPackageName());
		statusBarColor = titleColorId;
    	if(HelloActivity.useBlueTitle && titleColorId!=0){
    		setStatusBarTint(context, titleColorId);    		 
    	}

        {
        	prefs= getSharedPreferences("hello", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? MODE_MULTI_PROCESS : MODE_PRIVATE);
        	boolean navShown = prefs.getBoolean("nav", false);
        	if (!navShown)
        	{
                prefs.edit().putInt("new_user_version", 475).commit();
            } else
            {
                return;
            }
        }
        
        try{
        	displayStyle = intent.getIntExtra("defDisplayStyle", -1);
        }catch(Exception e){
        	
        }
		final SharedPreferences global_config = 
				getSharedPreferences("global_config", 
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE);
		int defDisplayStyle_old = global_config.getInt("defDisplayStyle", -1);
        if(displayStyle!=defDisplayStyle_old){
        	global_config.edit().putInt("defDisplayStyle", displayStyle).commit();
        }


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        boolean mDone = false;

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if (!mDone && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                mDone = true;
                                //隐藏导航栏
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            }
                        }
                    });
        }
    	Log.d("NavActivity2", "onCreate");
    	setContentView(ResourceHelper.getLayoutId(context, "nav_main"));

    	int rl_guide_original= ResourceHelper.getId(context, "rl_guide_original");
    	if(rl_guide_original!=0){
    		guideLayout = (RelativeLayout) findViewById(rl_guide_original);
    	}
    	
    	int pagerContainerId = ResourceHelper.getId(context, "fl_pager_container");
    	if(pagerContainerId!=0){
    		pagerContainer = (FrameLayout) findViewById(pagerContainerId);
    	}
    	int fl_mjb_view_pager = ResourceHelper.getId(context, "fl_mjb_view_pager");
    	if(fl_mjb_view_pager!=0){
    		viewPager = (ViewPager) findViewById(fl_mjb_view_pager);
    	}
    	

    	int skipResId = ResourceHelper.getId(context,"tv_skip");
    	if(skipResId!=0){
    		skipView = (TextView) findViewById(skipResId);
    		skipView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				if(autoPlay){
    					handler.removeMessages(3);
    				}
    				enterApp();
    			}
    		});
    	}
    	

        Log.d("NavActivity2","type =1003");
        setupViewPager();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName()+"action.finish.self");
        registerReceiver(finishReceiver, filter);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        
        if(finishReceiver!=null){
        	// onCreate可能在注册之前就返回了
        	try {
        		unregisterReceiver(finishReceiver);
        	} catch (IllegalArgumentException e) {
        	}
        }
        
        
    }

	private static int sLaunchCount = 0;
	    Handler handler = new Handler() {
			public final void handleMessage(android.os.Message msg) {
                 super.handleMessage(msg);
                 switch (msg.what) {
                 case 1:
                	  NavActivity2.this.finish();
                      break;
                 case 2:
                     if (progressDialog != null && progressDialog.isShowing() && NavActivity2.this!=null && !NavActivity2.this.isFinishing()) {
                         progressDialog.cancel();
                         progressDialog = null;
                     }
                     finish();
                      break;
                 case 3:
                    	 final int currentItem = viewPager.getCurrentItem();
                         //检查是否已经到达最后一页
                         if (currentItem < viewPager.getAdapter().getCount() - 1)
                         {
                         	viewPager.setCurrentItem(currentItem + 1);
                         }
                	 break;
				
 				default:
 					break;
                 }
         };
	};

    private RelativeLayout guideLayout;
	private FrameLayout pagerContainer;
      
    boolean launched = false;

    
	
    private ViewPager viewPager;
    private boolean autoPlay = true;
    private int autoScrollDelay = 2000;
    private long lastSwipeTime = 0;
    private int remainingDelay = 0;
    private TextView skipView;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
	}
	
}
