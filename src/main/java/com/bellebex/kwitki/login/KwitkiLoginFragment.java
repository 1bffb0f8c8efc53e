/*
 * Shows the email and password login form and the Facebook and Google entry points, and sends each
 * successful login to the next screen. Email login checks connectivity and input, runs
 * KwitkiLoginAssyncTask, and then starts a document check. Facebook login opens a session through
 * the SDK; its state callback requests the user's profile and hands the email and names to
 * KwitkiCustomHttpClient. Both paths end in documentCheckListener, which chooses where to go next.
 * The UiLifecycleHelper must receive every lifecycle call and activity result for the Facebook
 * session to complete.
 */
package com.bellebex.kwitki.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.asyncTasks.KwitkiCheckForUserDocumentsAssyncTask;
import com.bellebex.kwitki.asyncTasks.KwitkiLoginAssyncTask;
import com.bellebex.kwitki.listeners.DocumentCheckListener;
import com.bellebex.kwitki.listeners.GetDocumentsListener;
import com.bellebex.kwitki.listeners.LoginListener;
import com.bellebex.kwitki.login3rdParty.KWLoginUsingGoogleActivity;
import com.bellebex.kwitki.settings.KwitkiWebViewActivity;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.Tools;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

public class KwitkiLoginFragment extends Fragment {

    /**
     * Application context, set in initComponents on each resume. It is used for toasts, assets and
     * intents, and it is null until the first onResume.
     */
    private Context context;

    TextView regulationsLabel;
    TextView emailLabel;
    TextView passwordLabel;
    TextView or;
    Button remindPassword;

    EditText emailTextField;
    EditText passwordTextField;
    ImageView loginButton;
    ImageView fblogin;
    ImageView googlelogin;

    private UiLifecycleHelper uiHelper;

    /**
     * Shared by the UiLifecycleHelper, the SDK login button and the manual session opens, so every
     * session change passes through onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Runs after an email login succeeds. getActivity() must still be attached at that point,
     * because both calls use it.
     */
    private LoginListener loginFinishedListener = new LoginListener() {
        @Override
        public void onLoginFinished() {

            Log.i("UserLogin", "user login appsflyera");
            AppsFlyerLib.sendTrackingWithEvent(getActivity().getApplicationContext(), "user login", "");

            new KwitkiCheckForUserDocumentsAssyncTask(getActivity(), documentCheckListener).executeOnThreadPool();

        }
    };
    /**
     * With zero documents, the login activity is finished and control returns to whatever launched
     * it. Otherwise the list activity opens on top and the login activity stays on the stack.
     */
    private DocumentCheckListener documentCheckListener = new DocumentCheckListener() {
        @Override
        public void onDocumentCheckFinished(int documentsCount) {
            if (documentsCount == 0)
                getActivity().finish();
            else {
                Intent listviewIntent = new Intent(getActivity(), KwitkiListViewActivity.class);
                getActivity().startActivity(listviewIntent);
            }
        }
    };

    GetDocumentsListener onGetDocumentsListener = new GetDocumentsListener() {
        @Override
        public void onGetDocumentsFinished() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Created before inflation and given savedInstanceState so it can restore the Facebook
        // session state.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);

        return inflater.inflate(R.layout.kwitki_login_fragment,
                container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Views and listeners are rebound on every resume, since getView() is available here. The
        // fields are then cleared so typed credentials do not survive a return to this screen.
        initComponents();
        passwordTextField.setText("");
        emailTextField.setText("");
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Any opened state, restored or new, triggers a profile request, which leads to a Facebook
        // login on the server.
        if (state.isOpened()) {
            Log.i("Facebook login", "Logged in...");
            makeMeRequest(session);

        } else if (state.isClosed()) {
            Log.i("Facebook login", "Logged out...");
        }
    }

    private void initComponents() {

        context = getActivity().getApplicationContext();

        Typeface font = Typeface.createFromAsset(context.getAssets(), "MuseoSans-700.otf");

        regulationsLabel = (TextView) getView().findViewById(R.id.regulationsLabel);
        emailLabel = (TextView) getView().findViewById(R.id.emailLabel);
        passwordLabel = (TextView) getView().findViewById(R.id.passwordLabel);
        or = (TextView) getView().findViewById(R.id.textviewor);
        remindPassword = (Button) getView().findViewById(R.id.remindPasswordButton);

        emailTextField = (EditText) getView().findViewById(R.id.textFieldEmail);
        passwordTextField = (EditText) getView().findViewById(R.id.textFieldPassword);

        loginButton = (ImageView) getView().findViewById(R.id.loginButton);
        fblogin = (ImageView) getView().findViewById(R.id.loginUsingFBButton);
        googlelogin = (ImageView) getView().findViewById(R.id.loginUsingGoogleButton);

        regulationsLabel.setTypeface(font);
        remindPassword.setTypeface(font);
        emailLabel.setTypeface(font);
        passwordLabel.setTypeface(font);
        remindPassword.setTypeface(font);
        emailTextField.setTypeface(font);
        passwordTextField.setTypeface(font);
        or.setTypeface(font);

        // Binding the SDK button to this fragment sends its result to this fragment's
        // onActivityResult. The email permission is what makeMeRequest later reads.
        LoginButton authButton = (LoginButton) getView().findViewById(R.id.authButton);
        authButton.setFragment(this);
        authButton.setReadPermissions(Arrays.asList("email", "basic_info"));

        remindPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, KwitkiRemindPasswordActivity.class);
                startActivity(intent);

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: connectivity, then both fields non-empty, then the email
                // format. Each failing step shows its own message and stops.
                if (Tools.isDeviceOnline(context)) {
                    if (emailTextField.getText().length() > 0 && passwordTextField.getText().length() > 0) {
                        if (Tools.isValidEmail(emailTextField.getText().toString())) {
                            ((KwitkiLoginActivity) getActivity()).getAgent().reportEvent("Login", "Login button pressed", "Log in user.");
                            new KwitkiLoginAssyncTask(getActivity(), loginFinishedListener).executeOnThreadPool(emailTextField.getText().toString(), passwordTextField.getText().toString());

                        } else {
                            Toast.makeText(context, R.string.kwitki_incorrect_email, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast toastLogin = Toast.makeText(context, R.string.kwitki_empty_form,
                                Toast.LENGTH_SHORT);
                        toastLogin.show();
                    }
                } else {
                    Tools.notifyDeviceIsOffline(context);
                }

            }
        });

        fblogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Tools.isDeviceOnline(context.getApplicationContext())) {
                    Tools.notifyDeviceIsOffline(context.getApplicationContext());
                } else {

                    Log.i("FbClick", "fb  try login");

                    // With no active session, a new one is created and opened only if it loaded a
                    // cached token. A session that is neither opened nor closed is opened for
                    // reading. An opened or closed one goes through openActiveSession with the
                    // login UI allowed. Every route reports through callback.
                    Session session = Session.getActiveSession();

                    if (session == null) {
                        Log.i("tag", "null!!");
                        session = new Session(context);
                        Session.setActiveSession(session);
                        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                            session.openForRead(new Session.OpenRequest(getActivity()).setCallback(callback));
                        }
                    } else if (!session.isOpened() && !session.isClosed()) {
                        Log.i("tag", "Session !opened session !closed");
                        session.openForRead(new Session.OpenRequest(getActivity()).setCallback(callback));
                    } else {
                        Log.i("tag", "else...");
                        Session.openActiveSession(getActivity(), true, callback);
                    }
                }

            }
        });

        googlelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Tools.isDeviceOnline(context.getApplicationContext())) {
                    Tools.notifyDeviceIsOffline(context.getApplicationContext());
                } else {
                    // Google sign-in is handled entirely by a separate activity.
                    Intent intent = new Intent(context, KWLoginUsingGoogleActivity.class);
                    startActivity(intent);
                }

            }
        });

        regulationsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the rules page in the in-app web view, with Constants.RULES as the
                // selection id.
                Intent settings = new Intent(context, KwitkiWebViewActivity.class);
                settings.putExtra("selected", "http://www.receipts-app.example/regulamin");
                settings.putExtra("selected_id", Constants.RULES);
                startActivity(settings);
            }
        });
    }

    /**
     * Requests the profile asynchronously. The callback ignores replies for a session that is no
     * longer active, so a stale reply never starts a server login.
     */
    private void makeMeRequest(final Session session) {
        Request request = Request.newMeRequest(session,
                new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        if (session == Session.getActiveSession()) {
                            Log.i("FBLogin", "user:" + user);
                            if (user != null) {
                                // The email comes from the raw graph object, while the names come
                                // from the typed GraphUser accessors.
                                String email = (String) response.getGraphObject().getProperty("email");
                                String name = user.getFirstName();
                                String lastname = user.getLastName();

                                Log.i("FBLogin", "user:" + name + " surname:" + lastname + " email: " + email);

                                // Reports the event only when the host is KwitkiLoginActivity and
                                // its agent exists, which guards the cast.
                                if (getActivity() instanceof KwitkiLoginActivity) {
                                    if (((KwitkiLoginActivity) getActivity()).getAgent() != null) {
                                        ((KwitkiLoginActivity) getActivity()).getAgent().reportEvent("Login", "Login button pressed", "Log in user from facebook.");
                                    }
                                }

                                // Passing documentCheckListener makes the Facebook path end in the
                                // same navigation as the email login. "" fills the unused password
                                // slot.
                                new KwitkiCustomHttpClient(getActivity(), Constants.LOGIN_USER_USING_FACEBOOK, context.getString(R.string.kwitki_login_fragment_logging), null, documentCheckListener).executeOnThreadPool(email, "",
                                        name, lastname);

                            }
                        }
                        response.getError();
                    }
                });
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the SDK can finish a login that returns through an activity result.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }
}
