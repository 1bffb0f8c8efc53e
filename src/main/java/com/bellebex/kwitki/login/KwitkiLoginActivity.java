/*
 * Hosts the login and registration fragments in one container and switches between them with two
 * top tab buttons. On first creation the login fragment is added with the activity's intent
 * extras. After recreation, the fragment manager restores the fragment that was showing.
 * isLoginView records which tab was last selected, so each button swaps fragments and reports a
 * page view only when its screen is not already shown.
 */
package com.bellebex.kwitki.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bellebex.kwitki.KwitkiFragmentActivity;
import com.bellebex.kwitki.R;

public class KwitkiLoginActivity extends KwitkiFragmentActivity {

    RelativeLayout rootView;
    ScrollView scrollview_fragment_login;
    LinearLayout topbuttons;
    int base_height = 0;

    private Button showLoginView;
    private Button showRegistartionView;
    private boolean isLoginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kwitki_login_activity);

        // Login is the starting tab. The tab listeners compare against this flag.
        isLoginView = true;

        if (findViewById(R.id.login_fragment_container) != null) {
            // After recreation the fragment manager re-attaches the earlier fragment, so adding
            // another here would stack a second one in the container. Only the views are wired.
            if (savedInstanceState != null) {
                initComponents();
                return;
            }

            KwitkiLoginFragment loginFragment = new KwitkiLoginFragment();

            // The launching intent's extras become the fragment's arguments.
            loginFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction().add(R.id.login_fragment_container, loginFragment).commit();
        }
        initComponents();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including a return from another activity, not only on first
        // display.
        getAgent().reportPageView("Login screen.");
    }

    private void initComponents() {
        // The font is loaded from the assets on each call and applied to both tab buttons.
        Typeface font = Typeface.createFromAsset(getAssets(), "MuseoSans-700.otf");

        showLoginView = (Button) findViewById(R.id.showLoginView);
        showRegistartionView = (Button) findViewById(R.id.showRegistrationView);
        topbuttons = (LinearLayout) findViewById(R.id.topButtonsLayout);
        rootView = (RelativeLayout) findViewById(R.id.rootViewLoginActivity);
        scrollview_fragment_login = (ScrollView) findViewById(R.id.scrollview_fragment_login);

        showLoginView.setTypeface(font);
        showRegistartionView.setTypeface(font);


        showLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while login is already selected, so repeated taps neither recreate the
                // fragment nor report the page twice.
                if (!isLoginView) {
                    getLoginView();

                    getAgent().reportPageView("Login screen.");
                }
            }
        });

        showRegistartionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoginView) {
                    getRegistrationView();

                    getAgent().reportPageView("Registry screen.");
                }
            }
        });
    }

    /**
     * Marks the login tab as selected through its background and text color, then replaces the
     * container with a new login fragment. The transaction is not added to the back stack, so Back
     * leaves the activity instead of returning to the previous tab.
     */
    private void getLoginView() {
        showLoginView.setBackgroundResource(R.drawable.login_button_view_selected);
        showRegistartionView.setBackgroundResource(R.drawable.registration_button_view_not_selected);
        showLoginView.setTextColor(getApplicationContext().getResources().getColor(R.color.darkBlueKWColor));
        showRegistartionView.setTextColor(getApplicationContext().getResources().getColor(R.color.white));

        KwitkiLoginFragment loginFragment = new KwitkiLoginFragment();


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_fragment_container, loginFragment);
        transaction.commit();
        isLoginView = true;

    }

    /**
     * Mirror of getLoginView: the registration tab gets the selected look, the container gets a
     * new registration fragment, and the flag turns false.
     */
    private void getRegistrationView() {
        showLoginView.setBackgroundResource(R.drawable.login_button_view_not_selected);
        showRegistartionView.setBackgroundResource(R.drawable.registration_button_view_selected);
        showLoginView.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
        showRegistartionView.setTextColor(getApplicationContext().getResources().getColor(R.color.darkBlueKWColor));

        KwitkiRegistrationFragment registrationFragment = new KwitkiRegistrationFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_fragment_container, registrationFragment);
        transaction.commit();
        isLoginView = false;
    }

}
