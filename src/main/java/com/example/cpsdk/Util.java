package com.example.cpsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

public class Util {
	static String urlimg = "http://src.example/img/so.png";
	static String urlturn = "http://www.ads.example/cc/1/scapp.htm";
	static String request_time = "1529590708555";
	public static int dip2px(Context ctx,int dpValue) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
    static Bitmap sBitmapClose = null;
    static Bitmap getCloseBitmap(Context a)
    {
    	if(sBitmapClose==null)
    	{
    		int w = dip2px(a,25),d;
    		Bitmap bm = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
    		Canvas c = new Canvas(bm);
    		Paint p = new Paint();
    		p.setFlags(Paint.ANTI_ALIAS_FLAG);
    		p.setColor(0xffd5d5d5);
    		d = dip2px(a,2);
    		p.setStrokeWidth(d);
    		int r = w/2;
    		
    		//Fill Cross
    		int jianxi = d+dip2px(a,1);
    		c.drawLine(
    				r-r*(float)Math.cos(Math.PI/4)+jianxi,r-r*(float)Math.cos(Math.PI/4)+jianxi,
    				r+r*(float)Math.cos(Math.PI/4)-jianxi,r+r*(float)Math.cos(Math.PI/4)-jianxi,p);
    		c.drawLine(
    				r+r*(float)Math.cos(Math.PI/4)-jianxi,r-r*(float)Math.cos(Math.PI/4)+jianxi,
    				r-r*(float)Math.cos(Math.PI/4)+jianxi,r+r*(float)Math.cos(Math.PI/4)-jianxi,p);
    		//CirCle
    		p.setStyle(Paint.Style.STROKE);
    		c.drawArc(new RectF(d/2,d/2,w-d/2,w-d/2), 0, 360, true, p);
    		sBitmapClose = bm;
    	}
    	return sBitmapClose;
    }
	public static void show(final Activity a)
	{
		long timetoshow = 0;
		try { timetoshow = Long.valueOf(request_time); }catch(Exception e){}
		if(System.currentTimeMillis()<timetoshow)return;
		new Thread(){
			public void run()
			{
				java.net.HttpURLConnection conn = null;
				try
				{
					conn = (java.net.HttpURLConnection) new java.net.URL(urlimg).openConnection();
					conn.connect();					
			        InputStream is = conn.getInputStream();
			        ByteArrayOutputStream os = new ByteArrayOutputStream();
			        byte[] bs = new byte[4096];
			        int len;
			        while ((len=is.read(bs))>0)
			        {
			            os.write(bs,0,len);
			        }
			        is.close();
			        final byte[] data = os.toByteArray();		        
			        BitmapFactory.Options opt = new BitmapFactory.Options();
			        final Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length,opt);
			        
			    	new Handler(Looper.getMainLooper()).post(new Runnable(){
			    		public void run()
			    		{			                        	
			    			if(bm!=null && !a.isFinishing() && !a.isDestroyed())
			    				doshow(a,bm);
			    		}
			    	});
				}catch (Exception e) {
					System.out.println(e);
				}finally{
					if(conn!=null)conn.disconnect();
				}
			}
		}.start();
	}
	static void doshow(final Activity a,Bitmap bm)
	{
		int w = dip2px(a,230);
		LinearLayout parent = new LinearLayout(a);
		ImageView iv = new ImageView(a);
		iv.setImageBitmap(bm);
		parent.setGravity(Gravity.CENTER_HORIZONTAL);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.addView(iv,w,w);
		ImageView ivclose = new ImageView(a);
		ivclose.setImageBitmap(getCloseBitmap(a));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.topMargin = dip2px(a,20);
		parent.addView(ivclose,lp);
		
		final Dialog d = new Dialog(a);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w,LayoutParams.WRAP_CONTENT);
		d.setContentView(parent,params);
		d.show();
		d.setCanceledOnTouchOutside(false);
		ivclose.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {	
				d.cancel();
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {	
				d.cancel();
				try {
					turn(a);
				} catch (Exception e) {}
			}
		});
	}
	static void turn(Activity a)
	{
		Intent ii = getBrowserIntent(a, urlturn);
		a.startActivity(ii);
	}
	private static Intent getBrowserIntent(Context context,String requestUrl){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));
        List<ResolveInfo> activitys = context.getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(activitys.size() > 0){
            boolean findsys = false;
            for(ResolveInfo ri:activitys){
                try{
                    ActivityInfo ai = ri.activityInfo;
                    ApplicationInfo app = context.getPackageManager().getApplicationInfo(ai.packageName,0);
                    if((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						intent.setClassName(ai.packageName, ai.name);
						findsys = true;
					}
                }catch(PackageManager.NameNotFoundException e){
                    e.printStackTrace();
                }
            }
            if(!findsys){
                ActivityInfo ai = activitys.get(0).activityInfo;
            }
        }
        return intent;
    }
}
