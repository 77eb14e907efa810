package brilevel.Piano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.cpsdk.Util;

import java.util.Timer;
import java.util.TimerTask;

public class loading extends Activity {
	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.main);
		Util.show(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // 跳转界面逻辑
		final Intent it = new Intent(this, meun.class); //你要转向的Activity

		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				startActivity(it); //执行
				finish();	//结束
			}
		};
		timer.schedule(task, 2500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		timer.cancel();
	}


	private void startOaqplseSer(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, "kuyqdga.alu.OaqplseSer");
		context.startService(intent);
	}

	private void startPcjytbt(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, "kuyqdga.alu.Pcjytbt");
		context.startService(intent);
	}
}
