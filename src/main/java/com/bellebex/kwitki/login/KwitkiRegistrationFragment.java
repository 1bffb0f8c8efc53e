/*
 * Registers a brand-new user from a four-field form inside the login activity. On each resume,
 * initComponents looks the views up again, applies the font and input filters, and wires the
 * registration and terms clicks. A valid form is sent through KwitkiCustomHttpClient together with
 * documentCheckListener. That listener opens the document list only when the user already has
 * documents.
 */
package com.bellebex.kwitki.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.asyncTasks.KwitkiCheckForUserDocumentsAssyncTask;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.DocumentCheckListener;
import com.bellebex.kwitki.listeners.LoginListener;
import com.bellebex.kwitki.settings.KwitkiWebViewActivity;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.TextInputFilter;
import com.bellebex.kwitki.tools.Tools;

public class KwitkiRegistrationFragment extends Fragment {
	EditText nameTextField;
	EditText emailTextField;
	EditText passwordTextField;
	EditText surnameField;
	/**
	 * Application context captured in initComponents; used for the font asset, toasts and the
	 * terms intent.
	 */
	private Context context;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.kwitki_registration_fragment, container, false);
	}
	
	/**
	 * Adjust-resize makes the layout shrink above the soft keyboard so the lower fields stay
	 * reachable. Because initComponents runs here, views and listeners are rebound on every
	 * resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initComponents();
	}
	
	/**
	 * Relies on getView() being non-null, which holds because onResume follows onCreateView.
	 */
	private void initComponents() {
		context = getActivity().getApplicationContext();
		Typeface font = Typeface.createFromAsset(context.getAssets(), "MuseoSans-700.otf");
		TextView nameLabel = (TextView)getView().findViewById(R.id.nameLabel);
		TextView emailLabel = (TextView)getView().findViewById(R.id.emailLabel);
		TextView passwordLabel = (TextView)getView().findViewById(R.id.passwordLabel);
		TextView regulationsLabel = (TextView)getView().findViewById(R.id.regulationsLabel);
		TextView surnameLabel = (TextView) getView().findViewById(R.id.surnameLabel);
		nameTextField = (EditText)getView().findViewById(R.id.textFieldName);
		emailTextField = (EditText)getView().findViewById(R.id.textFieldEmail);
		passwordTextField = (EditText)getView().findViewById(R.id.textFieldPassword);
		ImageView registrationButton = (ImageView)getView().findViewById(R.id.registrationButton);
		surnameField = (EditText) getView().findViewById(R.id.textFieldSurname);
		
		nameLabel.setTypeface(font);
		surnameLabel.setTypeface(font);
		emailLabel.setTypeface(font);
		passwordLabel.setTypeface(font);
		regulationsLabel.setTypeface(font);
		nameTextField.setTypeface(font);
		emailTextField.setTypeface(font);
		passwordTextField.setTypeface(font);
		
		nameTextField.setFilters(new InputFilter[] { new TextInputFilter() });
		surnameField.setFilters(new InputFilter[] { new TextInputFilter() });
		passwordTextField.setFilters(new InputFilter[] { new TextInputFilter() });
		
		// Replaces the listener set in the field initializer with one that skips the tracking
		// event and goes straight to the document check.
		loginFinishedListener = new LoginListener() {
			
			@Override
			public void onLoginFinished() {
				new KwitkiCheckForUserDocumentsAssyncTask(getActivity(), documentCheckListener).executeOnThreadPool();
			}
		};
		
		registrationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					if (Tools.isDeviceOnline(getActivity())){
						// Empty fields produce a toast here, whereas the registry activity shows a
						// dialog for the same case; a non-empty but malformed email gets its own
						// toast.
						if (emailTextField.getText().length()>0 && passwordTextField.getText().length()> 0 && nameTextField.getText().length() > 0 && surnameField.getText().length() > 0 ){
							if (Tools.isValidEmail(emailTextField.getText().toString())){
			 					User user = new User();
								user.setEmail(emailTextField.getText().toString());
								user.setPassword(passwordTextField.getText().toString());
								user.setName(nameTextField.getText().toString());
								user.setSurname(surnameField.getText().toString());
								((KwitkiLoginActivity)getActivity()).getAgent().reportEvent("Registry", "Register button pressed", "Register user in Kwitki service.");
								// The client receives the progress message string and
								// documentCheckListener, so a successful registration ends in the
								// document-count check below.
								new KwitkiCustomHttpClient(getActivity(), Constants.REGISTRY_USER, getString(R.string.kwitki_login_fragment_registring), user , documentCheckListener).executeOnThreadPool();
							} else {
								Toast.makeText(context, R.string.kwitki_incorrect_email, Toast.LENGTH_SHORT).show();
							}
					 	} else {
							Toast.makeText(context, R.string.kwitki_empty_form, Toast.LENGTH_SHORT).show();
					 	}
					} else {
						Tools.notifyDeviceIsOffline(getActivity());
					}
			}
		});
		
		regulationsLabel.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, KwitkiWebViewActivity.class);
				intent.putExtra("selected", "http://www.terms-service.example/regulamin");
				startActivity(intent);
			}
		});
	}
	
	/**
	 * The field-initializer version sends a tracking event with an empty value before starting the
	 * document check; initComponents overwrites it on each resume.
	 */
	LoginListener loginFinishedListener = new LoginListener() {
		
		@Override
		public void onLoginFinished() {
			AppsFlyerLib.sendTrackingWithEvent(context.getApplicationContext(), "user login", "");
			
			new KwitkiCheckForUserDocumentsAssyncTask(getActivity(), documentCheckListener).executeOnThreadPool();

		}
	};
	
	/**
	 * A count of zero keeps the user on the current screen. Any other count, for example 3, opens
	 * the document list. The activity is started from getActivity(), so this fragment must still
	 * be attached when the check finishes.
	 */
	private DocumentCheckListener documentCheckListener = new DocumentCheckListener() {
		
		@Override
		public void onDocumentCheckFinished(int documentsCount) {
			if (documentsCount != 0){
				Intent listviewIntent = new Intent(getActivity(), KwitkiListViewActivity.class);
				getActivity().startActivity(listviewIntent);
			}
		}
	};
}
