/*
 * Robolectric tests cover the menu's upgrade item, the firmware prompt, and BROtaMainActivity's
 * device list, OTA transfer and SPP test, each run against a SpeakerStandIn bonded over Bluetooth.
 * Every test first reaches the tool through openTool, and most then call pickAndConnect. Images
 * come from image(), saved to the download folder for the tool's own file list or handed over as a
 * content stream through pick. The before and after methods fail any test in which a thread died,
 * and they destroy the tool. await polls background work while running the main looper.
 */
package com.quavidex.btsmartaudio.firmware;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.activity.OpenUpgradeDialogActivity;
import com.telrolin.brtest.brtest.BROtaMainActivity;
import com.telrolin.brtest.brtest.DeviceListActivity;
import com.telrolin.brtest.brtest.OTAsppFragment;
import com.telrolin.brtest.brtest.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import speaker.SpeakerStandIn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: the upgrade item, the firmware prompt and the OTA tool against the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = FirmwareTest.BluetoothOff.class)
public class FirmwareTest {

    /** A phone's BluetoothDevice gives no RFCOMM socket while Bluetooth is off. */
    @Implements(BluetoothDevice.class)
    public static class BluetoothOff extends ShadowBluetoothDevice {
        /**
         * Replaces only this method of the shadow; everything else keeps ShadowBluetoothDevice's
         * behaviour.
         */
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Reads the adapter's state when called, so a test can turn Bluetooth off just for one
            // connect attempt.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                throw new IOException("Bluetooth is off");
            }
            // With Bluetooth on, the normal shadow socket is returned.
            return super.createRfcommSocketToServiceRecord(uuid);
        }
    }

    /**
     * The tool shows this address without colons (00112233AABB) and patches it into images with
     * its bytes reversed.
     */
    static final String ADDRESS = "00:11:22:33:AA:BB";
    static final String NAME = "Speaker";

    SpeakerStandIn speaker;
    /**
     * Set by openTool, as are speaker, tool and ota.
     */
    MainActivity main;
    /**
     * The controller is kept so close() and leave() can destroy the activity.
     */
    ActivityController<BROtaMainActivity> tool;
    BROtaMainActivity ota;
    /** Threads of the tool that died: on a phone each ends the app. */
    final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void storage() {
        // Mounted external storage lets the tool list and read files in the download folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // EventBus's main-thread poster stays "busy" for good when a test ends with one of its messages
        // queued (the looper is cleared between tests): start with a new default bus
        ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        // Replaces the default handler, so a dying background thread is recorded instead of taking
        // down the test run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void close() {
        if (tool != null) {
            // Destroying also ends the tool's running work, so it doesn't run on into the next
            // test.
            tool.destroy(); // leaves EventBus
        }
        // Restores the default handler before the check, so a failing check doesn't leave this
        // test's handler installed.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Comparing toString with "[]" makes a failure print every recorded crash.
        assertEquals("[]", crashes.toString());
    }

    /** Leaves the tool (Back), and gives its threads time to trip over the gone screen. */
    void leave() throws Exception {
        tool.destroy();
        // Nulled so close() doesn't destroy it a second time.
        tool = null;
        // 200 ms lets threads that are still running reach the destroyed views; anything that dies
        // is caught by the handler and fails close().
        Thread.sleep(200);
    }

    /** A firmware image: header version low byte, block count, type mark, ROM version; the rest random. */
    static byte[] image(char versionLow, int blocks, String mark) {
        // 16 bytes per block. Example: 40 blocks make a 640-byte image.
        byte[] bin = new byte[blocks * 16];
        // The seed is the block count, so each size gives the same bytes on every run.
        new Random(blocks).nextBytes(bin);
        bin[4] = (byte) versionLow;
        bin[5] = 2;
        // The block count is stored low byte first: 400 blocks give bytes 144 and 1, and 2000 give
        // 208 and 7.
        bin[6] = (byte) blocks;
        bin[7] = (byte) (blocks >> 8);
        // Bytes 8 to 11 hold the mark, BBBB for a partial image or SSSS for a full one; this copy
        // needs a mark of at least four bytes.
        System.arraycopy(mark.getBytes(), 0, bin, 8, 4);
        // Bytes 14 and 15 are the ROM version.
        bin[14] = 1;
        bin[15] = 0;
        return bin;
    }

    static File save(File dir, String name, byte[] bytes) throws Exception {
        File file = new File(dir, name);
        // Overwrites any earlier file of this name.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Idles the main looper while background threads work, until done (at most about 20 s). */
    static void await(Callable<Boolean> done) throws Exception {
        // Up to 2000 rounds of a 10 ms sleep and a 1 ms idle, about 20 s in all; it returns as
        // soon as done holds.
        for (int i = 0; i < 2000 && !done.call(); i++) {
            Thread.sleep(10);
            AppRun.idle(1);
        }
        // A timeout fails with "still waiting" instead of a bare assertion error.
        assertTrue("still waiting", done.call());
    }

    /** The image the tool sends, once Start has patched it. */
    byte[] firmware() {
        // Read by reflection from the SPP OTA fragment's private firmwareData field, after Start
        // has written the address and name into it.
        return ReflectionHelpers.getField(ota.getSupportFragmentManager().findFragmentById(R.id.fragment_telrolinSppOTA), "firmwareData");
    }

    String text(int id) {
        // Works for any TextView, edit fields included, and throws if the id is missing from the
        // tool's layout.
        return ((TextView) ota.findViewById(id)).getText().toString();
    }

    /** From the app's start: the menu's upgrade item, item 1 of UpgradeDialog. */
    void openTool() throws Exception {
        // Bluetooth must be on before bonding and starting the app.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true); // as AppRun.main has it
        // The speaker is bonded before the app starts, so both the app and the tool's device list
        // find it.
        speaker = SpeakerLink.bond(ADDRESS, NAME);
        main = AppRun.main();
        main.findViewById(R.id.slide_menu_upgrade).performClick();
        // Item 1 of the upgrade dialog starts the OTA tool, and item 0 the firmware prompt.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // setup() runs the tool's whole lifecycle up to resumed, from the intent the main activity
        // started.
        tool = Robolectric.buildActivity(BROtaMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ota = tool.get();
    }

    /** Scan lists the bonded speaker; picking it and Connect open the link, and the tool reads the version. */
    void pickAndConnect() throws Exception {
        ota.findViewById(R.id.button_scan).performClick();
        Intent scan = shadowOf(ota).getNextStartedActivity();
        // The device list is built from the scan intent, and its first paired row is the speaker.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, scan).setup().get();
        shadowOf((ListView) list.findViewById(R.id.paired_devices)).performItemClick(0);
        // The list's result is handed back to the tool under the same intent, as if the list had
        // finished on a phone.
        shadowOf(ota).receiveResult(scan, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        ota.findViewById(R.id.button_connect).performClick();
        // the layout's label gives way to the version read from the speaker
        await(() -> ota.isConnected() && text(R.id.text_DeviceVersion).isEmpty());
    }

    /** Browse with a document picker on the phone, which hands back file as a stream in 4 KB pieces that tells no length. */
    void pick(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        Uri uri = Uri.parse("content://picker/" + file.getName());
        shadowOf(ota.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes) {
            // Each read returns at most 4096 bytes, so the tool must loop to get the whole file.
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 4096));
            }

            @Override
            public synchronized int available() {
                // available() always answers 0, so the tool can't size its buffer from it.
                return 0;
            }
        });
        Intent get = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "Picker";
        // Registering a picker lets the GET_CONTENT intent resolve, so Browse starts it instead of
        // failing.
        shadowOf(ota.getPackageManager()).addResolveInfoForIntent(get, picker);
        ota.findViewById(R.id.button).performClick();
        Intent asked = shadowOf(ota).getNextStartedActivity();
        // The tool receives the content URI as if the user had picked the file.
        shadowOf(ota).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void upgradeItemOpensThePromptAndTheOtaToolWhichRefusesTheSameVersion() throws Exception {
        // An 8-block BBBB image with version byte '0', placed where the tool's file list looks.
        save(new File(StoragePaths.getDownloadDir()), "speaker.bin", image('0', 8, "BBBB"));
        openTool();
        main.findViewById(R.id.slide_menu_upgrade).performClick();
        // Item 0 opens OpenUpgradeDialogActivity, the firmware prompt.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenUpgradeDialogActivity.class.getName(), prompt.getComponent().getClassName());
        OpenUpgradeDialogActivity upgrade = Robolectric.buildActivity(OpenUpgradeDialogActivity.class, prompt).setup().get();
        assertEquals(upgrade.getString(R.string.pro_title), ((TextView) upgrade.findViewById(R.id.tv_title)).getText().toString());
        upgrade.findViewById(R.id.tv_done).performClick();
        // The prompt's done button sets 10006 as its result code.
        assertEquals(10006, shadowOf(upgrade).getResultCode());

        // The first scan opens the device list to check discovery; the tool keeps no pick from it.
        ota.findViewById(R.id.button_scan).performClick();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, shadowOf(ota).getNextStartedActivity()).setup().get();
        list.findViewById(R.id.button_scan).performClick();
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("22:33:44:55:66:77");
        shadowOf(other).setName("Other");
        // A discovered device appears under new devices as its name, a newline, then its address.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        AppRun.idle(10);
        assertEquals("Other\n22:33:44:55:66:77", ((ListView) list.findViewById(R.id.new_devices)).getItemAtPosition(0));

        pickAndConnect();
        assertTrue(ota.isConnected());
        assertEquals("00112233AABB", text(R.id.edit_deviceAddress));
        assertEquals(NAME, text(R.id.edit_deviceName));
        ListView files = ota.findViewById(R.id.list_ota_files);
        // The only file in the download folder is at row 0.
        shadowOf(files).performItemClick(0);
        assertEquals("speaker.bin", text(R.id.textview_file_path));
        // The BBBB mark gives the start button its partial-upgrade label.
        assertEquals("Partial OTA", text(R.id.button_start_ota));
        ota.findViewById(R.id.button_start_ota).performClick();
        // Start stops at the version check with a toast, and no transfer is begun.
        assertEquals("version the same", ShadowToast.getTextOfLatestToast());
        assertFalse(((OTAsppFragment) ota.getSupportFragmentManager().findFragmentById(R.id.fragment_telrolinSppOTA)).isOtaRunning());
    }

    /**
     * The transfer behind the version checks, run on its own: with a device version that differs from
     * the file's (the tool's blank format strings make both empty), Start sends the header, then the
     * blocks the speaker asks for. Block 10 is lost once: the speaker asks for it again, the tool goes
     * back to it and slows down (50 ms between blocks, easing by 1 ms a block), and the image arrives
     * whole, with the speaker's "kept" result shown as Success.
     */
    @Test
    public void aRepeatedBlockRequestGoesBackAndSlowsTheTransfer() throws Exception {
        // A 40-block image, so the lost block 10 comes well before the end.
        byte[] bin = image('0', 40, "BBBB");
        save(new File(StoragePaths.getDownloadDir()), "speaker.bin", bin);
        openTool();
        pickAndConnect();
        shadowOf((ListView) ota.findViewById(R.id.list_ota_files)).performItemClick(0);
        ((TextView) ota.findViewById(R.id.text_DeviceVersion)).setText(speaker.getFirmware().substring(0, 4));
        speaker.loseBlock(10);
        // The dialog open before Start is kept, so the wait below can tell when a new one appears.
        android.app.Dialog menuDialog = ShadowDialog.getLatestDialog();
        ota.findViewById(R.id.button_start_ota).performClick();
        byte[] sent = firmware();
        // the image's version low byte '0' puts the address (reversed) at 507920, the name after it
        assertArrayEquals(new byte[]{(byte) 0xBB, (byte) 0xAA, 0x33, 0x22, 0x11, 0x00}, Arrays.copyOfRange(sent, 507920, 507926));
        assertEquals(NAME, new String(sent, 507926, NAME.length()));
        // The next new dialog is the transfer's result.
        await(() -> ShadowDialog.getLatestDialog() != menuDialog);
        assertEquals("Success", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        // The speaker must have received the original image, byte for byte.
        assertArrayEquals(bin, speaker.getOtaImage());
        assertEquals("0230 0001", speaker.getFirmware());
        List<Long> times = speaker.getBlockTimes();
        // Entries 10 to 13 span the resent block and the two after it, and these three slowed gaps
        // must together reach 95_000_000 in getBlockTimes' units.
        assertTrue(times.get(13) - times.get(10) >= 95_000_000L);
        // The link is closed when the transfer ends.
        assertFalse(ota.isConnected());
    }

    /**
     * Start patches the edited address (bytes reversed) and name (zero-filled to 32 bytes) into the whole
     * picked image at 512016 for version low byte '1'. The speaker's request for the block past the last
     * stops the transfer, which ends the editing.
     */
    @Test
    public void startPatchesTheEditedAddressAndNameWhereTheImageSays() throws Exception {
        openTool();
        pickAndConnect();
        ((TextView) ota.findViewById(R.id.text_DeviceVersion)).setText(speaker.getFirmware().substring(0, 4));
        // 600000 bytes reach past the patch area near 512000; only the first 16 bytes are
        // replaced, by a version '1' header.
        byte[] bin = new byte[600_000];
        new Random(1).nextBytes(bin);
        System.arraycopy(image('1', 400, "BBBB"), 0, bin, 0, 16);
        pick(save(ota.getCacheDir(), "picked.bin", bin));
        assertEquals("picked.bin", text(R.id.textview_file_path));
        // Editing unlocks the address and name fields.
        ota.findViewById(R.id.button_enableEdit).performClick();
        EditText address = ota.findViewById(R.id.edit_deviceAddress);
        address.setText("a1b2");
        ota.findViewById(R.id.button_start_ota).performClick();
        // An address of only four hex digits stops Start before any transfer.
        assertEquals("device address error", ShadowToast.getTextOfLatestToast());
        address.setText("a1:b2:c3:d4:e5:f6");
        // The field strips the colons and upper-cases the digits as they are typed.
        assertEquals("A1B2C3D4E5F6", text(R.id.edit_deviceAddress));
        ((EditText) ota.findViewById(R.id.edit_deviceName)).setText("Kitchen");
        ota.findViewById(R.id.button_start_ota).performClick();
        byte[] sent = firmware();
        assertArrayEquals(new byte[]{(byte) 0xF6, (byte) 0xE5, (byte) 0xD4, (byte) 0xC3, (byte) 0xB2, (byte) 0xA1},
                Arrays.copyOfRange(sent, 512016, 512022));
        byte[] name = Arrays.copyOf("Kitchen".getBytes(), 32);
        // Example: Kitchen is 7 bytes and is followed by 25 zero bytes, filling 512022 to 512053.
        assertArrayEquals(name, Arrays.copyOfRange(sent, 512022, 512054));
        // Everything after the name must be sent unchanged.
        assertArrayEquals(Arrays.copyOfRange(bin, 512054, 600_000), Arrays.copyOfRange(sent, 512054, 600_000));
        // Waits until the speaker has received a block, so the transfer is running.
        await(() -> !speaker.getBlockTimes().isEmpty());
        // Block 400 is one past the last of the header's 400 blocks, numbered 0 to 399.
        speaker.askForBlock(400);
        Thread.sleep(200); // the receive thread leaves the views to the main thread
        // Without the looper running, the name has not changed yet, which shows the reset is
        // posted to the main thread rather than done on the receive thread.
        assertEquals("Kitchen", text(R.id.edit_deviceName));
        // Once await runs the looper, the name returns to the one read from the speaker.
        await(() -> text(R.id.edit_deviceName).equals(NAME));
        assertFalse(((OTAsppFragment) ota.getSupportFragmentManager().findFragmentById(R.id.fragment_telrolinSppOTA)).isOtaRunning());
    }

    /** Leaving the tool mid-transfer with editing on: the tool and its threads don't trip over the gone screen. */
    @Test
    public void leavingMidTransferCrashesNothing() throws Exception {
        // 2000 blocks keep the transfer busy long after the first block, so leaving surely happens
        // mid-transfer.
        save(new File(StoragePaths.getDownloadDir()), "speaker.bin", image('0', 2000, "BBBB"));
        openTool();
        pickAndConnect();
        ota.findViewById(R.id.button_enableEdit).performClick();
        shadowOf((ListView) ota.findViewById(R.id.list_ota_files)).performItemClick(0);
        ((TextView) ota.findViewById(R.id.text_DeviceVersion)).setText(speaker.getFirmware().substring(0, 4));
        ota.findViewById(R.id.button_start_ota).performClick();
        await(() -> !speaker.getBlockTimes().isEmpty());
        // close() then fails the test if any tool thread died after the screen went.
        leave();
    }

    /**
     * The device list's placeholder rows (nothing paired, nothing found) pick nothing. Connect with
     * Bluetooth off fails and the tool can connect again; another device's drop leaves the link, the
     * speaker's ends it with the "Oops" dialog.
     */
    @Test
    public void placeholdersPickNothingAndOnlyTheSpeakersDropEndsTheLink() throws Exception {
        openTool();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        // With no bonds and no discovery results, both lists show only a placeholder row.
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        ota.findViewById(R.id.button_scan).performClick();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, shadowOf(ota).getNextStartedActivity()).setup().get();
        list.findViewById(R.id.button_scan).performClick();
        // Ending discovery without any ACTION_FOUND gives the nothing-found row.
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        AppRun.idle(10);
        shadowOf((ListView) list.findViewById(R.id.paired_devices)).performItemClick(0);
        shadowOf((ListView) list.findViewById(R.id.new_devices)).performItemClick(0);
        // A tap on either placeholder row must not return a result or finish the list.
        assertFalse(list.isFinishing());

        // The bonds are put back for the connect steps below.
        shadowOf(adapter).setBondedDevices(bonded);
        // With the static socket null, the tool has to create a fresh socket, which reaches
        // BluetoothOff's check.
        ReflectionHelpers.setStaticField(BROtaMainActivity.class, "socket", null); // as on the app's first connect
        shadowOf(adapter).setEnabled(false);
        ((EditText) ota.findViewById(R.id.edittext_macAddress)).setText(ADDRESS);
        ota.findViewById(R.id.button_connect).performClick();
        // The connect button showing again means the failed attempt has finished and the tool is
        // ready to retry.
        await(() -> ota.findViewById(R.id.button_connect).getVisibility() == View.VISIBLE);
        shadowOf(adapter).setEnabled(true);
        pickAndConnect();
        // A disconnect from any other address is ignored.
        ota.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("22:33:44:55:66:77")));
        AppRun.idle(10);
        assertTrue(ota.isConnected());
        // The bonded set holds only the speaker, so its first entry is the speaker itself.
        ota.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, bonded.iterator().next()));
        AppRun.idle(10);
        assertFalse(ota.isConnected());
        assertEquals("Oops", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    /** Only images marked BBBB (partial) or SSSS, longer than their 16-byte header, are taken. */
    @Test
    public void filesWithoutABbbbOrSsssHeaderAreRefused() throws Exception {
        // ABCD is neither accepted mark, so the tool rejects this file even though it is a whole
        // four-block image.
        save(new File(StoragePaths.getDownloadDir()), "other.bin", image('0', 4, "ABCD"));
        openTool();
        pickAndConnect();
        shadowOf((ListView) ota.findViewById(R.id.list_ota_files)).performItemClick(0);
        assertEquals("not a correct bin", ShadowToast.getTextOfLatestToast());
        // The path stays empty and Start stays disabled after a refused file.
        assertEquals("", text(R.id.textview_file_path));
        assertFalse(ota.findViewById(R.id.button_start_ota).isEnabled());
        // Clearing the toast ensures the next refusal message comes from the next pick.
        ShadowToast.reset();
        // Cut to exactly its 16-byte header, with no data after it, the image is refused even with
        // a BBBB mark.
        pick(save(ota.getCacheDir(), "short.bin", Arrays.copyOf(image('0', 1, "BBBB"), 16)));
        assertEquals("not a correct bin", ShadowToast.getTextOfLatestToast());
        assertFalse(ota.findViewById(R.id.button_start_ota).isEnabled());
        // A four-block SSSS image is accepted and enables Start.
        pick(save(ota.getCacheDir(), "full.bin", image('0', 4, "SSSS")));
        assertEquals("full.bin", text(R.id.textview_file_path));
        assertTrue(ota.findViewById(R.id.button_start_ota).isEnabled());
        ota.findViewById(R.id.button_start_ota).performClick();
        // A full (SSSS) image is checked against the ROM version instead.
        assertEquals("rom version the same", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Job 26: the SPP test's send mode writes its digits the set number of times, and counts the speaker's
     * echoes as received; a length past the int range is too long (300), and the fields unlock at the end.
     * Leaving the tool while a test runs ends it.
     */
    @Test
    public void sppSendTestSendsTheSetCountAndCountsWhatTheSpeakerEchoes() throws Exception {
        openTool();
        pickAndConnect();
        View spp = ota.getSupportFragmentManager().findFragmentById(R.id.fragment_telrolinSppTest).getView();
        EditText length = spp.findViewById(R.id.edittext_messageData);
        EditText times = spp.findViewById(R.id.editText_send_Times);
        // 12345678901 is above the int maximum of 2147483647, so the tool replaces it with 300.
        length.setText("12345678901");
        times.setText("3");
        // a send each 500 ms leaves the main looper time to show each count before the next send reads it
        ((EditText) spp.findViewById(R.id.editText_Timer)).setText("500");
        spp.findViewById(R.id.button_start_send).performClick();
        assertEquals("300", length.getText().toString());
        TextView sent = spp.findViewById(R.id.textview_send_count);
        TextView received = spp.findViewById(R.id.textview_receive_count);
        // Both a received count of 3 and a visible start button are needed, since the button
        // returns only when the run ends.
        await(() -> received.getText().toString().equals("3") && spp.findViewById(R.id.button_start_send).getVisibility() == View.VISIBLE);
        assertEquals("3", sent.getText().toString());
        // The count field taking numbers again shows the fields were unlocked.
        assertEquals(InputType.TYPE_CLASS_NUMBER, times.getInputType());
        times.setText("");
        // Started with an empty count, this run must then be ended by leaving the tool, with no
        // thread dying.
        spp.findViewById(R.id.button_start_send).performClick();
        leave();
    }
}
