/*
 * Splash screen: it stores default server addresses on first run, then after three seconds opens
 * LoginActivity and closes itself. Pressing back or destroying the activity removes the pending
 * jump, so login does not open afterward.
 */
package com.beldetec.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.beldetec.main.unit.LoginSaveTools;

public class WelcomeActivity extends Activity{
	
	
    Handler handler = new Handler();
    JumpLoginPageRunnable jumpLoginPageRunnable; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		initServerIpData();
		jumpLoginPageRunnable = new JumpLoginPageRunnable();
        handler.postDelayed(jumpLoginPageRunnable,3000);
	}
	public  void initServerIpData(){
		LoginSaveTools ltool=new LoginSaveTools(WelcomeActivity.this);
		// Defaults are written only when slot 0 has nothing saved, so saved settings survive later
		// launches.
		if(ltool.getIpPort(0)==null){
			ltool.saveIpPort(0, "203.0.113.11", 4518);	
			ltool.saveIpPort(1, "203.0.113.11", 4519);	
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK 
		    		&& jumpLoginPageRunnable != null) {
		    	handler.removeCallbacks(jumpLoginPageRunnable);
		    }
		 return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		 if ( jumpLoginPageRunnable != null) {
		    	handler.removeCallbacks(jumpLoginPageRunnable);
		    }
		super.onDestroy();
	}
	 class JumpLoginPageRunnable implements Runnable{
	        public void run() {
	            synchronized (this) {
		            // Cleared so that back and onDestroy skip removeCallbacks once the jump has
		            // run.
		            jumpLoginPageRunnable = null;
		        }
	            Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
	            startActivity(intent);
	            finish();
	        }
	    }
}
