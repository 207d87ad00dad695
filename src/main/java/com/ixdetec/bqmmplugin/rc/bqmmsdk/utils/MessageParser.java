/*
 * Splits message text into an ordered list of plain strings and Emoji objects. Each bracketed
 * token whose inner text equals an emoji's code is replaced by that emoji.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.IMessageParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析消息的类
 */
public class MessageParser implements IMessageParser {

    @Override
    public List<Object> parse(String content, List<Emoji> emojis) {
        List<Object> parsedList = new ArrayList<Object>();
        int tempIndex = 0;
        // Matches one bracket pair with no brackets inside. The code comparison below is exact, so
        // case matters there.
        Pattern p = Pattern.compile("\\[([^\\[\\]]+)\\]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);
        while (m.find()) {
            for (int i = 0; i < emojis.size(); i++) {
                if (m.group(1).equals(emojis.get(i).getEmoCode())) {
                    // Unmatched tokens are not consumed and stay inside the text. Example:
                    // "hi[a]x[zz]" with emoji a gives ["hi", a, "x[zz]"].
                    if (!content.substring(tempIndex, m.start()).equals("")) {
                        parsedList.add(content.substring(tempIndex, m.start()));
                    }
                    parsedList.add(emojis.get(i));
                    tempIndex = m.end();
                    break;
                }
            }
        }
        if (tempIndex < content.length()) {
            parsedList.add(content.substring(tempIndex));
        }
        return parsedList;
    }
}
