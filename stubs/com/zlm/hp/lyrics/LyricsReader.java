// Stand-in for the zlm lyrics library (com.zlm.hp.lyrics): reads LRC text ("[mm:ss.xx]line").
package com.zlm.hp.lyrics;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricsReader {
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
    private static final Pattern OFFSET = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\]");

    /** One timed lyric line. */
    public static class Line {
        public final int startMs;
        public final String text;

        Line(int startMs, String text) {
            this.startMs = startMs;
            this.text = text;
        }
    }

    private final List<Line> lines = new ArrayList<>();

    /**
     * Every file is parsed as plain LRC text here, whatever its extension; the real lyrics library
     * chooses a reader by the file's extension and decodes formats such as KRC.
     */
    public void loadLrc(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                parse(buf.toByteArray());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w("LyricsReader", "cannot read " + file + ": " + e);
        }
    }

    /** Parses the downloaded lyrics and keeps a copy in saveFile (named fileName). */
    public void loadLrc(byte[] data, File saveFile, String fileName) {
        parse(data);
        if (saveFile != null) {
            try {
                FileOutputStream out = new FileOutputStream(saveFile);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Log.w("LyricsReader", "cannot save " + fileName + ": " + e);
            }
        }
    }

    /** Timed lines, in time order. */
    public List<Line> getLines() {
        return lines;
    }

    private void parse(byte[] data) {
        lines.clear();
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.startsWith("\uFEFF")) text = text.substring(1);
        int offset = 0;
        Matcher om = OFFSET.matcher(text);
        if (om.find()) offset = Integer.parseInt(om.group(1));
        for (String raw : text.split("\r?\n|\r")) {
            Matcher m = TIME.matcher(raw);
            int end = 0;
            List<Integer> times = new ArrayList<>();
            while (m.find(end) && m.start() == end) {
                int ms = (Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000;
                if (m.group(3) != null) {
                    String frac = (m.group(3) + "00").substring(0, 3);
                    ms += Integer.parseInt(frac);
                }
                times.add(ms);
                end = m.end();
            }
            String lyric = raw.substring(end).trim();
            for (int t : times) {
                // the file's [offset:] moves lyrics earlier when positive
                lines.add(new Line(Math.max(0, t - offset), lyric));
            }
        }
        Collections.sort(lines, new Comparator<Line>() {
            @Override
            public int compare(Line a, Line b) {
                return a.startMs - b.startMs;
            }
        });
    }
}
