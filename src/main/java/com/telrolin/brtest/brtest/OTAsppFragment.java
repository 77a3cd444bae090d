/*
 * Runs a firmware update of a connected device over the input stream and send calls that
 * BROtaMainActivity provides. A .bin file is picked from the download directory list or through a
 * chooser Uri, and its first bytes are checked for a four-byte tag at offset 8 that sets otaType.
 * Starting loads the whole image into firmwareData and writes the name and address fields into it.
 * It then starts a reply-reading thread and sends a 22-byte header packet, after which a
 * BlockSender thread sends 16-byte blocks in 24-byte packets. Block requests from the device move
 * the position and each successful write advances it. The UI thread, both worker threads and the
 * timer share otaRunning, initialBlock, ackReceived, sleepMs and progress without locks.
 */
package com.telrolin.brtest.brtest;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class OTAsppFragment extends Fragment implements View.OnClickListener{
    private final String logTag = OTAsppFragment.class.getSimpleName();

    private TextView deviceVersionText;
    private TextView otaVersionText;
    private TextView deviceRomVersionText;
    private TextView otaRomVersionText;
    private TextView filePathText;

    private TextView infoText;
    private ProgressBar progressBar;

    private EditText deviceNameEdit;
    private EditText deviceAddressEdit;
    private Button enableEditButton;
    private Button startOtaButton;
    private Button stopOtaButton;
    private Button refreshButton;
    private Button browseButton;

    /**
     * Set only by checkBinHeader. Start does nothing while it is 0, and sendFirstPacket sends
     * nothing then.
     */
    private int otaType = 0;//0 unsupported, 1 partial (BBBB header), 2 SSSS header
    /**
     * Keyed by plain file name. Rebuilt from scratch by every loadFileList call.
     */
    private HashMap<String, DeviceInfo> fileMap = null;
    /**
     * Holds DeviceInfo.getAddress() for each directory entry whose value ends in .bin, in listing
     * order. It is the row list given to the adapter.
     */
    private ArrayList<String> fileNames;
    private ScriptListAdapter fileListAdapter;
    private ListView fileListView;

    /**
     * Set by onFileSelected and read by loadUriBin and loadUriFile. Cleared on refresh and when
     * the chosen file fails the header check.
     */
    private Uri selectedUri;
    /**
     * Buffer used only for header checks by loadBinFile, loadUriBin and checkBinHeader; the image
     * that is sent lives in firmwareData. checkBinHeader reads bytes 8 to 11, and both loaders
     * make sure more than 16 bytes were read.
     */
    private byte binBytes[];
    /**
     * Runs readerRunnable. It is stopped and replaced on refresh and on connect, and interrupted
     * by startOta.
     */
    private Thread readerThread;
    private Handler handler;
    /**
     * Volatile because the UI thread writes it while readerRunnable's loop reads it on another
     * thread.
     */
    private volatile boolean readerStopped = true;
    private String savedDeviceName;
    private String savedDeviceAddress;
    /**
     * Set to 1 by sendFirstPacket. BlockSender calls sendNextBlock only while it is above 0.
     */
    private int sendReady = 0;
    /**
     * True while the 8-second end timeout is armed by sendNextBlock. timeoutTask clears it, and
     * onDisconnect keeps its "Disconnect" text back while it is set.
     */
    private boolean timeoutPending = false;
    /**
     * sendNextBlock writes a packet only while this is true. onAck sets it for success and failure
     * alike, and sendFirstPacket sets it at start.
     */
    private boolean ackReceived = false;
    private boolean editMode = false;
    /**
     * The reply reader answers a header request with the header packet while this is true. It is
     * cleared there only if the device version text is already filled.
     */
    private boolean firstPacket = true;
    /**
     * Stays false until the device first requests block 0. Until then BlockSender's inner send
     * loop does not run.
     */
    private boolean initialBlock = false;

    /**
     * Posted with an 8-second delay once the last block is past. A 7-byte ack reply removes it
     * first; otherwise it clears the flag and posts TestEvent(15).
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            timeoutPending = false;
            EventBus.getDefault().post(new TestEvent(15));
        }
    };

    // ota stuff
    private byte[] firmwareData = new byte[MAX_BIN_SIZE];
    /**
     * Rebuilt for each block as six prefix bytes, the block index low byte then high byte, and 16
     * image bytes. Byte 4 holds 18, the count of bytes after the prefix; the 22-byte header packet
     * holds 16 there.
     */
    private byte[] packetBuffer = new byte[24];
    /**
     * Filled from image bytes 4 to 15 by loadUriFile or loadBinFromPath. Its blockCount becomes
     * progress.blockTotal in OtaProgress.reset, so the load must come before startOta.
     */
    private FirmwareHeader header = new FirmwareHeader();
    /**
     * Created by sendFirstPacket and cancelled by stopOta. Each run gets a new Timer.
     */
    private Timer timer = null;
    private OtaProgress progress = new OtaProgress();
    private TimerTask elapsedTask = null;
    /**
     * Loop condition of the reply reader and BlockSender. startOta sets it; stopOta clears it, and
     * so does a NullPointerException in sendNextBlock.
     */
    private boolean otaRunning = false;
    /**
     * Number of image bytes read by the last full load.
     */
    private int dataLength = 0;
    /**
     * 1048576 bytes. Image bytes past this are not read by any loader.
     */
    final private static int MAX_BIN_SIZE = 1024*1024;
    final private static int BLOCK_SIZE = 16;
    final private static int HEADER_SIZE = 16;
    private final int windowSize = 2;


    /**
     * startOta resets it to 2, a non-initial block request raises it to 50, and each sent block
     * lowers it by one. Going from 50 back to 2 takes 48 sent blocks.
     */
    private int sleepMs = 2; //ms between sent blocks

    /**
     * Values stay -1 until an image is fully loaded.
     */
    private class FirmwareHeader {
        long version = -1;
        long blockCount = -1;
        long romVersion = -1;
        /**
         * Copy of image bytes 8 to 11, the same bytes checkBinHeader tests.
         */
        byte romBytes[] = new byte[4];
    }

    /**
     * offset stays equal to blockIndex times 16 in handleBlockRequest and onAck, so both always
     * point at the same block.
     */
    private class OtaProgress {
        long offset = 0;
        long blockIndex = 0;
        long blockTotal = 0;
        /**
         * Grows by 1000 per ElapsedTimerTask tick; updateProgressText turns it into whole seconds.
         */
        int elapsedMs = 0;

        /**
         * Zeroes the position and time and takes blockTotal from the loaded header.
         */
        void reset() {
            offset = 0;
            blockIndex = 0;
            elapsedMs = 0;
            blockTotal = header.blockCount;
        }
    }


    /**
     * Binds the views and click handlers, starts with only the controls that need no file or link
     * enabled, and creates the Handler. It runs on the main thread, so later posts to handler run
     * there too.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_spp_ota, container, false);

        fileListView = (ListView)rootView.findViewById(R.id.list_ota_files);
        infoText = (TextView)rootView.findViewById(R.id.tw_info);
        progressBar = (ProgressBar)rootView.findViewById(R.id.pb_progress);
        enableEditButton = (Button)rootView.findViewById(R.id.button_enableEdit);
        startOtaButton = (Button)rootView.findViewById(R.id.button_start_ota);
        stopOtaButton = (Button)rootView.findViewById(R.id.button_stop_ota);
        refreshButton = (Button)rootView.findViewById(R.id.button_refresh);
        browseButton = (Button)rootView.findViewById(R.id.button);
        deviceVersionText = (TextView) rootView.findViewById(R.id.text_DeviceVersion);
        otaVersionText = (TextView)rootView.findViewById(R.id.textview_OTAVersion);
        filePathText = (TextView)rootView.findViewById(R.id.textview_file_path);
        deviceAddressEdit = (EditText)rootView.findViewById(R.id.edit_deviceAddress);
        deviceNameEdit = (EditText)rootView.findViewById(R.id.edit_deviceName);
        deviceRomVersionText = (TextView)rootView.findViewById(R.id.textview_DeviceRomVersion);
        otaRomVersionText = (TextView)rootView.findViewById(R.id.textview_OTARomVersion);

        browseButton.setOnClickListener(this);
        enableEditButton.setOnClickListener(this);
        startOtaButton.setOnClickListener(this);
        stopOtaButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        // The button stays hidden, but callOnClick still runs its onClick branch. Other methods
        // use stopOtaButton.callOnClick() as their way to stop a run.
        stopOtaButton.setVisibility(View.GONE);

        // Name and address stay read-only until the edit button turns edit mode on.
        deviceNameEdit.setEnabled(false);
        deviceAddressEdit.setEnabled(false);
        deviceAddressEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // AddressTextWatcher and AddressMaskTransformation act on the same field. Start later
        // requires exactly 12 characters in it.
        deviceAddressEdit.addTextChangedListener(new AddressTextWatcher(deviceAddressEdit));
        deviceAddressEdit.setTransformationMethod(new AddressMaskTransformation());
        deviceNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString();
                // The limit here counts characters, but start counts UTF-8 bytes. A name of 20
                // two-byte characters passes here and is refused at start as 40 bytes.
                if (name.length() > 32) {
                    // setText runs afterTextChanged again with 32 characters, which is not over
                    // the limit, so the call does not repeat. The cursor then goes before the last
                    // character.
                    deviceNameEdit.setText(name.substring(0, 32));
                    deviceNameEdit.setSelection(31);
                    Toast.makeText(getContext(),"large than 32 ",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Start opens only after a file passes the header check. Refresh opens on connect or
        // disconnect.
        startOtaButton.setEnabled(false);
        refreshButton.setEnabled(false);

        handler = new Handler();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list must exist before the adapter that holds it is built.
        loadFileList();
        fileListAdapter = new ScriptListAdapter(getContext(), fileMap, R.layout.listitem_script, fileNames);
        fileListView.setAdapter(fileListAdapter);


        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row clicks are taken only while no update runs and a device is connected;
                // otherwise one of two toasts explains which case applies.
                if (otaRunning == false && ((BROtaMainActivity)getActivity()).isConnected()) {
                    // reset all checked items, only the clicked one may be checked
                    fileListAdapter.resetChecked();
                    // notify the data changed
                    fileListAdapter.notifyDataSetChanged();
                    CheckBox checkbox = (CheckBox) view.getTag();
                    checkbox.toggle();
                    fileListAdapter.checkedStates.put(position, checkbox.isChecked());


                    // Checks only the header and fills the version texts. The image itself is read
                    // again from the same path when start is pressed.
                    String filePath = StoragePaths.getDownloadDir() + "/" + fileListAdapter.getCheckedName();
                    if(checkbox.isChecked()) {
                        if(loadBinFile(filePath)) {
                            filePathText.setText(fileListAdapter.getCheckedName());
                            if(startOtaButton.isEnabled() == false) {
                                startOtaButton.setEnabled(true);
                            }
                        }
                        else {
                            // A file that fails the check is unchecked again.
                            fileListAdapter.resetChecked();
                            fileListAdapter.notifyDataSetChanged();
                        }
                    }else {
                        // Unchecking clears the file texts and closes start.
                        filePathText.setText("");
                        otaVersionText.setText("");
                        otaRomVersionText.setText("");
                        if(startOtaButton.isEnabled()){
                            startOtaButton.setEnabled(false);
                        }
                    }

                }
                else {
                    if(((BROtaMainActivity)getActivity()).isConnected() == false){
                        Toast.makeText(getContext(),"connet device first",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(getContext(),"Updateing",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Lists the download directory and keeps the .bin entries. A missing or unreadable directory
     * makes listFiles return null, which leaves both collections empty.
     */
    private void loadFileList() {
        fileMap = new HashMap<>();

        File downloadDir = new File(StoragePaths.getDownloadDir());

        fileNames = new ArrayList<>();
        if(downloadDir.listFiles() != null)
        {
            int length = downloadDir.listFiles().length;
            for (int i=0; i < length; i++) {
                File item = downloadDir.listFiles()[i];
                DeviceInfo deviceInfo = new DeviceInfo(item.toString(), item.getName());
                if (deviceInfo.getAddress().endsWith(".bin")) {
                    fileNames.add(deviceInfo.getAddress());
                    fileMap.put(item.getName(), deviceInfo);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // One handler serves five buttons, picked by view id.
        int id = v.getId();
        if (id == R.id.button_enableEdit) {
            // ending the editing needs no link: disconnect and leaving the screen end it
            if(editMode == false && ((BROtaMainActivity)getActivity()).isConnected() == false){
                Toast.makeText(getContext(),"connet device first",Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Leaving edit mode puts back the name and address last given by setDeviceName and
                // setDeviceAddress, so edits that were not used are dropped.
                if(editMode == true) {
                    editMode = false;
                    deviceAddressEdit.setEnabled(false);
                    deviceNameEdit.setEnabled(false);
                    deviceNameEdit.setText(savedDeviceName);
                    deviceAddressEdit.setText(savedDeviceAddress);

                }else {
                    editMode = true;
                    deviceNameEdit.setEnabled(true);
                    deviceAddressEdit.setEnabled(true);
                }
            }
        }
        else if (id == R.id.button_start_ota) {

            // Checks run only in edit mode: the name must be 1 to 32 bytes and the address exactly
            // 12 characters, such as 001122AABBCC for six bytes.
            if(editMode == true) {
                if (deviceNameEdit.getText().toString().getBytes().length > 32 || deviceNameEdit.getText().toString().getBytes().length < 1) {
                    Toast.makeText(getContext(), "device name error", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (deviceAddressEdit.getText().length() != 12) {
                    Toast.makeText(getContext(), "device address error", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Clears the per-run flags before a new start, since the last run may have set them.
            initialBlock = false;
            firstPacket = true;
            timeoutPending = false;
            // A checked list row comes first. Otherwise a chooser file counts if its name is shown
            // in the path text.
            if(fileListAdapter.getCheckedName() != null) {

                String path = StoragePaths.getDownloadDir() + "/" + fileListAdapter.getCheckedName();
                Log.e(logTag,path);
                // For a listed file, type 2 is refused when the device version text matches the
                // file version text. Type 1 also needs matching ROM version texts.
                if (otaType == 2 && deviceVersionText.getText().toString().equals(otaVersionText.getText().toString())) {
                    Toast.makeText(getContext(), "rom version the same", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (otaType == 1) {
                    if (deviceVersionText.getText().toString().equals(otaVersionText.getText().toString())) {
                        Toast.makeText(getContext(), "version the same", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!otaRomVersionText.getText().toString().equals(deviceRomVersionText.getText().toString())) {
                        Toast.makeText(getContext(), "rom version not the same", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // otaType 0 means the last header check failed; nothing happens and no toast is
                // shown.
                if (otaType != 0) {

                    // Reading the file again gives a fresh image for prepareDeviceInfo to write
                    // into. A failed read leaves start enabled.
                    if (loadBinFromPath(path)) {
                        progressBar.setProgress(0);
                        startOtaButton.setEnabled(false);
                        startOta();
                    } else {
                        Toast.makeText(getContext(), "load file fail", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else if(filePathText.getText().length() > 0)
            {
                // For a chooser file, type 2 is refused when the ROM version texts match. Type 1
                // uses the same two checks as a listed file.
                if (otaType == 2 && otaRomVersionText.getText().toString().equals(deviceRomVersionText.getText().toString())) {
                    Toast.makeText(getContext(), "rom version the same", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (otaType == 1) {
                    if (deviceVersionText.getText().toString().equals(otaVersionText.getText().toString())) {
                        Toast.makeText(getContext(), "version the same", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!otaRomVersionText.getText().toString().equals(deviceRomVersionText.getText().toString())) {
                        Toast.makeText(getContext(), "rom version not the same", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (otaType != 0) {
                    // Reads the whole image from the chosen Uri in chunks.
                    if(loadUriFile()){
                        progressBar.setProgress(0);
                        startOtaButton.setEnabled(false);
                        startOta();
                    }else{
                        Toast.makeText(getContext(), "load file fail", Toast.LENGTH_SHORT).show();
                    }

                }
            }
            else
            {
                Toast.makeText(getContext(),"Choose a file first", Toast.LENGTH_SHORT).show();
            }
        }
        else if (id == R.id.button_stop_ota) {
            // Clicking the edit button while in edit mode restores the saved name and address and
            // leaves edit mode.
            stopOta();
            if(editMode == true) {
                enableEditButton.callOnClick();
                editMode  =false;
            }
        }
        else if (id == R.id.button_refresh) {

            // Refresh works only between runs. It rescans the directory, clears every version and
            // file text, and restarts the one-reply reader.
            if(otaRunning == false){
                loadFileList();

                otaVersionText.setText("");
                deviceVersionText.setText("");
                otaRomVersionText.setText("");
                deviceRomVersionText.setText("");
                filePathText.setText("");
                selectedUri = null;

                // The old reader is flagged, interrupted and then joined on this thread. Its loop
                // polls available(), so it ends at the next check of the flag.
                if(readerThread != null && readerThread.isAlive()){
                    readerStopped = true;
                    readerThread.interrupt();
                    try {
                        readerThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                ((BROtaMainActivity)getActivity()).flushInput();
                ((BROtaMainActivity)getActivity()).sendData(new byte[]{});
                // The flag must be false before the thread starts, or its loop would end at once.
                readerStopped = false;
                readerThread = new Thread(readerRunnable);
                readerThread.start();

                // A new adapter is built over the new list.
                fileListAdapter = new ScriptListAdapter(getContext(), fileMap, R.layout.listitem_script, fileNames);
                fileListView.setAdapter(fileListAdapter);
            }

        }
        else if (id == R.id.button) {
            // The chooser opens only between runs while connected; the result comes back through
            // onFileSelected.
            if(otaRunning == false && ((BROtaMainActivity)getActivity()).isConnected()) {
                ((BROtaMainActivity) getActivity()).openFileChooser();
            }
            else if(((BROtaMainActivity)getActivity()).isConnected() == false){
                Toast.makeText(getContext(),"connet device first",Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(getContext(),"Updateing",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns each pair of hex characters into one byte, high nibble first; "0A" gives 0x0A. An odd
     * length makes charAt(i+1) throw StringIndexOutOfBoundsException.
     */
    private byte[] hexToBytes(String str) {

        int len = str.length();
        byte[] data = new byte[len/2];
        for (int i=0; i<len; i += 2){
            data[i/2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + (Character.digit(str.charAt(i+1), 16) << 0));
        }
        return data;
    }

    // writes the edited address and name into the firmware image
    private void prepareDeviceInfo(){
        // Runs on every start, not only in edit mode, so the field contents are always written
        // into the image. The checks here match the edit-mode checks in onClick.
        if(deviceNameEdit.getText().length() > 0 && deviceNameEdit.getText().toString().getBytes().length <= 32) {
            byte[] nameBytes = deviceNameEdit.getText().toString().getBytes();
            Log.e(logTag,"device name length " + String.valueOf(nameBytes.length));
            if(deviceAddressEdit.getText().length() == 12) {
                byte[] addressBytes = hexToBytes(deviceAddressEdit.getText().toString());
                StringBuilder builder = new StringBuilder(32);
                // Image byte 4, compared with the characters '0' and '1', picks one of two fixed
                // write positions. Any other value writes nothing.
                if(firmwareData[4] == '0') {
                    // The address goes in reverse. For 001122AABBCC, 0xCC lands at 507920 and 0x00
                    // at 507925.
                    firmwareData[507925] = addressBytes[0];
                    firmwareData[507924] = addressBytes[1];
                    firmwareData[507923] = addressBytes[2];
                    firmwareData[507922] = addressBytes[3];
                    firmwareData[507921] = addressBytes[4];
                    firmwareData[507920] = addressBytes[5];

                    // The 32 name bytes start right after the six address bytes, at 507920 + 6.
                    // They are zeroed first so a shorter name is padded with zeros.
                    for(int i = 0;i < 32;i++)
                        firmwareData[507926 + i] = 0;

                    for (int i = 0; i < nameBytes.length; i++) {
                        firmwareData[507926+i] = nameBytes[i];
                        builder.append(String.format("", firmwareData[507926+i]));
                    }
                    Log.e(logTag, builder.toString());
                    final OtaPacketSender sender = new OtaPacketSender(firmwareData, true, dataLength);
                }
                else if(firmwareData[4] == '1'){
                    // Same layout as the other case: reversed address at 512016 to 512021, then 32
                    // name bytes from 512022.
                    firmwareData[512021] = addressBytes[0];
                    firmwareData[512020] = addressBytes[1];
                    firmwareData[512019] = addressBytes[2];
                    firmwareData[512018] = addressBytes[3];
                    firmwareData[512017] = addressBytes[4];
                    firmwareData[512016] = addressBytes[5];

                    for(int i = 0;i < 32;i++)
                        firmwareData[512022 + i] = 0;

                    for (int i = 0; i < nameBytes.length; i++) {
                        firmwareData[512022+i] = nameBytes[i];
                        builder.append(String.format("", firmwareData[512022+i]));
                    }
                    Log.e(logTag, builder.toString());
                    final OtaPacketSender sender = new OtaPacketSender(firmwareData, true, dataLength);
                }
            }
            else
            {
                Toast.makeText(getActivity(),"address error", Toast.LENGTH_SHORT).show();
                // The stop handler clears otaRunning, which makes the worker loops started after
                // this return end at their next check.
                stopOtaButton.callOnClick();
            }
        }
        else
        {
            Toast.makeText(getActivity(),"wrong device name", Toast.LENGTH_SHORT).show();
            stopOtaButton.callOnClick();
        }
    }






    /**
     * Order matters. Mark running, pause the one-reply reader so it cannot take replies, reset
     * progress from the header, patch the image, start the reply reader, then send the header
     * packet or ask for the device version.
     */
    private void startOta() {
        otaRunning = true;
        // A run left at 50 ms from the last run starts fast again.
        sleepMs = 2;
        // The reader is interrupted but not joined, so it may still make one last read.
        if(readerThread != null && readerThread.isAlive()){
            readerStopped = true;
            readerThread.interrupt();
        }
        // Must follow the image load, since reset copies header.blockCount.
        progress.reset();

        prepareDeviceInfo();

        // Polls available() with no sleep until otaRunning clears. Replies longer than 7 bytes are
        // told apart by bytes 2 and 3, and a 7-byte reply is an ack. Replies of 1 to 6 bytes stay
        // in the stream until more bytes arrive.
        Thread replyReader = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(logTag,"bbb thread start");
                while(otaRunning == true) {
                    try {
                        int available = ((BROtaMainActivity)getActivity()).getInputStream().available();

                        if(available > 7) {
                            byte[] buffer = new byte[available];
                            ((BROtaMainActivity)getActivity()).getInputStream().read(buffer, 0, available);

                            StringBuilder builder = new StringBuilder(buffer.length);
                            for (byte b : buffer) {
                                builder.append(String.format("", b));
                            }
                            Log.e(logTag,builder.toString());
                            // Bytes 2 and 3 match the pair the fragment sends in block packets (5,
                            // 0x10); handleBlockRequest reads the block index from the reply.
                            if( buffer[2] == 0x05 && buffer[3]== 0x10 )
                            {
                                OTAsppFragment.this.handleBlockRequest(buffer);
                            }
                            else if( buffer[2] == 0x01 && buffer[3]== 0x10 ){
                                if(firstPacket == true){
                                    Log.e(logTag,"first receive");
                                    final byte[] headerPacket = new byte[22];
                                    headerPacket[0] = -115;
                                    headerPacket[1] = -123;
                                    headerPacket[2] = 1;
                                    headerPacket[3] = 16;
                                    headerPacket[4] = 16;
                                    headerPacket[5] = 0;
                                    // The packet carries the first 16 image bytes after its six
                                    // prefix bytes, 22 bytes in all.
                                    System.arraycopy(firmwareData, 0, headerPacket, 6, HEADER_SIZE);
                                    // firstPacket is cleared only when the device version is
                                    // known, so another header request before that is answered
                                    // again.
                                    if(deviceVersionText.getText().length() != 0){
                                        firstPacket = false;
                                    }
                                    // Posts the reply as event 12, the same event readerRunnable
                                    // posts.
                                    EventBus.getDefault().post(new TestEvent(12, buffer));
                                    ((BROtaMainActivity)getActivity()).sendData(headerPacket);
                                }
                                else {
                                    Log.e(logTag, "receive twice");
                                    // A repeat header request is posted as a failed ack, the same
                                    // event as a 7-byte reply whose byte 6 is not 1.
                                    EventBus.getDefault().post(new TestEvent(11, 0L));
                                }
                            }
                        }
                        else if(available == 7)
                        {
                            byte[] buffer = new byte[available];
                            ((BROtaMainActivity)getActivity()).getInputStream().read(buffer, 0, available);

                            StringBuilder builder = new StringBuilder(buffer.length);
                            for (byte b : buffer) {
                                builder.append(String.format("", b));
                            }
                            if(buffer[6] == 0x01)
                            {
                                //ack success
                                EventBus.getDefault().post(new TestEvent(11, 1L));
                                // Any 7-byte reply cancels the pending 8-second end timeout,
                                // whichever result it carries.
                                handler.removeCallbacks(timeoutTask);
                            }
                            else
                            {
                                //ack failed
                                EventBus.getDefault().post(new TestEvent(11, 0L));
                                handler.removeCallbacks(timeoutTask);
                            }
                        }

                    }
                    catch(IOException | NullPointerException e){
                        // NullPointerException: the screen is gone and the activity's stop follows
                        e.printStackTrace();
                    }
                }
                Log.e(logTag,"bbb thread done");
            }
        });

        // The reply reader runs before the first send so that no reply is missed.
        replyReader.start();

        // without a known device version, request it first; handleVersionInfo then sends the first packet
        if(deviceVersionText.getText().length() != 0){
            sendFirstPacket();
        }
        else{
            ((BROtaMainActivity)getActivity()).sendData(new byte[] {});
        }
    }



    /**
     * Runs on the BlockSender thread. It builds the packet for progress.blockIndex and writes it
     * while ackReceived is set; a write that returns true counts as an ack right away and moves to
     * the next block.
     */
    private void sendNextBlock() {
        if(otaRunning == true){
            if(progress.blockIndex < progress.blockTotal) {
                packetBuffer = new byte[24];
                packetBuffer[0] = -115;
                packetBuffer[1] = -123;
                packetBuffer[2] = 5;
                packetBuffer[3] = 0x10;
                packetBuffer[4] = 18;
                packetBuffer[5] = 0;
                // Block 300 gives 0x2C then 0x01.
                packetBuffer[6] = ByteUtil.lowByte(progress.blockIndex);
                packetBuffer[7] = ByteUtil.highByte(progress.blockIndex);
                // The data is read from offset, which is blockIndex times 16. Block 300 sends
                // image bytes 4800 to 4815.
                System.arraycopy(firmwareData, (int)progress.offset, packetBuffer, 8, BLOCK_SIZE);

                try {
                    if(((BROtaMainActivity)getActivity()).getConnection() != null){
                        if(ackReceived ==true) {
                            if(((BROtaMainActivity)getActivity()).writeData(this.packetBuffer,24))
                                onAck(1);
                        }
                    }
                }
                catch(NullPointerException e){
                    otaRunning = false;
                    Log.e(logTag,e.toString());
                    // the block sender has no looper, and the activity is gone
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(infoText.getContext().getApplicationContext(),"something wrong", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            else {
                // done
                if(timeoutPending == false) {
                    timeoutPending = true;
                    handler.removeCallbacks(timeoutTask);
                    handler.postDelayed(timeoutTask, 8000);
                }
            }

            // After a failure, the last progress is shown and the run is stopped on the UI thread.
            if (otaRunning == false) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgressText();
                            stopOtaButton.callOnClick();
                        }
                    });
                }catch(NullPointerException e){
                    Log.e(logTag,e.toString());
                }



            }
        }


    }


    /**
     * Cancels the elapsed timer and clears otaRunning, which ends both worker loops at their next
     * check. A pending timeoutTask stays queued.
     */
    private void stopOta() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (elapsedTask != null) {
            elapsedTask.cancel();
        }
        elapsedTask = null;
        otaRunning = false;
    }

    /**
     * Scheduled at a fixed one-second rate with no delay, so the first tick counts 1000 at once.
     * After 2.5 s, ticks at 0, 1 and 2 s give 3000.
     */
    private class ElapsedTimerTask extends TimerTask {
        @Override
        public void run() {
            progress.elapsedMs += 1000;
        }
    }

    /**
     * Runs until otaRunning clears. Each round sleeps 2 ms and then sends up to 10 blocks with
     * sleepMs between them. elapsedMs adds up only the sleep times and is used to refresh the
     * progress text about once a second.
     */
    private class BlockSender implements Runnable {
        long elapsedMs = 0;

        @Override
        public void run() {

            while (otaRunning == true) {
                try {
                    elapsedMs+=2;
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // up to 10 blocks per round; only sent blocks count
                for (int i = 0; i < 10 && otaRunning == true && initialBlock == true; ) {
                    if (sendReady > 0) {
                        sendNextBlock();
                        i++;
                        // Speed recovers by 1 ms per sent block after handleBlockRequest slowed
                        // it.
                        if(sleepMs > 2)
                            sleepMs-=1;
                    }
                    try {
                        elapsedMs+= sleepMs;
                        Thread.sleep(sleepMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The modulo keeps the remainder, so 1004 ms leaves 4 toward the next refresh.
                // Time spent sending is not counted, so real refreshes come later than one second
                // apart.
                if(elapsedMs >= 1000) {
                    elapsedMs %= 1000;
                    try {
                        ((BROtaMainActivity)getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProgressText();
                            }
                        });
                    }catch(NullPointerException e){
                        Log.e(logTag,"something wrong 2");
                    }
                }
            }

        }
    }

    /**
     * Shows nothing during the first whole second. Example: 1000 blocks make 16000 bytes; at
     * offset 4000 after 5 s it shows 800 bytes per second and an estimate of 20 s. With offset 0
     * the float division gives infinity, and the cast shows Integer.MAX_VALUE.
     */
    private void updateProgressText() {

        int elapsedSec = progress.elapsedMs / 1000;

        if (elapsedSec > 0) {
            int bytesPerSecond =(int) (progress.offset / elapsedSec);
            final long totalBytes = header.blockCount * BLOCK_SIZE;
            float estimate = ((float) totalBytes / (float) progress.offset) * elapsedSec;
            int estimatedSec = (int)estimate;

            String infoString = String.format("Time: %d / %d sec",
                    elapsedSec,
                    estimatedSec);

            infoString += String.format("    Bytes: %d (%d/sec)",
                    progress.offset,
                    bytesPerSecond);

            infoText.setText(infoString);
        }
    }

    /**
     * Clears the selection and every version text, so a new file and device version are needed
     * after reconnecting.
     */
    public void onDisconnect() {
        if(timeoutPending == false) {
            infoText.setText("Disconnect");
        }
        refreshButton.setEnabled(true);
        fileListAdapter.resetChecked();
        fileListAdapter.notifyDataSetChanged();
        otaVersionText.setText("");
        deviceVersionText.setText("");
        otaRomVersionText.setText("");
        deviceRomVersionText.setText("");
        filePathText.setText("");
        progressBar.setProgress(0);
    }

    /**
     * Used by abortOta after stopping.
     */
    public void resetProgressText() {
        infoText.setText("idle");
        progressBar.setProgress(0);
    }

    /**
     * Called from the reply reader thread. It combines reply bytes 7 and 6 in the same way the
     * loaders combine version bytes 5 and 4, then moves progress to that block.
     */
    public void handleBlockRequest(byte[] buffer) {
        long blockReq = ByteUtil.combineBytes(buffer[7], buffer[6]);


        Log.e(logTag,"get back data blockReq: " + blockReq + ", nBlocks:" + progress.blockTotal);
        // Accepts 0 to blockTotal. The buffer test lets the request equal to blockTotal go 16
        // bytes past the buffer. With the 1048576-byte buffer, block 65535 ends exactly at the
        // buffer's end.
        if(blockReq < 0 || blockReq > progress.blockTotal
                || blockReq * BLOCK_SIZE + BLOCK_SIZE > firmwareData.length + (blockReq == progress.blockTotal ? BLOCK_SIZE : 0)){
            Log.e(logTag,"blockReq out of range: " + blockReq);
            return;
        }
        // A request equal to blockTotal asks for the block after the last one, so the run is
        // stopped.
        if(progress.blockTotal == blockReq && otaRunning == true){
            Log.e(logTag,"nBlock " + progress.blockTotal + " iBlock " + progress.blockIndex + "ready to stop OTA");
            // this runs on the receive thread, and the stop resets the edit views
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopOtaButton.callOnClick();
                }
            });
        }
        else {
            // The first block-0 request opens BlockSender's send loop. Any later request,
            // including a repeat of block 0, jumps there and slows sending to at least 50 ms.
            if (blockReq == 0 && initialBlock == false) {
                initialBlock = true;
                progress.blockIndex = blockReq;
                progress.offset = blockReq * BLOCK_SIZE;
            }
            else {
                progress.blockIndex = blockReq;
                progress.offset = blockReq * BLOCK_SIZE;
                // slow down after a repeated block request
                if(sleepMs < 50){
                    sleepMs = 50;
                }
            }
        }
    }

    /**
     * Fills the device version text from bytes 7 then 6, and the ROM version from bytes 15 then 14
     * when the reply is 16 bytes long. Other lengths get the text FFFF. The start checks compare
     * these texts with the file's texts.
     */
    public void handleVersionInfo(byte[] value) {

        StringBuilder builder = new StringBuilder(value.length);

        builder.append(String.format("", value[7]));
        builder.append(String.format("", value[6]));
        Log.e(logTag,"version " + builder.toString());
        deviceVersionText.setText(builder.toString());

        StringBuilder builder2 = new StringBuilder(value.length);
        Log.e(logTag,String.valueOf(value.length));
        if(value.length == 16) {
            builder2.append(String.format("", value[15]));
            builder2.append(String.format("", value[14]));
        }
        else{
            builder2.append("FF");
            builder2.append("FF");
        }
        Log.e(logTag,"rom version " + builder2.toString());
        deviceRomVersionText.setText(builder2.toString());


        ((BROtaMainActivity)getActivity()).onVersionReceived();


        // a started OTA waits for the device version before sending the first packet
        if(otaRunning == true){
            sendFirstPacket();
        }

    }



    /**
     * Reads the file into binBytes only to check its header and show its versions. Files of 16
     * bytes or less are refused before any check.
     */
    private boolean loadBinFile(String filePath){
        boolean ok = true;
        binBytes = new byte[MAX_BIN_SIZE];
        try {
            File file = new File(filePath);
            InputStream instream = new FileInputStream(file);

            int size = instream.available();
            // available() on a FileInputStream gives the remaining file length. A file that is
            // only a header is refused.
            if (size <= HEADER_SIZE) {
                instream.close();
                ok = false;
            } else {
                instream.read(binBytes,0,MAX_BIN_SIZE);
                instream.close();
            }
        }
        catch(IOException e) {
            Log.e(logTag,e.toString());
            ok = false;
        }

        if (ok == true) {
            // The file version comes from bytes 5 and 4 and the ROM version from bytes 15 and 14,
            // the same bytes the full loaders use for header.version and header.romVersion.
            if(checkBinHeader()) {
                StringBuilder builder = new StringBuilder(5);
                builder.append(String.format("", binBytes[5]));
                builder.append(String.format("", binBytes[4]));
                Log.e(logTag,"file version " + builder.toString());
                otaVersionText.setText(builder.toString());

                StringBuilder builder2 = new StringBuilder(5);
                builder2.append(String.format("", binBytes[15]));
                builder2.append(String.format("", binBytes[14]));
                Log.e(logTag,"file rom version " + builder2.toString());

                otaRomVersionText.setText(builder2.toString());

                StringBuilder builder3 = new StringBuilder(20);
                builder3.append(String.format("", binBytes[0]));
                builder3.append(String.format("", binBytes[1]));
                builder3.append(String.format("", binBytes[2]));
                builder3.append(String.format("", binBytes[3]));
            }
            else {
                Toast.makeText(getContext(),"not a correct bin", Toast.LENGTH_SHORT).show();
                ok = false;
            }

        }
        return ok;
    }

    private boolean loadUriBin() {
        boolean ok = true;
        // one byte past the header shows whether the file holds more than it
        binBytes = new byte[HEADER_SIZE + 1];
        try {
            InputStream instream = ((BROtaMainActivity)getActivity()).getContentResolver().openInputStream(selectedUri);
            // Stops after 17 bytes, so any file longer than its header gives 17 and passes. The
            // file length beyond that is not known here.
            int size = readFully(instream, binBytes);
            if (size <= HEADER_SIZE) {
                instream.close();
                ok = false;
            } else {
                instream.close();
            }
        }
        catch(IOException e) {
            Log.e(logTag,e.toString());
            ok = false;
        }

        if (ok == true) {
            if(checkBinHeader()) {
                StringBuilder builder = new StringBuilder(5);
                builder.append(String.format("", binBytes[5]));
                builder.append(String.format("", binBytes[4]));
                Log.e(logTag,"file version" + builder.toString());
                otaVersionText.setText(builder.toString());

                StringBuilder builder2 = new StringBuilder(5);
                builder2.append(String.format("", binBytes[15]));
                builder2.append(String.format("", binBytes[14]));
                Log.e(logTag,"rom version" + builder2.toString());
                otaRomVersionText.setText(builder2.toString());
            }
            else {
                Toast.makeText(getContext(),"not a correct bin", Toast.LENGTH_SHORT).show();
                ok = false;
            }

        }
        return ok;
    }

    /**
     * Reads until buffer is full or the stream ends and returns the count. A chooser's stream comes
     * in pieces, and its available() is no length.
     */
    private static int readFully(InputStream instream, byte[] buffer) throws IOException {
        // Stops when the buffer is full, at end of stream (read returns -1), or when a read
        // returns 0.
        int size = 0;
        for (int n; size < buffer.length && (n = instream.read(buffer, size, buffer.length - size)) > 0; )
            size += n;
        return size;
    }

    /**
     * Reads the chosen image into a new 1 MiB buffer and parses the header from it. A failed open
     * or read returns false with firmwareData possibly already replaced.
     */
    private boolean loadUriFile(){

        boolean ok = true;
        try{
            InputStream instream = ((BROtaMainActivity)getActivity()).getContentResolver().openInputStream(selectedUri);
            firmwareData = new byte[MAX_BIN_SIZE];

            // readFully is used because a content stream's available() gives no length.
            dataLength = readFully(instream, firmwareData);

            Log.e(logTag,"avaible" + String.valueOf(instream.available()));

            instream.close();
        }
        catch(IOException e) {
            return false;
        }

        // header.blockCount sets how many blocks are sent. A count of 256 sends image bytes 0 to
        // 4095.
        header.version = ByteUtil.combineBytes(firmwareData[5], firmwareData[4]);
        header.blockCount = ByteUtil.combineBytes(firmwareData[7], firmwareData[6]);
        header.romVersion = ByteUtil.combineBytes(firmwareData[15], firmwareData[14]);
        System.arraycopy(firmwareData, 8, header.romBytes,0, 4);
        // Shows the text left from the last run's progress; it shows nothing when that is under
        // one second.
        updateProgressText();

        return ok;
    }

    /**
     * Same as loadUriFile but for a path in the download directory. dataLength comes from
     * available() before the read, that is, the file length.
     */
    private boolean loadBinFromPath(String path){

        boolean ok = true;
        try{
            File file = new File(path);
            InputStream instream = new FileInputStream(file);
            firmwareData = new byte[MAX_BIN_SIZE];

            dataLength = instream.available();

            instream.read(firmwareData,0,firmwareData.length);

            Log.e(logTag,"avaible" + String.valueOf(instream.available()));

            instream.close();
        }
        catch(IOException e) {
            return false;
        }

        header.version = ByteUtil.combineBytes(firmwareData[5], firmwareData[4]);
        header.blockCount = ByteUtil.combineBytes(firmwareData[7], firmwareData[6]);
        header.romVersion = ByteUtil.combineBytes(firmwareData[15], firmwareData[14]);
        System.arraycopy(firmwareData, 8, header.romBytes,0, 4);
        updateProgressText();
        return ok;
    }

    /**
     * Called with the chooser's result. It unchecks the list so start uses the Uri, since a
     * checked row comes first there.
     */
    public void onFileSelected(String path, Uri uriFile){
        selectedUri = uriFile;
        fileListAdapter.resetChecked();
        fileListAdapter.notifyDataSetChanged();
        // Only the header is read now; loadUriFile reads the image when start is pressed.
        if (loadUriBin() == true) {
            filePathText.setText(path);
            if(startOtaButton.isEnabled() == false) {
                startOtaButton.setEnabled(true);
            }
        }
        else {
            selectedUri = null;
            Toast.makeText(getContext(),"not a correct bin", Toast.LENGTH_SHORT).show();
            otaVersionText.setText("");
            otaRomVersionText.setText("");
            filePathText.setText("");
            if(startOtaButton.isEnabled()){
                startOtaButton.setEnabled(false);
            }
        }
    }

    /**
     * Compares binBytes 8 to 11 with four equal bytes, 0x42 or 0x53. It sets otaType and the start
     * button text that start and sendFirstPacket depend on, and any other tag returns false.
     */
    public boolean checkBinHeader() {
        boolean ok = true;
        final byte[] bytes = new byte[4];
        System.arraycopy(binBytes,8, bytes,0,4);

        StringBuilder builder = new StringBuilder(5);
        builder.append(String.format("", bytes[0]));
        builder.append(String.format("", bytes[1]));
        builder.append(String.format("", bytes[2]));
        builder.append(String.format("", bytes[3]));
        Log.e(logTag,builder.toString());
        if(bytes[0] == 0x42 && bytes[1] == 0x42&& bytes[2] == 0x42&& bytes[3] == 0x42){
            otaType = 1;
            startOtaButton.setText("Partial OTA");
        }
        else if(bytes[0] == 0x53 && bytes[1] == 0x53&& bytes[2] == 0x53&& bytes[3] == 0x53){
            otaType = 2;
            startOtaButton.setText("");
        }
        else {
            otaType = 0;
            startOtaButton.setText("Start OTA");
            ok = false;
        }

        return ok;
    }

    /**
     * On success it advances one block and sets the bar to the percentage done; block 250 of 1000
     * gives 25. A failure also re-opens sending but keeps the index, so the same block is sent
     * next.
     */
    public void onAck(int success) {
        try {
            if(otaRunning == true){
                if(success == 1){
                    ackReceived = true;
                    if(progress.blockIndex < progress.blockTotal) {
                        progress.blockIndex += 1;
                        progress.offset += BLOCK_SIZE;
                        // blockIndex is a long, so blockIndex times 100 cannot overflow before the
                        // division.
                        progressBar.setProgress((short) ((progress.blockIndex * 100) / progress.blockTotal));
                    }
                }
                else {
                    ackReceived = true;
                }
            }

        }catch (NullPointerException e){
            Log.e(logTag,e.toString());
        }
    }

    /**
     * On connect, the one-reply reader is restarted the same way refresh does it, and refresh is
     * enabled. On loss, a running update is stopped and start is closed.
     */
    public void onConnectionChanged(boolean isConnected){
        if(isConnected){
            if(readerThread != null && readerThread.isAlive()){
                readerStopped = true;
                readerThread.interrupt();
                try {
                    readerThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            ((BROtaMainActivity)getActivity()).flushInput();
            ((BROtaMainActivity)getActivity()).sendData(new byte[] {});
            readerStopped = false;
            readerThread = new Thread(readerRunnable);
            readerThread.start();
            refreshButton.setEnabled(true);
        }
        else{
            if(otaRunning == true){
                stopOtaButton.callOnClick();
            }
            startOtaButton.setEnabled(false);
        }
    }

    /**
     * Ends readerRunnable's loop at its next check without interrupting it.
     */
    public void markReaderDone(){
        readerStopped = true;
    }

    /**
     * Reached from startOta when the device version is known, or from handleVersionInfo once it
     * arrives. The version checks are repeated, and a refusal is posted as TestEvent(13, 0L). On
     * success it sends the header packet, opens the send gates, and starts BlockSender and the
     * one-second timer.
     */
    public void sendFirstPacket(){

        if (otaType == 2 && deviceVersionText.getText().toString().equals(otaVersionText.getText().toString())) {
            Toast.makeText(getContext(), "rom version the same", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new TestEvent(13, 0L));
            return;
        }

        if (otaType == 1) {
            if (deviceVersionText.getText().toString().equals(otaVersionText.getText().toString())) {
                Toast.makeText(getContext(), "version the same", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new TestEvent(13, 0L));
                return;
            } else if (!otaRomVersionText.getText().toString().equals(deviceRomVersionText.getText().toString())) {
                Toast.makeText(getContext(), "rom version not the same", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new TestEvent(13, 0L));
                return;
            }
        }

        if (otaType != 0) {
            final byte[] headerPacket = new byte[22];
            headerPacket[0] = -115;
            headerPacket[1] = -123;
            headerPacket[2] = 1;
            headerPacket[3] = 16;
            headerPacket[4] = 16;
            headerPacket[5] = 0;
            System.arraycopy(firmwareData, 0, headerPacket, 6, HEADER_SIZE);

            StringBuilder builder = new StringBuilder(headerPacket.length);
            for (byte b : headerPacket) {
                builder.append(String.format("", b));
            }
            Log.e(logTag,"first data for ffc1 " + builder.toString());
            ((BROtaMainActivity)getActivity()).sendData(headerPacket);

            // These open sendNextBlock's path. BlockSender still waits for the block-0 request
            // that sets initialBlock.
            sendReady = 1;
            ackReceived = true;
            Thread blockSender = new Thread(new BlockSender());
            blockSender.start();

            // A new Timer per call, so each call from handleVersionInfo while running adds another
            // ticking timer and another BlockSender.
            timer = new Timer();
            elapsedTask = new ElapsedTimerTask();
            timer.scheduleAtFixedRate(elapsedTask, 0, 1000);
        }
    }

    public void setDeviceName(String name){
        deviceNameEdit.setText(name);
        // Saved so that leaving edit mode can put it back.
        savedDeviceName = deviceNameEdit.getText().toString();
    }

    public void setDeviceAddress (String address){
        // Colons are removed, so 00:11:22:AA:BB:CC becomes the 12 characters that start and
        // prepareDeviceInfo require.
        deviceAddressEdit.setText(address.replace(":",""));
        savedDeviceAddress = deviceAddressEdit.getText().toString();
    }

    public boolean isOtaRunning(){
        return otaRunning;
    }

    /**
     * Stops a running update and reopens start, unlike the stop button alone.
     */
    public void abortOta(){
        if(otaRunning == true) {
            stopOtaButton.callOnClick();
            startOtaButton.setEnabled(true);
            resetProgressText();
        }
    }

    public void cancelEdit(){
        // The edit button's onClick leaves edit mode and restores the saved texts.
        if(editMode == true)
            enableEditButton.callOnClick();
    }



    // reads one reply from the device and posts it
    private Runnable readerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Polls until the first non-empty read and then ends, so each run takes one chunk of
            // whatever bytes are available.
            while (readerStopped == false)
            {
                try
                {
                    int available = ((BROtaMainActivity)getActivity()).getInputStream().available();

                    if(available > 0) {

                        byte[] buffer = new byte[available];
                        ((BROtaMainActivity)getActivity()).getInputStream().read(buffer, 0, available);

                        // The chunk goes out as event 12, the same event the OTA reply reader
                        // posts for a header request.
                        EventBus.getDefault().post(new TestEvent(12, buffer));

                        readerStopped = true;

                    }

                }
                catch (IOException | NullPointerException e) {
                    // NullPointerException: the screen is gone
                    e.printStackTrace();
                    // A failed read also ends the loop; a new thread is needed to read again.
                    readerStopped = true;
                }
            }
            Log.e(logTag,"");
        }
    };



}
