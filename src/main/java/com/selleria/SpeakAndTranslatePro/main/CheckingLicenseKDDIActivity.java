/*
 * Checks the app's license through the ALMLClient service and finishes with the outcome in the
 * RESULT_KDDI_CODE extra, with RESULT_OK as the result code on every path. doCheck binds to the
 * service and requests authorization for this package only when binding returns 0; any other bind
 * code is returned at once. The callback waits 500 ms on mHandler, so onStart must create the
 * handler before doCheck runs, and onDestroy unbinds the client.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.kddi.market.alml.lib.ALMLClient;
import com.selleria.SpeakAndTranslatePro.R;

import java.util.Map;

public class CheckingLicenseKDDIActivity extends Activity{
	private Handler mHandler;
	private static final String SEED="KDDI_SEED";
	private ALMLClient mALMLClient; // APassクライアントの宣言
	private ALMLClient.IALMLClientCallback mAlmlCallback = new ALMLClient.IALMLClientCallback() {
		// APass権利確認結果通知コールバック
	        @Override
	        public void onAuthorizeLicenseResult(final int resultCode, final String msg, final String detail, final Map<String, Object> resultInfo) {
	            mHandler.postDelayed(new Runnable(){

					@Override
					public void run() {
						 Intent i = new Intent();
						// A resultCode of 0 means the request succeeded, so the returned code is
						// the apassStatus value, with 1 mapped to SUCCESS_INTENT: status 1 returns
						// 65535, and status 3 returns 3. Any nonzero resultCode is returned
						// unchanged.
						if (resultCode == 0) { 
							// 権利確認成功
							int apassStatus = (Integer) resultInfo.get("apassStatus");
							if (apassStatus == 1) {
				   				i.putExtra(RESULT_KDDI_CODE, SUCCESS_INTENT);
				   			}else{
				   				i.putExtra(RESULT_KDDI_CODE, apassStatus);
				   			}
							
							setResult(RESULT_OK, i);
							finish();
						} else {
							 i.putExtra(RESULT_KDDI_CODE, resultCode);
		            	
		            		setResult(RESULT_OK, i);
							finish();
						}
						 
					}
	            	
	            	
	            				
					
					
				
					
					
				},500);
		};	
	};
public static final String RESULT_KDDI_CODE="RESULT_KDDI_CODE";
public static final int SUCCESS_INTENT=65535;	
public void onCreate(Bundle savedInstanceState){
		
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.license_checking_kddi_layout);
		
		
		
		mALMLClient= new ALMLClient(); // APassクライアントの生成
		
		
}
public void onStart(){
	super.onStart();
	
	
	mHandler=new Handler();
	
	
	doCheck();
	
	
}
public void onDestroy(){
	super.onDestroy();
	mALMLClient.unbind(); // APassサービスとの接続切断
	
}
public void onStop(){
	super.onStop();
	
	
	
}
private void doCheck(){
	 int resultCode = mALMLClient.bind(this); // APassサービスへの接続
		
	 if (resultCode == 0) {    	
	        	mALMLClient.authorizeLicense(getPackageName(), mAlmlCallback, SEED);
	          
		}else{
			Intent i = new Intent();
			      
				i.putExtra(RESULT_KDDI_CODE, resultCode);
			
            setResult(RESULT_OK, i);
			finish();
		}
}


}
