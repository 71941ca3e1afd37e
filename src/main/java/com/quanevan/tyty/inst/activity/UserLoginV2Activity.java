/*
 * Runs a login screen with two modes, account and password or phone and SMS code, and sends each
 * login request through a SessionManager built from the launching intent's extras. onCreate sets
 * the content view and creates the agreement helper, then initFromIntent builds the presenter and
 * calls initViews, which wires every field and icon. Nearly all clicks reach one onClick that
 * branches on view id. The isAccountLoginMode flag, switched by the tabs, picks the login path and
 * decides what onExitActivity and onDestroy do. Passwords filled from the saved user list set
 * autoFilled, and revealing the password for the first time clears such a password.
 */
package com.quanevan.tyty.inst.activity;

import app.common.PermissionHelper;
import app.common.ToastUtils;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.eLoginType;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.service.social.model.UserBean;
import com.quanevan.service.user.CenterService;
import com.quanevan.service.user.model.SServer;
import com.quanevan.service.user.model.UserServerResponse;
import com.quanevan.tyty.common.app.AccountManager;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.ColorFiltCheckBox;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.RoundImageView;
import com.quanevan.tyty.common.tools.LoginAgreementHelper;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.EditTextUtils;
import com.quanevan.tyty.common.ui.base.GetVerificationButton;
import com.zhy.autolayout.AutoConstraintLayout;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import callback.FinishCallback;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import verify.VerifyCodeCache;
import util.MutablePlaylist;

import click.SafeClickListener;

import resources.ResourceUtil;

/**
 * Most of its own views use the activity as their click listener, so any id wired to `this` in
 * initViews needs a matching branch in onClick.
 */
public class UserLoginV2Activity extends BaseActivity implements View.OnClickListener {

	protected ColorFiltButton loginButton;
	protected TextView forgotPwdText;
	protected TextView registText;
	/**
	 * Read from the intent extra "targetClassName" and passed on only through
	 * SessionManager.setAccount.
	 */
	private String targetClassName;
	/**
	 * Clock time of the last back press that showed the exit toast; a second press within 2000 ms
	 * of it finishes the activity.
	 */
	private long mExitTime;
	private TextView zizhuText;
	/**
	 * Created in initFromIntent; every account and phone login request goes through it.
	 */
	private SessionManager loginPresenter;
	/**
	 * Starts empty, but initFromIntent replaces it with the "login_action_key" extra. When
	 * MutablePlaylist.isNotEmpty reports it non-empty, the back area is shown, saved-user prefill
	 * is skipped and account login first waits on loadStartupData.
	 */
	private String loginActionKey = "";
	private View lineView;
	private View loginMainLayout;
	private AutoRelativeLayout userBackParent;

	protected View loginCheckboxLayout;
	protected ColorFiltCheckBox loginCheckbox;
	protected TextView loginCheckboxText;
	/**
	 * Set in onCreate when a token is already stored, and overwritten with the result of a phone
	 * login; onExitActivity reads it.
	 */
	private boolean loggedIn;
	protected LoginAgreementHelper agreementHelper;
	private TextView mobileLoginTab;
	private TextView accountLoginTab;
	private View mobileView;
	private View accountView;

	private GetVerificationButton verificationButton;

	private AutoLinearLayout accountTitleParent;
	private AutoLinearLayout mobileTitleParent;
	private AutoRelativeLayout loginBackgroundLayout;

	protected EditText phoneEdit;
	protected EditText smsEdit;
	protected EditText usernameEdit;
	protected EditText passwordEdit;
	private AutoConstraintLayout accountNameLayout;
	private RoundImageView leftTopIconView;
	private ColorFiltImageView clearUsernameIcon;
	private ColorFiltImageView clearPhoneIcon;
	private ColorFiltImageView clearPasswordIcon;
	private ColorFiltImageView historyUsersIcon;
	private ColorFiltImageView passwordVisibleIcon;
	private InputMethodManager inputMethodManager;
	/**
	 * True while the password field holds a value taken from a saved account; the first reveal of
	 * the password clears the field and resets this flag.
	 */
	private boolean autoFilled;
	/**
	 * Set by the visibility toggle; the password TextWatcher uses it up on the next text change,
	 * only resetting it and leaving the icons untouched that time.
	 */
	private boolean passwordTouched;
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
	/**
	 * Built on the first tap of the history icon; later taps dismiss or re-show this same popup.
	 */
	private PopupWindow historyPopup;
	private ImageView instIconBg;
	/**
	 * Counts two-finger taps inside the current 3-second window; seven of them open debug
	 * settings.
	 */
	private int tapCount = 0;
	/**
	 * Non-null only while a 3-second reset window is running; its task sets tapCount back to 0 and
	 * clears this field.
	 */
	private Timer tapTimer;
	private ImageView scanCodeIcon;

	/**
	 * onCreate passes this layout to setContentView; a subclass can override the method to supply
	 * a different layout.
	 */
	public int getLayoutId() {
		return R.layout.activity_login_layout_land_v2;
	}

	/**
	 * Called on every tab switch, so the background always matches the mode just selected.
	 */
	protected void setLoginModeBackground(boolean isAccount) {
		loginBackgroundLayout.setBackground(ResourceUtil.getDrawable(isAccount?R.drawable.account_login_left_pad_bg:R.drawable.qrcode_login_right_pad_bg));
	}

	/**
	 * Starts in account mode; only the two tab branches in onClick change it.
	 */
	private boolean isAccountLoginMode = true;

	/**
	 * On Tmall builds loginMainLayout is never looked up and stays null.
	 */
	private void findLoginMainLayout() {
		if (AppContext.isTmall()) return;

		loginMainLayout = findViewById(R.id.login_main_layout);
	}

	/**
	 * Needs setContentView, agreementHelper and loginActionKey to be set first, because it binds
	 * the helper and reads the key. initFromIntent calls it after onCreate has done the first two.
	 */
	private void initViews() {


		findLoginMainLayout();

		accountView = findView(R.id.tv_account_view);
		mobileView = findView(R.id.tv_mobile_view);

		phoneEdit = findView(R.id.input_phone_edittext);
		smsEdit = findView(R.id.input_sms_edittext);

		loginBackgroundLayout = findView(R.id.layout_my_template);
		mobileTitleParent = findView(R.id.login_title_parent_2);
		accountTitleParent = findView(R.id.login_title_parent);
		mobileLoginTab = findView(R.id.tv_mobile_login);
		accountLoginTab = findView(R.id.tv_account_login);
		verificationButton = findView(R.id.tv_hq_yzm);

		zizhuText = findView(R.id.zizhu_tv);
		lineView = findView(R.id.line);

		// The tabs, the code button and the scan icon may be missing from the layout and are
		// null-checked; the clear icons, edits and text links further down are used without a
		// check.
		if (mobileLoginTab != null) {
			mobileLoginTab.setOnClickListener(this);
		}

		if (accountLoginTab != null) {
			accountLoginTab.setOnClickListener(this);
		}

		if (verificationButton != null) {
			verificationButton.setOnClickListener(this);
		}

		loginCheckboxLayout = findView(R.id.login_checkbox_layout);
		loginCheckbox = findView(R.id.login_checkbox);
		loginCheckboxText = findView(R.id.login_checkbox_text);

		// Ties the checkbox row to the helper, whose checkNotAgreed check in onClick can block a
		// login.
		agreementHelper.bind(loginCheckboxLayout, loginCheckbox, loginCheckboxText);

		passwordVisibleIcon = findView(R.id.password_visible);
		accountNameLayout = findView(R.id.acl_user_name);

		leftTopIconView = findView(R.id.left_top_icon);
		if (leftTopIconView != null) {
			// Both the top-left icon and the window background open the debug settings page.
			leftTopIconView.setOnClickListener(new SafeClickListener() {
				@Override
				protected void onSafeClick() {
					CommonUtils.openDebugSettings(UserLoginV2Activity.this.context);
				}
			});
		}

		View view_window_bg = findView(R.id.view_window_bg);
		if (view_window_bg != null) {
			view_window_bg.setOnClickListener(new SafeClickListener() {
				@Override
				protected void onSafeClick() {
					CommonUtils.openDebugSettings(UserLoginV2Activity.this.context);
				}
			});
		}

		clearUsernameIcon = findView(R.id.cfiv_clear);
		clearPhoneIcon = findView(R.id.cfiv_clear2);
		clearPasswordIcon = findView(R.id.cfiv_clear_password);
		// Clearing the password touches only that field, while the username and phone clear icons
		// also empty the field paired with them.
		clearPasswordIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tracking.ClickTracker.onClick(view);
				passwordEdit.setText("");
			}
		});
		clearUsernameIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tracking.ClickTracker.onClick(view);
				usernameEdit.setText("");
				passwordEdit.setText("");
			}
		});
		clearPhoneIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tracking.ClickTracker.onClick(view);
				phoneEdit.setText("");
				smsEdit.setText("");
			}
		});

		instIconBg = findView(R.id.inst_icon_bg);

		usernameEdit = (EditText) findViewById(R.id.input_username_edittext);
		usernameEdit.setHint(ResourceUtil.getString(R.string.description_qsrsjhhyhm));
		// Returning false lets every key event fall through to the default EditText handling.
		usernameEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});

		historyUsersIcon = findView(R.id.history_users);
		// The history icon shows only when at least one saved user exists.
		List<UserBean> localUserList = AppContext.accountManager.getUserList();
		if (localUserList != null && AppContext.accountManager.getUserList().size() > 0) {
			historyUsersIcon.setVisibility(View.VISIBLE);
		} else {
			historyUsersIcon.setVisibility(View.GONE);
		}

		passwordEdit = (EditText) findViewById(R.id.input_password_edittext);
		passwordEdit.setHint(ResourceUtil.getString(R.string.description_qsrmm));
		loginButton = (ColorFiltButton) findViewById(R.id.login_btn);
		scanCodeIcon = findViewById(R.id.tv_scanning_code_login);

		if (scanCodeIcon != null) {
			scanCodeIcon.setOnClickListener(this);
		}

		// Only non-Tmall builds set the login button text here.
		if (!AppContext.isTmall()) {
			passwordEdit.setHint(ResourceUtil.getString(R.string.description_qsrmm));
			applyText(loginButton, R.string.button_d_lu_space);
		}

		forgotPwdText = (TextView) findViewById(R.id.forgot_pwd_tv);
		registText = (TextView) findViewById(R.id.regist_tv);

		zizhuText.setVisibility(View.GONE);
		registText.setVisibility(View.GONE);

		// Chooses the registration links. A customized app shows the zizhu link if config allows
		// self-register, otherwise the register link if registerEnabled. Tmall shows only the
		// register link, and any other build shows each link by its own flag. The divider appears
		// only when both links are visible, and hidesRegistration then hides both links while
		// leaving the divider as set.
		if (AppContext.isCustomizedApp()) {
			if (AppContext.config.allowSelfRegister()) {
				zizhuText.setVisibility(View.VISIBLE);
			} else if (AppContext.registerEnabled) {
				registText.setVisibility(View.VISIBLE);
			}
		} else if (AppContext.isTmall()) {
			registText.setVisibility(View.VISIBLE);
			zizhuText.setVisibility(View.GONE);
		} else {
			if (AppContext.selfRegisterEnabled) {
				zizhuText.setVisibility(View.VISIBLE);
			}
			if (AppContext.registerEnabled) {
				registText.setVisibility(View.VISIBLE);
			}
		}
		if (zizhuText.getVisibility() == View.VISIBLE && registText.getVisibility() == View.VISIBLE) {
			lineView.setVisibility(View.VISIBLE);
		}
		if (AppContext.hidesRegistration()){
			registText.setVisibility(View.GONE);
			zizhuText.setVisibility(View.GONE);
		}
		applyText(forgotPwdText, R.string.button_wjmm);
		historyUsersIcon.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgotPwdText.setOnClickListener(this);
		registText.setOnClickListener(this);
		zizhuText.setOnClickListener(this);

		setupPasswordToggle();

		userBackParent = findView(R.id.user_back_parent);
		// The back area appears only when a login action key came with the intent; tapping it
		// hides the keyboard and finishes.
		userBackParent.setVisibility(MutablePlaylist.isNotEmpty(loginActionKey) ? View.VISIBLE : View.GONE);
		userBackParent.setOnClickListener(view -> {
			hideKeyboardAndFinish(view);
		});

		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// The eye icon follows whether the field is empty on every change; the clear icon
				// follows as well, except on the change right after a toggle.
				passwordVisibleIcon.setVisibility(TextUtils.isEmpty(passwordEdit.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
				if (!passwordTouched) {
					passwordVisibleIcon.setVisibility(TextUtils.isEmpty(passwordEdit.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
					clearPasswordIcon.setVisibility(TextUtils.isEmpty(passwordEdit.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
				} else {
					passwordTouched = false;
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		EditTextUtils.setupPasswordInput(passwordEdit);

		usernameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				// Emptying the username also wipes the password, so a password never stays without
				// a name beside it.
				if (TextUtils.isEmpty(usernameEdit.getText().toString())) {
					passwordEdit.setText("");
				}
				clearUsernameIcon.setVisibility(TextUtils.isEmpty(usernameEdit.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// When the typed name exactly equals a saved user's name, the password is filled
				// from the first match, marked autoFilled, and forced back to masked. Setting the
				// password text here also fires the password watcher above.
				if (!TextUtils.isEmpty(usernameEdit.getText().toString())) {
					for (UserBean user : AppContext.accountManager.getUserList()) {
						if (user.name.equals(usernameEdit.getText().toString())) {
							if (user.password != null) {
								passwordEdit.setText(user.password);
								passwordEdit.setSelection(user.password.length());//将光标移至文字末尾
							}
							autoFilled = true;
							if (passwordVisibleIcon.isSelected()) {
								passwordVisibleIcon.setSelected(false);

								applyImage(passwordVisibleIcon, AppContext.isTmall() ? R.drawable.ic_tmall_login_close : R.drawable.icon_login_eye_close);
								passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							}
							break;
						}
					}
				}
			}
		});

		// Any focus change on the username hides both password icons; the hint is removed while
		// the field has focus and put back when it loses focus.
		usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				tracking.ClickTracker.onFocusChange(v, hasFocus);
				passwordVisibleIcon.setVisibility(View.GONE);
				clearPasswordIcon.setVisibility(View.GONE);
				if (hasFocus) {
					usernameEdit.setHint("");
					clearUsernameIcon.setVisibility(TextUtils.isEmpty(usernameEdit.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
				} else {
					clearUsernameIcon.setVisibility(View.INVISIBLE);
					usernameEdit.setHint(ResourceUtil.getString(R.string.description_qsrsjhhyhm));
				}
			}
		});

		// Gaining focus shows the password icons only if text is present; losing focus restores
		// just the hint.
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				tracking.ClickTracker.onFocusChange(v, hasFocus);
				if (hasFocus) {
					passwordEdit.setHint("");
					passwordVisibleIcon.setVisibility(TextUtils.isEmpty(passwordEdit.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
					clearPasswordIcon.setVisibility(TextUtils.isEmpty(passwordEdit.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
				} else {
					passwordEdit.setHint(ResourceUtil.getString(R.string.description_qsrmm));
				}
			}
		});

		// The phone clear icon is visible only while the field has focus and holds text.
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				tracking.ClickTracker.onFocusChange(v, hasFocus);
				if (hasFocus) {
					phoneEdit.setHint("");
					clearPhoneIcon.setVisibility(phoneEdit.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
				} else {
					clearPhoneIcon.setVisibility(View.INVISIBLE);
					phoneEdit.setHint(ResourceUtil.getString(R.string.description_qsrsjh));
				}
			}
		});

		// Emptying the phone number also clears the SMS code typed for it.
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
					smsEdit.setText("");
				}
				clearPhoneIcon.setVisibility(phoneEdit.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// Without an action key, the form is prefilled from the first saved user, which is taken
		// as the most relevant entry.
		if (!MutablePlaylist.isNotEmpty(loginActionKey)) {
			List<UserBean> localUserList2 = AppContext.accountManager.getUserList();
			if (localUserList2.size() > 0) {
				UserBean user = localUserList2.get(0);
				if (user.name != null) {
					usernameEdit.setText(user.name);
					usernameEdit.setSelection(user.name.length());
				}
				if (user.password != null) {
					passwordEdit.setText(user.password);
					passwordEdit.setSelection(user.password.length());//将光标移至文字末尾
				}
				// Same masking as a history selection, and the clear icon stays hidden until the
				// user edits the password.
				autoFilled = true;
				if (passwordVisibleIcon.isSelected()) {
					passwordVisibleIcon.setSelected(false);

					applyImage(passwordVisibleIcon, AppContext.isTmall() ? R.drawable.ic_tmall_login_close : R.drawable.icon_login_eye_close);
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				clearPasswordIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.player.stop();

		setContentView(getLayoutId());

		loggedIn = !TextUtils.isEmpty(GlobalConfig.current.account.token);
		agreementHelper = new LoginAgreementHelper(getActivity());

		initFromIntent(isFromLogin());

		if(!AppContext.config.updateChecked)
		CommonUtils.checkUpdate(context, true, new FinishCallback() {
			@Override
			public void onFinish(boolean bSuccess) {

			}
		});

		PermissionHelper.instance.requestNotificationPermission(getActivity());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs only when the activity is destroyed in account mode.
		if (isAccountLoginMode) {
			if (globalLayoutListener != null) {
				getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
			}
			if (agreementHelper != null) {
				agreementHelper.release();
			}
			agreementHelper = null;
		}
	}

	/**
	 * Hit-tests only an EditText, comparing its window position and size with the touch point
	 * using strict bounds. Example: an edit at left 100 with width 200 counts as inside only for
	 * 100 < x < 300, so x = 100 counts as outside.
	 */
	private boolean isTouchOutsideEdit(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			return !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		}
		return false;
	}

	@Override
	public void onExitActivity() {
		// In phone mode without a successful login, global config is reloaded and login state
		// cleared; checkPhoneRegistered may have changed the server domain through
		// GlobalConfig.setServerDomain.
		if (!isAccountLoginMode) {
			if (!loggedIn) {
				SessionManager.loadGlobalConfig();
				SessionManager.clearLoginState();
			}
		}
		super.onExitActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Double-press to exit. Example: a press at t=10000 shows the toast and stores 10000. A
		// press at 11500 (1500 ms later) finishes, while a press at 12500 would show the toast
		// again. Back is always consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if ((AppContext.system.clock.now() - mExitTime) > 2000) {
				ToastUtils.makeText(this, ResourceUtil.getString(R.string.message_tst_one_more_exit), Toast.LENGTH_SHORT).show();
				mExitTime = AppContext.system.clock.now();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap outside the focused field hides the keyboard; a null focus view makes
		// isTouchOutsideEdit return false, so no token is read from it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			//获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			if (isTouchOutsideEdit(view, event)) {
				hideKeyboard(view.getWindowToken());
			}
		}
		if (event.getPointerCount() == 2 && ((event.getAction() & MotionEvent.ACTION_POINTER_DOWN) == MotionEvent.ACTION_POINTER_DOWN)) {//判断双指同时点击
			// tapCount is incremented before the comparison, so taps 1 to 6 only count and the
			// first tap starts the 3000 ms reset timer. The seventh tap inside that window cancels
			// the timer, resets the count and opens debug settings.
			if (++tapCount < 7) {
				if (tapTimer == null) {
					tapTimer = new Timer();
					tapTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							tapCount = 0;
							tapTimer = null;
						}
					}, 3000);

				}
			} else {
				tapTimer.cancel();
				tapTimer = null;
				tapCount = 0;
				CommonUtils.openDebugSettings(context);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Reads both extras, builds the presenter and the views, then clears focus so no field starts
	 * focused. The IME manager that hideKeyboard uses is fetched last.
	 */
	protected void initFromIntent(boolean fromLogin) {
		targetClassName = getIntent().getStringExtra("targetClassName");
		loginActionKey = getIntent().getStringExtra("login_action_key");

		loginPresenter = new SessionManager(getActivity());
		loginPresenter.setAccount(targetClassName, loginActionKey);

		initViews();
		AppContext.isTmall();


		if (usernameEdit.isFocusable()) {
			usernameEdit.clearFocus();
		}

		if (phoneEdit.isFocusable()) {
			phoneEdit.clearFocus();
		}

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Reuses the cached countdown only when the cached phone equals the current text and the
	 * cached state is not 1. Otherwise it sends a code at once. A successful send stores the
	 * phone, sets state 1, allows the next send 60000 ms later and starts a 60 s countdown.
	 */
	private void sendVerificationCode() {
		final String phoneNumStr = phoneEdit.getText().toString();

		long lastVerifyTime = VerifyCodeCache.getInstance().nextSendTime;
		String verifyPhoneStr = VerifyCodeCache.getInstance().phone;
		int verifyState = VerifyCodeCache.getInstance().state;
		if (null != verifyPhoneStr && null != phoneNumStr && verifyPhoneStr.equals(phoneNumStr)
				&& 1 != verifyState) {
			if (lastVerifyTime <= System.currentTimeMillis()) {
				sendSmsCode(phoneNumStr, new FinishCallback() {

					@Override
					public void onFinish(boolean bSuccess) {
						if (bSuccess) {
							VerifyCodeCache.getInstance().phone = phoneNumStr;
							VerifyCodeCache.getInstance().state = 1;
							long nowTime = System.currentTimeMillis();
							VerifyCodeCache.getInstance().nextSendTime = nowTime + 1000 * 60;
							verificationButton.startCountdown(60);
						}
					}
				});
			} else {
				// Resumes the remaining wait with integer division. Example: 25400 ms left gives a
				// 25 s countdown.
				verificationButton.startCountdown((int) ((lastVerifyTime - System.currentTimeMillis()) / 1000));
			}
		} else {
			sendSmsCode(phoneNumStr, new FinishCallback() {
				@Override
				public void onFinish(boolean bSuccess) {
					if (bSuccess) {
						VerifyCodeCache.getInstance().phone = phoneNumStr;
						VerifyCodeCache.getInstance().state = 1;
						long nowTime = System.currentTimeMillis();
						VerifyCodeCache.getInstance().nextSendTime = nowTime + 1000 * 60;
						verificationButton.startCountdown(60);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		tracking.ClickTracker.onClick(view);
		int id = view.getId();
		if (id == R.id.login_btn) {
			// An unaccepted agreement stops both login modes before anything else runs.
			if (agreementHelper.checkNotAgreed(loginButton)) {
				return;
			}

			if (isAccountLoginMode) {
				hideKeyboard(loginButton.getWindowToken());
				// The username is trimmed but the password is sent exactly as typed.
				final String username = usernameEdit.getText().toString().trim();
				final String password = passwordEdit.getText().toString();
				AppContext.session.setLoginType(eLoginType.account);
				AppContext.loginRecorder.record();
				// With an action key, startup data is loaded first and loginAfterCheck logs in
				// only when the callback reports proceed.
				if (MutablePlaylist.isNotEmpty(loginActionKey)) {
					loginPresenter.loadStartupData(proceed -> loginAfterCheck(username, password, proceed));
				} else {
					loginPresenter.loginWithAccount(isFromLogin(), username, password);
				}
			} else {
				hideKeyboard(loginButton.getWindowToken());
				final String verificationCode = smsEdit.getText().toString();
				final String phone = phoneEdit.getText().toString();
				// Phone mode requires a non-empty code here. The phone number itself is not
				// checked again, and the callback saves it whether or not the login succeeded.
				if (verificationCode == null || verificationCode.length() <= 0) {
					ToastUtils.showTip(getActivity(), ResourceUtil.getString(R.string.message_tst_please_enter_verification_code));
					return;
				}
				loginPresenter.loginWithPhone(isFromLogin(), phone, verificationCode, new FinishCallback() {
					@Override
					public void onFinish(boolean bSuccess) {
						AccountManager.saveLastLoginPhone(getApplicationContext(), phoneEdit.getText().toString());
						loggedIn = bSuccess;
					}
				});
			}
		} else if (id == R.id.forgot_pwd_tv) {
			// Passes the trimmed username and the inverse of isFromLogin, and turns off the
			// transition animation.
			RetrievePasswordLandV2Activity.launch(getActivity(), usernameEdit.getText().toString().trim(), !isFromLogin());
			overridePendingTransition(0, 0);
		} else if (id == R.id.regist_tv) {
			startActivity(new Intent(getActivity(), AppContext.router.registerActivityClass(isFromLogin())));
		} else if (id == R.id.zizhu_tv) {
			INSTUserRegistActivity.start(getActivity(), "", isFromLogin());
		} else if (id == R.id.history_users) {
			// The first tap builds the popup through AccountManager, anchored to the username edit
			// on Tmall and to the name layout elsewhere. Later taps dismiss it if showing, or else
			// spin the arrow 0 to 180 degrees over 200 ms and re-show it 10 scaled units to the
			// left.
			if (historyPopup == null) {
				historyPopup = AppContext.accountManager.showSheetMenuBelowInputUsernameEditText(getActivity(), historyUsersIcon, AppContext.isTmall() ? usernameEdit : accountNameLayout, new AccountManager.OnUserSelectedListener() {
					@Override
					public void onUserSelected(String usernameStr, String passwordStr) {
						// A picked account fills both fields, masks the password and marks it
						// autoFilled, like the prefill in initViews.
						usernameEdit.setText(usernameStr);
						usernameEdit.setSelection(usernameStr.length());
						passwordEdit.setText(passwordStr);
						if (!TextUtils.isEmpty(passwordStr)) {
							passwordEdit.setSelection(passwordStr.length());
						}
						usernameEdit.requestFocus();
						clearPasswordIcon.setVisibility(View.INVISIBLE);
						autoFilled = true;
						if (passwordVisibleIcon.isSelected()) {
							passwordVisibleIcon.setSelected(false);

							applyImage(passwordVisibleIcon, AppContext.isTmall() ? R.drawable.ic_tmall_login_close : R.drawable.icon_login_eye_close);
							passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
			} else {
				if (historyPopup.isShowing()) {
					historyPopup.dismiss();
				} else {

					ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 180);
					valueAnimator.setInterpolator(new LinearInterpolator());
					valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							int current = (Integer) animator.getAnimatedValue();
							historyUsersIcon.setRotation(current);
						}
					});
					valueAnimator.setDuration(200);
					valueAnimator.start();
					historyPopup.showAsDropDown(AppContext.isTmall() ? usernameEdit : accountNameLayout, -AppContext.config.screen.metrics().scale(10), 0);
					hideKeyboard(historyUsersIcon.getWindowToken());
				}
			}

		} else if (id == R.id.tv_mobile_login) {
			// Switching to phone mode swaps tab colors, titles and panels; INVISIBLE keeps the
			// hidden panel's space in the layout.
			isAccountLoginMode = false;
			setLoginModeBackground(isAccountLoginMode);
			accountLoginTab.setTextColor(ResourceUtil.getColor(R.color.ls_new_color_sub_main));
			mobileLoginTab.setTextColor(ResourceUtil.getColor(R.color.ls_new_color_main));
			accountTitleParent.setVisibility(View.GONE);
			mobileTitleParent.setVisibility(View.VISIBLE);
			accountView.setVisibility(View.INVISIBLE);
			mobileView.setVisibility(View.VISIBLE);
		} else if (id == R.id.tv_account_login) {
			isAccountLoginMode = true;
			setLoginModeBackground(isAccountLoginMode);

			accountLoginTab.setTextColor(ResourceUtil.getColor(R.color.ls_new_color_main));
			mobileLoginTab.setTextColor(ResourceUtil.getColor(R.color.ls_new_color_sub_main));
			accountTitleParent.setVisibility(View.VISIBLE);
			mobileTitleParent.setVisibility(View.GONE);
			accountView.setVisibility(View.VISIBLE);
			mobileView.setVisibility(View.INVISIBLE);

		} else if (id == R.id.tv_hq_yzm) {

			// The trimmed number must pass CommonUtils.isPhoneNumber. A code is sent only after
			// the server list confirms the number is registered, while the phone login type is
			// recorded immediately, before that check returns.
			hideKeyboard(loginButton.getWindowToken());

			AppContext.verifyCodeState.reset();

			final String phoneNumStr = phoneEdit.getText().toString().trim();
			if (!CommonUtils.isPhoneNumber(phoneNumStr)) {//手机号不匹配
				ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.message_tst_input_correct_phone_num), Toast.LENGTH_SHORT).show();
			} else {
				checkPhoneRegistered(phoneNumStr, new FinishCallback() {
					@Override
					public void onFinish(boolean bSuccess) {
						if (!bSuccess) return;
						sendVerificationCode();
					}
				});
				AppContext.session.setLoginType(eLoginType.phone);
				AppContext.loginRecorder.record();
			}
		} else if (id == R.id.tv_scanning_code_login) {
			ScanCodeToLoginV2Activity.start(UserLoginV2Activity.this, loginActionKey);
		}

	}

	/**
	 * The callback gets the result of ResponseChecker.check, so a request error or a failed
	 * response counts as a failed send.
	 */
	private void sendSmsCode(String phoneNumStr, FinishCallback callback) {
		ServiceHub.center.sendSmsCode(phoneNumStr, null, CenterService.eSMSType.login, "Education", new ResponseCallback<ServiceResponse>() {
			@Override
			public void onResponse(ServiceResponse response, Exception exception) {
				boolean bOK = ResponseChecker.check(context, response, exception, ResourceUtil.getString(R.string.message_tst_send_verify_code), true);
				callback.onFinish(bOK);
			}
		});
	}

	/**
	 * A checker failure reports false. A non-empty server list switches the global server domain
	 * to the first server's domain before reporting true, and an empty or null list shows a
	 * not-registered warning and reports false.
	 */
	private void checkPhoneRegistered(String phoneNumStr, FinishCallback callback) {
		ServiceHub.center.queryUserServers(phoneNumStr, new ResponseCallback<UserServerResponse>() {
			@Override
			public void onResponse(UserServerResponse response, Exception exception) {
				if (!ResponseChecker.check(context, response, exception)) {
					callback.onFinish(false);
					return;
				}
				List<SServer> servers = response.servers;
				if (null != servers && servers.size() > 0) {
					GlobalConfig.setServerDomain(response.servers.get(0).domain, true);
					callback.onFinish(true);
				} else {
					ToastUtils.showWarning(getActivity(), ResourceUtil.getString(R.string.description_no_regist_alert));
					callback.onFinish(false);
				}
			}
		});
	}

	/**
	 * Ignores a null token; needs inputMethodManager, which initFromIntent sets.
	 */
	private void hideKeyboard(IBinder token) {
		if (null != token) {
			inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setupPasswordToggle() {
		// Uses a touch listener instead of a click listener so that togglePasswordVisibility sees
		// the raw touch events.
		passwordVisibleIcon.setOnTouchListener((view, event) -> togglePasswordVisibility(view, event));
	}

	/**
	 * Acts only on ACTION_UP but returns true for every event, so the icon never gets a normal
	 * click. The selected state of the icon tracks the visible state. The first reveal of an
	 * autoFilled password empties the field instead of showing it, and the cursor is then moved to
	 * the end.
	 */
	private boolean togglePasswordVisibility(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int inputType = passwordEdit.getInputType();
			passwordTouched = true;
			if (inputType != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			if (passwordVisibleIcon.isSelected()) {
				passwordVisibleIcon.setSelected(false);
				applyImage(passwordVisibleIcon, AppContext.isTmall() ? R.drawable.ic_tmall_login_close : R.drawable.icon_login_eye_close);
			} else {
				passwordVisibleIcon.setSelected(true);
				applyImage(passwordVisibleIcon, AppContext.isTmall() ? R.drawable.ic_tmall_login_open : R.drawable.icon_login_eye_open);
				if (autoFilled) {
					passwordEdit.setText("");
					autoFilled = false;
				}
			}
			passwordEdit.setSelection(passwordEdit.getText().length());
		}
		return true;
	}

	/**
	 * Fetches its own InputMethodManager instead of using the field, then finishes even if no
	 * manager was found.
	 */
	private void hideKeyboardAndFinish(View view) {
		tracking.ClickTracker.onClick(view);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		finish();
	}

	/**
	 * When proceed is false nothing happens and the user stays on the form.
	 */
	private void loginAfterCheck(String username, String password, boolean proceed) {
		if (proceed) {
			loginPresenter.loginWithAccount(isFromLogin(), username, password);
		}
	}
}
