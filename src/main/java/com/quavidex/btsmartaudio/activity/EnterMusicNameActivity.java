/*
 * Edits a song name prefilled from KEY_SONG and returns it to the caller with result code 5. The
 * watcher keeps the trimmed text in editedName. A keyboard editor action returns that text at
 * once. The confirm button opens an OptionDialog, and only option 1 returns the name, with
 * whichType 0. The back area and the back key return the current resultName, which stays null
 * unless one of those paths set it. onActivityResult also forwards a whichType from a result with
 * request code 4 and result code 3.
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
import com.quavidex.btsmartaudio.ui.OptionDialog;
import com.quavidex.btsmartaudio.util.AppConstants;

import java.util.Timer;
import java.util.TimerTask;

public class EnterMusicNameActivity extends BaseActivity {

    @Bind(R.id.enter_name)
    EditText etName;
    @Bind(R.id.img_base_left)
    ImageView imgLeft;
    @Bind(R.id.tv_base_title)
    TextView tvTitle;
    /**
     * Because the watcher is added before initData sets the text, this already holds the trimmed
     * prefilled name.
     */
    private String editedName;
    /**
     * Assigned only by the editor action or by dialog option 1.
     */
    private String resultName;
    /**
     * -1 by default and on the back area, 0 after dialog option 1, or the value taken from a child
     * result.
     */
    private int resultType=-1;
    /**
     * Created on the first confirm tap and reused afterwards.
     */
    private OptionDialog optionDialog;

    @Override
    protected boolean isTitleHidden() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enter_music_name;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initViews();
        etName.setText(getIntent().getStringExtra(AppConstants.KEY_SONG));
        etName.setSelection(etName.getText().toString().length());
    }



    private void initViews(){
        imgLeft.setImageResource(R.drawable.ic_likemusic_back);
        tvTitle.setText(getString(R.string.enter_music_name));
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editedName=s.toString().trim();
                Log.e("EnterMusicNameActivity",editedName);
            }
        });

        etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The editor action returns and finishes right away, and returning false leaves
                // the event unconsumed.
                resultName=editedName;
                returnResult();
                finish();
                return false;
            }
        });
        showKeyboardDelayed();
    }

    /**
     * Requests the keyboard 200 ms later from a new Timer thread on each call.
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

    @OnClick({R.id.lay_base_left,R.id.tv_check_ok})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.lay_base_left){
            resultType=-1;
            returnResult();
            finish();
        }else if(v.getId()==R.id.tv_check_ok){
            showOptionDialog();
        }
    }

    private void showOptionDialog() {
        // The first call only constructs the OptionDialog with the listener. Later calls show its
        // stored dialog field again.
        if (optionDialog == null) {
            optionDialog = new OptionDialog(this,dialogListener);
        } else {
            optionDialog.dialog.show();
        }
    }

    OptionDialog.OptionListener dialogListener =new OptionDialog.OptionListener() {
        @Override
        public void onSelect(int which) {
            // Only option 1 is acted on, and any other value leaves the screen open with nothing
            // changed.
            if(which==1){
                resultName=editedName;
                resultType=0;
                returnResult();
                finish();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // The result is set only on the key-down event, then the key goes to the
                // superclass.
                returnResult();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnResult(){
        Intent intent = new Intent();
        intent.putExtra(AppConstants.KEY_RENAME, resultName);
        intent.putExtra("whichType",resultType);
        setResult(5, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4 with result code 3 is handled. whichType falls back to 0 when the
        // extra is absent, and resultName keeps its current value.
        if(requestCode==4){
            if(resultCode==3){
                resultType=data.getIntExtra("whichType",0);
                returnResult();
                finish();
            }
        }
    }
}
