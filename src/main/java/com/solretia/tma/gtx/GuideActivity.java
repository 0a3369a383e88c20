/*
 * Shows a four-page image guide once per app version code, then sends the user to LoginActivity.
 * onCreate gets the package versionCode through getSoftwareInfo and compares it with the int
 * stored under "isFlash". If they match, or if any exception is thrown during setup, it goes
 * straight to login and finishes. Otherwise it saves the new code, fills a ViewPager with the
 * pages, and starts a single-thread scheduler. Its ScrollTask moves currentItem forward after one
 * second and then every five seconds, and a main-thread Handler turns the page.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solretia.tma.gtx.adapter.ViewPageAdapterForMain;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    private ViewPager view_page;
    private ViewPageAdapterForMain adapter;
    private ImageButton rqStart;
    /**
     * Filled in by getSoftwareInfo before onCreate compares it with the stored value.
     */
    private Integer verCode;

    /**
     * The guide pages in display order; its size is the upper bound ScrollTask checks against.
     */
    ArrayList<View> list_view;

    /*下面是定时任务代码块 begin...............................................*/
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Starts at -1 so the first ScrollTask tick selects page 0.
     */
    private int currentItem = -1;
    /**
     * Created with the activity, so it is bound to the main thread's looper and setCurrentItem
     * runs on the UI thread, not on the scheduler thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Reads the index that ScrollTask last wrote; the message itself carries no data.
            view_page.setCurrentItem(currentItem);
        };

    };

    private class ScrollTask implements Runnable {

        public void run() {
            synchronized (view_page) {
                // With four pages, currentItem goes -1, 0, 1, 2, 3 and then stays at 3, because 3
                // + 1 < 4 is false; later ticks post nothing.
                if(currentItem + 1 < list_view.size()){
                    currentItem = (currentItem + 1) % list_view.size();
                    handler.obtainMessage().sendToTarget();
                }
            }
        }

    }
    /*上面是定时任务代码块 end...............................................*/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while building the guide falls through to the catch, which opens login
        // instead.
        try {
            setContentView(R.layout.activity_guide);
            getSoftwareInfo();

            SharedPreferences flashPrefs = getSharedPreferences("isFlash", MODE_PRIVATE);
            // A missing key reads as 0.
            int flash = flashPrefs.getInt("isFlash", 0);
            // 当前版本尚未展示过引导页时才展示
            if(flash!=verCode) {
                // The version is saved before the pages are built, so the guide will not be shown
                // again for this version even if a later step throws.
                SharedPreferences.Editor editor = flashPrefs.edit();// 编辑  
                editor.putInt("isFlash", verCode); //添加  
                editor.commit();  // 提交
                //寻找一个id
                view_page = (ViewPager) findViewById(R.id.HomeGuiViewPager);
                //用一个arraylist
                list_view = new ArrayList<View>();
                //创建 一个layoutinflater
                LayoutInflater lf = getLayoutInflater();
                //四个view 来模拟四个布局文件
                View view = lf.inflate(R.layout.guide1, null);
                View view1 = lf.inflate(R.layout.guide2, null);
                View view2 = lf.inflate(R.layout.guide3, null);
                View view3 = lf.inflate(R.layout.guide4, null);

                //arraylist 添加四个view
                list_view.add(view);
                list_view.add(view1);
                list_view.add(view2);
                list_view.add(view3);

                //加载view的图片 以下四个
                ImageView imageview1 = (ImageView) view.findViewById(R.id.t1_image_view);
                imageview1.setImageBitmap(readBitMap(getApplicationContext(), R.drawable.guide1));

                ImageView imageview2 = (ImageView) view1.findViewById(R.id.t2_image_view);
                imageview2.setImageBitmap(readBitMap(getApplicationContext(), R.drawable.guide2));

                ImageView imageview3 = (ImageView) view2.findViewById(R.id.t3_image_view);
                imageview3.setImageBitmap(readBitMap(getApplicationContext(), R.drawable.guide3));

                ImageView imageview4 = (ImageView) view3.findViewById(R.id.t4_image_view);
                imageview4.setImageBitmap(readBitMap(getApplicationContext(), R.drawable.guide4));

                // The start button exists only in the fourth page's layout, so it is reached on
                // the last page.
                rqStart = (ImageButton) view3.findViewById(R.id.start);
                //控制view的展示
                adapter = new ViewPageAdapterForMain(list_view);
                //viewpager 来加载adapter
                view_page.setAdapter(adapter);
                //设置viewpager的初始页
                view_page.setCurrentItem(0);
                //viewpager添加监听事件
                view_page.setOnPageChangeListener(this);
                //开始按钮设置监听事件
                rqStart.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Intent it = new Intent(GuideActivity.this, LoginActivity.class); //用这两个参数构造了一个Intent
                        startActivity(it);//跳转到登录页
                        // Finishing removes the guide from the back stack, so Back from login does
                        // not return here.
                        finish();
                    }
                });

            /*begin..........................................................*/
                //创建了 线程池
                scheduledExecutorService = Executors
                        .newSingleThreadScheduledExecutor();
                // 当Activity显示出来后，每五秒钟切换一次图片显示
                scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),
                        1, 5, TimeUnit.SECONDS);
            /*end..........................................................*/
            } else {
                // The guide was already shown for this version code.
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                finish();
            }
        }catch (Exception e)
        {
            Intent it = new Intent(GuideActivity.this, LoginActivity.class); //用这两个参数构造了一个Intent
            startActivity(it);
            finish();
        }
    }

    /**
     * Reads this app's versionCode into verCode. If the lookup fails, packInfo stays null and
     * reading versionCode throws, which onCreate's catch turns into a jump to login.
     */
    private void getSoftwareInfo()
    {
        PackageManager pm = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = pm.getPackageInfo(getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        verCode = packInfo.versionCode;
    }

    /**
     * The three listener methods are registered on the pager but do nothing with any event.
     */
    public void onPageScrollStateChanged(int arg0) {

    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    public void onPageSelected(int arg0) {
    }
}
