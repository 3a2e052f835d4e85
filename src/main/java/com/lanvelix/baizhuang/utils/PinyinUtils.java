package com.lanvelix.baizhuang.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text, used to file brands under their first letter.
 */
public class PinyinUtils {

    /**
     * Replaces each Chinese character by its (first) pinyin reading, lower case and without tone
     * marks, and keeps every other character as it is: "百庄Shop" gives "baizhuangShop".
     */
    public static String getPingYin(String inputString) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        StringBuilder output = new StringBuilder();
        char[] input = inputString.trim().toCharArray();
        for (int i = 0; i < input.length; i++) {
            String[] readings = null;
            if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
                try {
                    readings = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            if (readings != null && readings.length > 0) {
                output.append(readings[0]);
            } else {
                output.append(input[i]);
            }
        }
        return output.toString();
    }
}
