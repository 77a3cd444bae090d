/*
 * Lets the user edit a name that is prefilled from the KEY_SONG extra, then hands a result back to
 * the caller. A text watcher keeps a trimmed copy of the field in currentName. An editor action
 * copies that copy into resultName, and returnResult packs resultName and resultType into the
 * result intent with code 5. Leaving through the back area or the back key sets that result. The
 * confirm area only makes the field focusable again and reopens the keyboard.
 */
package com.quavidex.btsmartaudio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.util.AppConstants;

import java.util.Timer;
import java.util.TimerTask;

public class EnterConnectNameActivity extends BaseActivity{

    @Bind(R.id.enter_name)
    EditText etName;
    @Bind(R.id.img_base_left)
    ImageView imgLeft;
    @Bind(R.id.tv_base_title)
    TextView tvTitle;

    /**
     * initViews adds the watcher before initData sets the text, so the prefilled name already
     * lands here, trimmed.
     */
    private String currentName;
    /**
     * Set only by a keyboard editor action, so it is returned as null if the user never triggered
     * one.
     */
    private String resultName;
    /**
     * -1 is the only value this screen ever stores here, and it goes out as the whichType extra.
     */
    private int resultType=-1;

    @Override
    protected boolean isTitleHidden() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enter_connect_name;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must run before setText so that the watcher sees the prefilled text.
        initViews();
        etName.setText(getIntent().getStringExtra(AppConstants.KEY_SONG));
        // Puts the cursor after the last character, so a 5-character name puts it at index 5.
        etName.setSelection(etName.getText().toString().length());
    }



    private void initViews(){
        imgLeft.setImageResource(R.drawable.ic_likemusic_back);
        tvTitle.setText(getString(R.string.enter_connect_name));
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                currentName=s.toString().trim();
                Log.e("EnterMusicNameActivity",currentName);
            }
        });

        etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                resultName=currentName;
                // Returning false leaves the action unconsumed, so the editor still runs its
                // default handling.
                return false;
            }
        });
        showKeyboardDelayed();
    }

    /**
     * Requests the soft keyboard after 200 ms from a Timer background thread, and each call
     * creates a new Timer.
     */
    private void showKeyboardDelayed() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) etName.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etName, 0);
            }
        },200);
    }

    @OnClick({R.id.lay_base_left,R.id.rl_check_ok})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.lay_base_left){
            // The back area always sends whichType -1, together with whatever resultName currently
            // holds.
            resultType=-1;
            returnResult();
            finish();
        }else if(v.getId()==R.id.rl_check_ok){
            etName.setFocusable(true);
            etName.setFocusableInTouchMode(true);
            showKeyboardDelayed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set on the down event only, and the key is always passed on to the
            // superclass.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                returnResult();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnResult(){
        Intent intent = new Intent();
        intent.putExtra(AppConstants.KEY_RENAME, resultName);
        intent.putExtra("whichType",resultType);
        // setResult only records code 5 and the intent, and the caller receives them once the
        // activity finishes.
        setResult(5, intent);
    }

}
