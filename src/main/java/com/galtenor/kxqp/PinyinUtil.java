/*
 * Turns text into lowercase, toneless pinyin one char at a time, using a shared format object that
 * the singleton's constructor sets up once. Syllables are joined with no separator, so "中国"
 * becomes "zhongguo", and "a中" becomes "azhong".
 */
package com.galtenor.kxqp;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Han characters in pinyin (first reading, no tone); other characters stay as they are.
 */
public final class PinyinUtil {
    private static PinyinUtil instance;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinUtil() {
        // The format has to be set before any toPinyin call. That is why it is set here in the
        // only constructor.
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static synchronized PinyinUtil getInstance() {
        if (instance == null) {
            instance = new PinyinUtil();
        }
        return instance;
    }

    public String toPinyin(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // For chars it cannot read, the library returns null. The format-combination
                // exception is caught and treated the same way.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
            // Only the first reading of a char with several readings is used. Any char without a
            // reading, or one half of a surrogate pair, is copied unchanged.
            builder.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return builder.toString();
    }
}
