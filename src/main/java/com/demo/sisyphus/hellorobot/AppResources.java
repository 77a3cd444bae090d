package com.demo.sisyphus.hellorobot;

import com.quavidex.btsmartaudio.R;

/**
 * The resources of this package, laid out like R: each id is the app's own resource.
 */
public final class AppResources {

    public static final class string {
        public static final int tuling_api = R.string.tuling_api;
        public static final int tuling_apikey = R.string.tuling_apikey;
        public static final int tuling_apikey_test = R.string.tuling_apikey_test;
        public static final int network = R.string.network;
    }

    public static final class raw {
        public static final int sorry_i_cant_hear_it = R.raw.sorry_i_cant_hear_it;
        public static final int med_ui_wakesound_touch = R.raw.med_ui_wakesound_touch;
        public static final int med_ui_endpointing_touch = R.raw.med_ui_endpointing_touch;
    }
}
