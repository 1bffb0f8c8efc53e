/*
 * Runs the walkthrough screen: six page fragments in a ViewPager with a circle indicator, closed
 * by continuing to swipe on the last page. The page-change listener shares page and pagescrolled
 * to detect that gesture. The back button sends a logged-in user to the receipt list or the
 * new-receipt dialog, depending on whether they have receipts. A user who is not logged in but is
 * online gets the dialog, and a temporary user is registered in the background.
 */
package com.bellebex.kwitki;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.asyncTasks.RegisterTempUserAssyncTask;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.RegisterTempUserListener;
import com.bellebex.kwitki.tools.CirclePageIndicator;
import com.bellebex.kwitki.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class KwitkiHIWActivityFragment extends KwitkiFragmentActivity {
    KwitkiPageAdapter pageAdapter;
    ViewPager pager;
    CirclePageIndicator indicator;
    Button backButton;
    /**
     * Index of the last page reported by onPageSelected; the scroll callback compares it with the
     * last page index.
     */
    int page=0;
    /**
     * Counts qualifying scroll callbacks while the last page is selected.
     */
    int pagescrolled=0;
    float pagescrolled_val2=0;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kwitki_hiwactivity_fragment);
 
        // Final so the listener can compare page with fragments.size() - 1.
        final List<Fragment> fragments = getFramgents();

        pageAdapter = new KwitkiPageAdapter(getSupportFragmentManager(),
	        fragments);          
 
        pager = (ViewPager)findViewById(R.id.viewPager);
        pager.setAdapter(pageAdapter);
        
        indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setSnap(true); 
        indicator.setFillColor(getResources().getColor(R.color.greenKWColor));
        indicator.setPageColor(getResources().getColor(R.color.graysilverInactiveCircle));
        indicator.setStrokeColor(getResources().getColor(R.color.graysilverInactiveCircle));
        indicator.setStrokeWidth(0);
        float density = getResources().getDisplayMetrics().density; 
        // The radius is 4 dp in pixels; for example, a density of 2.0 gives 8.
        int rad = (int) (4*density);
        indicator.setRadius(rad);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
		          indicator.setFillColor(getResources().getColor(R.color.greenKWColor));
		          page=arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// keep swiping on the last page to close the walkthrough
				if (page==fragments.size()-1){  
					// The check comes before the increment, so the screen closes on the first
					// callback after seven counted ones; a callback counts when its offset is 0 or
					// its position is 0.
					if (pagescrolled>6)
					{
					 getAgent().reportEvent("How it works", "Finished walkthrough",  "Back to Welcome screen.");
					 finish();
					}
					if (arg1==0||arg0==0) pagescrolled++;
				}else{
					// Any callback while another page is selected resets the count, so the count
					// restarts each time the user returns to the last page.
					pagescrolled=0;				
				}
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
        
        backButton = (Button)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MySQLiteHelper database = MySQLiteHelper.getInstance(getApplicationContext());
				// A stored token counts as logged in; the receipt count for that user then picks
				// the destination.
				if (User.getCurrentUserToken(KwitkiHIWActivityFragment.this) != null) {
					int cnt=database.getCountReceiptsForUserById(User.getCurrentUserFromSharedPreferences(KwitkiHIWActivityFragment.this).getId_user());
					if(cnt>0){
						Intent intent_addnew_listActivity = new Intent(getApplicationContext(),KwitkiListViewActivity.class);
						startActivity(intent_addnew_listActivity);
					} else{
						Tools.createNewReceiptDialog(KwitkiHIWActivityFragment.this); 
					}
			 	}else
			 	{
			 		// Without a connection, no dialog opens and no temporary user is created; only
			 		// the alert is shown.
			 		if (Tools.isDeviceOnline(KwitkiHIWActivityFragment.this) )
			 		{
			 			Tools.createNewReceiptDialog(KwitkiHIWActivityFragment.this);
			 			getAgent().reportEvent("Temporary user", "Add new receipt button click when not logged in",  "Create temporary user.");
			 			// The registration runs on the thread pool while the dialog is already
			 			// open, and its finish callback does nothing.
			 			new RegisterTempUserAssyncTask(KwitkiHIWActivityFragment.this,database, registerTempUserListener).executeOnThreadPool();
			 		}else
			 		{
			 			Tools.showAlertDialog(KwitkiHIWActivityFragment.this, getString(R.string.no_internet_connection_edit_not_allowed));
			 		}
			 	}
			}
		});
    }
    
    private RegisterTempUserListener registerTempUserListener = new RegisterTempUserListener() {
		
		@Override
		public void onRegisterTempUserFinished() {
		}
	};
    


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only request 200 with result 404 shows the error dialog; every result is still passed
		 // on to super.
		 if (requestCode==200){
	        	if( resultCode ==404){
	    	 	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
		    	    .setTitle(R.string.global_error_title)
		    	    .setMessage(R.string.global_error_message) 
		    	    .setPositiveButton(R.string.kwitki_dialog_ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                }
		            });
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
	        	}
	        }

		 super.onActivityResult(requestCode, resultCode, data);
	}
    @Override
    protected void onPause() {
    	super.onPause();
    }
    @Override
	protected void onResume() {
		super.onResume();
		// getAgent is set by the base class's onCreate, which has run by the time onResume is
		// called.
		getAgent().reportPageView("How it works screen.");
    }
	
 
    /**
     * The list order is the page order, so the sixth entry is the last page that onPageScrolled
     * checks.
     */
    private List<Fragment> getFramgents(){
        List<Fragment> fList = new ArrayList<Fragment>();
        
        fList.add( KwitkiHowItWorksViewFragment.newInstance(getResources().getString(R.string.kwitki_how_it_works_fragment_pierwszy), R.drawable.tour_receipts_image_01) );
        fList.add( KwitkiHowItWorksViewFragment.newInstance(getResources().getString(R.string.kwitki_how_it_works_fragment_drugi), R.drawable.tour_receipts_image_02) );
        fList.add( KwitkiHowItWorksViewFragment.newInstance(getResources().getString(R.string.kwitki_how_it_works_fragment_trzeci), R.drawable.tour_receipts_image_03) );
        fList.add( KwitkiHowItWorksViewFragment.newInstance(getResources().getString(R.string.kwitki_how_it_works_fragment_czwarty), R.drawable.tour_receipts_image_04) );
        fList.add( KwitkiHowItWorksViewFragment.newInstance(getResources().getString(R.string.kwitki_how_it_works_fragment_piaty), R.drawable.tour_receipts_image_05) );
        fList.add( KwitkiHowItWorksViewFragment.newInstance(getResources().getString(R.string.kwitki_how_it_works_fragment_szosty), R.drawable.tour_receipts_image_06) );
        return fList;
    }
}
