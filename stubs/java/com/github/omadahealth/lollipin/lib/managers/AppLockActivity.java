/*
 * Stand-in for LolliPin's AppLockActivity (com.github.omadahealth.lollipin.lib.managers): the
 * passcode screen. Extra "type": 0 sets a new passcode (entered twice), 1 removes it, 2 changes it
 * (current one first), 3 confirms it, 4 unlocks the app. Only the right passcode ends an unlock;
 * Back then leaves the app instead of revealing the screen below.
 */
package com.github.omadahealth.lollipin.lib.managers;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartanex.qtconnect.R;

public class AppLockActivity extends AppCompatActivity {
    public static final String EXTRA_TYPE = "type";
    public static final int ENABLE_PINLOCK = 0;
    public static final int DISABLE_PINLOCK = 1;
    public static final int CHANGE_PIN = 2;
    public static final int CONFIRM_PIN = 3;
    public static final int UNLOCK_PIN = 4;

    protected int type;
    protected String firstEntry;
    protected int attempts;
    protected EditText pinField;
    protected TextView stepText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);
        type = getIntent().getIntExtra(EXTRA_TYPE, UNLOCK_PIN);
        stepText = findViewById(R.id.pin_code_step_textview);
        pinField = findViewById(R.id.pin_code_edit_text);
        int logo = appLock().b_3.getInt(AppLockImpl.LOGO_ID_KEY, 0);
        if (logo != 0) {
            ((ImageView) findViewById(R.id.pin_code_logo_imageview)).setImageResource(logo);
        }
        showStep();
        pinField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == getPinLength()) {
                    String pin = s.toString();
                    s.clear();
                    onPinEntered(pin);
                }
            }
        });
    }

    public int getPinLength() {
        return 4;
    }

    protected AppLockImpl appLock() {
        return LockManager.getInstance().getAppLock();
    }

    protected void showStep() {
        int text;
        if (type == ENABLE_PINLOCK) {
            text = firstEntry == null ? R.string.pin_code_step_create : R.string.pin_code_step_enable_confirm;
        } else if (type == CHANGE_PIN) {
            text = R.string.pin_code_step_change;
        } else {
            text = R.string.pin_code_step_unlock;
        }
        stepText.setText(text);
    }

    /** Handles one full passcode entry for the current step. */
    public void onPinEntered(String pin) {
        AppLockImpl lock = appLock();
        if (type == ENABLE_PINLOCK) {
            if (firstEntry == null) {
                firstEntry = pin;
                showStep();
                return;
            }
            boolean same = firstEntry.equals(pin);
            firstEntry = null;
            if (!same) {
                fail();
                return;
            }
            lock.setPasscode(pin);
            lock.onUnlocked();
            finishWith(Activity.RESULT_OK);
            return;
        }
        if (!lock.checkPasscode(pin)) {
            fail();
            return;
        }
        attempts = 0;
        if (type == CHANGE_PIN) {
            type = ENABLE_PINLOCK;
            showStep();
        } else {
            if (type == DISABLE_PINLOCK) {
                lock.disableAndRemoveConfiguration();
            } else {
                lock.onUnlocked();
            }
            finishWith(Activity.RESULT_OK);
        }
    }

    /**
     * A wrong entry here only counts the attempt and shows a message. LolliPin's own
     * AppLockActivity is abstract and passes the attempt count to the subclass through
     * onPinFailure, and a right entry through onPinSuccess; this stub calls neither.
     */
    private void fail() {
        attempts++;
        showStep();
        stepText.setText(R.string.pin_code_wrong);
    }

    private void finishWith(int result) {
        setResult(result);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (type == UNLOCK_PIN) {
            moveTaskToBack(true);
        } else {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
