/*
 * Screen for creating a playlist. It keeps the title bar and opens the soft keyboard on the name
 * field shortly after setup. On confirm it stores the trimmed, non-empty name with a fresh id
 * through MusicDatabase, and it closes only when that insert succeeds.
 */
package com.quavidex.btsmartaudio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.ui.ToastUtils;
import com.quavidex.btsmartaudio.util.AppPrefs;
import com.quavidex.btsmartaudio.util.MusicDatabase;

/**
 * 新建歌单
 */
public class AddPlaylistActivity extends BaseActivity {
  @Bind(R.id.ed_write_name)
  EditText etName;

  @Override
  protected boolean isTitleHidden() {
    return false;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_add_playlist;
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    initView();
  }

  private void initView() {
    showInputMethod();
  }
  private void showInputMethod() {

    /*自动打开软键盘*/
    new java.util.Timer().schedule(new java.util.TimerTask() {
      @Override
      public void run() {
        InputMethodManager inputManager =
            (InputMethodManager) etName.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(etName, 0);
      }
    }, 200);
  }

  public void btuok(View view) {
    // Because the text is trimmed, input made only of spaces counts as empty and leads to the
    // play_name_null toast.
    String name = etName.getText().toString().trim();
    if (!"".equals(name)) {
      // AppPrefs.nextId supplies the new playlist's id. A true result shows the confirmation toast
      // and calls finish(). A false result keeps the screen open with play_yes shown, so the name
      // can be edited.
      boolean added = MusicDatabase.addPlaylist(
          this, AppPrefs.nextId(AddPlaylistActivity.this), name);
      if (added) {
        Toast.makeText(AddPlaylistActivity.this, getString(R.string.new_playlist) + " " + name + " " + getString(R.string.addto_playlist), Toast.LENGTH_SHORT).show();
        finish();
      }else {
        ToastUtils.showToast(R.string.play_yes);
      }
    } else {
      ToastUtils.showToast(R.string.play_name_null);
    }
  }
  public void btucancel(View view){
    finish();
  }
}
