/*
 * Read-only holder for a semantic reply's JSON: the intent says what was understood, and the
 * results list says what to say or play, each entry's values holding text, speech URLs, a voice
 * and an emotion. MODE is static, so every instance shares it and it belongs to no single parsed
 * reply.
 */
package com.demo.sisyphus.hellorobot.model;

import java.util.List;

/**
 * A Tuling semantic reply: intent {code, operateState, asrs, parameters {setting_level}} and
 * results [{values {text, ttsUrl, voice, action {emotion}}}].
 */
public class TulingEven {
    /**
     * Play mode of the latest camera result: its operate state 3001 to 3003, else 3003.
     */
    public static int MODE;

    private IntentBean intent;
    /**
     * May be null when the reply has no results, or empty, so a reader checks before indexing.
     */
    private List<ResultsBean> results;

    public IntentBean getIntent() {
        return intent;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class IntentBean {
        private int code;
        private int operateState;
        private List<String> asrs;
        private ParametersBean parameters;

        public int getCode() {
            return code;
        }

        public int getOperateState() {
            return operateState;
        }

        public List<String> getAsrs() {
            return asrs;
        }

        public ParametersBean getParameters() {
            return parameters;
        }

        public static class ParametersBean {
            /**
             * The underscore keeps the name equal to the JSON key; it reads 0 when the reply
             * carries no level.
             */
            private int setting_level;

            public int getSetting_level() {
                return setting_level;
            }
        }
    }

    public static class ResultsBean {
        private ValuesBean values;

        public ValuesBean getValues() {
            return values;
        }

        public static class ValuesBean {
            private String text;
            /**
             * A list of speech URLs, not a single one, so a reader picks an entry and must handle
             * null or empty.
             */
            private List<String> ttsUrl;
            private String voice;
            private ActionBean action;

            public String getText() {
                return text;
            }

            public List<String> getTtsUrl() {
                return ttsUrl;
            }

            public String getVoice() {
                return voice;
            }

            public ActionBean getAction() {
                return action;
            }

            public static class ActionBean {
                private String emotion;

                public String getEmotion() {
                    return emotion;
                }
            }
        }
    }
}
