package com.quavidex.btsmartaudio.activity;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.fragment.DeviceConnectFragment;
import com.quavidex.btsmartaudio.fragment.EQFragment;
import com.quavidex.btsmartaudio.fragment.FmFragment;
import com.quavidex.btsmartaudio.fragment.LightFragment;
import com.quavidex.btsmartaudio.fragment.MusicRadioStationFragment;
import com.quavidex.btsmartaudio.fragment.RedioMusicSystemFragment;
import com.quavidex.btsmartaudio.fragment.RemoteControlFragment;
import com.quavidex.btsmartaudio.fragment.SongSheetFragment;
import com.quavidex.btsmartaudio.fragment.TWSFragment;
import com.quavidex.btsmartaudio.ui.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 2: the sliding menu, its pages, and Back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private static final Object[][] PAGES = {
            {R.id.slide_menu_music, MusicRadioStationFragment.class},
            {R.id.slide_menu_fm, FmFragment.class},
            {R.id.slide_menu_playlist, SongSheetFragment.class},
            {R.id.slide_menu_remote_control, RemoteControlFragment.class},
            {R.id.slide_menu_tws, TWSFragment.class},
            {R.id.slide_menu_eq, EQFragment.class},
            {R.id.slide_menu_ok, RedioMusicSystemFragment.class},
            {R.id.slide_menu_light, LightFragment.class},
            {R.id.slide_menu_connect, DeviceConnectFragment.class}};

    @Test
    public void menuOpensClosesAndShowsEachPage() {
        MainActivity main = AppRun.main();
        SlidingMenu menu = main.findViewById(R.id.drawer_layout);
        assertTrue(visible(main, DeviceConnectFragment.class));
        assertFalse(menu.isOpen());
        main.toggleMenu();
        assertTrue(menu.isOpen());
        main.toggleMenu();
        assertFalse(menu.isOpen());
        main.getSupportFragmentManager().findFragmentByTag(DeviceConnectFragment.class.getName()).getView()
                .findViewById(R.id.lay_base_left).performClick(); // the page's title button
        AppRun.idle(100);
        assertTrue(menu.isOpen());
        for (Object[] page : PAGES) {
            main.openMenu();
            main.findViewById((Integer) page[0]).performClick();
            AppRun.idle(100);
            assertTrue(((Class<?>) page[1]).getSimpleName(), visible(main, (Class<?>) page[1]));
            assertFalse(menu.isOpen());
        }
        main.findViewById(R.id.slide_menu_upgrade).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(visible(main, DeviceConnectFragment.class));
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = AppRun.main();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.again_exit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    private static boolean visible(MainActivity main, Class<?> page) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(page.getName());
        return fragment != null && fragment.isVisible();
    }
}
