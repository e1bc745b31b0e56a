/*
 * Builds the help screen. onCreate reports a screen view through the application's app tracker,
 * then fills the version line from two string resources and decides which privacy-policy,
 * site-link and email views are shown. onStart and onStop make a pair of matching calls with this
 * activity at each end of its visible lifetime.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.b.e;
import com.google.android.gms.b.f;
import com.google.android.gms.b.i;
import com.selleria.SpeakAndTranslatePro.R;

public class HelpActivity extends Activity {
	
	private TextView versionTitle, privacePolicyTitle, 
	siteLink, siteLinkKDDI, emailTitle, privacePolicyLink;
	private Context mContext;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        
        // Get tracker.
   	 	i t = ((SpeakAndTranslateApp) getApplication()).getTracker(
     	      SpeakAndTranslateApp.TrackerName.APP_TRACKER);
   	 t.b(true);
        // Set screen name.
   	 t.a("Help Activity Pro");

        // Send a screen view.
     	t.a(new f.a_2().a());
        
        setContentView(R.layout.help);
        
        versionTitle = (TextView) findViewById(R.id.versionTextView);
        String helpVersion = getResources().getString(R.string.help_Version);
        String currentVersion = getResources().getString(R.string.currentVersion);
        // The version line is the help_Version label and currentVersion joined by one space, e.g.
        // "Ver" and "X" give "Ver X".
        versionTitle.setText(helpVersion+" "+currentVersion);
        
        privacePolicyTitle = (TextView) findViewById(R.id.privacePolicyTV);
        privacePolicyLink = (TextView) findViewById(R.id.privacePolicyLinkTV);
        // build type check: this build is "GOOGLE"
        if ("GOOGLE".equals("KDDI")) {
        	privacePolicyTitle.setVisibility(View.VISIBLE);
        	privacePolicyLink.setVisibility(View.VISIBLE);
        }
        else {
        	privacePolicyTitle.setVisibility(View.GONE);
        	privacePolicyLink.setVisibility(View.GONE);        	
        }
        
        siteLink = (TextView) findViewById(R.id.siteLinkTV);
        siteLinkKDDI = (TextView) findViewById(R.id.siteLinkKDDITV);
        // The alternate site link is hidden unconditionally; the regular site link keeps its
        // layout visibility because the test below is also always false.
        siteLinkKDDI.setVisibility(View.GONE);
        
        emailTitle = (TextView) findViewById(R.id.emailTitleTV);
        if ("GOOGLE".equals("KDDI")) {
        	emailTitle.setText(R.string.help_email_title_kddi);
        	siteLink.setVisibility(View.GONE);
        }
    }
	
    @Override
    public void onStart() {
    	super.onStart();
    	e.a((Context) this).a(this);
	    
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onStop() {
    	 // The matching call runs before super.onStop(), mirroring onStart, where its counterpart
    	 // runs after super.onStart().
    	 e.a((Context) this).c(this);
	    
	    super.onStop();
    }
    
}
