package com.torbedor.iReader.JNI;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * Java replacement of the native TXT parser: writes the TXT book cache (version 2) that
 * TxtCacheReader reads. The book is split into chapters at heading lines ("第…章", "Chapter n",
 * …); text before the first heading is a chapter without a title. Each non-blank line is a
 * paragraph record: byte offset of its first non-blank character in the file, and its length in
 * characters.
 */
public final class TxtParser {
    /** A heading: a short line that starts like "第十二章", "Chapter 3", "序章", … */
    static final Pattern HEADING = Pattern.compile(
            "^(第[0-9０-９零〇一二三四五六七八九十百千万两]+[章节回卷集部篇]|(?i:chapter)\\s*[0-9IVXLC]+\\b|序章|楔子|引子|序言|前言|后记|尾声|番外).*");
    static final int MAX_HEADING_LENGTH = 40;

    private TxtParser() {
    }

    static boolean isBlank(char c) {
        return Character.isWhitespace(c) || c == '\u3000' || c == '\uFEFF' || c == '\u00A0';
    }

    /** Writes cachePath + ".cache"; 0 on success, -1 on failure. */
    public static int parse(String txtPath, String cachePath, String encoding) {
        try {
            File file = new File(txtPath);
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0)
                        break;
                    read += n;
                }
            } finally {
                in.close();
            }
            Charset charset = Charset.forName(encoding);
            String text = new String(data, charset);
            File cache = new File(cachePath + ".cache");
            cache.getParentFile().mkdirs();
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(cache)));
            try {
                out.writeInt(2);
                writeChapters(out, text, charset);
            } finally {
                out.close();
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            new File(cachePath + ".cache").delete();
            return -1;
        }
    }

    private static void writeChapters(DataOutputStream out, String text, Charset charset) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream records = new DataOutputStream(body);
        String title = "";
        long chapterStart = 0;
        int chapterBytes = 0;
        int chapter = 0;
        long bytePos = 0;
        int pos = 0;
        while (pos < text.length()) {
            int end = text.indexOf('\n', pos);
            int next = end < 0 ? text.length() : end + 1;
            String line = text.substring(pos, next);
            int lineBytes = line.getBytes(charset).length;
            int first = 0;
            while (first < line.length() && isBlank(line.charAt(first)))
                first++;
            int last = line.length();
            while (last > first && isBlank(line.charAt(last - 1)))
                last--;
            if (last > first) {
                String content = line.substring(first, last);
                if (content.length() <= MAX_HEADING_LENGTH && HEADING.matcher(content).matches() && body.size() > 0) {
                    writeChapter(out, chapter++, chapterStart, title, charset, body, chapterBytes);
                    body.reset();
                    chapterBytes = 0;
                    chapterStart = bytePos;
                }
                if (body.size() == 0)
                    title = content.length() <= MAX_HEADING_LENGTH && HEADING.matcher(content).matches() ? content : "";
                records.write(0);
                records.writeBoolean(true);
                records.writeLong(bytePos + line.substring(0, first).getBytes(charset).length);
                records.writeInt(last - first);
            }
            chapterBytes += lineBytes;
            bytePos += lineBytes;
            pos = next;
        }
        if (body.size() > 0)
            writeChapter(out, chapter, chapterStart, title, charset, body, chapterBytes);
    }

    /** Chapter header (tag 9) and its records; the text length is the chapter's bytes. */
    static void writeChapter(DataOutputStream out, int chapter, long start, String title,
                                     Charset charset, ByteArrayOutputStream body, int textLength) throws IOException {
        byte[] titleBytes = title.getBytes(charset);
        out.write(9);
        out.writeInt(chapter);
        out.writeLong(start);
        out.writeInt(chapter);
        out.writeInt(titleBytes.length);
        out.write(titleBytes);
        out.write(0);
        out.writeInt(8 + body.size());
        out.writeInt(textLength);
        body.writeTo(out);
    }
}
