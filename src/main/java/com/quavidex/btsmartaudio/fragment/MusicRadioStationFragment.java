/*
 * Hosts a tab bar for five music sources and swaps one child fragment per source into R.id.content
 * through the activity's support fragment manager. switchFragment finds a fragment by its class
 * name used as the tag, creates and adds it the first time, and after that hides the previous one
 * and shows the target instead of replacing it. currentFragment and selectedView remember the
 * shown child and the highlighted tab, so becoming visible again restores both. The first time it
 * becomes visible, CloudFragment is shown. The lay_base_left header toggles the main menu instead
 * of switching.
 */
package com.quavidex.btsmartaudio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.R;

public class MusicRadioStationFragment extends BaseHomeFragment {
    @Bind(R.id.tv_cloud)
    TextView tvCloud;
    @Bind(R.id.tv_usb)
    TextView tvUsb;
    @Bind(R.id.tv_aux)
    TextView mAux;
    @Bind(R.id.line1)
    TextView lineLocation;
    @Bind(R.id.line2)
    TextView lineCloud;
    @Bind(R.id.line3)
    TextView lineTfcard;
    @Bind(R.id.line4)
    TextView lineUsb;
    @Bind(R.id.line5)
    TextView lineAux;
    @Bind(R.id.tv_location)
    TextView tvLocation;
    @Bind(R.id.tv_tfcard)
    TextView tvTfcard;
    @Bind(R.id.tv_base_title)
    TextView tvBaseTitle;
    /**
     * currentFragment is the child last passed through switchFragment, targetClass is the class
     * chosen by the last tab click, and selectedView is the view last marked selected.
     */
    private Fragment currentFragment;
    private Class<? extends Fragment> targetClass;
    private View selectedView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_radio_station;
    }

    @Override
    protected void initViews(Bundle savedState) {
        tvBaseTitle.setText(getString(R.string.menu_music_fragment));
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            if (currentFragment == null) {
                // The first time it becomes visible, cloud content is shown but no tab view is
                // marked selected, because selectedView is still null.
                switchFragment(CloudFragment.class);
            } else {
                if (selectedView != null) {
                    setSelectedTab(selectedView);
                }
                // Switching to the class already current finds the same tagged instance, so
                // nothing is hidden and it is shown again.
                switchFragment(currentFragment.getClass());
            }
        }
    }

    /**
     * 通过Class来切换Fragment
     *
     * @param target 需跳转的Fragment.class
     */
    public void switchFragment(Class<? extends Fragment> target) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // The tag is the class name, the same tag used when adding, so each class has at most one
        // instance in this manager.
        Fragment targetFragment = manager.findFragmentByTag(target.getName());
        if (targetFragment == null) {
            try {
                targetFragment = target.newInstance();
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
        }

        // The previous child is hidden only when it differs from the target, which avoids hiding
        // the fragment about to be shown.
        if (currentFragment != null && currentFragment != targetFragment) {
            transaction.hide(currentFragment);
        }

        // The first switch to a class adds it under its tag, and later switches only show it.
        if (!targetFragment.isAdded()) {
            transaction.add(R.id.content, targetFragment, target.getName());
        } else {
            transaction.show(targetFragment);
        }
        // commitAllowingStateLoss lets the switch commit even after the activity's state has been
        // saved, at the risk of the change being lost on restore.
        transaction.commitAllowingStateLoss();

        // Set after the commit because updateLineIndicator reads it to choose which indicator to
        // show.
        currentFragment = targetFragment;

        updateLineIndicator();
    }


    /**
     * Hides all five lines, then shows the one matching the current child's type, so a class not
     * listed here leaves every line hidden.
     */
    private void updateLineIndicator() {
        hideAllLines();

        if (currentFragment instanceof MusicFragment) {
            lineLocation.setVisibility(View.VISIBLE);
        } else if (currentFragment instanceof CloudFragment) {
            lineCloud.setVisibility(View.VISIBLE);
        } else if (currentFragment instanceof TfCardFragment) {
            lineTfcard.setVisibility(View.VISIBLE);
        } else if (currentFragment instanceof UsbFragment) {
            lineUsb.setVisibility(View.VISIBLE);
        } else if (currentFragment instanceof AuxFragment) {
            lineAux.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.lay_base_left, R.id.tv_cloud, R.id.tv_location, R.id.tv_tfcard, R.id.tv_usb, R.id.tv_aux})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        setSelectedTab(v);
        switch (id) {
            case R.id.lay_base_left:
                mainActivity.toggleMenu();
                break;
            case R.id.tv_cloud:
                targetClass = CloudFragment.class;
                break;
            case R.id.tv_location:
                targetClass = MusicFragment.class;
                break;
            case R.id.tv_tfcard:
                targetClass = TfCardFragment.class;
                break;
            case R.id.tv_usb:
                targetClass = UsbFragment.class;
                break;
            case R.id.tv_aux:
                targetClass = AuxFragment.class;
                break;
        }
        if (id != R.id.lay_base_left) {
            switchFragment(targetClass);
        }
    }

    /**
     * Clears the old selection only when it is a different view, so at most one view stays
     * selected. For example, clicking tv_usb after tv_cloud deselects tv_cloud.
     */
    private void setSelectedTab(View v) {
        if (selectedView != null && v != selectedView) {
            selectedView.setSelected(false);
        }
        v.setSelected(true);
        selectedView = v;
    }

    /**
     * INVISIBLE keeps each line's layout space, so the tabs do not shift when the indicator moves.
     */
    private void hideAllLines() {
        lineLocation.setVisibility(View.INVISIBLE);
        lineCloud.setVisibility(View.INVISIBLE);
        lineTfcard.setVisibility(View.INVISIBLE);
        lineUsb.setVisibility(View.INVISIBLE);
        lineAux.setVisibility(View.INVISIBLE);
    }
}
